/*
 * Records a position track. Location updates become frames that carry a heading and pitch computed
 * from the latest device rotation and orientation readings, and the track is written as JSON to a
 * file when recording stops. Callers start sensor updates with startListening, open a recording
 * with startRecording, and finish with stopRecording and stopListening; location frames are only
 * added while recording. A null track file turns off location updates, location frames and the
 * file write, while rotation and orientation are still tracked.
 */
package com.belvofen.fulcrum.model.positiontrack;

import android.content.Context;
import android.location.Location;
import android.view.OrientationEventListener;

import com.google.android.gms.location.LocationListener;
import com.belvofen.fulcrum.exception.JSONParseException;
import com.belvofen.fulcrum.location.SimpleLocationClient;
import com.belvofen.fulcrum.location.SimpleOrientationSensor;
import com.belvofen.fulcrum.util.FulcrumLogger;
import com.belvofen.fulcrum.util.JSONUtils;
import com.belvofen.fulcrum.util.LocationUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;

public class PositionTrackRecorder implements LocationListener {
    private File mTrackFile;
    private boolean mTrackEnabled;
    private boolean mRecording;
    private SimpleLocationClient mLocationClient;
    private int mDeviceRotation;
    private OrientationEventListener mRotationListener;
    private int mDeviceRoll;
    private int mDeviceAzimuth;
    private PositionTrack mPositionTrack = new PositionTrack();
    private SimpleOrientationSensor mOrientationSensor;

    public PositionTrackRecorder(Context context, File trackFile) {
        super();

        mTrackFile = trackFile;
        mTrackEnabled = trackFile != null;

        mLocationClient = new SimpleLocationClient(context);
        mLocationClient.setListener(this);

        mRotationListener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int i) {
                // An unknown orientation keeps the last rounded rotation.
                if (i == OrientationEventListener.ORIENTATION_UNKNOWN) {
                    return;
                }

                //round to the nearest multiple of 90 degrees
                mDeviceRotation = ((i + 45) / 90) * 90;
            }
        };

        mOrientationSensor = new SimpleOrientationSensor(context);
        mOrientationSensor.setOnOrientationChangedListener((azimuth, pitch, roll) -> {
            mDeviceRoll = roll;
            mDeviceAzimuth = azimuth;
        });
    }

    @Override
    public void onLocationChanged(Location location) {
        if (mRecording && mTrackEnabled) {
            this.addTrackFrame(location);
        }
    }

    public void startRecording() {
        // Adds a frame with no location, heading 0 and pitch 0 before the flag is set, marking
        // where recording starts. This happens even when the track is disabled.
        this.addTrackFrame(null);
        mRecording = true;
    }

    public void startListening() {
        if (mTrackEnabled) {
            mLocationClient.beginUpdates();
        }

        mRotationListener.enable();

        mOrientationSensor.beginUpdates();
    }

    public void stopListening() {
        mLocationClient.disconnect();
        mRotationListener.disable();
        mOrientationSensor.ceaseUpdates();
    }

    public void stopRecording() {
        mRecording = false;
        mPositionTrack.pause(); // pause the track as we are no longer recording

        if (mTrackEnabled) {
            HashMap<String, Object> json = mPositionTrack.toJSON();

            // FileWriter replaces any previous file contents. If serialization returns null, the
            // file is left empty and the error is only logged. Write failures are logged, not
            // thrown.
            try (FileWriter writer = new FileWriter(mTrackFile.getAbsolutePath())) {
                String jsonString = JSONUtils.toJSONString(json);
                if (jsonString != null) {
                    writer.write(jsonString);
                } else {
                    FulcrumLogger.log(new JSONParseException(json));
                }
                writer.flush();
            } catch (IOException ex) {
                FulcrumLogger.log(ex);
            }
        }
    }

    public int getDeviceRotation() {
        return mDeviceRotation;
    }

    public File getTrackFile() {
        return mTrackFile;
    }

    private void addTrackFrame(Location location) {
        long timestamp = System.currentTimeMillis();
        int heading = 0;
        int pitch = 0;

        if (location != null) {
            // The cast truncates toward zero, so 7.8 becomes 7.
            int declination = (int)LocationUtils.getDeclination(location);
            int rotatedAzimuth;

            // The landscape rotations 90 and 270 offset the azimuth by 90 and take pitch from
            // roll. The rotations 0, 180 and 360 fall to the default, leaving pitch 0.
            switch (mDeviceRotation) {
                case 90:
                    pitch = (mDeviceRoll - 90);
                    rotatedAzimuth =
                            mDeviceAzimuth - 90;
                    break;
                case 270:
                    pitch = (mDeviceRoll + 90) * -1;
                    rotatedAzimuth =
                            mDeviceAzimuth + 90;
                    break;
                default:
                    rotatedAzimuth = mDeviceAzimuth;
                    break;
            }

            // Adding 360 lifts sums down to -360 into the range 0 to 359 before the modulo. For
            // example, rotation 90, azimuth 30, roll 10 and declination -5 give pitch -80, a
            // rotated azimuth of -60 and a heading of (-5 - 60 + 360) % 360 = 295.
            heading = (declination + rotatedAzimuth + 360) % 360;
        }

        mPositionTrack.addFrame(timestamp, location, heading, pitch);
    }
}
