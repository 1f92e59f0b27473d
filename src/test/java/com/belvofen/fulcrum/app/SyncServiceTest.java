package com.belvofen.fulcrum.app;

import com.belvofen.fulcrum.StandInServer;
import com.belvofen.fulcrum.SyncedAccount;
import com.belvofen.fulcrum.api.ApiServiceFactory;
import com.belvofen.fulcrum.api.RestClient;
import com.belvofen.fulcrum.api.exception.TrialExpiredException;
import com.belvofen.fulcrum.app.util.ClientInfoUtils;
import com.belvofen.fulcrum.app.util.LaunchAppUtils;
import com.belvofen.fulcrum.model.Account;
import com.belvofen.fulcrum.model.Form;
import com.belvofen.fulcrum.model.Membership;
import com.belvofen.fulcrum.model.Project;
import com.belvofen.fulcrum.model.Record;
import com.belvofen.fulcrum.model.field.choice.ChoiceList;
import com.belvofen.fulcrum.model.field.classification.ClassificationSet;
import com.belvofen.fulcrum.model.field.textual.text.TextElement;
import com.belvofen.fulcrum.model.field.textual.text.TextValue;
import com.belvofen.fulcrum.util.JSONUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest
{
    @Rule
    public final StandInServer server = new StandInServer();

    @Test
    public void syncStoresTheOrganizationAndUploadsALocalRecord() throws Exception
    {
        // Every lookup below uses this account, so each entity must have been stored under it by
        // the sign-in sync.
        final Account account = SyncedAccount.signIn("ben@fieldco.example", "Surveyor22");
        assertEquals("Fieldco Surveys", account.getContextName());
        assertNotNull(Membership.getMembership(account, "mem-ann-fieldco"));
        assertNotNull(Form.getForm(account, "form-inspection"));
        assertNotNull(ChoiceList.getChoiceList(account, "cl-hazards"));
        assertNotNull(ClassificationSet.getClassificationSet(account, "cs-assets"));
        assertNotNull(Project.findByRemoteID(account, "proj-north"));
        assertNotNull(Record.getRecordByRemoteID(account, "rec-task-1"));

        final Form form = Form.getForm(account, "form-task");
        final Record record = new Record(form);
        // The record gets a text value for element b101 so it has content to upload, and save must
        // succeed before a sync can pick it up.
        record.setFormValue(form.getElement("b101"), new TextValue((TextElement) form.getElement("b101"), "Fix gate"));
        assertTrue(record.save());
        // Followed by runStartedSyncs, which runs the sync this call starts and uploads the saved
        // record.
        Fulcrum.getInstance().getAppContainer().getSyncServiceManager().synchronizeData(account);
        SyncedAccount.runStartedSyncs();

        // Read again by row ID, so the assertions see the stored state after the upload rather
        // than the in-memory object saved above.
        final Record uploaded = Record.getRecord(record.getRowID());
        assertTrue(uploaded.isSynchronized());
        assertNotNull(uploaded.getRemoteID());
    }

    @Test
    public void anExpiredTrialStopsTheSyncBeforeAnyFormIsStored() throws Exception
    {
        final Fulcrum app = (Fulcrum) RuntimeEnvironment.getApplication();
        // Fetches the user's account data straight from the server instead of signing in through
        // SyncedAccount, so the trial context can be chosen.
        final HashMap<String, Object> user = new RestClient(new ApiServiceFactory(), ClientInfoUtils.getClientInfo(app), "")
                .getAccount("ann@fieldco.example", "Fieldwork1");
        // Index 1 of the user's contexts list is the trial organization, which the assertion below
        // confirms by name.
        final Account account = Account.getAccount(user, JSONUtils.getHashMap(JSONUtils.getArrayList(user, "contexts"), 1));
        assertEquals("Riverside Trial", account.getContextName());
        // Selecting the account starts its sync; the activity is only built, not set up.
        LaunchAppUtils.Companion.selectAccount(Robolectric.buildActivity(LaunchActivity.class).get(), account);
        SyncedAccount.runStartedSyncs();
        // The sync manager keeps the failure, which must be the trial-expired error and not some
        // other exception.
        assertTrue(Fulcrum.getInstance().getAppContainer().getSyncServiceManager().getExceptionFailed() instanceof TrialExpiredException);
        // An empty form list shows the sync stopped before saving any form.
        assertTrue(Form.getForms(account).isEmpty());
    }

    @Test
    public void formsReadAgainAfterAnUploadKeepFourBoundingBoxValues() throws Exception
    {
        final Account account = SyncedAccount.signIn("ben@fieldco.example", "Surveyor22");
        // The inspection form holds four bounding-box values after the sign-in sync.
        assertEquals(4, Form.getForm(account, "form-inspection").getBoundingBox().size());
        final Form form = Form.getForm(account, "form-task");
        final Record record = new Record(form);
        record.setFormValue(form.getElement("b101"), new TextValue((TextElement) form.getElement("b101"), "Fix gate"));
        assertTrue(record.save());
        // the first sync uploads the record, which changes the forms' record counts, so the second reads the forms again
        for (int i = 0; i < 2; i++)
        {
            Fulcrum.getInstance().getAppContainer().getSyncServiceManager().synchronizeData(account);
            SyncedAccount.runStartedSyncs();
        }

        // Still four after the second sync read the forms again, so re-reading neither adds values
        // to the stored box nor drops any.
        assertEquals(4, Form.getForm(account, "form-inspection").getBoundingBox().size());
    }
}
