package com.belvofen.fulcrum.geojson;

import android.location.Location;

import com.belvofen.fulcrum.util.JSONUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A GeoJSON Point holding a single coordinate, serialized as [longitude, latitude, altitude].
 */
public class GeoJSONPoint extends GeoJSONObject
{
    /**
     * Coordinate for this point
     */
    private final Coordinate mCoordinate;

    /**
     * Constructor to parse a generic JSON object as a Point
     *
     * @param json JSON representation of Point GeoJSONObject
     */
    public GeoJSONPoint(Map json)
    {
        // parse the coordinates as a list
        ArrayList coordinates = JSONUtils.getArrayList(json, "coordinates");

        // if we have coordinates, convert them into a Coordinate
        if (coordinates != null)
        {
            // The list is read in GeoJSON order: index 0 is longitude, 1 is latitude, 2 is
            // altitude.
            mCoordinate = new Coordinate(coordinates);
        }

        // default to Null Island
        else
        {
            // A point parsed without coordinates cannot be told apart from a real point at 0,0.
            mCoordinate = new Coordinate(0, 0);
        }
    }

    /**
     * Default constructor for a new point from a location
     *
     * @param location Location to use to construct Point
     */
    public GeoJSONPoint(Location location)
    {
        // Latitude, longitude and altitude are copied; other Location fields are dropped.
        mCoordinate = new Coordinate(location);
    }

    /**
     * Get a Location representation of this GeoJSON point.
     *
     * @return Location representation of Point
     */
    public Location toLocation()
    {
        return mCoordinate.toLocation();
    }

    @Override
    public HashMap<String, Object> toGeoJSON()
    {
        HashMap<String, Object> json = super.toGeoJSON();
        // Adds the coordinates to whatever map the parent class builds.
        json.put("coordinates", mCoordinate.toGeoJSON());
        return json;
    }

    public String toString()
    {
        return mCoordinate.toString();
    }

    /**
     * @return the type of this GeoJSON object "Point"
     */
    public String getType()
    {
        return GeoJSON.TYPE_POINT;
    }
}
