/*
 * Serves map tiles and UTFGrid interactivity from a read-only SQLite database with tiles, grids,
 * grid_data and metadata tables. The constructor opens the database and then reads zoom bounds and
 * a Mustache template from metadata, and later calls depend on those values. getTile flips the
 * requested row before looking it up in tiles. getInteractivityData turns a coordinate into a tile
 * and pixel, decodes the grid's key at that pixel, loads that key's JSON, and renders the template
 * twice. close releases the handle, after which getTile yields NO_TILE.
 */
package com.belvofen.fulcrum.maps;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;
import com.samskivert.mustache.Mustache;
import com.samskivert.mustache.Template;
import com.belvofen.fulcrum.model.InteractivityData;
import com.belvofen.fulcrum.util.CompressionUtils;
import com.belvofen.fulcrum.util.JSONUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MBTilesOfflineTileProvider implements TileProvider {

    /**
     * Set to null by close; isDatabaseAvailable checks this before tile and metadata queries.
     */
    private SQLiteDatabase mDatabase;
    /**
     * Defaults hold when metadata has no minzoom or maxzoom row; a negative bound disables that
     * side of the check.
     */
    private int mMinZoom = 0;
    private int mMaxZoom = 255;

    /**
     * Null or empty when metadata has no template, which turns interactivity off.
     */
    private String mInteractivityTemplate;

    public MBTilesOfflineTileProvider(File database) {
        // Both metadata reads below query this handle, so it must be open first.
        mDatabase = SQLiteDatabase.openDatabase(database.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);

        // Initializing zoom constraints
        calculateZoomConstraints();

        // Initializing interactivity template.
        retrieveInteractivityTemplate();
    }

    @Override
    public Tile getTile(int x, int y, int z) {
        // Returned unchanged when the zoom is out of range, the database is closed, or no row
        // matches.
        Tile tile = NO_TILE;

        if (isZoomLevelAvailable(z) && isDatabaseAvailable()) {
            String[] columns = { "tile_data" };
            // Stored rows count from the bottom, so the requested row is flipped: z=2, y=0 gives
            // 4-0-1=3.
            String[] parameters = {String.valueOf((int)(Math.pow(2, z)-y)-1), String.valueOf(x), String.valueOf(z)};
            String selection = "tile_row = ? AND tile_column = ? AND zoom_level = ?";

            Cursor cursor = mDatabase.query("tiles", columns, selection, parameters, null, null, null);

            if (cursor != null) {
                cursor.moveToFirst();

                if (!cursor.isAfterLast()) {
                    // Each blob is wrapped as a 256x256 tile without being decoded.
                    tile = new Tile(256, 256, cursor.getBlob(0));
                }

                cursor.close();
            }
        }

        return tile;
    }

    public int getMaximumZoom() {
        return mMaxZoom;
    }

    public void close() {
        if (mDatabase != null) {
            mDatabase.close();
            mDatabase = null;
        }
    }

    public boolean supportsInteractivity() {
        return !TextUtils.isEmpty(mInteractivityTemplate);
    }

    public InteractivityData getInteractivityData(LatLng latLng, int zoom) {
        if (TextUtils.isEmpty(mInteractivityTemplate)) {
            return null;
        }

        // Limit the zoom level to the range supported by the database.
        zoom = Math.max(Math.min(zoom, mMaxZoom), mMinZoom);

        // Converting the coordinate to tile and pixel positions
        double scale = Math.pow(2, zoom);
        double lat = latLng.latitude;
        double lng = latLng.longitude;
        double lat_rad = Math.toRadians(lat);

        // Spherical Mercator: lat 0, lng 0 at zoom 1 gives wtf=1.0 and htf=1.0, so col=1 and
        // row=2-1-1=0.
        double wtf = (lng + 180.0) / 360.0 * scale;
        double htf = (1.0 - Math.log(Math.tan(lat_rad) + 1.0/Math.cos(lat_rad))/Math.PI) / 2.0 * scale;

        int col = (int) Math.floor(wtf);
        // Row is flipped to bottom-origin numbering so it matches the grids table.
        int row = (int) (scale - (int) Math.floor(htf) - 1.0);

        // Fractional position within the tile, scaled to the 256-pixel tile size; the example
        // above gives px=0 and py=0.
        int px = (int)Math.round((wtf - col) * 256);
        int py = (int)Math.round((row - (scale - htf - 1.0)) * 256);

        HashMap<String, Object> grid = getInteractivityGrid(col, row, zoom);

        if (grid == null || grid.isEmpty()) {
            return null;
        }

        // Trying to find the key name that should be used
        String keyName = getInteractivityKeyName(px, py, grid);
        
        if (TextUtils.isEmpty(keyName)) {
            return null;
        }

        // We fetch a grid
        HashMap<String, Object> data = getInteractivityGridData(col, row, zoom, keyName);

        if (data == null) {
            return null;
        }

        // We filter out null keys and values.
        HashMap<String, Object> preparedData = new HashMap<>();

        for(Map.Entry<String, Object> entry : data.entrySet()) {
            // Entries with an empty key or a null value are dropped before rendering.
            if (!TextUtils.isEmpty(entry.getKey()) && entry.getValue() != null) {
                preparedData.put(entry.getKey(), entry.getValue());
            }
        }

        // Compiling template
        Mustache.Compiler compiler = Mustache.compiler();
        // Template variables with no value render as empty text.
        compiler = compiler.defaultValue("");
        Template template = compiler.compile(mInteractivityTemplate);

        InteractivityData result = new InteractivityData();

        // Compiling teaser
        preparedData.put("__full__", false);
        preparedData.put("__teaser__", true);
        // The same map is rendered twice, and only the two flags change between the snippet and
        // the content passes.
        result.setSnippet(template.execute(preparedData));

        // Compiling full
        preparedData.put("__full__", true);
        preparedData.put("__teaser__", false);
        result.setContent(template.execute(preparedData));

        return result;
    }
    
    /**
     * Returns null when no grid row exists for the tile; failed decompression or JSON parsing is
     * rethrown unchecked.
     */
    public HashMap<String, Object> getInteractivityGrid(int x, int y, int z) {
        // Returns an UTFGrid object *without* any data, all the data is stored separately
        String[] columns = { "grid" };
        String[] parameters = { String.valueOf(x), String.valueOf(y), String.valueOf(z) };
        String selection = "tile_column = ? AND tile_row = ? AND zoom_level = ?";
        
        Cursor cursor = mDatabase.query("grids", columns, selection, parameters, null, null, null);
        byte[] grid = null;
        
        if (cursor != null) {
            cursor.moveToFirst();
            
            if (!cursor.isAfterLast()) {
                grid = cursor.getBlob(0);
            }
            
            cursor.close();
        }
        
        if (grid == null) {
            return null;
        }
        
        try {
            // Stored grids are compressed JSON and are inflated before parsing as UTF-8.
            byte[] inflated = CompressionUtils.inflate(grid);
            return JSONUtils.objectFromJSON(new String(inflated, "UTF-8"));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Looks up the JSON for one key of one tile, and returns null when no row matches or the text
     * is empty.
     */
    public HashMap<String, Object> getInteractivityGridData(int x, int y, int z, String keyName) {
        String[] columns = { "key_json" };
        String[] parameters = { String.valueOf(x), String.valueOf(y), String.valueOf(z), keyName };
        String selection = "tile_column = ? AND tile_row = ? AND zoom_level = ? AND key_name = ?";
        
        Cursor cursor = mDatabase.query("grid_data", columns, selection, parameters, null, null, null);
        String gridData = null;
        
        if (cursor != null) {
            cursor.moveToFirst();
            
            if (!cursor.isAfterLast()) {
                gridData = cursor.getString(0);
            }
            
            cursor.close();
        }
        
        if (TextUtils.isEmpty(gridData)) {
            return null;
        }
        
        try {
            return JSONUtils.objectFromJSON(gridData);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * x and y are pixel positions within a 256-pixel tile, and each grid string is one row of
     * cells.
     */
    public String getInteractivityKeyName(int x, int y, Map grid) {
        ArrayList<Object> gridData = JSONUtils.getArrayList(grid, "grid");
        ArrayList<Object> keysData = JSONUtils.getArrayList(grid, "keys");
        
        if (gridData == null || gridData.isEmpty() || keysData == null) {
            return null;
        }
        
        // HAX: The UTFGrid specs are vague. Row data might be out of bounds when the image size not
        // being multiple of the grid size.
        int row = y / (256 / gridData.size());
        // Cell size is 256 divided by the row count: 64 rows give 4-pixel cells, so py=130 lands
        // in row 32.
        int col = x / (256 / gridData.size());
        
        if (row < gridData.size()) {
            String rowData = JSONUtils.getString(gridData, row);
            
            if (col < rowData.length()) {
                int c = rowData.codePointAt(col);
                
                // Decoding the UTFGrid code point into a key index
                if (c >= 93) {
                   // Code points 34 and 92 are skipped by the encoding, so values above them shift
                   // down one each: 36 becomes 3 and 94 becomes 60.
                   c--;
                }

                if (c >= 35) {
                    c--;
                }

                c -= 32;
                
                // HAX: may be the resulting key value is bogus.
                if (c < keysData.size()) {
                    // The decoded index selects a name in keys, which becomes key_name in
                    // grid_data.
                    return JSONUtils.getString(keysData, c);
                }
            }
        }
        
        return null;
    }

    private void calculateZoomConstraints() {
        // minzoom and maxzoom are read independently, so only the ones present replace the
        // defaults.
        Integer minZoom = getMetadataInteger("minzoom");
        if (minZoom != null) {
            mMinZoom = minZoom;
        }

        Integer maxZoom = getMetadataInteger("maxzoom");
        if (maxZoom != null) {
            mMaxZoom = maxZoom;
        }
    }
    
    private void retrieveInteractivityTemplate() {
        mInteractivityTemplate = getMetadataString("template");
    }

    private boolean isZoomLevelAvailable(int zoom) {
        // zoom=5 with bounds 0..255 passes, and a bound below zero always passes its side.
        return (mMinZoom < 0 || mMinZoom <= zoom) && (mMaxZoom < 0 || mMaxZoom >= zoom);
    }
    
    private boolean isDatabaseAvailable() {
        return (mDatabase != null && mDatabase.isOpen());
    }

    private String getMetadataString(String name) {
        Cursor cursor = getMetadataCursor(name);
        String returnValue = null;

        if (cursor != null) {
            // Metadata lookups take only the first matching row and return null if none exists.
            cursor.moveToFirst();

            if (!cursor.isAfterLast()) {
                returnValue = cursor.getString(0);
            }

            cursor.close();
        }

        return returnValue;
    }

    private Integer getMetadataInteger(String name) {
        Cursor cursor = getMetadataCursor(name);
        Integer returnValue = null;

        if (cursor != null) {
            cursor.moveToFirst();

            if (!cursor.isAfterLast()) {
                returnValue = cursor.getInt(0);
            }

            cursor.close();
        }

        return returnValue;
    }

    private Cursor getMetadataCursor(String name) {
        // Returns null once the database is closed or before it opens, so metadata readers fall
        // back to null.
        if (!isDatabaseAvailable()) {
            return null;
        }

        String[] columns = { "value" };
        String selection = "name = ?";
        String[] parameters = { name };

        return mDatabase.query("metadata", columns, selection, parameters, null, null, null);
    }
}
