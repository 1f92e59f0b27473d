/*
 * Builds tile URLs by substituting x, y and z into the layer's remote URL template. A template
 * lacking any placeholder leaves mURL null and marks the layer unavailable.
 */
package com.belvofen.fulcrum.maps;

import com.google.android.gms.maps.model.UrlTileProvider;
import com.belvofen.fulcrum.model.layer.MapLayer;
import com.belvofen.fulcrum.util.FulcrumLogger;

import java.net.URL;

public class OnlineTileProvider extends UrlTileProvider {

    private String mURL;

    public OnlineTileProvider(MapLayer mapLayer) {
        super(256, 256);
        String u = mapLayer.getRemoteURL().toString();
        // All three placeholders must appear before the URL is kept.
        if(u.contains("{x}") && u.contains("{y}")&&u.contains("{z}")){
            mURL = mapLayer.getRemoteURL().toString();

        }else{
            mapLayer.setAvailable(false);
        }
    }

    @Override
    public URL getTileUrl(int x, int y, int z) {
        // A null template or malformed URL throws here; it is logged and null returned.
        try {
            String on = mURL.replace("{x}", String.valueOf(x));
            on = on.replace("{y}", String.valueOf(y));
            on = on.replace("{z}", String.valueOf(z));

            return new URL(on);

        } catch (Exception ex) {
            FulcrumLogger.log(ex);
            return null;
        }
    }
}
