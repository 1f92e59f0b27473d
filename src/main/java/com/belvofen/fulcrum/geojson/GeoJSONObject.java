/*
 * Base for GeoJSON geometry types; a subclass names its type and adds its own members to the JSON
 * map.
 */
package com.belvofen.fulcrum.geojson;

import java.util.HashMap;

/**
 * Base of the GeoJSON geometries. Its JSON holds the "type" member; subclasses add theirs.
 */
public abstract class GeoJSONObject
{
    /**
     * @return the GeoJSON type name, for example "Point"
     */
    public abstract String getType();

    public HashMap<String, Object> toGeoJSON()
    {
        // A new map on each call, so a subclass can call super and add its own members.
        HashMap<String, Object> json = new HashMap<>();
        json.put("type", getType());
        return json;
    }
}
