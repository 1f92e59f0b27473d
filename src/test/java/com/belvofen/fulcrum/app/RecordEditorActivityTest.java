/*
 * Robolectric tests drive RecordEditorActivity for a signed-in, synced account and the
 * form-inspection form the way a user would, through its fields, dialogs, menu items and activity
 * results. They then read back what was saved in the local database or uploaded to the server. The
 * @Before step fills form. The helpers field, inDialog and open find a field's input view by key,
 * find a view in the newest dialog fragment, and build an editor with the main looper drained.
 * Many clicks are followed by idling the main looper, because dialogs and fragment work are posted
 * rather than done at once. Sync checks call synchronizeData, then SyncedAccount.runStartedSyncs,
 * then read records back through RestClient using the active account's token.
 */
package com.belvofen.fulcrum.app;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.belvofen.fulcrum.Await;
import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.StandInServer;
import com.belvofen.fulcrum.SyncedAccount;
import com.belvofen.fulcrum.api.ApiServiceFactory;
import com.belvofen.fulcrum.api.RestClient;
import com.belvofen.fulcrum.app.util.ClientInfoUtils;
import com.belvofen.fulcrum.app.util.CustomWarningAlertDialog;
import com.belvofen.fulcrum.model.Account;
import com.belvofen.fulcrum.model.Form;
import com.belvofen.fulcrum.model.Record;
import com.belvofen.fulcrum.model.field.attachment.Attachment;
import com.belvofen.fulcrum.model.field.attachment.photo.PhotoValue;
import com.belvofen.fulcrum.util.JSONUtils;
import com.belvofen.fulcrum.util.LocationUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordEditorActivityTest
{
    @Rule
    public final StandInServer server = new StandInServer();

    /**
     * Set before every test by signInAndSync; each test builds its editor intents from this form's
     * row id.
     */
    private Form form;

    @Before
    public void signInAndSync() throws Exception
    {
        // The value returned by SyncedAccount.signIn is the account that Form.getForm looks the
        // form up in.
        form = Form.getForm(SyncedAccount.signIn("ben@fieldco.example", "Surveyor22"), "form-inspection");
    }

    /**
     * Finds the view tagged with the field key inside field_container, then that view's
     * element_field child. A key that is not rendered makes findViewWithTag return null, and the
     * next call then throws.
     */
    private static View field(Activity activity, String key)
    {
        return activity.findViewById(R.id.field_container).findViewWithTag(key).findViewById(R.id.element_field);
    }

    /**
     * Takes the last fragment in the support fragment manager's list as the dialog just shown. The
     * cast fails if the last fragment is not a DialogFragment, and requireDialog throws if it has
     * no dialog.
     */
    private static <T extends View> T inDialog(FragmentActivity activity, int id)
    {
        final List<Fragment> shown = activity.getSupportFragmentManager().getFragments();
        return ((DialogFragment) shown.get(shown.size() - 1)).requireDialog().findViewById(id);
    }

    @Test
    public void newRecordFilledThroughTheFieldsIsSavedUnsynchronized() throws Exception
    {
        final RecordEditorActivity activity = Robolectric.buildActivity(RecordEditorActivity.class,
                RecordEditorActivity.getNewRecordIntent(RuntimeEnvironment.getApplication(), form.getRowID(), null)).setup().get();
        // Idling lets the posted form layout finish, so the field lookups below find their views.
        shadowOf(Looper.getMainLooper()).idle();

        ((EditText) field(activity, "a101")).setText("Quay 9");
        // Clicking the a110 field opens its choice dialog. The idle on the next line is needed
        // before inDialog can find the list.
        field(activity, "a110").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView choices = inDialog(activity, R.id.list_view);
        // Position 2 is picked; the assertion on a110 below expects the stored choice value to be
        // poor.
        choices.performItemClick(choices.getChildAt(2), 2, 2);
        // The positive toggle of a113 sets that field to yes, as asserted below.
        activity.findViewById(R.id.field_container).findViewWithTag("a113").findViewById(R.id.positive_toggle_button).performClick();
        field(activity, "a104").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((DatePicker) inDialog(activity, R.id.date_picker)).updateDate(2024, 5, 30);
        inDialog(activity, R.id.positive_button).performClick();
        // The status chooser is a plain AlertDialog list; item 1 results in the complete status
        // asserted at the end.
        activity.findViewById(R.id.select_status_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // Saving finishes the editor and sets a result intent whose EXTRA_FEATURE_IDENTIFIER is
        // matched against unique_id in FMRecords.
        shadowOf(activity).clickMenuItem(R.id.menu_item_save_changes);

        assertTrue(activity.isFinishing());
        Cursor row = Fulcrum.getDatabase().rawQuery("SELECT form_values, is_synchronized, _id FROM FMRecords WHERE unique_id = ?",
                new String[] {shadowOf(activity).getResultIntent().getStringExtra("EXTRA_FEATURE_IDENTIFIER")});
        assertTrue(row.moveToFirst());
        // form_values holds a JSON object keyed by field key; choice fields store a map with a
        // choice_values list, as the next assertions read.
        Map<String, Object> values = JSONUtils.objectFromJSON(row.getString(0));
        assertEquals("Quay 9", values.get("a101"));
        assertEquals("[poor]", ((Map) values.get("a110")).get("choice_values").toString());
        assertEquals("yes", values.get("a113"));
        assertEquals("2024-06-30", values.get("a104"));
        // is_synchronized is 0 because a newly saved record has not been uploaded yet.
        assertEquals(0, row.getInt(1));
        assertEquals("complete", Record.getRecord(row.getLong(2)).getRecordStatus());
    }

    /**
     * Builds an editor for the intent and drains the main looper, so its fields are ready when the
     * caller uses them.
     */
    private RecordEditorActivity open(Intent intent)
    {
        final RecordEditorActivity activity = Robolectric.buildActivity(RecordEditorActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void aRecordFailingValidationIsSavedAsADraftWhereDraftsAreAllowedAndAValidSaveClearsIt() throws Exception
    {
        final Intent intent = RecordEditorActivity.getNewRecordIntent(RuntimeEnvironment.getApplication(), form.getRowID(), null);
        // new Intent(intent) copies the intent, so the drafts-disallowed extra does not leak into
        // the second open below.
        final RecordEditorActivity refused = open(new Intent(intent).putExtra(RecordEditorActivity.EXTRA_DRAFTS_ALLOWED, false));
        shadowOf(refused).clickMenuItem(R.id.menu_item_save_changes);
        // An empty record fails validation: with drafts off, the editor shows the warning dialog
        // and stays open.
        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomWarningAlertDialog);
        assertFalse(refused.isFinishing());

        final RecordEditorActivity activity = open(intent);
        shadowOf(activity).clickMenuItem(R.id.menu_item_save_changes);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The row id is read from the editor's record after the draft save, so it points at the
        // stored draft.
        final long rowID = activity.getRecord().getRowID();
        assertTrue(Record.getRecord(rowID).isDraft());

        final RecordEditorActivity draft = open(RecordEditorActivity.getEditRecordIntent(RuntimeEnvironment.getApplication(), form.getRowID(), rowID));
        ((EditText) field(draft, "a101")).setText("Quay 10");
        // Filling a101 and saving again must pass validation, which clears the draft flag on the
        // same row.
        shadowOf(draft).clickMenuItem(R.id.menu_item_save_changes);
        assertFalse(Record.getRecord(rowID).isDraft());
    }

    @Test
    public void aNewRecordStartsAtTheDefaultStatusAndTheLastSavedStickyValue() throws Exception
    {
        final Intent intent = RecordEditorActivity.getNewRecordIntent(RuntimeEnvironment.getApplication(), form.getRowID(), null);
        final RecordEditorActivity activity = open(intent);
        // The status button shows the default status label. The saved status is the lowercase
        // value pending, as checked two lines down.
        assertEquals("Pending", ((Button) activity.findViewById(R.id.select_status_btn)).getText().toString());
        ((EditText) field(activity, "a101")).setText("Quay 11");
        ((EditText) field(activity, "a146")).setText("Kestrel team");
        shadowOf(activity).clickMenuItem(R.id.menu_item_save_changes);
        assertEquals("pending", Record.getRecord(activity.getRecord().getRowID()).getRecordStatus());

        // a146 keeps its value across records: a second new record opened with the same intent
        // starts with the value saved last.
        assertEquals("Kestrel team", ((EditText) field(open(intent), "a146")).getText().toString());
    }

    @Test
    public void formDefaultsFillOnlyNewRecords() throws Exception
    {
        // A new record starts with the form's default for a147.
        assertEquals("Coastal", ((EditText) field(open(RecordEditorActivity.getNewRecordIntent(RuntimeEnvironment.getApplication(), form.getRowID(), null)), "a147")).getText().toString());
        final long depotGate = Record.getRecordByRemoteID(Account.getActiveAccount(), "rec-insp-2").getRowID();
        final RecordEditorActivity untouched = open(RecordEditorActivity.getEditRecordIntent(RuntimeEnvironment.getApplication(), form.getRowID(), depotGate));
        // Back on an unedited record finishes straight away without a discard prompt.
        untouched.onBackPressed();
        assertTrue(untouched.isFinishing());
        // Saving an existing record must not write the default into a147, so the stored value
        // stays null.
        shadowOf(open(RecordEditorActivity.getEditRecordIntent(RuntimeEnvironment.getApplication(), form.getRowID(), depotGate))).clickMenuItem(R.id.menu_item_save_changes);
        assertNull(Record.getRecord(depotGate).getFormValue("a147"));
    }

    @Test
    public void projectAndReportNeedTheRoleRights() throws Exception
    {
        final RecordEditorActivity activity = open(RecordEditorActivity.getNewRecordIntent(RuntimeEnvironment.getApplication(), form.getRowID(), null));
        activity.findViewById(R.id.select_project_btn).performClick();
        // The signed-in role lacks the project right, so the project button shows a refusal dialog
        // instead of a picker; the report action below does the same.
        assertEquals(activity.getString(R.string.cannot_update_project), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        activity.getBottomNavView().getMenu().performIdentifierAction(R.id.menu_item_print_report, 0);
        assertEquals(activity.getString(R.string.cannot_generate_reports), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void setLocationOfARecordWithoutOneStartsAtTheLastKnownFix() throws Exception
    {
        // Location permissions are granted before the editor opens, so it can take location
        // updates.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        final RecordEditorActivity activity = open(RecordEditorActivity.getNewRecordIntent(RuntimeEnvironment.getApplication(), form.getRowID(), null));
        // The fix given to onLocationChanged is the one the placement intent carries as
        // EXTRA_LOCATION. Longitude 151.2 is compared with delta 0 because the value is passed
        // through unchanged.
        activity.onLocationChanged(LocationUtils.create(-33.9, 151.2));
        activity.getBottomNavView().getMenu().performIdentifierAction(R.id.menu_item_set_location, 0);
        final Intent place = shadowOf(activity).getNextStartedActivity();
        assertEquals(151.2, ((Location) place.getParcelableExtra(RecordPlacementActivity.EXTRA_LOCATION)).getLongitude(), 0);
        // Building RecordPlacementActivity with that intent checks that it starts with the extras
        // the editor supplies.
        Robolectric.buildActivity(RecordPlacementActivity.class, place).setup();
    }

    @Test
    public void scanClosesTheBarcodeDialogAndKeepsTheScannedValue() throws Exception
    {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        final RecordEditorActivity activity = open(RecordEditorActivity.getNewRecordIntent(RuntimeEnvironment.getApplication(), form.getRowID(), null));
        field(activity, "a120").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The neutral button of the barcode dialog starts the scan. The dialog must be gone before
        // the result arrives, as the next assertion checks.
        inDialog(activity, R.id.neutral_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof BarcodeFieldDialog));
        // The scan result is delivered against the started intent under the SCAN_RESULT extra and
        // becomes a120's display value.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "TAG-77"));
        assertEquals("TAG-77", activity.getRecord().getFormValue("a120").getDisplayValue());
    }

    @Test
    public void aNewLinkedRecordTakesTheLinksRecordDefaults() throws Exception
    {
        final RecordEditorActivity activity = open(RecordEditorActivity.getNewRecordIntent(RuntimeEnvironment.getApplication(), form.getRowID(), null));
        ((EditText) field(activity, "a101")).setText("Quay 12");
        // Creating a new linked record from a122 starts an editor intent that carries defaults
        // from the current record.
        activity.findViewById(R.id.field_container).findViewWithTag("a122").findViewById(R.id.record_link_create_new_btn).performClick();
        // The linked record's b101 is prefilled with the parent's a101 value.
        assertEquals("Quay 12", ((EditText) field(open(shadowOf(activity).getNextStartedActivity()), "b101")).getText().toString());
    }

    @Test
    public void editingASyncedRecordShowsItsValuesAndSavesTheChangeForUpload() throws Exception
    {
        final Record synced = Record.getRecordByRemoteID(Account.getActiveAccount(), "rec-insp-1");
        final RecordEditorActivity activity = Robolectric.buildActivity(RecordEditorActivity.class,
                RecordEditorActivity.getEditRecordIntent(RuntimeEnvironment.getApplication(), form.getRowID(), synced.getRowID())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The synced record's choice field shows its label, and its status button shows Complete.
        assertEquals("Fair", ((EditText) field(activity, "a110")).getText().toString());
        assertTrue(((ToggleButton) activity.findViewById(R.id.field_container).findViewWithTag("a113").findViewById(R.id.positive_toggle_button)).isChecked());
        assertEquals("Complete", ((Button) activity.findViewById(R.id.select_status_btn)).getText().toString());
        final EditText name = (EditText) field(activity, "a101");
        assertEquals("Harbour Pier 3", name.getText().toString());
        name.setText("Harbour Pier 4");
        shadowOf(activity).clickMenuItem(R.id.menu_item_save_changes);

        final Record saved = Record.getRecord(synced.getRowID());
        assertEquals("Harbour Pier 4", saved.getFormValue("a101").getDisplayValue());
        // The a130 repeatable items already on the record must survive a save that only changed
        // a101.
        assertTrue(saved.getFormValues().toJSON().get("a130").toString().contains("Cracked handrail"));
        // Editing a synced record marks it unsynchronized so that the next sync uploads it.
        assertFalse(saved.isSynchronized());
    }

    @Test
    public void addingAnItemToAFullRepeatableShowsTheLimitAndOpensNoItem() throws Exception
    {
        // This patches the form's stored element JSON to give a130 a max_length of 1. The replace
        // only matches if the key appears exactly as written here.
        Fulcrum.getDatabase().execSQL("UPDATE FMForms SET elements = replace(elements, '\"key\":\"a130\"', '\"key\":\"a130\",\"max_length\":1') WHERE _id = ?",
                new Object[] {form.getRowID()});
        final RecordEditorActivity activity = open(RecordEditorActivity.getEditRecordIntent(RuntimeEnvironment.getApplication(), form.getRowID(),
                Record.getRecordByRemoteID(Account.getActiveAccount(), "rec-insp-1").getRowID()));
        // rec-insp-1 already holds a130 items, so with the limit of 1 the add action below has no
        // room left.
        activity.findViewById(R.id.field_container).findViewWithTag("a130").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        activity.getBottomNavView().getMenu().performIdentifierAction(R.id.menu_item_add_record, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The refusal toast names the field label and the limit.
        assertEquals("Defects allows at most 1 item.", ShadowToast.getTextOfLatestToast());
        // No view tagged a131 appears anywhere in the window, showing that no item form was
        // opened.
        assertNull(activity.getWindow().getDecorView().findViewWithTag("a131"));
    }

    @Test
    public void aLinkToATaskMadeBeforeAnySyncOpensTheTaskBeforeAndAfterTheSync() throws Exception
    {
        final RecordEditorActivity activity = Robolectric.buildActivity(RecordEditorActivity.class,
                RecordEditorActivity.getNewRecordIntent(RuntimeEnvironment.getApplication(), form.getRowID(), null)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) field(activity, "a101")).setText("Mill Lane Footbridge");
        final View link = activity.findViewById(R.id.field_container).findViewWithTag("a122");
        link.findViewById(R.id.record_link_create_new_btn).performClick();
        // The task intent is kept so that the task's result can be delivered against this same
        // request at the receiveResult call.
        final Intent newTask = shadowOf(activity).getNextStartedActivity();
        final RecordEditorActivity task = Robolectric.buildActivity(RecordEditorActivity.class, newTask).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) field(task, "b101")).setText("Mend footbridge rail");
        task.findViewById(R.id.select_status_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        shadowOf(task).clickMenuItem(R.id.menu_item_save_changes);
        // Handing the task's result intent back adds the task as the first link in a122.
        shadowOf(activity).receiveResult(newTask, Activity.RESULT_OK, shadowOf(task).getResultIntent());

        ((ViewGroup) link.findViewById(R.id.record_links_container)).getChildAt(0).performClick();
        // Tapping the link starts an editor whose EXTRA_RECORD_ID is the task's local row id, with
        // -1 if the extra is missing.
        final long taskRowId = shadowOf(activity).getNextStartedActivity().getLongExtra(RecordEditorActivity.EXTRA_RECORD_ID, -1L);
        assertEquals("Mend footbridge rail", Record.getRecord(taskRowId).getTitle());
        activity.findViewById(R.id.select_status_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        shadowOf(activity).clickMenuItem(R.id.menu_item_save_changes);
        final Account account = Account.getActiveAccount();
        // The same EXTRA_FEATURE_IDENTIFIER used as unique_id earlier is looked up here as the
        // remote id.
        final Record inspection = Record.getRecordByRemoteID(account, shadowOf(activity).getResultIntent().getStringExtra("EXTRA_FEATURE_IDENTIFIER"));
        Fulcrum.getInstance().getAppContainer().getSyncServiceManager().synchronizeData(account);
        // synchronizeData only starts the sync; runStartedSyncs runs it, so the uploads are done
        // before the checks.
        SyncedAccount.runStartedSyncs();

        final RecordEditorActivity reopened = Robolectric.buildActivity(RecordEditorActivity.class,
                RecordEditorActivity.getEditRecordIntent(RuntimeEnvironment.getApplication(), form.getRowID(), inspection.getRowID())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewGroup) reopened.findViewById(R.id.field_container).findViewWithTag("a122").findViewById(R.id.record_links_container)).getChildAt(0).performClick();
        // After the sync, the reopened inspection's link still opens the same local task row.
        assertEquals(taskRowId, shadowOf(reopened).getNextStartedActivity().getLongExtra(RecordEditorActivity.EXTRA_RECORD_ID, -1L));
        assertTrue(Record.getRecord(taskRowId).isSynchronized() && Record.getRecord(inspection.getRowID()).isSynchronized());
        final Map<String, Object> onServer = new RestClient(new ApiServiceFactory(), ClientInfoUtils.getClientInfo(activity), account.getToken())
                .getRecords(Form.getForm(account, "form-task"), 1, null, false);
        // The server's records are compared as Map text, so the remote id appears as id=<value>.
        assertTrue(onServer.get("records").toString().contains("id=" + Record.getRecord(taskRowId).getRemoteID()));
    }

    @Test
    public void annotatingAPhotoOfTheRecordReplacesItWithTheAnnotatedOne() throws Exception
    {
        final RecordEditorActivity activity = Robolectric.buildActivity(RecordEditorActivity.class,
                RecordEditorActivity.getNewRecordIntent(RuntimeEnvironment.getApplication(), form.getRowID(), null)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        final ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "gallery";
        // Registering a resolve info for the GET_CONTENT image intent gives the select-existing
        // button an activity to start.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(pick, gallery);
        final File picked = new File(activity.getCacheDir(), "picked.jpg");
        Files.write(picked.toPath(), new byte[] {1, 2, 3});
        final View photos = activity.findViewById(R.id.field_container).findViewWithTag("a115");

        photos.findViewById(R.id.media_select_existing_btn).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ((ViewGroup) photos.findViewById(R.id.media_container)).getChildAt(0).performClick();
        final PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(2));
        final Intent annotate = shadowOf(activity).getNextStartedActivity();
        assertEquals(AnnotateImageActivity.class.getName(), annotate.getComponent().getClassName());
        // The annotate result's EXTRA_IMAGE_ANNOTATE_KEY becomes the media id of the replaced
        // item, so the count stays 1.
        shadowOf(activity).receiveResult(annotate, Activity.RESULT_OK, new Intent().putExtra(AnnotateImageActivity.EXTRA_IMAGE_ANNOTATE_KEY, "annotated"));

        final PhotoValue value = (PhotoValue) activity.getRecord().getFormValue("a115");
        assertEquals(1, value.getMediaItems().size());
        assertEquals("annotated", value.getMediaItems().get(0).getMediaID());
    }

    @Test
    public void aPhotoTakenWhileTheEditorIsRecreatedIsSavedWithTheRecord() throws Exception
    {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The controller is kept so the editor can be recreated; editor.get() returns the current
        // instance after recreate.
        final ActivityController<RecordEditorActivity> editor = Robolectric.buildActivity(RecordEditorActivity.class,
                RecordEditorActivity.getNewRecordIntent(RuntimeEnvironment.getApplication(), form.getRowID(), null)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        final ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        // The camera capture intent is given a resolve info, so the take-photo button can start
        // it.
        shadowOf(editor.get().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        ((EditText) field(editor.get(), "a101")).setText("Quay 13");
        editor.get().findViewById(R.id.field_container).findViewWithTag("a115").findViewById(R.id.media_create_new_btn).performClick();
        final Intent capture = shadowOf(editor.get()).getNextStartedActivity();

        // The editor is recreated between starting the capture and getting its result, so the new
        // instance must still know where the photo goes.
        editor.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // The capture result has no data intent, so the editor must place the photo from its own
        // state.
        shadowOf(editor.get()).receiveResult(capture, Activity.RESULT_OK, null);
        shadowOf(editor.get()).clickMenuItem(R.id.menu_item_save_changes);

        // Reloading the record from the database checks that the photo was saved, not only held in
        // memory.
        final PhotoValue photos = (PhotoValue) Record.getRecord(editor.get().getRecord().getRowID()).getFormValue("a115");
        assertEquals(1, photos.getMediaItems().size());
    }

    @Test
    public void backAfterTheEditorIsRecreatedStillAsksBeforeDiscardingTheEdit() throws Exception
    {
        final Record synced = Record.getRecordByRemoteID(Account.getActiveAccount(), "rec-insp-1");
        final ActivityController<RecordEditorActivity> editor = Robolectric.buildActivity(RecordEditorActivity.class,
                RecordEditorActivity.getEditRecordIntent(RuntimeEnvironment.getApplication(), form.getRowID(), synced.getRowID())).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) field(editor.get(), "a101")).setText("Harbour Pier 4");

        // The recreate happens after the edit, so the unsaved change must carry over into the new
        // instance.
        editor.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        editor.get().onBackPressed();
        final AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt != null && prompt.isShowing());
        // The positive button discards the edit, leaving the stored a101 unchanged, as asserted
        // below.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(editor.get().isFinishing());
        assertEquals("Harbour Pier 3", Record.getRecord(synced.getRowID()).getFormValue("a101").getDisplayValue());
    }

    @Test
    public void signatureAudioAndDocumentsGoUpWithTheRecordAndALaterEditKeepsThem() throws Exception
    {
        final Record depot = Record.getRecordByRemoteID(Account.getActiveAccount(), "rec-insp-2");
        RecordEditorActivity activity = Robolectric.buildActivity(RecordEditorActivity.class,
                RecordEditorActivity.getEditRecordIntent(RuntimeEnvironment.getApplication(), form.getRowID(), depot.getRowID())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final View fields = activity.findViewById(R.id.field_container);

        fields.findViewWithTag("a118").findViewById(R.id.signature_button).performClick();
        final Intent sign = shadowOf(activity).getNextStartedActivity();
        final SignatureActivity pad = Robolectric.buildActivity(SignatureActivity.class, sign).setup().get();
        // External storage is reported as mounted so the signature pad can write its image.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A single touch-down puts a mark on the canvas before done is pressed.
        pad.findViewById(R.id.canvas).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        pad.findViewById(R.id.done_btn).performClick();
        // The pad may finish after the click returns, so the test waits before reading its result
        // intent.
        Await.until(pad::isFinishing);
        shadowOf(activity).receiveResult(sign, Activity.RESULT_OK, shadowOf(pad).getResultIntent());

        fields.findViewWithTag("a117").findViewById(R.id.media_create_new_btn).performClick();
        // A granted RECORD_AUDIO result for REQUEST_AUDIO_RECORD makes the editor start
        // AudioRecordActivity.
        activity.onRequestPermissionsResult(RecordEditorFragment.REQUEST_AUDIO_RECORD, new String[] {Manifest.permission.RECORD_AUDIO}, new int[] {PackageManager.PERMISSION_GRANTED});
        final Intent microphone = shadowOf(activity).getNextStartedActivity();
        assertEquals(AudioRecordActivity.class.getName(), microphone.getComponent().getClassName());
        final File recorded = new File(activity.getCacheDir(), "recorded.m4a");
        Files.write(recorded.toPath(), new byte[] {4, 5, 6});
        shadowOf(activity).receiveResult(microphone, Activity.RESULT_OK, new Intent().putExtra(AudioRecordActivity.EXTRA_AUDIO_PATH, recorded.getPath()));
        final ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "files";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT).setType("audio/*").addCategory(Intent.CATEGORY_OPENABLE), picker);
        fields.findViewWithTag("a117").findViewById(R.id.media_select_existing_btn).performClick();
        // The same file is added a second time through the audio picker, giving a117 two items, as
        // the upload check expects.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(recorded)));

        fields.findViewWithTag("a123").performClick();
        final Intent open = shadowOf(activity).getNextStartedActivity();
        final RecordAttachmentActivity documents = Robolectric.buildActivity(RecordAttachmentActivity.class, open).setup().get();
        for (String name : new String[] {"kept.pdf", "dropped.pdf"})
        {
            final File file = new File(activity.getCacheDir(), name);
            Files.write(file.toPath(), name.getBytes());
            documents.findViewById(R.id.addButton).performClick();
            // Each file is returned as a FileProvider uri under the app's fileprovider authority.
            shadowOf(documents).receiveResult(shadowOf(documents).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().setData(FileProvider.getUriForFile(documents, "com.belvofen.fulcrum.fileprovider", file)));
        }
        // Idling lets the recycler lay out its rows before the long click.
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) documents.findViewById(R.id.app_record_attachment_recycler_view)).getChildAt(0).performLongClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // The attachment screen's result is cancelled, yet kept.pdf is still expected to be
        // uploaded with the record.
        shadowOf(activity).receiveResult(open, Activity.RESULT_CANCELED, null);
        shadowOf(activity).clickMenuItem(R.id.menu_item_save_changes);
        Fulcrum.getInstance().getAppContainer().getSyncServiceManager().synchronizeData(Account.getActiveAccount());
        SyncedAccount.runStartedSyncs();

        final Map<String, Object> uploaded = serverValues();
        final RestClient client = client();
        // Each signature and audio id is checked on the server for an uploaded flag of true.
        assertTrue((Boolean) client.getAttachmentJSON((String) ((Map) uploaded.get("a118")).get("signature_id"), Attachment.Type.SIGNATURE).get("uploaded"));
        assertEquals(2, ((List) uploaded.get("a117")).size());
        for (Object audio : (List) uploaded.get("a117"))
        {
            assertTrue((Boolean) client.getAttachmentJSON((String) ((Map) audio).get("audio_id"), Attachment.Type.AUDIO).get("uploaded"));
        }
        assertEquals(1, ((List) uploaded.get("a123")).size());
        final Map document = (Map) ((List) uploaded.get("a123")).get(0);
        assertEquals("kept.pdf", document.get("name"));
        // The downloaded bytes must equal the file name, because each file was written with its
        // own name as content.
        try (InputStream in = new URL("http://127.0.0.1:" + server.server.getPort() + "/api/v2/attachments/" + document.get("attachment_id") + "/download").openStream())
        {
            assertEquals("kept.pdf", new String(in.readAllBytes()));
        }

        // A later edit of only a101 is synced again, and the attachment values on the server must
        // not change.
        activity = Robolectric.buildActivity(RecordEditorActivity.class,
                RecordEditorActivity.getEditRecordIntent(RuntimeEnvironment.getApplication(), form.getRowID(), depot.getRowID())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) field(activity, "a101")).setText("Depot Gate East");
        shadowOf(activity).clickMenuItem(R.id.menu_item_save_changes);
        Fulcrum.getInstance().getAppContainer().getSyncServiceManager().synchronizeData(Account.getActiveAccount());
        SyncedAccount.runStartedSyncs();
        final Map<String, Object> edited = serverValues();
        assertEquals("Depot Gate East", edited.get("a101"));
        for (String key : new String[] {"a117", "a118", "a123"})
        {
            assertEquals(uploaded.get(key), edited.get(key));
        }
    }

    private static RestClient client()
    {
        // Builds a RestClient with the active account's token; it is called after sign-in, when an
        // active account exists.
        return new RestClient(new ApiServiceFactory(), ClientInfoUtils.getClientInfo(RuntimeEnvironment.getApplication()), Account.getActiveAccount().getToken());
    }

    private Map<String, Object> serverValues() throws Exception
    {
        // Reads records of the form from the server and returns rec-insp-2's form values. It
        // returns null if that record is absent, so callers then throw on get.
        for (Object record : (List) client().getRecords(form, 0, null, false).get("records"))
        {
            if ("rec-insp-2".equals(((Map) record).get("id")))
            {
                return (Map<String, Object>) ((Map) record).get("form_values");
            }
        }
        return null;
    }
}
