/*
 * A JUnit rule that starts a FulcrumServer on a free port before each test and stops it
 * afterwards. before also writes the server's address into UserSettings, which needs Robolectric's
 * application, so the rule must run inside a Robolectric test.
 */
package com.belvofen.fulcrum;

import android.content.Context;

import com.belvofen.fulcrum.app.settings.UserSettings;
import com.belvofen.fulcrum.server.FulcrumServer;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/** Runs the stand-in server for one test and points the app's own server settings (http, 127.0.0.1:port) and its place search at it. */
public class StandInServer extends ExternalResource
{
    /**
     * Public so tests can reach the running server, e.g. its port.
     */
    public FulcrumServer server;

    @Override
    protected void before() throws Throwable
    {
        server = FulcrumServer.start(0);
        final Context context = RuntimeEnvironment.getApplication();
        UserSettings.setHostname(context, "127.0.0.1:" + server.getPort());
        UserSettings.setHttpsEnabled(context, false);
        UserSettings.setPlacesBaseUrl(context, "http://127.0.0.1:" + server.getPort() + "/maps/");
    }

    @Override
    protected void after()
    {
        server.stop();
    }
}
