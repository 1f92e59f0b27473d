package com.belvofen.fulcrum.app.settings;

import android.content.Context;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.Preference;

import com.belvofen.fulcrum.StandInServer;
import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.app.SignIn;
import com.belvofen.fulcrum.app.overview.OverviewRootActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest
{
    @Rule
    public final StandInServer server = new StandInServer();

    private final Context context = RuntimeEnvironment.getApplication();
    private OverviewRootActivity activity;
    private SettingsFragment settings;

    /** Ben logs in and opens the Settings tab. */
    @Before
    public void openSettings() throws Exception
    {
        activity = Robolectric.buildActivity(OverviewRootActivity.class, SignIn.as("ben@fieldco.example", "Surveyor22")).setup().get();
        activity.findViewById(R.id.settings).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        settings = (SettingsFragment) activity.getSupportFragmentManager().findFragmentByTag("Settings");
    }

    @Test
    public void showsTheAccountAndStoresAChosenSyncMode()
    {
        assertEquals("ben@fieldco.example", settings.findPreference("account:username").getSummary());
        assertEquals("Fieldco Surveys", settings.findPreference("account:organization").getSummary());

        final Preference photos = settings.findPreference("sync:photos");
        photos.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        final DialogFragment dialog = (DialogFragment) settings.getParentFragmentManager().getFragments().get(1);
        final ListView list = ((AlertDialog) dialog.getDialog()).getListView();
        shadowOf(list).performItemClick(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals(UserSettings.SYNC_MODE_NEVER, UserSettings.getPhotosSyncMode(context));
        assertEquals(context.getString(R.string.sync_mode_never), photos.getSummary());
    }
}
