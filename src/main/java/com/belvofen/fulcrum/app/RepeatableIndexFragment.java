/*
 * Shows and edits the items of one repeatable field inside the record editor, holding its
 * RepeatableValue and swapping a child list or map fragment in one container. Inserts returned by
 * the item editor, deletes and reorders change mRepeatableValue, set mHasChanges, write the value
 * into the parent conditional values and notify the target fragment. reloadCollectionView then
 * pushes the sorted, search-filtered items to the child. Selecting or adding an item pushes a
 * RecordEditorFragment on a new RepeatableItemValue built from it, and results come back through
 * onFeatureEdited and onFeatureDeleted. setRepeatableValue or restored state must come before the
 * view is built, because getElement reads it.
 */
package com.belvofen.fulcrum.app;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.model.DefaultValues;
import com.belvofen.fulcrum.model.Feature;
import com.belvofen.fulcrum.model.FormValueContainer;
import com.belvofen.fulcrum.model.field.repeatable.RepeatableElement;
import com.belvofen.fulcrum.model.field.repeatable.RepeatableItemValue;
import com.belvofen.fulcrum.model.field.repeatable.RepeatableValue;
import com.belvofen.fulcrum.model.validation.error.FieldLengthValidationError;
import com.belvofen.fulcrum.util.FileBasedStateStorage;
import com.belvofen.fulcrum.util.FulcrumLogger;
import com.belvofen.fulcrum.util.LocationUtils;
import com.belvofen.fulcrum.widget.SearchRelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class RepeatableIndexFragment extends FulcrumFragment implements FulcrumActivity.OnBackPressedListener,
        RecordEditorFragmentListener, RepeatableItemCollectionViewListener {

    /**
     * Implemented by a target fragment that wants the new value after each change;
     * onRepeatableValueChanged checks for it with instanceof.
     */
    public interface RepeatableIndexFragmentListener {
        void onRepeatableValueChanged(RepeatableValue repeatableValue);
    }

    /**
     * STATE_REPEATABLE_VALUE and STATE_CONDITIONAL_VALUES are keys inside the
     * FileBasedStateStorage, not the Bundle; the others are Bundle keys.
     */
    private static final String STATE_SEARCH_QUERY = "STATE_SEARCH_QUERY";
    private static final String STATE_MAP_VIEW_MODE = "STATE_MAP_VIEW_MODE";
    private static final String STATE_SEARCH_VISIBLE = "STATE_SEARCH_VISIBLE";
    private static final String STATE_HAS_CHANGES = "STATE_HAS_CHANGES";
    private static final String STATE_VIEW_ONLY_MODE = "STATE_VIEW_ONLY_MODE";
    private static final String STATE_REPEATABLE_VALUE = "STATE_REPEATABLE_VALUE";
    private static final String STATE_CONDITIONAL_VALUES = "STATE_CONDITIONAL_VALUES";
    private static final String STATE_FILE_SAVED_STORAGE = "STATE_FILE_SAVED_STORAGE";

    /**
     * The value whose items are edited here; getElement reads it, so it must be set before the
     * view is created.
     */
    private RepeatableValue mRepeatableValue;
    /**
     * Passed to each child view and item editor; true shows items without editing them.
     */
    private boolean mViewOnlyMode;
    private EditText mSearchEditText;
    private boolean mSearchVisible;
    /**
     * Current search text; null or empty shows all items. It also holds a scan result that arrives
     * before the search field exists.
     */
    private String mSearchQuery;
    private boolean mMapViewMode;
    private MenuItem mSearchMenuItem;
    private MenuItem mViewToggleMenuItem;
    private MenuItem mEditModeMenuItem;
    private MenuItem mDoneMenuItem;
    /**
     * True once an item was inserted, removed or reordered; onBackPressed notifies listeners again
     * when it is set, and it survives recreation.
     */
    private boolean mHasChanges;
    /**
     * Parent record values used for conditions; each change writes the new repeatable value into
     * it.
     */
    private FormValueContainer mParentConditionalValues;
    /**
     * Full sorted item list from the last reload, unfiltered; its locations are handed to item
     * editors.
     */
    private ArrayList<RepeatableItemValue> mItems;
    /**
     * Last map center or place search result, used to center the next place search.
     */
    private LatLng mLatLng;
    /**
     * The child list or map fragment now in the container; null until onViewCreated or a show
     * method sets it.
     */
    private RepeatableItemCollectionView mCollectionView;
    private ActivityResultLauncher<Intent> activityAutoComplete;
    private ActivityResultLauncher<Intent> activityBarcodeScanner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Launchers are registered in onCreate because AndroidX requires registration before the
        // fragment is started; the number tells the shared callback which branch to run.
        activityAutoComplete = getActivityLauncher(1);
        activityBarcodeScanner = getActivityLauncher(106);
        if (savedInstanceState != null) {
            mSearchQuery = savedInstanceState.getString(STATE_SEARCH_QUERY);
            mMapViewMode = savedInstanceState.getBoolean(STATE_MAP_VIEW_MODE, false);
            mSearchVisible = savedInstanceState.getBoolean(STATE_SEARCH_VISIBLE, false);
            mHasChanges = savedInstanceState.getBoolean(STATE_HAS_CHANGES, false);
            mViewOnlyMode = savedInstanceState.getBoolean(STATE_VIEW_ONLY_MODE, false);
            // The repeatable value and parent values come from file-backed storage rather than the
            // Bundle; if that storage is missing they are not restored and only a log line records
            // it.
            FileBasedStateStorage fileBasedStateStorage = savedInstanceState
                    .getParcelable(STATE_FILE_SAVED_STORAGE);
            if (fileBasedStateStorage != null) {
                mRepeatableValue = (RepeatableValue) fileBasedStateStorage.get(STATE_REPEATABLE_VALUE);
                mParentConditionalValues = (FormValueContainer) fileBasedStateStorage.get(STATE_CONDITIONAL_VALUES);
            } else {
                FulcrumLogger.log("FileBasedStateStorage was null");
            }
        }
        // Needed so onCreateOptionsMenu runs and builds the search and edit items.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_repeatable_index, container, false);
        // getElement dereferences mRepeatableValue, so a value must already be set or restored
        // here.
        RepeatableElement element = getElement();
        if (element != null) {
            getActivity().setTitle(element.getLabel());
        }
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // After recreation the child fragment manager may already hold a list or map fragment;
        // picking it up lets showListView reuse the existing list instead of adding another.
        FragmentManager fm = getChildFragmentManager();
        Fragment containerFragment = fm.findFragmentById(R.id.repeatable_fragment_container);
        if (containerFragment instanceof RepeatableItemCollectionView) {
            mCollectionView = (RepeatableItemCollectionView) containerFragment;
        }

        // Attaches the fragment for the current mode and fills it with items.
        configureCollectionView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_repeatable_index, menu);
        mSearchMenuItem = menu.findItem(R.id.menu_item_repeatable_search);
        mEditModeMenuItem = menu.findItem(R.id.menu_item_edit);
        mDoneMenuItem = menu.findItem(R.id.menu_item_done);
        // The search item's action view is a SearchRelativeLayout; every query change stores the
        // text and refilters the items.
        final SearchRelativeLayout searchView = (SearchRelativeLayout) mSearchMenuItem.getActionView();
        mSearchEditText = searchView.getSearchEditText();
        mSearchEditText.setHint(R.string.search_items);
        searchView.setOnSearchQueryChangedListener(query -> {
            mSearchQuery = query;
            reloadCollectionView();
        });
        mSearchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                mSearchVisible = true;
                searchView.onMenuItemActionExpand(item);
                mSearchMenuItem.setVisible(false);
                mEditModeMenuItem.setVisible(false);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                mSearchVisible = false;
                searchView.onMenuItemActionCollapse(item);
                if (getActivity() != null) {
                    getActivity().invalidateOptionsMenu();
                }
                return true;
            }
        });
        // Restores the saved query and expansion after recreation, putting the cursor after the
        // last character.
        mSearchEditText.setText(mSearchQuery);
        if (mSearchVisible) {
            mSearchMenuItem.expandActionView();
            if (mSearchQuery != null) {
                mSearchEditText.setSelection(mSearchQuery.length());
            }
        }

        ImageView barcodeIcon = searchView.findViewById(R.id.search_barcode_icon);
        // The barcode icon starts the scanner; its result is applied in the launcher callback
        // under code 106.
        barcodeIcon.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), CaptureActivity.class);
            activityBarcodeScanner.launch(intent);
        });

        // The view toggle lives in the activity's bottom navigation, not in this menu; it is
        // hidden and disabled for elements without geometry.
        RecordEditorActivity activity = (RecordEditorActivity) getActivity();
        mViewToggleMenuItem = activity.getBottomNavView().getMenu().findItem(R.id.menu_item_nav_view_toggle);

        if (!getElement().isGeometryEnabled()) {
            mViewToggleMenuItem.setVisible(false);
            mViewToggleMenuItem.setEnabled(false);
        }

        // Must follow the lookups above, since it dereferences mViewToggleMenuItem and
        // mEditModeMenuItem.
        configureViewModeMenuItems();
        getRecordActivity().configureBottomNavItems();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Done leaves edit mode and keeps any reorder; Edit enters it.
        switch (item.getItemId()) {
            case R.id.menu_item_done:
                switchFromEditMode();
                return true;
            case R.id.menu_item_edit:
                switchToEditMode();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_SEARCH_QUERY, mSearchQuery);
        outState.putBoolean(STATE_MAP_VIEW_MODE, mMapViewMode);
        outState.putBoolean(STATE_SEARCH_VISIBLE, mSearchVisible);
        outState.putBoolean(STATE_HAS_CHANGES, mHasChanges);
        outState.putBoolean(STATE_VIEW_ONLY_MODE, mViewOnlyMode);

        // The large values go to file-backed storage, and only that parcelable storage object goes
        // into the Bundle.
        FileBasedStateStorage storage = new FileBasedStateStorage(getActivity());
        storage.store(STATE_REPEATABLE_VALUE, mRepeatableValue);
        storage.store(STATE_CONDITIONAL_VALUES, mParentConditionalValues);
        outState.putParcelable(STATE_FILE_SAVED_STORAGE, storage);

    }

    @Override
    public boolean onBackPressed() {
        // Parent values and target are notified again only when something changed; true is always
        // returned.
        if (mHasChanges) {
            onRepeatableValueChanged();
        }
        return true;
    }

    @Override
    public void onFeatureEdited(Feature feature, boolean newFeature) {
        logDebugEvent("onFeatureEdited");
        // Only repeatable items are inserted and counted as a change; any other feature just
        // refreshes the child view.
        if (feature instanceof RepeatableItemValue) {
            mRepeatableValue.insertItem((RepeatableItemValue) feature);
            mHasChanges = true;
            onRepeatableValueChanged();
        }
        reloadCollectionView();
    }

    @Override
    public void onFeatureDeleted(Feature feature) {
        logDebugEvent("onFeatureDeleted");
        // A delete from the item editor goes through the same path as a delete from the list or
        // map.
        onDeleted((RepeatableItemValue) feature);
    }

    @Override
    public void onDeleted(RepeatableItemValue repeatableItemValue) {
        // Removes the item, marks the change, notifies parent values and target, then refreshes
        // the child.
        mHasChanges = true;
        mRepeatableValue.removeItem(repeatableItemValue);
        onRepeatableValueChanged();
        reloadCollectionView();
    }

    @Override
    public void onSelected(RepeatableItemValue repeatableItemValue) {
        // The item opens in a new editor pushed over this fragment under the element key, keeping
        // view-only mode.
        RecordEditorFragment fragment = createEditorFragmentForRepeatableItem(repeatableItemValue);
        fragment.setViewOnlyMode(mViewOnlyMode);
        getRecordActivity().pushFragment(this, fragment, getElement().getKey());
    }

    @Override
    public void onAdded(RepeatableItemValue repeatableItemValue) {
        // A new item opens the same editor in add mode; in this class it joins mRepeatableValue
        // only when onFeatureEdited receives it.
        RecordEditorFragment fragment = createEditorFragmentForRepeatableItem(repeatableItemValue);
        fragment.setAddMode(true);
        getRecordActivity().pushFragment(this, fragment, getElement().getKey());
    }

    @Override
    public void onShowOnMap(RepeatableItemValue repeatableItem) {
        // Switches to map mode first if needed; the toggle replaces mCollectionView with a new map
        // fragment, which the cast then expects.
        if (!mMapViewMode) {
            onToggleViewModeOptionSelected();
        }
        MapViewFragment mapViewFragment = (MapViewFragment) mCollectionView;
        mapViewFragment.zoomToFeature(repeatableItem.getIndex(), repeatableItem.getLatLng());
    }

    public RecordEditorActivity getRecordActivity() {
        return (RecordEditorActivity) getActivity();
    }

    public void setRepeatableValue(RepeatableValue repeatableValue) {
        mRepeatableValue = repeatableValue;
    }

    public RepeatableElement getElement() {
        return mRepeatableValue.getElement();
    }

    public void setViewOnlyMode(boolean viewOnlyMode) {
        mViewOnlyMode = viewOnlyMode;
    }

    public void setParentValuesForConditions(FormValueContainer formValuesHash) {
        mParentConditionalValues = formValuesHash;
    }

    public void onToggleViewModeOptionSelected() {
        mMapViewMode = !mMapViewMode;
        configureCollectionView();
        configureViewModeMenuItems();
    }

    public void onAddNewItemOptionSelected(LatLng latLng) {
        RepeatableElement element = getElement();
        // The new item's index is the current item count, e.g. 3 existing items give index 3, or 0
        // when no value is set.
        RepeatableItemValue repeatableItemValue = new RepeatableItemValue(element, mRepeatableValue != null ?
                mRepeatableValue.length() : 0);
        // At the limit, e.g. a max of 5 with 5 items, a length error is shown and no item is
        // added.
        if (element.hasMaxLength() && mRepeatableValue != null &&
                mRepeatableValue.length() >= element.getMaxLength()) {
            FieldLengthValidationError fieldLengthValidation = new FieldLengthValidationError(element);
            Toast.makeText(getActivity(), fieldLengthValidation.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        } else {
            // A given point becomes the item's location; with null the item gets no location here.
            if (latLng != null) {
                Location location = LocationUtils.create(latLng.latitude, latLng.longitude);
                repeatableItemValue.setLocation(location);
            }
        }
        onAdded(repeatableItemValue);
    }

    public void openPlaceSearchActivity() {
        // Centers the search on the map camera when the map is shown; otherwise the last saved
        // point is used, or 0,0 when there is none.
        if (mCollectionView instanceof MapViewFragment) {
            GoogleMap map = ((MapViewFragment) mCollectionView).getMap();
            mLatLng = (map != null ? map.getCameraPosition().target : null);
        }
        String latitude = Double.toString(mLatLng != null ? mLatLng.latitude : 0);
        String longitude = Double.toString(mLatLng != null ? mLatLng.longitude : 0);
        // Sent as "lat,lng", e.g. 0 and 0 give "0.0,0.0".
        String location = latitude + "," + longitude;
        Intent intent = PlaceSearchActivity.onNewPlaceSearch(getContext(), location);
        activityAutoComplete.launch(intent);
    }

    private ActivityResultLauncher<Intent> getActivityLauncher(int requestCode) {
        return registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Cancelled results and results without data are ignored.
                    if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                        // Place search result: store the point for the next search and zoom the
                        // map to the named place.
                        if (requestCode == 1) {
                            mLatLng = result.getData().getExtras().getParcelable("PlaceSearchActivity.LATLNG");
                            String placeName = result.getData().getStringExtra("PlaceSearchActivity.PLACE_NAME");
                            ((RepeatableMapFragment) mCollectionView).zoomToPlace(mLatLng, placeName, true);
                        } else if (requestCode == 106) {
                            // Scanner result: put it in the search field with the cursor at the
                            // end, or keep it as the query for onCreateOptionsMenu when the menu
                            // is not built yet.
                            String stringResult = result.getData().getStringExtra("SCAN_RESULT");
                            if (stringResult != null) {
                                if (mSearchEditText != null) {
                                    mSearchEditText.setText(stringResult);
                                    mSearchEditText.setSelection(stringResult.length());
                                } else {
                                    mSearchQuery = stringResult;
                                }
                            }
                        }
                    }
                });
    }

    private RecordEditorFragment createEditorFragmentForRepeatableItem(RepeatableItemValue repeatableItemValue) {
        // The editor works on a new RepeatableItemValue built from the item, reports to this
        // fragment as target and sees the parent values for conditions.
        RecordEditorFragment fragment = new RecordEditorFragment();
        fragment.setRootEditor(true);
        fragment.setElementContainer(getElement());
        fragment.setTargetFragment(this, 0);
        fragment.setParentValuesForConditions(mParentConditionalValues);

        RepeatableItemValue clone = new RepeatableItemValue(repeatableItemValue);
        fragment.setFeatureStateBeforeEdit(clone);

        // Sticky defaults from the record's form are applied first, then the element's own default
        // values.
        DefaultValues.applyStickyDefaults(getRecordActivity().getRecord().getForm(), clone);

        DefaultValues.applyDefaultValues(getElement().getElements(), clone.getFormValues(), null);

        fragment.setCurrentFeature(clone);

        // Locations of all items from the last reload, not only the filtered ones, go to the
        // editor; mItems must have been filled by reloadCollectionView.
        ArrayList<Location> locations = new ArrayList<>();
        for (RepeatableItemValue repeatable : mItems) {
            locations.add(repeatable.getLocation());
        }
        fragment.setCurrentRepeatablesLocation(locations);

        return fragment;
    }

    private void configureViewModeMenuItems() {
        // Map mode shows the list icon and title and disables item editing; list mode shows the
        // map icon and enables it.
        if (mMapViewMode) {
            mViewToggleMenuItem.setIcon(R.drawable.ic_action_list);
            mViewToggleMenuItem.setTitle(R.string.list_view);
            mEditModeMenuItem.setEnabled(false);
        } else {
            mViewToggleMenuItem.setIcon(R.drawable.ic_action_map);
            mViewToggleMenuItem.setTitle(R.string.map_view);
            mEditModeMenuItem.setEnabled(true);
        }
    }

    private void configureCollectionView() {
        if (mMapViewMode) {
            // false runs the transaction at once, so the new child is attached before
            // reloadCollectionView fills it.
            showMapView(false);
        } else {
            showListView(false);
        }
        reloadCollectionView();
    }

    private void reloadCollectionView() {
        // Returns when no child view is attached yet.
        if (mCollectionView == null) return;

        mCollectionView.setViewOnlyMode(mViewOnlyMode);

        // mItems always keeps the full sorted list; only what the child shows is filtered.
        mItems = mRepeatableValue.getSortedList();

        // Case-insensitive substring match on each item's searchable value, e.g. query "Pump"
        // keeps an item whose value is "water pump 2".
        if (!TextUtils.isEmpty(mSearchQuery)) {
            List<RepeatableItemValue> filteredItems = new ArrayList<>();
            for (RepeatableItemValue item : mItems) {
                if (item.getSearchableValue().toLowerCase().contains(mSearchQuery.toLowerCase())) {
                    filteredItems.add(item);
                }
            }
            mCollectionView.setRepeatableItems(filteredItems);
        } else {
            mCollectionView.setRepeatableItems(mItems);
        }
    }

    private void showMapView(boolean deferred) {
        // A new map fragment replaces the container each time; unless deferred, pending
        // transactions run so it is attached before use.
        RepeatableMapFragment mapFragment = new RepeatableMapFragment();
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.repeatable_fragment_container, mapFragment);
        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        transaction.commit();
        if (!deferred) {
            fm.executePendingTransactions();
        }
        mCollectionView = mapFragment;
    }

    private void showListView(boolean deferred) {
        RepeatableListFragment repeatableListFragment;
        // An existing list fragment is reused; the container is replaced only when that list is
        // not yet added.
        if (mCollectionView instanceof RepeatableListFragment) {
            // Don't need to make a new list fragment
            repeatableListFragment = (RepeatableListFragment) mCollectionView;
        } else {
            repeatableListFragment = new RepeatableListFragment();
        }

        // Location updates are stopped when no view was shown yet or when the list is already
        // attached.
        if (mCollectionView == null) {
            ((LocationListenerActivity) getActivity()).stopLocationUpdates();
        }

        if (!repeatableListFragment.isAdded()) {
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.repeatable_fragment_container, repeatableListFragment);
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
            transaction.commit();
            if (!deferred) {
                fm.executePendingTransactions();
            }
        } else {
            ((LocationListenerActivity) getActivity()).stopLocationUpdates();
        }
        mCollectionView = repeatableListFragment;
    }

    private void onRepeatableValueChanged() {
        // The new value goes into the parent values so conditions can depend on it, then to the
        // target fragment when it implements the listener.
        if (mParentConditionalValues != null) {
            mParentConditionalValues.setFormValue(mRepeatableValue.getElement(), mRepeatableValue);
        }
        Fragment target = getTargetFragment();
        if (target instanceof RepeatableIndexFragmentListener) {
            ((RepeatableIndexFragmentListener) target).onRepeatableValueChanged(mRepeatableValue);
        }
    }

    private void switchToEditMode() {
        // Edit mode hides the toggle and search, disables Edit and shows Done, then puts the child
        // into edit mode.
        mViewToggleMenuItem.setVisible(false);
        mSearchMenuItem.setVisible(false);
        mEditModeMenuItem.setEnabled(false);
        mDoneMenuItem.setVisible(true);
        mCollectionView.setEditMode(true);
    }

    private void switchFromEditMode() {
        mCollectionView.setEditMode(false);
        mViewToggleMenuItem.setVisible(true);
        mSearchMenuItem.setVisible(true);
        if (mEditModeMenuItem != null) {
            mEditModeMenuItem.setEnabled(true);
        }
        if (mDoneMenuItem != null) {
            mDoneMenuItem.setVisible(false);
        }

        // Indexes are rebuilt from the child's current order and compared with the stored sorted
        // order; only a different order replaces the items, marks the change and notifies
        // listeners.
        final List<RepeatableItemValue> items = mCollectionView.getItems();
        RepeatableValue.rebuildIndexes(items);
        final List<RepeatableItemValue> currentItems = mRepeatableValue.getSortedList();
        if (RepeatableValue.isOrderDifferent(currentItems, items)) {
            mRepeatableValue.setItems(mCollectionView.getItems());
            mHasChanges = true;
            onRepeatableValueChanged();
            reloadCollectionView();
        }
    }

}
