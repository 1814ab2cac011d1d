/*
 * A Flutter activity that registers native handlers on named channels when the engine is
 * configured and releases them again in onDestroy. Media and headset key events are forwarded to
 * the Flutter view only under the pressing flag. A lock and a generation counter hand one pending
 * method result to whichever network request is still current. resetNetwork invalidates that
 * request and answers its result. A static helper reads one frequency value from each CPU policy
 * directory.
 */
package com.fenronia.viewpoint2

import app.platform.channel.ContextHolder
import app.platform.channel.DeliverTask
import app.dordanor.Callback
import app.dordanor.LocationStream
import app.dordanor.NetworkWatcher
import app.dordanor.ReleaseTask
import app.dordanor.WalkToSoundHandler
import app.platform.channel.PlatformCallHandler
import app.platform.common.EventChannel
import app.platform.messenger.Messenger
import bluetooth.BluetoothPlugin
import io.flutter.embedding.android.FlutterActivity
import app.platform.method.MethodResult
import messaging.SensorSource
import sorting.KindComparator
import tasks.ResultPoster
import android.net.ConnectivityManager
import android.view.KeyEvent
import android.view.View
import java.io.File

class MainActivity : FlutterActivity() {

    @JvmField
    val channelName = "vp2_channel"

    @JvmField
    val mockLocationChannel = "vp2_mock_location"

    @JvmField
    val tabletGpsChannel = "vp2_tablet_gps"

    @JvmField
    val compassChannel = "vp2_compass"

    @JvmField
    val walkToSoundChannel = "vp2_walk_to_sound"

    // Media and headset button key codes
    @JvmField
    val mediaKeyCodes: Set<Int> = setOf(
        KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.KEYCODE_MEDIA_PLAY,
        KeyEvent.KEYCODE_MEDIA_PAUSE, KeyEvent.KEYCODE_MEDIA_STOP
    )

    /**
     * Holds key codes whose first down event came while pressing was true, until the matching up
     * event arrives.
     */
    @JvmField
    val pressedKeys = LinkedHashSet<Int>()

    @JvmField
    val bufferSize = 65536

    @JvmField
    val zipName = "VP2Zip"

    @JvmField
    val retryLimit = 18

    /**
     * Guards generation, pendingCallback and networkCallback across deliverResult and
     * resetNetwork.
     */
    @JvmField
    val lock = Any()

    @JvmField
    val delayMillis = 2000

    @Volatile
    @JvmField
    var sensorSource: SensorSource? = null

    @Volatile
    @JvmField
    var networkCallback: NetworkWatcher? = null

    @Volatile
    @JvmField
    var pendingCallback: MethodResult? = null

    /**
     * Raised by each resetNetwork, so a delivery that still carries the old value is refused.
     */
    @Volatile
    @JvmField
    var generation: Int = 0

    @Volatile
    @JvmField
    var gpsSource: LocationStream? = null

    @Volatile
    @JvmField
    var locationSource: LocationStream? = null

    @Volatile
    @JvmField
    var scheduler: WalkToSoundHandler? = null

    @JvmField
    var pressing = false

    @Volatile
    @JvmField
    var engine: ContextHolder? = null

    // Registers each channel's handler; the Flutter activity calls this when it starts.
    override fun configureFlutterEngine(messenger: Messenger) {
        val channel = SensorSource(messenger, channelName)
        channel.setMethodCallHandler(PlatformCallHandler(this))
        sensorSource = channel
        val walkToSound = WalkToSoundHandler(this, Callback(this, 0))
        SensorSource(messenger, walkToSoundChannel).setMethodCallHandler(walkToSound)
        scheduler = walkToSound
        // The tablet's own GPS starts from the newest last-known fix; mock fixes only come live.
        gpsSource = LocationStream(this, 1000L, true).also { EventChannel(messenger, tabletGpsChannel).setStreamHandler(it) }
        locationSource = LocationStream(this, 1000L, false).also { EventChannel(messenger, mockLocationChannel).setStreamHandler(it) }
        // The compass handler also gets the main channel, and onDestroy disposes of it.
        engine = ContextHolder(this, channel).also { EventChannel(messenger, compassChannel).setStreamHandler(it) }
        // The plugin object is not kept; its constructor is its only use here.
        BluetoothPlugin(this, messenger)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (mediaKeyCodes.contains(event.keyCode)) {
            // When the view already has focus, the event takes the normal path through super.
            val view = findViewById<View>(FlutterActivity.FLUTTER_VIEW_ID)
            if (view != null && !view.hasFocus()) {
                // A key is forwarded to the view only if it was pressed while pressing was enabled
                if (event.action == KeyEvent.ACTION_DOWN && event.repeatCount == 0) {
                    if (pressing) {
                        pressedKeys.add(event.keyCode)
                    } else {
                        pressedKeys.remove(event.keyCode)
                    }
                }
                // Membership is read before the up event removes it, so the release of a recorded
                // key is still forwarded.
                val contains = pressedKeys.contains(event.keyCode)
                if (event.action == KeyEvent.ACTION_UP) {
                    pressedKeys.remove(event.keyCode)
                }
                if (contains && view.dispatchKeyEvent(event)) {
                    return true
                }
            }
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Returns true only if this call took the pending result; the callback then runs on the UI
     * thread. After resetNetwork moves generation from 3 to 4, a request carrying 3 gets false.
     */
    fun deliverResult(requestGeneration: Int, callback: (MethodResult) -> Unit): Boolean {
        // Only the current network request may take the pending result
        val result = synchronized(lock) {
            if (requestGeneration != generation) {
                // This non-local return leaves deliverResult and releases the lock.
                return false
            }
            val current = pendingCallback
            pendingCallback = null
            current
        }
        if (result == null) {
            return false
        }
        runOnUiThread(DeliverTask(this, callback, result))
        return true
    }

    fun resetNetwork(connectivityManager: ConnectivityManager) {
        var pendingResult: MethodResult? = null
        var networkWatcher: NetworkWatcher? = null
        // State is taken and cleared under the lock, and the system calls run after it is
        // released.
        synchronized(lock) {
            generation++
            pendingResult = pendingCallback
            pendingCallback = null
            networkWatcher = networkCallback
            networkCallback = null
        }
        val watcher = networkWatcher
        if (watcher != null) {
            // Unregister failures are swallowed, so teardown goes on.
            runCatching { connectivityManager.unregisterNetworkCallback(watcher) }
        }
        // Passing null removes any network this process was bound to.
        runCatching { connectivityManager.bindProcessToNetwork(null) }
        val result = pendingResult
        if (result != null) {
            // The displaced pending result is answered on the UI thread, so its caller is not left
            // waiting.
            runOnUiThread(ResultPoster(this, result, 3))
        }
    }

    override fun onDestroy() {
        val systemService = getSystemService("connectivity")
        // The network is reset first, so a pending result is answered before the streams and
        // handlers are torn down.
        resetNetwork(systemService as ConnectivityManager)
        gpsSource?.stopUpdates()
        locationSource?.stopUpdates()
        engine?.dispose()
        val walkToSoundHandler = scheduler
        if (walkToSoundHandler != null) {
            walkToSoundHandler.setVolumeKeys(Int.MIN_VALUE)
            // Release runs on the handler's worker thread, not on the thread running onDestroy.
            walkToSoundHandler.workerHandler.post(ReleaseTask(walkToSoundHandler, 0))
        }
        super.onDestroy()
    }

    companion object {
        // Reads one value per CPU policy directory; unreadable entries are skipped
        @JvmStatic
        fun readCpuFrequencies(freqFileName: String): List<Long> {
            // Any failure, such as a denied directory listing, yields an empty list.
            return runCatching {
                val files = File("/sys/devices/system/cpu/cpufreq").listFiles()
                if (files != null) {
                    val policyDirs = ArrayList<File>()
                    for (file in files) {
                        if (file.name.startsWith("policy")) {
                            policyDirs.add(file)
                        }
                    }
                    val frequencies = ArrayList<Long>()
                    // Results follow the order KindComparator(1) gives the policy directories.
                    for (policyDir in policyDirs.sortedWith(KindComparator(1))) {
                        val frequency = runCatching {
                            // A file holding "1800000\n" yields 1800000; a missing or non-numeric
                            // file is skipped, so the list can be shorter than the number of
                            // directories.
                            File(policyDir, freqFileName).readText().trim().toLong()
                        }.getOrNull()
                        if (frequency != null) {
                            frequencies.add(frequency)
                        }
                    }
                    frequencies
                } else {
                    emptyList<Long>()
                }
            }.getOrDefault(emptyList())
        }
    }
}
