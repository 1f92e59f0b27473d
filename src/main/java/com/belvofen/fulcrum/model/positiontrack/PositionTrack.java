/*
 * Records the frames of a position track as JSON-ready nested lists. addFrame appends to the open
 * segment and opens one when there is none. pause closes the segment, and toJSON exposes every
 * segment under "tracks". All segments share one start time, so frame times keep counting across
 * pauses.
 */
package com.belvofen.fulcrum.model.positiontrack;

import android.location.Location;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Frames of a media recording's position track, split into segments at each pause. A frame is
 * [seconds since the first frame, latitude, longitude, altitude, accuracy, heading, pitch]; the
 * location members are null for a frame without a location.
 */
public class PositionTrack {
    /**
     * toJSON puts this list itself into its map, so frames added later also appear in a map
     * returned earlier.
     */
    private final ArrayList<List<List<Object>>> mSegments = new ArrayList<>();
    private List<List<Object>> mCurrentSegment;
    /**
     * -1 means no frame yet. The first frame sets it and pause never resets it.
     */
    private long mStartTime = -1;

    /**
     * Adds a frame to the current segment, opening a new segment after a pause.
     */
    public void addFrame(long timestamp, Location location, int heading, int pitch) {
        if (mStartTime < 0) {
            mStartTime = timestamp;
        }
        if (mCurrentSegment == null) {
            mCurrentSegment = new ArrayList<>();
            mSegments.add(mCurrentSegment);
        }

        // Example: the first frame is at 10000 ms and this one at 12500 ms, so time is 2.5
        // seconds.
        double time = (timestamp - mStartTime) / 1000.0;
        if (location == null) {
            // Arrays.asList accepts the null members; heading and pitch are always present, even
            // without a location.
            mCurrentSegment.add(Arrays.<Object>asList(time, null, null, null, null, heading, pitch));
        } else {
            mCurrentSegment.add(Arrays.<Object>asList(time, location.getLatitude(), location.getLongitude(),
                    location.hasAltitude() ? location.getAltitude() : null,
                    location.hasAccuracy() ? (double) location.getAccuracy() : null,
                    heading, pitch));
        }
    }

    /**
     * Ends the current segment; the next frame starts another.
     */
    public void pause() {
        // No empty segment is created here; the next addFrame opens one, so calling pause twice in
        // a row has no extra effect.
        mCurrentSegment = null;
    }

    public HashMap<String, Object> toJSON() {
        HashMap<String, Object> json = new HashMap<>();
        json.put("tracks", mSegments);
        return json;
    }
}
