/*
 * Permission callback for a request to connect to one address. On grant it stops discovery and
 * closes any previous connection. It then builds a new BluetoothConnection from the plugin's SPP
 * UUID and its data and status handlers, stores it on the plugin, and launches a ConnectBlock for
 * it on the IO dispatcher. result is answered with true as soon as the launch returns, so the
 * outcome of the connect itself is not reported through result.
 */
package bluetooth;

import app.platform.method.MethodResult;

import connection.BluetoothConnection;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.UUID;

public final class ConnectDeviceHandler implements Function1 {
    public final BluetoothPlugin plugin;
    public final String address;
    public final MethodResult result;

    public ConnectDeviceHandler(BluetoothPlugin plugin, String address, MethodResult result) {
        this.plugin = plugin;
        this.address = address;
        this.result = result;
    }

    @Override
    public final Object invoke(Object value) {
        BluetoothPlugin $plugin = plugin;
        boolean it = (Boolean) value;
        MethodResult res = result;
        if (it) {
            try {
                BluetoothAdapter adapter = $plugin.bluetoothAdapter;
                // Discovery is cancelled before connecting, and the old connection is closed
                // before being replaced on the plugin.
                if (adapter != null) adapter.cancelDiscovery();

                BluetoothConnection existingConnection = $plugin.connection;
                if (existingConnection != null) existingConnection.close();

                BluetoothAdapter adapter2 = $plugin.bluetoothAdapter;
                String macAddress = address;
                BluetoothDevice device = null;
                // getRemoteDevice throws IllegalArgumentException for a malformed address, which
                // the catch below reports as CONNECTION_FAILED. A null device here comes only from
                // a missing adapter.
                if (adapter2 != null) device = adapter2.getRemoteDevice(macAddress);

                if (device == null) {
                    res.error("DEVICE_NOT_FOUND", "Device with address " + macAddress + " not found", null);
                    return Unit.INSTANCE;
                }

                UUID uuid = $plugin.sppUuid;
                Intrinsics.checkNotNullExpressionValue(uuid, "SPP_UUID");
                BluetoothConnection connection = new BluetoothConnection(device, uuid,
                    $plugin.dataHandler, $plugin.statusHandler);
                $plugin.connection = connection;
                connection.running = true;

                // Launches the connection coroutine in the background.
                CoroutineDispatcher dispatcher = Dispatchers.getIO();
                BuildersKt.launch(CoroutineScopeKt.CoroutineScope(dispatcher), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ConnectBlock(connection, null));

                res.success(Boolean.TRUE);
            } catch (Exception e) {
                res.error("CONNECTION_FAILED", "Failed to connect to device: " + e.getMessage(), null);
            }
        } else {
            res.error("PERMISSION_DENIED", "Bluetooth permissions not granted", null);
        }
        return Unit.INSTANCE;
    }
}
