/*
 * Hosts the screen that creates, edits, views or duplicates a single record, building the Record
 * from Intent extras and handing it to a root RecordEditorFragment placed in the container. The
 * record, a lazily built ExpressionEngine and pending attachment link changes live in a retained,
 * tag-looked-up StorageFragment, so activity and fragments share them through getRecord,
 * insertAttachment and similar calls. Attachment changes are only staged until
 * persistAttachmentChanges or discardAttachmentChanges writes them and clears the stage. Bottom
 * navigation items are shown per current fragment by configureBottomNavItems, which must run
 * before selectItem dispatches to the cached fragments. Permission results are routed by bit masks
 * in the request code.
 */
package com.belvofen.fulcrum.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.model.DefaultValues;
import com.belvofen.fulcrum.model.FeatureEditState;
import com.belvofen.fulcrum.model.Form;
import com.belvofen.fulcrum.model.Record;
import com.belvofen.fulcrum.model.field.attachment.Attachment;
import com.belvofen.fulcrum.model.field.attachment.audio.AudioRecorderManager;
import com.belvofen.fulcrum.model.javascript.expression.ExpressionEngine;
import com.belvofen.fulcrum.util.FileBasedStateStorage;
import com.belvofen.fulcrum.util.FulcrumLogger;
import com.belvofen.fulcrum.util.JSONUtils;
import com.belvofen.fulcrum.util.LocationUtils;
import com.belvofen.fulcrum.util.PermissionsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class RecordEditorActivity extends LocationListenerActivity {
    /**
     * Tag under which getStorageFragment finds or adds the retained StorageFragment; each lookup
     * depends on it staying the same.
     */
    private static final String TAG_STORAGE_FRAGMENT = "RecordEditorActivity.STORAGE";

    /**
     * Extra keys read in onCreate; a missing long extra reads as -1 and a missing coordinate as
     * NaN, and either counts as absent.
     */
    public static final String EXTRA_FORM_ID = "RecordEditorActivity.EXTRA_FORM_ID";
    public static final String EXTRA_RECORD_ID = "RecordEditorActivity.EXTRA_RECORD_ID";
    public static final String EXTRA_PLACE_LATITUDE = "RecordEditorActivity.LATITUDE";
    public static final String EXTRA_PLACE_LONGITUDE = "RecordEditorActivity.LONGITUDE";
    public static final String EXTRA_RECORD_DEFAULTS = "RecordEditorActivity.EXTRA_RECORD_DEFAULTS";
    public static final String EXTRA_DRAFTS_ALLOWED = "RecordEditorActivity.EXTRA_DRAFTS_ALLOWED";
    public static final String EXTRA_VIEW_ONLY_MODE = "RecordEditorActivity.EXTRA_VIEW_ONLY_MODE";
    public static final String EXTRA_DUPLICATE_ID = "RecordEditorActivity.EXTRA_DUPLICATE_ID";
    public static final String EXTRA_DUPLICATE_LOCATION = "RecordEditorActivity.EXTRA_DUPLICATE_LOCATION";
    public static final String EXTRA_DUPLICATE_VALUES = "RecordEditorActivity.EXTRA_DUPLICATE_VALUES";

    /**
     * Only the form ID is required; with a null location no coordinates are put, so onCreate sees
     * NaN and builds the new record without initial geometry.
     */
    public static Intent getNewRecordIntent(Context context, long formID, LatLng location) {
        Intent intent = new Intent(context, RecordEditorActivity.class);
        intent.putExtra(EXTRA_FORM_ID, formID);

        if (location != null) {
            intent.putExtra(EXTRA_PLACE_LATITUDE, location.latitude);
            intent.putExtra(EXTRA_PLACE_LONGITUDE, location.longitude);
        }

        return intent;
    }

    /**
     * REORDER_TO_FRONT brings an already running editor of this activity to the front instead of
     * stacking another one on top.
     */
    public static Intent getEditRecordIntent(Context context, long formID, long recordID) {
        Intent intent = new Intent(context, RecordEditorActivity.class);
        intent.putExtra(EXTRA_FORM_ID, formID);
        intent.putExtra(EXTRA_RECORD_ID, recordID);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        return intent;
    }

    /**
     * Carries no form ID, so onCreate leaves mFormID at -1 and loads the record by ID alone; the
     * view-only flag is passed on to the root editor fragment.
     */
    public static Intent getEditRecordIntent(Context context, long recordID, boolean asViewOnly) {
        Intent intent = new Intent(context, RecordEditorActivity.class);
        intent.putExtra(EXTRA_RECORD_ID, recordID);
        intent.putExtra(EXTRA_VIEW_ONLY_MODE, asViewOnly);
        return intent;
    }

    /**
     * The duplicate ID takes priority over any record or form ID in onCreate; the two booleans
     * choose whether Record.duplicate copies the place and the values.
     */
    public static Intent getDuplicateRecordIntent(Context context, long recordID, boolean copyPlace, boolean copyValues) {
        Intent intent = new Intent(context, RecordEditorActivity.class);
        intent.putExtra(EXTRA_DUPLICATE_ID, recordID);
        intent.putExtra(EXTRA_DUPLICATE_LOCATION, copyPlace);
        intent.putExtra(EXTRA_DUPLICATE_VALUES, copyValues);

        return intent;
    }

    /**
     * Form from the extras, -1 when absent; the attachment button and the system-type check both
     * read it.
     */
    private long mFormID;
    /**
     * Set only by configureBottomNavItems to the current editor fragment; selectItem sends
     * location, report and delete actions here.
     */
    private RecordEditorFragment mRecordEditorFragment;
    /**
     * Set only by configureBottomNavItems to the current repeatable index fragment; selectItem
     * sends view toggle and add actions here.
     */
    private RepeatableIndexFragment mRepeatableIndexFragment;
    private Button mFormAttachmentCountButton;
    /**
     * Menu item handles cached once in onCreate so configureBottomNavItems can toggle their
     * visibility and enabled state without fresh lookups.
     */
    public BottomNavigationView mBottomNavView;
    // Bottom NavView Menu Items
    private MenuItem mViewToggleMenuItem;
    private MenuItem mSetLocationMenuItem;
    private MenuItem mPrintReportMenuItem;
    private MenuItem mAddRecordMenuItem;
    private MenuItem mDeleteRecordMenuItem;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);

        setContentView(R.layout.activity_basic_bottomnav);
        mFormAttachmentCountButton = findViewById(R.id.btn_attachment_count);

        // Toolbar setup.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.drawable.ic_back_left);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        // Setup our bottom Nav view and menu items
        mBottomNavView = findViewById(R.id.bottomNavViewRecordEditor);
        // Returning true lets the selected item appear selected; the actual work is done in
        // selectItem.
        mBottomNavView.setOnNavigationItemSelectedListener(menuItem -> {
            selectItem(menuItem);
            return true;
        });

        Menu menu = mBottomNavView.getMenu();
        this.mViewToggleMenuItem = menu.findItem(R.id.menu_item_nav_view_toggle);
        this.mSetLocationMenuItem = menu.findItem(R.id.menu_item_set_location);
        this.mPrintReportMenuItem = menu.findItem(R.id.menu_item_print_report);
        this.mAddRecordMenuItem = menu.findItem(R.id.menu_item_add_record);
        this.mDeleteRecordMenuItem = menu.findItem(R.id.menu_item_delete_record);

        // On recreation the retained or restored StorageFragment already holds the record and the
        // FragmentManager restores the editor fragments, so only the form ID and the attachment
        // button are set up again before returning.
        if (state != null) {
            mFormID = getIntent().getLongExtra(EXTRA_FORM_ID, -1);
            onUpdateFormAttachmentCountButton();
            mFormAttachmentCountButton.setOnClickListener(v -> onAttachmentButtonClicked());
            return;
        }

        Record record = null;

        // Sentinels meaning "not supplied": -1 for IDs, NaN for coordinates, null for defaults.
        long recordID = -1;
        long sourceRecordID = -1;
        mFormID = -1;
        double latitude = Double.NaN;
        double longitude = Double.NaN;
        HashMap<String, Object> defaultValues = null;

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            mFormID = extras.getLong(EXTRA_FORM_ID, -1);
            recordID = extras.getLong(EXTRA_RECORD_ID, -1);
            sourceRecordID = extras.getLong(EXTRA_DUPLICATE_ID, -1);
            String jsonString = extras.getString(EXTRA_RECORD_DEFAULTS);
            // A missing defaults string gives null here, which is then passed as is to
            // DefaultValues.applyDefaultValues further down.
            defaultValues = JSONUtils.tryObjectFromJSON(jsonString);
            latitude = extras.getDouble(EXTRA_PLACE_LATITUDE, Double.NaN);
            longitude = extras.getDouble(EXTRA_PLACE_LONGITUDE, Double.NaN);
        }

        onUpdateFormAttachmentCountButton();

        mFormAttachmentCountButton.setOnClickListener(v -> onAttachmentButtonClicked());

        // Both coordinates must be present; one missing coordinate means no initial geometry.
        boolean hasLatLng = !Double.isNaN(latitude) && !Double.isNaN(longitude);

        // Record source priority: duplicate of another record, then an existing record by ID, then
        // a new record for the form; IDs of zero or below are treated as missing.
        if (extras != null && sourceRecordID > 0) {
            record = Record.duplicate(sourceRecordID, extras.getBoolean(EXTRA_DUPLICATE_LOCATION), extras.getBoolean(EXTRA_DUPLICATE_VALUES));
        } else if (recordID > 0) {
            record = Record.getRecord(recordID);
        } else {
            // if it's a new one try to create a record for that form
            if (mFormID > 0) {
                Form form = Form.getForm(mFormID);

                // A form that cannot be found leaves record null, which ends the activity just
                // below.
                if (form != null && hasLatLng) {
                    // if they passed in a lat/lng use it as initial geometry
                    record = new Record(form, LocationUtils.create(latitude, longitude));
                } else if (form != null) {
                    record = new Record(form);
                }
            }
        }

        // terminate the activity if a record could not be generated for any reason
        if (record == null) {
            FulcrumLogger.log(
                new IllegalStateException("A record could not be generated from sourceRecordID: " + sourceRecordID + " recordID: " + recordID + " formID: " + mFormID)
            );

            Toast.makeText(this, R.string.error_editing_record, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        Form form = Form.getForm(mFormID);

        // Forms with a system type get no bottom navigation at all.
        if (form != null && form.getSystemType() != null) {
            mBottomNavView.setVisibility(View.GONE);
        }

        // A record that has not been persisted yet is treated as a new one, including a duplicate.
        boolean newRecord = !record.isPersisted();
        boolean isViewOnly = extras != null && extras.getBoolean(EXTRA_VIEW_ONLY_MODE, false);
        // Drafts default to allowed when the extra is absent, while view-only defaults to off.
        boolean isDraftAllowed = extras != null && extras.getBoolean(EXTRA_DRAFTS_ALLOWED, true);

        RecordEditorFragment fragment = new RecordEditorFragment();
        fragment.setRootEditor(true);
        fragment.setAddMode(newRecord);
        fragment.setViewOnlyMode(isViewOnly);
        fragment.setDraftsAllowed(isDraftAllowed);
        // The editor fragment receives the record here, before any of the defaults below are
        // applied to it.
        fragment.setFeatureStateBeforeEdit(record);

        // apply defaults if suppplied from the Intent
        DefaultValues.applyDefaultValues(record, defaultValues);

        if (newRecord) {
            // apply default sticky values
            DefaultValues.applyStickyDefaults(record.getForm(), record);

            // apply form defaults
            DefaultValues.applyDefaultValues(record.getForm().getElements(), record.getFormValues(), record);
            // The status default from the form's status element is used only when no status has
            // been set by the steps above and the status field is enabled.
            if (record.getRecordStatus() == null && record.isStatusFieldEnabled()) {
                record.setRecordStatus(record.getForm().getStatusElement().getDefaultValue());
            }
        }

        FulcrumLogger.setActiveForm(record.getForm());

        // Stores the record in the StorageFragment, creating it on first use, so the editor
        // fragment can read it after the transaction below.
        setRecord(record);

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Replaces whatever is in the container with the root editor under the "root-editor" tag;
        // no back stack entry is added, so Back from here leaves the activity.
        transaction.replace(com.google.android.material.R.id.container, fragment, "root-editor");
        transaction.commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Tracks the device so that setting the location of a record without one starts at the last known fix.
        if (PermissionsUtils.checkPermissions(this, RecordEditorFragment.REQUEST_LOCATION_PERMISSION)) {
            startLocationUpdates();
        }
    }

    /**
     * A fragment implementing the listener handles Back first and returns true to let the
     * activity's default Back handling proceed; returning false consumes the event.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getCurrentFragment();

        if (fragment instanceof FulcrumActivity.OnBackPressedListener) {
            if (((FulcrumActivity.OnBackPressedListener)fragment).onBackPressed()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        int intermediate;

        // The request code is tested against each mask in turn and only the first matching branch
        // runs, so a code holding several mask bits is handled by the earliest one.
        if ((requestCode & RecordEditorFragment.REQUEST_LOCATION_PERMISSION) == RecordEditorFragment.REQUEST_LOCATION_PERMISSION) {
            if (grantResults.length > 0) {
                boolean isAllGranted = true;
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        isAllGranted = false;
                        break;
                    }
                }
                if (isAllGranted) {
                    startLocationUpdates();
                    return;
                }
            }

            // Denying location, or an empty result, closes the editor rather than continuing
            // without it.
            finish();
            Toast.makeText(this, R.string.permissions_required, Toast.LENGTH_SHORT).show();
        } else if ((requestCode & 0x10) == 0x10) {
            if (grantResults.length > 0) {
                boolean isAllGranted = true;

                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        isAllGranted = false;
                        break;
                    }
                }

                // When all are granted the method returns even if no action matched or the current
                // fragment is not a record editor, so no toast appears in that case.
                if (isAllGranted) {
                    Fragment fragment = getCurrentFragment();
                    if (fragment instanceof RecordEditorFragment) {
                        intermediate = Integer.lowestOneBit(requestCode);
                        if (intermediate == 1) {
                            ((RecordEditorFragment) fragment).startNativeCameraActivity();
                        } else if (intermediate == 2) {
                            ((RecordEditorFragment) fragment).startBarcodeScanner();
                        }
                    }
                    return;
                }
            }

            Toast.makeText(this, R.string.permissions_required, Toast.LENGTH_SHORT).show();
        } else if ((requestCode & 0x80) == 0x80) {
            if (grantResults.length > 0) {
                boolean isAllGranted = true;
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        isAllGranted = false;
                        break;
                    }
                }
                if (isAllGranted) {
                    Fragment fragment = getCurrentFragment();
                    if (fragment instanceof RecordEditorFragment) {
                        intermediate = Integer.lowestOneBit(requestCode);
                        if (intermediate == 1) {
                            ((RecordEditorFragment) fragment).startPhotoGalleryActivity();
                        } else if (intermediate == 2) {
                            ((RecordEditorFragment) fragment).startVideoImportActivity();
                        } else if (intermediate == 4) {
                            ((RecordEditorFragment) fragment).startAudioImportActivity();
                        } else if (intermediate == 8) {
                            ((RecordEditorFragment) fragment).startAnnotateImageActivity();
                        }
                    }
                    return;
                }
            }
            Toast.makeText(this, R.string.permissions_required, Toast.LENGTH_SHORT).show();
        } else if ((requestCode & RecordEditorFragment.REQUEST_AUDIO_RECORD) == RecordEditorFragment.REQUEST_AUDIO_RECORD) {
            // 0x20 is the microphone, asked before recording an audio field.
            Fragment fragment = getCurrentFragment();
            // Only the first grant result is checked in this branch.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && fragment instanceof RecordEditorFragment) {
                ((RecordEditorFragment) fragment).startAudioRecordActivity();
                return;
            }
            Toast.makeText(this, R.string.permissions_required, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The engine is created lazily by the StorageFragment and shared until releaseExpressionEngine
     * is called.
     */
    public ExpressionEngine getExpressionEngine() {
        return getStorageFragment().getExpressionEngine();
    }

    public void releaseExpressionEngine() {
        getStorageFragment().releaseExpressionEngine();
    }

    public Record getRecord() {
        return getStorageFragment().getRecord();
    }

    public long getFormID() {
        return mFormID;
    }

    /**
     * Looks the form up by the given ID on every call rather than reusing mFormID.
     */
    public String getSystemType(long formID) {
        return Form.getForm(formID).getSystemType();
    }

    /**
     * Detaches rather than removes the current fragment and adds the back stack entry, so Back
     * reattaches it with its view rebuilt. If commit throws IllegalStateException, such as after
     * state has been saved, the error is only logged and the new fragment is not shown.
     */
    public void pushFragment(Fragment currentFragment, Fragment nextFragment, String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.detach(currentFragment);
        transaction.add(com.google.android.material.R.id.container, nextFragment, tag);
        transaction.addToBackStack(null);
        try {
            transaction.commit();
        } catch (IllegalStateException e) {
            FulcrumLogger.log(e);
        }
    }

    public void insertAttachment(Attachment attachment) {
        getStorageFragment().insertAttachment(attachment);
    }

    public void removeAttachment(Attachment attachment) {
        getStorageFragment().removeAttachment(attachment);
    }

    /**
     * Brings the staged attachment links back in line with an earlier edit state by diffing media
     * IDs. Example: current {a, b} and original {b, c} give removed {a} and inserted {c}; IDs with
     * no matching Attachment are skipped, and the result is saved at once.
     */
    public void restoreAttachments(FeatureEditState back) {
        Set<String> current = getRecord().getFormValues().getMediaValues();
        Set<String> original = back.getFormValues().getMediaValues();

        HashSet<String> removed = new HashSet<>(current);
        HashSet<String> inserted = new HashSet<>(original);

        removed.removeAll(original);
        inserted.removeAll(current);

        String remoteID;
        Attachment attachment;

        for (String item : removed) {
            remoteID = item;
            attachment = Attachment.findByRemoteID(remoteID);
            if (attachment != null) {
                removeAttachment(attachment);
            }
        }

        for (String item : inserted) {
            remoteID = item;
            attachment = Attachment.findByRemoteID(remoteID);
            if (attachment != null) {
                insertAttachment(attachment);
            }
        }

        persistAttachmentChanges();
    }

    /**
     * Commits the staged changes: inserted attachments are linked to the current record and saved,
     * removed ones have their record ID cleared and saved, then every staging set is emptied.
     */
    public void persistAttachmentChanges() {
        for (Attachment item : getStorageFragment().getInsertedAttachments()) {
            item.setRecord(getRecord());
            item.save();
        }

        for (Attachment item : getStorageFragment().getRemovedAttachments()) {
            item.setRecordID(null);
            item.save();
        }

        getStorageFragment().clearAttachments();
    }

    /**
     * Reverts a session: attachments inserted, or inserted and later removed, are unlinked from
     * any record; attachments that were already linked and only marked removed keep their link,
     * since the removed set is just cleared.
     */
    public void discardAttachmentChanges() {
        for (Attachment item : getStorageFragment().getInsertedAttachments()) {
            item.setRecordID(null);
            item.save();
        }

        for (Attachment item : getStorageFragment().getAddRemovedAttachments()) {
            item.setRecordID(null);
            item.save();
        }

        getStorageFragment().clearAttachments();
    }

    public BottomNavigationView getBottomNavView() {
        return this.mBottomNavView;
    }

    /**
     * Conditions are applied in sequence and the later ones only hide, so an item stays visible
     * only if no check turns it off. Example: a nested editor with geometry enabled ends with set
     * location, print and delete all hidden.
     */
    public void configureBottomNavItems() {
        // Caching the current fragment here is what selectItem relies on; until this runs for a
        // fragment type, the matching field stays null.
        if (getCurrentFragment() instanceof RecordEditorFragment) {
            this.mRecordEditorFragment = (RecordEditorFragment) getCurrentFragment();
            // Hide repeatable index items
            this.mViewToggleMenuItem.setVisible(false);
            this.mAddRecordMenuItem.setVisible(false);

            // Enable/disable and show/hide record editor-specific items based on configuration
            this.mSetLocationMenuItem.setEnabled(true);
            this.mSetLocationMenuItem.setVisible(true);
            this.mPrintReportMenuItem.setVisible(true);
            this.mPrintReportMenuItem.setEnabled(true);
            this.mDeleteRecordMenuItem.setVisible(true);
            this.mDeleteRecordMenuItem.setEnabled(true);

            if (!mRecordEditorFragment.isRootEditor()) {
                // Within nested record editors
                this.mSetLocationMenuItem.setVisible(false);
                this.mSetLocationMenuItem.setEnabled(false);

                this.mPrintReportMenuItem.setVisible(false);
                this.mPrintReportMenuItem.setEnabled(false);

                this.mDeleteRecordMenuItem.setVisible(false);
                this.mDeleteRecordMenuItem.setEnabled(false);
            }

            if (!mRecordEditorFragment.isRecordEditor()) {
                // Not an actual record editor
                this.mPrintReportMenuItem.setVisible(false);
                this.mPrintReportMenuItem.setEnabled(false);

                this.mDeleteRecordMenuItem.setVisible(false);
                this.mDeleteRecordMenuItem.setEnabled(false);
            }

            if (!mRecordEditorFragment.isGeometryEnabled()) {
                // Geometry disabled
                this.mSetLocationMenuItem.setVisible(false);
                this.mSetLocationMenuItem.setEnabled(false);

                this.mDeleteRecordMenuItem.setVisible(false);
                this.mDeleteRecordMenuItem.setEnabled(false);
            }

        } else if (getCurrentFragment() instanceof RepeatableIndexFragment) {
            this.mRepeatableIndexFragment = (RepeatableIndexFragment) getCurrentFragment();
            // Show repeatable index items
            this.mViewToggleMenuItem.setVisible(true);

            // Hide record editor-specific items
            this.mSetLocationMenuItem.setVisible(false);
            this.mPrintReportMenuItem.setVisible(false);
            this.mDeleteRecordMenuItem.setVisible(false);
            this.mAddRecordMenuItem.setVisible(true);
        }

    }

    private void setRecord(Record record) {
        getStorageFragment().setRecord(record);
    }

    /**
     * Returns the existing fragment by tag, or creates a headless retained one. Committing now,
     * then running pending transactions, makes it findable by tag on the very next call, so
     * repeated calls in one pass never add a second instance.
     */
    private StorageFragment getStorageFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(TAG_STORAGE_FRAGMENT);

        if (fragment != null) {
            return (StorageFragment) fragment;
        }

        StorageFragment storageFragment = new StorageFragment();
        // Retained instances survive configuration changes with their fields, so the record and
        // engine are not rebuilt on rotation.
        storageFragment.setRetainInstance(true);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(storageFragment, TAG_STORAGE_FRAGMENT);
        transaction.commitNowAllowingStateLoss();

        fragmentManager.executePendingTransactions();

        return storageFragment;
    }

    private void onUpdateFormAttachmentCountButton() {
        // Does nothing when no form ID is known, as with the view-only edit Intent.
        if (getFormID() > 0) {
            Form form = Form.getForm(getFormID());
            View shadow = findViewById(R.id.shadow);

            // With reference files the count button and its shadow are shown and the toolbar
            // elevation is set to 0; otherwise both are hidden and elevation is set to 6.
            if (form != null && form.getAttachmentCount() > 0) {
                mFormAttachmentCountButton.setText(getResources().getString(R.string.attachments_reference_files, form.getAttachmentCount()));
                mFormAttachmentCountButton.setVisibility(View.VISIBLE);
                shadow.setVisibility(View.VISIBLE);

                if (getSupportActionBar() != null) {
                    getSupportActionBar().setElevation(0);
                }
            } else {
                mFormAttachmentCountButton.setVisibility(View.GONE);
                shadow.setVisibility(View.GONE);

                if (getSupportActionBar() != null) {
                    getSupportActionBar().setElevation(6);
                }
            }
        }
    }

    private void onAttachmentButtonClicked() {
        Intent intent = new Intent(this, FormAttachmentActivity.class);
        // The form ID is passed under the plain "FORM_ID" key rather than one of the extra
        // constants above.
        intent.putExtra("FORM_ID", this.getFormID());
        startActivity(intent);
    }

    /**
     * Dispatches to the fragment cached by configureBottomNavItems; unknown IDs are only logged.
     */
    private void selectItem(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_item_nav_view_toggle:
                mRepeatableIndexFragment.onToggleViewModeOptionSelected();
                break;
            case R.id.menu_item_set_location:
                mRecordEditorFragment.onSetLocationMenuItemSelected();
                break;
            case R.id.menu_item_print_report:
                mRecordEditorFragment.onPrintReportMenuItemSelected();
                break;
            case R.id.menu_item_add_record:
                mRepeatableIndexFragment.onAddNewItemOptionSelected(null);
                break;
            case R.id.menu_item_delete_record:
                mRecordEditorFragment.onDeleteItemSelected();
                break;
            default:
                FulcrumLogger.log("Unknown selected item");
        }
    }

    /**
     * Headless fragment holding the record, the expression engine and three staging sets for
     * attachment link changes. On save, only the record, inserted set and removed set are written;
     * the engine is rebuilt on demand.
     */
    public static class StorageFragment extends FulcrumFragment {
        private static final String STATE_HAS_RECORD = "STATE_HAS_RECORD";
        private static final String STATE_RECORD = "STATE_RECORD";
        private static final String STATE_FILE_SAVED_STORAGE = "STATE_FILE_SAVED_STORAGE";
        private static final String STATE_INSERT_ATTACHMENTS = "STATE_INSERT_ATTACHMENTS";
        private static final String STATE_REMOVE_ATTACHMENTS = "STATE_REMOVE_ATTACHMENTS";

        private Record mRecord;

        private ExpressionEngine mExpressionEngine;
        /**
         * Attachments to link to the record on persist.
         */
        private final Set<Attachment> mInsertAttachments = new HashSet<>();
        /**
         * Attachments that were inserted and later removed in the same session;
         * discardAttachmentChanges unlinks these.
         */
        private final Set<Attachment> mAddRemovedAttachments = new HashSet<>();
        /**
         * Attachments to unlink on persist, including any also recorded in the add-removed set.
         */
        private final Set<Attachment> mRemoveAttachments = new HashSet<>();

        public StorageFragment() {
        }

        @Override
        public void onCreate(Bundle state) {
            super.onCreate(state);

            if (state != null) {
                // A flag of 1 means the record was written to file storage; if that storage is
                // missing the record stays null and only a log entry is made.
                if (state.getInt(STATE_HAS_RECORD) == 1) {
                    FileBasedStateStorage storage = (FileBasedStateStorage) state.getParcelable(STATE_FILE_SAVED_STORAGE);
                    if (storage != null) {
                        mRecord = (Record) storage.get(STATE_RECORD);
                    } else {
                        FulcrumLogger.log("FileBasedStateStorage was null");
                    }
                }

                ArrayList<Attachment> insertAttachments = state.getParcelableArrayList(STATE_INSERT_ATTACHMENTS);
                if (insertAttachments != null) {
                    mInsertAttachments.addAll(insertAttachments);
                }

                ArrayList<Attachment> removeAttachments = state.getParcelableArrayList(STATE_REMOVE_ATTACHMENTS);
                if (removeAttachments != null) {
                    mRemoveAttachments.addAll(removeAttachments);
                }
            }
        }

        @Override
        public void onSaveInstanceState(Bundle state) {
            super.onSaveInstanceState(state);

            if (mRecord == null) {
                state.putInt(STATE_HAS_RECORD, 0);
            } else {
                state.putInt(STATE_HAS_RECORD, 1);
                // Store the record in a file and keep only a reference to it in the bundle.
                FileBasedStateStorage storage = new FileBasedStateStorage(getActivity());
                storage.store(STATE_RECORD, mRecord);

                state.putParcelable(STATE_FILE_SAVED_STORAGE, storage);
            }

            state.putParcelableArrayList(STATE_INSERT_ATTACHMENTS, new ArrayList<>(mInsertAttachments));
            state.putParcelableArrayList(STATE_REMOVE_ATTACHMENTS, new ArrayList<>(mRemoveAttachments));
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Clears the shared audio recorder state when this fragment is finally destroyed,
            // which for a retained fragment is when the activity finishes rather than on rotation.
            AudioRecorderManager.INSTANCE.clear();
        }

        public Record getRecord() {
            return mRecord;
        }

        public void setRecord(Record record) {
            mRecord = record;
        }

        /**
         * Inserting an attachment cancels any pending removal of it; an entry in the add-removed
         * set is left as it is.
         */
        public void insertAttachment(Attachment attachment) {
            mInsertAttachments.add(attachment);
            mRemoveAttachments.remove(attachment);
        }

        /**
         * Null is ignored; an attachment inserted earlier in this session is moved to the
         * add-removed set, and every removed attachment is also added to the remove set.
         */
        public void removeAttachment(Attachment attachment) {
            if (attachment == null) {
                return;
            }

            if (mInsertAttachments.contains(attachment)) {
                mAddRemovedAttachments.add(attachment);
                mInsertAttachments.remove(attachment);
            }

            mRemoveAttachments.add(attachment);
        }

        public void clearAttachments() {
            mInsertAttachments.clear();
            mAddRemovedAttachments.clear();
            mRemoveAttachments.clear();
        }

        public Set<Attachment> getInsertedAttachments() {
            return mInsertAttachments;
        }

        public Set<Attachment> getAddRemovedAttachments() {
            return mAddRemovedAttachments;
        }

        public Set<Attachment> getRemovedAttachments() {
            return mRemoveAttachments;
        }

        /**
         * Created on first request with the current activity and reused until released.
         */
        public ExpressionEngine getExpressionEngine() {
            if (mExpressionEngine != null) {
                return mExpressionEngine;
            }

            mExpressionEngine = new ExpressionEngine(getActivity());
            return mExpressionEngine;
        }

        /**
         * Detaches the listener before release and nulls the field, so the next
         * getExpressionEngine builds a fresh engine; calling it twice is harmless.
         */
        public void releaseExpressionEngine() {
            if (mExpressionEngine != null) {
                mExpressionEngine.setExpressionEngineListener(null);
                mExpressionEngine.release();
                mExpressionEngine = null;
            }
        }
    }
}
