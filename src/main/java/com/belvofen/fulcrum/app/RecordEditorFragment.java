/*
 * Edits one feature's form values in a column of field views built from an element container, and
 * hands the result either to the database or to a target fragment. Hosts call the setters before
 * the fragment is attached, and onCreate restores the same state from the Bundle and a
 * FileBasedStateStorage. createRow builds one row per element and stores it in mRows, and the
 * views that take values also go into mElementViews. Every edit, whether typed, picked in a dialog
 * or returned from another activity, goes through setFormValue, which writes the feature,
 * refreshes the view and then runs runCalculations and applyConditions. A dialog or activity that
 * answers later works on the element held in mMediaElement and on the key and file held in
 * mAttachmentKey and mAttachmentUri, which onActivityResult checks before acting.
 */
package com.belvofen.fulcrum.app;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.app.util.CustomWarningAlertDialog;
import com.belvofen.fulcrum.app.util.CustomWarningAlertDialogKt;
import com.belvofen.fulcrum.databinding.FragmentRecordEditorBinding;
import com.belvofen.fulcrum.model.Account;
import com.belvofen.fulcrum.model.DefaultValues;
import com.belvofen.fulcrum.model.Feature;
import com.belvofen.fulcrum.model.FeatureEditState;
import com.belvofen.fulcrum.model.FormValue;
import com.belvofen.fulcrum.model.FormValueContainer;
import com.belvofen.fulcrum.model.Record;
import com.belvofen.fulcrum.model.Role;
import com.belvofen.fulcrum.model.field.Element;
import com.belvofen.fulcrum.model.field.ElementContainer;
import com.belvofen.fulcrum.model.field.LabelElement;
import com.belvofen.fulcrum.model.field.SectionElement;
import com.belvofen.fulcrum.model.field.address.AddressElement;
import com.belvofen.fulcrum.model.field.address.AddressValue;
import com.belvofen.fulcrum.model.field.attachment.Attachment;
import com.belvofen.fulcrum.model.field.attachment.MediaItemValue;
import com.belvofen.fulcrum.model.field.attachment.MediaValue;
import com.belvofen.fulcrum.model.field.attachment.audio.Audio;
import com.belvofen.fulcrum.model.field.attachment.audio.AudioElement;
import com.belvofen.fulcrum.model.field.attachment.audio.AudioValue;
import com.belvofen.fulcrum.model.field.attachment.photo.Photo;
import com.belvofen.fulcrum.model.field.attachment.photo.PhotoElement;
import com.belvofen.fulcrum.model.field.attachment.photo.PhotoItemValue;
import com.belvofen.fulcrum.model.field.attachment.photo.PhotoValue;
import com.belvofen.fulcrum.model.field.attachment.record.RecordAttachmentElement;
import com.belvofen.fulcrum.model.field.attachment.record.RecordAttachmentItemValue;
import com.belvofen.fulcrum.model.field.attachment.record.RecordAttachmentValue;
import com.belvofen.fulcrum.model.field.attachment.signature.Signature;
import com.belvofen.fulcrum.model.field.attachment.signature.SignatureElement;
import com.belvofen.fulcrum.model.field.attachment.signature.SignatureValue;
import com.belvofen.fulcrum.model.field.attachment.video.Video;
import com.belvofen.fulcrum.model.field.attachment.video.VideoElement;
import com.belvofen.fulcrum.model.field.attachment.video.VideoValue;
import com.belvofen.fulcrum.model.field.choice.ChoiceElement;
import com.belvofen.fulcrum.model.field.choice.ChoiceValue;
import com.belvofen.fulcrum.model.field.classification.ClassificationElement;
import com.belvofen.fulcrum.model.field.classification.ClassificationValue;
import com.belvofen.fulcrum.model.field.recordlink.RecordLinkDefault;
import com.belvofen.fulcrum.model.field.recordlink.RecordLinkElement;
import com.belvofen.fulcrum.model.field.recordlink.RecordLinkItemValue;
import com.belvofen.fulcrum.model.field.recordlink.RecordLinkValue;
import com.belvofen.fulcrum.model.field.repeatable.RepeatableElement;
import com.belvofen.fulcrum.model.field.repeatable.RepeatableValue;
import com.belvofen.fulcrum.model.field.temporal.date.DateElement;
import com.belvofen.fulcrum.model.field.temporal.date.DateValue;
import com.belvofen.fulcrum.model.field.temporal.time.TimeElement;
import com.belvofen.fulcrum.model.field.temporal.time.TimeValue;
import com.belvofen.fulcrum.model.field.textual.barcode.BarcodeElement;
import com.belvofen.fulcrum.model.field.textual.barcode.BarcodeValue;
import com.belvofen.fulcrum.model.field.textual.calculated.CalculatedElement;
import com.belvofen.fulcrum.model.field.textual.calculated.CalculatedValue;
import com.belvofen.fulcrum.model.field.textual.hyperlink.HyperlinkElement;
import com.belvofen.fulcrum.model.field.textual.status.StatusElement;
import com.belvofen.fulcrum.model.field.textual.text.TextElement;
import com.belvofen.fulcrum.model.field.textual.yesno.YesNoElement;
import com.belvofen.fulcrum.model.field.textual.yesno.YesNoValue;
import com.belvofen.fulcrum.model.javascript.expression.ExpressionEngine;
import com.belvofen.fulcrum.model.validation.Condition;
import com.belvofen.fulcrum.model.validation.FeatureValidationError;
import com.belvofen.fulcrum.model.validation.FeatureValidator;
import com.belvofen.fulcrum.util.AlertUtils;
import com.belvofen.fulcrum.util.ElementUtils;
import com.belvofen.fulcrum.util.FileBasedStateStorage;
import com.belvofen.fulcrum.util.IntentUtils;
import com.belvofen.fulcrum.util.JSONUtils;
import com.belvofen.fulcrum.util.PermissionsUtils;
import com.belvofen.fulcrum.view.ElementView;
import com.belvofen.fulcrum.view.HyperlinkElementView;
import com.belvofen.fulcrum.view.NestedSectionElementView;
import com.belvofen.fulcrum.view.RecordLinkElementView;
import com.belvofen.fulcrum.view.RepeatableElementView;
import com.belvofen.fulcrum.view.SignatureElementView;
import com.belvofen.fulcrum.view.TextElementView;
import com.belvofen.fulcrum.view.TimeElementView;
import com.belvofen.fulcrum.view.YesNoElementView;
import com.belvofen.fulcrum.view.media.MediaElementView;
import com.belvofen.fulcrum.view.media.audio.AudioElementView;
import com.belvofen.fulcrum.view.media.photo.PhotoElementView;
import com.belvofen.fulcrum.view.media.record.RecordAttachmentElementView;
import com.belvofen.fulcrum.view.media.video.VideoElementView;
import com.journeyapps.barcodescanner.CaptureActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The classic editor of one record, one repeatable item or one drill-down section of either. It
 * lays out the container's elements as field views, keeps conditions and calculated fields up to
 * date while values change, validates and saves. A nested editor (section) shares its parent's
 * feature; a repeatable item's editor reports to its target fragment (RecordEditorFragmentListener).
 */
public class RecordEditorFragment extends FulcrumFragment implements ElementView.ElementViewListener,
        FulcrumActivity.OnBackPressedListener, RepeatableIndexFragment.RepeatableIndexFragmentListener {

    // Request codes; the permission ones are routed back by RecordEditorActivity.
    public static final int REQUEST_LOCATION_PERMISSION = 0x40;
    /**
     * Every code here is distinct, so the switch in onActivityResult can tell results apart. The
     * camera, barcode, import, audio-record and annotate codes also go to
     * PermissionsUtils.checkPermissionsAndRequest, so one number names both the permission prompt
     * and the later result.
     */
    public static final int REQUEST_CAMERA = 0x11;
    public static final int REQUEST_BARCODE = 0x12;
    public static final int REQUEST_PHOTO_GALLERY = 0x81;
    public static final int REQUEST_VIDEO_IMPORT = 0x82;
    public static final int REQUEST_AUDIO_IMPORT = 0x84;
    public static final int REQUEST_ANNOTATE_IMAGE = 0x88;
    /**
     * These codes are used only inside this fragment, for activities it starts itself without a
     * permission check of its own.
     */
    private static final int REQUEST_RECORD_LINK = 0x101;
    private static final int REQUEST_SET_LOCATION = 0x102;
    private static final int REQUEST_VIDEO_CAPTURE = 0x103;
    public static final int REQUEST_AUDIO_RECORD = 0x20;
    private static final int REQUEST_SIGNATURE = 0x104;
    private static final int REQUEST_RECORD_ATTACHMENT = 0x105;

    /**
     * One tag is shared by every dialog this fragment shows through the parent fragment manager.
     */
    private static final String TAG_FIELD_DIALOG = "RecordEditorFragment.FIELD_DIALOG";
    /**
     * Most keys name Bundle entries; STATE_FEATURE, STATE_CONDITIONAL_VALUES and
     * STATE_FEATURE_STATE_BEFORE_EDIT instead name entries inside the FileBasedStateStorage that
     * is put in the Bundle under STATE_FILE_SAVED_STORAGE.
     */
    private static final String STATE_ROOT_EDITOR = "STATE_ROOT_EDITOR";
    private static final String STATE_ADD_MODE = "STATE_ADD_MODE";
    private static final String STATE_VIEW_ONLY_MODE = "STATE_VIEW_ONLY_MODE";
    private static final String STATE_DRAFTS_ALLOWED = "STATE_DRAFTS_ALLOWED";
    private static final String STATE_ELEMENT_CONTAINER = "STATE_ELEMENT_CONTAINER";
    private static final String STATE_FEATURE = "STATE_FEATURE";
    private static final String STATE_CONDITIONAL_VALUES = "STATE_CONDITIONAL_VALUES";
    private static final String STATE_FEATURE_STATE_BEFORE_EDIT = "STATE_FEATURE_STATE_BEFORE_EDIT";
    private static final String STATE_FILE_SAVED_STORAGE = "STATE_FILE_SAVED_STORAGE";
    private static final String STATE_MEDIA_ELEMENT_KEY = "STATE_MEDIA_ELEMENT_KEY";
    private static final String STATE_ATTACHMENT_KEY = "STATE_ATTACHMENT_KEY";
    private static final String STATE_ATTACHMENT_URI = "STATE_ATTACHMENT_URI";

    /**
     * The feature under edit. It is null for the root record editor, so getFeature falls back to
     * the activity's record, and a drill-down section editor holds the same instance as its
     * parent.
     */
    private Feature mFeature;
    /**
     * Null means the record's form. A SectionElement means a drill-down section, and a
     * RepeatableElement means one item of a repeatable.
     */
    private ElementContainer mElementContainer;
    /**
     * Values of the enclosing record or item, merged in by getValuesForConditions. It is null for
     * the root editor.
     */
    private FormValueContainer mParentValuesForConditions;
    /**
     * The baseline that hasChanges compares against and that discard restores.
     */
    private FeatureEditState mFeatureStateBeforeEdit;
    /**
     * In add mode save skips the update-records role check, and the flag is passed on to
     * onFeatureEdited.
     */
    private boolean mAddMode;
    /**
     * View-only mode makes every field view read-only, hides the save menu and lets back leave
     * without asking.
     */
    private boolean mViewOnlyMode;
    private boolean mDraftsAllowed;
    private boolean mRootEditor;
    private ArrayList<Location> mRepeatablesLocations;

    /**
     * Only views that take a value are kept here, keyed by element key in layout order.
     * setFormValue and runCalculations push new values into these views, and onDestroyView
     * releases them.
     */
    private final Map<String, ElementView<?>> mElementViews = new LinkedHashMap<>();
    // Every row by its element, including labels and inline sections, for conditional visibility.
    private final Map<Element, View> mRows = new LinkedHashMap<>();
    /**
     * The field waiting for a dialog or an activity result. Each case in onActivityResult checks
     * its type first, so a result for another kind of field is ignored. Across recreation it is
     * saved by key and found again with findElement.
     */
    private Element mMediaElement;
    /**
     * The photo item being annotated. It is not part of the saved state, so after recreation an
     * annotate result fails the non-null check and is dropped.
     */
    private MediaItemValue mMediaItem;
    /**
     * A UUID made before capture starts; the attachment created from the result uses it as its
     * key.
     */
    private String mAttachmentKey;
    /**
     * The file that the camera or the signature pad writes into, prepared before the activity is
     * launched.
     */
    private Uri mAttachmentUri;
    /**
     * The field's attachment items as they were when the attachment screen opened, used to tell
     * items imported in this visit from ones the field already held.
     */
    private ArrayList<RecordAttachmentItemValue> mRecordAttachmentsBefore;

    // Setters used by the hosts before the fragment is attached.

    public void setCurrentFeature(Feature feature) {
        mFeature = feature;
    }

    public void setElementContainer(ElementContainer container) {
        mElementContainer = container;
    }

    public void setParentValuesForConditions(FormValueContainer values) {
        mParentValuesForConditions = values;
    }

    /**
     * The baseline is built from the feature as it is now. onCreate builds its own baseline only
     * when none was set here or restored.
     */
    public void setFeatureStateBeforeEdit(Feature feature) {
        mFeatureStateBeforeEdit = new FeatureEditState(feature);
    }

    public void setAddMode(boolean addMode) {
        mAddMode = addMode;
    }

    public void setViewOnlyMode(boolean viewOnlyMode) {
        mViewOnlyMode = viewOnlyMode;
    }

    public void setDraftsAllowed(boolean draftsAllowed) {
        mDraftsAllowed = draftsAllowed;
    }

    public void setRootEditor(boolean rootEditor) {
        mRootEditor = rootEditor;
    }

    public boolean isRootEditor() {
        return mRootEditor;
    }

    /**
     * Item editors hold a non-Record feature, so this is false for them. Drill-down sections of a
     * record share the record, so it is true for those.
     */
    public boolean isRecordEditor() {
        return getFeature() instanceof Record;
    }

    /**
     * A repeatable item follows its repeatable's flag. Otherwise the flag is taken only when the
     * container is the form object itself, so a drill-down section of a record gives false even
     * when the form has geometry.
     */
    public boolean isGeometryEnabled() {
        ElementContainer container = getElementContainer();
        if (container instanceof RepeatableElement) {
            return ((RepeatableElement) container).isGeometryEnabled();
        }
        return container == getRecord().getForm() && getRecord().getForm().isGeometryEnabled();
    }

    public void setCurrentRepeatablesLocation(ArrayList<Location> locations) {
        mRepeatablesLocations = locations;
    }

    /**
     * The host must be a RecordEditorActivity; any other host fails the cast.
     */
    private RecordEditorActivity getEditorActivity() {
        return (RecordEditorActivity) getActivity();
    }

    private Record getRecord() {
        return getEditorActivity().getRecord();
    }

    private Feature getFeature() {
        return mFeature != null ? mFeature : getRecord();
    }

    private ElementContainer getElementContainer() {
        return mElementContainer != null ? mElementContainer : getRecord().getForm();
    }

    /**
     * The values that conditions and expressions see: the parent's values merged with this
     * feature's, so a repeatable item's fields can depend on the record's.
     */
    private FormValueContainer getValuesForConditions() {
        // Without parent values the feature's own container is returned as is. With them, a copy
        // takes the merge, so the parent's values never end up in the feature's stored values.
        if (mParentValuesForConditions == null) {
            return getFeature().getFormValues();
        }
        FormValueContainer values = getFeature().getFormValues().copy();
        values.mergeValues(mParentValuesForConditions);
        return values;
    }

    /**
     * This is a linear search over the container's elements flattened through sections, and it
     * returns null when no element has the key. The key must not be null.
     */
    private Element findElement(String key) {
        for (Element element : ElementUtils.flattenElements(getElementContainer().getElements()).values()) {
            if (key.equals(element.getKey())) {
                return element;
            }
        }
        return null;
    }

    /**
     * When the form has no option for the status value, the raw value is shown.
     */
    private static String getStatusLabel(Record record) {
        StatusElement.StatusOption option = record.getForm().getStatusElement().getOption(record.getRecordStatus());
        return option != null ? option.getLabel() : record.getRecordStatus();
    }

    private static Role getRole() {
        return Account.getActiveAccount().getRole();
    }

    /**
     * Shows the permissions alert for the key when the account's role does not allow the action.
     */
    private boolean isAllowedByRole(boolean allowed, String permissionKey) {
        // For example, when canChangeStatus() is false the alert for CAN_CHANGE_STATUS is shown
        // and false is returned, so the caller stops.
        if (!allowed) {
            AlertUtils.showPermissionsAlert(getActivity(), permissionKey);
        }
        return allowed;
    }

    // Lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // On a fresh start nothing is read here and the values set by the host stay in place.
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mRootEditor = savedInstanceState.getBoolean(STATE_ROOT_EDITOR);
            mAddMode = savedInstanceState.getBoolean(STATE_ADD_MODE);
            mViewOnlyMode = savedInstanceState.getBoolean(STATE_VIEW_ONLY_MODE);
            mDraftsAllowed = savedInstanceState.getBoolean(STATE_DRAFTS_ALLOWED);
            // The container must be restored before the media element is looked up, because
            // findElement searches getElementContainer().
            mElementContainer = savedInstanceState.getParcelable(STATE_ELEMENT_CONTAINER);
            FileBasedStateStorage storage = savedInstanceState.getParcelable(STATE_FILE_SAVED_STORAGE);
            if (storage != null) {
                mFeature = (Feature) storage.get(STATE_FEATURE);
                mParentValuesForConditions = (FormValueContainer) storage.get(STATE_CONDITIONAL_VALUES);
                mFeatureStateBeforeEdit = (FeatureEditState) storage.get(STATE_FEATURE_STATE_BEFORE_EDIT);
            }
            mAttachmentKey = savedInstanceState.getString(STATE_ATTACHMENT_KEY);
            mAttachmentUri = savedInstanceState.getParcelable(STATE_ATTACHMENT_URI);
            String mediaElementKey = savedInstanceState.getString(STATE_MEDIA_ELEMENT_KEY);
            if (mediaElementKey != null) {
                mMediaElement = findElement(mediaElementKey);
            }
        }
        // Without an options menu a view-only editor offers no save action.
        setHasOptionsMenu(!mViewOnlyMode);
        // This builds a baseline when neither the host nor the saved state gave one, as for the
        // root editor on first creation.
        if (mFeatureStateBeforeEdit == null) {
            mFeatureStateBeforeEdit = new FeatureEditState(getFeature());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentRecordEditorBinding binding = FragmentRecordEditorBinding.inflate(inflater, container, false);
        Record record = getRecord();
        // The status and project buttons belong to the record as a whole, so they show only in the
        // root record editor and not in sections or items.
        boolean recordLevel = isRecordEditor() && mElementContainer == null;

        binding.selectStatusBtn.setVisibility(recordLevel && record.isStatusFieldEnabled() ? View.VISIBLE : View.GONE);
        // With no status value the button keeps the text from the layout.
        if (record.getStatusValue() != null && !record.getStatusValue().isEmpty()) {
            binding.selectStatusBtn.setText(getStatusLabel(record));
        }
        binding.selectStatusBtn.setOnClickListener(v -> {
            if (!isAllowedByRole(getRole().canChangeStatus(), Role.CAN_CHANGE_STATUS)) {
                return;
            }
            // The labels are built in the same order as the options, so the index the dialog
            // reports picks both the value and its label.
            List<StatusElement.StatusOption> options = record.getForm().getStatusElement().getFilteredChoices();
            String[] labels = new String[options.size()];
            for (int i = 0; i < labels.length; i++) {
                labels[i] = options.get(i).getLabel();
            }
            new AlertDialog.Builder(getActivity()).setItems(labels, (d, which) -> {
                // The status is written on the record directly rather than through setFormValue.
                record.setRecordStatus(options.get(which).getValue());
                binding.selectStatusBtn.setText(labels[which]);
            }).show();
        });
        binding.selectProjectBtn.setVisibility(recordLevel && record.getForm().isProjectsEnabled() ? View.VISIBLE : View.GONE);
        if (record.getProject() != null) {
            binding.selectProjectBtn.setText(record.getProject().getName());
        }
        binding.selectProjectBtn.setOnClickListener(v -> {
            if (!isAllowedByRole(getRole().canChangeProject(), Role.CAN_CHANGE_PROJECT)) {
                return;
            }
            ProjectPickerDialog dialog = new ProjectPickerDialog();
            dialog.setSelectedProject(record.getProject());
            dialog.setProjectPickerDialogListener(project -> {
                record.setProject(project);
                // Choosing no project puts the select_project prompt back on the button.
                binding.selectProjectBtn.setText(project != null ? project.getName() : getString(R.string.select_project));
            });
            dialog.show(getParentFragmentManager(), TAG_FIELD_DIALOG);
        });
        // onCreateView can run again on the same fragment instance, for example on return from the
        // back stack, so the old rows are dropped before the views are built again.
        mElementViews.clear();
        mRows.clear();
        addElementViews(binding.fieldContainer, getElementContainer().getElements());
        // A section or repeatable container shows its own label as the title; the record's form
        // shows the form name.
        if (mElementContainer instanceof Element) {
            getActivity().setTitle(((Element) mElementContainer).getLabel());
        } else {
            getActivity().setTitle(record.getForm().getName());
        }
        // This is checked before onFormValuesChanged because calculations write into the feature.
        // Only when nothing had been edited is the baseline taken again, so changes from before a
        // view rebuild still count.
        boolean unchanged = !hasChanges();
        onFormValuesChanged();
        if (unchanged) {
            // What the calculations fill in on opening is no edit of the user's.
            mFeatureStateBeforeEdit = new FeatureEditState(getFeature());
        }
        return binding.getRoot();
    }

    /**
     * The root record lives in the activity's storage fragment; an item's feature, the parent's
     * values and the state before editing go to a file, like RepeatableIndexFragment keeps them.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The container goes straight into the Bundle. The feature, the parent values and the
        // baseline go into a file-backed storage that is put in the Bundle and read back in
        // onCreate.
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_ROOT_EDITOR, mRootEditor);
        outState.putBoolean(STATE_ADD_MODE, mAddMode);
        outState.putBoolean(STATE_VIEW_ONLY_MODE, mViewOnlyMode);
        outState.putBoolean(STATE_DRAFTS_ALLOWED, mDraftsAllowed);
        outState.putParcelable(STATE_ELEMENT_CONTAINER, mElementContainer);
        // The element is saved by key, since onCreate resolves it again against the restored
        // container.
        outState.putString(STATE_MEDIA_ELEMENT_KEY, mMediaElement != null ? mMediaElement.getKey() : null);
        outState.putString(STATE_ATTACHMENT_KEY, mAttachmentKey);
        outState.putParcelable(STATE_ATTACHMENT_URI, mAttachmentUri);
        // onCreate always sets the baseline, so once onCreate has run this check passes and the
        // storage is written.
        if (mFeature != null || mParentValuesForConditions != null || mFeatureStateBeforeEdit != null) {
            FileBasedStateStorage storage = new FileBasedStateStorage(getActivity());
            storage.store(STATE_FEATURE, mFeature);
            storage.store(STATE_CONDITIONAL_VALUES, mParentValuesForConditions);
            storage.store(STATE_FEATURE_STATE_BEFORE_EDIT, mFeatureStateBeforeEdit);
            outState.putParcelable(STATE_FILE_SAVED_STORAGE, storage);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The bottom navigation depends on which editor is showing, so the activity rebuilds it
        // each time this one resumes.
        getEditorActivity().configureBottomNavItems();
    }

    @Override
    public void onDestroyView() {
        // Each field view gets the activity in its onDestroy. The map is then emptied so that
        // setFormValue cannot update views that are gone.
        for (ElementView<?> view : mElementViews.values()) {
            view.onDestroy(getActivity());
        }
        mElementViews.clear();
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_record_editor, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_save_changes) {
            save();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back from a drill-down section keeps its values (they live in the shared feature). Back from
     * a record or item with changes asks before throwing them away.
     */
    @Override
    public boolean onBackPressed() {
        // It returns true when nothing needs confirming: a drill-down section, whose edits are
        // already in the shared feature, view-only mode, or no edits. It returns false after
        // showing the dialog, whose discard button then does the navigation.
        if (mElementContainer instanceof SectionElement || mViewOnlyMode || !hasChanges()) {
            return true;
        }
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.discard_changes_message)
                .setPositiveButton(R.string.discard, (d, w) -> discard())
                .setNegativeButton(R.string.cancel, null)
                .show();
        return false;
    }

    private boolean hasChanges() {
        // Only form values are compared, each side serialised to JSON. Status, project and
        // location are not part of this comparison.
        return !getFeature().getFormValues().toJSON().equals(mFeatureStateBeforeEdit.getFormValues().toJSON());
    }

    private void discard() {
        // The shared feature is restored first, so a drill-down section opened from here loses its
        // edits as well.
        getFeature().loadFromFeatureState(mFeatureStateBeforeEdit);
        if (isRecordEditor()) {
            // A record editor also drops attachments added or removed during the visit and closes
            // the activity. An item editor only pops back to its index.
            getEditorActivity().discardAttachmentChanges();
            getActivity().finish();
        } else {
            getParentFragmentManager().popBackStack();
        }
    }

    // Field views

    private void addElementViews(LinearLayout container, List<Element> elements) {
        // Rows are added in the order of the elements, and inline sections recurse through
        // createRow.
        for (Element element : elements) {
            View view = createElementView(element);
            if (view != null) {
                container.addView(view);
            }
        }
    }

    private View createElementView(Element element) {
        View row = createRow(element);
        // For an inline section, createRow has already put the child rows into mRows while
        // building it, so the children come before the section in the map's order.
        mRows.put(element, row);
        return row;
    }

    /**
     * The instanceof chain picks the first type that matches, so a more specific element type must
     * come before any type it extends. Labels and inline sections return plain Views and skip the
     * shared setup at the end, so they never enter mElementViews and take no value.
     */
    private View createRow(Element element) {
        Activity activity = getActivity();
        boolean readOnly = mViewOnlyMode;
        ElementView<?> view;
        if (element instanceof LabelElement) {
            View label = LayoutInflater.from(activity).inflate(R.layout.view_label_element, null);
            ((TextView) label.findViewById(R.id.element_label)).setText(element.getLabel());
            label.setTag(element.getKey());
            return label;
        } else if (element instanceof SectionElement) {
            SectionElement section = (SectionElement) element;
            // Only the "drilldown" display mode opens its own editor through openNestedSection.
            // Any other mode lays the section's children out inside this row.
            if ("drilldown".equals(section.getDisplayMode())) {
                NestedSectionElementView nested = new NestedSectionElementView(activity, section, readOnly);
                nested.setNestedSectionElementViewListener(this::openNestedSection);
                view = nested;
            } else {
                View inline = LayoutInflater.from(activity).inflate(R.layout.view_inline_section_element, null);
                ((TextView) inline.findViewById(R.id.element_label)).setText(section.getLabel());
                addElementViews(inline.findViewById(R.id.container), section.getElements());
                inline.setTag(section.getKey());
                return inline;
            }
        } else if (element instanceof TextElement) {
            view = new TextElementView(activity, (TextElement) element, readOnly);
        } else if (element instanceof YesNoElement) {
            YesNoElementView yesNo = new YesNoElementView(activity, (YesNoElement) element, readOnly);
            // A yes/no view reports the raw choice, and this wraps it in a YesNoValue for the
            // element.
            yesNo.setListener((e, value) -> setFormValue(e, new YesNoValue(e, value)));
            view = yesNo;
        } else if (element instanceof HyperlinkElement) {
            view = new HyperlinkElementView(activity, (HyperlinkElement) element, readOnly);
        } else if (element instanceof TimeElement) {
            TimeElementView time = new TimeElementView(activity, (TimeElement) element, readOnly);
            // Time views call showTimeFieldDialog directly, so that method checks read-only state
            // itself.
            time.setListener(this::showTimeFieldDialog);
            view = time;
        } else if (element instanceof RecordLinkElement) {
            RecordLinkElementView link = new RecordLinkElementView(activity, element, readOnly);
            link.setListener(mRecordLinkListener);
            view = link;
        } else if (element instanceof RepeatableElement) {
            RepeatableElementView repeatable = new RepeatableElementView(activity, (RepeatableElement) element, readOnly);
            repeatable.setRepeatableElementViewListener(this::openRepeatable);
            view = repeatable;
        } else if (element instanceof PhotoElement) {
            view = new PhotoElementView(activity, (PhotoElement) element, readOnly);
        } else if (element instanceof VideoElement) {
            view = new VideoElementView(activity, (VideoElement) element, readOnly);
        } else if (element instanceof AudioElement) {
            view = new AudioElementView(activity, (AudioElement) element, readOnly);
        } else if (element instanceof SignatureElement) {
            view = new SignatureElementView(activity, (SignatureElement) element, readOnly);
        } else if (element instanceof RecordAttachmentElement) {
            RecordAttachmentElementView attachments = new RecordAttachmentElementView(activity, (RecordAttachmentElement) element, readOnly);
            // The attachment screen gets the view's own read-only state, not only mViewOnlyMode.
            attachments.setRecordAttachmentElementViewListener(e -> openRecordAttachments(e, attachments.isReadOnly()));
            view = attachments;
        } else {
            // Choice, date, barcode, calculated and other fields show their display value and open
            // their dialog on a tap.
            view = new ElementView<Element>(activity, element, readOnly || element instanceof CalculatedElement) {
            };
        }
        // All media views share one listener, so the element it receives says which field is
        // acting. The data source gives them the record.
        if (view instanceof MediaElementView) {
            ((MediaElementView<?>) view).setListener(mMediaListener);
            view.setElementViewDataSource(this::getRecord);
        }
        // Every value-taking view reports edits and taps to this fragment and starts with the
        // feature's stored value for its key.
        view.setElementViewListener(this);
        view.setTag(element.getKey());
        view.setValue(getFeature().getFormValue(element.getKey()));
        mElementViews.put(element.getKey(), view);
        return view;
    }

    @Override
    public void onFormValueDidChange(ElementView<?> elementView, FormValue value) {
        setFormValue(elementView.getElement(), value);
    }

    /**
     * Opens the dialog of a field that takes no typing.
     */
    @Override
    public void onElementViewClicked(ElementView<?> elementView) {
        // Read-only views are ignored. Element types without a branch below, such as plain text,
        // do nothing on a tap.
        Element element = elementView.getElement();
        if (elementView.isReadOnly()) {
            return;
        }
        FormValue value = getFeature().getFormValue(element.getKey());
        if (element instanceof ChoiceElement) {
            ChoiceElement choiceElement = (ChoiceElement) element;
            ChoiceFieldDialog dialog = new ChoiceFieldDialog();
            // A field without a value gets an empty ChoiceValue, so the dialog always has a value
            // to show.
            dialog.setChoiceValue(value instanceof ChoiceValue ? (ChoiceValue) value : new ChoiceValue(choiceElement));
            dialog.setOnChoiceFieldSelectionListener((labels, values, other) ->
                    setFormValue(choiceElement, new ChoiceValue(choiceElement, values, other)));
            dialog.show(getParentFragmentManager(), TAG_FIELD_DIALOG);
        } else if (element instanceof DateElement) {
            DateElement dateElement = (DateElement) element;
            DateFieldDialog dialog = new DateFieldDialog();
            if (value instanceof DateValue) {
                dialog.setDateValue((DateValue) value);
            }
            dialog.setDateFieldDialogListener(date ->
                    setFormValue(dateElement, date == null ? null : new DateValue(dateElement, date)));
            dialog.show(getParentFragmentManager(), TAG_FIELD_DIALOG);
        } else if (element instanceof ClassificationElement) {
            ClassificationElement classificationElement = (ClassificationElement) element;
            ClassificationFieldDialog dialog = new ClassificationFieldDialog();
            dialog.setClassificationValue(value instanceof ClassificationValue ? (ClassificationValue) value : new ClassificationValue(classificationElement));
            dialog.setClassificationFieldDialogListener((values, other) ->
                    setFormValue(classificationElement, new ClassificationValue(classificationElement, values, other)));
            dialog.show(getParentFragmentManager(), TAG_FIELD_DIALOG);
        } else if (element instanceof AddressElement) {
            AddressElement addressElement = (AddressElement) element;
            AddressFieldDialog dialog = new AddressFieldDialog();
            if (value instanceof AddressValue) {
                dialog.setAddress(((AddressValue) value).getAddress());
            }
            // The address dialog is given the feature's location along with any stored address.
            dialog.setLocation(getFeature().getLocation());
            dialog.setAddressFieldDialogListener(address ->
                    setFormValue(addressElement, address == null ? null : new AddressValue(addressElement, address)));
            dialog.show(getParentFragmentManager(), TAG_FIELD_DIALOG);
        } else if (element instanceof BarcodeElement) {
            BarcodeElement barcodeElement = (BarcodeElement) element;
            // The scanner answers through onActivityResult, which needs this element to apply the
            // scan.
            mMediaElement = barcodeElement;
            BarcodeFieldDialog dialog = new BarcodeFieldDialog();
            dialog.setBarcodeValue(value instanceof BarcodeValue ? (BarcodeValue) value : new BarcodeValue(barcodeElement));
            dialog.setBarcodeFieldDialogListener(new BarcodeFieldDialog.BarcodeFieldDialogListener() {
                @Override
                public void onScanForBarcodeButtonClicked() {
                    // When the permission is not yet granted, the scanner is started later through
                    // the public startBarcodeScanner.
                    if (PermissionsUtils.checkPermissionsAndRequest(getActivity(), REQUEST_BARCODE)) {
                        startBarcodeScanner();
                    }
                }

                @Override
                public void onBarcodeValueSet(String barcodeValue) {
                    setFormValue(barcodeElement, new BarcodeValue(barcodeElement, barcodeValue));
                }
            });
            dialog.show(getParentFragmentManager(), TAG_FIELD_DIALOG);
        } else if (element instanceof SignatureElement) {
            mMediaElement = element;
            // The key and file are made before launch so the pad writes to a known file, and
            // onSignatureReturned then builds the attachment from the same key and URI.
            mAttachmentKey = UUID.randomUUID().toString();
            mAttachmentUri = Uri.fromFile(new Signature(mAttachmentKey).generateFile(getActivity(), "image/png"));
            startActivityForResult(SignatureActivity.getIntent(getActivity(), (SignatureElement) element)
                    .putExtra(SignatureActivity.EXTRA_URI, mAttachmentUri), REQUEST_SIGNATURE);
        }
    }

    private void showTimeFieldDialog(TimeElement element) {
        // This is reached from the time view's listener rather than onElementViewClicked, so it
        // checks view-only mode and the disabled flag here.
        if (mViewOnlyMode || element.isDisabled()) {
            return;
        }
        TimeFieldDialog dialog = new TimeFieldDialog();
        FormValue value = getFeature().getFormValue(element.getKey());
        if (value instanceof TimeValue) {
            dialog.setTimeValue((TimeValue) value);
        }
        dialog.setTimeFieldDialogListener(time -> setFormValue(element, time == null ? null : new TimeValue(element, time)));
        dialog.show(getParentFragmentManager(), TAG_FIELD_DIALOG);
    }

    /**
     * Stores a value, then re-applies conditions and calculations and refreshes the views.
     */
    private void setFormValue(Element element, FormValue value) {
        // The order matters: the feature is written first because the calculations and conditions
        // that follow read from it. A null value clears the field.
        getFeature().setFormValue(element, value);
        ElementView<?> view = mElementViews.get(element.getKey());
        if (view != null) {
            view.setValue(value);
        }
        onFormValuesChanged();
    }

    private void onFormValuesChanged() {
        // Calculations run first, so conditions are tested against the new calculated values.
        runCalculations();
        applyConditions();
    }

    /**
     * Evaluates the calculated fields of the container against all values, keyed by data name.
     */
    private void runCalculations() {
        // Only calculated fields inside this container are evaluated. The input, though, covers
        // every element of the whole form, so an expression may refer to any field.
        List<CalculatedElement> calculated = CalculatedElement.getCalculatedElements(getElementContainer());
        if (calculated.isEmpty()) {
            return;
        }
        Map<String, String> expressions = new LinkedHashMap<>();
        for (CalculatedElement element : calculated) {
            expressions.put(element.getDataName(), element.getExpression());
        }
        FormValueContainer values = getValuesForConditions();
        Map<String, Object> input = new HashMap<>();
        // Each data name maps to the column value of its field, or null when empty. For example,
        // fields a = 2 and b = 3 give {a: "2"-like column value, b: ...}, and a result of 6 for a
        // calculated name becomes the text "6" through String.valueOf.
        for (Element element : ElementUtils.flattenElements(getRecord().getForm().getElements()).values()) {
            FormValue value = values.getFormValue(element);
            input.put(element.getDataName(), value == null ? null : value.getColumnValue());
        }
        ExpressionEngine engine = getEditorActivity().getExpressionEngine();
        Map<String, Object> results = engine.evaluate(expressions, input);
        for (CalculatedElement element : calculated) {
            Object result = results.get(element.getDataName());
            // A missing or null result clears the calculated field.
            FormValue value = result == null ? null : new CalculatedValue(element, String.valueOf(result), null);
            // The value goes straight to the feature rather than through setFormValue, so filling
            // in a result does not start another round of calculations.
            getFeature().setFormValue(element, value);
            ElementView<?> view = mElementViews.get(element.getKey());
            if (view != null) {
                view.setValue(value);
            }
        }
    }

    /**
     * Shows only the rows whose visibility conditions pass and marks the conditionally required
     * ones. setRequired refreshes the view, so the visibility is set after it.
     */
    private void applyConditions() {
        Record record = getRecord();
        FormValueContainer values = getValuesForConditions();
        // One visibility map is passed to every call, so each result can be seen when later rows
        // are evaluated.
        Map<String, Boolean> visibility = new HashMap<>();
        for (Map.Entry<Element, View> row : mRows.entrySet()) {
            Element element = row.getKey();
            // Only ElementView rows can be marked required. Labels and inline sections are only
            // shown or hidden.
            if (row.getValue() instanceof ElementView) {
                ((ElementView<?>) row.getValue()).setRequired(Condition.shouldElementBeRequired(element, record, values));
            }
            boolean visible = Condition.shouldElementBeVisible(element, record, values, visibility);
            // GONE rather than INVISIBLE, so a hidden row takes up no space.
            row.getValue().setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    // Sections and repeatables

    private void openNestedSection(SectionElement section) {
        RecordEditorFragment fragment = new RecordEditorFragment();
        // The section editor shares this feature and this baseline object, so its edits belong to
        // this feature and back from the section keeps them. No target fragment is set, so its
        // save only pops.
        fragment.setCurrentFeature(getFeature());
        fragment.setElementContainer(section);
        fragment.setParentValuesForConditions(mParentValuesForConditions);
        fragment.setViewOnlyMode(mViewOnlyMode);
        fragment.mFeatureStateBeforeEdit = mFeatureStateBeforeEdit;
        getEditorActivity().pushFragment(this, fragment, section.getKey());
    }

    private void openRepeatable(RepeatableElement element) {
        FormValue value = getFeature().getFormValue(element.getKey());
        RepeatableIndexFragment fragment = new RepeatableIndexFragment();
        // A repeatable without a value opens with an empty RepeatableValue.
        fragment.setRepeatableValue(value instanceof RepeatableValue ? (RepeatableValue) value : new RepeatableValue(element));
        fragment.setViewOnlyMode(mViewOnlyMode);
        // The index gets the merged values, so item fields can depend on the record and on outer
        // items.
        fragment.setParentValuesForConditions(getValuesForConditions());
        // Setting this fragment as target lets the index report through onRepeatableValueChanged.
        fragment.setTargetFragment(this, 0);
        getEditorActivity().pushFragment(this, fragment, element.getKey());
    }

    @Override
    public void onRepeatableValueChanged(RepeatableValue repeatableValue) {
        // The changed repeatable goes through setFormValue, so calculations and conditions see the
        // new items.
        setFormValue(repeatableValue.getElement(), repeatableValue);
    }

    // Record links

    private final RecordLinkElementView.RecordLinkElementViewListener mRecordLinkListener = new RecordLinkElementView.RecordLinkElementViewListener() {
        @Override
        public void onSelectExistingRecordLinkButtonClicked(RecordLinkElement element) {
            // The element is remembered before the form check so that the picker's result can be
            // matched to the field.
            mMediaElement = element;
            if (element.getForm() == null) {
                Toast.makeText(getActivity(), R.string.record_not_on_device, Toast.LENGTH_SHORT).show();
                return;
            }
            FormValue value = getFeature().getFormValue(element.getKey());
            // The identifiers already linked go to the picker, which can show which records are
            // selected.
            ArrayList<String> selected = value instanceof RecordLinkValue ? ((RecordLinkValue) value).getRecordLinkIdentifiers() : new ArrayList<>();
            Intent intent = SelectRecordLinkActivity.getSelectRecordIntent(getActivity(), element.getForm().getRowID(),
                    null, element.allowsCreating(), selected);
            startActivityForResult(intent, REQUEST_RECORD_LINK);
        }

        @Override
        public void onCreateNewRecordLinkButtonClicked(RecordLinkElement element) {
            mMediaElement = element;
            if (element.getForm() == null) {
                Toast.makeText(getActivity(), R.string.record_not_on_device, Toast.LENGTH_SHORT).show();
                return;
            }
            // The new record is started with defaults taken from this record, and it reports back
            // under the same request code as a selection.
            startActivityForResult(RecordEditorActivity.getNewRecordIntent(getActivity(), element.getForm().getRowID(), null)
                    .putExtra(RecordEditorActivity.EXTRA_RECORD_DEFAULTS, getRecordLinkDefaults(element)), REQUEST_RECORD_LINK);
        }

        @Override
        public void onRecordLinkItemClicked(RecordLinkElement element, RecordLinkItemValue item) {
            Record linked = item.getRecord();
            if (linked != null) {
                // The linked record opens in its own editor in the same view-only mode, and no
                // result is requested.
                startActivity(RecordEditorActivity.getEditRecordIntent(getActivity(), linked.getRowID(), mViewOnlyMode));
            }
        }

        @Override
        public void onDeleteRecordLinkItem(RecordLinkElement element, RecordLinkItemValue item) {
            RemoveRecordLinkDialog dialog = new RemoveRecordLinkDialog();
            dialog.setElementAndItem(element, item);
            dialog.setRemoveRecordLinkDialogListener((e, value) -> {
                // The dialog is shown only for an item of an existing link value, so the stored
                // value is a RecordLinkValue.
                RecordLinkValue links = (RecordLinkValue) getFeature().getFormValue(e.getKey());
                links.remove(value);
                setFormValue(e, links);
            });
            dialog.show(getParentFragmentManager(), TAG_FIELD_DIALOG);
        }
    };

    /**
     * The link's record defaults as JSON: each destination key with this record's value of the source key.
     */
    private String getRecordLinkDefaults(RecordLinkElement element) {
        // Empty values are left out, so a destination key appears only when its source field has a
        // value here. For example, a default from source key S to destination key D, where S holds
        // value V, adds D mapped to V.toJSON().
        Map<String, Object> defaults = new HashMap<>();
        for (RecordLinkDefault recordDefault : element.getRecordDefaults()) {
            FormValue value = DefaultValues.getFormValueFromValues(getRecord(), recordDefault.getSourceKey(), getFeature().getFormValues());
            if (value != null && !value.isEmpty()) {
                defaults.put(recordDefault.getDestinationKey(), value.toJSON());
            }
        }
        return JSONUtils.toJSONString(defaults);
    }

    private void addRecordLink(RecordLinkElement element, String identifier) {
        FormValue value = getFeature().getFormValue(element.getKey());
        // The first link on a field creates its RecordLinkValue.
        RecordLinkValue links = value instanceof RecordLinkValue ? (RecordLinkValue) value : new RecordLinkValue(element);
        links.addRecordLink(new RecordLinkItemValue(identifier));
        setFormValue(element, links);
    }

    // Media

    private final MediaElementView.MediaElementViewListener mMediaListener = new MediaElementView.MediaElementViewListener() {
        @Override
        public void onNewMediaButtonClicked(Element element) {
            // The element is remembered for onActivityResult and for startAudioRecordActivity,
            // which casts it.
            mMediaElement = element;
            // Video capture has no permission check here. Audio and photo capture start either at
            // once or, once permission is granted, through their public start methods.
            if (element instanceof VideoElement) {
                mAttachmentKey = UUID.randomUUID().toString();
                startActivityForResult(new Intent(getActivity(), VideoCaptureActivity.class)
                        .putExtra(VideoCaptureActivity.EXTRA_ATTACHMENT_ID, mAttachmentKey)
                        .putExtra(VideoCaptureActivity.EXTRA_TRACK_ENABLED, ((VideoElement) element).isTrackEnabled())
                        .putExtra(VideoCaptureActivity.EXTRA_AUDIO_ENABLED, ((VideoElement) element).isAudioEnabled())
                        .putExtra(VideoCaptureActivity.EXTRA_VIDEO_QUALITY, getRecord().getForm().getVideoQuality()), REQUEST_VIDEO_CAPTURE);
            } else if (element instanceof AudioElement) {
                if (PermissionsUtils.checkPermissionsAndRequest(getActivity(), REQUEST_AUDIO_RECORD)) {
                    startAudioRecordActivity();
                }
            } else if (PermissionsUtils.checkPermissionsAndRequest(getActivity(), REQUEST_CAMERA)) {
                startNativeCameraActivity();
            }
        }

        @Override
        public void onSelectMediaButtonClicked(Element element) {
            mMediaElement = element;
            // For example, an AudioElement gives REQUEST_AUDIO_IMPORT, and a photo or any other
            // element gives REQUEST_PHOTO_GALLERY. The same code names the permission request and
            // the picker result.
            int code = element instanceof VideoElement ? REQUEST_VIDEO_IMPORT : element instanceof AudioElement ? REQUEST_AUDIO_IMPORT : REQUEST_PHOTO_GALLERY;
            if (PermissionsUtils.checkPermissionsAndRequest(getActivity(), code)) {
                if (code == REQUEST_VIDEO_IMPORT) {
                    startVideoImportActivity();
                } else if (code == REQUEST_AUDIO_IMPORT) {
                    startAudioImportActivity();
                } else {
                    startPhotoGalleryActivity();
                }
            }
        }

        @Override
        public void onEditCaptionButtonClicked(Element element, MediaItemValue item) {
            EditCaptionDialog dialog = EditCaptionDialog.getInstance(item);
            dialog.setOnCaptionEditedListener((id, caption) -> {
                // The caption is changed on the item in place. The field's current value is then
                // set again so the view refreshes and calculations and conditions run.
                item.setCaption(caption);
                setFormValue(element, getFeature().getFormValue(element.getKey()));
            });
            dialog.show(getParentFragmentManager(), TAG_FIELD_DIALOG);
        }

        @Override
        public void onRemoveMediaButtonClicked(Element element, MediaItemValue item) {
            FormValue value = getFeature().getFormValue(element.getKey());
            if (value instanceof MediaValue) {
                ((MediaValue<?>) value).remove(item);
            }
            // The removed item's attachment is handed to the activity, which keeps attachment
            // changes until the record is saved or discarded.
            getEditorActivity().removeAttachment(item.getAttachment());
            setFormValue(element, value);
        }

        @Override
        public void onShareMediaButtonClicked(MediaItemValue item, Attachment.Type type) {
            Attachment attachment = item.getAttachment();
            // Without an attachment or a share intent nothing happens.
            Intent intent = attachment == null ? null : IntentUtils.shareMedia(getActivity(), attachment.getFileOne(), type);
            if (intent != null) {
                startActivity(intent);
            }
        }

        @Override
        public void onAnnotateMediaButtonClicked(Element element, MediaItemValue item, Attachment.Type type) {
            mMediaElement = element;
            // Both are kept so that the annotate result can replace this exact item in this field.
            mMediaItem = item;
            if (PermissionsUtils.checkPermissionsAndRequest(getActivity(), REQUEST_ANNOTATE_IMAGE)) {
                startAnnotateImageActivity();
            }
        }
    };

    public void startNativeCameraActivity() {
        // The key and file are chosen before launch. The camera writes into the file, and the
        // REQUEST_CAMERA result reads mAttachmentKey and mAttachmentUri.
        mAttachmentKey = UUID.randomUUID().toString();
        File file = Photo.generatePhotoFile(getActivity(), mAttachmentKey, "image/jpeg");
        mAttachmentUri = Uri.fromFile(file);
        Intent intent = IntentUtils.captureImage(getActivity(), file);
        if (intent != null) {
            startActivityForResult(intent, REQUEST_CAMERA);
        }
    }

    public void startPhotoGalleryActivity() {
        startContentPicker("image/*", REQUEST_PHOTO_GALLERY);
    }

    public void startVideoImportActivity() {
        startContentPicker("video/*", REQUEST_VIDEO_IMPORT);
    }

    public void startAudioImportActivity() {
        startContentPicker("audio/*", REQUEST_AUDIO_IMPORT);
    }

    public void startAudioRecordActivity() {
        mAttachmentKey = UUID.randomUUID().toString();
        // mMediaElement must already hold an AudioElement, because its label and track setting are
        // read from it here.
        startActivityForResult(new Intent(getActivity(), AudioRecordActivity.class)
                .putExtra(AudioRecordActivity.EXTRA_ATTACHMENT_ID, mAttachmentKey)
                .putExtra(AudioRecordActivity.EXTRA_FIELD_LABEL, mMediaElement.getLabel())
                .putExtra(AudioRecordActivity.EXTRA_TRACK_ENABLED, ((AudioElement) mMediaElement).isTrackEnabled()), REQUEST_AUDIO_RECORD);
    }

    public void startAnnotateImageActivity() {
        // With no item or attachment, or no annotate intent, nothing is started.
        Attachment attachment = mMediaItem == null ? null : mMediaItem.getAttachment();
        Intent intent = attachment == null ? null : IntentUtils.annotateMedia(getActivity(), attachment.getFileOne(), Attachment.Type.PHOTO);
        if (intent != null) {
            startActivityForResult(intent, REQUEST_ANNOTATE_IMAGE);
        }
    }

    public void startBarcodeScanner() {
        startActivityForResult(new Intent(getActivity(), CaptureActivity.class), REQUEST_BARCODE);
    }

    private void startContentPicker(String type, int requestCode) {
        // GET_CONTENT with CATEGORY_OPENABLE asks for content that can be opened as a stream,
        // which copy needs. The picker starts only when IntentUtils.showIntentSafe allows it.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(type);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (IntentUtils.showIntentSafe(getActivity(), intent)) {
            startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The attachment screen is handled before the result code check because it saves imports
        // at once; its list must be taken in whatever code it returns with.
        if (requestCode == REQUEST_RECORD_ATTACHMENT && mMediaElement instanceof RecordAttachmentElement && mRecordAttachmentsBefore != null) {
            onRecordAttachmentsReturned((RecordAttachmentElement) mMediaElement);
            return;
        }
        // Any other cancelled or failed result changes nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CAMERA:
                // The camera has already written the photo to mAttachmentUri under mAttachmentKey.
                if (mMediaElement instanceof PhotoElement && mAttachmentUri != null) {
                    addPhoto(mAttachmentKey, mAttachmentUri);
                }
                break;
            case REQUEST_PHOTO_GALLERY:
                // The picked content is copied into a new app file under a fresh key. If the copy
                // fails, copy shows a toast and no photo is added.
                if (mMediaElement instanceof PhotoElement && data != null && data.getData() != null) {
                    String key = UUID.randomUUID().toString();
                    File file = Photo.generatePhotoFile(getActivity(), key, "image/jpeg");
                    if (copy(data.getData(), file)) {
                        addPhoto(key, Uri.fromFile(file));
                    }
                }
                break;
            case REQUEST_VIDEO_IMPORT:
                if (mMediaElement instanceof VideoElement && data != null && data.getData() != null) {
                    String key = UUID.randomUUID().toString();
                    File file = Video.generateVideoFile(getActivity(), key, "video/mp4");
                    if (copy(data.getData(), file)) {
                        addVideo(key, Uri.fromFile(file));
                    }
                }
                break;
            case REQUEST_VIDEO_CAPTURE:
                // The capture screen reports the path of the file it wrote, and the attachment
                // takes the key chosen before launch.
                if (mMediaElement instanceof VideoElement && data != null && data.getStringExtra(VideoCaptureActivity.EXTRA_VIDEO_PATH) != null) {
                    addVideo(mAttachmentKey, Uri.fromFile(new File(data.getStringExtra(VideoCaptureActivity.EXTRA_VIDEO_PATH))));
                }
                break;
            case REQUEST_AUDIO_IMPORT:
                if (mMediaElement instanceof AudioElement && data != null && data.getData() != null) {
                    String key = UUID.randomUUID().toString();
                    File file = Audio.generateAudioFile(getActivity(), key, "audio/m4a");
                    if (copy(data.getData(), file)) {
                        addAudio(key, file, null);
                    }
                }
                break;
            case REQUEST_AUDIO_RECORD:
                if (mMediaElement instanceof AudioElement && data != null && data.getStringExtra(AudioRecordActivity.EXTRA_AUDIO_PATH) != null) {
                    // The track path may be null and is stored as the audio's second path as
                    // given.
                    addAudio(mAttachmentKey, new File(data.getStringExtra(AudioRecordActivity.EXTRA_AUDIO_PATH)), data.getStringExtra(AudioRecordActivity.EXTRA_TRACK_PATH));
                }
                break;
            case REQUEST_SIGNATURE:
                if (mMediaElement instanceof SignatureElement && data != null) {
                    onSignatureReturned((SignatureElement) mMediaElement, data);
                }
                break;
            case REQUEST_ANNOTATE_IMAGE:
                // The annotate screen returns the key of the new image. The photo is built from
                // the file that key names, and the old item's caption carries over.
                String annotatedKey = data == null ? null : data.getStringExtra(AnnotateImageActivity.EXTRA_IMAGE_ANNOTATE_KEY);
                if (mMediaElement instanceof PhotoElement && mMediaItem != null && annotatedKey != null) {
                    Photo photo = new Photo(annotatedKey, Uri.fromFile(Photo.generatePhotoFile(getActivity(), annotatedKey, "image/jpeg")), null);
                    PhotoItemValue annotated = new PhotoItemValue(photo);
                    annotated.setCaption(mMediaItem.getCaption());
                    PhotoValue photos = (PhotoValue) getFeature().getFormValue(mMediaElement.getKey());
                    photos.replaceItem(mMediaItem, annotated);
                    // The old attachment goes out and the new one is saved and registered before
                    // the value is set, so the activity's attachment changes match the field.
                    getEditorActivity().removeAttachment(mMediaItem.getAttachment());
                    photo.save();
                    getEditorActivity().insertAttachment(photo);
                    setFormValue(mMediaElement, photos);
                }
                break;
            case REQUEST_BARCODE:
                if (mMediaElement instanceof BarcodeElement && data != null) {
                    BarcodeElement element = (BarcodeElement) mMediaElement;
                    // "SCAN_RESULT" is the extra in which the scanner's CaptureActivity returns
                    // the scanned text.
                    setFormValue(element, new BarcodeValue(element, data.getStringExtra("SCAN_RESULT")));
                }
                break;
            case REQUEST_RECORD_LINK:
                if (mMediaElement instanceof RecordLinkElement && data != null && data.getStringExtra("EXTRA_FEATURE_IDENTIFIER") != null) {
                    addRecordLink((RecordLinkElement) mMediaElement, data.getStringExtra("EXTRA_FEATURE_IDENTIFIER"));
                }
                break;
            case REQUEST_SET_LOCATION:
                // The location is set on the feature directly; this path does not call
                // setFormValue.
                Location location = data == null ? null : data.getParcelableExtra(RecordPlacementActivity.EXTRA_LOCATION);
                if (location != null) {
                    getFeature().setLocation(location);
                }
                break;
            default:
                break;
        }
    }

    private void addPhoto(String key, Uri uri) {
        PhotoElement element = (PhotoElement) mMediaElement;
        Photo photo = new Photo(key, uri, null);
        // The attachment is saved and registered with the activity before the value changes, so a
        // later discard or save of the record covers it. A field without a value gets a new
        // PhotoValue.
        photo.save();
        getEditorActivity().insertAttachment(photo);
        FormValue value = getFeature().getFormValue(element.getKey());
        PhotoValue photos = value instanceof PhotoValue ? (PhotoValue) value : new PhotoValue(element);
        photos.addPhoto(photo);
        setFormValue(element, photos);
    }

    private void addVideo(String key, Uri uri) {
        VideoElement element = (VideoElement) mMediaElement;
        Video video = new Video(key);
        // Same steps as addPhoto: save, register with the activity, then append to the field's
        // value or to a new one.
        video.setPathOne(uri, null);
        video.save();
        getEditorActivity().insertAttachment(video);
        FormValue value = getFeature().getFormValue(element.getKey());
        VideoValue videos = value instanceof VideoValue ? (VideoValue) value : new VideoValue(element);
        videos.addVideo(video);
        setFormValue(element, videos);
    }

    private void addAudio(String key, File file, String trackPath) {
        AudioElement element = (AudioElement) mMediaElement;
        Audio audio = new Audio(key);
        // The audio file is the first path and the optional track is the second.
        audio.setPathOne(file, null);
        audio.setPathTwo(trackPath);
        audio.save();
        getEditorActivity().insertAttachment(audio);
        FormValue value = getFeature().getFormValue(element.getKey());
        AudioValue audios = value instanceof AudioValue ? (AudioValue) value : new AudioValue(element);
        audios.addAudio(audio);
        setFormValue(element, audios);
    }

    /**
     * A cleared pad removes the signature; a saved one replaces it.
     */
    private void onSignatureReturned(SignatureElement element, Intent data) {
        FormValue value = getFeature().getFormValue(element.getKey());
        if (value instanceof SignatureValue) {
            // The existing signature's attachment is removed before either outcome is applied.
            getEditorActivity().removeAttachment(Attachment.findByRemoteID(((SignatureValue) value).getSignatureID()));
        }
        // A cleared pad stores null. A signed pad returns a timestamp, and the signature file is
        // the one prepared before launch under mAttachmentKey.
        if (data.getBooleanExtra(SignatureActivity.EXTRA_CLEARED, false)) {
            setFormValue(element, null);
        } else if (data.hasExtra(SignatureActivity.EXTRA_TIMESTAMP)) {
            Signature signature = new Signature(mAttachmentKey);
            signature.setPathOne(mAttachmentUri, null);
            signature.save();
            getEditorActivity().insertAttachment(signature);
            setFormValue(element, new SignatureValue(element, signature, (Date) data.getSerializableExtra(SignatureActivity.EXTRA_TIMESTAMP)));
        }
    }

    // Record attachments

    /**
     * The attachment screen works on the field's items through its companion: it saves each
     * imported file at once, linked to this record, and reports removals to the listener.
     */
    private void openRecordAttachments(RecordAttachmentElement element, boolean readOnly) {
        mMediaElement = element;
        FormValue value = getFeature().getFormValue(element.getKey());
        ArrayList<RecordAttachmentItemValue> items = value instanceof RecordAttachmentValue ? ((RecordAttachmentValue) value).getItems() : new ArrayList<>();
        // The snapshot decides, when the screen returns, which items are new. The screen works on
        // a separate copy, so the field's own list is untouched until then.
        mRecordAttachmentsBefore = new ArrayList<>(items);
        RecordAttachmentActivity.recordAttachmentItems = new ArrayList<>(items);
        RecordAttachmentActivity.isReadOnly = readOnly;
        // An item that is not in the snapshot was imported in this visit; it is unlinked and saved
        // rather than removed through the activity. An item the field already held is handed to
        // removeAttachment, so its removal waits for the record's save or discard.
        RecordAttachmentActivity.recordAttachmentActivityListener = item -> {
            Attachment attachment = Attachment.findByRemoteID(item.getAttachmentID());
            if (attachment != null && !mRecordAttachmentsBefore.contains(item)) {
                // Imported in this visit: the screen linked it to the record, which never held it.
                attachment.setRecordID(null);
                attachment.save();
            } else {
                getEditorActivity().removeAttachment(attachment);
            }
        };
        startActivityForResult(new Intent(getActivity(), RecordAttachmentActivity.class)
                .putExtra(RecordAttachmentActivity.FORM_ID, Long.valueOf(getRecord().getForm().getRowID()))
                .putExtra(RecordAttachmentActivity.RECORD_ID, getRecord().getUniqueID())
                .putExtra(RecordAttachmentActivity.ATTACHMENT_TITLE, element.getLabel())
                .putExtra(RecordAttachmentActivity.MAX_LENGTH, element.hasMaxLength() ? element.getMaxLength() : -1)
                .putExtra(RecordAttachmentActivity.MIN_LENGTH, element.getMinLength()), REQUEST_RECORD_ATTACHMENT);
    }

    private void onRecordAttachmentsReturned(RecordAttachmentElement element) {
        // Only attachments new in this visit are registered with the activity, so items the field
        // already held are not inserted twice.
        for (RecordAttachmentItemValue item : RecordAttachmentActivity.recordAttachmentItems) {
            Attachment attachment = Attachment.findByRemoteID(item.getAttachmentID());
            if (attachment != null && !mRecordAttachmentsBefore.contains(item)) {
                getEditorActivity().insertAttachment(attachment);
            }
        }
        RecordAttachmentValue value = new RecordAttachmentValue(element);
        value.addAttachments(new ArrayList<>(RecordAttachmentActivity.recordAttachmentItems));
        // The value is rebuilt from the screen's final list, and an empty list clears the field.
        setFormValue(element, value.isEmpty() ? null : value);
    }

    private boolean copy(Uri source, File target) {
        // Both streams are closed by try-with-resources even when copying fails.
        try (InputStream in = getActivity().getContentResolver().openInputStream(source);
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            // Data is copied in 8 KiB chunks until read returns -1 at end of stream. Any exception
            // shows its message in a toast and returns false.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    // Bottom navigation

    public void onSetLocationMenuItemSelected() {
        if (PermissionsUtils.checkPermissionsAndRequest(getActivity(), REQUEST_LOCATION_PERMISSION)) {
            // The placement screen opens at the feature's location, or at the activity's last
            // known location when the feature has none.
            Location location = getFeature().getLocation() != null ? getFeature().getLocation() : getEditorActivity().getLastLocation();
            startActivityForResult(RecordPlacementActivity.getIntent(getActivity(), location), REQUEST_SET_LOCATION);
        }
    }

    public void onPrintReportMenuItemSelected() {
        if (!isAllowedByRole(getRole().canGenerateReports(), Role.CAN_RUN_REPORTS)) {
            return;
        }
        Record record = getRecord();
        // The report dialog gets a callback that saves the record in a transaction and, only on
        // success, keeps the attachment changes. The last argument is true when the record is not
        // synchronized.
        ReportGenerationDialog.show(getParentFragmentManager(), TAG_FIELD_DIALOG, record, () -> {
            boolean saved = record.saveWithTransaction();
            if (saved) {
                getEditorActivity().persistAttachmentChanges();
            }
            return saved;
        }, !record.isSynchronized());
    }

    public void onDeleteItemSelected() {
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.record_delete_message)
                .setPositiveButton(R.string.delete, (d, w) -> {
                    // An item editor hands the deletion to its target fragment and pops back. A
                    // record editor drops its attachment changes, deletes the record only when it
                    // is already stored, and closes the activity.
                    Fragment target = getTargetFragment();
                    if (target instanceof RecordEditorFragmentListener) {
                        ((RecordEditorFragmentListener) target).onFeatureDeleted(getFeature());
                        getParentFragmentManager().popBackStack();
                    } else {
                        getEditorActivity().discardAttachmentChanges();
                        if (getRecord().isPersisted()) {
                            getRecord().deleteWithTransaction();
                        }
                        getActivity().finish();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    // Saving

    /**
     * Keeps the form's sticky values and starts a sync when the form or the settings ask for one.
     */
    private void onRecordSaved(Record record) {
        // The form's sticky defaults are updated from the values just saved, and an account sync
        // starts when the form's auto-sync setting is on.
        record.getForm().updateStickyDefaults(record.getFormValues(), record);
        if (record.getForm().isAutoSyncEnabled(getActivity())) {
            ((Fulcrum) getActivity().getApplication()).getAppContainer().getSyncServiceManager().synchronizeData(record.getAccount());
        }
    }

    /**
     * Validates the feature; a valid record is saved with its attachments, a valid repeatable item
     * goes back to its index. A draft may be saved with errors when drafts are allowed.
     */
    private boolean save() {
        Feature feature = getFeature();
        // A drill-down section's edits already live in the shared feature, so saving it only pops
        // back; validation and storage happen in the editor that owns the feature.
        if (mElementContainer instanceof SectionElement) {
            getParentFragmentManager().popBackStack();
            return true;
        }
        // Only an existing record needs the update permission; a record being added skips this
        // check.
        if (feature instanceof Record && !mAddMode && !isAllowedByRole(getRole().canUpdateRecords(), Role.CAN_UPDATE_RECORDS)) {
            return false;
        }
        FeatureValidator validator = new FeatureValidator(getResources());
        // Validation gets the merged values, so conditions on an item can depend on the record's
        // fields.
        List<FeatureValidationError> errors = validator.validateFeature(feature, getRecord(), getValuesForConditions());
        // Errors block the save unless drafts are allowed and the feature is already a draft.
        if (!errors.isEmpty() && !(mDraftsAllowed && feature.isDraft())) {
            // A record whose form allows no drafts gets only the warning dialog and is not saved.
            if (feature instanceof Record && !mDraftsAllowed) {
                CustomWarningAlertDialogKt.showDraftsNotAllowedOnSave(new CustomWarningAlertDialog(getActivity(), null), errors);
                return false;
            }
            StringBuilder message = new StringBuilder();
            for (FeatureValidationError error : errors) {
                message.append(error.getMessage()).append('\n');
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setMessage(message.toString().trim())
                    .setPositiveButton(R.string.ok, null);
            if (feature instanceof Record) {
                // The neutral button is reached only for a record with drafts allowed. It marks
                // the record as a draft and calls save again, and that second call passes the
                // error check, since drafts are allowed and the feature is now a draft.
                builder.setNeutralButton(R.string.save_as_draft, (d, w) -> {
                    feature.setDraft(true);
                    save();
                });
            }
            builder.show();
            return false;
        }
        // A draft saved with errors stays a draft; only an error-free save clears the flag.
        if (errors.isEmpty()) {
            feature.setDraft(false);
        }
        Fragment target = getTargetFragment();
        // An item goes back to its target fragment without being stored here, and the index
        // decides what to do with it.
        if (target instanceof RecordEditorFragmentListener) {
            ((RecordEditorFragmentListener) target).onFeatureEdited(feature, mAddMode);
            getParentFragmentManager().popBackStack();
        } else if (feature instanceof Record) {
            ((Record) feature).setSynchronized(false);
            if (((Record) feature).saveWithTransaction()) {
                getEditorActivity().persistAttachmentChanges();
                onRecordSaved((Record) feature);
                // The identifier goes back to the caller, for example to a record link that asked
                // for a new record.
                getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("EXTRA_FEATURE_IDENTIFIER", ((Record) feature).getIdentifier()));
                getActivity().finish();
                return true;
            }
            // A failed transaction keeps the editor open and leaves the attachment changes unkept.
            return false;
        }
        return true;
    }
}
