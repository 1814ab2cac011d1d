/*
 * On listen, checks the fine-location permission and the location manager, then registers a
 * LocationForwarder for GPS updates on the main looper. When useLastKnown is set, it also emits
 * the newest cached fix at once. The registered forwarder is kept in listener so stopUpdates can
 * unregister it, and stopUpdates runs on cancel and before every new listen, so at most one
 * registration is held at a time.
 */
package app.dordanor;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.ResultKt;
import app.platform.common.EventSink;
import app.platform.common.LocationStreamHandler;

/**
 * Streams GPS fixes as maps to an event sink. Missing permission,
 * a missing location service or a failing GPS provider are reported
 * to the sink as errors.
 */
public final class LocationStream implements LocationStreamHandler {
    public final Context context;
    public final long intervalMillis;
    public final boolean useLastKnown;
    /**
     * Non-null only while a registration has succeeded and has not yet been stopped.
     */
    public LocationForwarder listener;

    public LocationStream(Context context, long intervalMillis, boolean useLastKnown) {
        this.context = context;
        this.intervalMillis = intervalMillis;
        this.useLastKnown = useLastKnown;
    }

    /**
     * Builds the event map from provider, latitude, longitude, altitude, time, isMock and an
     * extras map. Extras keep Boolean, String, Integer, Long and Double values as they are, widen
     * Short and Byte to Integer, turn Float into Double and stringify any other type; null values
     * stay null.
     */
    public static HashMap toMap(Location location) {
        HashMap extrasMap = new HashMap();
        BaseBundle baseBundle = location.getExtras();
        if (baseBundle != null) {
            for (String key : baseBundle.keySet()) {
                Object value = baseBundle.get(key);
                Object converted = null;

                if (value != null) {
                    if (!(value instanceof Boolean) && !(value instanceof String) && !(value instanceof Integer) && !(value instanceof Long) && !(value instanceof Double)) {
                        if (value instanceof Float) {
                            // Going through the float's decimal string avoids widening noise: 0.1f
                            // becomes 0.1 here, whereas a direct cast gives 0.10000000149011612.
                            converted = Double.parseDouble(String.valueOf(((Number) value).floatValue()));
                        } else if (value instanceof Short) {
                            converted = (int) ((Number) value).shortValue();
                        } else if (value instanceof Byte) {
                            converted = (int) ((Number) value).byteValue();
                        } else {
                            converted = value.toString();
                        }
                    } else {
                        converted = value;
                    }
                }

                extrasMap.put(key, converted);
            }
        }


        Pair pair = new Pair("provider", location.getProvider());
        Pair pair1 = new Pair("latitude", location.getLatitude());
        Pair pair2 = new Pair("longitude", location.getLongitude());
        Pair pair3 = new Pair("altitude", location.getAltitude());
        Pair pair4 = new Pair("time", Long.valueOf(location.getTime()));
        // API 31 and up use isMock; older levels use isFromMockProvider.
        Pair pair5 = new Pair("isMock", Boolean.valueOf(Build.VERSION.SDK_INT >= 31 ? location.isMock() : location.isFromMockProvider()));
        Pair pair6 = new Pair("extras", extrasMap);
        Pair[] pairs = new Pair[]{pair, pair1, pair2, pair3, pair4, pair5, pair6};

        return MapsKt.hashMapOf(pairs);
    }

    @Override
    public final void onCancel() {
        stopUpdates();
    }

    @Override
    public final void onListen(Object arguments, EventSink events) {
        // Clearing any earlier registration first keeps a repeated listen from stacking
        // forwarders.
        stopUpdates();
        Context context = this.context;

        // 0 is PERMISSION_GRANTED; any other value reports an error and registers nothing.
        if (context.checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") != 0) {
            events.error("NO_PERMISSION", "precise location is not permitted");
            return;
        }
        String serviceName = "location";
        Object systemService = context.getSystemService(serviceName);
        LocationManager locationManager = null;

        if (systemService instanceof LocationManager) {
            locationManager = (LocationManager) systemService;
        }

        if (locationManager == null) {
            events.error("NO_LOCATION_SERVICE", "the tablet has no location service");
            return;
        }
        LocationForwarder forwarder = new LocationForwarder(events, this);

        try {
            // A minimum distance of 0 means fixes are throttled by time only, and delivery on the
            // main looper puts the sink calls on the main thread.
            locationManager.requestLocationUpdates("gps", intervalMillis, 0.0f, forwarder, Looper.getMainLooper());
            // Stored only after registration succeeds, so stopUpdates never tries to remove a
            // forwarder that was not registered.
            this.listener = forwarder;
        } catch (Exception e) {
            // The error text falls back to the exception's class name, so a SecurityException with
            // no message reports "SecurityException". Returning here also skips the last-known
            // fix.
            String providerName = e.getMessage();
            if (providerName == null) {
                providerName = e.getClass().getSimpleName();
            }
            events.error("NO_GPS_PROVIDER", providerName);
            return;
        }
        if (!useLastKnown) {
            return;
        }
        // Each provider is asked in turn, and one that throws or has no cached fix is skipped, so
        // the list may end up empty.
        String[] providers = new String[]{"gps", "network", "passive"};
        Iterable container = CollectionsKt.listOf(providers);
        ArrayList arrayList = new ArrayList();
        Iterator iterator = container.iterator();

        while (iterator.hasNext()) {
            String provider = (String) iterator.next();
            Location location = null;

            try {
                Location lastLocation = locationManager.getLastKnownLocation(provider);
                location = lastLocation;
            } catch (Throwable t) {
                ResultKt.createFailure(t);
            }
            Location location1 = location;
            if (location1 != null) {
                arrayList.add(location1);
            }
        }
        // Send the newest of the last known fixes right away.
        Location lastLocation = null;
        // Keeps the fix with the largest getTime. The strict comparison keeps the earlier entry on
        // a tie, so if gps and network both have time 1000, the gps fix wins.
        Iterator iter = arrayList.iterator();
        if (iter.hasNext()) {
            lastLocation = (Location) iter.next();
            if (iter.hasNext()) {
                Location location = lastLocation;
                long time = location.getTime();
                do {
                    Location location2 = (Location) iter.next();
                    long time2 = location2.getTime();
                    if (time < time2) {
                        lastLocation = location2;
                        time = time2;
                    }
                } while (iter.hasNext());
            }
        }
        // With no cached fix at all, nothing is emitted and the stream waits for live updates.
        if (lastLocation != null) {
            events.success(toMap(lastLocation));
        }
    }

    /**
     * Clears listener before unregistering, so a second call returns at once. A missing location
     * manager or a failing removeUpdates still leaves the field cleared, and the failure is
     * discarded.
     */
    public final void stopUpdates() {
        LocationForwarder forwarder = this.listener;
        if (forwarder == null) {
            return;
        }
        this.listener = null;
        Object service = this.context.getSystemService("location");
        LocationManager locationManager = null;

        if (service instanceof LocationManager) {
            locationManager = (LocationManager) service;
        }

        if (locationManager == null) {
            return;
        }
        try {
            locationManager.removeUpdates(forwarder);
        } catch (Throwable t) {
            ResultKt.createFailure(t);
        }
    }
}
