/*
 * Drives an issue opened in View state through its linked-records entry to the filtered list, and
 * then from the listed task to the task editor. Each screen is built by hand from the intent the
 * previous screen started, so the steps must run in this order. The last intent must target
 * TaskRecordEditorActivity and carry HIDE_LINKED_ISSUE set to true.
 */
package com.belvofen.fulcrum.app.newIssues;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.belvofen.fulcrum.Await;
import com.belvofen.fulcrum.FindText;
import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.StandInServer;
import com.belvofen.fulcrum.SyncedAccount;
import com.belvofen.fulcrum.app.filterList.FilteredListContainerActivity;
import com.belvofen.fulcrum.app.newRecordEditor.IssueRecordEditorActivity;
import com.belvofen.fulcrum.app.newRecordEditor.IssueState;
import com.belvofen.fulcrum.app.newRecordEditor.TaskRecordEditorActivity;
import com.belvofen.fulcrum.model.Account;
import com.belvofen.fulcrum.model.Record;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LinkedTasksFragmentTest
{
    /**
     * JUnit applies this rule around each test method, so whatever StandInServer sets up is in
     * place before the sign-in call runs.
     */
    @Rule
    public final StandInServer server = new StandInServer();

    @Test
    public void anIssuesLinkedTaskIsListedAndOpens() throws Exception
    {
        // Both location permissions are granted on the shadow application before any activity is
        // built, so the editor starts as if the user had already allowed them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        final Account account = SyncedAccount.signIn("ben@fieldco.example", "Surveyor22");
        // The issue state is set through the companion rather than passed as an intent extra, so
        // it has to be set before buildActivity runs.
        IssueRecordEditorActivity.Companion.setIssueState(IssueState.View);
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), IssueRecordEditorActivity.class)
                .putExtra(IssueRecordEditorActivity.RECORD_ID, Record.getRecordByRemoteID(account, "rec-issue-1").getRowID());
        final Activity issue = Robolectric.buildActivity(IssueRecordEditorActivity.class, intent).setup().get();
        // Await.until keeps polling until the linked-records label is on screen; tapping earlier
        // would find no view to tap.
        Await.until(() -> FindText.in(issue.findViewById(R.id.field_container), "View 1 linked records") != null);

        FindText.tap(issue.findViewById(R.id.field_container), "View 1 linked records");
        // Robolectric records started activities without launching them, so the list screen is
        // built from the intent taken off the issue's shadow.
        final Activity linked = Robolectric.buildActivity(FilteredListContainerActivity.class, shadowOf(issue).getNextStartedActivity()).setup().get();
        final RecyclerView list = linked.findViewById(R.id.filtered_list_recycler_view);
        Await.until(() -> FindText.in(list, "Replace handrail at Pier 3") != null);

        FindText.tap(list, "Replace handrail at Pier 3");
        final Intent task = shadowOf(linked).getNextStartedActivity();
        // The started intent must target the task editor. HIDE_LINKED_ISSUE defaults to false in
        // the lookup, so a missing extra fails the next assertion.
        assertEquals(TaskRecordEditorActivity.class.getName(), task.getComponent().getClassName());
        assertTrue(task.getBooleanExtra("HIDE_LINKED_ISSUE", false));
    }
}
