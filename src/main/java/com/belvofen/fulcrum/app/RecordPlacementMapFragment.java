/*
 * Shows a map for placing or viewing a record: the record's own location as a pinned marker with
 * an info window, plus markers for nearby content. When the application holds a list of repeatable
 * item locations, those locations are drawn. Otherwise the form's records inside the visible
 * bounds are fetched through a cursor loader and drawn. Panning or zooming restarts a 750 ms timer
 * whose expiry calls reloadData, which moves itself onto the handler's thread before touching
 * markers. Record markers live in mMarkers keyed to record id and location markers in
 * mLocationMarkers, so each set is cleared separately.
 */
package com.belvofen.fulcrum.app;

import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.data.RecordCursorLoader;
import com.belvofen.fulcrum.data.RecordPredicate;
import com.belvofen.fulcrum.maps.FulcrumMarker;
import com.belvofen.fulcrum.model.Account;
import com.belvofen.fulcrum.model.Form;
import com.belvofen.fulcrum.model.field.repeatable.RepeatableItemValue;
import com.belvofen.fulcrum.util.FulcrumLogger;
import com.belvofen.fulcrum.util.LocationUtils;
import com.belvofen.fulcrum.util.RecordFilterOptions;
import com.belvofen.fulcrum.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class RecordPlacementMapFragment extends MapViewFragment
	implements RecordCollectionView, RepeatableItemCollectionView, LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Argument keys written by getInstance and read back in onCreate.
	 */
	public final static String ARG_RECORD_LOCATION = "fulcrum:arg:placement_record_location";
	public final static String ARG_CAMERA_POSITION = "fulcrum:arg:placement_camera_position";
	public final static String ARG_READ_ONLY = "fulcrum:arg:read_only";
	public final static String ARG_HIDE_BUTTONS = "fulcrum:arg:hide_buttons";

	/**
	 * Identifies the record loader; reloadRecords restarts it under this id, so each reload
	 * replaces the previous query.
	 */
	private final static int LOADER_ID = 110;

	private Location mLocation;
	private Form mForm;
	private CameraPosition mPosition;
	private Boolean mReadOnly;
	private boolean mShouldHideButtons;
	/**
	 * Pending debounce timer from onVisibleRegionChanged; null when none is scheduled.
	 */
	private Timer mReloadTimer;
	/**
	 * Bound to the looper of the thread that builds the fragment; reloadData posts to it from
	 * other threads. mReloadRunnable is one shared instance so resetReloadTimer can remove a
	 * posted copy.
	 */
	private final Handler mReloadHandler = new Handler();
	private final Runnable mReloadRunnable = this::reloadData;
	/**
	 * Item locations taken from the application in onCreate; when non-null they replace the record
	 * query in reloadData.
	 */
	private List<Location> mLocations;
	private List<RepeatableItemValue> mItems;
	/**
	 * Record markers mapped to their record _id; clearMarkers removes and empties them.
	 */
	private final HashMap<Marker, Long> mMarkers = new HashMap<>();
	/**
	 * Markers for mLocations, kept apart from mMarkers so clearMarkers leaves them in place.
	 */
	private final List<Marker> mLocationMarkers = new ArrayList<>();

	// instance

	public static RecordPlacementMapFragment getInstance(
		Location location,
		CameraPosition position,
		Boolean readOnly,
		Boolean hideButtons
	) {
		// putBoolean unboxes readOnly and hideButtons, so both must be non-null.
		final Bundle arguments = new Bundle();
		final RecordPlacementMapFragment fragment = new RecordPlacementMapFragment();
		arguments.putParcelable(ARG_RECORD_LOCATION, location);
		arguments.putParcelable(ARG_CAMERA_POSITION, position);
		arguments.putBoolean(ARG_READ_ONLY, readOnly);
		arguments.putBoolean(ARG_HIDE_BUTTONS, hideButtons);
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle arguments = getArguments();
		mLocation = arguments.getParcelable(ARG_RECORD_LOCATION);
		mPosition = arguments.getParcelable(ARG_CAMERA_POSITION);
		mReadOnly = arguments.getBoolean(ARG_READ_ONLY, false);
		mShouldHideButtons = arguments.getBoolean(ARG_HIDE_BUTTONS, false);

		setActivityAutoComplete(getActivityLauncher());

		// Without an attached activity mLocations stays null, and reloadData falls back to
		// querying records.
		if(getActivity() != null) {
			mLocations = ((Fulcrum) getActivity().getApplicationContext()).getItemLocations();
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// layout
		if(mShouldHideButtons) {
			mZoomExtentButton.setVisibility(View.GONE);
			mMyLocationButton.setVisibility(View.GONE);
			mLayersButton.setVisibility(View.GONE);
		}
		// Place search is hidden in read-only mode whether or not the other buttons are hidden.
		mPlaceSearchButton.setVisibility(mReadOnly ? View.GONE : View.VISIBLE);
		// events
		mPlaceSearchButton.setOnClickListener( v -> {
			openPlaceSearchActivity();
		});
		return view;
	}

	// RecordCollectionView interface

	@Override
	public void setFormID(long formID) {
		// Old record markers go even when the new form is missing or the fragment is detached;
		// location markers stay.
		mForm = Form.getForm(formID);
		clearMarkers();
		if(getActivity() != null && mForm != null) {
			reloadData();
		}
	}

	@Override
	public void setSelectedRecordLinkIDs(ArrayList<String> selectedRowIds) {
		// not needed
	}

	@Override
	public void setViewOnlyMode(boolean viewOnly) {
		// not needed
	}

	@Override
	public void setRecordConditions(RecordPredicate recordConditions) {
		// not needed
	}

	@Override
	public void setFilter(RecordFilterOptions filter) {
		// not needed
	}

	@Override
	public void setSearchQuery(String query) {
		// not needed
	}

	@Override
	public void onSyncFinished() {
		// not needed
	}

	@Override
	public void setEditMode(boolean active) {
		// not needed
	}

	@Override
	public void reloadData() {
		// The visible-region timer calls this on its own thread, so the call is reposted to
		// mReloadHandler and rerun there before any marker work.
		if(Looper.myLooper() != Looper.getMainLooper()) {
			mReloadHandler.post(mReloadRunnable);
			return;
		}
		// mLocations is set only in onCreate, so a non-null list keeps the fragment in
		// item-location mode and the record loader is not started from here.
		if (mLocations != null) {
			setRepeatableLocations();
		} else {
			reloadRecords();
		}
	}

	// RepeatableItemCollectionView interface
	@Override
	public List<RepeatableItemValue> getItems() {
		return mItems;
	}

	// RepeatableItemCollectionView interface
	@Override
	public void setRepeatableItems(List<RepeatableItemValue> items) {
		mItems = items;
	}

	// RepeatableItemCollectionView interface
	@Override
	public void setRepeatableLocations() {
		// Expects mLocations to be non-null, which reloadData checks. An empty list returns early,
		// so markers already drawn stay on the map.
		if(!isResumed() || mLocations.isEmpty()) return;
		for(Marker marker : mLocationMarkers) {
			marker.remove();
		}
		mLocationMarkers.clear();
		for(Location location : mLocations) {
			addRecordMarker(location);
		}
	}

	// LoaderManager.LoaderCallbacks interface

	@NonNull
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Queries records of mForm in the active account within the bounds visible at restart
		// time. Column order matters: addRecordMarker(Cursor) reads positions 0, 3 and 4 as _id,
		// latitude and longitude, so reordering this array breaks it.
		return new RecordCursorLoader(
			getActivity(),
			Account.getActiveAccount(),
			mForm,
			null,
			null,
			null,
			null,
			getVisibleBounds(),
			500,
			new String[]{"_id", "title", "status", "latitude", "longitude", "updated_at"});
	}

	@Override
	public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
		onRecordCursorLoaded(data);
	}

	@Override
	public void onLoaderReset(@NonNull Loader<Cursor> loader) {
		// not used but required by the interface
	}

	// MapViewFragment overrides

	@Override
	protected void onMapReady() {
		reloadData();
	}

	@Override
	protected void onConfigureMap(GoogleMap map) {
		super.onConfigureMap(map);
		// event
		map.setOnMyLocationButtonClickListener( () -> {
			final LocationListenerActivity activity = (LocationListenerActivity)getActivity();
			final Location location = activity.getLastLocation();
			setManualLocation(location);
			return false;
		});
		// if we have record location
		if(mLocation != null) {
			final MarkerOptions options = new MarkerOptions();
			options.position(LocationUtils.getLatLng(mLocation));
			// Read-only markers get no title; only the snippet is set.
			if(!mReadOnly) {
				options.title(StringUtils.correctRightToLeft(getResources(), getString(R.string.record_current_location_title)));
			}
			options.snippet(LocationUtils.toString(mLocation, getResources()));
			options.draggable(false);
			options.icon(FulcrumMarker.getMarkerBitmapDescriptor(FulcrumMarker.Color.CB0D0C));
			FulcrumMarker.setAnchors(options);
			final Marker marker = map.addMarker(options);
			marker.showInfoWindow();
		}
		// update camera
		if(mPosition != null) {
			map.moveCamera(CameraUpdateFactory.newCameraPosition(mPosition));
			super.getVisibleBounds();
		}
		// toolbar
		final UiSettings settings = map.getUiSettings();
		// Turns off the Google Maps toolbar for this map.
		settings.setMapToolbarEnabled(false);
	}

	@Override
	protected void onVisibleRegionChanged(LatLngBounds bounds) {
		super.onVisibleRegionChanged(bounds);
		// Debounce: each change cancels the pending reload and schedules a new one, so only the
		// last change in a burst reloads. Example: changes at 0 ms and 400 ms leave one reload at
		// 1150 ms.
		resetReloadTimer();
		mReloadTimer = new Timer();
		mReloadTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				reloadData();
			}
		}, 750);
	}

	// internal

	private void reloadRecords() {
		// Needs a form, a resumed fragment and an activity; otherwise the call is dropped and a
		// later reloadData retries.
		if(mForm != null && isResumed() && getActivity() != null) {
			// reload cursor loader
			LoaderManager.getInstance(this).restartLoader(LOADER_ID, null, this);
		}
	}

	private void onRecordCursorLoaded(Cursor cursor) {
		// bail if no map is ready yet
		if(getMap() == null) {
			return;
		}
		// bail if null
		if(cursor == null) {
			return;
		}
		// loop through results and add markers to map
		clearMarkers();
		// Markers are cleared only once a map and a cursor exist, so a missing one keeps the
		// previous markers. A row that throws ends the loop; markers added before it stay, and the
		// cursor is closed either way.
		try {
			while(cursor.moveToNext()) {
				addRecordMarker(cursor);
			}
		} catch (Exception ex) {
			FulcrumLogger.log(ex);
		} finally {
			cursor.close();
		}
	}

	private void resetReloadTimer() {
		if(mReloadTimer != null) {
			mReloadTimer.cancel();
			mReloadTimer = null;
		}
		// Also drops a reload already posted from the timer thread but not yet run.
		mReloadHandler.removeCallbacks(mReloadRunnable);
	}

	private void clearMarkers() {
		// Hides and removes each record marker from the map before emptying the id table.
		final Set<Marker> markers = mMarkers.keySet();
		for(Marker marker : markers) {
			marker.hideInfoWindow();
			marker.remove();
		}
		mMarkers.clear();
	}

	private void addRecordMarker(Cursor cursor) {
		// get needed values
		final long recordId = cursor.getLong(0);
		final double latitude = cursor.getDouble(3);
		final double longitude = cursor.getDouble(4);
		// create marker
		final MarkerOptions options = new MarkerOptions();
		options.position(new LatLng(latitude, longitude));
		options.draggable(false);
		FulcrumMarker.setAnchors(options);
		options.icon(FulcrumMarker.getMarkerBitmapDescriptor(FulcrumMarker.Color.CB0D0C));
		// add to google map
		final GoogleMap map = getMap();
		if(map != null) {
			if (mLocation == null || (options.getPosition().latitude != mLocation.getLatitude() &&
					options.getPosition().longitude != mLocation.getLongitude())) {
				Marker marker = map.addMarker(options);
				// Keys the marker to its record id so it can be looked up and later removed by
				// clearMarkers.
				mMarkers.put(marker, recordId);
			}
		}
	}

	private void addRecordMarker(Location location) {
		if (location != null) {
			LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
			final MarkerOptions options = new MarkerOptions();
			options.position(latLng);
			options.draggable(false);
			FulcrumMarker.setAnchors(options);
			options.icon(FulcrumMarker.getMarkerBitmapDescriptor(FulcrumMarker.Color.CB0D0C));
			// add to google map
			final GoogleMap map = getMap();
			if (map != null) {
				// Location markers carry no id; setRepeatableLocations removes them all before
				// redrawing.
				mLocationMarkers.add(map.addMarker(options));
			}
		}
	}
}
