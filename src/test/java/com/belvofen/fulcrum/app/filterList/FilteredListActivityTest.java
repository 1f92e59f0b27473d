/*
 * Tests the filtered overview lists. For drafts, it saves a draft and checks that the form row
 * shows its count. Tapping the row must set the active form and start the dashboard in filter
 * mode, which starts FinishTaskService and lists only that draft. For issues, it checks the
 * default order after a second issue is saved alongside the synced one.
 */
package com.belvofen.fulcrum.app.filterList;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvofen.fulcrum.Await;
import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.StandInServer;
import com.belvofen.fulcrum.SyncedAccount;
import com.belvofen.fulcrum.app.dashboard.DashboardActivity;
import com.belvofen.fulcrum.app.dashboard.DashboardActivityTest;
import com.belvofen.fulcrum.app.settings.UserSettings;
import com.belvofen.fulcrum.model.Account;
import com.belvofen.fulcrum.model.Form;
import com.belvofen.fulcrum.model.Record;
import com.belvofen.fulcrum.services.FinishTaskService;
import com.belvofen.fulcrum.util.JSONUtils;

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
public class FilteredListActivityTest
{
    @Rule
    public final StandInServer server = new StandInServer();

    @Test
    public void tappingAFormWithDraftsOpensItsDashboardFiltered() throws Exception
    {
        final Context context = RuntimeEnvironment.getApplication();
        final Account account = SyncedAccount.signIn("ann@fieldco.example", "Fieldwork1");
        final Form form = Form.getForm(account, "form-inspection");
        // The record's form values are built from JSON. Key "a101" gives it a site value, so it is
        // not empty.
        final Record draft = new Record(account, form, JSONUtils.objectFromJSON("{\"form_values\":{\"a101\":\"Draft site\"}}"));
        // The draft flag is set before save(), so the stored row is the one the draft filter
        // selects.
        draft.setDraft(true);
        draft.save();

        final Intent intent = new Intent(context, FilteredListActivity.class)
                .putExtra(FilteredListActivity.FILTER, FilteredListType.DRAFT_FILTER).putExtra(FilteredListActivity.TITLE, "Drafts");
        final FilteredListActivity activity = Robolectric.buildActivity(FilteredListActivity.class, intent).setup().get();
        final RecyclerView list = activity.findViewById(R.id.overview_my_work_list);
        // Rows are per form, so the single inspection-form draft gives one row.
        Await.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        final RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        // The count label shows how many drafts the form has, here "1".
        assertEquals("1", ((TextView) row.itemView.findViewById(R.id.countTextView)).getText().toString());
        row.itemView.performClick();

        final Intent dashboard = shadowOf(activity).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), dashboard.getComponent().getClassName());
        // The ISFILTER extra is what tells the dashboard to apply the draft filter.
        assertTrue(dashboard.getBooleanExtra(FilteredListActivity.ISFILTER, false));
        // The tap also makes the tapped form active, and the dashboard loads the active form.
        assertEquals(form.getRowID(), UserSettings.getActiveFormID(context));
        final DashboardActivity filtered = Robolectric.buildActivity(DashboardActivity.class, dashboard).setup().get();
        assertEquals(FinishTaskService.class.getName(), shadowOf(filtered).getNextStartedService().getComponent().getClassName());
        // The single listed row's ID must be the saved draft's row ID, which proves that only
        // drafts are shown.
        assertEquals(draft.getRowID(), DashboardActivityTest.awaitRows(filtered, 1).getItemIdAtPosition(0));
    }

    @Test
    public void theIssueListShowsTheOlderIssueFirstByDefault() throws Exception
    {
        final Account account = SyncedAccount.signIn("ben@fieldco.example", "Surveyor22");
        // The new issue carries its own created_at, so its place in the order comes from that
        // value.
        new Record(account, Form.getForm(account, "form-issue"), JSONUtils.objectFromJSON(
                "{\"created_at\":\"2024-06-01T08:00:00Z\",\"form_values\":{\"c101\":\"Blocked drain\"}}")).save();

        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilteredListActivity.class)
                .putExtra(FilteredListActivity.FILTER, FilteredListType.ISSUE_FILTER).putExtra(FilteredListActivity.TITLE, "Issues");
        final RecyclerView list = Robolectric.buildActivity(FilteredListActivity.class, intent).setup().get().findViewById(R.id.overview_my_work_list);
        // Two issues: the synced one and the one just saved.
        Await.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // By default the older issue comes first, so the synced "Loose handrail" is listed above
        // "Blocked drain".
        assertEquals("Loose handrail", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.issue_title)).getText().toString());
        assertEquals("Blocked drain", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.issue_title)).getText().toString());
    }
}
