/*
 * Drives the record list's long-press menu on the dashboard. longPressFirstRecord opens the
 * dashboard in list mode through DashboardActivityTest.open and waits for two rows. It fires the
 * list's long-click listener on row 0 directly, then finds the menu fragment by tag in the
 * RecordListFragment's child fragment manager. The activity and list are kept in fields so that
 * each test can read row ids and started intents afterwards. The tests check duplicating without
 * location, deleting after confirmation, and that a role without report rights gets no report
 * action.
 */
package com.belvofen.fulcrum.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.StandInServer;
import com.belvofen.fulcrum.app.dashboard.DashboardActivity;
import com.belvofen.fulcrum.model.Record;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static com.belvofen.fulcrum.app.dashboard.DashboardActivityTest.awaitRows;
import static com.belvofen.fulcrum.app.dashboard.DashboardActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContextualBottomSheetRecordMenuTest
{
    @Rule
    public final StandInServer server = new StandInServer();

    private DashboardActivity activity;
    private ListView list;

    /** Long-presses the first row of the record list and returns the menu's view. */
    private View longPressFirstRecord(String email, String password) throws Exception
    {
        activity = open(email, password, DashboardActivity.VIEW_MODE_LIST);
        list = awaitRows(activity, 2);
        // Idling lets queued layout and fragment work finish, so row 0 exists as a child view
        // before it is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        // The listener is called directly with row 0's view and adapter id. The second idle then
        // lets the menu fragment be added before the lookup.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        shadowOf(Looper.getMainLooper()).idle();
        final RecordListFragment fragment = (RecordListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // If the menu was never shown, the tag lookup returns null and this line throws.
        // requireView also throws if the fragment has no view yet.
        return fragment.getChildFragmentManager().findFragmentByTag("TAG_CONTEXTUAL_MENU_DIALOG").requireView();
    }

    @Test
    public void duplicateOpensTheEditorWithTheDuplicateExtras() throws Exception
    {
        final View menu = longPressFirstRecord("ann@fieldco.example", "Fieldwork1");
        // The first user's role can generate reports, so this row is visible. Compare
        // aRoleWithoutReportsGetsNoReportAction.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.layout_generate_report).getVisibility());
        menu.findViewById(R.id.layout_duplicate).performClick();
        final ShadowAlertDialog choices = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The choice is found by its label, not its position. If the label were missing, indexOf
        // would give -1 and no item would match.
        choices.clickOnItem(Arrays.asList(choices.getItems()).indexOf("Duplicate without location"));

        final Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecordEditorActivity.class.getName(), editor.getComponent().getClassName());
        // The editor intent carries the source row's id as the duplicate id. The default of -1
        // would fail the comparison if the extra were absent.
        assertEquals(list.getItemIdAtPosition(0), editor.getLongExtra(RecordEditorActivity.EXTRA_DUPLICATE_ID, -1));
        // Building the editor from that intent yields the duplicate. It must have no location but
        // the same title as the record it was copied from.
        final Record duplicate = Robolectric.buildActivity(RecordEditorActivity.class, editor).setup().get().getRecord();
        assertFalse(duplicate.hasLocation());
        assertEquals(Record.getRecord(list.getItemIdAtPosition(0)).getTitle(), duplicate.getTitle());
    }

    @Test
    public void deleteAfterConfirmingRemovesTheRecord() throws Exception
    {
        final View menu = longPressFirstRecord("ann@fieldco.example", "Fieldwork1");
        final long recordID = list.getItemIdAtPosition(0);
        menu.findViewById(R.id.layout_delete_item).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Deletion is not immediate, so the test waits for the list to drop to one row before
        // checking that the row id no longer loads a record.
        awaitRows(activity, 1);
        assertNull(Record.getRecord(recordID));
    }

    @Test
    public void aRoleWithoutReportsGetsNoReportAction() throws Exception
    {
        // The second user's role lacks report rights, so the same row is GONE.
        final View menu = longPressFirstRecord("ben@fieldco.example", "Surveyor22");
        assertEquals(View.GONE, menu.findViewById(R.id.layout_generate_report).getVisibility());
    }
}
