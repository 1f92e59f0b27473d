/*
 * Test helper that signs a seed user in on the real login screen and then runs the syncs the app
 * starts. as wires one SyncService instance into the app's binds and fills in and submits the
 * login form. It then waits for the next screen to start, starts the sync manager and calls
 * runSync before returning that screen's intent. runSync reads the app's queue of started services
 * and hands each SyncService intent to the shared instance on the calling thread.
 */
package com.belvofen.fulcrum.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.belvofen.fulcrum.Await;
import com.belvofen.fulcrum.R;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import static org.robolectric.Shadows.shadowOf;

/**
 * Signs a seed user in on the login screen against the stand-in server, with one SyncService bound to the app that
 * runs each sync the app starts (the first one included) to its end, as the device would.
 */
public final class SignIn
{
    /**
     * Shared by as and runSync; tests may replace it with their own instance, and runSync uses
     * whatever it holds at the time of the call.
     */
    public static SyncService service;

    private SignIn()
    {
    }

    /** Returns the intent of the screen the login went on to (the overview). */
    public static Intent as(String email, String password) throws Exception
    {
        final Context context = RuntimeEnvironment.getApplication();
        // The provider that a device's merged manifest starts gives Picasso its context.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Created once per sign-in; the bind below returns this instance's binder, so the app's
        // bound calls and runSync's intents reach the same object.
        service = Robolectric.buildService(SyncService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, SyncService.class), service.onBind(null));
        final Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        final LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
        Await.until(() -> activity.findViewById(R.id.login_btn) != null);
        ((EditText) activity.findViewById(R.id.username_field)).setText(email);
        ((EditText) activity.findViewById(R.id.password_field)).setText(password);
        activity.findViewById(R.id.login_btn).performClick();
        // peek leaves the started activity in the queue, so getNextStartedActivity can still take
        // it at the end.
        Await.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The overview it goes on to binds the app's sync manager, which hears the sync end.
        ((Fulcrum) activity.getApplication()).getAppContainer().getSyncServiceManager().start();
        runSync();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Runs the sync intents the app has started so far, in order (other services' intents, binds among them, go), then lets their results reach the main thread. */
    public static void runSync() throws Exception
    {
        final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        // Each getNextStartedService removes the intent it returns, so the loop ends once the
        // queue is empty, and a later call finds only intents started after this one.
        while ((intent = app.getNextStartedService()) != null)
        {
            if (SyncService.class.getName().equals(intent.getComponent().getClassName()))
            {
                // Called directly, so each sync finishes before the next intent is read; services
                // a sync starts are queued and handled by this same loop.
                service.onHandleIntent(intent);
            }
        }
        Await.until(() -> true);
    }
}
