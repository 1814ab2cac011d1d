package app.platform.compat;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;

/** The typed read of an intent's Bluetooth device extra, from API 33. */
public final class DeviceExtras {
    private DeviceExtras() {
    }

    public static Object getDevice(Intent intent) {
        return intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothDevice.class);
    }
}
