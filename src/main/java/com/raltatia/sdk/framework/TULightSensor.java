package com.raltatia.sdk.framework;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Takes one ambient light reading on request and hands it to the listener (the QoS row it belongs
 * to is updated with it). Before the first reading the value is the not-performed code; without a
 * light sensor it is the error code and no reading is asked for again.
 */
class TULightSensor {

    interface LightReadingListener {
        void onLuxAvailable(float lux, int accuracy);
    }

    private static volatile float lightReading = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private static volatile int accuracy = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private static volatile LightReadingListener listener;
    private static boolean reading = false;

    public static float getLightReading() {
        return lightReading;
    }

    public static int getLightSensorAccuracy() {
        return accuracy;
    }

    public static void setLuxReadingListener(LightReadingListener readingListener) {
        listener = readingListener;
    }

    public static synchronized void startLightSensor(Context context) {
        if (reading) {
            return;
        }
        final SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        if (sensor == null) {
            lightReading = T_StaticDefaultValues.getDefaultErrorCode();
            accuracy = T_StaticDefaultValues.getDefaultErrorCode();
            return;
        }
        reading = true;
        sensorManager.registerListener(new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                sensorManager.unregisterListener(this);
                synchronized (TULightSensor.class) {
                    reading = false;
                }
                lightReading = event.values[0];
                accuracy = event.accuracy;
                LightReadingListener current = listener;
                if (current != null) {
                    current.onLuxAvailable(lightReading, accuracy);
                }
            }

            @Override
            public void onAccuracyChanged(Sensor changedSensor, int newAccuracy) {}
        }, sensor, SensorManager.SENSOR_DELAY_NORMAL, TNAT_SDK_HandlerThread.getMainSDKHandler());
    }
}
