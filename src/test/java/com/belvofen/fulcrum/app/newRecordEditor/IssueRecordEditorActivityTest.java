/*
 * Exercises IssueRecordEditorActivity in its Create, Edit and View states, using records from a
 * signed-in account. A new issue is saved and then resolved, a seeded issue is edited and saved, a
 * seeded issue shows its related labels, and an issue without a status is resolved. The editor's
 * state is set through its companion before each activity is built, and after a save the test
 * waits for that same state to read View. Resolving goes through ResolveSectionFormActivity, which
 * is built from the intent the editor started.
 */
package com.belvofen.fulcrum.app.newRecordEditor;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.belvofen.fulcrum.Await;
import com.belvofen.fulcrum.FindText;
import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.StandInServer;
import com.belvofen.fulcrum.SyncedAccount;
import com.belvofen.fulcrum.app.Fulcrum;
import com.belvofen.fulcrum.app.designSystem.FlatNoRightIcons;
import com.belvofen.fulcrum.app.newRecordEditor.activities.ResolveSectionFormActivity;
import com.belvofen.fulcrum.model.Account;
import com.belvofen.fulcrum.model.Form;
import com.belvofen.fulcrum.model.Record;
import com.belvofen.fulcrum.util.JSONUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IssueRecordEditorActivityTest
{
    /**
     * JUnit sets this rule up around each test, before the sign-in inside the test body runs.
     */
    @Rule
    public final StandInServer server = new StandInServer();

    @Test
    public void aNewIssueIsSavedShownAndResolved() throws Exception
    {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        final Account account = SyncedAccount.signIn("ben@fieldco.example", "Surveyor22");
        // Create mode takes a form row ID instead of a record. The form is found by its
        // basic_issue system type through the app container's forms repository.
        final long formId = Fulcrum.getInstance().getAppContainer().getFormsRepository().getFormIdBySystemType(account, "basic_issue");
        // Create must be set before the build so that the editor opens a blank issue for the form
        // ID, not an existing record.
        IssueRecordEditorActivity.Companion.setIssueState(IssueState.Create);
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), IssueRecordEditorActivity.class)
                .putExtra(IssueRecordEditorActivity.FORM_ID, formId);
        final IssueRecordEditorActivity activity = Robolectric.buildActivity(IssueRecordEditorActivity.class, intent).setup().get();
        final FlatNoRightIcons buttons = activity.findViewById(R.id.saveContainer);
        // The title field appears only after the editor has loaded, so the test waits for it
        // before typing.
        Await.until(() -> activity.findViewById(R.id.editTextView) != null);

        ((EditText) activity.findViewById(R.id.editTextView)).setText("Broken gate");
        buttons.getSaveCardView().performClick();
        // Both conditions are awaited together, so the save has finished before the record ID is
        // read.
        Await.until(() -> IssueRecordEditorActivity.Companion.getIssueState() == IssueState.View && buttons.getVisibility() == View.VISIBLE);
        // The saved row ID is read back from the activity's own intent, with -1 as the default if
        // the extra was never put there.
        final long rowId = activity.getIntent().getLongExtra(IssueRecordEditorActivity.RECORD_ID, -1L);
        assertEquals("Broken gate", Record.getRecord(rowId).getTitle());

        buttons.getResolveCardView().performClick();
        final Intent resolve = shadowOf(activity).getNextStartedActivity();
        // The resolve screen is built from the editor's started intent, and its resolve button is
        // clicked right away.
        Robolectric.buildActivity(ResolveSectionFormActivity.class, resolve).setup().get().findViewById(R.id.resolveCardView).performClick();
        // Resolving is confirmed by polling the stored record until its status reads Resolved.
        Await.until(() -> "Resolved".equals(Record.getRecord(rowId).getRecordStatus()));
        // The resolved issue must still be unsynchronized, so the change is kept locally and has
        // not been sent.
        assertFalse(Record.getRecord(rowId).isSynchronized());
    }

    @Test
    public void editingAnIssueShowsItsChoicesAndTheVisibleSaveKeepsThem() throws Exception
    {
        final Account account = SyncedAccount.signIn("ben@fieldco.example", "Surveyor22");
        final long rowId = Record.getRecordByRemoteID(account, "rec-issue-1").getRowID();
        // Edit, together with the RECORD_ID of the seeded rec-issue-1, opens that existing issue
        // for changes instead of a blank form.
        IssueRecordEditorActivity.Companion.setIssueState(IssueState.Edit);
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), IssueRecordEditorActivity.class)
                .putExtra(IssueRecordEditorActivity.RECORD_ID, rowId);
        final IssueRecordEditorActivity activity = Robolectric.buildActivity(IssueRecordEditorActivity.class, intent).setup().get();
        final View fields = activity.findViewById(R.id.field_container);
        Await.until(() -> FindText.in(fields, "Loose handrail") != null);
        // Besides the title, the choice fields must show their labels High and Safety.
        assertNotNull(FindText.in(fields, "High"));
        assertNotNull(FindText.in(fields, "Safety"));

        ((EditText) FindText.in(fields, "Loose handrail")).setText("Loose handrail at Pier 3");
        final View save = activity.findViewById(R.id.saveCardView);
        // Waiting for isShown makes sure the click lands on a save button the user could actually
        // see.
        Await.until(save::isShown);
        save.performClick();
        Await.until(() -> IssueRecordEditorActivity.Companion.getIssueState() == IssueState.View);
        final Record record = Record.getRecord(rowId);
        assertEquals("Loose handrail at Pier 3", record.getTitle());
        // After only the title was changed, the choice stored under c103 must keep its column
        // value high.
        assertEquals("high", record.getFormValues().getFormValue("c103").getColumnValue());
    }

    @Test
    public void aSeededIssueShowsItsProjectStatusAndTask() throws Exception
    {
        final Account account = SyncedAccount.signIn("ben@fieldco.example", "Surveyor22");
        IssueRecordEditorActivity.Companion.setIssueState(IssueState.View);
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), IssueRecordEditorActivity.class)
                .putExtra(IssueRecordEditorActivity.RECORD_ID, Record.getRecordByRemoteID(account, "rec-issue-1").getRowID());
        final IssueRecordEditorActivity activity = Robolectric.buildActivity(IssueRecordEditorActivity.class, intent).setup().get();
        Await.until(() -> FindText.in(activity.findViewById(R.id.field_container), "Loose handrail") != null);
        // Each label doubles as its assertion message, so a failure names the text that is
        // missing.
        for (String shown : new String[] {"North District", "Needs resolution", "View 1 linked records"})
            assertNotNull(shown, FindText.in(activity.findViewById(R.id.field_container), shown));
    }

    @Test
    public void anIssueWithoutAStatusCanBeResolved() throws Exception
    {
        final Account account = SyncedAccount.signIn("ben@fieldco.example", "Surveyor22");
        // The record is built from raw JSON that sets only c101, so it has no status, which is the
        // case this test covers.
        final Record issue = new Record(account, Form.getForm(account, "form-issue"), JSONUtils.objectFromJSON("{\"form_values\":{\"c101\":\"Blocked drain\"}}"));
        // Saving gives the record a row ID, which the editor intent needs.
        issue.save();
        IssueRecordEditorActivity.Companion.setIssueState(IssueState.View);
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), IssueRecordEditorActivity.class)
                .putExtra(IssueRecordEditorActivity.RECORD_ID, issue.getRowID());
        final IssueRecordEditorActivity activity = Robolectric.buildActivity(IssueRecordEditorActivity.class, intent).setup().get();
        final FlatNoRightIcons buttons = activity.findViewById(R.id.saveContainer);
        Await.until(() -> FindText.in(activity.findViewById(R.id.field_container), "Blocked drain") != null);

        // The resolve button is used even though the issue never had a status.
        buttons.getResolveCardView().performClick();
        final ResolveSectionFormActivity resolve = Robolectric.buildActivity(ResolveSectionFormActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // The resolution field must be offered even for an issue that has no status.
        assertNotNull("resolution field", FindText.in(resolve.findViewById(R.id.field_container), "How it was resolved"));
        resolve.findViewById(R.id.resolveCardView).performClick();
        // The status is polled until it reads Resolved, which shows that resolving works from no
        // status at all.
        Await.until(() -> "Resolved".equals(Record.getRecord(issue.getRowID()).getRecordStatus()));
    }
}
