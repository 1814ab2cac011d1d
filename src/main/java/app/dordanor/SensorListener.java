/*
 * Turns rotation-vector sensor events into maps sent to an event sink, throttled by sensor time,
 * while magnetic-field events only refresh the accuracy used in that computation. Accuracy and the
 * last emitted timestamp live in Ref holders passed in from outside, so that state is shared with
 * whoever created them.
 */
package app.dordanor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.LongRef;
import kotlin.jvm.internal.Ref.ObjectRef;

import app.platform.common.EventSink;

import app.platform.channel.ContextHolder;

import kotlin.ResultKt;

import kotlin.Result.Failure;

public final class SensorListener implements SensorEventListener {
    public final float[] accel;
    public final ObjectRef accuracyHolder;
    public final ContextHolder computer;
    public final EventSink eventSink;
    public final float[] magnet;
    public final double minDeltaNanos;
    public final LongRef timestampHolder;

    public SensorListener(ObjectRef accuracyHolder, LongRef timestampHolder, EventSink eventSink, ContextHolder computer, float[] accel, float[] magnet, double minDeltaNanos) {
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
        Integer valueOf = sensor != null ? Integer.valueOf(sensor.getType()) : null;
        ObjectRef accuracy = this.accuracyHolder;
        // Magnetic field readings only update the remembered accuracy.
        if (valueOf != null && valueOf.intValue() == 2) {
            accuracy.element = event.accuracy;
            return;
        }
        // Only type 11, the rotation vector, goes on; every other type, or an event without a
        // sensor, is ignored.
        if (valueOf == null || valueOf.intValue() != 11) {
            return;
        }
        LongRef lastTimestamp = this.timestampHolder;
        long j = event.timestamp - lastTimestamp.element;
        long j2 = lastTimestamp.element;
        // Rotation updates are emitted at most once per 90 ms of sensor time.
        if (j2 < 0 || 0 > j || j >= 90000000) {
            try {
                Integer lastAccuracy = (Integer) accuracy.element;
                // Without a remembered accuracy, 3 (the high-accuracy status) is used.
                failure = ContextHolder.compute(this.computer, event, this.accel, this.magnet, this.minDeltaNanos, lastAccuracy != null ? lastAccuracy.intValue() : 3);
            } catch (Throwable th) {
                failure = ResultKt.createFailure(th);
            }
            // A thrown computation becomes a failure and yields no map, so nothing is sent and the
            // timestamp stays put, letting the next event try again.
            Map map = (Map) (failure instanceof Failure ? null : failure);
            if (map != null) {
                lastTimestamp.element = event.timestamp;
                this.eventSink.success(map);
            }
        }
    }
}
