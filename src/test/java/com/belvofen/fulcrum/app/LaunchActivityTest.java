package com.belvofen.fulcrum.app;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.belvofen.fulcrum.Await;
import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.StandInServer;
import com.belvofen.fulcrum.app.overview.OverviewRootActivity;
import com.belvofen.fulcrum.model.Account;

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
public class LaunchActivityTest
{
    @Rule
    public final StandInServer server = new StandInServer();

    @Test
    public void logInAgainstTheServerLandsOnTheOverview() throws Exception
    {
        final Context context = RuntimeEnvironment.getApplication();
        final Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        final LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
        Await.until(() -> activity.findViewById(R.id.login_btn) != null);

        ((EditText) activity.findViewById(R.id.username_field)).setText("ben@fieldco.example");
        ((EditText) activity.findViewById(R.id.password_field)).setText("Surveyor22");
        activity.findViewById(R.id.login_btn).performClick();

        final ShadowActivity shadow = shadowOf(activity);
        Await.until(() -> shadow.peekNextStartedActivity() != null);
        assertEquals(OverviewRootActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertEquals("Fieldco Surveys", Account.getActiveAccount(context).getContextName());
    }
}
