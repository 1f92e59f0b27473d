/*
 * Turns accelerometer and magnetometer readings into whole-degree azimuth, pitch and roll values
 * and reports them to a single listener. Each sensor event is smoothed into its own stored array.
 * Once both arrays exist, a rotation matrix and orientation angles are computed and compared with
 * the last computed angles. beginUpdates registers this object for both sensors at the configured
 * rate. ceaseUpdates unregisters it and clears every stored reading and angle. The sensor manager
 * is only set when the context returns one, and both of those calls need it.
 */
package com.belvofen.fulcrum.location;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class SimpleOrientationSensor implements SensorEventListener
{
    public interface OnOrientationChangedListener
    {
        public void onOrientationChanged(int azimuth, int pitch, int roll);
    }

    public static final float NO_SMOOTHING = 0.0f;
    /**
     * Alpha is the weight that filter gives each new reading, so 0.2 keeps 80% of the previous
     * filtered value at each step.
     */
    public static final float HIGH_SMOOTHING = 0.2f; // 80%

    private OnOrientationChangedListener mListener;
    private float[] mAccelerometerValues;
    private final float mAlpha;
    private int mAzimuth;
    private final int mRate;
    private final boolean mOnlyChanges;
    private float[] mMagneticValues;
    private int mPitch;
    private int mRoll;
    private SensorManager mSensorManager;

    public SimpleOrientationSensor(Context context)
    {
        this(context, SensorManager.SENSOR_DELAY_NORMAL, HIGH_SMOOTHING, true);
    }

    public SimpleOrientationSensor(Context context, int rate, float alpha, boolean onlyChanges)
    {
        super();
        this.mRate = rate;
        // An alpha outside the range 0 to 1 falls back to NO_SMOOTHING instead of being clamped to
        // the nearest bound.
        if (alpha < 0)
        {
            this.mAlpha = NO_SMOOTHING;
        }
        else if (alpha > 1.0f)
        {
            this.mAlpha = NO_SMOOTHING;
        }
        else
        {
            this.mAlpha = alpha;
        }
        this.mOnlyChanges = onlyChanges;
        Object systemService = context.getSystemService(Context.SENSOR_SERVICE);
        if (systemService instanceof SensorManager)
        {
            this.mSensorManager = (SensorManager) systemService;
        }
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }

    public void onSensorChanged(SensorEvent event)
    {
        switch (event.sensor.getType())
        {
            case Sensor.TYPE_ACCELEROMETER:
                // Cloning gives the filter its own array, which it keeps and updates in place,
                // separate from the event's array.
                mAccelerometerValues = filter(event.values.clone(), mAccelerometerValues);
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                mMagneticValues = filter(event.values.clone(), mMagneticValues);
                break;
        }

        // Nothing is computed until each of the two sensors has delivered at least one reading.
        if (mAccelerometerValues != null && mMagneticValues != null)
        {
            float[] R = new float[9];
            SensorManager.getRotationMatrix(R, null, mAccelerometerValues, mMagneticValues);
            float[] orientation = new float[3];
            SensorManager.getOrientation(R, orientation);
            // The azimuth in radians lies between -π and π, and the cast truncates toward zero, so
            // -0.5 degrees becomes 0.
            int azimuth = (int) (Math.toDegrees(orientation[0]));
            int pitch = (int) Math.toDegrees((double) orientation[SensorManager.DATA_Y]);
            int roll = (int) Math.toDegrees((double) orientation[SensorManager.DATA_Z]);

            if (this.mListener != null)
            {
                // With onlyChanges false, every reading after both sensors have reported is passed
                // on. Otherwise a reading is passed on only when some whole-degree angle differs
                // from the previous computation.
                if (!mOnlyChanges || mPitch != pitch || mAzimuth != azimuth || mRoll != roll)
                {
                    // Adding 360 before the modulo maps -90 to 270 and leaves 45 as 45. The stored
                    // mAzimuth keeps the unnormalized value for the change comparison.
                    this.mListener.onOrientationChanged((azimuth + 360) % 360, pitch, roll);
                }
            }

            // The angles are stored even without a listener, so a listener set later is compared
            // against the latest angles.
            mPitch = pitch;
            mAzimuth = azimuth;
            mRoll = roll;
        }
    }

    public void beginUpdates()
    {
        Sensor accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        mSensorManager.registerListener(this, accelerometer, mRate);
        mSensorManager.registerListener(this, magnetometer, mRate);
    }

    public void ceaseUpdates()
    {
        mSensorManager.unregisterListener(this);
        // Clearing both arrays makes the next session wait for fresh readings from both sensors
        // and restart the filter from them.
        mPitch = 0;
        mAzimuth = 0;
        mRoll = 0;
        mAccelerometerValues = null;
        mMagneticValues = null;
    }

    public void setOnOrientationChangedListener(OnOrientationChangedListener listener)
    {
        this.mListener = listener;
    }

    /**
     * Exponential smoothing moves each element alpha of the way toward the new reading. For
     * example, an old value of 10, a new value of 20 and an alpha of 0.2 give 12.
     */
    private float[] filter(float[] newArray, float[] oldArray)
    {
        // The first reading is returned as it is and becomes the stored array that later calls
        // modify in place.
        if (oldArray == null)
        {
            return newArray;
        }
        for (int i = 0; i < newArray.length; i++)
        {
            oldArray[i] = oldArray[i] + mAlpha * (newArray[i] - oldArray[i]);
        }
        return oldArray;
    }
}
