/*
 * A diagnostic screen that registers itself as the orientation sensor's listener and runs updates
 * only between onResume and onPause. On each change it writes the azimuth, pitch and roll as
 * given, plus the current display rotation in degrees, into four text views.
 */
package com.belvofen.fulcrum.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Surface;

import androidx.appcompat.app.AppCompatActivity;

import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.databinding.ActivityOrientationDebuggerBinding;
import com.belvofen.fulcrum.location.SimpleOrientationSensor;

/**
 * Shows the device's orientation as the orientation sensor reports it, and the screen's rotation.
 */
public class OrientationDebuggerActivity extends AppCompatActivity implements SimpleOrientationSensor.OnOrientationChangedListener
{
    private ActivityOrientationDebuggerBinding mBinding;
    private SimpleOrientationSensor mOrientationSensor;

    public static void start(Context context)
    {
        Intent intent = new Intent(context, OrientationDebuggerActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mBinding = ActivityOrientationDebuggerBinding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());
        setTitle(R.string.orientation_debug_title);

        mOrientationSensor = new SimpleOrientationSensor(this);
        mOrientationSensor.setOnOrientationChangedListener(this);
        // Fills the views once with zeros so they show values before the first sensor event
        // arrives.
        onOrientationChanged(0, 0, 0);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        mOrientationSensor.beginUpdates();
    }

    @Override
    protected void onPause()
    {
        // Updates stop before the super call, mirroring onResume, so the sensor is not listening
        // while the activity is in the background.
        mOrientationSensor.ceaseUpdates();
        super.onPause();
    }

    @Override
    public void onOrientationChanged(int azimuth, int pitch, int roll)
    {
        mBinding.azimuth.setText(getString(R.string.orientation_azimuth, azimuth));
        mBinding.pitch.setText(getString(R.string.orientation_pitch, pitch));
        mBinding.roll.setText(getString(R.string.orientation_roll, roll));
        // Rotation is read fresh on every sensor event, so the rotation line changes only when a
        // sensor event arrives.
        mBinding.rotation.setText(getString(R.string.orientation_rotation, getScreenRotation()));
    }

    private int getScreenRotation()
    {
        // Maps the Surface constants to degrees; for example, ROTATION_270 gives 270, and
        // ROTATION_0 or any unknown value gives 0.
        switch (getWindowManager().getDefaultDisplay().getRotation())
        {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }
}
