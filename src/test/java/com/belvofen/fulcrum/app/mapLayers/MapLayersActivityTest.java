/*
 * Tests the map layers screen against layers synced from the server. The download service is
 * created and bound before the screen is built, so the screen connects to that instance. One test
 * enables an XYZ layer and an MBTiles layer, runs the download by hand and checks the stored file
 * and the active-layer settings. The other checks that the add button opens the document picker.
 */
package com.belvofen.fulcrum.app.mapLayers;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.ListView;

import com.belvofen.fulcrum.Await;
import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.StandInServer;
import com.belvofen.fulcrum.app.MBTilesDownloadService;
import com.belvofen.fulcrum.app.SignIn;
import com.belvofen.fulcrum.app.settings.UserSettings;
import com.belvofen.fulcrum.model.layer.MBTilesMapLayer;
import com.belvofen.fulcrum.model.layer.MapLayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapLayersActivityTest
{
    @Rule
    public final StandInServer server = new StandInServer();

    @Test
    public void layersComeFromTheServerAnEnabledOneIsStoredAndMBTilesDownload() throws Exception
    {
        final Application app = RuntimeEnvironment.getApplication();
        // Must come before buildActivity: the screen binds the service during setup and gets this
        // instance's binder.
        final MBTilesDownloadService downloads = signInWithDownloads();

        final ActivityController<MapLayersActivity> controller = Robolectric.buildActivity(MapLayersActivity.class).setup();
        final ListView list = controller.get().findViewById(R.id.dynamic_list_view);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Layers arrive through sync. After it, the list has to show three layers.
        SignIn.runSync();
        assertEquals(3, list.getAdapter().getCount());

        // Positions are found by remote ID, so the test does not depend on list order. A missing
        // ID gives -1.
        shadowOf(list).performItemClick(position(list, "layer-xyz"));
        // The base layer is taken before its click, so its row ID and expected file size are known
        // for the checks after the download.
        final MBTilesMapLayer base = (MBTilesMapLayer) list.getAdapter().getItem(position(list, "layer-base"));
        shadowOf(list).performItemClick(position(list, "layer-base"));
        // The click only records a startService intent. Handing that intent to onStartCommand,
        // with start ID 1, makes the service actually download.
        downloads.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        // Waits for the download to finish before reading the file.
        Await.until(() -> !downloads.isDownloading(base.getRowID()));
        // Pausing runs the screen's onPause before the stored layer and the active-layer settings
        // are read.
        controller.pause();

        final MBTilesMapLayer stored = (MBTilesMapLayer) MapLayer.getMapLayer(base.getRowID());
        // A local file as long as the server's reported size shows the whole file was written.
        assertEquals(base.getFilesize(), stored.getLocalFile().length());
        assertTrue(UserSettings.getActiveMapLayers(app).contains(base.getRowID()));
        // The XYZ layer needs no download but must still be in the active set.
        assertTrue(UserSettings.getActiveMapLayers(app).contains(list.getAdapter().getItemId(position(list, "layer-xyz"))));
    }

    @Test
    public void theAddButtonOpensTheDocumentPicker() throws Exception
    {
        signInWithDownloads();
        final MapLayersActivity activity = Robolectric.buildActivity(MapLayersActivity.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        activity.findViewById(R.id.floating_action_button).performClick();

        final Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
    }

    /** Signs Ben in and binds the download service that the layers screen connects to. */
    private static MBTilesDownloadService signInWithDownloads() throws Exception
    {
        SignIn.as("ben@fieldco.example", "Surveyor22");
        final Application app = RuntimeEnvironment.getApplication();
        final MBTilesDownloadService downloads = Robolectric.buildService(MBTilesDownloadService.class).create().get();
        // Robolectric returns this binder to any bindService call for the service's component.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MBTilesDownloadService.class), downloads.onBind(null));
        return downloads;
    }

    private static int position(ListView list, String remoteID)
    {
        // Compares remote IDs with equals, so a layer with a null remote ID would throw here.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
        {
            if (((MapLayer) list.getAdapter().getItem(i)).getRemoteID().equals(remoteID))
            {
                return i;
            }
        }
        return -1;
    }
}

