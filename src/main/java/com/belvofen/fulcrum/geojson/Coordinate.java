package com.belvofen.fulcrum.geojson;

import android.location.Location;

import com.belvofen.fulcrum.util.JSONUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stores longitude, latitude and altitude in GeoJSON position order, so the same indexes serve
 * both storage and the JSON array.
 */
public class Coordinate
{
    /**
     * JSON array index of the longitude value
     */
    private static final int LON_IDX = 0;

    /**
     * JSON array index of the latitude value
     */
    private static final int LAT_IDX = 1;

    /**
     * JSON array index of the altitude value
     */
    private static final int ALT_IDX = 2;

    /**
     * Coordinate storage array
     */
    private final double[] mStorage = new double[3];

    /**
     * Constructor for latitude and longitude
     *
     * @param latitude  Latitude in degrees
     * @param longitude Longitude in degrees
     */
    public Coordinate(double latitude, double longitude)
    {
        // Altitude is not set here and stays at the array default of 0.0.
        mStorage[LAT_IDX] = latitude;
        mStorage[LON_IDX] = longitude;
    }

    /**
     * Create a coordinate from a copy of the data in a Location object
     *
     * @param location Location with coordinate information
     */
    public Coordinate(Location location)
    {
        mStorage[LAT_IDX] = location.getLatitude();
        mStorage[LON_IDX] = location.getLongitude();
        mStorage[ALT_IDX] = location.getAltitude();
    }

    /**
     * Create a coordinate from a JSON coordinate array
     *
     * @param coordinates GeoJSON coordinate array
     */
    public Coordinate(List coordinates)
    {
        // GeoJSON positions are ordered [longitude, latitude, altitude], the reverse of the
        // constructor's latitude-first parameters.
        mStorage[LON_IDX] = JSONUtils.getDouble(coordinates, 0);
        mStorage[LAT_IDX] = JSONUtils.getDouble(coordinates, 1);
        mStorage[ALT_IDX] = JSONUtils.getDouble(coordinates, 2);
    }

    public double getLatitude()
    {
        return mStorage[LAT_IDX];
    }

    public double getLongitude()
    {
        return mStorage[LON_IDX];
    }

    public double getAltitude()
    {
        return mStorage[ALT_IDX];
    }

    public ArrayList toGeoJSON()
    {
        ArrayList coords = new ArrayList();
        // Indexed adds must run in ascending order on the empty list: adding at index 2 before 0
        // and 1 would throw IndexOutOfBoundsException.
        coords.add(LON_IDX, getLongitude());
        coords.add(LAT_IDX, getLatitude());
        coords.add(ALT_IDX, getAltitude());
        return coords;
    }

    /**
     * Convert this coordinate to a location
     */
    public Location toLocation()
    {
        // Only latitude, longitude and altitude are carried over; accuracy, time and other
        // Location fields stay unset.
        Location location = new Location("GeoJSON");
        location.setLatitude(getLatitude());
        location.setLongitude(getLongitude());
        location.setAltitude(getAltitude());
        return location;
    }

    @Override
    public boolean equals(Object o)
    {
        if (o == this) return true;
        if (!(o instanceof Coordinate)) return false;
        final Coordinate other = (Coordinate) o;
        if (!other.canEqual(this)) return false;
        // Arrays.equals compares doubles by bit pattern, so NaN equals NaN but 0.0 and -0.0
        // differ, matching Arrays.hashCode.
        if (!Arrays.equals(this.mStorage, other.mStorage))
            return false;
        return true;
    }

    /**
     * A subclass can override this to refuse equality with a plain Coordinate, which keeps equals
     * symmetric.
     */
    public boolean canEqual(Object other)
    {
        return other instanceof Coordinate;
    }

    @Override
    public int hashCode()
    {
        return Arrays.hashCode(this.mStorage);
    }

    @Override
    public String toString()
    {
        return Arrays.toString(mStorage);
    }
}
