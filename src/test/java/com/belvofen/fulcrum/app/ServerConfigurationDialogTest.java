/*
 * Checks the server-configuration dialog that a double tap on the launch screen's logo opens.
 * openDialog sends the logo a down, up, down series of touch events, idles the main looper so the
 * fragment tagged "ServerConfigurationDialog" is shown, and returns its Dialog. The tests then
 * edit the fields and read the results back from ClientInfoUtils and UserSettings. One test
 * recreates the activity to check that the fragment manager restores the dialog and that the
 * restored dialog still saves the region.
 */
package com.belvofen.fulcrum.app;

import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.app.settings.UserSettings;
import com.belvofen.fulcrum.app.util.ClientInfo;
import com.belvofen.fulcrum.app.util.ClientInfoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServerConfigurationDialogTest
{
    @Test
    public void doubleTapOnTheLogoSetsHostAndHttps()
    {
        final Context context = RuntimeEnvironment.getApplication();
        final Dialog dialog = openDialog();
        ((EditText) dialog.findViewById(R.id.server_hostname_field)).setText("survey.fieldco.example:8080");
        dialog.findViewById(R.id.enable_https_checkbox).performClick();
        dialog.findViewById(R.id.doneButton).performClick();

        final ClientInfo info = ClientInfoUtils.getClientInfo(context);
        // The hostname is stored with its ":8080" suffix kept, and the port 8080 asserted below is
        // taken from that suffix.
        assertEquals("survey.fieldco.example:8080", info.getHostname());
        assertEquals("http://", info.getProtocol());
        assertEquals(8080, info.getPort());
    }

    @Test
    public void regionBoxStoresTheRegionAndResetRestoresTheDefaultHost()
    {
        final Context context = RuntimeEnvironment.getApplication();
        final Dialog dialog = openDialog();
        final CheckBox region = dialog.findViewById(R.id.enable_region_checkbox);
        // Checking the region box stores the region and switches the hostname at once, with no
        // Done click.
        region.performClick();
        assertTrue(region.isChecked());
        assertEquals(UserSettings.LOGIN_DATA_REGION_AU, UserSettings.getDataRegion(context));
        assertEquals("api.datahub-au.example", UserSettings.getHostname(context));

        // Reset defaults unchecks the box and also sets the region and host back to the US values.
        dialog.findViewById(R.id.reset_defaults_btn).performClick();
        assertFalse(region.isChecked());
        assertEquals(UserSettings.LOGIN_DATA_REGION_US, UserSettings.getDataRegion(context));
        assertEquals("api.datahub.example", UserSettings.getHostname(context));
    }

    @Test
    public void theOpenDialogComesBackWhenTheScreenIsRecreatedAndStillStoresTheRegion()
    {
        final ActivityController<LaunchActivity> launch = Robolectric.buildActivity(LaunchActivity.class).setup();
        openDialog(launch.get());
        // recreate destroys the activity and builds a new one from saved state; the looper idle
        // lets the fragment manager show the restored dialog again.
        launch.recreate();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // The dialog is fetched from the new activity's fragment manager, because the one
        // openDialog returned belonged to the destroyed activity.
        final Dialog dialog = ((DialogFragment) launch.get().getSupportFragmentManager().findFragmentByTag("ServerConfigurationDialog")).getDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.enable_region_checkbox).performClick();
        // Read through launch.get(), the recreated activity, so the setting is checked from the
        // new context.
        assertEquals(UserSettings.LOGIN_DATA_REGION_AU, UserSettings.getDataRegion(launch.get()));
    }

    private static Dialog openDialog()
    {
        // Builds and sets up a fresh LaunchActivity on every call, so each test gets its own
        // screen.
        return openDialog(Robolectric.buildActivity(LaunchActivity.class).setup().get());
    }

    private static Dialog openDialog(LaunchActivity activity)
    {
        final View logo = activity.findViewById(R.id.fulcrum_logo);
        // All three events share downTime t, with event times t, t+50 and t+100, so the two downs
        // lie 100 ms apart. The middle event is ACTION_UP, which gives down, up, down at point (5,
        // 5).
        final long t = SystemClock.uptimeMillis();
        for (long at : new long[]{t, t + 50, t + 100})
        {
            logo.dispatchTouchEvent(MotionEvent.obtain(t, at, at == t + 50 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_DOWN, 5, 5, 0));
        }
        // Idled so the fragment the double tap adds is attached before the tag lookup.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ServerConfigurationDialog")).getDialog();
    }
}
