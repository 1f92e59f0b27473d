/*
 * Lets the user pick a location by centering the map under a crosshair, or shows a location
 * read-only. The starting camera comes from saved instance state, otherwise from the given
 * location or the last stored camera target, at a zoom of at least 18. The map is a
 * RecordPlacementMapFragment, reused by tag when the activity is recreated. "Set location" returns
 * the map's center as the result only if it lies more than 0.2 m from the starting location. Place
 * search results and permission grants are passed on to the fragment.
 */
package com.belvofen.fulcrum.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.app.mapLayers.MapLayersActivity;
import com.belvofen.fulcrum.app.settings.UserSettings;
import com.belvofen.fulcrum.util.LocationUtils;
import com.belvofen.fulcrum.util.PermissionsUtils;

public class RecordPlacementActivity extends LocationListenerActivity {

    public static final String EXTRA_LOCATION = "RecordPlacementActivity.EXTRA_LOCATION";
    public static final String READ_ONLY_MODE = "RecordPlacementActivity.READ_ONLY_MODE";
    public static final String HIDE_BUTTONS = "RecordPlacementActivity.HIDE_BUTTONS";

    private static final String TAG_RECORD_PLACEMENT_MAP_FRAGMENT = "fulcrum:tag:record_placement_map";

    private static final String STATE_MAP_CAMERA_POSITION = "STATE_MAP_CAMERA_POSITION";
    private static final String STATE_LOCATION = "STATE_LOCATION";

    private LatLng mLatLng;
    private Location mLocation;
    /**
     * Filled from getBooleanExtra in onCreate, so it is not null once onCreate has run.
     */
    private Boolean mReadOnly;

    private RecordPlacementMapFragment mMapViewFragment;
    private long mActiveFormID;

    /**
     * Static builder for the editable mode; onCreate reads the extras with the inherited instance
     * getIntent().
     */
    public static Intent getIntent(Context context, Location location) {
        Intent intent = new Intent(context, RecordPlacementActivity.class);
        intent.putExtra(EXTRA_LOCATION, location);
        return intent;
    }

    /**
     * Read-only mode; hideButtons is passed to the fragment unchanged.
     */
    public static Intent getIntentReadOnly(Context context, Location location, Boolean hideButtons) {
        Intent intent = new Intent(context, RecordPlacementActivity.class);
        intent.putExtra(EXTRA_LOCATION, location);
        intent.putExtra(READ_ONLY_MODE, true);
        intent.putExtra(HIDE_BUTTONS, hideButtons);
        return intent;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basic);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back_left);
        toolbar.setNavigationOnClickListener(view1 -> RecordPlacementActivity.this.onBackPressed());

        mActiveFormID = UserSettings.getActiveFormID(this);

        mLocation = getIntent().getParcelableExtra(EXTRA_LOCATION);
        mReadOnly = getIntent().getBooleanExtra(READ_ONLY_MODE, false);
        final boolean hideButtons = getIntent().getBooleanExtra(HIDE_BUTTONS, false);
        setTitle(mReadOnly ? R.string.view_record_placement_activity_title : R.string.record_placement_activity_title);

        CameraPosition cameraPosition;

        // On recreation both camera and location come from the saved state, and mLatLng stays
        // unset.
        if (savedInstanceState != null) {
            cameraPosition = savedInstanceState.getParcelable(STATE_MAP_CAMERA_POSITION);
            mLocation = savedInstanceState.getParcelable(STATE_LOCATION);
        } else {
            CameraPosition lastCameraPosition = UserSettings.getMapCameraPosition(this);
            float zoom;

            // With no location given, the map is centered on the last camera target, zoomed in to
            // at least 18. For example, a stored zoom of 12 becomes 18, while 19.5 stays 19.5.
            if (mLocation == null && lastCameraPosition != null) {
                zoom = Math.max(18, lastCameraPosition.zoom);
                cameraPosition = new CameraPosition.Builder(lastCameraPosition).zoom(zoom).build();

                // A Location with an empty provider string serves only to carry the camera
                // target's coordinates.
                mLocation = new Location("");
                mLocation.setLatitude(cameraPosition.target.latitude);
                mLocation.setLongitude(cameraPosition.target.longitude);
                mLatLng = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
            } else {
                // Without a stored camera, the zoom is 18; otherwise the stored zoom is used,
                // raised to at least 18.
                zoom = lastCameraPosition != null ? Math.max(18, lastCameraPosition.zoom) : 18.0f;
                mLatLng = LocationUtils.getLatLng(mLocation);
                cameraPosition = CameraPosition.fromLatLngZoom(mLatLng, zoom);
            }
        }

        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(TAG_RECORD_PLACEMENT_MAP_FRAGMENT);

        // The fragment manager re-adds the fragment under its tag after recreation, so a new one
        // is built only on the first creation.
        if (fragment == null) {
            mMapViewFragment = RecordPlacementMapFragment.getInstance(mLocation, cameraPosition, mReadOnly, hideButtons);
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(com.google.android.material.R.id.container, mMapViewFragment, TAG_RECORD_PLACEMENT_MAP_FRAGMENT);
            transaction.commit();
        } else {
            mMapViewFragment = (RecordPlacementMapFragment) fragment;
        }

        // The crosshair and coordinates are shown only when the location can be edited.
        mMapViewFragment.setCrosshairEnabled(!mReadOnly);
        mMapViewFragment.setCoordinatesEnabled(!mReadOnly);

        configureMapView();
    }

    @Override public void onStart() {
        super.onStart();

        // 64 is the location permission request flag
        if (PermissionsUtils.checkPermissions(this, 64)) {
            startLocationUpdates();
        }
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_record_placement, menu);
        MenuItem setLocationMenu = menu.findItem(R.id.menu_item_set_location);
        // The set-location item is hidden in read-only mode.
        setLocationMenu.setVisible(!mReadOnly);

        return super.onCreateOptionsMenu(menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.menu_item_set_location:
                onSetLocationOptionSelected();
                return true;
            case R.id.menu_item_layers:
                new MapLayersActivity().start(this);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current camera so that onCreate can restore it instead of recomputing it from
        // settings.
        outState.putParcelable(STATE_MAP_CAMERA_POSITION, mMapViewFragment.getCurrentCameraPosition());
        outState.putParcelable(STATE_LOCATION, mLocation);
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the result of request code 1 by reading the place search extras and zooming the
        // map to that place.
        if (resultCode == RESULT_OK && requestCode == 1 && data != null) {
            Bundle extras = data.getExtras();
            mLatLng = extras.getParcelable("PlaceSearchActivity.LATLNG");
            String placeName = data.getStringExtra("PlaceSearchActivity.PLACE_NAME");
            mMapViewFragment.zoomToPlace(mLatLng, placeName, false);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The request code is tested as a bit mask, so any code with bit 64 set is treated as the
        // location permission request.
        if ((requestCode & 64) == 64) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.startLocationUpdates();
                mMapViewFragment.setMyLocationEnabled(null);
            }
        }
    }

    private long getActiveFormID() {
        return mActiveFormID;
    }

    private void configureMapView() {
        if (mMapViewFragment != null) {
            mMapViewFragment.setFormID(getActiveFormID());
        }
    }

    private void onSetLocationOptionSelected() {
        Location centerCoord = mMapViewFragment.getCenterCoordinate();
        // distanceTo is in meters. Moves of 0.2 m or less, or a missing location, finish without
        // setting a result; for example, a shift of 0.1 m returns nothing.
        if (centerCoord != null && mLocation != null && centerCoord.distanceTo(mLocation) > 0.2) {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_LOCATION, centerCoord);
            setResult(RESULT_OK, intent);
        }
        finish();
    }
}
