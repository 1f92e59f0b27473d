package com.belvofen.fulcrum.app.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.belvofen.fulcrum.Await;
import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.StandInServer;
import com.belvofen.fulcrum.SyncedAccount;
import com.belvofen.fulcrum.app.Fulcrum;
import com.belvofen.fulcrum.app.LaunchActivity;
import com.belvofen.fulcrum.app.RecordEditorActivity;
import com.belvofen.fulcrum.app.SyncService;
import com.belvofen.fulcrum.app.overview.OverviewRootActivity;
import com.belvofen.fulcrum.app.settings.UserSettings;
import com.belvofen.fulcrum.model.Account;
import com.belvofen.fulcrum.model.Form;
import com.belvofen.fulcrum.model.Record;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchAppUtilsTest
{
    @Rule
    public final StandInServer server = new StandInServer();

    private final Fulcrum app = (Fulcrum) RuntimeEnvironment.getApplication();

    /** Opens the app with a link, as another app would, and returns the screen it goes on to. */
    private Intent follow(String link) throws Exception
    {
        // The link arrives as an ACTION_VIEW intent, the form another app sending a URI would use.
        final LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        // Forwarding may complete off the main thread, so the test polls until an activity has
        // been started instead of reading the intent at once.
        Await.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void newRecordLinkOpensTheEditorWithDefaults() throws Exception
    {
        final Account account = SyncedAccount.signIn("ben@fieldco.example", "Surveyor22");
        // form_id picks the form by its remote id. The extra site parameter is expected to arrive
        // as the defaults JSON {"site":"North"}.
        final Intent editor = follow("fulcrum://new-record?form_id=form-inspection&site=North");

        assertEquals(RecordEditorActivity.class.getName(), editor.getComponent().getClassName());
        // The editor receives the local row id of the form, not the remote id written in the link.
        assertEquals(Form.getForm(account, "form-inspection").getRowID(), editor.getLongExtra(RecordEditorActivity.EXTRA_FORM_ID, -1));
        assertEquals("{\"site\":\"North\"}", editor.getStringExtra(RecordEditorActivity.EXTRA_RECORD_DEFAULTS));
    }

    @Test
    public void editRecordLinkWithSyncGoesHomeCarryingTheRecord() throws Exception
    {
        final Account account = SyncedAccount.signIn("ben@fieldco.example", "Surveyor22");
        // With the bare sync parameter present, the test expects the overview as the next screen
        // rather than the editor, carrying the action and the record as extras.
        final Intent home = follow("fulcrum://edit-record?record_id=rec-insp-1&sync");

        assertEquals(OverviewRootActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("edit-record", home.getStringExtra(OverviewRootActivity.EXTRA_ACTION));
        assertEquals(Record.getRecordByRemoteID(account, "rec-insp-1").getRowID(), home.getLongExtra(RecordEditorActivity.EXTRA_RECORD_ID, -1));
    }

    @Test
    public void openLinkMakesTheFormActive() throws Exception
    {
        final Account account = SyncedAccount.signIn("ben@fieldco.example", "Surveyor22");
        follow("fulcrum://open?form_id=form-inspection");

        // The open link starts nothing the test inspects, so its effect is checked through the
        // active form id in UserSettings.
        assertEquals(Form.getForm(account, "form-inspection").getRowID(), UserSettings.getActiveFormID(app));
    }

    @Test
    public void passwordReenteredAfterACredentialsFailureRenewsTheToken() throws Exception
    {
        final String token = SyncedAccount.signIn("ben@fieldco.example", "Surveyor22").getToken();
        // A second account with the same user and organisation but the token "revoked" is saved
        // and made active. The next sync is therefore expected to fail on credentials.
        final Account revoked = Account.setupAccount("user-ben", "ben@fieldco.example", "org-fieldco", "fieldco", "revoked");
        revoked.save();
        Account.setActiveAccount(revoked);
        // A device binds the screens that watch syncs to the app's SyncService.
        final SyncService sync = Robolectric.buildService(SyncService.class).create().get();
        // Robolectric connects a bindService call only to a service registered here, so the
        // created SyncService is handed out for its component name.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), SyncService.class), sync.onBind(null));
        // The overview activity is built so that a screen exists to show the credentials prompt.
        Robolectric.buildActivity(OverviewRootActivity.class).setup();
        app.getAppContainer().getSyncServiceManager().synchronizeData(revoked);
        // Runs the sync that was just started. It is expected to fail and raise the password
        // dialog.
        SyncedAccount.runStartedSyncs();

        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.password_field)).setText("Surveyor22");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the password starts a second sync, run here, which is expected to obtain a
        // fresh token.
        SyncedAccount.runStartedSyncs();

        // The account is reloaded by row id. The renewed token is expected to equal the one issued
        // for the same credentials at the start.
        assertEquals(token, Account.getAccount(revoked.getRowID(), true).getToken());
    }
}
