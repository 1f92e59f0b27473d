/*
 * Supplies map layer lists to a screen, filtered by offline mode or a name search. It also turns
 * sync statuses into listener calls and copies user-picked layer files into the app's maps
 * directory. Every list is built by loadLayers, which reloads layers through mapLayerResolve and
 * deletes stale local-only tile layers as it reads them. syncStatus stores the listener it
 * receives, and onFileSelected stores the ContentResolver that createFile reads.
 */
package com.belvofen.fulcrum.app.mapLayers

import android.app.AlertDialog
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.util.Pair
import androidx.lifecycle.ViewModel
import com.belvofen.fulcrum.app.infrastructure.SyncServiceManager
import com.belvofen.fulcrum.app.infrastructure.SyncServiceStatus
import com.belvofen.fulcrum.app.infrastructure.SyncServiceStatus.Failed
import com.belvofen.fulcrum.app.infrastructure.SyncServiceStatus.FailedInvalidCredentials
import com.belvofen.fulcrum.app.infrastructure.SyncServiceStatus.FailedInvalidUserContext
import com.belvofen.fulcrum.app.infrastructure.SyncServiceStatus.Finished
import com.belvofen.fulcrum.app.infrastructure.SyncServiceStatus.Synchronizing
import com.belvofen.fulcrum.model.Account
import com.belvofen.fulcrum.model.layer.MBTilesMapLayer
import com.belvofen.fulcrum.model.layer.MapLayer
import com.belvofen.fulcrum.util.AlertUtils
import com.belvofen.fulcrum.util.FileUtils
import java.io.File
import java.util.Locale

class MapLayersViewModel(val syncServiceManager: SyncServiceManager) : ViewModel() {
    private var contentResolver: ContentResolver? = null
    private var mapLayersViewModelListener: MapLayersViewModelListener? = null
    var syncServiceStatus: SyncServiceStatus? = null
    /**
     * Invoked afresh on every loadLayers call; the default loads the account's maps through
     * MapLayer.getMaps.
     */
    var mapLayerResolve: (Account)-> ArrayList<MapLayer> = {account ->  MapLayer.getMaps(account)}
    /**
     * Set only when syncStatus sees a plain Failed status, holding false and that status's
     * message.
     */
    var syncResultWhileAway: Pair<Boolean, String?>? = null

    fun getMapLayers(account: Account, offline: Boolean): ArrayList<MapLayer> = loadLayers(account, offline)

    /**
     * Collects the lowercase names that contain the query, ignoring case, then picks matching
     * layers from a fresh load. The mapLayers argument supplies names only. For example, query "
     * Park " matches "City Parks" and records "city parks". A blank query collects nothing, so the
     * result is empty.
     */
    fun searchItems(account: Account, query: String, mapLayers: ArrayList<MapLayer>): ArrayList<MapLayer> {
        val filteredList: MutableList<String> = mutableListOf()
        val trimmedQuery = query.trim { it <= ' ' }

        if (!TextUtils.isEmpty(trimmedQuery)) {
            mapLayers.forEach {
                val name = it.name.toLowerCase(Locale.getDefault())
                val query = trimmedQuery.toLowerCase(Locale.getDefault())
                if (name.contains(query)) {
                    filteredList.add(name.toLowerCase(Locale.getDefault()))
                }
            }
        }

        // A non-null name list sends loadLayers down its name-matching branch, where offline is
        // ignored.
        return loadLayers(account, false, filteredList)
    }

    /**
     * Returns its input unchanged. Null or any other state triggers no calls. Credential and
     * user-context failures are reported without touching syncResultWhileAway, while a plain
     * Failed also records it. A null message is reported as "".
     */
    fun syncStatus(syncServiceStatus: SyncServiceStatus?, listener: MapLayersViewModelListener): SyncServiceStatus? {
        this.mapLayersViewModelListener = listener
        if (syncServiceStatus is Synchronizing) {
            listener?.showSyncAnimation()
        } else if (syncServiceStatus is Finished) {
            listener?.hideSyncAnimation()
            this.mapLayersViewModelListener?.onSyncFinished()
        } else if (syncServiceStatus is FailedInvalidUserContext || syncServiceStatus is FailedInvalidCredentials) {
            listener?.onSyncFailed(syncServiceStatus.message?: "")
        } else if (syncServiceStatus is Failed) {
            syncResultWhileAway = Pair(false, syncServiceStatus.message)
            this.mapLayersViewModelListener?.onSyncFailed(syncServiceStatus.message?: "")
        }
        return syncServiceStatus
    }

    /**
     * Copies a content Uri's data to the maps directory under name and returns that path. For
     * example, name "roads.mbtiles" gives the maps directory's absolute path followed by
     * /roads.mbtiles. Any other scheme, or no Uri, shows an alert and returns "".
     */
    fun onFileSelected(data: Intent?, contentResolver: ContentResolver, context: Context, name: String): String {
        this.contentResolver = contentResolver
        var path: String? = null
        val uri: Uri? = data?.data
        if (uri != null && uri.scheme == "content") {
            path = layerAbsolutePath(context, name)
            createFile(uri, path)
        } else {
            AlertUtils.showFileCouldNotLoadedAlert(AlertDialog.Builder(context))
        }
        return path ?: ""
    }

    private fun loadLayers(account: Account, offline: Boolean, layerList: MutableList<String>? = null): ArrayList<MapLayer> {
        var mapLayers = arrayListOf<MapLayer>()
        val layers: ArrayList<MapLayer> = mapLayerResolve.invoke(account)
        for ( layer in layers) {
            val isMBTilesLayer = layer is MBTilesMapLayer
            // Local-only tile layers whose file is no longer available are removed
            if (layer is MBTilesMapLayer && layer.isLocalOnly && !layer.isAvailable) {
                layer.delete()
            } else if (layerList != null) {
                // An empty list stops at the first layer reaching this check, leaving the
                // remaining layers unexamined and any stale ones among them undeleted.
                if (layerList.isEmpty()) {
                    break
                }
                // Needs an exact match on the lowercased name; two layers with the same name are
                // both kept.
                if (layerList.indexOf(layer.name.lowercase(Locale.getDefault())) >= 0) {
                    mapLayers.add(layer)
                }
            } else {
                if (offline) {
                    // Offline mode keeps only MBTiles layers whose data is available.
                    if (layer.isAvailable && isMBTilesLayer) {
                        mapLayers.add(layer)
                    }
                } else {
                    mapLayers.add(layer)
                }
            }
        }
        return mapLayers
    }

    private fun createFile(from: Uri, destPath: String) {
        val destFile = File(destPath)
        // Uses the resolver saved by onFileSelected. If no stream is returned, nothing is written.
        val inputStream = contentResolver?.openInputStream(from)
        // use closes both streams even if the copy throws. An existing file at the path is
        // overwritten.
        inputStream?.use { input ->
            destFile.outputStream().use { out -> input.copyTo(out) }
        }
    }

    private fun layerAbsolutePath(context: Context, name: String): String =
        File(FileUtils.getFulcrumDataDir(context, FileUtils.FulcrumDirectoryType.maps), name).absolutePath
}
