/*
 * Bridges classic Bluetooth to Dart. The constructor attaches this object to the method channel
 * and a stream handler to each of three event channels, then registers for adapter state changes.
 * onMethodCall builds an action object for requestEnable, getBondedDevices, startDiscovery,
 * stopDiscovery and connect, then invokes it with the current permission check. write and
 * disconnect are answered at once from the shared connection field, and any other name gets
 * notImplemented.
 */
package bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import app.calls.MethodCall;
import app.handlers.MethodCallHandler;
import app.platform.common.EventChannel;
import app.platform.messenger.Messenger;
import app.platform.method.MethodResult;

import connection.BluetoothConnection;

import kotlin.jvm.functions.Function1;

import java.util.UUID;

import messaging.SensorSource;

/**
 * Classic Bluetooth for Dart: method calls on "bluetooth/methods", data and connection status on
 * the "bluetooth/data" and "bluetooth/status" streams, adapter state and found devices on
 * "bluetooth/events".
 */
public final class BluetoothPlugin implements MethodCallHandler {
    /** The serial port profile. */
    public final UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Each handler keeps the sink of its stream, and DeliverTask reads that sink to post events,
     * dropping them when no one listens.
     */
    public final EventStreamHandler dataHandler = new EventStreamHandler(0);
    public final EventStreamHandler statusHandler = new EventStreamHandler(1);
    public final EventStreamHandler eventHandler = new EventStreamHandler(2);
    /** Registered while discovery runs. */
    public final AdapterReceiver receiver = new AdapterReceiver(this, 1);
    public Context context;
    public Activity activity;
    public BluetoothAdapter bluetoothAdapter;
    public BluetoothConnection connection;

    public BluetoothPlugin(Activity activity, Messenger messenger) {
        this.activity = activity;
        this.context = activity;
        // The adapter stays null when the Bluetooth service is absent. Activity and context are
        // the same object.
        BluetoothManager manager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        this.bluetoothAdapter = manager != null ? manager.getAdapter() : null;
        new SensorSource(messenger, "bluetooth/methods").setMethodCallHandler(this);
        new EventChannel(messenger, "bluetooth/data").setStreamHandler(dataHandler);
        new EventChannel(messenger, "bluetooth/status").setStreamHandler(statusHandler);
        new EventChannel(messenger, "bluetooth/events").setStreamHandler(eventHandler);
        activity.registerReceiver(new AdapterReceiver(this, 0), new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    /** Before API 31 the Bluetooth permissions are granted at install. */
    public final boolean hasPermissions() {
        // A checkSelfPermission result of 0 means granted, and both grants must hold.
        return Build.VERSION.SDK_INT < 31
            || (context.checkSelfPermission("android.permission.BLUETOOTH_CONNECT") == 0
                && context.checkSelfPermission("android.permission.BLUETOOTH_SCAN") == 0);
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodResult result) {
        Function1 action;
        // String.valueOf turns a null method name into "null", so it reaches default and
        // notImplemented instead of throwing in the switch.
        switch (String.valueOf(call.method)) {
            case "requestEnable": action = new BluetoothMethodHandler(this, result, 0); break;
            case "getBondedDevices": action = new BluetoothMethodHandler(this, result, 1); break;
            case "startDiscovery": action = new BluetoothMethodHandler(this, result, 2); break;
            case "stopDiscovery": action = new BluetoothMethodHandler(this, result, 3); break;
            case "connect": action = new ConnectDeviceHandler(this, (String) call.argument("address"), result); break;
            case "write": {
                BluetoothConnection open = connection;
                // A write with no open connection is answered with an error. Otherwise true is
                // replied as soon as the bytes are handed to the connection.
                if (open == null) {
                    result.error("NOT_CONNECTED", "No device is connected", null);
                } else {
                    open.write((byte[]) call.argument("data"));
                    result.success(Boolean.TRUE);
                }
                return;
            }
            case "disconnect": {
                BluetoothConnection open = connection;
                // The field is cleared before close, so a later write sees no connection even if
                // close fails. Disconnect replies true even when nothing was connected.
                connection = null;
                if (open != null) {
                    open.close();
                }
                result.success(Boolean.TRUE);
                return;
            }
            default:
                result.notImplemented();
                return;
        }
        // The actions receive the permission state as an argument, read at the moment of the call.
        action.invoke(hasPermissions());
    }
}
