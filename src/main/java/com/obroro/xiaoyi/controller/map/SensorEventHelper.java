/*
 * Between registerSensorListener and unRegisterSensorListener, each rotation-vector event is
 * turned into a compass heading adjusted for screen rotation. If the heading passes the time and
 * angle checks, it is applied to the current marker. mAngle and mLastTime carry state from one
 * event to the next. Without the sensor, no events arrive and the marker is never turned.
 */
package com.obroro.xiaoyi.controller.map;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.WindowManager;

import com.amap.api.maps.model.Marker;

/**
 * Turns the location marker with the compass: the rotation vector sensor gives the heading, and
 * the marker set through setCurrentMarker is rotated to it.
 */
public class SensorEventHelper implements SensorEventListener {
    private SensorManager mSensorManager;
    /**
     * Null on devices without a rotation vector sensor; registerSensorListener then does nothing.
     */
    private Sensor mSensor;
    private WindowManager mWindowManager;
    private Marker mMarker;
    private float mAngle;
    private long mLastTime;
    /**
     * Buffers reused on every event instead of allocating new arrays.
     */
    private final float[] mRotation = new float[9];
    private final float[] mOrientation = new float[3];

    public SensorEventHelper(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public void registerSensorListener() {
        if (mSensor != null) {
            mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void unRegisterSensorListener() {
        mSensorManager.unregisterListener(this);
    }

    public void setCurrentMarker(Marker marker) {
        mMarker = marker;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // At most ten turns a second, and only for changes of 3 degrees or more.
        if (System.currentTimeMillis() - mLastTime < 100) {
            return;
        }
        SensorManager.getRotationMatrixFromVector(mRotation, event.values);
        SensorManager.getOrientation(mRotation, mOrientation);
        // Azimuth in degrees (-180 to 180) plus the screen rotation, wrapped into 0 to 360: an
        // azimuth of -30 with the screen at 90 gives (-30 + 90 + 360) % 360 = 60.
        float angle = ((float) Math.toDegrees(mOrientation[0]) + getScreenRotation() + 360) % 360;
        if (Math.abs(angle - mAngle) < 3) {
            return;
        }
        mAngle = angle;
        if (mMarker != null) {
            // The map turns markers counter-clockwise, the heading runs clockwise.
            mMarker.setRotateAngle(360 - mAngle);
        }
        // Set only after a turn, so skipped small changes do not restart the 100 ms wait.
        mLastTime = System.currentTimeMillis();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private int getScreenRotation() {
        switch (mWindowManager.getDefaultDisplay().getRotation()) {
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
