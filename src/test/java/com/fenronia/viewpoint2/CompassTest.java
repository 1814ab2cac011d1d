/*
 * Robolectric tests feed fake rotation-vector and magnetic-field events to the activity's
 * "vp2_compass" stream and check the heading, accuracy and timestamp maps it sends. The setup step
 * registers both sensors before the activity is built; listen subscribes a sink that stores each
 * map, or the error code. The shadow sensor manager hands events straight to listeners, so the
 * assertions follow the sends with no looper idling.
 */
package com.fenronia.viewpoint2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import app.platform.common.EventSink;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class CompassTest {
    SensorManager sm = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
    Sensor rot = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
    Sensor mag = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
    MainActivity a;
    List<Object> got = new ArrayList<>();

    @Before public void start() {
        shadowOf(sm).addSensor(rot);
        shadowOf(sm).addSensor(mag);
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    void listen() {
        a.messenger.listen("vp2_compass", null, new EventSink() {
            public void success(Object e) { got.add(e); }
            public void error(String c, String m) { got.add(c); }
        });
    }

    // a rotation about the vertical axis that gives this heading; accuracy 2 must not reach the map
    void turn(long ns, double heading) {
        // A unit quaternion (0, 0, -sin(h), cos(h)) with h as half the angle turns about the
        // vertical axis; e.g. heading 60 gives h = 0.5236 and values (0, 0, -0.5, 0.866).
        double h = Math.toRadians(heading) / 2;
        send(rot, ns, 2, 0, 0, (float) -Math.sin(h), (float) Math.cos(h));
    }

    void send(Sensor s, long ns, int accuracy, float... v) {
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(s)
            .setTimestamp(ns).setAccuracy(accuracy).setValues(v).build(), s);
    }

    Object get(int i, String key) { return ((Map<?, ?>) got.get(i)).get(key); }

    @Test public void listenStreamsThrottledHeadingsAndCancelUnregisters() {
        listen();
        turn(1_000_000_000L, 60);
        send(mag, 1_050_000_000L, 1, 1, 2, 3);
        // This turn comes 100 ms after the last sent one, past the 90 ms gap, so it is sent; the
        // one 10 ms later is dropped.
        turn(1_100_000_000L, 250);
        turn(1_110_000_000L, 10);
        assertEquals(2, got.size());
        assertEquals(60, (Double) get(0, "heading"), 0.01);
        // Before any magnetic event the reported accuracy is 3; the magnetic event at 1.05 s makes
        // it 1 for the next heading.
        assertEquals(3, get(0, "accuracy"));
        assertEquals(250, (Double) get(1, "heading"), 0.01);
        assertEquals(1, get(1, "accuracy"));
        a.messenger.cancel("vp2_compass");
        // Cancelling the stream leaves the sensor manager with no listeners.
        assertTrue(shadowOf(sm).getListeners().isEmpty());
    }

    @Test public void sendsAtMostOnePer90msOfSensorTime() {
        listen();
        turn(1_000_000_000L, 0);
        // 89.999999 ms after the first sent event, so it is dropped; the next comes at exactly 90
        // ms and is sent.
        turn(1_089_999_999L, 0);
        turn(1_090_000_000L, 0);
        send(rot, 1_180_000_000L, 2, 0); // compute fails: nothing sent, time kept
        turn(1_180_000_001L, 0);
        // A timestamp earlier than the last sent one is still sent.
        turn(1_000_000_000L, 0); // clock went back
        assertEquals(Arrays.asList(1_000_000_000L, 1_090_000_000L, 1_180_000_001L, 1_000_000_000L),
            Arrays.asList(get(0, "timestamp"), get(1, "timestamp"), get(2, "timestamp"), get(3, "timestamp")));
    }

    @Test public void accuracyIsLastMagneticOnesAndResetsOnNewListen() {
        listen();
        send(mag, 1, 2, 1, 2, 3);
        send(mag, 2, 0, 1, 2, 3);
        turn(3, 0);
        listen();
        turn(4, 0);
        // Accuracy 0 comes from the latest magnetic event, not the earlier 2; after the second
        // listen it is 3 again.
        assertEquals(Arrays.asList(0, 3), Arrays.asList(get(0, "accuracy"), get(1, "accuracy")));
        // Listening again leaves a single listener registered, not two.
        assertEquals(1, shadowOf(sm).getListeners().size());
    }

    @Test public void noRotationSensorIsAnError() {
        shadowOf(sm).removeSensor(rot);
        listen();
        // With no rotation-vector sensor, listen reports the error code through the sink.
        assertEquals(Arrays.asList("NO_ROTATION_SENSOR"), got);
    }
}
