/*
 * Signs in against the configured server through the app's own RestClient. It saves the account
 * built from the user and its first context, makes that account active and starts its sync.
 * Robolectric only records service starts, so runStartedSyncs creates each requested SyncService
 * and handles its intent on the test thread, repeating while more starts appear.
 */
package com.belvofen.fulcrum;

import android.content.Intent;
import android.os.Looper;

import com.belvofen.fulcrum.api.ApiServiceFactory;
import com.belvofen.fulcrum.api.RestClient;
import com.belvofen.fulcrum.app.Fulcrum;
import com.belvofen.fulcrum.app.SyncService;
import com.belvofen.fulcrum.app.util.ClientInfoUtils;
import com.belvofen.fulcrum.model.Account;
import com.belvofen.fulcrum.util.JSONUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;

import java.util.HashMap;

import static org.robolectric.Shadows.shadowOf;

/** Signs in as the login screen does (GET /api/v2/users, first context) and runs the sync it starts through SyncService. */
public final class SyncedAccount
{
    private SyncedAccount()
    {
    }

    public static Account signIn(String email, String password) throws Exception
    {
        final Fulcrum app = (Fulcrum) RuntimeEnvironment.getApplication();
        final RestClient client = new RestClient(new ApiServiceFactory(), ClientInfoUtils.getClientInfo(app), "");
        final HashMap<String, Object> user = client.getAccount(email, password);
        // get(0) needs at least one context, so a user with none makes this throw.
        final Account account = Account.getAccount(user, JSONUtils.getHashMap(JSONUtils.getArrayList(user, "contexts").get(0)));
        account.save();
        Account.setActiveAccount(account);
        // This only asks for SyncService to start; nothing syncs until runStartedSyncs picks up
        // the intent.
        app.getAppContainer().getSyncServiceManager().synchronizeData(account);
        runStartedSyncs();
        return account;
    }

    /** Runs the syncs the app has asked SyncService for, reporting to the app's sync manager. */
    public static void runStartedSyncs()
    {
        final Fulcrum app = (Fulcrum) RuntimeEnvironment.getApplication();
        Intent intent;
        shadowOf(Looper.getMainLooper()).idle();
        // Loops until no recorded start is left, so a sync that requests another sync gets run as
        // well.
        while ((intent = shadowOf(app).getNextStartedService()) != null)
        {
            final IntentServiceController<SyncService> sync = Robolectric.buildIntentService(SyncService.class, intent).create();
            // With the app's sync manager as listener, it sees progress and completion as it does
            // on a device.
            sync.get().addListener(app.getAppContainer().getSyncServiceManager());
            sync.handleIntent();
            // Draining the main looper after each sync runs the callbacks it posted, and those may
            // request the next sync.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
