/*
 * Shows one form's records as a list: a single loader builds a record cursor from the fragment's
 * current form, filter, conditions, selected link ids, search query, sort settings and optional
 * map bounds, and a nested ResourceCursorAdapter binds each row. The hosting activity must
 * implement RecordCollectionViewListener, and clicks, long-press menu choices and map requests are
 * passed to it by record id or cursor position. The setters store state for the next load;
 * setFormID, setFilter and setSearchQuery also start a reload. When a cursor arrives, it is
 * swapped into the adapter and the empty state and count label are refreshed.
 */
package com.belvofen.fulcrum.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cursoradapter.widget.ResourceCursorAdapter;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.gms.maps.model.LatLngBounds;
import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.app.filterList.FilteredListType;
import com.belvofen.fulcrum.app.filterList.task.FilteredListEmptyStateView;
import com.belvofen.fulcrum.app.filterList.task.ListEmptyType;
import com.belvofen.fulcrum.app.settings.UserSettings;
import com.belvofen.fulcrum.data.RecordCursorLoader;
import com.belvofen.fulcrum.data.RecordPredicate;
import com.belvofen.fulcrum.model.Account;
import com.belvofen.fulcrum.model.Form;
import com.belvofen.fulcrum.model.field.textual.status.StatusElement;
import com.belvofen.fulcrum.util.CursorUtils;
import com.belvofen.fulcrum.util.DateUtils;
import com.belvofen.fulcrum.util.FulcrumLogger;
import com.belvofen.fulcrum.util.IntentUtils;
import com.belvofen.fulcrum.util.RecordFilterOptions;

import java.util.ArrayList;

/**
 * Acts as its own loader callbacks and as listener for the long-press bottom sheet, so all list
 * actions are routed through this one fragment.
 */
public class RecordListFragment extends FulcrumListFragment
        implements RecordCollectionView,
        ContextualBottomSheetRecordMenu.ContextualBottomSheetRecordMenuListener,
        LoaderManager.LoaderCallbacks<Cursor> {


    /** The tag for the dialog to display when longclicking on a record */
    private static final String TAG_CONTEXTUAL_MENU_DIALOG = "TAG_CONTEXTUAL_MENU_DIALOG";


    /**
     * Only this id is ever used, so each restart replaces the previous load rather than running
     * loads side by side.
     */
    private static final int LOADER_ID = 110;

    /**
     * Set in onAttach and used without null checks by every click and menu callback.
     */
    private RecordCollectionViewListener mListener;
    private RecordCursorAdapter mRecordCursorAdapter;
    private TextView mDisplayedCount;
    /**
     * Row layout for the adapter; it must contain status_flag and record_title, which bindView
     * uses without null checks.
     */
    private int mRowLayoutID;
    private Form mForm;

    private RecordFilterOptions mFilterOptions;
    /**
     * Stored only; a new value takes effect on the next reload, as do mSelectedRecordIDs below.
     */
    private RecordPredicate mRecordConditions;
    private ArrayList<String> mSelectedRecordIDs;
    private String mRecordSearchQuery;
    /**
     * False when no arguments are given, but true when arguments exist without the key.
     */
    protected boolean mCreateRecordsEnabled;
    private FilteredListEmptyStateView emptyView;


    /**
     * Throws immediately if the host cannot receive record events, so later callbacks can rely on
     * mListener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof RecordCollectionViewListener) {
            mListener = (RecordCollectionViewListener) context;
        } else {
            throw new RuntimeException(context.toString() +
                    " must implement RecordCollectionViewListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Example: no Bundle gives list_item_record with creation off; an empty Bundle gives
        // list_item_record with creation on.
        Bundle args = getArguments();
        if (args == null) {
            mRowLayoutID = R.layout.list_item_record;
            mCreateRecordsEnabled = false;
        } else {
            mRowLayoutID = args.getInt("EXTRA_LIST_ROW_LAYOUT_ID",
                    R.layout.list_item_record);
            mCreateRecordsEnabled = args.getBoolean("EXTRA_CREATE_RECORDS_ENABLED", true);
        }
    }

    /**
     * The count label and empty view found here are used by onRecordCursorLoaded on every load.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_record_list, container, false);
        mDisplayedCount = v.findViewById(R.id.displayed_records_count);
        emptyView = v.findViewById(R.id.empty_view);

        return v;
    }

    @Override
    public void onViewCreated(View view,
                              Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The long press stores the row position, row id and visible title in the menu arguments;
        // position is later used for cursor lookups and id for record actions. Returning true
        // consumes the press.
        getListView().setOnItemLongClickListener((parent, v, position, id) -> {

            Bundle contextualMenuArgs = new Bundle();
            contextualMenuArgs.putInt(
                    "fulcrum:arg:contextual_menu_position",
                    position);
            contextualMenuArgs.putLong(
                    "fulcrum:arg:contextual_menu_id",
                    id);

            // Reads the title from the row view instead of the cursor, so the menu shows exactly
            // what is on screen.
            TextView textView = v.findViewById(R.id.record_title);
            CharSequence text = textView.getText();
            contextualMenuArgs.putString(
                    "fulcrum:arg:contextual_menu_title",
                    text == null ? null : text.toString());

            ContextualBottomSheetRecordMenu recordMenuDialog
                    = new ContextualBottomSheetRecordMenu();
            recordMenuDialog.setArguments(contextualMenuArgs);
            recordMenuDialog.setListener(RecordListFragment.this);

            FragmentManager fragmentManager = getChildFragmentManager();
            recordMenuDialog.show(fragmentManager, TAG_CONTEXTUAL_MENU_DIALOG);

            return true;
        });

        // A menu restored by the child fragment manager after recreation is a new instance, so the
        // listener set in the long-press handler has to be set again here.
        FragmentManager fragmentManager = getChildFragmentManager();
        ContextualBottomSheetRecordMenu dialog
                = (ContextualBottomSheetRecordMenu) fragmentManager.findFragmentByTag(TAG_CONTEXTUAL_MENU_DIALOG);
        if (dialog != null) {
            dialog.setListener(this);
        }

    }


    /**
     * Reloads on every start once a form is known, so returning to the screen reflects changes
     * made elsewhere.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (mForm != null) {
            reloadData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // changeCursor(null) closes the adapter's current cursor before the adapter is dropped.
        if (mRecordCursorAdapter != null) {
            mRecordCursorAdapter.changeCursor(null);
            mRecordCursorAdapter = null;
        }
    }

    /**
     * For a cursor adapter the id is the row's _id value, which is passed on as the record id.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        mListener.onRecordSelected(id);
    }


    @Override
    public void onDuplicate(long recordID, boolean edit, boolean finalize) {
        mListener.onDuplicateRecord(recordID, edit, finalize);
    }

    /**
     * Passes a cursor position instead of an id because coordinates are read from the adapter's
     * cursor at that row.
     */
    @Override
    public void onShowLocation(int contextualMenuPosition) {
        onShowRecordOnMap(contextualMenuPosition);
    }

    @Override
    public void onDrivingDirections(int contextualMenuPosition) {
        onShowDrivingDirections(contextualMenuPosition);
    }

    @Override
    public void onGenerate(long contextualMenuID) {
        mListener.onGenerateReport(contextualMenuID);
    }

    @Override
    public void onDelete(long contextualMenuID) {
        mListener.onDeleteRecord(contextualMenuID);
    }

    /**
     * Before the fragment is attached, no load starts here; onStart loads once a form exists.
     */
    @Override
    public void setFormID(long formID) {
        mForm = Form.getForm(formID);
        if (getActivity() != null && mForm != null) {
            reloadData();
        }
    }

    @Override
    public void setFilter(RecordFilterOptions filterOptions) {
        mFilterOptions = filterOptions;
        if (getActivity() != null && mForm != null) {
            reloadData();
        }
    }

    @Override
    public void setRecordConditions(RecordPredicate recordConditions) {
        this.mRecordConditions = recordConditions;
    }

    @Override
    public void setSelectedRecordLinkIDs(ArrayList<String> recordLinkIDs) {
        mSelectedRecordIDs = recordLinkIDs;
    }

    /**
     * Reloads even without a form; reloadRecords only checks for an activity, and the result then
     * shows as empty.
     */
    @Override
    public void setSearchQuery(String searchQuery) {
        mRecordSearchQuery = searchQuery;
        reloadData();
    }

    @Override
    public void reloadData() {
        reloadRecords();
    }

    /**
     * Records that the sync brought in show at once.
     */
    @Override
    public void onSyncFinished() {
        // Skips the reload when the fragment is not attached, since a sync can finish at any time.
        if (isAdded())
            reloadRecords();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Evaluate the following on each load in order to reflect application settings changes.
        FragmentActivity activity = getActivity();

        // Provide map bounds, if necessary.
        LatLngBounds bounds = null;
        // Map bounds narrow the list only when the setting is on and the list is not picking a
        // record link.
        if (UserSettings.isMapBoundsFilterEnabled(activity) && !(activity instanceof SelectRecordLinkActivity)) {
            bounds = RecordMapFragment.getLastVisibleBounds();
        }

        // Subquery to find the number of unsynced attachments for each record.
        String subquery = String.format(
                "(SELECT COUNT(*) FROM %s WHERE %s.%s = %s.%s AND %s.%s = 0) AS %s",
                "attachments",
                "attachments",
                "record_id",
                "FMRecords",
                "unique_id",
                "attachments",
                "uploaded",
                "unsynced_attachments"
        );

        // The projection holds the columns read by bindView and by the map and directions
        // handlers; _id is also what the list reports as the row id.
        return new RecordCursorLoader(activity, Account.getActiveAccount(), mForm, mFilterOptions,
                mRecordConditions, mSelectedRecordIDs, mRecordSearchQuery, bounds, getSortBy(),
                new String[] {
                        "_id",
                        "title",
                        "status",
                        "updated_at",
                        "is_synchronized",
                        "latitude",
                        "longitude",
                        "is_draft",
                })
                .addColumns(subquery);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        onRecordCursorLoaded(cursor);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {

    }

    /**
     * Does nothing without an activity, so the setters may be called before attach or after
     * detach.
     */
    private void reloadRecords() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // I'm not entirely sure why we are disabling filter expressions for link-selection
        // rather than leaving them enabled and then just ignoring the user-set filter references.
        if (getActivity() instanceof SelectRecordLinkActivity) {
            // Done before the loader is restarted, so the new load sees the form with filter
            // expressions off.
            if (mForm != null && mForm.hasFilterExpressions()) {
                mForm.setFilterExpressionsEnabled(false);
            }
        }

        // restartLoader discards any previous load under this id and calls onCreateLoader again,
        // so the latest field values and settings are used.
        LoaderManager.getInstance(this).restartLoader(LOADER_ID, null, this);
    }

    /**
     * Creates the adapter lazily on the first loaded cursor and reuses it for every later load
     * until onDestroy clears it.
     */
    private RecordCursorAdapter getRecordCursorAdapter() {
        if (mRecordCursorAdapter != null) {
            return mRecordCursorAdapter;
        }

        mRecordCursorAdapter = new RecordCursorAdapter(getActivity(), mRowLayoutID);
        return mRecordCursorAdapter;
    }

    private void onRecordCursorLoaded(Cursor cursor) {
        final int count;

        // A missing cursor or form clears the list and counts as zero records.
        if (cursor != null && mForm != null) {
            StatusElement statusElement = mForm.getStatusElement();

            RecordCursorAdapter recordCursorAdapter = getRecordCursorAdapter();
            // changeCursor closes the previous cursor, so each load's cursor is owned by the
            // adapter from here on.
            recordCursorAdapter.changeCursor(cursor);
            recordCursorAdapter.setStatusElement(statusElement);
            setListAdapter(recordCursorAdapter);

            count = cursor.getCount();
        } else {
            setListAdapter(null);
            count = 0;
        }

        if (count <= 0) {
            // TODO: Rather than showing/hiding this element, we should properly insert/remove it
            // TODO: from the ListView's bulk when needed.

            setEmptyView();

        } else {
            emptyView.setVisibility(View.GONE);
        }

        Resources res = getResources();
        // Count is both the plural selector and the format argument; for example, 1 picks the
        // singular form and 5 the plural.
        String recordCountString = res.getQuantityString(R.plurals.record_count, count, count);
        mDisplayedCount.setText(recordCountString);
    }

    private void setEmptyView() {
        // A null or empty query shows the general empty state; any other query shows the
        // no-search-results state.
        if (TextUtils.isEmpty(mRecordSearchQuery)) {
            emptyView.by(FilteredListType.RECORDS_APPS);
        } else {
            emptyView.by(ListEmptyType.EMPTY_SEARCH);
        }
        emptyView.setVisibility(View.VISIBLE);
    }

    private void onShowRecordOnMap(int contextualMenuPosition) {
        // Without an adapter or a cursor, or when the position is outside the current cursor, the
        // request is ignored.
        if (mRecordCursorAdapter == null) {
            return;
        }

        Cursor cursor = mRecordCursorAdapter.getCursor();
        if (cursor == null || !cursor.moveToPosition(contextualMenuPosition)) {
            return;
        }


        // Reads id and coordinates from the row under the stored position and lets the host show
        // them.
        long recordID = CursorUtils.getLong(cursor, "_id");
        double latitude = CursorUtils.getDouble(cursor, "latitude");
        double longitude = CursorUtils.getDouble(cursor, "longitude");
        mListener.onShowRecordLocation(recordID, latitude, longitude);
    }

    private void onShowDrivingDirections(int contextualMenuPosition) {
        if (mRecordCursorAdapter == null) {
            return;
        }

        Cursor cursor = mRecordCursorAdapter.getCursor();
        if (cursor == null || !cursor.moveToPosition(contextualMenuPosition)) {
            return;
        }

        double latitude = CursorUtils.getDouble(cursor, "latitude");
        double longitude = CursorUtils.getDouble(cursor, "longitude");

        // Only the coordinates are used; the intent is built by IntentUtils and started from this
        // fragment.
        Intent intent = IntentUtils.getDrivingDirections(getActivity(), latitude, longitude);
        startActivity(intent);
    }

    /**
     * @return the sort-By clause for the current sorting options
     */
    private String getSortBy() {
        // Example: status mode with ascending off gives "FMRecords.status DESC"; link selection
        // always gives "FMRecords.title COLLATE NOCASE ASC", whatever the settings.
        final String sortColumn;
        String sortMode = "ASC";

        FragmentActivity activity = getActivity();
        if (activity instanceof SelectRecordLinkActivity) {
            sortColumn = "FMRecords.title COLLATE NOCASE";

        } else {
            switch (UserSettings.getSortingMode(activity)) {
                case UserSettings.SORT_MODE_STATUS:
                    sortColumn = "FMRecords.status";
                    break;
                case UserSettings.SORT_MODE_CREATED_AT:
                    sortColumn = "FMRecords.created_at";
                    break;
                case UserSettings.SORT_MODE_UPDATED_AT:
                    sortColumn = "FMRecords.updated_at";
                    break;
                // Any unrecognized mode falls back to case-insensitive title order.
                default:
                    sortColumn = "FMRecords.title COLLATE NOCASE";
                    break;
            }

            if (!UserSettings.isSortAscendingEnabled(activity)) {
                sortMode = "DESC";
            }
        }

        return sortColumn + " " + sortMode;
    }

    /**
     * Static so it holds no fragment reference; it keeps only the Context given at construction,
     * used for timestamp text.
     */
    private static class RecordCursorAdapter extends ResourceCursorAdapter {

        private final Context fragmentContext;
        private StatusElement mStatusElement;

        public RecordCursorAdapter(Context context,
                                   int layout) {
            // Starts with no cursor and no flags; cursors arrive only through changeCursor from
            // onRecordCursorLoaded.
            super(context, layout, null, 0);
            fragmentContext = context;
        }

        public void setStatusElement(StatusElement statusElement) {
            mStatusElement = statusElement;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Tags the row view with the record id read from _id.
            view.setTag(CursorUtils.getLong(cursor, "_id"));

            final String status;

            // The status column is optional; when it is missing, status is null and both status
            // views are hidden.
            int statusColumn = cursor.getColumnIndex("status");
            if (statusColumn > -1) {
                status = cursor.getString(statusColumn);
            } else {
                status = null;
            }

            View statusFlag = view.findViewById(R.id.status_flag);
            // The flag shows only when the form has an enabled status element, the row has a
            // non-empty status, and that status matches an option.
            if (mStatusElement == null || !mStatusElement.isEnabled() || TextUtils.isEmpty(status)) {
                statusFlag.setVisibility(View.GONE);

            } else {
                StatusElement.StatusOption option = mStatusElement.getOption(status);
                if (option == null) {
                    statusFlag.setVisibility(View.GONE);

                } else {
                    statusFlag.setVisibility(View.VISIBLE);
                    int color = 0xFFFFFF; // default color: white with zero alpha
                    try {
                        // If the option's color lookup throws IllegalArgumentException, the error
                        // is logged and the default above is used.
                        color = option.getColor();
                    } catch (IllegalArgumentException ex) {
                        FulcrumLogger.log(ex);
                    }
                    statusFlag.setBackgroundColor(color);
                }
            }

            TextView statusText = view.findViewById(R.id.record_status);
            // The status label is optional in the row layout and follows the same visibility rules
            // as the flag, showing the option's label.
            if(statusText != null) {
                if (mStatusElement == null || !mStatusElement.isEnabled() || TextUtils.isEmpty(status)) {
                    statusText.setVisibility(View.GONE);
                } else {
                    StatusElement.StatusOption option = mStatusElement.getOption(status);
                    if (option == null) {
                        statusText.setVisibility(View.GONE);
                    } else {
                        statusText.setVisibility(View.VISIBLE);
                        statusText.setText(option.getLabel());
                    }
                }
            }

            // Set the record sync indicator icon.
            boolean isDraft = CursorUtils.getBoolean(cursor, "is_draft");
            boolean isSynced = CursorUtils.getBoolean(cursor, "is_synchronized");
            int unsyncedAttachmentCount = 0; // default value, see subquery above
            // A missing unsynced_attachments column leaves the count at 0.
            int unsyncedAttachmentsColIdx = cursor.getColumnIndex("unsynced_attachments");
            if (unsyncedAttachmentsColIdx > -1) {
                unsyncedAttachmentCount = cursor.getInt(unsyncedAttachmentsColIdx);
            }

            View syncStatusView = view.findViewById(R.id.sync_status);
            if (syncStatusView != null) {
                // Priority is draft, then unsynced record, then pending attachments, then synced;
                // for example, a synced record with 2 unsent attachments gets the attachment icon,
                // and tapping it toasts the count 2.
                if (isDraft) {
                    syncStatusView.setBackgroundResource(R.drawable.ic_record_draft);

                } else if (!isSynced) {
                    syncStatusView.setBackgroundResource(R.drawable.ic_record_unsynced);

                } else if (unsyncedAttachmentCount > 0) {
                    syncStatusView.setBackgroundResource(R.drawable.ic_record_attachments);
                    // Copied into a final local so the click lambda can use it.
                    final int count = unsyncedAttachmentCount;

                    syncStatusView.setOnClickListener(v -> {
                        Context c = v.getContext();
                        String toast = c.getResources().getQuantityString(R.plurals.unsynced_attachments, count, count);
                        Toast.makeText(c, toast, Toast.LENGTH_SHORT).show();
                    });

                } else {
                    syncStatusView.setBackgroundResource(R.drawable.ic_record_synced);
                }
            }

            // -1 marks a null updated_at and is passed as is to DateUtils.
            long timestamp = -1;
            // The index is not checked for -1, since updated_at is always in this fragment's
            // projection.
            int updatedAtColumn = cursor.getColumnIndex("updated_at");
            if (!cursor.isNull(updatedAtColumn)) {
                timestamp = cursor.getLong(updatedAtColumn);
            }

            TextView timestampText = view.findViewById(R.id.record_timestamps);
            if (timestampText != null) {
                String stamp = DateUtils.getRelativeTimeSpanString(fragmentContext, timestamp);
                timestampText.setText(stamp);
            }


            // A missing column, a null title or an empty title all fall back to the no_title
            // string.
            String title = null;
            int titleColumn = cursor.getColumnIndex("title");
            if (titleColumn > -1) {
                title = cursor.getString(titleColumn);
            }

            // The long-press handler also reads this view to title the menu.
            TextView titleText = view.findViewById(R.id.record_title);
            if (TextUtils.isEmpty(title)) {
                titleText.setText(R.string.no_title);
            } else {
                titleText.setText(title);
            }

        }

    }

}
