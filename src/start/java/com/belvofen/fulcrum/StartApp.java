/*
 * Runs the app end to end inside Robolectric against a local FulcrumServer and records what its
 * first screen shows. The server starts first, and the app's settings are pointed at it before any
 * activity exists, so the first requests already go there. After the launch activity is set up and
 * the main looper drained, the decor view is drawn into a PNG and its visible texts are printed.
 * The server is stopped whether or not these steps succeed.
 */
package com.belvofen.fulcrum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belvofen.fulcrum.app.Fulcrum;
import com.belvofen.fulcrum.app.LaunchActivity;
import com.belvofen.fulcrum.app.settings.UserSettings;
import com.belvofen.fulcrum.server.FulcrumServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): does the host's part of starting the app and no more. It starts the stand-in server,
 * points the app's server settings at it (http, 127.0.0.1 and its port), lets Robolectric create app.Fulcrum from
 * the manifest and launch the launcher activity with the launcher's intent, then writes target/start/screen.png and
 * prints the texts that the screen shows. Not a test: surefire runs it only when asked for by name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Fulcrum.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
    @Test
    public void start() throws Exception
    {
        // Integer.getInteger reads the fulcrum.port system property; the default 0 lets the system
        // pick a free port, which getPort then reports.
        final FulcrumServer server = FulcrumServer.start(Integer.getInteger("fulcrum.port", 0));
        try
        {
            final Context context = RuntimeEnvironment.getApplication();
            // The hostname holds host and port without a scheme; https is switched off separately,
            // so the app uses plain http to reach the local server.
            UserSettings.setHostname(context, "127.0.0.1:" + server.getPort());
            UserSettings.setHttpsEnabled(context, false);
            UserSettings.setPlacesBaseUrl(context, "http://127.0.0.1:" + server.getPort() + "/maps/");
            // A real device has an Android ID; Robolectric's has none until the host gives it one.
            Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");

            // getLaunchIntentForPackage builds the intent from the manifest's launcher entry.
            // setup then takes the activity through create, start and resume and makes it visible.
            final Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            final Activity activity = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
            // Idling the main looper runs the tasks the activity posted during setup, so the
            // drawing and printed texts include their effects.
            shadowOf(Looper.getMainLooper()).idle();

            final View screen = activity.getWindow().getDecorView();
            // Sized to the decor view, which setup has already laid out, so the bitmap matches the
            // window; ARGB_8888 keeps full color for the PNG.
            final Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            final File png = new File("target/start/screen.png");
            // Creates target/start when it is missing, because FileOutputStream cannot create the
            // directory.
            png.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(png))
            {
                // PNG is lossless, so the quality value of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }

            System.out.println("Server: http://127.0.0.1:" + server.getPort());
            System.out.println("Screen: " + activity.getClass().getName() + " -> " + png.getAbsolutePath());
            printTexts(screen);
        }
        finally
        {
            // Runs even when launching or drawing throws, so the port is always released.
            server.stop();
        }
    }

    /**
     * Prints, depth first in child order, each visible TextView's non-empty text, or an empty
     * EditText's hint in brackets. A view that is not VISIBLE is skipped together with all its
     * children.
     */
    private static void printTexts(View view)
    {
        if (view.getVisibility() != View.VISIBLE)
        {
            return;
        }
        if (view instanceof TextView)
        {
            final TextView text = (TextView) view;
            // A field that holds text prints that text like a label; only an empty one falls back
            // to its hint.
            if (text.getText().length() > 0)
            {
                System.out.println("  " + text.getText());
            }
            else if (view instanceof EditText && text.getHint() != null)
            {
                System.out.println("  [" + text.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup)
        {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
            {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
