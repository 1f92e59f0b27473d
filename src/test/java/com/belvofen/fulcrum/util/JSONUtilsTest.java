/*
 * Covers parsing and typed reads in JSONUtils, plus two model classes built from its maps. Parsed
 * objects come back as HashMaps holding nested lists and maps. The tests check that writing a map
 * and parsing it again gives an equal map. Typed getters convert strings and numbers, and fall
 * back to the default for missing or unconvertible values. Malformed or non-object input throws
 * from objectFromJSON but gives null from tryObjectFromJSON.
 */
package com.belvofen.fulcrum.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Application;

import com.belvofen.fulcrum.geojson.Coordinate;
import com.belvofen.fulcrum.model.DisplayOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JSONUtilsTest {

    @Test
    public void geoJSONPositionIsReadLongitudeFirst() throws IOException {
        // GeoJSON puts longitude first, so -105.25 is the longitude and 39.5 the latitude.
        Coordinate coordinate = new Coordinate(JSONUtils.arrayFromJSON("[-105.25, 39.5]"));

        assertEquals(39.5, coordinate.getLatitude(), 0);
        assertEquals(-105.25, coordinate.getLongitude(), 0);
    }

    @Test
    public void displayOptionsFromJSONFormatADate() throws IOException {
        DisplayOptions options = new DisplayOptions(JSONUtils.objectFromJSON("{\"style\":\"date\"}"));

        // The date style turns yyyy-MM-dd text into the MMM dd, yyyy display form.
        assertEquals("Jan 16, 2014", options.format("2014-01-16"));
    }

    @Test
    public void writtenJSONParsesBackToTheSameMap() throws IOException {
        String json = "{\"a\":1,\"b\":[1.5,\"x\",null],\"c\":{\"d\":true}}";
        HashMap<String, Object> map = JSONUtils.objectFromJSON(json);

        // Equality holds across an int, a list with a double, a string and a null, and a nested
        // map, so toJSONString writes each one in a form that parses the same.
        assertEquals(map, JSONUtils.objectFromJSON(JSONUtils.toJSONString(map)));
        assertEquals(true, JSONUtils.getHashMap(map, "c").get("d"));
    }

    @Test
    public void typedReadsConvertAndFallBackToDefaults() throws IOException {
        HashMap<String, Object> map = JSONUtils.objectFromJSON("{\"n\":\"12\",\"t\":1389890237.123,\"b\":\"0\",\"x\":\"abc\"}");

        // The string "12" converts to the int 12.
        assertEquals(12, JSONUtils.getInt(map, "n"));
        // The number keeps its fraction when read as text: 1389890237.123.
        assertEquals("1389890237.123", JSONUtils.getString(map, "t"));
        // The default true applies only when there is no usable value, and "0" reads as false.
        assertFalse(JSONUtils.getBoolean(map, "b", true));
        // "abc" cannot convert, so the null default comes back.
        assertNull(JSONUtils.getInt(map, "x", null));
        assertEquals(-1, JSONUtils.getLong(map, "missing", -1));
        assertEquals("d", JSONUtils.getString(map, "missing", "d"));
    }

    @Test
    public void badJSONThrowsAndTryObjectGivesNull() {
        // Truncated input gives null rather than throwing.
        assertNull(JSONUtils.tryObjectFromJSON("{\"a\":"));
        try {
            // The input is valid JSON, so the throw comes from its top-level type, not from its
            // syntax.
            JSONUtils.objectFromJSON("[1]");
            fail("expected an IOException");
        } catch (IOException expected) {
            // an array is not an object
        }
    }
}
