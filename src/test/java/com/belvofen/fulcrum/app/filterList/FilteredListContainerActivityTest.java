/*
 * Exercises the filtered task and issue lists after signing in a second synced account: opening a
 * task from the list, then filtering it out by assignee; an empty status list when the task form
 * has no status field; and opening an issue to view it, then adding a new one. The open helper
 * builds the intent with a title, the list type, a type extra and the issue form id, passing -1
 * for the task list, which needs no form.
 */
package com.belvofen.fulcrum.app.filterList;

import android.app.Dialog;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.belvofen.fulcrum.Await;
import com.belvofen.fulcrum.FindText;
import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.StandInServer;
import com.belvofen.fulcrum.SyncedAccount;
import com.belvofen.fulcrum.app.Fulcrum;
import com.belvofen.fulcrum.app.filterList.task.FilteredTaskStatusLoader;
import com.belvofen.fulcrum.app.filterList.task.TypeTask;
import com.belvofen.fulcrum.app.newRecordEditor.IssueRecordEditorActivity;
import com.belvofen.fulcrum.app.newRecordEditor.IssueState;
import com.belvofen.fulcrum.app.newRecordEditor.TaskRecordEditorActivity;
import com.belvofen.fulcrum.model.Account;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FilteredListContainerActivityTest
{
    /**
     * A new rule instance wraps each test, as JUnit 4 requires of a public rule field.
     */
    @Rule
    public final StandInServer server = new StandInServer();

    /** The list as the overview's Tasks and Issues entries open it. */
    private static FilteredListContainerActivity open(FilteredListType filter, String typeKey, long issueFormId)
    {
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilteredListContainerActivity.class)
                .putExtra("title", "List").putExtra("filter", filter).putExtra(typeKey, TypeTask.TASKS.toString())
                .putExtra("issue_form_id", issueFormId);
        return Robolectric.buildActivity(FilteredListContainerActivity.class, intent).setup().get();
    }

    @Test
    public void tasksListShowsMyTaskFiltersItOutAndOpensIt() throws Exception
    {
        // The helper does no sign-in, so the account must be synced before the activity is built.
        SyncedAccount.signIn("ben@fieldco.example", "Surveyor22");
        final FilteredListContainerActivity activity = open(FilteredListType.TASK_FILTER, "type_task", -1L);
        final RecyclerView list = activity.findViewById(R.id.filtered_list_recycler_view);
        Await.until(() -> FindText.in(list, "Replace handrail at Pier 3") != null);

        FindText.tap(list, "Replace handrail at Pier 3");
        // A task row opens the task editor, checked by the class name of the started component.
        assertEquals(TaskRecordEditorActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Tapping the "Assigned to me" filter entry opens a dialog of assignee choices.
        FindText.tap(activity.findViewById(R.id.filterAndSortRecyclerView), "Assigned to me");
        Await.until(() -> ShadowDialog.getLatestDialog() != null);
        final Dialog dialog = ShadowDialog.getLatestDialog();
        FindText.tap(dialog.getWindow().getDecorView(), "Unassigned");
        // Choosing "Unassigned" empties the list, which shows the task is assigned to the
        // signed-in user.
        Await.until(() -> list.getChildCount() == 0);
    }

    @Test
    public void aTaskAppWithoutAStatusFieldOffersNoStatuses() throws Exception
    {
        SyncedAccount.signIn("ben@fieldco.example", "Surveyor22");
        // Clears the status field of every form with the basic_task system type, passing the value
        // as a bound parameter.
        Fulcrum.getDatabase().execSQL("UPDATE FMForms SET status_field = NULL WHERE system_type = ?", new Object[] {"basic_task"});
        // The loader is built from the app container's task status getter, the same source the
        // list would use.
        assertTrue(new FilteredTaskStatusLoader(Fulcrum.getInstance().getAppContainer().getGetTaskStatuses()).loadFilteredStatus().isEmpty());
    }

    @Test
    public void issuesListOpensAnIssueToViewAndAddsANewOne() throws Exception
    {
        final Account account = SyncedAccount.signIn("ben@fieldco.example", "Surveyor22");
        // The issue form's local id is found by system type and passed as the issue_form_id extra.
        final long formId = Fulcrum.getInstance().getAppContainer().getFormsRepository().getFormIdBySystemType(account, "basic_issue");
        final FilteredListContainerActivity activity = open(FilteredListType.ISSUE_FILTER, "type_issue", formId);
        final RecyclerView list = activity.findViewById(R.id.filtered_list_recycler_view);
        Await.until(() -> FindText.in(list, "Loose handrail") != null);

        FindText.tap(list, "Loose handrail");
        assertEquals(IssueRecordEditorActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Opening an issue from the list also sets the editor's static issue state to View.
        assertEquals(IssueState.View, IssueRecordEditorActivity.Companion.getIssueState());

        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_item_add));
        // The -1 default makes the assertion fail if the add action sent no form id.
        assertEquals(formId, shadowOf(activity).getNextStartedActivity().getLongExtra(IssueRecordEditorActivity.FORM_ID, -1L));
        // The add action switches the same static state to Create before the editor starts.
        assertEquals(IssueState.Create, IssueRecordEditorActivity.Companion.getIssueState());
    }
}
