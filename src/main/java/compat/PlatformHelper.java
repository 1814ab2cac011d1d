package compat;

import android.app.ActivityManager;
import android.os.PowerManager;

import java.util.List;

/** Calls to platform APIs of level 30 and later, kept in one class. */
public final class PlatformHelper {
    private PlatformHelper() {
    }

    /** Every exit record of the package, newest first. */
    public static List getHistoricalProcessExitReasons(ActivityManager manager, String packageName) {
        return manager.getHistoricalProcessExitReasons(packageName, 0, 0);
    }

    /** Thermal headroom forecast for the next ten seconds. */
    public static float getThermalHeadroom(PowerManager powerManager) {
        return powerManager.getThermalHeadroom(10);
    }
}
