package com.belvofen.fulcrum.app;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.StandInServer;
import com.belvofen.fulcrum.app.dashboard.DashboardActivity;
import com.belvofen.fulcrum.model.Account;
import com.belvofen.fulcrum.model.Record;
import com.belvofen.fulcrum.util.FileUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import static com.belvofen.fulcrum.app.dashboard.DashboardActivityTest.awaitRows;
import static com.belvofen.fulcrum.app.dashboard.DashboardActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReportGenerationDialogTest
{
    @Rule
    public final StandInServer server = new StandInServer();

    @Test
    public void generatePostsTheReportAndDownloadsThePdf() throws Exception
    {
        // Set before the dashboard opens, so this storage state holds for every later step, the
        // PDF write included.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final DashboardActivity activity = open("ann@fieldco.example", "Fieldwork1", DashboardActivity.VIEW_MODE_LIST);
        // awaitRows waits for two rows, and the row at position 0 gives the record the report is
        // for; its ID is used again to name the expected PDF.
        final long recordID = awaitRows(activity, 2).getItemIdAtPosition(0);
        final ShadowApplication app = shadowOf(activity.getApplication());

        activity.onGenerateReport(recordID);
        // Idling the main looper lets the fragment transaction from onGenerateReport run, so the
        // tagged dialog exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        final ReportGenerationDialog dialog = (ReportGenerationDialog) activity.getSupportFragmentManager().findFragmentByTag("report_generation");
        dialog.requireView().findViewById(R.id.positive_button).performClick();

        Intent started;
        // Skips started services without EXTRA_RECORD, such as ones started while the dashboard
        // opened, and stops at the first report intent.
        do started = app.getNextStartedService(); while (!started.hasExtra(ReportGenerationService.EXTRA_RECORD));
        // handleIntent runs the service's work on the test thread, so the PDF already exists when
        // the lines below check it.
        Robolectric.buildIntentService(ReportGenerationService.class, started).create().handleIntent();
        assertEquals("rt-summary", started.getStringExtra(ReportGenerationService.EXTRA_TEMPLATE));

        // The expected file is the record's title plus ".pdf" in the reports data directory; a
        // length above zero means content was written, not just an empty file.
        final File pdf = new File(FileUtils.getFulcrumDataDir(activity, FileUtils.FulcrumDirectoryType.reports), Record.getRecord(recordID).getTitle() + ".pdf");
        assertTrue(pdf.length() > 0);
    }

    @Test
    public void aSyncFinishingWhileTheDialogAsksLeavesItAtTheConfirmation() throws Exception
    {
        final DashboardActivity activity = open("ann@fieldco.example", "Fieldwork1", DashboardActivity.VIEW_MODE_LIST);
        final ShadowApplication app = shadowOf(activity.getApplication());
        // Replacing SignIn.service matters because runSync hands sync intents to this instance,
        // and the bind below routes the app's binds to SyncService to it as well.
        SignIn.service = Robolectric.buildService(SyncService.class).create().get();
        app.setComponentNameAndServiceForBindService(new ComponentName(activity, SyncService.class), SignIn.service.onBind(new Intent()));
        activity.onGenerateReport(awaitRows(activity, 2).getItemIdAtPosition(0));
        // Idled so the dialog is showing before the sync starts.
        shadowOf(Looper.getMainLooper()).idle();

        ((Fulcrum) activity.getApplication()).getAppContainer().getSyncServiceManager().synchronizeData(Account.getActiveAccount());
        // runSync consumes every intent started before it, so the loop below only sees services
        // started while it ran or after.
        SignIn.runSync();

        final ReportGenerationDialog dialog = (ReportGenerationDialog) activity.getSupportFragmentManager().findFragmentByTag("report_generation");
        // A visible message view is taken as the dialog still waiting for its answer after the
        // sync.
        assertEquals(View.VISIBLE, dialog.requireView().findViewById(R.id.message).getVisibility());
        Intent started;
        // Drains the remaining started services; any intent carrying EXTRA_RECORD would mean
        // report generation began without the positive button.
        while ((started = app.getNextStartedService()) != null)
            assertFalse(started.hasExtra(ReportGenerationService.EXTRA_RECORD));
    }
}
