/*
 * Checks the tools screen that a signed-in account reaches. A single test backs up the database
 * and then opens the location and orientation debuggers in turn. Each debugger activity is built
 * from the intent the tools screen queued when its button was clicked.
 */
package com.belvofen.fulcrum.app;

import android.content.Context;

import androidx.appcompat.widget.Toolbar;

import com.belvofen.fulcrum.Await;
import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.StandInServer;
import com.belvofen.fulcrum.data.PersistentStore;
import com.belvofen.fulcrum.util.FileUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ToolsActivityTest
{
    @Rule
    public final StandInServer server = new StandInServer();

    private final Context context = RuntimeEnvironment.getApplication();
    private ToolsActivity tools;

    /** Tools are reached from the settings of a signed-in account. */
    @Before
    public void openTools() throws Exception
    {
        SignIn.as("ben@fieldco.example", "Surveyor22");
        // setup() takes the screen through create, start and resume, so its buttons are wired
        // before they are clicked.
        tools = Robolectric.buildActivity(ToolsActivity.class).setup().get();
    }

    @Test
    public void databaseBackupZipsTheDatabaseFileAndTheDebuggersOpen() throws Exception
    {
        tools.findViewById(R.id.database_export_button).performClick();
        // Waits for the backup dialog's tag to be attached. The backup folder is read only after
        // that.
        Await.until(() -> tools.getSupportFragmentManager().findFragmentByTag("TAG_DATABASE_BACKUP_DIALOG") != null);

        final File[] backups = FileUtils.getFulcrumDataDir(context, FileUtils.FulcrumDirectoryType.backups).listFiles();
        // Exactly one file is expected, so a backup left in the folder by an earlier test in the
        // same run would fail this.
        assertEquals(1, backups.length);
        try (ZipFile zip = new ZipFile(backups[0]))
        {
            // Only the database file's name is used as the entry name, not its full path.
            assertNotNull(zip.getEntry(PersistentStore.getDatabasePath(context).getName()));
        }

        tools.findViewById(R.id.location_debug_button).performClick();
        // getNextStartedActivity removes the intent from the queue, so each debugger must be built
        // right after its own click.
        final LocationDebuggerActivity debugger = Robolectric.buildActivity(LocationDebuggerActivity.class, shadowOf(tools).getNextStartedActivity()).setup().get();
        // performIdentifierAction returns true only when the units menu item exists and is
        // handled.
        assertTrue(((Toolbar) debugger.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_item_units, 0));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        tools.findViewById(R.id.orientation_debug_button).performClick();
        final OrientationDebuggerActivity orientation = Robolectric.buildActivity(OrientationDebuggerActivity.class, shadowOf(tools).getNextStartedActivity()).setup().get();
        // The azimuth label must read as the format string filled with 0.
        assertEquals(context.getString(R.string.orientation_azimuth, 0), ((android.widget.TextView) orientation.findViewById(R.id.azimuth)).getText().toString());
    }
}
