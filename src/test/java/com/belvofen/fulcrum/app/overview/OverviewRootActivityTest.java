/*
 * Drives OverviewRootActivity for a signed-in account. The bottom navigation swaps the fragment in
 * container_apps, and both the sync button and the launch setting start SyncService. A saved
 * active form opens DashboardActivity straight away, the quick links count drafts and unsynced
 * records, and the Apps tab stars a form and opens it. Before each test, signIn registers a binder
 * from a real SyncService, so screens that bind the service get one.
 */
package com.belvofen.fulcrum.app.overview;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belvofen.fulcrum.Await;
import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.StandInServer;
import com.belvofen.fulcrum.SyncedAccount;
import com.belvofen.fulcrum.app.SyncService;
import com.belvofen.fulcrum.app.dashboard.DashboardActivity;
import com.belvofen.fulcrum.app.filterList.FilteredListActivity;
import com.belvofen.fulcrum.app.formPicker.FormPickerFragment;
import com.belvofen.fulcrum.app.settings.SettingsFragment;
import com.belvofen.fulcrum.app.settings.UserSettings;
import com.belvofen.fulcrum.model.Account;
import com.belvofen.fulcrum.model.Form;
import com.belvofen.fulcrum.model.Record;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home shell (B1) with its Overview (B2) and Apps (B3) tabs, signed in and synced against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OverviewRootActivityTest
{
    @Rule
    public final StandInServer server = new StandInServer();

    /**
     * Set by signIn before every test and used to look up forms by remote ID.
     */
    private Account account;

    @Before
    public void signIn() throws Exception
    {
        account = SyncedAccount.signIn("ben@fieldco.example", "Surveyor22");
        // as on a device, binding to the sync service gives its own binder
        final Application app = RuntimeEnvironment.getApplication();
        // The binder is registered on the application shadow, so it answers any bindService for
        // SyncService during the test.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SyncService.class),
                Robolectric.buildService(SyncService.class).create().get().onBind(new Intent()));
    }

    /** The row of a list whose view holds a text view with the title, or null. */
    private static View row(ViewGroup list, int titleId, String title)
    {
        // Only direct children are scanned; in an adapter-backed list these are the rows currently
        // laid out.
        for (int i = 0; i < list.getChildCount(); i++)
        {
            final TextView text = list.getChildAt(i).findViewById(titleId);
            // A child without the title view is skipped, and contentEquals compares the
            // CharSequence as it is.
            if (text != null && title.contentEquals(text.getText()))
            {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * The current tab is whichever fragment sits in container_apps; it is returned as Object so
     * callers check it with instanceof.
     */
    private static Object tab(OverviewRootActivity activity)
    {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container_apps);
    }

    @Test
    public void bottomNavigationSwapsTheTabs() throws Exception
    {
        final OverviewRootActivity activity = Robolectric.buildActivity(OverviewRootActivity.class).setup().get();
        // Overview is the starting tab without any click.
        assertTrue(tab(activity) instanceof OverviewFragment);
        activity.findViewById(R.id.apps).performClick();
        // Each swap is awaited rather than asserted at once, because the fragment change may
        // complete later.
        Await.until(() -> tab(activity) instanceof FormPickerFragment);
        activity.findViewById(R.id.settings).performClick();
        Await.until(() -> tab(activity) instanceof SettingsFragment);
        activity.findViewById(R.id.overview).performClick();
        Await.until(() -> tab(activity) instanceof OverviewFragment);
    }

    @Test
    public void theSyncButtonStartsASync() throws Exception
    {
        final OverviewRootActivity activity = Robolectric.buildActivity(OverviewRootActivity.class).setup().get();
        activity.findViewById(R.id.animation_sync).performClick();
        // peekNextStartedService reads the queued service intent without removing it, and its
        // component names the service that was started.
        final Intent started = shadowOf(activity.getApplication()).peekNextStartedService();
        assertEquals(SyncService.class.getName(), started.getComponent().getClassName());
        // Runs the syncs that have been started, so the apps list is filled before the empty view
        // is checked.
        SyncedAccount.runStartedSyncs();
        assertEquals(View.GONE, activity.findViewById(R.id.empty_view).getVisibility()); // the organisation has apps
    }

    @Test
    public void aSavedActiveFormOpensItsDashboardStraightAway() throws Exception
    {
        // With an active form saved, setting up the home screen by itself starts the dashboard.
        UserSettings.setActiveFormID(RuntimeEnvironment.getApplication(), Form.getForm(account, "form-inspection").getRowID());
        final OverviewRootActivity activity = Robolectric.buildActivity(OverviewRootActivity.class).setup().get();
        assertEquals(DashboardActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void syncOnLaunchSyncsOnceAndNotOnTheWayBackFromADashboard() throws Exception
    {
        final Application app = RuntimeEnvironment.getApplication();
        // Auto-sync after launch is switched on in this account's preferences, and an active form
        // makes launch go on to the dashboard.
        UserSettings.getAccountPreferences(app, account).edit().putBoolean(UserSettings.KEY_SYNC_AUTO_POST_LAUNCH, true).apply();
        UserSettings.setActiveFormID(app, Form.getForm(account, "form-inspection").getRowID());
        final ActivityController<OverviewRootActivity> home = Robolectric.buildActivity(OverviewRootActivity.class).setup();
        assertEquals(SyncService.class.getName(), shadowOf(app).peekNextStartedService().getComponent().getClassName());
        SyncedAccount.runStartedSyncs();
        // The dashboard is built from the home screen's started intent. The home screen is then
        // paused and stopped, and later restarted, as when coming back from the dashboard.
        final ActivityController<DashboardActivity> dashboard = Robolectric.buildActivity(DashboardActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup();
        home.pause().stop();
        dashboard.pause();
        home.restart().start().resume();
        assertNull(shadowOf(app).peekNextStartedService().getExtras()); // the sync manager binds again; no sync starts
    }

    @Test
    public void overviewCountsDraftsAndUnsyncedShowsTasksAndIssuesAndOpensDrafts() throws Exception
    {
        final Form form = Form.getForm(account, "form-inspection");
        // Three records are saved, one of them marked as a draft. The expected counts are 1 draft
        // and 2 unsynced, so the draft is left out of the unsynced count.
        final Record draft = new Record(form);
        draft.setDraft(true);
        draft.save();
        new Record(form).save();
        new Record(form).save();

        final OverviewRootActivity activity = Robolectric.buildActivity(OverviewRootActivity.class).setup().get();
        final ViewGroup links = activity.findViewById(R.id.quik_links_list);
        final ViewGroup work = activity.findViewById(R.id.overview_my_work_list);
        final String drafts = activity.getString(R.string.draft_records);
        final String unsynced = activity.getString(R.string.record_unsync);
        // The lists and their counts fill in later, so all four conditions are polled together;
        // the count views are looked up inside the matching rows.
        Await.until(() -> row(links, R.id.titleTextView, drafts) != null && row(work, R.id.titleTextView, activity.getString(R.string.task_title)) != null
                && "1".contentEquals(((TextView) row(links, R.id.titleTextView, drafts).findViewById(R.id.countTextView)).getText())
                && "2".contentEquals(((TextView) row(links, R.id.titleTextView, unsynced).findViewById(R.id.countTextView)).getText()));
        assertTrue(row(work, R.id.titleTextView, activity.getString(R.string.issues_title)) != null);

        // The drafts row opens a FilteredListActivity.
        row(links, R.id.titleTextView, drafts).performClick();
        assertEquals(FilteredListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp-xxhdpi") // the picker sizes its list by the screen height less 476 px
    public void appsTabTogglesAFavouriteAndOpensThePickedApp() throws Exception
    {
        final OverviewRootActivity activity = Robolectric.buildActivity(OverviewRootActivity.class).setup().get();
        activity.findViewById(R.id.apps).performClick();
        // The list exists only once the Apps fragment is in place, so both the list and the Site
        // Inspection row are awaited.
        Await.until(() -> activity.findViewById(android.R.id.list) != null
                && row(activity.findViewById(android.R.id.list), R.id.form_picker_title, "Site Inspection") != null);
        final ListView list = activity.findViewById(android.R.id.list);
        final View row = row(list, R.id.form_picker_title, "Site Inspection");

        row.findViewById(R.id.star).performClick();
        // The favourite is read back from a fresh form lookup, so the star must have been stored
        // on the form itself.
        assertTrue(Form.getForm(account, "form-inspection").isFavoriteEnabled());

        // performItemClick takes the row's position and item ID from the list, so the click
        // matches what the adapter holds.
        final int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        final ShadowActivity shadow = shadowOf(activity);
        Await.until(() -> shadow.peekNextStartedActivity() != null);
        assertEquals(DashboardActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // Opening the picked form also saves it as the active form.
        assertEquals(Form.getForm(account, "form-inspection").getRowID(), UserSettings.getActiveFormID(activity));
    }
}
