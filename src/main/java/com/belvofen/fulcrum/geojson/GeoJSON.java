/*
 * Holds the GeoJSON type name that point objects report as their type.
 */
package com.belvofen.fulcrum.geojson;

public class GeoJSON
{
    public static final String TYPE_POINT = "Point";
}
