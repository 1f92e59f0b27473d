/*
 * Checks the dashboard's attachment button against the forms synced from the server. The label
 * must show a count of 1. Clicking it must start FormAttachmentActivity, whose list holds exactly
 * the one synced file.
 */
package com.belvofen.fulcrum.app;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.StandInServer;
import com.belvofen.fulcrum.app.dashboard.DashboardActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.belvofen.fulcrum.app.dashboard.DashboardActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FormAttachmentActivityTest
{
    @Rule
    public final StandInServer server = new StandInServer();

    @Test
    public void dashboardButtonListsTheFormsSyncedAttachments() throws Exception
    {
        final DashboardActivity dashboard = open("ann@fieldco.example", "Fieldwork1", DashboardActivity.VIEW_MODE_LIST);
        final Button button = dashboard.findViewById(R.id.btn_attachment_count);
        // The expected text is the app's own string resource formatted with 1, so the test follows
        // any wording change.
        assertEquals(dashboard.getString(R.string.attachments_reference_files, 1), button.getText().toString());
        button.performClick();

        final Intent intent = shadowOf(dashboard).getNextStartedActivity();
        // setup() runs the activity through to resume and a layout pass, so the view holder for
        // position 0 exists when it is looked up below.
        final FormAttachmentActivity activity = Robolectric.buildActivity(FormAttachmentActivity.class, intent).setup().get();
        final RecyclerView list = activity.findViewById(R.id.app_attachment_recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
        final TextView name = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.filename_text_value);
        assertEquals("safety-checklist.txt", name.getText().toString());
    }
}
