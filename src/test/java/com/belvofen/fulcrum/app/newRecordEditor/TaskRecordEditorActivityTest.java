/*
 * Checks the task editor against the synced task "rec-task-1": saving an edit, adding a gallery
 * photo, removing the photo and then discarding, discarding when the photo field is hidden,
 * opening a task made on the device before any sync, and finding a task's linked issue.
 * openTaskEditor builds the editor from a local row ID, and addAPhotoToTheTaskAndSave is shared by
 * the two photo tests, returning once the photo field b107 is stored. Each save is checked by
 * reloading the Record from storage rather than by reading the activity, and each wait uses
 * Await.until because the editor loads and saves on its own schedule.
 */
package com.belvofen.fulcrum.app.newRecordEditor;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.belvofen.fulcrum.Await;
import com.belvofen.fulcrum.FindText;
import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.StandInServer;
import com.belvofen.fulcrum.SyncedAccount;
import com.belvofen.fulcrum.app.Fulcrum;
import com.belvofen.fulcrum.app.RecordEditorActivity;
import com.belvofen.fulcrum.model.Account;
import com.belvofen.fulcrum.model.Form;
import com.belvofen.fulcrum.model.Record;
import com.belvofen.fulcrum.model.TasksInDatabase;
import com.belvofen.fulcrum.model.FormValueContainer;
import com.belvofen.fulcrum.model.field.attachment.Attachment;
import com.belvofen.fulcrum.model.field.attachment.photo.PhotoValue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaskRecordEditorActivityTest
{
    /**
     * A new rule instance wraps each test method.
     */
    @Rule
    public final StandInServer server = new StandInServer();

    private static TaskRecordEditorActivity openTaskEditor(long rowId)
    {
        // The extra carries the local row ID from getRowID, not the remote record id.
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskRecordEditorActivity.class)
                .putExtra(TaskRecordEditorActivity.RECORD_ID, rowId);
        return Robolectric.buildActivity(TaskRecordEditorActivity.class, intent).setup().get();
    }

    /** Ben opens his task, picks a photo from the gallery and saves; gives the task's row. */
    private static long addAPhotoToTheTaskAndSave() throws Exception
    {
        final Account account = SyncedAccount.signIn("ben@fieldco.example", "Surveyor22");
        final long rowId = Record.getRecordByRemoteID(account, "rec-task-1").getRowID();
        final TaskRecordEditorActivity activity = openTaskEditor(rowId);
        // The media button appears only after the editor has laid out its fields.
        Await.until(() -> activity.findViewById(R.id.media_select_existing_btn) != null);
        final ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "gallery";
        // Registers an activity for a get-content request for openable JPEG images, so the shadow
        // package manager can resolve the gallery intent the button sends.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT).setType("image/jpeg").addCategory(Intent.CATEGORY_OPENABLE), gallery);
        final File picked = new File(activity.getCacheDir(), "picked.jpg");
        // The three bytes are arbitrary file content; only the file's presence and URI matter.
        Files.write(picked.toPath(), new byte[] {1, 2, 3});

        activity.findViewById(R.id.media_select_existing_btn).performClick();
        // Hands back RESULT_OK with the file URI as data, under the same intent the click started.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The save item shows only once the editor registers a change, so its visibility shows the
        // photo counted as an edit.
        Await.until(() -> ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_item_save_changes).isVisible());
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_item_save_changes));

        // The save is awaited by polling the stored record until the photo field has a value.
        Await.until(() -> Record.getRecord(rowId).getFormValues().getFormValue("b107") != null);
        return rowId;
    }

    @Test
    public void editingATaskAndSavingStoresItUnsynchronized() throws Exception
    {
        final Account account = SyncedAccount.signIn("ben@fieldco.example", "Surveyor22");
        final long rowId = Record.getRecordByRemoteID(account, "rec-task-1").getRowID();
        final TaskRecordEditorActivity activity = openTaskEditor(rowId);
        Await.until(() -> FindText.in(activity.findViewById(R.id.field_container), "Replace handrail at Pier 3") != null);

        // Each header is passed as the assertion message, so a failure names the missing text.
        for (String header : new String[] {"North District", "Ben Ortiz", "Open", "Loose handrail"})
            assertNotNull(header, FindText.in(activity.findViewById(R.id.field_container), header));
        final EditText name = FindText.in(activity.findViewById(R.id.field_container), "Replace handrail at Pier 3");
        name.setText("Replace handrail at Pier 4");
        Await.until(() -> ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_item_save_changes).isVisible());
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_item_save_changes));

        // The new title is read back from storage, which shows the edit was saved.
        Await.until(() -> "Replace handrail at Pier 4".equals(Record.getRecord(rowId).getTitle()));
        final FormValueContainer values = Record.getRecord(rowId).getFormValues();
        // A local save leaves the record unsynchronized until a sync runs.
        assertFalse(Record.getRecord(rowId).isSynchronized());
        // The date, priority and category values must be unchanged by the title edit; the date is
        // compared in its JSON form.
        assertEquals("2024-05-20", values.getFormValue("b102").toJSON());
        assertEquals("high", values.getFormValue("b103").getColumnValue());
        assertEquals("repair", values.getFormValue("b104").getColumnValue());
    }

    @Test
    public void addingAPhotoToATaskIsAChangeThatSaves() throws Exception
    {
        final long rowId = addAPhotoToTheTaskAndSave();
        // Exactly one media item is stored for the single picked file.
        assertEquals(1, ((PhotoValue) Record.getRecord(rowId).getFormValues().getFormValue("b107")).getMediaItems().size());
    }

    @Test
    public void removingATasksPhotoAndDiscardingKeepsThePhoto() throws Exception
    {
        final long rowId = addAPhotoToTheTaskAndSave();
        // The media ID is kept to look up the same attachment after the discard.
        final String photoId = ((PhotoValue) Record.getRecord(rowId).getFormValues().getFormValue("b107")).getMediaItems().get(0).getMediaID();

        final TaskRecordEditorActivity reopened = openTaskEditor(rowId);
        // Waits until the reopened editor shows exactly one photo in the media container.
        Await.until(() -> reopened.findViewById(R.id.media_container) != null && ((ViewGroup) reopened.findViewById(R.id.media_container)).getChildCount() == 1);
        ((ViewGroup) reopened.findViewById(R.id.media_container)).getChildAt(0).performClick();
        final PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The fourth popup item, at index 3, is invoked through the shadow's listener instead of a
        // click on the shown menu.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(3));
        reopened.onBackPressed();
        // Back asks for confirmation, and confirming discards the unsaved removal.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();

        final Attachment photo = Attachment.findByRemoteID(photoId);
        assertNotNull(photo);
        // The attachment row and its file both remain after the discard.
        assertTrue(photo.isFileOneAvailable());
        // The stored photo value still lists the same media ID.
        assertEquals(photoId, ((PhotoValue) Record.getRecord(rowId).getFormValues().getFormValue("b107")).getMediaItems().get(0).getMediaID());
    }

    @Test
    public void discardingAnEditOfATaskWithAHiddenPhotoFieldCloses() throws Exception
    {
        final Account account = SyncedAccount.signIn("ben@fieldco.example", "Surveyor22");
        // Rewrites the stored elements JSON of basic_task forms so the photos field has hidden set
        // to true while its other flags stay the same.
        Fulcrum.getDatabase().execSQL("UPDATE FMForms SET elements = replace(elements, '\"data_name\":\"photos\",\"required\":false,\"disabled\":false,\"hidden\":false', '\"data_name\":\"photos\",\"required\":false,\"disabled\":false,\"hidden\":true') WHERE system_type = ?", new Object[] {"basic_task"});
        final TaskRecordEditorActivity activity = openTaskEditor(Record.getRecordByRemoteID(account, "rec-task-1").getRowID());
        Await.until(() -> FindText.in(activity.findViewById(R.id.field_container), "Replace handrail at Pier 3") != null);
        ((EditText) FindText.in(activity.findViewById(R.id.field_container), "Replace handrail at Pier 3")).setText("Replace handrail at Pier 4");
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        // Confirming the discard must finish the editor even though the photo field is hidden.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aTaskMadeOnTheDeviceOpensBeforeItsFirstSync() throws Exception
    {
        final Account account = SyncedAccount.signIn("ben@fieldco.example", "Surveyor22");
        // Starts the general record editor with a new-record intent for the task form, passing
        // null as the third argument.
        final RecordEditorActivity editor = Robolectric.buildActivity(RecordEditorActivity.class, RecordEditorActivity.getNewRecordIntent(
                RuntimeEnvironment.getApplication(), Form.getForm(account, "form-task").getRowID(), null)).setup().get();
        // Runs the editor's posted setup tasks before its fields are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) editor.findViewById(R.id.field_container).findViewWithTag("b101").findViewById(R.id.element_field)).setText("Paint the depot gate");
        editor.findViewById(R.id.select_status_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        shadowOf(editor).clickMenuItem(R.id.menu_item_save_changes);
        // The result intent carries the new record's remote id under EXTRA_FEATURE_IDENTIFIER,
        // which is used to load it.
        final Record task = Record.getRecordByRemoteID(account, shadowOf(editor).getResultIntent().getStringExtra("EXTRA_FEATURE_IDENTIFIER"));

        final TaskRecordEditorActivity activity = openTaskEditor(task.getRowID());
        Await.until(() -> FindText.in(activity.findViewById(R.id.field_container), "Paint the depot gate") != null);
        // The record loaded before the editor opened is still unsynchronized, so the editor
        // handled a record not yet synced.
        assertFalse(task.isSynchronized());
    }

    @Test
    public void aTasksLinkedIssueIsOnlyAnIssueThatLinksIt() throws Exception
    {
        final Account account = SyncedAccount.signIn("ben@fieldco.example", "Surveyor22");
        final TasksInDatabase tasks = Fulcrum.getInstance().getAppContainer().getTasksRepository();
        // The task first resolves to its synced issue.
        assertEquals("Loose handrail", tasks.getLinkedIssue("rec-task-1", account).getTitle());

        final Record issue = Record.getRecordByRemoteID(account, "rec-issue-1");
        // Clearing the issue's c105 value and saving removes the link, so the lookup goes through
        // the issue's own field.
        issue.setFormValue(issue.getForm().getElement("c105"), null);
        issue.save();
        assertNull(tasks.getLinkedIssue("rec-task-1", account));
    }
}
