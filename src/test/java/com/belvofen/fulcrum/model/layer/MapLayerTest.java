/*
 * Tests MapLayer persistence for an in-memory account. The saved helper parses layer JSON into a
 * typed instance through getTypedInstance and asserts that the save succeeds. The tests then read
 * layers back by id and by row id, prune them with truncate, and hand a WMS layer to the tile
 * provider.
 */
package com.belvofen.fulcrum.model.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belvofen.fulcrum.maps.WMSTileProvider;
import com.belvofen.fulcrum.model.Account;
import com.belvofen.fulcrum.util.JSONUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapLayerTest {
    /**
     * One account is shared by all layers in a test, so the lookups and truncate below are scoped
     * to it.
     */
    private final Account mAccount = new Account();

    private MapLayer saved(String json) throws Exception {
        MapLayer layer = MapLayer.getTypedInstance(mAccount, JSONUtils.objectFromJSON(json));
        assertTrue(layer.save());
        return layer;
    }

    @Test
    public void layerJSONIsReadIntoItsTypeAndSaved() throws Exception {
        MapLayer layer = saved("{\"id\":\"l1\",\"type\":\"xyz\",\"name\":\"Roads\",\"source\":\"https://t.example/{z}/{x}/{y}.png\"}");

        // The lookup uses the JSON id and must return the XYZ subclass with the same row id as the
        // saved layer.
        MapLayer found = MapLayer.find(null, "l1", mAccount);
        assertTrue(found instanceof XYZMapLayer);
        assertTrue(found.isAvailable());
        assertEquals(layer.getRowID(), found.getRowID());
        assertEquals("Roads", found.getName());
        assertTrue(MapLayer.getMapLayer(layer.getRowID()) instanceof XYZMapLayer);
    }

    @Test
    public void truncateKeepsListedAndLocalLayers() throws Exception {
        saved("{\"id\":\"l2\",\"type\":\"wms\",\"name\":\"b\",\"source\":\"https://w.example/?request=GetMap\"}");
        saved("{\"id\":\"l3\",\"type\":\"mbtiles\",\"name\":\"c\"}");
        MBTilesMapLayer local = new MBTilesMapLayer(mAccount, new File("/x/a.mbtiles"));
        local.save();

        // Only "l2" is listed, so the JSON mbtiles layer "l3" is removed while the layer built
        // from a local file stays; getMaps returns the local one first.
        MapLayer.truncate(new ArrayList<>(Collections.singletonList("l2")), mAccount);

        List<MapLayer> left = MapLayer.getMaps(mAccount);
        assertEquals(2, left.size());
        assertTrue(left.get(0) instanceof MBTilesMapLayer);
        assertTrue(left.get(1) instanceof WMSMapLayer);
    }

    @Test
    public void aWmsLayerWhoseSourceIsNoURLGivesNoTile() throws Exception {
        MapLayer layer = saved("{\"id\":\"l4\",\"type\":\"wms\",\"name\":\"d\",\"source\":\"w.example/wms?request=GetMap\"}");

        // The source has no scheme, so the provider returns null for tile (0, 0) at zoom 1.
        assertNull(new WMSTileProvider(layer).getTileUrl(0, 0, 1));
    }
}
