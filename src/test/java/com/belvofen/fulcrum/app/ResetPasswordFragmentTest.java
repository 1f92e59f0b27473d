package com.belvofen.fulcrum.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.belvofen.fulcrum.Await;
import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordFragmentTest
{
    @Rule
    public final StandInServer server = new StandInServer();

    private void requestReset(String email) throws Exception
    {
        final Context context = RuntimeEnvironment.getApplication();
        // The launcher intent starts the activity the way the home screen would, with the launch
        // action and category the manifest declares.
        final Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        final LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
        // Each click waits until its view exists, so performClick never runs against a view the
        // screen has not added yet.
        Await.until(() -> activity.findViewById(R.id.forgot_password_btn) != null);
        activity.findViewById(R.id.forgot_password_btn).performClick();
        Await.until(() -> activity.findViewById(R.id.reset_password_btn) != null);

        ((EditText) activity.findViewById(R.id.email_field)).setText(email);
        activity.findViewById(R.id.reset_password_btn).performClick();
    }

    @Test
    public void resetSendsTheEmailAndConfirms() throws Exception
    {
        final Context context = RuntimeEnvironment.getApplication();
        requestReset("ann@fieldco.example");
        // Polls for the alert, because it is not present as soon as the click returns.
        Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.reset_password_confirmation), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void unknownEmailIsReported() throws Exception
    {
        final Context context = RuntimeEnvironment.getApplication();
        requestReset("nobody@fieldco.example");
        // An unknown email gives a toast with email_not_found instead of the alert, and the
        // toast's text is compared rather than a resource ID.
        Await.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals(context.getString(R.string.email_not_found), ShadowToast.getTextOfLatestToast());
    }
}
