package com.belvofen.fulcrum.app.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.StandInServer;
import com.belvofen.fulcrum.SyncedAccount;
import com.belvofen.fulcrum.app.LaunchActivity;
import com.belvofen.fulcrum.app.overview.OverviewRootActivity;
import com.belvofen.fulcrum.app.SyncService;
import com.belvofen.fulcrum.model.Account;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest
{
    @Rule
    public final StandInServer server = new StandInServer();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void logOutClearsTheAccountAndRestartsAtLaunch() throws Exception
    {
        SyncedAccount.signIn("ben@fieldco.example", "Surveyor22");
        // A device starts Picasso's provider and binds the screens that watch syncs to the app's SyncService.
        Robolectric.setupContentProvider(PicassoProvider.class);
        final SyncService sync = Robolectric.buildService(SyncService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), SyncService.class), sync.onBind(null));
        final OverviewRootActivity home = Robolectric.buildActivity(OverviewRootActivity.class).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.settings);
        shadowOf(Looper.getMainLooper()).idle();
        ((SettingsFragment) home.getSupportFragmentManager().findFragmentByTag("Settings")).findPreference("account:logout").performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        final Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), started.getComponent().getClassName());
        final int flags = Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK;
        assertEquals(flags, started.getFlags() & flags);
        assertNull(Account.getActiveAccount(context));
    }
}
