/*
 * Hosts a Google map that fills the fragment and is driven by a listener interface and overridable
 * hooks. It manages the MapView lifecycle, camera moves, marker and map clicks, and tile overlays
 * built from the user's active map layers. The map arrives asynchronously: onConfigureMap installs
 * the listeners, then onMapShowing applies the basemap, reloads the layers, recomputes the zoom
 * cap, calls the onMapReady hook and runs any callbacks that zoomToPlace or zoomToFeature queued
 * in mList while the map was null. Follow mode ties the my-location button to location updates
 * from the host activity, which must be a LocationListenerActivity, and any other camera move or
 * marker click turns it off. Tapping the map asks each MBTiles provider for interactivity data,
 * which is shown as HTML in two WebViews; that panel and follow mode are kept in the saved
 * instance state.
 */
package com.belvofen.fulcrum.app;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.graphics.Paint;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.app.settings.UserSettings;
import com.belvofen.fulcrum.maps.FulcrumMarker;
import com.belvofen.fulcrum.maps.MBTilesOfflineTileProvider;
import com.belvofen.fulcrum.maps.OnlineTileProvider;
import com.belvofen.fulcrum.maps.WMSTileProvider;
import com.belvofen.fulcrum.model.InteractivityData;
import com.belvofen.fulcrum.model.layer.MBTilesMapLayer;
import com.belvofen.fulcrum.model.layer.MapLayer;
import com.belvofen.fulcrum.model.layer.WMSMapLayer;
import com.belvofen.fulcrum.util.DeviceInfo;
import com.belvofen.fulcrum.util.FulcrumLogger;
import com.belvofen.fulcrum.util.LocationUtils;
import com.belvofen.fulcrum.util.PermissionsUtils;
import com.belvofen.fulcrum.util.StreamUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Subclasses customise behaviour by overriding onMapReady, onMarkerInfoWindowClicked,
 * onCameraIdle, onVisibleRegionChanged and onUserClickedLocation. Location updates arrive through
 * onLocationChanged.
 */
public abstract class MapViewFragment extends FulcrumFragment implements LocationListener {

    /**
     * Listener for clicks on the map and its markers
     */
    public interface GoogleMapsClickListener {

        /**
         * Implement this listener to know when a marker has been clicked
         *
         * @param marker The selected marker
         */
        void onMarkerClick(Marker marker);

        /**
         * Implement this listener to know when a point on the map has been clicked
         *
         * @param latLng The clicked location
         */
        void onMapClick(LatLng latLng);

        /**
         * Implement this listener to know when the map has been long clicked
         *
         * @param latLng The long clicked location
         */
        void onMapLongClick(LatLng latLng);
    }

    /**
     * Tag under which the basemap chooser is shown in the child fragment manager.
     */
    public static final String TAG_BASEMAP_SETTING_DIALOG = "TAG_BASEMAP_SETTING_DIALOG";
    /**
     * Keys into the saved instance state; the two interactivity data keys live inside the nested
     * TAG_INTERACTIVITY_BUNDLE, not in the outer bundle.
     */
    private static final String TAG_LOCATION_FOLLOW_MODE = "TAG_LOCATION_FOLLOW_MODE";
    private static final String TAG_INTERACTIVITY_BUNDLE = "TAG_INTERACTIVITY_BUNDLE";
    private static final String TAG_INTERACTIVITY_DATA = "TAG_INTERACTIVITY_DATA";
    private static final String TAG_INTERACTIVITY_DATA_SHOWING = "TAG_INTERACTIVITY_DATA_SHOWING";
    private static final String TAG_LOCATION_INPUT_DIALOG = "TAG_LOCATION_INPUT_DIALOG";
    /**
     * Duration in milliseconds given to every animateCamera call in this class.
     */
    private static final int MAP_ANIMATION_LENGTH = 100;

    protected GoogleMapsClickListener mGoogleMapsClickListener;
    protected FloatingActionButton mMyLocationButton;
    protected FloatingActionButton mLayersButton;
    protected FloatingActionButton mZoomExtentButton;
    protected FloatingActionButton mPlaceSearchButton;
    /**
     * Overlays actually added to the map; this can hold fewer entries than mTileProviders when
     * providers are added before the map exists.
     */
    private final ArrayList<TileOverlay> mTileOverlays = new ArrayList<>();
    /**
     * Every provider added since the last clear, whether or not it reached the map; the zoom cap
     * and the interactivity lookups read this list.
     */
    private final ArrayList<TileProvider> mTileProviders = new ArrayList<>();
    private MapView mMapView;
    private GoogleMap mGoogleMap;
    /**
     * Last marker clicked while a click listener was set; used to slide the location button back
     * when that marker leaves the screen.
     */
    private Marker mSelectedMarker;
    /**
     * Place-search marker; addPlaceSearchMarker keeps at most one on the map by removing the
     * previous one first.
     */
    private Marker mTempMarker;
    private ImageView mCrosshair;
    private boolean mCrosshairEnabled;
    private TextView mCoordinateLabel;
    private boolean mDisplayCoordinates;
    private View mInteractivityView;
    private WebView mSnippetView;
    private WebView mContentView;
    private ImageView mToggleView;
    private InteractivityData mInteractivityData;
    /**
     * Restored from saved state and read once in onCameraIdle, which reopens the content view and
     * then clears this flag.
     */
    private boolean mInteractivityDataContentShowing;
    private boolean mFollowMode;
    /**
     * Zoom level reused for follow-mode camera moves; it stays at 0 until zoomToFollow first
     * computes it.
     */
    private float mFollowModeZoom;
    /**
     * True from a camera move start until the camera goes idle.
     */
    private boolean mIsCameraAnimating;
    /**
     * True while the location button is slid left after a marker click, so the slide and the
     * reverse slide each run only once.
     */
    private boolean mFloatingActionButtonAnimated;
    private float mFloatingActionButtonTranslation;
    /**
     * Remembered so that onConfigureMap can apply a basemap chosen before the map was ready.
     */
    private int mSelectedBasemap;
    /**
     * Cap for zoomToPlace and zoomToFeature, set by calculateZoomConstraints; onMapShowing
     * computes it before it runs queued zoom callbacks.
     */
    private float mMaximumZoomLevel;
    /**
     * Template cache shared by all instances and loaded on first use.
     */
    private static String sInteractivityTemplate;
    /**
     * Set by setManualLocation so that the next onVisibleRegionChanged keeps the typed location
     * instead of replacing it with the camera centre.
     */
    private boolean mIgnoreCameraChange;
    /**
     * When set, getCenterCoordinate returns this instead of the camera target.
     */
    private Location mCustomLocation;
    private ActivityResultLauncher<Intent> mActivityAutoComplete;

    /**
     * Moving the camera first turns off follow mode. Setting the manual location afterwards makes
     * the label show the typed coordinates rather than the camera centre.
     */
    private final LocationInputDialog.LocationInputDialogListener mLocationInputListener = location -> {
        moveToLocation(location);
        setManualLocation(location);
    };

    /**
     * Stores the choice in user settings and then applies it to the live map.
     */
    private final PredefinedListDialog.OnChoiceItemClickedListener mBasemapDialogClickListener = (dialog, which, checked) -> {
        UserSettings.setBasemap(getContext(), which);
        setBasemap(which);
    };
    /**
     * Map-ready callbacks waiting for the map. Iterating over a synchronized list still needs a
     * manual lock, so the adds and the drain both lock on the list.
     */
    private final List<OnMapReadyCallback> mList = Collections.synchronizedList(new ArrayList<>());

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Later code casts requireActivity() to LocationListenerActivity, so a wrong host fails
        // here at attach time instead.
        if (!(context instanceof LocationListenerActivity)) {
            throw new RuntimeException(context.toString() + " must extend LocationListenerActivity");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // Pixel distance the location button slides left when a marker is selected.
        mFloatingActionButtonTranslation = getResources().getDimensionPixelSize(R.dimen.fab_horizontal_translation);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_map_view, container, false);

        mMapView = root.findViewById(R.id.map_view);
        // MapView needs its lifecycle calls forwarded; passing the saved state lets it restore its
        // own camera.
        mMapView.onCreate(savedInstanceState);

        // Requests the latest map renderer; a null callback means the chosen renderer is not
        // reported.
        MapsInitializer.initialize(requireContext(), MapsInitializer.Renderer.LATEST, null);

        // Crosshairs
        mCrosshair = root.findViewById(R.id.map_crosshair);
        // The setters store their flag even when the view does not exist yet, so values set before
        // onCreateView are applied here.
        setCrosshairEnabled(mCrosshairEnabled);

        // Coordinate label
        mCoordinateLabel = root.findViewById(R.id.coordinate_view);
        setCoordinatesEnabled(mDisplayCoordinates);

        // Interactivity View
        mInteractivityView = root.findViewById(R.id.map_interactivity_view);
        mSnippetView = root.findViewById(R.id.map_interactivity_snippet_view);
        mContentView = root.findViewById(R.id.map_interactivity_content_view);
        // Transparent backgrounds let the panel's own background show through the HTML.
        mSnippetView.setBackgroundColor(0x00000000);
        mContentView.setBackgroundColor(0x00000000);

        // Enable software rendering!
        mSnippetView.setLayerType(View.LAYER_TYPE_SOFTWARE, new Paint());
        mContentView.setLayerType(View.LAYER_TYPE_SOFTWARE, new Paint());

        // Close the Interactivity view
        ImageView closeView = root.findViewById(R.id.map_interactivity_close);
        mToggleView = root.findViewById(R.id.map_interactivity_toggle);

        closeView.setOnClickListener(v -> hideInteractivityView());
        mToggleView.setOnClickListener(v -> toggleInteractivityContentView());

        // Only the data and the content flag are restored here. The panel itself is reopened by
        // onCameraIdle once the map settles.
        if (savedInstanceState != null) {
            Bundle bundle = savedInstanceState.getBundle(TAG_INTERACTIVITY_BUNDLE);
            if (bundle != null) {
                mInteractivityData = bundle.getParcelable(TAG_INTERACTIVITY_DATA);
                mInteractivityDataContentShowing = bundle.getBoolean(TAG_INTERACTIVITY_DATA_SHOWING);
            }
            // follow mode is saved in the outer state bundle
            mFollowMode = savedInstanceState.getBoolean(TAG_LOCATION_FOLLOW_MODE);
        }

        mMyLocationButton = root.findViewById(R.id.my_location_button);
        // The selected state of the button mirrors follow mode so that a restored state shows
        // correctly.
        mMyLocationButton.setSelected(mFollowMode);
        mMyLocationButton.setOnClickListener(v -> toggleFollowMode());

        mLayersButton = root.findViewById(R.id.layers_button);
        mLayersButton.setOnClickListener(v -> onBasemapOptionSelected());

        mZoomExtentButton = root.findViewById(R.id.zoom_extent_button);
        mPlaceSearchButton = root.findViewById(R.id.place_search_button);

        // Start hidden; hideInteractivityView shows them again when it closes a visible panel.
        mZoomExtentButton.setVisibility(View.GONE);
        mPlaceSearchButton.setVisibility(View.GONE);

        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Moves the location button to the bottom-end corner unless the parent is a
        // RepeatableIndexFragment.
        if (!(getParentFragment() instanceof RepeatableIndexFragment)) {
            setFabShown(false);
        }

        // Runs once the map exists: listeners and the stored basemap are applied first, then the
        // settings-driven setup and the queued callbacks.
        mMapView.getMapAsync(googleMap -> {
            mGoogleMap = googleMap;
            onConfigureMap(googleMap);
            onMapShowing(googleMap);
        });

        FragmentManager fm = getChildFragmentManager();

        LocationInputDialog listener;
        // A dialog recreated by the child fragment manager under this tag gets the same listener a
        // new dialog would get.
        if ((listener = (LocationInputDialog) fm.findFragmentByTag(TAG_LOCATION_INPUT_DIALOG)) != null) {
            listener.setLocationInputDialogListener(mLocationInputListener);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Location updates start only when the permission check returns true; the same check is
        // used before enabling the location layer.
        if (PermissionsUtils.checkPermissionsAndRequest(getActivity(), 64)) {
            ((LocationListenerActivity) requireActivity()).startLocationUpdates();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume the map is usually still null and the getMapAsync callback does the
        // setup. On later resumes the basemap and layers are reapplied from settings.
        if (mMapView != null) {
            mMapView.onResume();
            GoogleMap map = getMap();
            if (map != null) onMapShowing(map);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mMapView != null) mMapView.onPause();
    }

    @Override
    public void onDestroyView() {
        // Overlays are removed and MBTiles providers closed before the map is destroyed. Nulling
        // the references makes getMap return null, so later calls no-op or queue.
        clearTileOverlays();
        if (mMapView != null) mMapView.onDestroy();
        mMapView = null;
        mGoogleMap = null;

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mMapView != null) mMapView.onDestroy();

        ((LocationListenerActivity) requireActivity()).stopLocationUpdates();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // setFabShown acts only for false, so this re-anchors the button only when it is not
        // currently shown.
        if (mMyLocationButton != null) setFabShown(mMyLocationButton.isShown());

        if (mMapView != null) mMapView.onSaveInstanceState(outState);

        // Save the Interactivity View state (Visible or not)
        if (mInteractivityView != null && mInteractivityView.getVisibility() == View.VISIBLE) {
            Bundle bundle = new Bundle();
            bundle.putParcelable(TAG_INTERACTIVITY_DATA, mInteractivityData);
            bundle.putBoolean(TAG_INTERACTIVITY_DATA_SHOWING, mContentView.getVisibility() == View.VISIBLE);
            outState.putBundle(TAG_INTERACTIVITY_BUNDLE, bundle);
        }

        outState.putBoolean(TAG_LOCATION_FOLLOW_MODE, mFollowMode);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mMapView != null) mMapView.onLowMemory();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Updates move the camera only in follow mode; otherwise the location is ignored here.
        if (mFollowMode) zoomToFollow(location);
    }

    public void setGoogleMapsClickListener(GoogleMapsClickListener googleMapsClickListener) {
        mGoogleMapsClickListener = googleMapsClickListener;
    }

    public ActivityResultLauncher<Intent> getActivityLauncher() {
        // On RESULT_OK with data, zooms to the returned LatLng and drops a marker titled with the
        // returned place name. AndroidX requires this registration early in the fragment
        // lifecycle.
        return registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {

            if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                // zoom and maybe add marker
                zoomToPlace((LatLng) result.getData().getExtras().getParcelable("PlaceSearchActivity.LATLNG"),
                        result.getData().getStringExtra("PlaceSearchActivity.PLACE_NAME"), true);
            }

        });
    }

    public void addOfflineLayer(MBTilesMapLayer mapLayer) {
        File mbtilesFile = mapLayer.getLocalFile();

        // A missing or absent file adds nothing and raises no error.
        if (mbtilesFile != null && mbtilesFile.exists()) {
            int displayOrder = mapLayer.getDisplayOrder();

            try {

                TileProvider mbtilesTileProvider = new MBTilesOfflineTileProvider(mbtilesFile);
                addTileOverlay(mbtilesTileProvider, displayOrder);

            } catch (SQLiteDatabaseCorruptException e) {

                Context context = getActivity();
                if (context != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(R.string.corrupt_mbtiles_title);
                    builder.setMessage(context.getString(R.string.corrupt_mbtiles_message, mapLayer.getName()));
                    builder.show();
                }
            }
        }
    }

    public void addTileOverlay(TileProvider tileProvider, int zOrder) {
        // The provider is recorded even without a map, so zoom limits and interactivity still
        // account for it, but nothing is drawn until the layers are reloaded.
        mTileProviders.add(tileProvider);

        TileOverlayOptions tileOverlayOptions = new TileOverlayOptions();
        tileOverlayOptions.tileProvider(tileProvider);
        // The layer's display order becomes the overlay z-index; higher values draw above lower
        // ones.
        tileOverlayOptions.zIndex(zOrder);

        GoogleMap map = getMap();
        if (map != null) mTileOverlays.add(map.addTileOverlay(tileOverlayOptions));
    }

    public void clearTileOverlays() {
        // Removes the overlays, closes the MBTiles providers, then empties both lists;
        // reloadMapLayers and onDestroyView rely on this to avoid duplicates.
        for (TileOverlay tileOverlay : mTileOverlays) tileOverlay.remove();

        for (TileProvider mTileProvider : mTileProviders)
            if (mTileProvider instanceof MBTilesOfflineTileProvider)
                ((MBTilesOfflineTileProvider) mTileProvider).close();

        mTileOverlays.clear();
        mTileProviders.clear();
    }

    public void reloadMapLayers(Context context) {

        clearTileOverlays();

        // Active layers are read from user settings each time; ids that no longer resolve to a
        // layer are skipped.
        for (Long mapLayerID : UserSettings.getActiveMapLayers(context)) {

            MapLayer mapLayer = MapLayer.getMapLayer(mapLayerID);
            if (mapLayer == null) continue;

            // MBTiles layers load from a local file, WMS layers use a WMS provider, and every
            // other layer type uses the online provider.
            if (mapLayer instanceof MBTilesMapLayer) {

                addOfflineLayer((MBTilesMapLayer) mapLayer);

            } else if (mapLayer instanceof WMSMapLayer) {
                addTileOverlay(new WMSTileProvider(mapLayer), mapLayer.getDisplayOrder());

            } else {
                addTileOverlay(new OnlineTileProvider(mapLayer), mapLayer.getDisplayOrder());
            }
        }
    }

    public void setBasemap(int baseMap) {
        // Stored before the null check so that a later onConfigureMap can apply it.
        mSelectedBasemap = baseMap;

        GoogleMap map = getMap();
        if (map == null) return;

        switch (baseMap) {

            case UserSettings.BASEMAP_GOOGLE_STREETS:
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                break;

            case UserSettings.BASEMAP_GOOGLE_AERIAL:
                map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                break;

            case UserSettings.BASEMAP_GOOGLE_HYBRID:
                map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                break;

            case UserSettings.BASEMAP_GOOGLE_TERRAIN:
                map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                break;

            // Unknown values show no Google base tiles, only the overlays.
            default:
                map.setMapType(GoogleMap.MAP_TYPE_NONE);

        }

        // Adjust the zoom, this may have changed between basemaps
        calculateZoomConstraints();
    }

    /**
     * Returns null until the map is ready.
     */
    public LatLngBounds getVisibleBounds() {

        GoogleMap map = getMap();

        if (map != null) {
            Projection projection = map.getProjection();
            VisibleRegion visibleRegion = projection.getVisibleRegion();
            return visibleRegion.latLngBounds;
        }

        return null;
    }

    public Location getCenterCoordinate() {

        // A manual location wins until a camera change clears it in onVisibleRegionChanged.
        if (mCustomLocation != null) {
            return mCustomLocation;
        }

        CameraPosition cameraPosition = getCurrentCameraPosition();
        return cameraPosition == null ? null : LocationUtils.toLocation(cameraPosition.target);
    }

    public CameraPosition getCurrentCameraPosition() {

        GoogleMap map = getMap();
        return map == null ? null : map.getCameraPosition();
    }

    public void moveToLocation(Location location) {

        GoogleMap map = getMap();

        if (map == null || location == null) return;

        // Follow mode is turned off first, or the next location update would pull the camera back.
        if (mFollowMode) {
            toggleFollowMode();
        }

        map.animateCamera(CameraUpdateFactory.newLatLng(LocationUtils.getLatLng(location)), MAP_ANIMATION_LENGTH, null);
    }

    public void zoomToPlace(LatLng latLng, String name, boolean addMarker) {

        if (latLng == null) return;

        GoogleMap map = getMap();

        if (map != null) {

            if (mFollowMode) {
                toggleFollowMode();
            }

            // zoom to the camera position, if needed
            CameraPosition cameraPosition = UserSettings.getMapCameraPosition(getActivity());
            // Zoom comes from the camera position stored in settings, not the live camera. For
            // example, stored zoom 12 gives max(12, 16) = 16; with a cap of 21 the result is 16.
            // Stored zoom 18 stays 18. No stored position gives 2, which becomes 16.
            float currentZoom = cameraPosition == null ? 2 : cameraPosition.zoom;
            currentZoom = Math.max(currentZoom, 16);

            float zoom = currentZoom > mMaximumZoomLevel ? mMaximumZoomLevel : currentZoom;
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom), MAP_ANIMATION_LENGTH, null);

            if (addMarker) {
                addPlaceSearchMarker(latLng, name);
            }

        } else {

            // Re-runs this same call from onMapShowing once the map exists; the map argument is
            // ignored because getMap is non-null by then.
            synchronized (mList) {
                mList.add(map1 -> zoomToPlace(latLng, name, addMarker));
            }
        }
    }

    public void moveToLatLngBounds(LatLngBounds latLngBounds) {

        GoogleMap map = getMap();
        LatLng latLngZero = new LatLng(0, 0);

        if (map != null && latLngBounds != null) {

            if (mFollowMode) {
                toggleFollowMode();
            }

            // Bounds whose centre is exactly (0,0) do not move the camera, but an open info window
            // is still hidden.
            if (!latLngBounds.getCenter().equals(latLngZero)) {
                int padding = 50;
                // 50 dp becomes pixels; for example, at a display density of 2.0 this is 100 px of
                // padding on each side.
                int paddingPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding, getResources().getDisplayMetrics());
                map.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, paddingPixels), MAP_ANIMATION_LENGTH, null);
            }

            if (mSelectedMarker != null && mSelectedMarker.isInfoWindowShown()) mSelectedMarker.hideInfoWindow();
        }
    }

    public void zoomToFeature(long id, LatLng latLng) {

        if (latLng == null) return;

        GoogleMap map = getMap();

        if (map != null) {

            if (mFollowMode) {
                toggleFollowMode();
            }

            // zoom to the camera position, if needed
            CameraPosition cameraPosition = UserSettings.getMapCameraPosition(getActivity());
            // Same floor of 16 and cap of mMaximumZoomLevel as zoomToPlace, read from the stored
            // camera position.
            float currentZoom = cameraPosition == null ? 2 : cameraPosition.zoom;
            currentZoom = Math.max(currentZoom, 16);

            float zoom = currentZoom > mMaximumZoomLevel ? mMaximumZoomLevel : currentZoom;
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom), MAP_ANIMATION_LENGTH, null);

        } else {
            synchronized (mList) {
                // Deferred the same way as zoomToPlace and drained by onMapShowing.
                mList.add(map1 -> zoomToFeature(id, latLng));
            }
        }
    }

    public void addPlaceSearchMarker(LatLng latLng, String name) {

        // build marker options
        MarkerOptions options = new MarkerOptions();
        options.position(latLng);
        options.draggable(false);
        options.icon(FulcrumMarker.getMarkerBitmapDescriptor(FulcrumMarker.Color.CB0D0C));
        options.title(name);
        options.snippet(getString(R.string.place_infowindow_snippet));

        // add the temp marker.  Remove an existing temp marker and add a new one
        GoogleMap map = getMap();
        // Replaces any existing temp marker and opens its info window; with no map nothing is
        // added and mTempMarker is left unchanged.
        if (mTempMarker != null && map != null) {
            mTempMarker.remove();
            mTempMarker = map.addMarker(options);
            mTempMarker.showInfoWindow();
        } else if (map != null) {
            mTempMarker = map.addMarker(options);
            mTempMarker.showInfoWindow();
        }
    }

    public void removeTempMarker() {
        // The field still refers to the removed marker afterwards; a later addPlaceSearchMarker
        // replaces it.
        if (mTempMarker != null) mTempMarker.remove();
    }

    public void setFabShown(boolean shown) {
        // Only hiding does work here: the button is detached from its anchor and pinned to the
        // bottom-end corner with 32 px margins.
        if (!shown) {
            // if we are hiding the button, we need to reset the anchor so the button can hide.
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) mMyLocationButton.getLayoutParams();
            layoutParams.setAnchorId(View.NO_ID);
            layoutParams.gravity = Gravity.END | Gravity.BOTTOM;
            layoutParams.setMargins(0, 0, 32, 32);
            mMyLocationButton.setLayoutParams(layoutParams);
        }
    }

    public void setCrosshairEnabled(boolean enabled) {

        mCrosshairEnabled = enabled;

        if (mCrosshair != null) {

            mCrosshair.setVisibility(enabled ? View.VISIBLE : View.GONE);

            if (enabled) {

                // Sizes are zero before layout, so centring waits for a global layout pass; the
                // listener removes itself after running once.
                mCrosshair.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(mCrosshair.getLayoutParams());

                        // Centres the crosshair in the map. For example, a map width of 1080 and a
                        // crosshair width of 48 give a margin of 540 - 24 = 516.
                        int startEndMargin = (mMapView.getWidth() / 2) - (mCrosshair.getWidth() / 2);
                        int topMargin = (mMapView.getHeight() / 2) - (mCrosshair.getHeight() / 2);

                        // In right-to-left layouts the offset goes in the right margin instead of
                        // the left.
                        if (DeviceInfo.isRightToLeft(getResources())) {
                            // left/right margins are backwards for right to left language
                            params.setMargins(0, topMargin, startEndMargin, 0);
                        } else {
                            params.setMargins(startEndMargin, topMargin, 0, 0);
                        }

                        mCrosshair.setLayoutParams(params);
                        mCrosshair.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            }
        }
    }

    public void setMyLocationEnabled(GoogleMap map) {

        // A null argument falls back to the current map; location updates start even when there is
        // no map yet.
        if (map == null) map = getMap();
        if (map != null) map.setMyLocationEnabled(true);

        ((LocationListenerActivity) requireActivity()).startLocationUpdates();
    }

    public void setCoordinatesEnabled(boolean enabled) {

        mDisplayCoordinates = enabled;

        if (mCoordinateLabel != null) {

            mCoordinateLabel.setVisibility(enabled ? View.VISIBLE : View.GONE);

            // The click listener is attached only when enabling; disabling just hides the label.
            if (enabled) {
                mCoordinateLabel.setOnClickListener(v -> onCoordinateViewClicked());
            }
        }
    }

    public void setInteractivityData(InteractivityData interactivityData) {

        // Null results, such as a tap with no data, leave the current panel as it is.
        if (interactivityData == null) return;

        String template = getInteractivityTemplate();

        // Empty fields are replaced with placeholder HTML, which changes the object passed in.
        if (TextUtils.isEmpty(interactivityData.getSnippet())) interactivityData.setSnippet("<em>No Snippet</em>");
        if (TextUtils.isEmpty(interactivityData.getContent())) interactivityData.setContent("<em>No Content</em>");

        // Load the data in the WebView
        final String snippetHTML = String.format(template, interactivityData.getSnippet());
        final String contentHTML = String.format(template, interactivityData.getContent());

        mSnippetView.loadDataWithBaseURL(null, snippetHTML, "text/html", "UTF-8", null);
        mContentView.loadDataWithBaseURL(null, contentHTML, "text/html", "UTF-8", null);

        mInteractivityData = interactivityData;

        // Initially, display the snippet version
        if (mInteractivityView.getVisibility() != View.VISIBLE) {
            mInteractivityView.setVisibility(View.VISIBLE);

            if (mFollowMode) {
                toggleFollowMode();
            }

            mLayersButton.setVisibility(View.GONE);
            mPlaceSearchButton.setVisibility(View.GONE);
            mZoomExtentButton.setVisibility(View.GONE);
        }
    }

    public void hideInteractivityView() {

        // Both WebViews are blanked on every call, even when the panel is already hidden.
        mSnippetView.loadUrl("about:blank");
        mContentView.loadUrl("about:blank");

        if (mInteractivityView.getVisibility() != View.GONE) {

            // Enable the location button functionality
            mInteractivityView.setVisibility(View.GONE);

            // The location layer is re-enabled only when the permission check passes; the other
            // buttons come back regardless.
            if (PermissionsUtils.checkPermissionsAndRequest(getActivity(), 64)) {
                setMyLocationEnabled(null);
            }

            mLayersButton.setVisibility(View.VISIBLE);
            mPlaceSearchButton.setVisibility(View.VISIBLE);
            mZoomExtentButton.setVisibility(View.VISIBLE);
        }
        // Clearing the data stops onCameraIdle from reopening the panel.
        mInteractivityData = null;
    }

    public void toggleInteractivityContentView() {
        if (mContentView.getVisibility() != View.VISIBLE) {
            mContentView.setVisibility(View.VISIBLE);
            mToggleView.setSelected(true);
        } else {
            mContentView.setVisibility(View.GONE);
            mToggleView.setSelected(false);
        }
    }

    public void setManualLocation(Location location) {

        // this prevents the manually entered location from returning to the center of the screen.
        mIgnoreCameraChange = true;

        // A null location is stored and clears the override, but the label keeps its old text.
        mCustomLocation = location;
        if (mCoordinateLabel != null && location != null) {
            mCoordinateLabel.setText(LocationUtils.toString(location, getResources()));
        }
    }

    protected GoogleMap getMap() {
        return mGoogleMap;
    }

    protected void onConfigureMap(GoogleMap map) {

        // ui properties
        map.setIndoorEnabled(false);
        map.setTrafficEnabled(false);

        // Idle ends the animating state and runs the zoom, region and interactivity work that is
        // skipped while the camera moves.
        map.setOnCameraIdleListener(() -> {

            // it's useful to know if the camera is animating quickly
            mIsCameraAnimating = false;

            // constraints, etc should not be calculated when the camera animates
            onCameraIdle(getCurrentCameraPosition());
        });

        map.setOnInfoWindowClickListener(MapViewFragment.this::onMarkerInfoWindowClicked);
        // Any marker click stops follow mode. Returning false keeps the map's default behaviour,
        // such as opening the info window and centring on the marker.
        map.setOnMarkerClickListener(marker -> {
            if (mFollowMode) {
                toggleFollowMode();
            }

            // fire the google maps marker click event
            if (mGoogleMapsClickListener != null) {

                // Slides the location button left once per selection;
                // resetFloatingActionButtonPosition slides it back.
                if (!mFloatingActionButtonAnimated) {
                    mFloatingActionButtonAnimated = true;
                    ObjectAnimator.ofFloat(mMyLocationButton, "translationX", 0, -mFloatingActionButtonTranslation).start();
                }

                mSelectedMarker = marker;

                mGoogleMapsClickListener.onMarkerClick(marker);

            }

            // allow default processing in Google Maps to take place
            return false;
        });

        // The button resets only when a listener is set, but the interactivity lookup runs on
        // every click.
        map.setOnMapClickListener(latLng -> {

            if (mGoogleMapsClickListener != null) {
                resetFloatingActionButtonPosition();
                mGoogleMapsClickListener.onMapClick(latLng);
            }

            onUserClickedLocation(latLng);
        });

        // A long click also removes the temp marker and queries the MBTiles providers, like a
        // short click.
        map.setOnMapLongClickListener(latLng -> {
            if (mGoogleMapsClickListener != null) mGoogleMapsClickListener.onMapLongClick(latLng);

            onUserClickedLocation(latLng);
        });

        map.setOnCameraMoveStartedListener(reason -> {
            mIsCameraAnimating = true;
            // Only user gestures cancel follow mode; the animations that follow mode starts itself
            // do not.
            if (mFollowMode && reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                toggleFollowMode();
            }
        });

        // Runs repeatedly while the camera moves, so the button returns as soon as the selected
        // marker leaves the visible bounds.
        map.setOnCameraMoveListener(() -> {

            // handle the FAB if we've scrolled off the map view after selecting a marker
            if (mSelectedMarker != null && mSelectedMarker.isInfoWindowShown()) {
                LatLng latLng = mSelectedMarker.getPosition();
                if (latLng != null && !map.getProjection().getVisibleRegion().latLngBounds.contains(latLng)) {
                    resetFloatingActionButtonPosition();
                }
            }
        });

        // Disable the default Google Maps button
        map.getUiSettings().setMyLocationButtonEnabled(false);

        // enable GPS if permissions have been granted
        if (PermissionsUtils.checkPermissionsAndRequest(getActivity(), 64)) {
            // Turns on the map's own location layer; the default button was disabled just above,
            // so the fragment's button is the only control.
            setMyLocationEnabled(map);
        }

        // set the basemap
        setBasemap(mSelectedBasemap);
    }

    /**
     * This method is called when the map has stopped moving.  We need to adjust UI constraints
     * and possibly update the coordinate display
     *
     * @param cameraPosition The new camera position
     */
    protected void onCameraIdle(CameraPosition cameraPosition) {

        // restrict the range of acceptable zoom levels
        calculateZoomConstraints();

        // Reopens a panel restored from saved state: the data is set but the view is still hidden.
        // The content flag is applied once, then cleared.
        GoogleMap map = getMap();
        if (map != null) {

            LatLngBounds latLngBounds = map.getProjection().getVisibleRegion().latLngBounds;
            onVisibleRegionChanged(latLngBounds);

            // Display Interactivity content, if any
            if (mInteractivityData != null && mInteractivityView.getVisibility() != View.VISIBLE) {

                setInteractivityData(mInteractivityData);

                if (mInteractivityDataContentShowing) {
                    toggleInteractivityContentView();
                }

                mInteractivityDataContentShowing = false;
            }

        }

    }

    /**
     * Called from onCameraIdle with the bounds visible once the camera has stopped.
     */
    protected void onVisibleRegionChanged(LatLngBounds latLngBounds) {

        // reset the FAB if the selected marker has scrolled off the map view while its info window was visible
        if (mSelectedMarker != null && mSelectedMarker.isInfoWindowShown()) {
            LatLng latLng = mSelectedMarker.getPosition();
            if (latLng != null && !latLngBounds.contains(latLng)) {
                resetFloatingActionButtonPosition();
            }
        }

        // Reset the manual location if the user interacts with the map
        if (!mIgnoreCameraChange) {

            // A camera move that follows a manual entry is skipped once; any later move drops the
            // manual location and shows the camera centre.
            mCustomLocation = null;

            // when the camera changes update the coordinate string
            if (isAdded()) {
                Location location = getCenterCoordinate();
                CharSequence coordinateText = LocationUtils.toString(location, getResources());
                mCoordinateLabel.setText(coordinateText);
            }
        }

        // Reset every time, so mIgnoreCameraChange suppresses exactly one update.
        mIgnoreCameraChange = false;
    }

    protected void onUserClickedLocation(LatLng latLng) {

        // remove any temp markers
        removeTempMarker();

        // have the map view report clicks to existing MBTiles layers
        CameraPosition cameraPosition = getCurrentCameraPosition();

        if (cameraPosition != null) {

            // The zoom is truncated to an integer for the tile lookup; for example, 14.7 becomes
            // 14.
            int zoom = (int) cameraPosition.zoom;

            // Each provider that supports interactivity is queried in list order. A later non-null
            // result replaces an earlier one, and null results are ignored.
            for (TileProvider tileProvider : mTileProviders) {
                // see if MBTiles provide interactivity data at that location.
                if (tileProvider instanceof MBTilesOfflineTileProvider) {

                    MBTilesOfflineTileProvider mbTiles = (MBTilesOfflineTileProvider) tileProvider;

                    if (mbTiles.supportsInteractivity()) {
                        InteractivityData data = mbTiles.getInteractivityData(latLng, zoom);
                        setInteractivityData(data);
                    }
                }
            }
        }
    }

    protected void onCoordinateViewClicked() {

        // show the manual location entry
        LocationInputDialog dialog = new LocationInputDialog();
        // Prefilled with the manual location if set, otherwise the camera centre.
        dialog.setLocation(getCenterCoordinate());
        dialog.setLocationInputDialogListener(mLocationInputListener);

        dialog.show(getChildFragmentManager(), TAG_LOCATION_INPUT_DIALOG);

    }

    protected void openPlaceSearchActivity() {

        if (getActivity() != null) {

            // Passes the centre as a "latitude,longitude" string, for example "45.5,-122.6".
            Intent intent = PlaceSearchActivity.onNewPlaceSearch(getActivity().getApplicationContext(), getCenterCoordinate().getLatitude() + "," + getCenterCoordinate().getLongitude());

            // Nothing is launched unless setActivityAutoComplete supplied a launcher.
            if (mActivityAutoComplete != null) {
                mActivityAutoComplete.launch(intent);
            }
        }
    }

    /**
     * Called from onMapShowing after the basemap, layers and zoom cap are applied, and before
     * queued callbacks run.
     */
    protected void onMapReady() {
        // no-op, subclasses should implement this
    }

    protected void onMarkerInfoWindowClicked(Marker marker) {
        // no-op, subclasses should implement this
    }

    public void setActivityAutoComplete(ActivityResultLauncher<Intent> activityAutoComplete) {
        mActivityAutoComplete = activityAutoComplete;
    }

    public void resetFloatingActionButtonPosition() {
        // Slides the button back only if a marker click moved it.
        if (mFloatingActionButtonAnimated) {
            mFloatingActionButtonAnimated = false;
            ObjectAnimator.ofFloat(mMyLocationButton, "translationX", -mFloatingActionButtonTranslation, 0).start();
        }
    }

    /**
     * Runs on first map availability and on each later resume.
     */
    private void onMapShowing(GoogleMap map) {

        // The Google Maps API does not permit setting map properties before the map is showing in the fragment
        // some properties must be reset: MapType, etc
        setBasemap(UserSettings.getBasemap(getActivity()));
        reloadMapLayers(getActivity());
        // Recomputed after reloading, because setBasemap computed the cap before the layers were
        // added.
        calculateZoomConstraints();

        // give adapters and other consumers a callback for loading data when the map is ready
        onMapReady();

        // The lock is held while callbacks run; re-entrant adds from the same thread land in the
        // list and are cleared with it.
        synchronized (mList) {
            for (OnMapReadyCallback callback : mList) callback.onMapReady(map);
            mList.clear();
        }
    }

    /**
     * The cap is the higher of the MBTiles maximum and the map's own maximum. For example, MBTiles
     * maxima 17 and 19 with a map maximum of 21 give 21. Without a map they give 19, and with
     * neither the cap is 0.
     */
    private void calculateZoomConstraints() {

        // we need to calculate the maximum zoom level.
        // computing this at the map level will prevent the map constraints from
        // interfering with the maximum MB Tiles zoom level.
        float maxZoom = 0;

        for (TileProvider tileProvider : mTileProviders) {
            if (tileProvider instanceof MBTilesOfflineTileProvider) {
                MBTilesOfflineTileProvider mbTilesProvider = (MBTilesOfflineTileProvider) tileProvider;
                maxZoom = Math.max(maxZoom, mbTilesProvider.getMaximumZoom());
            }
        }

        // use the max zoom from google maps when it's the higher value
        GoogleMap map = getMap();
        mMaximumZoomLevel = map != null ? Math.max(maxZoom, map.getMaxZoomLevel()) : maxZoom;
    }

    /**
     * A read failure falls back to "%s" and caches that fallback too, so later calls do not retry
     * the resource.
     */
    private String getInteractivityTemplate() {

        // Load the template
        String template = sInteractivityTemplate;

        if (template != null) {
            return template;
        }

        // If we don't have it cached, load it
        InputStream is = getResources().openRawResource(R.raw.interactivity_template);

        try {
            template = StreamUtils.toString(is);
        } catch (IOException e) {
            FulcrumLogger.log(e);
            template = "%s";
        }

        sInteractivityTemplate = template;

        return template;
    }

    private void toggleFollowMode() {
        boolean followMode = !mFollowMode;

        // The button state changes before the jump; mFollowMode is updated last because
        // zoomToFollow does not read it.
        mMyLocationButton.setSelected(followMode);

        if (followMode) {
            // Jumps straight to the activity's last known location instead of waiting for the next
            // update.
            zoomToFollow(((LocationListenerActivity) requireActivity()).getLastLocation());
        }

        mFollowMode = followMode;
    }

    private void zoomToFollow(Location location) {

        GoogleMap map = getMap();
        if (map == null || location == null) return;

        LatLng latLng = LocationUtils.getLatLng(location);

        // recompute the follow zoom level unless the camera is already animating with a usable zoom
        if (!mIsCameraAnimating || mFollowModeZoom < 2) {
            CameraPosition cameraPosition = map.getCameraPosition();
            float currentZoom = cameraPosition == null ? 2 : cameraPosition.zoom;
            mFollowModeZoom = Math.max(currentZoom, 16);
        }

        map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, mFollowModeZoom), MAP_ANIMATION_LENGTH, null);
    }

    private void onBasemapOptionSelected() {
        PredefinedListDialog dialog = PredefinedListDialog.getInstance(R.string.basemap, R.array.basemap_options);
        dialog.setOnChoiceItemClickedListener(mBasemapDialogClickListener);
        // The dialog opens with the stored basemap preselected; a choice is handled by
        // mBasemapDialogClickListener.
        dialog.setSelectedItem(UserSettings.getBasemap(getContext()));
        dialog.show(getChildFragmentManager(), TAG_BASEMAP_SETTING_DIALOG);
    }
}
