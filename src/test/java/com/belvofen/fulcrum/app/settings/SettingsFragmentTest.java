/*
 * Drives the settings screen of a signed-in overview activity through Robolectric, against the
 * server started by the rule field. Each test starts from the setup method, which opens the
 * Settings tab and keeps the fragment found by its tag. The tests cover sync-mode dialogs
 * (including across recreation), the version easter egg and licences, data maintenance on the app
 * database, profile editing with image pick and crop, and logout. Many steps post work to the main
 * looper, so tests idle it, or poll with Await where the result arrives later.
 */
package com.belvofen.fulcrum.app.settings;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.Preference;

import com.belvofen.fulcrum.StandInServer;
import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.app.SignIn;
import com.belvofen.fulcrum.app.overview.OverviewRootActivity;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import androidx.preference.SwitchPreference;

import com.belvofen.fulcrum.Await;
import com.belvofen.fulcrum.api.ApiServiceFactory;
import com.belvofen.fulcrum.api.RestClient;
import com.belvofen.fulcrum.app.Fulcrum;
import com.belvofen.fulcrum.app.LaunchActivity;
import com.belvofen.fulcrum.app.ProfileEditorActivity;
import com.belvofen.fulcrum.app.util.ClientInfoUtils;
import com.belvofen.fulcrum.model.Account;
import com.belvofen.fulcrum.model.Form;
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest
{
    @Rule
    public final StandInServer server = new StandInServer();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The controller is kept so a test can recreate the activity; after that, activity and
     * settings still refer to the old instances.
     */
    private ActivityController<OverviewRootActivity> controller;
    private OverviewRootActivity activity;
    private SettingsFragment settings;

    /** Ben logs in and opens the Settings tab. */
    @Before
    public void openSettings() throws Exception
    {
        // setup() runs the activity through create, start and resume before the tab is clicked.
        controller = Robolectric.buildActivity(OverviewRootActivity.class, SignIn.as("ben@fieldco.example", "Surveyor22")).setup();
        activity = controller.get();
        activity.findViewById(R.id.settings).performClick();
        // The tab switch commits its fragment through the main looper, so the fragment can only be
        // found by tag after idling.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        settings = (SettingsFragment) activity.getSupportFragmentManager().findFragmentByTag("Settings");
    }

    @Test
    public void showsTheAccountAndStoresAChosenSyncMode()
    {
        assertEquals("ben@fieldco.example", settings.findPreference("account:username").getSummary());
        assertEquals("Fieldco Surveys", settings.findPreference("account:organization").getSummary());
        assertFalse(settings.findPreference("records:unsynced").isVisible());

        final Preference photos = settings.findPreference("sync:photos");
        photos.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The list dialog is expected as the second fragment of the parent manager; if the
        // fragment order changes, this cast fails.
        final DialogFragment dialog = (DialogFragment) settings.getParentFragmentManager().getFragments().get(1);
        final ListView list = ((AlertDialog) dialog.getDialog()).getListView();
        // The test expects list position 2 to mean SYNC_MODE_NEVER, and the summary to follow the
        // stored mode.
        shadowOf(list).performItemClick(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals(UserSettings.SYNC_MODE_NEVER, UserSettings.getPhotosSyncMode(context));
        assertEquals(context.getString(R.string.sync_mode_never), photos.getSummary());
    }

    @Test
    public void aSyncModeTappedAfterTheScreenIsRecreatedWithItsDialogOpenIsStored()
    {
        settings.findPreference("sync:videos").performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Recreation destroys and rebuilds the activity while the dialog is showing, so the dialog
        // must be found again through controller.get().
        controller.recreate();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The restored dialog is picked by type, not by position in the fragment list.
        final DialogFragment dialog = (DialogFragment) controller.get().getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof DialogFragment).findFirst().get();
        // Position 0 is expected to map to SYNC_MODE_ALWAYS, and the restored dialog must still
        // write the videos setting.
        shadowOf(((AlertDialog) dialog.getDialog()).getListView()).performItemClick(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals(UserSettings.SYNC_MODE_ALWAYS, UserSettings.getVideosSyncMode(context));
    }

    @Test
    public void fiveTapsOnTheVersionTurnOnExperimentalFeaturesAndLicencesOpen()
    {
        final Preference version = settings.findPreference("about:version");
        // After five taps the test expects both the stored flag and the switch to be on, so the
        // switch must track the stored setting.
        for (int i = 0; i < 5; i++)
        {
            version.performClick();
        }
        assertTrue(UserSettings.isExperimentalFeatureActive(context));
        assertTrue(((SwitchPreference) settings.findPreference("about:experimental_features")).isChecked());

        settings.findPreference("about:acknowledgements").performClick();
        // getNextStartedActivity takes the recorded intent, and it must target the licences menu
        // activity.
        assertEquals(OssLicensesMenuActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dataMaintenanceDeletesSyncedRecordsUploadedMediaAndStickyValues() throws Exception
    {
        // Sticky defaults are written to every form of the active account so that the sticky reset
        // has rows to clear.
        final SQLiteDatabase db = Fulcrum.getDatabase();
        final ContentValues sticky = new ContentValues();
        sticky.put(Form.COLUMN_STICKY_DEFAULTS, "{\"a101\":\"Pier\"}");
        final String[] account = { String.valueOf(Account.getActiveAccount(context).getRowID()) };
        db.update(Form.TABLE_NAME, sticky, "account_id = ?", account);
        // Photos of one record: one uploaded, one still to upload, which keeps its record.
        final String record = DatabaseUtils.stringForQuery(db, "SELECT unique_id FROM FMRecords WHERE account_id = ? LIMIT 1", account);
        // The loop inserts one attachment with uploaded = 0 and one with uploaded = 1 for the same
        // record.
        for (int uploaded = 0; uploaded < 2; uploaded++)
        {
            final ContentValues photo = new ContentValues();
            photo.put("account_id", Account.getActiveAccount(context).getRowID());
            photo.put("record_id", record);
            photo.put("uploaded", uploaded);
            db.insert("attachments", null, photo);
        }

        confirm("data:reset_cache");
        // The cache reset completes after the dialog closes, so Await polls for it; the count of 1
        // is the record held back by its pending photo.
        Await.until(() -> DatabaseUtils.queryNumEntries(db, "FMRecords", "account_id = ?", account) == 1);
        confirm("data:clear_synchronized_files");
        Await.until(() -> DatabaseUtils.queryNumEntries(db, "attachments", "account_id = ? AND uploaded = 1", account) == 0);
        // Only uploaded attachments are removed; the one still to upload remains on the record.
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "attachments", "record_id = ?", new String[] { record }));
        confirm("data:reset_sticky_values");
        // No wait is used here, so the sticky reset must be finished once the main looper has
        // idled.
        assertEquals(0, DatabaseUtils.queryNumEntries(db, Form.TABLE_NAME, "account_id = ? AND " + Form.COLUMN_STICKY_DEFAULTS + " IS NOT NULL", account));
    }

    @Test
    public void theProfileOpensAfterThePasswordUploadsACroppedGalleryImageAndSavesTheNewNameOnTheServer() throws Exception
    {
        // Tapping the username opens a password dialog; the password entered matches the sign-in,
        // and confirming must lead to an activity start, which Await waits for.
        settings.findPreference("account:username").performClick();
        final Dialog password = ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.password_field)).setText("Surveyor22");
        password.findViewById(R.id.confirm_btn).performClick();
        Await.until(() -> shadowOf(activity).peekNextStartedActivity() != null);

        // The recorded intent builds the profile editor, and taking it clears it from the shadow.
        final ProfileEditorActivity editor = Robolectric.buildActivity(ProfileEditorActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        final Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/jpeg").addCategory(Intent.CATEGORY_OPENABLE);
        final ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "gallery";
        // The package manager is told that an activity handles the image-pick intent, so the
        // editor can resolve a gallery for it.
        shadowOf(editor.getPackageManager()).addResolveInfoForIntent(pick, gallery);
        final File picked = new File(editor.getCacheDir(), "picked.jpg");
        try (OutputStream out = new FileOutputStream(picked))
        {
            // A real 640x480 JPEG is written to the cache dir so the URI returned as the pick
            // result points at readable image data.
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        editor.findViewById(R.id.profile_image).performClick();
        // Item 1 of the image-source dialog is taken as the gallery choice whose started intent is
        // answered next.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The result is delivered against the exact intent the editor started, carrying the picked
        // file's URI.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The app's own crop screen (a stand-in) crops the picked image to a square, and OK hands it back.
        final Intent crop = shadowOf(editor).getNextStartedActivity();
        final CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        // The OK button is reached by position in the crop screen's view tree: the second child of
        // the second child of the content's first child, so any layout change breaks this path.
        final ViewGroup buttons = (ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) buttons.getChildAt(1)).getChildAt(1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        // The crop result is passed back to the editor, which stores the small image later; hence
        // the poll on the account's path.
        shadowOf(editor).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        Await.until(() -> Account.getActiveAccount(context).getImageSmallPath() != null);
        assertTrue(Account.getActiveAccount(context).getImageSmallPath().endsWith("-small.png"));

        ((EditText) editor.findViewById(R.id.profile_first_name)).setText("Benjamin");
        shadowOf(editor).clickMenuItem(R.id.menu_item_save_changes);
        // Saving finishes the editor once the change is stored, so the test waits for isFinishing
        // before reading the account.
        Await.until(editor::isFinishing);

        assertEquals("Benjamin", Account.getActiveAccount(context).getFirstName());
        final RestClient client = new RestClient(new ApiServiceFactory(), ClientInfoUtils.getClientInfo(context), "");
        // A fresh client fetches the account from the server, which shows that the new first name
        // was sent and not only saved locally.
        assertEquals("Benjamin", client.getAccount("ben@fieldco.example", "Surveyor22").get("first_name"));
    }

    @Test
    public void logOutClearsTheAccountAndRestartsAtLaunch()
    {
        confirm("account:logout");
        final Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), started.getComponent().getClassName());
        final int flags = Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK;
        // Masking with both flags checks that each is set while ignoring any other flags on the
        // intent.
        assertEquals(flags, started.getFlags() & flags);
        // No active account may remain after logout.
        assertNull(Account.getActiveAccount(context));
    }

    /**
     * Taps a preference, presses the positive button of the newest alert dialog and idles the main
     * looper so that posted work runs. It only works for preferences that open an AlertDialog.
     */
    private void confirm(String key)
    {
        settings.findPreference(key).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
