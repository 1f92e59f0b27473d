package com.belvofen.fulcrum.location;

import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.List;

/**
 * A one-shot reverse geocode. The lookup runs on a background thread and the result is handed to
 * the callback on the UI thread. An AsyncTask instance can only be executed once.
 */
public class ReverseGeocodeTask extends AsyncTask<Void, Void, android.location.Address>
{
    /**
     * Geocoder used to perform the reverse geocoding lookup on the background thread.
     */
    private final Geocoder mGeocoder;

    /**
     * Location that is used to lookup a reverse geocoding address.
     */
    private final Location mLocation;

    /**
     * Callback notified when the task finishes.
     */
    private Callback mCallback;

    /**
     * Build a new Reverse-Geocode request with the given Context.
     *
     * @param context  Context to reuse for Geocoder
     * @param location Location to use to lookup the location name
     * @param callback Callback to one-shot response events to
     */
    public ReverseGeocodeTask(@NonNull Context context,
                              @Nullable Location location,
                              @Nullable Callback callback)
    {
        // use the application context so the geocoder does not hold on to an activity
        mGeocoder = new Geocoder(context.getApplicationContext());
        mLocation = location;
        mCallback = callback;
    }

    /**
     * Late-bind a given callback to the task.
     *
     * @param callback Callback interested in returning address from location
     */
    public void setCallback(@Nullable Callback callback)
    {
        // The callback is read only when the task finishes. Whichever callback is set at that
        // moment gets the result, and null discards it.
        mCallback = callback;
    }

    /**
     * Look up the address for the task's location.
     *
     * @param v Void argument as is required by the parent task
     * @return Address returned from the Location request, or {@code null} if none was found
     */
    @Nullable
    @Override
    protected android.location.Address doInBackground(Void... v)
    {
        // we don't want to perform a lookup if we don't have a valid location
        if (mLocation != null)
        {
            final double latitude = mLocation.getLatitude();
            final double longitude = mLocation.getLongitude();

            try
            {
                // lookup a list of addresses that are potentially available
                List<android.location.Address> addresses = mGeocoder.getFromLocation(latitude, longitude, 1);

                // if the result was not empty, get the first (and only) address
                if (addresses != null && !addresses.isEmpty())
                {
                    return addresses.get(0);
                }
            }

            // an IO exception is treated as a non-fatal error and null is returned
            catch (IOException ignored)
            {
            }
        }

        // A missing location, an empty result and an IOException all end here. The callback cannot
        // distinguish between them.
        return null;
    }

    @Override
    protected void onPostExecute(android.location.Address address)
    {
        // Runs on the UI thread once doInBackground returns.
        super.onPostExecute(address);

        // call the call back if we have one
        if (mCallback != null)
        {
            mCallback.onReverseGeocodeFinished(this, address);
        }
    }

    /**
     * Callback used to receive the result of the reverse geocoding request
     */
    @SuppressWarnings("EmptyMethod")
    public interface Callback
    {
        /**
         * This method is triggered on the UI thread when the request finishes in the
         * background thread.
         *
         * @param task    Task that performed the request
         * @param address The address retrieved from the request, or null if none was found.
         */
        void onReverseGeocodeFinished(ReverseGeocodeTask task, android.location.Address address);
    }
}
