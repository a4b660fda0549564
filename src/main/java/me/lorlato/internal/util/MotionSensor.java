/*
 * A single shared reader that combines accelerometer and magnetic-field readings into a device
 * orientation and reports a vertical acceleration and an azimuth to listeners. getInstance creates
 * and initialises the instance on its first call. isSensorsAvailable probes both sensors by
 * registering and then unregistering. start registers for updates and stop unregisters. Each
 * sensor event is smoothed by lowPass into the stored vectors, and the two vectors then feed
 * getRotationMatrix and getOrientation before listeners are called.
 */
package me.lorlato.internal.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import java.util.HashSet;

import me.lorlato.internal.KiipConfig;

public class MotionSensor implements SensorEventListener {

    /**
     * Created once; later getInstance calls ignore their Context.
     */
    private static MotionSensor mInstance;
    
    protected final String TAG = getClass().getSimpleName();
    private SensorManager sensorMan;
    /**
     * Both vectors start as zeros rather than null, so the null check in onSensorChanged passes
     * from the first event, even before the other sensor has reported.
     */
    private float[] mValuesMagnet = new float[3];
    private float[] mValuesAccel = new float[3];
    private float[] mRotationMatrixIn = new float[9];
    /**
     * A set, so adding the same listener twice still calls it only once per event.
     */
    private HashSet<Listener> mListeners = new HashSet<Listener>();

    // perform low-pass filter
    static final float ALPHA = 0.14f;
    
    private MotionSensor() {}
    
    public static MotionSensor getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MotionSensor();
            mInstance.init(context);
        }
        return mInstance;
    }

    private void init(Context context) {
        try {
            sensorMan = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        } catch (Exception e) {
            if (KiipConfig.DEBUG) {
                Log.d(TAG, "Either Accelerometer or Magnetic Field sensors not available");
            }
        }
    }

    public boolean isSensorsAvailable() {
        boolean sensorAvailable = false;
        try {
            // Because of &&, the magnetic sensor is registered only if the accelerometer
            // registration returned true; either way every registration is removed before
            // returning.
            if (sensorMan.registerListener(this, sensorMan.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL) &&
            		sensorMan.registerListener(this, sensorMan.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_NORMAL)) {
                sensorAvailable = true;
            }
            sensorMan.unregisterListener(this);
        }
        catch (Exception e) {
            // The check covers a null sensorMan left by a failed init.
            if (sensorMan != null) {
                sensorMan.unregisterListener(this);
            }
            if (KiipConfig.DEBUG) {
                Log.d(TAG, "Either Accelerometer or Magnetic Field sensors not available");
            }
        }
        return sensorAvailable;
    }

    public void start() {
        try {
            sensorMan.registerListener(this, sensorMan.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
            sensorMan.registerListener(this, sensorMan.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_NORMAL);
        } catch (Exception e) {
            if (KiipConfig.DEBUG) {
                Log.d(TAG, "Either Accelerometer or Magnetic Field sensors not available");
            }
        }
    }

    public void stop() {
        sensorMan.unregisterListener(this);
        if (mListeners.size() == 1) {
            mListeners = new HashSet<Listener>();
        }
    }

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    /**
     * Each call moves output 14% of the way toward input, in place: output 0 with input 10 gives
     * 1.4, then input 10 again gives 1.4 + 0.14 × 8.6 = 2.604. A null output returns the input
     * unsmoothed.
     */
    protected float[] lowPass(float[] input, float[] output) {
        if (output == null) return input;

        for (int i = 0; i < input.length; i++) {
            output[i] = output[i] + ALPHA * (input[i] - output[i]);
        }
        return output;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER :
                // Cloning keeps the stored vector separate from the event's array.
                mValuesAccel = lowPass(event.values.clone(), mValuesAccel);
                break;

            case Sensor.TYPE_MAGNETIC_FIELD :
                mValuesMagnet = lowPass(event.values.clone(), mValuesMagnet);
                break;
        }

        if (mValuesAccel != null && mValuesMagnet != null) {
            // The inclination matrix is passed as null because only the rotation matrix is used.
            boolean success = SensorManager.getRotationMatrix(mRotationMatrixIn, null, mValuesAccel, mValuesMagnet);
            if (success) {
                final float[] orientationVals = new float[3];
                // orientationVals[0] is the azimuth in radians, which is converted to degrees for
                // listeners.
                SensorManager.getOrientation(mRotationMatrixIn, orientationVals);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (Listener listener : mListeners) {
                            if (listener != null) {
                                listener.onMotionDetected(
                                    -mValuesAccel[2] * 0.101972,    // Negated z acceleration, divided by g to give units of g.
                                    Math.toDegrees(orientationVals[0])); 
                            }
                        }
                    }
                }).run();
            }
        }
    }
    
    /**
     * Receives the acceleration in units of g and the azimuth in degrees.
     */
    public interface Listener {
        public void onMotionDetected(double acceleration, double degrees);
    }
    
}
