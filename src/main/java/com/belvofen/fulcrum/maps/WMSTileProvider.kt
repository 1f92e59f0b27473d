package com.belvofen.fulcrum.maps

import android.net.Uri
import com.google.android.gms.maps.model.UrlTileProvider
import com.belvofen.fulcrum.model.layer.MapLayer
import com.belvofen.fulcrum.util.FulcrumLogger
import java.net.URL
import java.net.URLDecoder
import java.util.Locale
import kotlin.math.pow

/**
 * Tiles are 256 px square, and the WMS width and height defaults below must match this size.
 */
class WMSTileProvider(layer: MapLayer) : UrlTileProvider(256, 256) {

    private var wmsURL = ""

    /**
     * The URL template is built once here, and each tile request only fills in its bbox. A layer
     * without a valid URL gets a template that gives no tile.
     */
    init {
        getWmsTileUrl(layer.remoteURL?.toString() ?: "")
    }

    override fun getTileUrl(x: Int, y: Int, zoom: Int): URL? {
        return try {
            val bbox: DoubleArray = getBoundingBox(x, y, zoom)
            // Locale.US keeps '.' as the decimal separator. A comma locale would break the bbox
            // list.
            val formattedURL = String.format(
                Locale.US,
                wmsURL,
                bbox[MINX],
                bbox[MINY],
                bbox[MAXX],
                bbox[MAXY]
            )
            URL(formattedURL)
        } catch (e: Exception) {
            // A failure is logged and gives no tile, as in OnlineTileProvider.
            FulcrumLogger.log(e)
            null
        }
    }

    private fun getWmsTileUrl(url: String) {
        val defaultParams = mapOf(
            "srs" to "EPSG:3857",
            "crs" to "EPSG:3857",
            "bbox" to "%f,%f,%f,%f",
            "width" to "256",
            "height" to "256",
            "styles" to ""
        )
        val parsedUrl = Uri.parse(url)
        // appendQueryParameter percent-encodes "%f,%f,%f,%f". Other '%' signs are escaped for
        // String.format, then the encoded bbox template becomes the format specifiers it needs.
        val bboxTemplate = "%f,%f,%f,%f"
        wmsURL = addDefaultUriParams(parsedUrl, defaultParams).toString()
            .replace("%", "%%")
            .replace(Uri.encode(bboxTemplate).replace("%", "%%"), bboxTemplate)
    }

    /**
     * Defaults always win over query parameters with the same name. For a repeated key, only its
     * first value is kept.
     */
    private fun addDefaultUriParams(original: Uri, updatedParams: Map<String, String>): Uri {
        val updated = original.buildUpon()
        updated.clearQuery() // we want to preserve this order - add defined first, then pass-through
        for (entry in updatedParams.entries) {
            updated.appendQueryParameter(entry.key, entry.value)
        }
        for (key in original.queryParameterNames) {
            if (!updatedParams.containsKey(key)) {
                updated.appendQueryParameter(key, original.getQueryParameter(key))
            }
        }
        return updated.build()
    }

    // /////////////////////////////////////////////////////////////////////////
    // Calculations
    private fun getBoundingBox(x: Int, y: Int, zoom: Int): DoubleArray {

        // Example at zoom 1: the tile is 40075016.69 / 2 = 20037508.34 m wide. Tile (0, 0) spans x
        // from -20037508.34 to 0 and y from 0 to 20037508.34.
        val tileSize = MAP_SIZE / 2.0.pow(zoom.toDouble())

        val minx = TILE_ORIGIN[ORIG_X] + x * tileSize
        val maxx = TILE_ORIGIN[ORIG_X] + (x + 1) * tileSize

        // Tile y grows downward from the top edge, so y is subtracted from the origin's north
        // edge.
        val miny = TILE_ORIGIN[ORIG_Y] - (y + 1) * tileSize
        val maxy = TILE_ORIGIN[ORIG_Y] - y * tileSize

        return doubleArrayOf(minx, maxx, miny, maxy)
    }

    companion object {
        private const val ORIG_X = 0
        private const val ORIG_Y = 1 // "Origin" corner
        /**
         * These indices pick values out of the array that getBoundingBox returns in the order
         * minx, maxx, miny, maxy.
         */
        const val MINX = 0
        const val MAXX = 1
        const val MINY = 2
        const val MAXY = 3

        /**
         * This is the full width of the EPSG:3857 world in metres.
         */
        private const val MAP_SIZE = 20037508.34789244 * 2
        private val TILE_ORIGIN = doubleArrayOf(-MAP_SIZE / 2, MAP_SIZE / 2)
    }
}
