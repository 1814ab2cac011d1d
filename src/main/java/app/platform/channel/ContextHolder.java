package app.platform.channel;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import app.dordanor.SensorListener;
import app.platform.common.EventSink;
import app.platform.common.LocationStreamHandler;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Ref;

import java.util.Map;

import messaging.SensorSource;

/**
 * The compass stream and the context that the app's helpers share: while Dart listens, a
 * SensorListener gets rotation-vector and magnetic-field events, and compute turns each rotation
 * into the map that Dart receives.
 */
public final class ContextHolder implements LocationStreamHandler {
    public final Object context;
    public final Object sensorSource;
    public SensorListener listener;

    public ContextHolder(Context context, SensorSource sensorSource) {
        this.context = context;
        this.sensorSource = sensorSource;
    }

    @Override
    public final void onListen(Object arguments, EventSink events) {
        dispose();
        SensorManager sensorManager = (SensorManager) ((Context) context).getSystemService(Context.SENSOR_SERVICE);
        Sensor rotation = sensorManager != null ? sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) : null;
        if (rotation == null) {
            events.error("NO_ROTATION_SENSOR", "the tablet has no rotation-vector sensor");
            return;
        }
        Ref.LongRef lastTimestamp = new Ref.LongRef();
        // Negative until the first reading is sent, so the first one never waits.
        lastTimestamp.element = -1L;
        SensorListener sensorListener = new SensorListener(new Ref.ObjectRef(), lastTimestamp, events, this, new float[9], new float[3], 9.0E7d);
        sensorManager.registerListener(sensorListener, rotation, SensorManager.SENSOR_DELAY_GAME);
        Sensor magnetic = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        if (magnetic != null) {
            sensorManager.registerListener(sensorListener, magnetic, SensorManager.SENSOR_DELAY_NORMAL);
        }
        listener = sensorListener;
    }

    @Override
    public final void onCancel() {
        dispose();
    }

    /** Unregisters the listener, if any. */
    public final void dispose() {
        SensorListener sensorListener = listener;
        listener = null;
        if (sensorListener != null) {
            ((SensorManager) ((Context) context).getSystemService(Context.SENSOR_SERVICE)).unregisterListener(sensorListener);
        }
    }

    /**
     * The reading of one rotation-vector event: heading (0 to 360 degrees from magnetic north),
     * pitch and roll in degrees, the magnetic accuracy and the event time. rotationMatrix (9) and
     * orientation (3) are the listener's scratch arrays.
     */
    public static Map compute(ContextHolder holder, SensorEvent event, float[] rotationMatrix, float[] orientation, double minDeltaNanos, int accuracy) {
        SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
        SensorManager.getOrientation(rotationMatrix, orientation);
        double heading = (Math.toDegrees(orientation[0]) + 360.0d) % 360.0d;
        return MapsKt.mapOf(new Pair("heading", heading), new Pair("pitch", Math.toDegrees(orientation[1])),
            new Pair("roll", Math.toDegrees(orientation[2])), new Pair("accuracy", accuracy),
            new Pair("timestamp", event.timestamp));
    }
}
