/*
 * Stands in for the Dart side of the app's platform channels, driving MainActivity under
 * Robolectric and printing whatever comes back. The run test grants permissions and adds a
 * rotation sensor, starts the activity, then makes calls and opens listens on its channels through
 * the activity's messenger. Some replies and events are produced on background threads, so settle
 * is called after those batches to let that work finish and be delivered before the next step. The
 * controller is destroyed at the end.
 */
package com.fenronia.viewpoint2;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import app.platform.common.EventSink;
import app.platform.messenger.Messenger;
import app.platform.method.MethodResult;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

/**
 * Plays the Dart side, which is not here: starts MainActivity under Robolectric, makes a call or a
 * listen on each of its channels, and prints each reply and event.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PcmAudioTrackShadow.class)
public class DartSideExample {
    /**
     * Prints the reply in whichever of its three forms arrives, prefixed with channel and method.
     * Replies that the native side posts to a worker, such as prepare's, print only once settle
     * has run the loopers.
     */
    static void call(Messenger messenger, String channel, String method, Object arguments) {
        messenger.invokeMethod(channel, method, arguments, new MethodResult() {
            @Override public void success(Object result) { System.out.println(channel + " " + method + " -> " + result); }
            @Override public void error(String code, String message, Object details) { System.out.println(channel + " " + method + " -> error " + code + ": " + message); }
            @Override public void notImplemented() { System.out.println(channel + " " + method + " -> not implemented"); }
        });
    }

    /**
     * A sink that prints each stream event or error, tagged with its channel.
     */
    static EventSink printer(String channel) {
        return new EventSink() {
            @Override public void success(Object event) { System.out.println(channel + " event " + event); }
            @Override public void error(String code, String message) { System.out.println(channel + " error " + code + ": " + message); }
        };
    }

    /** Lets background threads finish, then runs what they posted to the main thread. */
    static void settle(MainActivity activity) throws InterruptedException {
        // Twenty rounds of 50 ms give background threads about a second of real time. Idling the
        // worker looper before the main looper lets worker tasks post results that the main idle
        // then delivers in the same round.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(activity.scheduler.workerHandler.getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // On API 31 and later, BluetoothPlugin.hasPermissions needs both Bluetooth grants to be
        // true.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        SensorManager sensors = (SensorManager) app.getSystemService(SensorManager.class);
        // The shadow manager has no sensors by default, so one is added for a default
        // rotation-vector lookup to find.
        Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        shadowOf(sensors).addSensor(rotation);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Messenger messenger = activity.messenger;
        // Calls that the native side sends toward Dart on this channel are printed here.
        messenger.setDartHandler("vp2_channel", (call, result) -> System.out.println("Dart got " + call.method + " " + call.arguments));

        call(messenger, "vp2_channel", "getNetworkInfo", null);
        call(messenger, "vp2_channel", "setNetworkWifi", null);
        call(messenger, "vp2_channel", "getLastExit", null);
        call(messenger, "vp2_channel", "getDiagnostics", null);
        call(messenger, "vp2_channel", "setMediaKeysWanted", true);
        Map<String, Object> zip = new HashMap<>();
        zip.put("sourceDir", app.getFilesDir().getPath());
        // zipProject gets a real file to pack: files are names relative to sourceDir, and the
        // archive is written under the cache dir.
        Files.write(new File(app.getFilesDir(), "project.json").toPath(), "{\"name\":\"demo\"}".getBytes());
        zip.put("files", Arrays.asList("project.json"));
        zip.put("zipPath", app.getCacheDir().getPath() + "/project.zip");
        call(messenger, "vp2_channel", "zipProject", zip);
        // prepare replies only after the worker builds the tracks, so its line prints during the
        // settle below.
        call(messenger, "vp2_walk_to_sound", "prepare", null);
        call(messenger, "vp2_walk_to_sound", "play", "tick");
        call(messenger, "vp2_walk_to_sound", "vibrate", 100);
        settle(activity);

        messenger.listen("vp2_tablet_gps", null, printer("vp2_tablet_gps"));
        messenger.listen("vp2_mock_location", null, printer("vp2_mock_location"));
        // A GPS fix is injected through the shadow location manager, and the main looper idle
        // delivers it to the listeners registered by the listens above.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(59.91);
        fix.setLongitude(10.75);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        messenger.listen("vp2_compass", null, printer("vp2_compass"));
        // The event goes straight to the listener instead of through the sensor manager. Values
        // are the x, y and z parts and the scalar of a rotation quaternion, here a 90 degree turn
        // about the z axis, with a timestamp of 1 s in nanoseconds.
        activity.engine.listener.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(rotation)
            .setTimestamp(1_000_000_000L).setValues(new float[] {0f, 0f, 0.7071f, 0.7071f}).build());

        // The listen comes before discovery so that found-device events have a sink to reach.
        messenger.listen("bluetooth/events", null, printer("bluetooth/events"));
        call(messenger, "bluetooth/methods", "getBondedDevices", null);
        call(messenger, "bluetooth/methods", "startDiscovery", null);
        settle(activity);
        controller.destroy();
    }
}
