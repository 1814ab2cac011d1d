/*
 * Callback that receives the outcome of a permission check and answers one platform method call
 * through the held MethodResult. Once permission is granted, kind chooses the action. Kind 0 asks
 * to enable Bluetooth, kind 1 lists bonded devices, kind 2 registers the plugin's receiver for
 * found devices and starts discovery, and any other value unregisters it and cancels discovery. A
 * false value answers with a PERMISSION_DENIED error, and on the normal path each branch answers
 * result once and returns Unit.
 */
package bluetooth;

import app.platform.method.MethodResult;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public final class BluetoothMethodHandler implements Function1 {
    public final int kind;
    public final BluetoothPlugin plugin;
    public final MethodResult result;

    public BluetoothMethodHandler(BluetoothPlugin plugin, MethodResult result, int kind) {
        this.kind = kind;
        this.plugin = plugin;
        this.result = result;
    }

    @Override
    public final Object invoke(Object value) {
        switch (kind) {
            case 0: {
                // value must be a Boolean, because unboxing null or another type throws before
                // result is answered.
                boolean it = (Boolean) value;
                if (it) {
                    Intent intent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
                    Activity a = plugin.activity;
                    // Success is reported whether or not an activity was there to start the
                    // request, so it does not mean Bluetooth is now on.
                    if (a != null) a.startActivityForResult(intent, 1);
                    result.success(Boolean.TRUE);
                } else {
                    result.error("PERMISSION_DENIED", "Bluetooth permissions not granted", null);
                }
                return Unit.INSTANCE;
            }
            case 1: {
                boolean it = (Boolean) value;
                if (it) {
                    // This stays null when the plugin has no adapter, which yields an empty list
                    // rather than an error.
                    Set<BluetoothDevice> bondedDevices = null;
                    BluetoothAdapter adapter = plugin.bluetoothAdapter;
                    if (adapter != null) {
                        bondedDevices = adapter.getBondedDevices();
                    }
                    ArrayList devices = new ArrayList();
                    if (bondedDevices != null) {
                        for (BluetoothDevice device : bondedDevices) {
                            HashMap deviceMap = new HashMap();
                            String adName = device.getName();
                            if (adName == null) adName = "Unknown";
                            deviceMap.put("name", adName);
                            String adAddr = device.getAddress();
                            deviceMap.put("address", adAddr);
                            // Every entry comes from the bonded set, so paired is true for each
                            // one.
                            deviceMap.put("paired", Boolean.TRUE);
                            devices.add(deviceMap);
                        }
                    }
                    result.success(devices);
                } else {
                    result.error("PERMISSION_DENIED", "Bluetooth permissions not granted", null);
                }
                return Unit.INSTANCE;
            }
            case 2: {
                boolean it = (Boolean) value;
                if (it) {
                    IntentFilter filter = new IntentFilter("android.bluetooth.device.action.FOUND");
                    Context ctx = plugin.context;
                    // An unset context throws UninitializedPropertyAccessException here and never
                    // reaches registerReceiver.
                    if (ctx == null) { Intrinsics.throwUninitializedPropertyAccessException("context"); }
                    // Registering before startDiscovery lets FOUND broadcasts from the start of
                    // the scan reach the receiver.
                    ctx.registerReceiver(plugin.receiver, filter);
                    BluetoothAdapter adapter = plugin.bluetoothAdapter;
                    // The reply is the boolean from startDiscovery, or false when there is no
                    // adapter. In both cases the receiver stays registered.
                    result.success(adapter != null ? adapter.startDiscovery() : false);
                } else {
                    result.error("PERMISSION_DENIED", "Bluetooth permissions not granted", null);
                }
                return Unit.INSTANCE;
            }
            default: {
                boolean it = (Boolean) value;
                if (it) {
                    try {
                        Context ctx = plugin.context;
                        if (ctx == null) { Intrinsics.throwUninitializedPropertyAccessException("context"); }
                        // unregisterReceiver throws IllegalArgumentException when the receiver is
                        // not registered, for example on a stop before any start. That exception
                        // is swallowed so cancelDiscovery still runs.
                        ctx.unregisterReceiver(plugin.receiver);
                    } catch (IllegalArgumentException ex) {
                    }
                    BluetoothAdapter adapter = plugin.bluetoothAdapter;
                    result.success(adapter != null ? adapter.cancelDiscovery() : false);
                } else {
                    result.error("PERMISSION_DENIED", "Bluetooth permissions not granted", null);
                }
                return Unit.INSTANCE;
            }
        }
    }
}
