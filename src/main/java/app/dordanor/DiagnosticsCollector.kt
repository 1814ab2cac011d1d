/*
 * Gathers diagnostics into a string-keyed map for a MainActivity, and the mode picks one of two
 * reports when the object is invoked as a function. Mode 0 asks the ActivityManager for historical
 * process exits on API 30 and up. It takes the first entry and pairs its fields with the
 * main-thread lines read from that entry's trace stream. Any other mode queries memory, power,
 * battery, storage, swap from /proc/meminfo and Wi-Fi, then flattens them into one map. Most
 * optional probes are wrapped in runCatching, so a failing probe yields a sentinel such as -1,
 * Int.MIN_VALUE, NaN or an empty string instead of throwing.
 */
package app.dordanor

import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.os.Build
import android.os.PowerManager
import android.os.StatFs
import com.fenronia.viewpoint2.MainActivity
import compat.PlatformHelper
import java.io.File

/** Mode 0 describes the app's most recent process exit; any other mode a snapshot of the device state. */
class DiagnosticsCollector(
    @JvmField val activity: MainActivity,
    @JvmField val mode: Int
):
    () -> Any?
{
    override
    fun invoke(): Any?
    {
        if (mode == 0)
        {
            if (Build.VERSION.SDK_INT >= 30)
            {
                val mgr = activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                // Only the first entry of the returned list is used, and an empty list makes
                // invoke return null before any map is built.
                val exit = PlatformHelper.getHistoricalProcessExitReasons(mgr, activity.packageName)
                    .firstOrNull() as ApplicationExitInfo? ?: return null
                // Native crashes skip the trace read and get an empty list, and for other reasons
                // a thrown exception or a null stream also ends in emptyList().
                val stack: List<String> = (if (exit.reason == ApplicationExitInfo.REASON_CRASH_NATIVE)
                    null else runCatching {
                        exit.traceInputStream
                    }.getOrNull())?.let {
                        val lines = ArrayList<String>()
    
                        // Keep the "main" thread's block of the trace, up to its first blank line.
                        it.bufferedReader().use { reader ->
                            var inMain = false
                            // Reading stops after retryLimit kept lines, at end of stream, or at
                            // the first blank line after the header, and lines before the header
                            // are discarded without counting toward the cap.
                            while (lines.size < activity.retryLimit)
                            {
                                val line = reader.readLine() ?: break
                                if (!inMain)
                                {
                                    // The header is detected by the quoted thread name and is
                                    // itself kept, trimmed, as the first line.
                                    inMain = line.contains("\"main\"")
                                    if (inMain)
                                    {
                                        lines.add(line.trim())
                                    }
                                    continue
                                }
                                if (line.isBlank())
                                {
                                    break
                                }
                                lines.add(line.trim())
                            }
                        }
                    
                        lines
                } ?: emptyList()
        
                // A null description becomes an empty string, so that entry never holds null.
                return mapOf(
                    "reason" to exit.reason,
                    "timestamp" to exit.timestamp,
                    "description" to (exit.description ?: ""),
                    "importance" to exit.importance,
                    "pssKb" to exit.pss,
                    "rssKb" to exit.rss,
                    "status" to exit.status,
                    "lowMemoryKillReported" to ActivityManager.isLowMemoryKillReportSupported(),
                    "mainThread" to stack
                )
            }
    
            // Below API 30, mode 0 reports nothing.
            return null
        }
        
        val activityManager = activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memory = ActivityManager.MemoryInfo()
        // getMemoryInfo fills the MemoryInfo in place, so it must run before the ram entries read
        // totalMem, availMem, threshold and lowMemory.
        activityManager.getMemoryInfo(memory)
        val powerManager = activity.getSystemService(Context.POWER_SERVICE) as PowerManager
    
        val batteryStatus: Intent? = runCatching {
            // Registering a null receiver for the sticky battery broadcast returns the last
            // battery Intent without subscribing, and null or a failure leaves every battery entry
            // at its sentinel.
            activity.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        }.getOrNull()
    
        // Storage is measured on the volume of the external files directory, or on filesDir when
        // that directory is null.
        val statFs = runCatching { StatFs((activity.getExternalFilesDir(null) ?: activity.filesDir).path) }.getOrNull()
    
        val swap: Map<String, Long> = runCatching {
            // Each line is split on whitespace and kept only if its first token contains Swap and
            // its second parses as a Long, so "SwapTotal: 2097148 kB" becomes SwapTotal to
            // 2097148, and absent keys later map to -1.
            File("/proc/meminfo").readLines().mapNotNull {
                it.split(Regex("\\s+"))
                    .takeIf { parts -> parts.size >= 2 && parts[0].contains("Swap") }
                    ?.let { parts ->
                        val key = parts[0].removeSuffix(":")
                        parts[1].toLongOrNull()?.let { value -> key to value }
                    }
            }.toMap()
        }.getOrDefault(emptyMap())
    
        var wifi =
            (activity.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager)?.let {
                // Reading connectionInfo may throw, so it is wrapped, and a networkId of -1 below
                // is treated as having no usable Wi-Fi info.
                runCatching { it.connectionInfo }.getOrNull()
            }
        if (wifi == null || wifi.networkId == -1)
        {
            // The fallback scans every network for a Wi-Fi transport and takes the first WifiInfo
            // found, and when none exists wifi stays null and all wifi entries get sentinels.
            wifi = (activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).run {
                allNetworks.asSequence().mapNotNull {
                    getNetworkCapabilities(it)
                        ?.takeIf { caps -> caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) }
                        ?.transportInfo as? WifiInfo
                }.firstOrNull()
            }
        }
    
        return mapOf(
            "manufacturer" to Build.MANUFACTURER,
            "model" to Build.MODEL,
            "build" to Build.DISPLAY,
            "securityPatch" to Build.VERSION.SECURITY_PATCH,
            "soc" to if (Build.VERSION.SDK_INT >= 31) Build.SOC_MODEL else "",
            "sdk" to Build.VERSION.SDK_INT,
            "cores" to Runtime.getRuntime().availableProcessors(),
            "cpuMaxKhz" to MainActivity.readCpuFrequencies("cpuinfo_max_freq"),
            "cpuCapKhz" to MainActivity.readCpuFrequencies("scaling_max_freq"),
        
            "playServices" to
                    (runCatching {
                        // A missing package throws, which is caught and reported as an empty
                        // string.
                        activity.packageManager.getPackageInfo("com.google.android.gms", 0).versionName
                    }.getOrNull() ?: ""),
        
            "ramTotal" to memory.totalMem,
            "ramAvailable" to memory.availMem,
            "ramThreshold" to memory.threshold,
            "lowMemory" to memory.lowMemory,
            "lowRamDevice" to activityManager.isLowRamDevice,
            "memoryClassMb" to activityManager.memoryClass,
            "largeMemoryClassMb" to activityManager.largeMemoryClass,
            "swapTotalKb" to (swap["SwapTotal"] ?: -1L),
            "swapFreeKb" to (swap["SwapFree"] ?: -1L),
        
            "storageTotal" to (statFs?.totalBytes ?: -1L),
            "storageFree" to (statFs?.availableBytes ?: -1L),
        
            "powerSave" to powerManager.isPowerSaveMode,
            "batteryUnrestricted" to powerManager.isIgnoringBatteryOptimizations(activity.packageName),
            "thermalStatus" to powerManager.currentThermalStatus,
            "thermalHeadroom" to
                    if (Build.VERSION.SDK_INT >= 30) PlatformHelper.getThermalHeadroom(powerManager).toDouble() else Double.NaN,
        
            "batteryTenthsC" to (batteryStatus?.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, Int.MIN_VALUE) ?: Int.MIN_VALUE),
    
            "batteryLevel" to
            (batteryStatus?.run {
                // The level is scaled to a percentage with integer division, so level 37 of scale
                // 50 gives 37*100/50 = 74, and a negative level or a non-positive scale yields -1,
                // which also avoids dividing by zero.
                getIntExtra(BatteryManager.EXTRA_LEVEL, -1).let {
                    level -> getIntExtra(BatteryManager.EXTRA_SCALE, -1).let {
                        scale -> if (level >= 0 && scale > 0) level * 100 / scale else -1 }
                }
            } ?: -1),
    
            "plugged" to ((batteryStatus?.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) ?: 0) != 0),
            "batteryStatus" to (batteryStatus?.getIntExtra(BatteryManager.EXTRA_STATUS, -1) ?: -1),
        
            "wifiRssi" to (wifi?.rssi ?: Int.MIN_VALUE),
            "wifiLinkMbps" to (wifi?.linkSpeed ?: -1),
            "wifiMhz" to (wifi?.frequency ?: -1)
        )
    }
}
