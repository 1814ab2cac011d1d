/*
 * Turns Android broadcast intents into events, with the integer kind fixed at construction
 * choosing one of three behaviours. Kinds 0 and 1 treat owner as a BluetoothPlugin and push a map
 * through its eventHandler. Kind 0 reports adapter power-state changes, and kind 1 reports each
 * device found during discovery. Any other kind treats owner as a WebViewActivity and finishes it.
 * owner is untyped, so an owner of the wrong class for its kind fails only when a broadcast
 * arrives, with a ClassCastException.
 */
package bluetooth;

import app.platform.compat.DeviceExtras;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import io.flutter.plugins.urllauncher.WebViewActivity;

import java.util.Map;

public final class AdapterReceiver extends BroadcastReceiver {
    public final int kind;
    public final Object owner;

    public AdapterReceiver(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (kind) {
            case 0: {
                Intrinsics.checkNotNullParameter(context, "context");
                Intrinsics.checkNotNullParameter(intent, "intent");
                // Intents with any other action return without emitting anything.
                if (Intrinsics.areEqual(intent.getAction(), "android.bluetooth.adapter.action.STATE_CHANGED")) {
                    // Integer.MIN_VALUE is the fallback when the extra is absent. It matches none
                    // of the four states, so the event then carries status "UNKNOWN" and isEnabled
                    // false.
                    int i = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", Integer.MIN_VALUE);
                    // Only the fully-on state counts as enabled, so the sequence TURNING_ON then
                    // ON emits isEnabled false and then true.
                    boolean isEnabled = i == BluetoothAdapter.STATE_ON;
                    String statusStr;
                    switch (i) {
                        case BluetoothAdapter.STATE_OFF: statusStr = "OFF"; break;
                        case BluetoothAdapter.STATE_ON: statusStr = "ON"; break;
                        case BluetoothAdapter.STATE_TURNING_OFF: statusStr = "TURNING_OFF"; break;
                        case BluetoothAdapter.STATE_TURNING_ON: statusStr = "TURNING_ON"; break;
                        default: statusStr = "UNKNOWN";
                    }
                    Map $event = MapsKt.mapOf(new Pair[]{new Pair("isEnabled", Boolean.valueOf(isEnabled)),
                        new Pair("status", statusStr)});

                    BluetoothPlugin $plugin = (BluetoothPlugin) owner;
                    $plugin.eventHandler.emit($event);
                }
                return;
            }
            case 1: {
                Intrinsics.checkNotNullParameter(context, "context");
                Intrinsics.checkNotNullParameter(intent, "intent");
                if ("android.bluetooth.device.action.FOUND".equals(intent.getAction())) {
                    // From API 33 the device extra is read through DeviceExtras, while older
                    // releases use the untyped getParcelableExtra.
                    BluetoothDevice device = Build.VERSION.SDK_INT >= 33
                        ? (BluetoothDevice) DeviceExtras.getDevice(intent)
                        : intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                    if (device != null) {
                        String deviceName = device.getName();
                        // A device with no cached name is reported as "Unknown", so the map never
                        // holds a null name.
                        if (deviceName == null) deviceName = "Unknown";
                        String deviceAddress = device.getAddress();
                        boolean isPaired = device.getBondState() == BluetoothDevice.BOND_BONDED;
                        Map deviceInfo = MapsKt.mapOf(new Pair[]{new Pair("name", deviceName),
                            new Pair("address", deviceAddress), new Pair("paired", Boolean.valueOf(isPaired))});

                        // The device map is nested under "device" beside event "deviceFound",
                        // unlike the flat map that kind 0 emits.
                        Map result = MapsKt.mapOf(new Pair[]{new Pair("event", "deviceFound"),
                            new Pair("device", deviceInfo)});

                        BluetoothPlugin $plugin = (BluetoothPlugin) owner;
                        $plugin.eventHandler.emit(result);
                    }
                }
                return;
            }
            default: {
                if ("close action".equals(intent.getAction())) {
                    ((WebViewActivity) owner).finish();
                }
                return;
            }
        }
    }
}
