/*
 * Shows a LocationDebuggerFragment under a toolbar, on top of LocationListenerActivity's location
 * handling. When the location permission result arrives, it starts updates or closes the screen.
 */
package com.belvofen.fulcrum.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.location.LocationRequest;
import com.belvofen.fulcrum.R;

public class LocationDebuggerActivity extends LocationListenerActivity
{

    /**
     * Convenience launcher that builds the explicit intent from any context.
     */
    public static void start(Context context)
    {
        Intent intent = new Intent(context, LocationDebuggerActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basic);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.location_debug_title);

        final LocationDebuggerFragment fragment = new LocationDebuggerFragment();
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The fragment is added without a tag or back stack entry, so Back leaves the activity
        // directly.
        transaction.replace(R.id.container, fragment);
        transaction.commit();
    }

    @Override
    protected LocationRequest getLocationRequest()
    {
        return null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Location permission request flag
        if ((requestCode & 0x40) == 0x40)
        {
            // Only the first grant result is checked. An empty array, as when the request is
            // interrupted, counts as a denial, so the screen closes and a toast about the location
            // permission is shown.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                startLocationUpdates();
            }
            else
            {
                finish();
                Toast.makeText(this, R.string.permissions_location, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
