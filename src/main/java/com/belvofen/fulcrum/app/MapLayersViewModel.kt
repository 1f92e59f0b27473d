/*
 * Lists an account's map layers, either all of them, only offline-ready ones, or those whose names
 * match a search, through one shared loading pass. The layer source is an injected function that
 * defaults to MapLayer.getMaps. getMapLayers and searchItems both go through loadLayers.
 * searchItems first turns the query into a list of matching lowercased names, which loadLayers
 * then looks up for each layer. Every pass deletes MBTiles layers that are local-only but
 * unavailable before any filtering.
 */
package com.belvofen.fulcrum.app

import android.text.TextUtils
import androidx.lifecycle.ViewModel
import com.belvofen.fulcrum.model.Account
import com.belvofen.fulcrum.model.layer.MBTilesMapLayer
import com.belvofen.fulcrum.model.layer.MapLayer
import java.util.Locale

class MapLayersViewModel(
    private val mapLayerResolve: (Account) -> ArrayList<MapLayer> = { account ->
        MapLayer.getMaps(
            account
        )
    }
) : ViewModel() {

    fun getMapLayers(account: Account, offline: Boolean): ArrayList<MapLayer> =
        loadLayers(account, offline, null)

    fun searchItems(account: Account, query: String, mapLayers: ArrayList<MapLayer>): ArrayList<MapLayer> {
        val list = ArrayList<String>()
        // A blank query leaves the name list empty, and loadLayers then returns no layers.
        val search = query.trim { it <= ' ' }.toString()
        if (!TextUtils.isEmpty(search)) {

            //add every item from list that contains the search string
            for (m in mapLayers) {
                val name = m.name.lowercase(Locale.getDefault())
                if (name.contains(
                        search.lowercase(
                            Locale.getDefault()
                        )
                    )
                ) {
                    // For example, query "Sat" matches layer "Satellite" and stores "satellite".
                    list.add(name.lowercase(Locale.getDefault()))
                }
            }
        }

        return loadLayers(account, false, list)
    }

    private fun loadLayers(
        account: Account,
        offline: Boolean,
        layerList: List<String>? = null
    ): ArrayList<MapLayer> {
        val maps = ArrayList<MapLayer>()
        for (map in mapLayerResolve(account)) {
            val mbtiles = map as? MBTilesMapLayer
            // Deletion is a side effect of every listing, including searches.
            if (mbtiles != null && mbtiles.isLocalOnly && !mbtiles.isAvailable) {
                map.delete()
                continue
            }

            if (layerList == null) {
                if (offline) {
                    //offline mode keeps only available MBTiles layers
                    if (map.isAvailable && mbtiles != null) {
                        maps.add(map)
                    }
                } else {
                    maps.add(map)
                }
            } else {
                // An empty list means nothing matched, so the loop stops and the result stays
                // empty.
                if (layerList.isEmpty()) {
                    //nothing found
                    break
                } else if (layerList.indexOf(map.name.lowercase(Locale.getDefault())) >= 0) {
                    //add only items that meet search criteria
                    maps.add(map)
                }
            }
        }

        return maps
    }
}
