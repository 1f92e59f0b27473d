/*
 * Shows a form's repeatable items as a reorderable list and passes user actions to the parent
 * fragment, which must implement RepeatableItemCollectionViewListener. Taps, duplicates, deletes
 * and show-on-map requests go to that listener. The parent sends items back through
 * setRepeatableItems, which refills the adapter only while the fragment is visible. A long press
 * opens a contextual bottom sheet whose callbacks land here, and after recreation that sheet is
 * found again by its tag and wired up again. Edit mode swaps each row's chevron for a drag handle,
 * enables drag and drop, and hides the host activity's add-record navigation item.
 */
package com.belvofen.fulcrum.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.model.field.repeatable.RepeatableItemValue;
import com.belvofen.fulcrum.util.DateUtils;
import com.belvofen.fulcrum.util.IntentUtils;
import com.belvofen.fulcrum.widget.DynamicListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The RepeatableListFragment is the public-facing List view
 * implementation that shows repeatable items for a form.
 * In this view, users can select the individual items to launch
 * the item viewer or persistent menu items to either
 * save or add new items.
 */
public class RepeatableListFragment extends FulcrumListFragment implements RepeatableItemCollectionView,
        ContextualBottomSheetRepeatableMenu.ContextualBottomSheetRepeatableMenuListener {

    /**
     * The same tag is used to show the contextual menu and to look it up again in the child
     * fragment manager after the fragment is recreated.
     */
    private static final String TAG_CONTEXTUAL_MENU_DIALOG = "TAG_CONTEXTUAL_MENU_DIALOG";

    /**
     * Set once in onAttach from the parent fragment; every item event is delegated to it.
     */
    private RepeatableItemCollectionViewListener mListener;
    /**
     * Read only in onCreateView, so setViewOnlyMode must be called before the view is created for
     * the add-record item to be hidden.
     */
    private boolean mViewOnlyMode;
    /**
     * Belongs to the host activity's bottom navigation; this fragment only toggles its visibility.
     */
    private MenuItem mAddRecordMenuItem;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment fragment = getParentFragment();

        // A missing parent, or a parent that is not a listener, throws at attach time, so the
        // delegate calls below can rely on mListener.
        if (!(fragment instanceof RepeatableItemCollectionViewListener))
            throw new RuntimeException(fragment + " must implement RepeatableItemCollectionViewListener");

        mListener = (RepeatableItemCollectionViewListener)fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_repeatable_list, container, false);

        // The cast requires the host activity to be a RecordEditorActivity; any other host throws
        // ClassCastException here.
        mAddRecordMenuItem = ((RecordEditorActivity)getActivity()).getBottomNavView().getMenu().findItem(R.id.menu_item_add_record);

        if (mViewOnlyMode) {
            mAddRecordMenuItem.setVisible(false);
        }

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        DynamicListView listView = getDynamicListView();
        // The adapter starts empty and is filled later by setRepeatableItems.
        setListAdapter(new RepeatableItemAdapter(getActivity(), new ArrayList<RepeatableItemValue>()));

        // The row's recorder icon acts as the handle that DynamicListView drags by.
        listView.setDragViewResId(R.id.item_recorder_icon);
        listView.setOnItemLongClickListener((adapterView, view1, i, l) -> {
            Bundle args = new Bundle();
            TextView titleTextView = (TextView) view1.findViewById(R.id.item_title);
            CharSequence title = titleTextView.getText();
            // The menu heading is taken from the pressed row's title text, not from the item, and
            // is passed as a fragment argument.
            args.putString("fulcrum:arg:contextual_menu_title", title != null ? title.toString() : null);

            ContextualBottomSheetRepeatableMenu menu = new ContextualBottomSheetRepeatableMenu();
            menu.setArguments(args);
            // i is the adapter position of the pressed row, so the menu receives exactly the item
            // shown there.
            menu.setRepeatableItemValue(getAdapter().getItem(i));
            menu.setListener(RepeatableListFragment.this);
            menu.show(getChildFragmentManager(), TAG_CONTEXTUAL_MENU_DIALOG);
            return true;
        });

        // Reattach the menu if it was created before
        Object menuFromTag = getChildFragmentManager().findFragmentByTag(TAG_CONTEXTUAL_MENU_DIALOG);

        // A restored sheet is pointed back at this instance so that its callbacks reach the
        // current fragment.
        if (menuFromTag != null) {
            ContextualBottomSheetRepeatableMenu menu = (ContextualBottomSheetRepeatableMenu) menuFromTag;
            menu.setListener(RepeatableListFragment.this);
        }
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        RepeatableItemValue value = getAdapter().getItem(position);
        mListener.onSelected(value);
    }

    @Override
    public void onDuplicate(RepeatableItemValue value, boolean copyGps, boolean copyDate) {
        RepeatableItemAdapter adapter = getAdapter();
        // The copy is given the current item count as its index, one past the last position. For
        // example, with 3 items the duplicate gets index 3. Adding it is left to the listener.
        int index = adapter.getCount();
        mListener.onAdded(new RepeatableItemValue(value, copyGps, copyDate, index));
    }

    @Override
    public void onShowLocation(RepeatableItemValue value) {
        mListener.onShowOnMap(value);
    }

    @Override
    public void onDrivingDirections(RepeatableItemValue value) {
        // The item's coordinates are turned into a directions intent by IntentUtils, which is
        // started straight from this fragment.
        LatLng latLng = value.getLatLng();
        Intent drivingDirectionsIntent = IntentUtils.getDrivingDirections(getActivity(), latLng);
        startActivity(drivingDirectionsIntent);
    }

    @Override
    public void onDelete(RepeatableItemValue item) {
        mListener.onDeleted(item);
    }

    @Override
    public List<RepeatableItemValue> getItems() {
        // ArrayAdapter keeps the list it was built with, so this returns the live list that clear
        // and addAll change in place.
        return getAdapter().getItems();
    }

    @Override
    public void setRepeatableItems(List<RepeatableItemValue> items) {
        // While the fragment is not visible the update is dropped rather than queued, so the
        // parent has to push the items again later.
        if (isVisible()) {
            RepeatableItemAdapter adapter = getAdapter();
            adapter.clear();
            adapter.addAll(items);
        }
    }

    @Override
    public void setViewOnlyMode(boolean viewOnlyMode) {
        mViewOnlyMode = viewOnlyMode;
    }

    @Override
    public void setEditMode(boolean editMode) {
        RepeatableItemAdapter adapter = (RepeatableItemAdapter) getListAdapter();
        adapter.setEditMode(editMode);
        getDynamicListView().setDragAndDropEnabled(editMode);

        // notifyDataSetChanged makes getView redraw every row with the icons for the new mode.
        if (editMode) {
            adapter.notifyDataSetChanged();
            mAddRecordMenuItem.setVisible(false);
        } else {
            if (mAddRecordMenuItem != null) {
                mAddRecordMenuItem.setVisible(true);
            }

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Helper method to cast the DynamicListView
     * @return the DynamicListView from the ListView
     */
    private DynamicListView getDynamicListView() {
        // The layout's list must be a DynamicListView, or this cast throws.
        return (DynamicListView)getListView();
    }

    /**
     * Helper method to cast the RepeatableItemAdapter
     * @return the RepeatableItemAdapter for the ListView
     */
    private RepeatableItemAdapter getAdapter() {
        return (RepeatableItemAdapter)getListAdapter();
    }

    /**
     * Private static class to dictate how the List works, including what item views look like
     */
    private static class RepeatableItemAdapter extends ArrayAdapter<RepeatableItemValue> {

        /**
         * This is the same list instance handed to ArrayAdapter, so it reflects every add and
         * clear made through the adapter.
         */
        private final List<RepeatableItemValue> mItems;
        private LayoutInflater mInflater;
        private boolean mEditMode;

        public RepeatableItemAdapter(Context context, List<RepeatableItemValue> list) {
            super(context, R.layout.list_item_repeatable, list);
            mItems = list;

            // The inflater is taken from the context's system service and stays null if none is
            // returned.
            Object service = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (service != null) {
                mInflater = (LayoutInflater) service;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;

            // Recycled rows are reused, and only new ones are inflated.
            if (vi == null)
                vi = mInflater.inflate(R.layout.list_item_repeatable, parent, false);

            RepeatableItemValue item = getItem(position);
            String itemId = item != null ? item.getIdentifier() : null;

            // Each row is tagged with its item's identifier, or with null when there is no item at
            // that position.
            vi.setTag(itemId);
            TextView title = vi.findViewById(R.id.item_title);
            TextView timestamp = vi.findViewById(R.id.item_timestamp);

            title.setText(item != null ? item.getDisplayValue() : "");
            Date updatedAt = item != null ? item.getUpdatedAt() : null;

            // Items without an update time are shown through DateUtils' overload that takes no
            // date.
            if (updatedAt != null) {
                timestamp.setText(DateUtils.getRelativeTimeSpanString(getContext(), updatedAt));
            } else {
                timestamp.setText(DateUtils.getRelativeTimeSpanString(getContext()));
            }

            ImageView editIcon = vi.findViewById(R.id.item_chevron_edit);
            ImageView dragIcon = vi.findViewById(R.id.item_recorder_icon);

            // The icons must be set in both branches, because recycled rows keep whatever
            // visibility they last had.
            if (mEditMode) {
                editIcon.setVisibility(View.GONE);
                dragIcon.setVisibility(View.VISIBLE);
            } else {
                editIcon.setVisibility(View.VISIBLE);
                dragIcon.setVisibility(View.GONE);
            }

            return vi;
        }

        @Override
        public long getItemId(int position) {
            // The row id is the item's own index, not its position. For example, position 2
            // holding an item with index 5 returns 5. Out-of-range positions and null items return
            // -1.
            if (position >= 0 && position < getCount()) {
                RepeatableItemValue item = getItem(position);
                if (item != null) {
                    return item.getIndex();
                }
            }

            return -1L;
        }

        public void setEditMode(boolean editMode) {
            mEditMode = editMode;
        }

        public List<RepeatableItemValue> getItems() {
            return mItems;
        }
    }

    /**
     * The list has no location display, so this call does nothing.
     */
    @Override
    public void setRepeatableLocations() {
        // No-op;
    }

}
