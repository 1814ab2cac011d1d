/*
 * Robolectric tests drive the Bluetooth plugin through the activity's messenger. Methods go to
 * "bluetooth/methods" and their answers come back through a MethodResult; connection status,
 * received bytes and adapter events arrive on three stream channels, each captured into its own
 * list. start grants permissions, registers a bonded shadow device and builds the activity, so it
 * must run before call or any assertion on the streams. connected and hangUp bracket a live socket
 * by waiting for the first and second status maps. Results from other threads are polled by await,
 * which idles the main looper between short sleeps.
 */
package com.fenronia.viewpoint2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.*;
import android.content.Intent;
import android.os.Looper;
import app.platform.common.EventSink;
import app.platform.messenger.Messenger;
import app.platform.method.MethodResult;
import java.io.*;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class BluetoothPluginTest {
    static final String ADDR = "00:11:22:33:AA:BB";
    final Application app = RuntimeEnvironment.getApplication();
    final BluetoothDevice device = ShadowBluetoothDevice.newInstance(ADDR);
    /**
     * Each stream's sink appends what it receives: a map on success, or only the error code on
     * error, so one list can hold both kinds.
     */
    final List<Object> data = new ArrayList<>(), status = new ArrayList<>(), events = new ArrayList<>();
    MainActivity activity;
    Messenger messenger;

    void start(String... permissions) {
        shadowOf(app).grantPermissions(permissions);
        shadowOf(device).setName("Probe");
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        // The adapter can be null once Bluetooth is marked unsupported, so bonded devices are only
        // registered when an adapter exists.
        if (adapter() != null) shadowOf(adapter()).setBondedDevices(Collections.singleton(device));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        messenger = activity.messenger;
        messenger.listen("bluetooth/data", null, sink(data));
        messenger.listen("bluetooth/status", null, sink(status));
        messenger.listen("bluetooth/events", null, sink(events));
    }

    void start() {
        // The default grants both CONNECT and SCAN; the denial test passes CONNECT alone.
        start(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
    }

    static EventSink sink(List<Object> into) {
        return new EventSink() {
            public void success(Object e) { into.add(e); }
            public void error(String c, String m) { into.add(c); }
        };
    }

    BluetoothAdapter adapter() {
        // Looked up again on each call rather than cached, so the null-adapter state set later in
        // connectErrors is seen here.
        return app.getSystemService(BluetoothManager.class).getAdapter();
    }

    /** The method's answer: the value, or the error code. */
    Object call(String method, Object args) {
        // "none" stays in place when no callback runs before invokeMethod returns, so an answer
        // that comes later reads as "none" rather than as a value.
        Object[] out = {"none"};
        messenger.invokeMethod("bluetooth/methods", method, args, new MethodResult() {
            public void success(Object r) { out[0] = r; }
            public void error(String c, String m, Object d) { out[0] = c; }
            public void notImplemented() { out[0] = "notImplemented"; }
        });
        return out[0];
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        // Reads the arguments as key/value pairs, e.g. map("a", 1, "b", 2) gives {a=1, b=2}; an
        // odd count throws on the last key.
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    void settle() {
        // Runs everything queued on the main looper, so events posted to the main thread reach the
        // sinks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    Map<?, ?> await(List<Object> list, int size) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds: the sleep gives other threads time to
        // produce, and the idle delivers what they posted. It stops as soon as the list holds size
        // items.
        for (int i = 0; i < 500 && list.size() < size; i++) {
            Thread.sleep(10);
            settle();
        }
        // Also fails when the list already held more than size items, because the loop then never
        // runs.
        assertEquals(size, list.size());
        return (Map<?, ?>) list.get(size - 1);
    }

    BluetoothSocket connected() throws Exception {
        // The test keeps this socket and later feeds and reads its shadow streams, expecting them
        // to carry the plugin's connection.
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.randomUUID());
        // connect answers true at once; the outcome arrives later as the first status map.
        assertEquals(true, call("connect", map("address", ADDR)));
        assertEquals(map("isConnected", true, "deviceAddress", ADDR, "status", "CONNECTED"), await(status, 1));
        return socket;
    }

    /** The remote end hangs up: the read loop ends with DISCONNECTED. */
    void hangUp(BluetoothSocket socket) throws Exception {
        // Closing the feeder ends the input the read loop sees; the test expects that to produce
        // the second status map.
        shadowOf(socket).getInputStreamFeeder().close();
        assertEquals(map("isConnected", false, "deviceAddress", ADDR, "status", "DISCONNECTED"), await(status, 2));
    }

    @Test
    public void methodsAnswerOnTheAdapter() {
        start();
        assertEquals(true, call("requestEnable", null));
        // After requestEnable answers true, the activity holds a start-for-result intent with the
        // enable action.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, asked.intent.getAction());
        assertEquals(Collections.singletonList(map("name", "Probe", "address", ADDR, "paired", true)), call("getBondedDevices", null));
        assertEquals(true, call("startDiscovery", null));
        assertTrue(adapter().isDiscovering());
        assertEquals(true, call("stopDiscovery", null));
        assertFalse(adapter().isDiscovering());
        // pair is not handled, so the result's notImplemented runs.
        assertEquals("notImplemented", call("pair", null));
    }

    @Test
    public void withoutBothPermissionsEveryAdapterCallIsDenied() {
        start(Manifest.permission.BLUETOOTH_CONNECT);
        for (String m : new String[] {"requestEnable", "getBondedDevices", "startDiscovery", "stopDiscovery", "connect"}) {
            // With SCAN missing, every one of these methods answers PERMISSION_DENIED, connect
            // included.
            assertEquals(m, "PERMISSION_DENIED", call(m, map("address", ADDR)));
        }
        // The denied startDiscovery must not have started discovery on the adapter.
        assertFalse(adapter().isDiscovering());
    }

    @Test
    public void adapterStateAndFoundDevicesReachTheEventStream() {
        start();
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        settle();
        assertEquals(Collections.singletonList(map("isEnabled", true, "status", "ON")), events);
        Intent found = new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        // This broadcast comes before startDiscovery, and the one after stopDiscovery is sent the
        // same way; the expected list shows neither yields a deviceFound event.
        app.sendBroadcast(found);
        settle();
        call("startDiscovery", null);
        app.sendBroadcast(found);
        // A device with no name that is not bonded is reported with name "Unknown" and paired
        // false.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, ShadowBluetoothDevice.newInstance("00:11:22:33:AA:CC")));
        settle();
        call("stopDiscovery", null);
        app.sendBroadcast(found);
        settle();
        // events.get(0) is the STATE_ON map that was already checked above.
        assertEquals(Arrays.asList(events.get(0),
            map("event", "deviceFound", "device", map("name", "Probe", "address", ADDR, "paired", true)),
            map("event", "deviceFound", "device", map("name", "Unknown", "address", "00:11:22:33:AA:CC", "paired", false))), events);
    }

    @Test
    public void connectReadsWritesAndDisconnects() throws Exception {
        start();
        BluetoothSocket socket = connected();
        PipedOutputStream feeder = shadowOf(socket).getInputStreamFeeder();
        feeder.write(new byte[] {1, 2, 3});
        feeder.flush();
        // Data maps carry the sender's deviceAddress and the raw bytes as a byte[].
        Map<?, ?> got = await(data, 1);
        assertEquals(ADDR, got.get("deviceAddress"));
        assertArrayEquals(new byte[] {1, 2, 3}, (byte[]) got.get("data"));

        assertEquals(true, call("write", map("data", new byte[] {4, 5})));
        InputStream sent = shadowOf(socket).getOutputStreamSink();
        // The write reaches the sink off the calling thread, so this polls up to about five
        // seconds until both bytes are available.
        for (int i = 0; i < 500 && sent.available() < 2; i++) Thread.sleep(10);
        byte[] two = new byte[2];
        assertEquals(2, sent.read(two));
        assertArrayEquals(new byte[] {4, 5}, two);

        assertEquals(true, call("disconnect", null));
        assertFalse(socket.isConnected());
        // After disconnect, write answers the NOT_CONNECTED error code instead of true.
        assertEquals("NOT_CONNECTED", call("write", map("data", new byte[] {6})));
        // The read loop still ends with DISCONNECTED as the second status after an explicit
        // disconnect.
        hangUp(socket);
    }

    @Test
    public void failedWriteSendsWriteErrorAndCloses() throws Exception {
        start();
        BluetoothSocket socket = connected();
        // Closing the sink makes the plugin's next write to the socket's output fail.
        shadowOf(socket).getOutputStreamSink().close();
        // write still answers true; the failure arrives later on the data stream as a map with
        // isConnected false, not on the status stream.
        assertEquals(true, call("write", map("data", new byte[] {7})));
        Map<?, ?> err = await(data, 1);
        assertEquals(false, err.get("isConnected"));
        assertTrue((String) err.get("status"), ((String) err.get("status")).startsWith("WRITE_ERROR: "));
        assertFalse(socket.isConnected());
        hangUp(socket);
    }

    @Test
    public void connectErrors() throws Exception {
        start();
        // A malformed address fails at once with the CONNECTION_FAILED code, not through the
        // status stream.
        assertEquals("CONNECTION_FAILED", call("connect", map("address", "not-an-address")));
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.randomUUID());
        socket.close();
        assertEquals(true, call("connect", map("address", ADDR)));
        // A socket closed beforehand lets connect answer true, and then the first status reports
        // "CONNECTION_FAILED: socket closed".
        assertEquals(map("isConnected", false, "deviceAddress", ADDR, "status", "CONNECTION_FAILED: socket closed"), await(status, 1));
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        // start runs again for a new activity and messenger; the old lists are reused, and no
        // status is awaited afterwards.
        start();
        // With no adapter, connect answers DEVICE_NOT_FOUND and the bonded list is empty.
        assertEquals("DEVICE_NOT_FOUND", call("connect", map("address", ADDR)));
        assertEquals(Collections.emptyList(), call("getBondedDevices", null));
    }
}
