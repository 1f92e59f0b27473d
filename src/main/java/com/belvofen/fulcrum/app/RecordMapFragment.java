/*
 * Shows the active form's records as markers on a Google Map, loading only the records inside the
 * visible map bounds through a cursor loader. Changing the form, filter or search query clears the
 * markers and restarts the loader. Camera moves schedule a delayed reload on a Timer, and the
 * Timer's thread reaches the main thread through a Handler before the loader is restarted. Each
 * loaded row becomes a marker, mapped to its record id, so that info window clicks can report a
 * selection to the hosting activity. The camera position is saved to user settings on pause and
 * restored when the map is configured.
 */
package com.belvofen.fulcrum.app;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.app.settings.UserSettings;
import com.belvofen.fulcrum.data.RecordCursorLoader;
import com.belvofen.fulcrum.data.RecordPredicate;
import com.belvofen.fulcrum.maps.FulcrumMarker;
import com.belvofen.fulcrum.model.Account;
import com.belvofen.fulcrum.model.Form;
import com.belvofen.fulcrum.model.field.textual.status.StatusElement;
import com.belvofen.fulcrum.util.FulcrumLogger;
import com.belvofen.fulcrum.util.RecordFilterOptions;
import com.belvofen.fulcrum.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class RecordMapFragment extends MapViewFragment implements RecordCollectionView, LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Fallback marker title for records with an empty title, read from resources in onCreate.
     */
    private String mNoTitleText;
    /**
     * Snippet shown for records with no status when the form's status element is enabled.
     */
    private String mNoStatusText;

    private final Handler mReloadHandler = new Handler();
    /**
     * Kept as one Runnable instance so that resetReloadTimer can remove a pending post with
     * removeCallbacks.
     */
    private final Runnable mReloadRunnable = this::reloadData;
    private Timer mReloadTimer;

    /**
     * Maps each marker on the map to its record id. A reload adds markers without clearing the old
     * ones, so addRecordMarker checks the values here to skip records that are already drawn.
     */
    private final HashMap<Marker, Long> mMarkers = new HashMap<>();
    /**
     * Record whose marker should open its info window when it is added; -1 means no record is
     * waiting.
     */
    private long mFocusedRecordID = -1;

    private Form mForm;
    private RecordFilterOptions mFilterOptions;
    private String mRecordSearchQuery;
    private RecordPredicate mRecordConditions;
    private ArrayList<String> mSelectedRecordIDs;
    /**
     * Chooses between the form's filtered bounds and all record bounds in zoomAllRecordsExtent.
     */
    private boolean mIsFilteredRecords;
    private boolean mCreateRecordsEnabled = true;

    private String mPlaceName;
    /**
     * Updated on every camera idle, written to UserSettings in onPause and read back in
     * onConfigureMap.
     */
    private CameraPosition sLastCameraPosition;
    /**
     * Static, so getLastVisibleBounds can be called without an instance; it holds the bounds from
     * the last region change of any instance.
     */
    private static LatLngBounds sLastVisibleBounds;

    public static LatLngBounds getLastVisibleBounds() {
        return sLastVisibleBounds;
    }

    private static final int LOADER_ID = 110;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNoStatusText = getString(R.string.no_status);
        mNoTitleText = getString(R.string.no_title);
        setActivityAutoComplete(getActivityLauncher());

        Bundle bundle = getArguments();
        // Creating records is enabled when there are no arguments or when the key is absent.
        mCreateRecordsEnabled = bundle == null || bundle.getBoolean("EXTRA_CREATE_RECORDS_ENABLED", true);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        if (mCreateRecordsEnabled) {
            mZoomExtentButton.setVisibility(View.VISIBLE);
            mZoomExtentButton.setOnClickListener(view1 -> zoomAllRecordsExtent());

            mPlaceSearchButton.setVisibility(View.VISIBLE);
            mPlaceSearchButton.setOnClickListener(view12 -> openPlaceSearchActivity());
        }

        if (mFilterOptions != null && mForm != null) {
            // For example, a filter that is enabled with a count of 0 still counts as filtering
            // when the form has filter expressions.
            mIsFilteredRecords = mFilterOptions.isEnabled() && (mFilterOptions.getCount() > 0 || mForm.hasFilterExpressions());
        }
        return view;
    }

    @Override public void onPause() {
        super.onPause();
        FragmentActivity activity = getActivity();

        if (activity != null && sLastCameraPosition != null) {
            UserSettings.setMapCameraPosition(activity, sLastCameraPosition);
        }

        // Cancels any pending reload and removes every marker, so no delayed reload can add
        // markers while the fragment is paused.
        reset();
    }

    @Override public void setFormID(long formID) {
        // Form.getForm may give null, in which case the fragment only resets and does not load.
        mForm = Form.getForm(formID);
        reset();

        if (getActivity() != null && mForm != null) {
            reloadData();
        }
    }

    @Override public void setFilter(RecordFilterOptions filterOptions) {
        mFilterOptions = filterOptions;
        reset();
        if (getActivity() != null && mForm != null) {
            reloadData();
        }
    }

    @Override public void setRecordConditions(RecordPredicate conditions) {
        mRecordConditions = conditions;
    }

    @Override public void setSelectedRecordLinkIDs(ArrayList<String> recordIDs) {
        mSelectedRecordIDs = recordIDs;
    }

    @Override public void setSearchQuery(String searchQuery) {
        mRecordSearchQuery = searchQuery;
        reset();
        // Unlike setFormID and setFilter, this reloads without its own checks; reloadRecords still
        // skips the load when there is no form, the fragment is not resumed, or there is no
        // activity.
        reloadData();
    }

    @Override public void reloadData() {
        // The TimerTask from onVisibleRegionChanged calls this on the Timer's thread, so the call
        // is posted through the handler instead of restarting the loader directly.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mReloadHandler.post(mReloadRunnable);
        } else {
            this.reloadRecords();
        }
    }

    @Override public void onSyncFinished() {
        // Map layers are reloaded only while the fragment is resumed.
        if (isResumed()) {
            hideInteractivityView();
            reloadMapLayers(getActivity());
        }
    }

    @Override public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Filter, conditions, selected ids, search query and visible bounds are captured when the
        // loader is created; reloadRecords uses restartLoader so that changes to these fields take
        // effect. The column order matches the indexes read in addRecordMarker: 0 id, 1 title, 2
        // status, 3 latitude, 4 longitude.
        return new RecordCursorLoader(
                getActivity(),
                Account.getActiveAccount(),
                mForm,
                mFilterOptions,
                mRecordConditions,
                mSelectedRecordIDs,
                mRecordSearchQuery,
                getVisibleBounds(),
                1000,
                new String[]{"_id", "title", "status", "latitude", "longitude", "updated_at"}
        );
    }

    @Override public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        onRecordCursorLoaded(data);
    }

    /**
     * Nothing to release, because onRecordCursorLoaded closes each cursor after reading it.
     */
    @Override public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * map
     */

    public void reset() {
        // The timer is cancelled before the markers are cleared, so a reload already scheduled
        // cannot fire against the old state.
        resetReloadTimer();
        clearMarkers();
    }

    public void zoomAllRecordsExtent() {
        if (getActivity() != null && mForm != null) {
            if (mFilterOptions != null) {
                // Recomputed here because the filter can change after onCreateView first computed
                // it.
                mIsFilteredRecords = mFilterOptions.isEnabled() && (mFilterOptions.getCount() > 0 || mForm.hasFilterExpressions());
            }
            LatLngBounds bounds = mIsFilteredRecords ? mForm.filterRecordBounds() : mForm.recordBounds();
            super.moveToLatLngBounds(bounds);
        }
    }

    @Override public void zoomToFeature(long recordID, LatLng latLng) {
        // Remembered so that addRecordMarker opens this record's info window when its marker is
        // drawn.
        mFocusedRecordID = recordID;
        super.zoomToFeature(recordID, latLng);
    }

    @Override public void zoomToPlace(LatLng latLng, String placeName, boolean zoomToRegion) {
        mPlaceName = placeName;
        super.zoomToPlace(latLng, mPlaceName, true);
    }

    @Override protected void onMapReady() {
        reloadData();
        resetFloatingActionButtonPosition();
    }

    @Override protected void onConfigureMap(GoogleMap map) {
        super.onConfigureMap(map);

        FragmentActivity activity = getActivity();
        if (activity != null) {
            // sLastCameraPosition stays at its old value when there is no activity, and the camera
            // moves only when a position is known.
            sLastCameraPosition = UserSettings.getMapCameraPosition(activity);
        }

        if (sLastCameraPosition != null) {
            map.moveCamera(CameraUpdateFactory.newCameraPosition(sLastCameraPosition));
        }

        setGoogleMapsClickListener(new GoogleMapsClickListener() {
            @Override public void onMapClick(LatLng latLng) {
                onUserClickedLocation(latLng);
            }

            @Override public void onMarkerClick(Marker marker) {}

            @Override public void onMapLongClick(LatLng latLng) {
                RecordCollectionViewListener recordCollectionViewListener = getListener();
                if(recordCollectionViewListener != null){
                    // A long press offers to create a new record at that point and is then also
                    // handled as an ordinary click.
                    recordCollectionViewListener.onNewRecordOptionSelected(latLng);
                }
                onUserClickedLocation(latLng);
            }
        });
    }

    @Override protected void onCameraIdle(CameraPosition position) {
        sLastCameraPosition = position;
        super.onCameraIdle(position);
    }

    @Override protected void onMarkerInfoWindowClicked(Marker marker) {
        super.onMarkerInfoWindowClicked(marker);

        // Gives null for markers that are not record markers, such as the temporary place marker.
        Long recordID = mMarkers.get(marker);

        RecordCollectionViewListener listener = getListener();

        if (recordID != null && listener != null) {
            listener.onRecordSelected(recordID);
        } else if (listener != null && !TextUtils.isEmpty(mPlaceName)) {
            removeTempMarker();
            listener.onNewRecordOptionSelected(marker.getPosition());
        }
    }

    @Override protected void onVisibleRegionChanged(LatLngBounds bounds) {
        sLastVisibleBounds = bounds;
        super.onVisibleRegionChanged(bounds);

        // Debounces camera moves: each region change cancels the previous timer and any pending
        // post. For example, changes at 0 ms and 500 ms give a single reload at 1250 ms.
        resetReloadTimer();

        mReloadTimer = new Timer();
        mReloadTimer.schedule(new TimerTask() {
            @Override public void run() {
                reloadData();
            }
        }, 750);
    }

    /**
     * records
     */

    private void reloadRecords() {
        if (mForm != null && isResumed() && getActivity() != null) {
            // restartLoader replaces any running load for LOADER_ID with a new loader built by
            // onCreateLoader.
            LoaderManager.getInstance(this).restartLoader(LOADER_ID, null, this);
        }
    }

    private void onRecordCursorLoaded(Cursor cursor) {
        if (getMap() != null && cursor != null) {
            try {
                // An exception on any row is logged and stops the remaining rows; the cursor is
                // closed in the finally block.
                while (cursor.moveToNext()) {
                    addRecordMarker(cursor);
                }
            } catch (Exception e) {
                FulcrumLogger.log(e);
            } finally {
                cursor.close();
            }
        }
    }

    private void resetReloadTimer() {
        if (mReloadTimer != null) {
            mReloadTimer.cancel();
            mReloadTimer = null;
        }

        mReloadHandler.removeCallbacks(mReloadRunnable);
    }

    private void clearMarkers() {
        for (Marker marker : mMarkers.keySet()) {
            marker.hideInfoWindow();
            marker.remove();
        }

        mMarkers.clear();
    }

    private void addRecordMarker(Cursor cursor) {
        final long recordID = cursor.getLong(0);
        // containsValue scans every entry in the map, so each row costs time in proportion to the
        // number of markers already drawn.
        if (mMarkers.containsValue(recordID)) return;

        String recordTitle = cursor.getString(1);
        String recordStatus = cursor.getString(2);
        double latitude = cursor.getDouble(3);
        double longitude = cursor.getDouble(4);

        // Both null and empty titles fall back to the "no title" text.
        if (TextUtils.isEmpty(recordTitle)) {
            recordTitle = mNoTitleText;
        }

        MarkerOptions options = new MarkerOptions();
        options.position(new LatLng(latitude, longitude));
        options.draggable(false);
        FulcrumMarker.setAnchors(options);
        options.title(StringUtils.correctRightToLeft(getResources(), recordTitle));
        // Default icon, replaced below only when the status element is enabled and the status
        // matches one of its options.
        options.icon(FulcrumMarker.getMarkerBitmapDescriptor(FulcrumMarker.Color.CB0D0C));

        if (mForm != null) {
            StatusElement element = mForm.getStatusElement();
            // If a status is set but matches no option, the marker keeps the default icon and gets
            // no snippet.
            if (!TextUtils.isEmpty(recordStatus)) {
                if (element != null && element.isEnabled()) {
                    StatusElement.StatusOption statusOption = element.getOption(recordStatus);
                    if (statusOption != null) {
                        options.icon(FulcrumMarker.getMarkerBitmapDescriptor(statusOption.getColorString()));
                        options.snippet(statusOption.getLabel());
                    }
                }
            } else {
                if (element != null && element.isEnabled()) {
                    options.snippet(mNoStatusText);
                }
            }
        }

        GoogleMap map = getMap();

        if (map != null) {
            Marker marker = map.addMarker(options);
            mMarkers.put(marker, recordID);

            if (mFocusedRecordID == recordID) {
                // Cleared first so that only the first matching marker opens its info window.
                mFocusedRecordID = -1;
                marker.showInfoWindow();
            }
        }
    }

    private RecordCollectionViewListener getListener() {
        // The hosting activity must implement RecordCollectionViewListener, or this cast throws;
        // it returns null when the fragment is detached.
        return (RecordCollectionViewListener) getActivity();
    }
}
