/*
 * A single Robolectric test checks the activity's setup and teardown. After setup the messenger
 * holds method and stream handlers under each listed channel name, the activity's own fields are
 * the registered objects, and the sensor source shares the messenger. Destroying the activity
 * stops the scheduler's worker thread.
 */
package com.fenronia.viewpoint2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.platform.messenger.Messenger;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startRegistersEveryChannelAndDestroyTearsDown() throws InterruptedException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Messenger messenger = activity.messenger;
        // containsAll lets the messenger hold other channels too.
        assertTrue(messenger.platformHandlers.keySet().containsAll(Arrays.asList("vp2_channel", "vp2_walk_to_sound", "bluetooth/methods")));
        assertTrue(messenger.streamHandlers.keySet().containsAll(new HashSet<>(Arrays.asList("vp2_tablet_gps", "vp2_mock_location", "vp2_compass", "bluetooth/data", "bluetooth/status", "bluetooth/events"))));
        assertSame(activity.gpsSource, messenger.streamHandlers.get("vp2_tablet_gps"));
        assertSame(activity.locationSource, messenger.streamHandlers.get("vp2_mock_location"));
        assertSame(activity.engine, messenger.streamHandlers.get("vp2_compass"));
        assertSame(activity.scheduler, messenger.platformHandlers.get("vp2_walk_to_sound"));
        assertSame(activity.sensorSource.messenger, messenger);

        controller.destroy();
        // The release runs on the worker thread and ends it.
        activity.scheduler.thread.join(5000);
        // join waits up to five seconds; isAlive being false shows the thread really ended rather
        // than the wait timing out.
        assertFalse(activity.scheduler.thread.isAlive());
    }
}
