package app.dordanor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import java.util.Map;

import intrinsics.Intrinsics;
import intrinsics.LongHolder;
import intrinsics.ObjectHolder;

import messaging.EventSink;

import app.platform.channel.ContextHolder;

import core.CoreUtils;

import runtime.Failure;

/**
 * Sends throttled rotation-vector readings as maps to the event sink. Magnetic-field events only
 * record their accuracy.
 */
public final class SensorListener implements SensorEventListener {
    public final float[] accel;
    public final ObjectHolder accuracyHolder;
    public final ContextHolder computer;
    public final EventSink eventSink;
    public final float[] magnet;
    public final double minDeltaNanos;
    public final LongHolder timestampHolder;

    public SensorListener(ObjectHolder accuracyHolder, LongHolder timestampHolder, EventSink eventSink, ContextHolder computer, float[] accel, float[] magnet, double minDeltaNanos) {
        this.accuracyHolder = accuracyHolder;
        this.timestampHolder = timestampHolder;
        this.eventSink = eventSink;
        this.computer = computer;
        this.accel = accel;
        this.magnet = magnet;
        this.minDeltaNanos = minDeltaNanos;
    }

    @Override // android.hardware.SensorEventListener
    public final void onAccuracyChanged(Sensor sensor, int i) {
    }

    @Override // android.hardware.SensorEventListener
    public final void onSensorChanged(SensorEvent event) {
        Object failure;
        Intrinsics.checkNotNullParameter(event, "event");
        Sensor sensor = event.sensor;
        // If the sensor is null the type is null, and the event is ignored.
        Integer valueOf = sensor != null ? Integer.valueOf(sensor.getType()) : null;
        ObjectHolder accuracy = this.accuracyHolder;
        // Magnetic field readings only update the remembered accuracy.
        if (valueOf != null && valueOf.intValue() == 2) {
            accuracy.value = event.accuracy;
            return;
        }
        // 11 is Sensor.TYPE_ROTATION_VECTOR. Every other type is dropped.
        if (valueOf == null || valueOf.intValue() != 11) {
            return;
        }
        LongHolder lastTimestamp = this.timestampHolder;
        // Timestamps are in nanoseconds. A negative stored value, or a clock that goes backwards,
        // skips the wait.
        long j = event.timestamp - lastTimestamp.value;
        long j2 = lastTimestamp.value;
        // Rotation updates are emitted at most once per 90 ms of sensor time.
        if (j2 < 0 || 0 > j || j >= 90000000) {
            try {
                Integer lastAccuracy = (Integer) accuracy.value;
                // When no accuracy has been recorded, 3 (SENSOR_STATUS_ACCURACY_HIGH) is used.
                failure = ContextHolder.compute(this.computer, event, this.accel, this.magnet, this.minDeltaNanos, lastAccuracy != null ? lastAccuracy.intValue() : 3);
            } catch (Throwable th) {
                failure = CoreUtils.createFailure(th);
            }
            // A thrown error becomes a Failure and yields no map. Nothing is sent and the
            // timestamp stays unchanged, so the next event tries again.
            Map map = (Map) (failure instanceof Failure ? null : failure);
            if (map != null) {
                lastTimestamp.value = event.timestamp;
                this.eventSink.send(map);
            }
        }
    }
}
