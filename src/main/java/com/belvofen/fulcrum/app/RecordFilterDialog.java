/*
 * Presents a filter editor for one form's records, full screen on phones and as a dialog on
 * tablets. The editor covers an on/off switch, draft and unsynced switches, status options,
 * projects, created-by and updated-by members, and custom filter expressions. Every edit changes
 * the shared mFilterOptions and restarts one cursor loader, whose row count is displayed and whose
 * coordinates become a bounding box. A toolbar menu click commits and saves the options, stores
 * that box on the form and reports the current expressions. Back, cancel, or stopping without
 * applying reports the expressions as they were at onCreate. Hosts call getInstance, then
 * setListener, and optionally setFilterOptions, before showing.
 */
package com.belvofen.fulcrum.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.app.settings.UserSettings;
import com.belvofen.fulcrum.data.RecordCursorLoader;
import com.belvofen.fulcrum.model.Account;
import com.belvofen.fulcrum.model.FilterExpression;
import com.belvofen.fulcrum.model.Form;
import com.belvofen.fulcrum.model.Project;
import com.belvofen.fulcrum.model.field.textual.status.StatusElement;
import com.belvofen.fulcrum.util.DeviceInfo;
import com.belvofen.fulcrum.util.FulcrumLogger;
import com.belvofen.fulcrum.util.JSONUtils;
import com.belvofen.fulcrum.util.RecordFilterOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecordFilterDialog extends ThemedDialogFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * The custom-filter row and the add-rule row both show their dialogs under this one tag.
     */
    private static final String TAG_CUSTOM_FILTER_DIALOG = "CustomFilterDialog";
    private static final String TAG_MEMBER_FILTER_DIALOG = "MemberFilterDialog";
    /**
     * Passed to MemberFilterDialog.getInstance by the created-by row; the updated-by row passes
     * the next constant instead.
     */
    private static final String TAG_MEMBER_CREATED = "MEMBER_CREATED_BY";
    private static final String TAG_MEMBER_UPDATED = "MEMBER_UPDATED_BY";

    /**
     * restartLoader reuses this ID, so a new filter change replaces the pending load and only the
     * latest result reaches onLoadFinished.
     */
    private static final int LOADER_ID = 110;
    /**
     * Bundle key under which onSaveInstanceState stores the options; onCreate prefers that saved
     * copy over user settings.
     */
    private static final String STATE_FILTER_OPTIONS = "mFilterOptions";
    private ContentLoadingProgressBar mProgress;

    private static final String ARG_FORM_ID = "RecordFilterDialog.ARG_FORM_ID";

    private Toolbar mToolbar;
    private OnRecordFilterChangedListener mListener;

    /**
     * Options being edited, handed to the listener on every onRecordFilterChanged call; it is
     * built in onCreate only when neither a saved state nor setFilterOptions supplied one first.
     */
    private RecordFilterOptions mFilterOptions;
    /**
     * Stays true until the toolbar menu applies the filter; onStop reports the original
     * expressions only while it is still true.
     */
    private Boolean mIsResetOptions = true;
    /**
     * Read from ARG_FORM_ID, or -1 when the argument is absent; a negative value skips all form
     * setup in onCreate.
     */
    private long mFormID;
    private TextView mDisplayedCount;
    private TextView mUpdatedByLabel;
    private TextView mCreatedByLabel;
    private ViewGroup mProjectsContainer;
    private ViewGroup mStatusesContainer;
    private TextView mStatusesSectionTitle;
    private ViewGroup mStatusesSection;
    private ViewGroup mMembershipsContainer;
    private ViewGroup mCustomContainer;
    /**
     * Taken from the form's status element in onCreate; onReloadStatuses lists options only when
     * it is true and shows placeholder text otherwise.
     */
    private boolean mIsStatusEnabled;
    private LayoutInflater mRecordFilterDialogLayoutInflater;

    /**
     * Holds whichever member dialog was opened last; each click on a member row replaces it.
     */
    private MemberFilterDialog mMemberFilterDialog;

    /**
     * Live expressions for the form; setFilterExpressions swaps in the caller's list and the
     * long-click delete removes entries from it.
     */
    private ArrayList<FilterExpression> mFilterExpressions = new ArrayList<>();
    /**
     * Shallow clone made in onCreate, reported on revert; the FilterExpression objects themselves
     * are shared with the live list.
     */
    private ArrayList<FilterExpression> mExistingFilterExpressions = new ArrayList<>();
    /**
     * Filled by onRecordCursorLoaded as [south lat, west lng, north lat, east lng] and written to
     * the form when the filter is applied.
     */
    ArrayList<Double> mFilterBounds = new ArrayList<>();

    /**
     * Held as a field so every created-by member dialog is given the same listener instance.
     */
    private final MemberFilterDialog.OnCreatedByMemberFilterOptionsChangedListener mCreatedByMemberFilterListener
            = this::onCreatedByMemberFilterOptionsChanged;

    private final MemberFilterDialog.OnUpdatedByMemberFilterOptionsChangedListener mUpdatedByMemberFilterListener
            = this::onUpdatedByMemberFilterOptionsChanged;

    /**
     * The form ID travels in the arguments Bundle so it is still available after the fragment is
     * recreated.
     */
    public static RecordFilterDialog getInstance(long formId) {
        RecordFilterDialog recordFilterDialog = new RecordFilterDialog();
        Bundle args = new Bundle();
        args.putLong(ARG_FORM_ID, formId);
        recordFilterDialog.setArguments(args);
        return recordFilterDialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Phones get the full-screen theme; tablets keep the default dialog style, and onStart
        // applies the same split.
        if (!DeviceInfo.isTablet(getResources())) {
            int style = DialogFragment.STYLE_NORMAL;
            int theme = R.style.Fulcrum_Theme_FullScreenDialog;

            setStyle(style, theme);
        }

        // A restored options object is used as is, so settings are not read again and edits made
        // before recreation survive.
        if (savedInstanceState != null) {
            RecordFilterOptions options = savedInstanceState.getParcelable(STATE_FILTER_OPTIONS);
            if (options != null)
                mFilterOptions = options;
        }

        Bundle args = getArguments();
        if (args != null) {
            mFormID = args.getLong(ARG_FORM_ID, -1L);
            if (mFormID >= 0) {
                Form form = Form.getForm(mFormID);
                // check if form not exist then pop the fragment
                if (form == null) {
                    // The form no longer exists, so the fragment dismisses itself; the return also
                    // skips the inflater lookup at the end of onCreate.
                    this.dismissAllowingStateLoss();
                    return;
                } else {
                    if (form.getStatusElement() != null)
                        mIsStatusEnabled = form.getStatusElement().isEnabled();

                    // update the filter expressions arraylist
                    mFilterExpressions = form.getFilterExpressions();
                    // Snapshot taken before any edits; resetFilter and onStop report this copy
                    // rather than the live list.
                    mExistingFilterExpressions = (ArrayList<FilterExpression>) mFilterExpressions.clone();

                    // Settings are read only when no options exist yet, so options passed in
                    // through setFilterOptions before onCreate take precedence.
                    if (mFilterOptions == null) {
                        mFilterOptions = new RecordFilterOptions();

                        HashMap<String, Object> filterMapValues = UserSettings.getFilterOptions(getContext());
                        if (filterMapValues != null) {
                            // Get options for the given form
                            HashMap<String, Object> filterOptionBeingEdited = (HashMap<String, Object>) filterMapValues.get(String.valueOf(form.getRowID()));

                            // statuses
                            ArrayList<Object> statuses = JSONUtils.getArrayList(filterOptionBeingEdited, "selectedStatusOptions");
                            // Each of the four lists is skipped when it is absent or empty and
                            // otherwise added item by item into the new options.
                            if (statuses != null && !statuses.isEmpty()) {
                                for (int i = 0; i < statuses.size(); i++) {
                                    mFilterOptions.addStatusOption(JSONUtils.getString(statuses, i));
                                }
                            }

                            // projects
                            ArrayList<Object> projects = JSONUtils.getArrayList(filterOptionBeingEdited, "selectedProjects");
                            if (projects != null && !projects.isEmpty()) {
                                for (int i = 0; i < projects.size(); i++) {
                                    mFilterOptions.addProject(JSONUtils.getLong(projects, i));
                                }
                            }

                            // created by
                            ArrayList<Object> createdBys = JSONUtils.getArrayList(filterOptionBeingEdited, "selectedCreatedByMemberships");
                            if (createdBys != null && !createdBys.isEmpty()) {
                                for (int i = 0; i < createdBys.size(); i++) {
                                    mFilterOptions.addCreatedByMember(JSONUtils.getString(createdBys, i));
                                }
                            }

                            // updated by
                            ArrayList<Object> updatedBys = JSONUtils.getArrayList(filterOptionBeingEdited, "selectedUpdatedByMembers");
                            if (updatedBys != null && !updatedBys.isEmpty()) {
                                for (int i = 0; i < updatedBys.size(); i++) {
                                    mFilterOptions.addUpdatedByMember(JSONUtils.getString(updatedBys, i));
                                }
                            }
                            // Called once after all four lists are loaded, the same call the apply
                            // path makes before saving.
                            mFilterOptions.commitChanges();
                        }
                    }
                }
            }
        }

        // This activity inflater builds every row view in the section builders below.
        mRecordFilterDialogLayoutInflater = getActivity().getLayoutInflater();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A custom Dialog so the Back key can revert edits before closing; the revert needs a
        // listener, but dismissal happens either way.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                if (mListener != null) {
                    resetFilter();
                }
                dismiss();
            }
        };
    }

    /**
     * Used by resetFilter after resetTemp, so the draft, unsynced and enabled flags come from
     * stored settings for this form. Example: a stored entry with draft true, unsynced false and
     * enabled false sets exactly those values. With no settings map, or no entry for this form,
     * the defaults false, false, true apply instead.
     */
    private void checkSaveFilters() {
        Form form = Form.getForm(mFormID);

        // Get all stored user filters
        HashMap<String, Object> filterMapValues = UserSettings.getFilterOptions(getContext());

        // If there are no user filters just check defaults
        if (filterMapValues == null) {
            defaultDraftUnsyncedValues();
            return;
        }

        // Get options for the given form else use default
        HashMap<String, Object> filterOption = (HashMap<String, Object>) filterMapValues.get(String.valueOf(form.getRowID()));
        if (filterOption == null) {
            defaultDraftUnsyncedValues();
            return;
        }

        // Put options in existing fields
        RecordFilterOptions oldFilterOptions = RecordFilterOptions.fromMapValues(filterOption);
        mFilterOptions.setIsDraftFilter(oldFilterOptions.isDraftFilter());
        mFilterOptions.setIsUnsyncedFilter(oldFilterOptions.isUnsyncedFilter());
        mFilterOptions.setEnabled(oldFilterOptions.isEnabled());
    }

    /**
     * Defaults used when nothing is stored: no draft or unsynced restriction, and the filter
     * switched on.
     */
    private void defaultDraftUnsyncedValues() {
        // Set to default values
        mFilterOptions.setIsDraftFilter(false);
        mFilterOptions.setIsUnsyncedFilter(false);
        mFilterOptions.setEnabled(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window exists by onStart, so the phone layout can be stretched to fill the screen
        // and given the slide animation here.
        if (!DeviceInfo.isTablet(getResources())) {
            // fill the screen and set the animations to use on show and hide the dialog
            Dialog dialog = getDialog();
            if (dialog != null) {
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                dialog.getWindow().setWindowAnimations(R.style.Fulcrum_Theme_Slide);
            }
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_record_filter, container, false);

        mToolbar = (Toolbar) v.findViewById(R.id.toolbar);
        mProgress = v.findViewById(R.id.filter_progress);
        // Keeps the progress bar drawn above the sibling views it overlaps.
        mProgress.bringToFront();

        // show/hide based on user settings
        SwitchCompat filterToggleSwitch = v.findViewById(R.id.filter_toggle);
        // Each switch is set before its listener is attached, so showing the stored state does not
        // itself trigger a reload.
        filterToggleSwitch.setChecked(mFilterOptions.isEnabled());
        filterToggleSwitch.setOnCheckedChangeListener(this::onCheckedChanged);

        // show/ hide draft on user settings
        SwitchMaterial isDraftToggleSwitch = v.findViewById(R.id.is_draft);
        isDraftToggleSwitch.setChecked(mFilterOptions.isDraftFilter());
        isDraftToggleSwitch.setOnCheckedChangeListener(this::onDraftCheckedChanged);

        // show/hide unsynced on user settings
        SwitchCompat isUnSyncedToggleSwitch = v.findViewById(R.id.is_unsynced);
        isUnSyncedToggleSwitch.setChecked(mFilterOptions.isUnsyncedFilter());
        isUnSyncedToggleSwitch.setOnCheckedChangeListener(this::onUnsyncedCheckedChanged);

        mStatusesSectionTitle = v.findViewById(R.id.record_status_filter_title);
        mStatusesSection = v.findViewById(R.id.statuses_section);

        mProjectsContainer = v.findViewById(R.id.projects_container);
        mStatusesContainer = v.findViewById(R.id.statuses_container);
        mMembershipsContainer = v.findViewById(R.id.user_container);
        mCustomContainer = v.findViewById(R.id.custom_container);

        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // set title and inflate menu
        mToolbar.setTitle(R.string.record_filter_title);
        mToolbar.inflateMenu(R.menu.fragment_record_filter);

        mDisplayedCount = view.findViewById(R.id.filter_records_count);

        // Any menu item applies the filter. The steps are commit, save to settings under the form
        // ID, store the latest bounds on the form, and notify the listener with the live
        // expressions. Then the reset flag is cleared so onStop does not report the originals, and
        // the fragment reloads and dismisses.
        mToolbar.setOnMenuItemClickListener(item -> {
            mFilterOptions.commitChanges();
            UserSettings.setFilterOptions(getContext(), Long.toString(mFormID), mFilterOptions);

            Form form = Form.getForm(mFormID);
            form.setFilterBoundingBox(mFilterBounds);

            if (mListener != null) {
                mListener.onRecordFilterChanged(mFilterOptions, mFilterExpressions);
            }

            mIsResetOptions = false;
            mFilterOptions.commitChanges();
            reloadData();
            dismiss();
            return true;
        });

        // Builds all four sections; onReloadCustomFilter also starts the first load, which fills
        // the record count.
        onReloadCustomFilter();
        onReloadMemberOptions();
        onReloadProjects();
        onReloadStatuses();
    }

    @Override
    public void onStop() {
        super.onStop();
        ((AppCompatActivity) (getActivity())).getSupportActionBar().show();
        // Without an apply, the listener receives the current options together with the expression
        // snapshot from onCreate.
        if (mIsResetOptions && mListener != null)
            mListener.onRecordFilterChanged(mFilterOptions, mExistingFilterExpressions);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The options are saved as a Parcelable, which onCreate reads back under the same key.
        outState.putParcelable(STATE_FILTER_OPTIONS, mFilterOptions);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // As on Back, the reset needs a listener, which a restored dialog has not been given.
        if (mListener != null) {
            resetFilter();
        }
    }

    /**
     * Order matters: resetTemp drops pending edits, then checkSaveFilters overwrites the three
     * switch flags from storage, and only then is the listener told. Callers check that mListener
     * is non-null before calling this.
     */
    private void resetFilter() {
        // goback to the previous config, ignore change
        mFilterOptions.resetTemp();
        mIsResetOptions = true;
        checkSaveFilters();
        mListener.onRecordFilterChanged(mFilterOptions, mExistingFilterExpressions);
        mListener.isFilterDialogShowed(false);
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        FragmentActivity activity = getActivity();

        // show the loader
        setProgressVisibility(View.VISIBLE);

        LatLngBounds requestBounds = null;
        // The last visible map bounds limit the query only when that setting is on and the host is
        // not SelectRecordLinkActivity.
        if (UserSettings.isMapBoundsFilterEnabled(activity) && !(activity instanceof SelectRecordLinkActivity)) {
            requestBounds = RecordMapFragment.getLastVisibleBounds();
        }

        Form form = Form.getForm(mFormID);
        // The projection asks only for latitude and longitude, so onRecordCursorLoaded reads them
        // as columns 0 and 1.
        return new RecordCursorLoader(activity, Account.getActiveAccount(), form, mFilterOptions, null, null, null, requestBounds, null, new String[]{"latitude", "longitude"});
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        onRecordCursorLoaded(cursor);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
    }

    /**
     * Public so callers can show or hide the progress bar; it needs the content view to have been
     * created.
     */
    public void setProgressVisibility(final int visibility) {
        mProgress.setVisibility(visibility);
    }

    public void reloadData() {
        reloadFilteredRecords();
    }

    public void setListener(OnRecordFilterChangedListener listener) {
        mListener = listener;
    }

    public void setFilterOptions(RecordFilterOptions filterOptions) {
        mFilterOptions = filterOptions;
    }

    /**
     * Replaces both the live list and the form's stored expressions: any existing ones are cleared
     * first, then the given list is added. Later deletions edit the caller's list object directly.
     */
    public void setFilterExpressions(ArrayList<FilterExpression> filterExpressions) {
        mFilterExpressions = filterExpressions;
        Form form = Form.getForm(mFormID);
        if (form != null) {
            if (form.hasFilterExpressions()) {
                form.clearFilterExpressions();
            }
            form.addFilterExpressions(filterExpressions);
        }
    }

    /**
     * The list is kept in filterExpressionsLocal and applied; the rows are rebuilt only when the
     * host activity implements CustomFilterListener.
     */
    public void commitFilterExpressions(ArrayList<FilterExpression> filterExpressions) {
        this.filterExpressionsLocal = filterExpressions;
        setFilterExpressions(filterExpressionsLocal);
        if (getActivity() instanceof CustomFilterDialog.CustomFilterListener)
            onReloadCustomFilter();
    }

    private ArrayList<FilterExpression> filterExpressionsLocal;

    /**
     * Skipped once detached, since the loader manager and views need a live activity.
     */
    private void reloadFilteredRecords() {
        if (getActivity() == null) {
            // Activity is dead; just return
            return;
        }

        LoaderManager.getInstance(this).restartLoader(LOADER_ID, null, this);
    }

    /**
     * Shows the row count and builds a box from every row's coordinates. Example: rows (10, 20)
     * and (12, 18) give [10, 18, 12, 20]. With zero rows, LatLngBounds.Builder.build throws
     * IllegalStateException, which is caught and logged; mFilterBounds then keeps its previous
     * value and the count shows 0. A null cursor also shows 0.
     */
    private void onRecordCursorLoaded(Cursor cursor) {
        int totalCount = 0;
        if (cursor != null) {
            try {
                totalCount = cursor.getCount();

                LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();
                while (cursor.moveToNext()) {
                    double latitude = cursor.getDouble(0);
                    double longitude = cursor.getDouble(1);

                    boundsBuilder.include(new LatLng(latitude, longitude));
                }

                ArrayList<Double> boundingBox = new ArrayList<>();
                boundingBox.add(boundsBuilder.build().southwest.latitude);
                boundingBox.add(boundsBuilder.build().southwest.longitude);
                boundingBox.add(boundsBuilder.build().northeast.latitude);
                boundingBox.add(boundsBuilder.build().northeast.longitude);

                mFilterBounds = boundingBox;

            } catch (Exception e) {
                FulcrumLogger.log(e);
            }
        }

        // Progress is hidden only if it is showing, and the count text is updated on every load,
        // including failed ones.
        if (mProgress.getVisibility() == View.VISIBLE) {
            setProgressVisibility(View.GONE);
        }
        mDisplayedCount.setText(getResources().getQuantityString(R.plurals.record_count, totalCount, totalCount));
    }

    /**
     * The three switch handlers each write one flag and reload, so the count tracks every toggle
     * before anything is applied.
     */
    private void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        mFilterOptions.setEnabled(isChecked);
        reloadData();
    }

    private void onDraftCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        mFilterOptions.setIsDraftFilter(isChecked);
        reloadData();
    }

    private void onUnsyncedCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        mFilterOptions.setIsUnsyncedFilter(isChecked);
        reloadData();
    }

    /**
     * Rebuilds the custom section as one row per expression followed by the add-rule row. It then
     * reloads, since a changed list changes the count.
     */
    private void onReloadCustomFilter() {
        if (mCustomContainer != null) {
            mCustomContainer.removeAllViews();
        }

        if (mFilterExpressions.size() > 0) {
            for (int i = 0; i < mFilterExpressions.size(); i++) {
                View row = getCustomRowView(i, mFilterExpressions.get(i));
                mCustomContainer.addView(row);
            }
        }

        View addCustomFilterRow = getAddCustomFilterRuleRowView();
        mCustomContainer.addView(addCustomFilterRow);
        reloadData();
    }

    /**
     * A project row starts checked when its row ID is among the selected projects; when the
     * account has no projects, an italic placeholder is shown.
     */
    private void onReloadProjects() {
        mProjectsContainer.removeAllViews();

        final List<Project> projects = Project.getProjects(Account.getActiveAccount());
        if (!projects.isEmpty()) {
            for (Project project : projects) {
                boolean isValueChecked = mFilterOptions.getSelectedProjects().contains(project.getRowID());
                View v = getProjectRowView(project, isValueChecked);
                mProjectsContainer.addView(v);
            }
        } else {
            TextView emptyStatusView = new TextView(getActivity());
            emptyStatusView.setText(R.string.empty_projects_info);
            emptyStatusView.setGravity(Gravity.CENTER);
            emptyStatusView.setTypeface(null, Typeface.ITALIC);
            mProjectsContainer.addView(emptyStatusView);
        }
    }

    /**
     * Rebuilding reassigns mCreatedByLabel and mUpdatedByLabel, so the member callbacks always
     * update the rows currently shown.
     */
    private void onReloadMemberOptions() {
        mMembershipsContainer.removeAllViews();

        final View createdByMembershipsView = getCreatedByMembershipOptionsRowView(getResources().getString(R.string.member_created_by));
        mMembershipsContainer.addView(createdByMembershipsView);

        final View updatedByMembershipsView = getUpdatedByMembershipOptionsRowView(getResources().getString(R.string.member_updated_by));
        mMembershipsContainer.addView(updatedByMembershipsView);
    }

    /**
     * There are three outcomes. With status disabled, the container gets placeholder text. With
     * status enabled but no status element, the whole section is hidden. Otherwise the section is
     * shown with the element's label as its title and one checkbox per option, checked when that
     * option's value is selected.
     */
    private void onReloadStatuses() {
        mStatusesContainer.removeAllViews();
        if (mIsStatusEnabled) {
            final StatusElement statusElement = Form.getForm(mFormID).getStatusElement();
            if (statusElement != null) {
                mStatusesSection.setVisibility(View.VISIBLE);

                mStatusesSectionTitle.setText(statusElement.getLabel());
                List<StatusElement.StatusOption> options = statusElement.getOptions();

                if (options != null) {
                    for (StatusElement.StatusOption option : options) {
                        boolean isValueChecked = mFilterOptions.getSelectedStatusOptions().contains(option.getValue());
                        View v = getStatusRowView(option, isValueChecked);
                        mStatusesContainer.addView(v);
                    }
                }
            } else {
                mStatusesSection.setVisibility(View.GONE);
            }
        } else {
            TextView emptyStatusView = new TextView(getActivity());
            emptyStatusView.setText(R.string.empty_status_info);
            emptyStatusView.setGravity(Gravity.CENTER);
            emptyStatusView.setTypeface(null, Typeface.ITALIC);
            mStatusesContainer.addView(emptyStatusView);
        }
    }

    /**
     * The label text is chosen from the expression's value labels. An empty list copies the raw
     * values into the labels, which changes the expression, and joins them. More than one label is
     * joined, so ["a", "b"] becomes "a, b". Exactly one label is used as is.
     */
    private View getCustomRowView(int index, FilterExpression filterExpression) {
        final View row = mRecordFilterDialogLayoutInflater.inflate(R.layout.dialog_record_filter_value, null);

        TextView customLabel = row.findViewById(R.id.value_label);

        String valueLabel = "";
        if (filterExpression.getValueLabel().isEmpty()) {
            filterExpression.setValueLabel(filterExpression.getValue());
            valueLabel = TextUtils.join(", ", filterExpression.getValueLabel());
        } else if (filterExpression.getValueLabel().size() > 1) {
            valueLabel = TextUtils.join(", ", filterExpression.getValueLabel());
        } else {
            valueLabel = filterExpression.getValueLabel().get(0);
        }

        // The string resource is formatted with field, operator label and value, then parsed as
        // HTML.
        customLabel.setText(HtmlCompat.fromHtml(getString(R.string.custom_filter_rule, filterExpression.getField(), filterExpression.getOperatorLabel(), valueLabel), HtmlCompat.FROM_HTML_SEPARATOR_LINE_BREAK_DIV));

        // A tap opens CustomFilterDialog for this row's index and expression, so the edit can
        // replace the right entry.
        customLabel.setOnClickListener(v -> {
            Form form = Form.getForm(mFormID);
            CustomFilterDialog customFilterDialog = CustomFilterDialog.Companion.getInstance(form.getRowID(), index, filterExpression);

            // With showsDialog false, the fragment is not placed in a dialog window of its own.
            customFilterDialog.setShowsDialog(false);

            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

            customFilterDialog.show(fm, TAG_CUSTOM_FILTER_DIALOG);
            ft.commitAllowingStateLoss();
        });

        // A long press asks for confirmation, then removes the expression from both the live list
        // and the form and rebuilds the section, which also reloads the count.
        customLabel.setOnLongClickListener(v -> {
            Form form = Form.getForm(mFormID);
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(getString(R.string.record_filter_delete_message));
            builder.setPositiveButton(getString(R.string.discard), (dialog, which) -> {
                mCustomContainer.removeView(row);
                mFilterExpressions.remove(filterExpression);
                form.removeFilterExpression(filterExpression);
                onReloadCustomFilter();
            });
            builder.setNegativeButton(getString(R.string.cancel), null);
            builder.show();
            return true;
        });

        return row;
    }

    private View getAddCustomFilterRuleRowView() {
        final View row = mRecordFilterDialogLayoutInflater.inflate(R.layout.dialog_record_filter_value, null);
        TextView label = row.findViewById(R.id.value_label);
        label.setText(R.string.add_rule);

        // Opens SelectFieldDialog for this form so a new rule can be started.
        label.setOnClickListener(v -> {
            SelectFieldDialog selectFieldDialog = SelectFieldDialog.Companion.getInstance(mFormID);
            selectFieldDialog.setShowsDialog(false);

            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

            selectFieldDialog.show(fm, TAG_CUSTOM_FILTER_DIALOG);
            ft.commitAllowingStateLoss();
        });

        return row;
    }

    private View getStatusRowView(StatusElement.StatusOption statusOption, boolean isChecked) {
        final View row = mRecordFilterDialogLayoutInflater.inflate(R.layout.dialog_record_filter_checked_item, null);

        // mutate gives this row its own drawable, so coloring it does not recolor the circles in
        // other rows that share the resource.
        GradientDrawable drawable = (GradientDrawable) ContextCompat.getDrawable(getContext(), R.drawable.circle).mutate();
        drawable.setColor(statusOption.getColor());

        CheckBox checkbox = row.findViewById(R.id.label);
        checkbox.setText(statusOption.getLabel());
        checkbox.setChecked(isChecked);
        // The listener is attached after setChecked, so the initial checked state does not count
        // as a change.
        checkbox.setOnCheckedChangeListener((compoundButton, isChecked1) -> onStatusRowValueChanged(statusOption, isChecked1));
        checkbox.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        return row;
    }

    private View getProjectRowView(Project project, boolean isChecked) {
        final View row = mRecordFilterDialogLayoutInflater.inflate(R.layout.dialog_record_filter_checked_item, null);

        CheckBox checkbox = row.findViewById(R.id.label);
        checkbox.setText(project.getName());
        checkbox.setChecked(isChecked);
        // Checking or unchecking the row adds or removes the project and reloads the count.
        checkbox.setOnCheckedChangeListener((compoundButton, isChecked1) -> onProjectRowValueChanged(project, isChecked1));
        return row;
    }

    private View getCreatedByMembershipOptionsRowView(String title) {
        final View row = mRecordFilterDialogLayoutInflater.inflate(R.layout.dialog_record_filter_value, null);
        mCreatedByLabel = row.findViewById(R.id.value_label);

        // With members selected, the label becomes the title plus a count through the plural
        // resource; otherwise it shows only the title.
        if (mFilterOptions.hasCreatedByMembers()) {
            mCreatedByLabel.setText(getResources().getQuantityString(R.plurals.members, mFilterOptions.getSelectedCreatedByMemberships().size(), title, mFilterOptions.getSelectedCreatedByMemberships().size()));
        } else {
            mCreatedByLabel.setText(title);
        }

        // Each tap builds a new member dialog seeded with the current created-by selection and the
        // shared listener.
        mCreatedByLabel.setOnClickListener(v -> {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

            mMemberFilterDialog = MemberFilterDialog.Companion.getInstance(mFormID, TAG_MEMBER_CREATED);
            mMemberFilterDialog.setSelectedCreatedMembers(mFilterOptions.getSelectedCreatedByMemberships());
            mMemberFilterDialog.setCreatedByMemberListener(mCreatedByMemberFilterListener);
            mMemberFilterDialog.setShowsDialog(false);

            mMemberFilterDialog.show(fm, TAG_MEMBER_FILTER_DIALOG);
            ft.commitAllowingStateLoss();
        });

        return row;
    }

    private View getUpdatedByMembershipOptionsRowView(String title) {
        final View row = mRecordFilterDialogLayoutInflater.inflate(R.layout.dialog_record_filter_value, null);
        mUpdatedByLabel = row.findViewById(R.id.value_label);

        if (mFilterOptions.hasUpdatedByMembers()) {
            mUpdatedByLabel.setText(getResources().getQuantityString(R.plurals.members, mFilterOptions.getSelectedUpdatedByMembers().size(), title, mFilterOptions.getSelectedUpdatedByMembers().size()));
        } else {
            mUpdatedByLabel.setText(title);
        }

        // Same as the created-by row, but with the updated-by selection, tag and listener.
        mUpdatedByLabel.setOnClickListener(v -> {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

            mMemberFilterDialog = MemberFilterDialog.Companion.getInstance(mFormID, TAG_MEMBER_UPDATED);
            mMemberFilterDialog.setSelectedUpdatedMembers(mFilterOptions.getSelectedUpdatedByMembers());
            mMemberFilterDialog.setUpdatedByMemberListener(mUpdatedByMemberFilterListener);
            mMemberFilterDialog.setShowsDialog(false);

            mMemberFilterDialog.show(fm, TAG_MEMBER_FILTER_DIALOG);
            ft.commitAllowingStateLoss();
        });

        return row;
    }

    /**
     * Status options are added or removed by option object, while onCreate adds them by stored
     * value string.
     */
    private void onStatusRowValueChanged(StatusElement.StatusOption option, boolean isChecked) {
        if (isChecked) {
            mFilterOptions.addStatusOption(option);
        } else {
            mFilterOptions.removeStatusOption(option);
        }
        reloadData();
    }

    private void onProjectRowValueChanged(Project project, boolean isChecked) {
        if (isChecked) {
            mFilterOptions.addProject(project);
        } else {
            mFilterOptions.removeProject(project);
        }
        reloadData();
    }

    /**
     * The dialog's list replaces the whole selection: reset, then add each entry. Example: three
     * entries give a created-by count of 3 on the label, and an empty list restores the bare
     * title.
     */
    private void onCreatedByMemberFilterOptionsChanged(ArrayList<String> selectedCreatedByMemberships) {
        mFilterOptions.resetCreatedByMembers();

        if (!selectedCreatedByMemberships.isEmpty()) {
            for (String createdBy : selectedCreatedByMemberships) {
                mFilterOptions.addCreatedByMember(createdBy);
            }

            mCreatedByLabel.setText(getResources().getQuantityString(R.plurals.members, mFilterOptions.createdByMemberCount(), getResources().getString(R.string.member_created_by), mFilterOptions.createdByMemberCount()));
        } else {
            mCreatedByLabel.setText(getResources().getString(R.string.member_created_by));
        }
        reloadData();
    }

    /**
     * Mirrors the created-by handler for updated-by members, then reloads.
     */
    private void onUpdatedByMemberFilterOptionsChanged(ArrayList<String> selectedUpdatedByMembers) {
        mFilterOptions.resetUpdatedByMembers();

        if (!selectedUpdatedByMembers.isEmpty()) {
            for (String updatedBy : selectedUpdatedByMembers) {
                mFilterOptions.addUpdatedByMember(updatedBy);
            }

            mUpdatedByLabel.setText(getResources().getQuantityString(R.plurals.members, mFilterOptions.updatedByMemberCount(), getResources().getString(R.string.member_updated_by), mFilterOptions.updatedByMemberCount()));
        } else {
            mUpdatedByLabel.setText(getResources().getString(R.string.member_updated_by));
        }
        reloadData();
    }

    /**
     * onRecordFilterChanged is called on apply, on revert, and from onStop when nothing was
     * applied; isFilterDialogShowed(false) is called only from resetFilter.
     */
    public interface OnRecordFilterChangedListener {
        void isFilterDialogShowed(boolean isShowed);

        void onRecordFilterChanged(RecordFilterOptions filterOptions, ArrayList<FilterExpression> filterExpressions);
    }
}
