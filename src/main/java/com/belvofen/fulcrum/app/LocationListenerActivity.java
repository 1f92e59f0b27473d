/*
 * Keeps the most recent fix in mLastLocation, saves it in the instance-state bundle and restores
 * it in onCreate, so it survives recreation. Subclasses turn updates on and off with
 * startLocationUpdates and stopLocationUpdates. getLastLocation prefers the client's own last fix
 * and falls back to the saved one. The client is disconnected in onStop and released in onDestroy.
 */
package com.belvofen.fulcrum.app;

import android.location.Location;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.belvofen.fulcrum.location.SimpleLocationClient;

/*
* Base Activity that owns a location client and forwards location updates to the
* current fragment when it is a LocationListener.
*/
public abstract class LocationListenerActivity extends FulcrumActivity implements LocationListener {
    private static final String STATE_LAST_LOCATION = "mLastLocation";

    private SimpleLocationClient mLocationClient;
    private Location mLastLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getLocationRequest is read only here, so a subclass override takes effect only when the
        // activity is created.
        mLocationClient = new SimpleLocationClient(this, getLocationRequest());
        mLocationClient.setListener(this);

        if (savedInstanceState != null) {
            mLastLocation = savedInstanceState.getParcelable(STATE_LAST_LOCATION);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the last fix so onCreate can restore it after recreation.
        outState.putParcelable(STATE_LAST_LOCATION, mLastLocation);
    }

    @Override
    protected void onStop() {
        mLocationClient.disconnect();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (mLocationClient != null) {
            mLocationClient.setListener(null);
            mLocationClient = null;
        }
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Stored before forwarding, so getLastLocation has the fix even when the current fragment
        // does not listen.
        mLastLocation = location;

        Fragment current = getCurrentFragment();
        if (current instanceof LocationListener) {
            ((LocationListener)current).onLocationChanged(location);
        }
    }

    public void startLocationUpdates() {
        mLocationClient.beginUpdates();
    }

    public void stopLocationUpdates() {
        if (mLocationClient != null) {
            mLocationClient.ceaseUpdates();
        }
    }

    public Location getLastLocation() {
        // Needs a live client, meaning onCreate has run and onDestroy has not, since onDestroy
        // sets it to null.
        Location location = mLocationClient.getLastLocation();
        if (location == null) {
            location = mLastLocation;
        }

        return location;
    }

    protected LocationRequest getLocationRequest() {
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Asks for high-accuracy fixes every 250 ms and accepts them as often as every 200 ms.
        locationRequest.setInterval(250);
        locationRequest.setFastestInterval(200);
        return locationRequest;
    }
}
