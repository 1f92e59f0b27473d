/*
 * Covers choosing an organisation in SelectOrganizationActivity in two ways. The first is right
 * after logging in through the app's launcher activity; the second is from the Settings tab of
 * OverviewRootActivity after two accounts have signed in. pick taps the row showing the given
 * name, and afterwards the active account's context name must match that name. Each screen is
 * built from the intent the previous screen started.
 */
package com.belvofen.fulcrum.app.selectOrganization;

import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvofen.fulcrum.Await;
import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.StandInServer;
import com.belvofen.fulcrum.SyncedAccount;
import com.belvofen.fulcrum.app.LaunchActivity;
import com.belvofen.fulcrum.app.overview.OverviewRootActivity;
import com.belvofen.fulcrum.app.settings.SettingsFragment;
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
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelectOrganizationActivityTest
{
    /**
     * JUnit sets this rule up around each test, before any login or sign-in runs.
     */
    @Rule
    public final StandInServer server = new StandInServer();

    /** Taps the row that shows the organization's name. */
    private static void pick(SelectOrganizationActivity picker, String name)
    {
        // Only rows laid out in the RecyclerView are scanned. Every row whose name matches is
        // clicked, and nothing happens when no row matches.
        final RecyclerView list = picker.findViewById(R.id.select_organization_list);
        for (int i = 0; i < list.getChildCount(); i++)
        {
            final View row = list.getChildAt(i);
            if (name.contentEquals(((TextView) row.findViewById(R.id.name_text_view)).getText()))
            {
                row.performClick();
            }
        }
    }

    @Test
    public void userWithTwoOrganizationsPicksOneAndGoesOn() throws Exception
    {
        final Context context = RuntimeEnvironment.getApplication();
        // The package manager's launch intent is the same intent a launcher would send to the app.
        final Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        final LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
        Await.until(() -> activity.findViewById(R.id.login_btn) != null);
        ((EditText) activity.findViewById(R.id.username_field)).setText("ann@fieldco.example");
        ((EditText) activity.findViewById(R.id.password_field)).setText("Fieldwork1");
        activity.findViewById(R.id.login_btn).performClick();
        // Login completes later, so the test waits until an activity has been started before
        // taking its intent.
        Await.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        final Intent started = shadowOf(activity).getNextStartedActivity();
        // With two organisations on the login, the next screen must be the organisation picker.
        assertEquals(SelectOrganizationActivity.class.getName(), started.getComponent().getClassName());

        final SelectOrganizationActivity picker = Robolectric.buildActivity(SelectOrganizationActivity.class, started).setup().get();
        pick(picker, "Riverside Trial");

        final ShadowActivity shadow = shadowOf(picker);
        // After a pick, the picker goes on to the home screen.
        assertEquals(OverviewRootActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        final Account active = Account.getActiveAccount(context);
        // The active account is looked up again by its row ID with true as the second argument,
        // and its context name must be the organisation that was picked.
        assertEquals("Riverside Trial", Account.getAccount(active.getRowID(), true).getContextName());
    }

    @Test
    public void switchingOrganizationInSettingsMakesThePickedOneActive() throws Exception
    {
        // Ben used this device before Ann.
        SyncedAccount.signIn("ben@fieldco.example", "Surveyor22");
        // Both sign-ins happen before the home screen is built, so the picker has more than one
        // organisation to list.
        SyncedAccount.signIn("ann@fieldco.example", "Fieldwork1");
        // A device starts Picasso's provider and binds the screens that watch syncs to the app's SyncService.
        Robolectric.setupContentProvider(PicassoProvider.class);
        final SyncService sync = Robolectric.buildService(SyncService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), SyncService.class), sync.onBind(null));
        final OverviewRootActivity home = Robolectric.buildActivity(OverviewRootActivity.class).setup().get();
        final BottomNavigationView tabs = home.findViewById(R.id.bottomNavigationView);
        // Selecting the settings tab commits its fragment through the main looper, which is idled
        // before the fragment is found by its Settings tag.
        tabs.setSelectedItemId(R.id.settings);
        shadowOf(Looper.getMainLooper()).idle();
        ((SettingsFragment) home.getSupportFragmentManager().findFragmentByTag("Settings")).findPreference("account:organization").performClick();

        final Intent started = shadowOf(home).getNextStartedActivity();
        final SelectOrganizationActivity picker = Robolectric.buildActivity(SelectOrganizationActivity.class, started).setup().get();
        pick(picker, "Riverside Trial");
        // Idling after the pick lets the switch run to completion before anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Riverside Trial", Account.getActiveAccount(RuntimeEnvironment.getApplication()).getContextName());
        // After the switch, the bottom navigation is back on the overview tab.
        assertEquals(R.id.overview, tabs.getSelectedItemId());
    }
}
