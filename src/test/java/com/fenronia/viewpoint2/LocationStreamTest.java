/*
 * Robolectric tests for the two location streams, "vp2_mock_location" and "vp2_tablet_gps", and
 * for LocationStream's map conversion. start optionally grants fine location and builds the
 * activity; lm is the shadow location manager used to set last-known fixes and simulate live ones.
 * One shared sink stores each map, or the error code, in events, which map(i) indexes.
 */
package com.fenronia.viewpoint2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContextWrapper;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import app.dordanor.LocationStream;
import app.platform.common.EventSink;
import app.platform.messenger.Messenger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class LocationStreamTest {
    final List<Object> events = new ArrayList<>();
    final EventSink sink = new EventSink() {
        public void success(Object e) { events.add(e); }
        public void error(String c, String m) { events.add(c); }
    };
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * "location" is the platform's location service name.
     */
    final ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService("location"));

    ActivityController<MainActivity> start(boolean granted) {
        if (granted) shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    static Location fix(String provider, long time, double lat) {
        Location l = new Location(provider);
        l.setTime(time);
        // Elapsed realtime is the same millisecond time in nanoseconds, e.g. 2000 ms gives
        // 2,000,000,000 ns; longitude is the negated latitude and altitude is always 7.
        l.setElapsedRealtimeNanos(time * 1000000L);
        l.setLatitude(lat);
        l.setLongitude(-lat);
        l.setAltitude(7);
        return l;
    }

    Map map(int i) { return (Map) events.get(i); }

    @Test
    public void mockChannelSendsEachLiveFixAsMap() {
        Messenger m = start(true).get().messenger;
        lm.setLastKnownLocation("gps", fix("gps", 1, 1));
        // The last-known fix set before listen does not appear on this channel: the two events
        // checked are the simulated fixes.
        m.listen("vp2_mock_location", null, sink);
        Location second = fix("gps", 5000, 2);
        second.setMock(true);
        lm.simulateLocation(fix("gps", 2000, 1.5));
        lm.simulateLocation(second);
        // Simulated fixes are delivered through the main looper, so it must be idled before
        // checking events.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, events.size());
        assertEquals(1.5, map(0).get("latitude"));
        assertEquals(-1.5, map(0).get("longitude"));
        assertEquals(7.0, map(0).get("altitude"));
        // time comes out as a Long and altitude as a Double.
        assertEquals(2000L, map(0).get("time"));
        assertEquals("gps", map(0).get("provider"));
        assertEquals(false, map(0).get("isMock"));
        assertEquals(true, map(1).get("isMock"));
        assertEquals(2.0, map(1).get("latitude"));
    }

    @Test
    public void gpsChannelStartsFromNewestLastKnownFix() {
        Messenger m = start(true).get().messenger;
        lm.setLastKnownLocation("gps", fix("gps", 5, 1));
        lm.setLastKnownLocation("network", fix("network", 9, 2));
        lm.setLastKnownLocation("passive", fix("passive", 9, 3));
        // On listen the newest last-known fix is sent at once: network and passive tie at time 9
        // and network is expected, while gps at 5 is older.
        m.listen("vp2_tablet_gps", null, sink);
        assertEquals(1, events.size());
        assertEquals("network", map(0).get("provider"));
        // gps now ties at 9 too and is expected to win; the second listen adds one more event.
        lm.setLastKnownLocation("gps", fix("gps", 9, 1));
        m.listen("vp2_tablet_gps", null, sink);
        assertEquals("gps", map(1).get("provider"));
    }

    @Test
    public void listenWithoutPermissionGivesNoPermission() {
        start(false).get().messenger.listen("vp2_tablet_gps", null, sink);
        assertEquals(List.of("NO_PERMISSION"), events);
        // Without permission no location listener is registered.
        assertTrue(lm.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void noLocationServiceIsReported() {
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        // A context whose getSystemService returns null for every name makes onListen report
        // NO_LOCATION_SERVICE through the sink.
        new LocationStream(new ContextWrapper(app) {
            public Object getSystemService(String n) { return null; }
        }, 1000L, true).onListen(null, sink);
        assertEquals(List.of("NO_LOCATION_SERVICE"), events);
    }

    @Test
    public void cancelAndDestroyRemoveUpdates() {
        ActivityController<MainActivity> c = start(true);
        Messenger m = c.get().messenger;
        m.listen("vp2_tablet_gps", null, sink);
        m.listen("vp2_mock_location", null, sink);
        m.cancel("vp2_mock_location");
        // Cancelling the mock channel leaves just the gps channel's single listener.
        assertEquals(1, lm.getLocationUpdateListeners().size());
        c.destroy();
        lm.simulateLocation(fix("gps", 2000, 1));
        shadowOf(Looper.getMainLooper()).idle();
        // After destroy a simulated fix yields nothing, and the earlier gps listen sent nothing
        // because no last-known fix was set.
        assertTrue(events.isEmpty());
    }

    @Test
    public void toMapConvertsExtras() {
        Location l = fix("gps", 1, 1);
        Bundle b = new Bundle();
        b.putFloat("f", 0.1f);
        b.putShort("s", (short) 3);
        b.putByte("b", (byte) -2);
        b.putLong("l", 4L);
        b.putCharSequence("c", new StringBuilder("cs"));
        b.putString("n", null);
        l.setExtras(b);
        // Expected conversions: the float 0.1f equals the double 0.1, short and byte become
        // Integer, long stays Long, a CharSequence becomes a String, and a null string keeps its
        // key with a null value.
        HashMap<String, Object> want = new HashMap<>(Map.of("f", 0.1, "s", 3, "b", -2, "l", 4L, "c", "cs"));
        want.put("n", null);
        assertEquals(want, LocationStream.toMap(l).get("extras"));
    }
}
