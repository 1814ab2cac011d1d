/*
 * Answers platform calls using one untyped `target` that each of the five entry points casts to
 * the type it needs, so an instance works only for the role its target matches. The roles are:
 * turning a snapshot bitmap into PNG bytes, testing whether a view matches any class in an array,
 * unpacking a key-event reply, and dispatching method-channel calls to `MainActivity`. The
 * network-binding calls share `activity.lock` and `activity.generation` with `NetworkWatcher` and
 * `deliverResult`, so that a request replaced by a newer one does not overwrite the current
 * callback. Diagnostics and zipping run on new threads and are handed a main-looper `Handler`
 * together with `result`.
 */
package app.platform.channel

import android.content.Context
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.util.Log
import android.view.View
import app.dordanor.BackgroundTask
import app.dordanor.Callback
import app.dordanor.DiagnosticsCollector
import app.dordanor.NetworkWatcher
import app.dordanor.StatusRunnable
import app.dordanor.ZipTask
import app.calls.MethodCall
import app.handlers.MethodCallHandler
import app.platform.method.MethodResult
import kotlin.jvm.internal.Ref
import com.fenronia.viewpoint2.MainActivity
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.util.ViewUtils
import java.io.ByteArrayOutputStream
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONException
import org.json.JSONObject

class PlatformCallHandler(val target: Any) : ViewUtils.ViewVisitor, MethodCallHandler, p2.b_2, BasicMessageChannel.Reply<Any?> {
    /**
     * Needs a `SnapshotCallback` target and calls exactly one of `onError` or `onSuccess`.
     */
    fun onSnapshot(data: Bitmap?) {
        val target = this.target as SnapshotCallback
        if (data == null) { // A null bitmap means the snapshot could not be taken.
            target.onError(
                SnapshotError("Snapshot failure", "Unable to take snapshot", null)
            )
            // Returning here keeps the null bitmap away from `compress` and `recycle`.
            return
        }

        // Convert the bitmap to PNG and pass it to the callback.
        val bitmap = data
        val stream = ByteArrayOutputStream()
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
        val png = stream.toByteArray()
        // The bytes are already copied out of the stream, so the pixel memory is released before
        // the callback runs, and the bitmap cannot be used afterwards.
        bitmap.recycle()
        target.onSuccess(png)
    }
    /**
     * Needs an array of classes as the target and returns true at the first class the view is an
     * instance of, including subclasses. For example, a `Button` matches `TextView::class.java`.
     * An empty array gives false.
     */
    override fun run(view: View): Boolean {
        val classTypes = target as Array<Class<*>>
        for (cls in classTypes) {
            if (cls.isInstance(view)) {
                return true
            }
        }
        return false
    }

    /**
     * The messenger argument is ignored, and the target is returned after the cast.
     */
    override fun b(messenger: r2.b_2): Any {
        return target as r2.c_2
    }

    override fun reply(reply: Any?) {
        // Starts as false, so a null reply or a reply that fails to parse is reported as not
        // handled.
        var handled = false
        try {
            if (reply != null) {
                val replyMap = reply as JSONObject
                // Throws `JSONException` when the key is missing or not a boolean, and `handled`
                // then stays false.
                handled = replyMap.getBoolean("handled")
            }
        } catch (e: JSONException) {
            Log.e("KeyEventChannel", "Unable to unpack JSON message: $e")
        }
        // The target is another handler that wraps the key response callback.
        ((target as PlatformCallHandler).target as KeyHandledCallback).onKeyHandled(handled)
    }

    /**
     * Needs a `MainActivity` target. Every branch hands `result` to exactly one responder, either
     * directly or through a task, and unknown methods get `notImplemented`.
     */
    override fun onMethodCall(call: MethodCall, result: MethodResult) {
        val activity = target as MainActivity
        when (call.method) {
            "getNetworkInfo" -> {
                val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val list = mutableListOf<Any?>()
                for (network in cm.getAllNetworks()) {
                    // A network is skipped when its capabilities or link properties are null, so
                    // the list can be shorter than `allNetworks`.
                    val cap = cm.getNetworkCapabilities(network) ?: continue
                    val lp = cm.getLinkProperties(network) ?: continue
                    list.add(
                        mapOf(
                            "interface" to (lp.interfaceName ?: "unknown"),
                            "addresses" to lp.linkAddresses.joinToString { it.address.hostAddress ?: "" },
                            "isEthernet" to cap.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET).toString(),
                            "isWifi" to cap.hasTransport(NetworkCapabilities.TRANSPORT_WIFI).toString(),
                            "isCellular" to cap.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR).toString(),
                        )
                    )
                }

                result.success(list)
            }
            "bindToEthernet" -> {
                val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

                // Any earlier binding or callback is reset before the new request is made.
                activity.resetNetwork(cm)

                val request = NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
                    .build()
                // Holds the generation read under the same lock that stores `pendingCallback`, so
                // both belong to the same request.
                val listenerState = Ref.IntRef()
                synchronized(activity.lock) {
                    listenerState.element = activity.generation
                    activity.pendingCallback = result
                    
                }
                // The watcher gets the captured generation so that it can check later whether its
                // request is still current.
                val newCallback = NetworkWatcher(listenerState, activity, cm)

                // Only store the callback if no newer request has replaced this one.
                synchronized(activity.lock) {
                    // A newer request may have changed `generation` between the two locked blocks,
                    // and then this callback is not stored.
                    if (listenerState.element == activity.generation) {
                        activity.networkCallback = newCallback
                    }
                }

                try {
                    // This overload takes a timeout in milliseconds (`delayMillis`) for finding an
                    // Ethernet network.
                    cm.requestNetwork(request, newCallback, activity.delayMillis)
                } catch (e: Exception) {
                    synchronized(activity.lock) {
                        if (listenerState.element == activity.generation) {
                            // Clears the stored callback only if it still belongs to this request.
                            activity.networkCallback = null
                        }
                    }
                    // The error is delivered with the captured generation, so `deliverResult` can
                    // match it to this request.
                    activity.deliverResult(listenerState.element, Callback(e, 1))
                }
            }
            "getLastExit" -> {
                // This call and "getDiagnostics" differ only in the collector's second argument (0
                // here, 1 there). Both return at once and leave `result` to the background task.
                val collector1 = DiagnosticsCollector(activity, 0)
                val mainHandler = android.os.Handler(android.os.Looper.getMainLooper())
                Thread(BackgroundTask(activity, mainHandler, collector1, result, 0)).start()
            }

            "getDiagnostics" -> {
                val collector = DiagnosticsCollector(activity, 1)
                val mainHandler = android.os.Handler(android.os.Looper.getMainLooper())
                Thread(BackgroundTask(activity, mainHandler, collector, result, 0)).start()
            }
            "setMediaKeysWanted" -> {
                    // A missing or non-Boolean argument gives false.
                    activity.pressing = call.arguments as? Boolean ?: false
                    result.success(null)
                }
            "setNetworkWifi" -> {
                val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                activity.resetNetwork(cm)
                // Takes the first Wi-Fi network in the order `allNetworks` returns.
                val wifiNetwork = cm.allNetworks.firstOrNull { network ->
                    val cap = cm.getNetworkCapabilities(network)
                    cap != null && cap.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                }
                if (wifiNetwork != null) {
                    cm.bindProcessToNetwork(wifiNetwork)
                    // The reply is posted to the UI thread with status 0 on success and status 1
                    // when no Wi-Fi network is found.
                    activity.runOnUiThread(StatusRunnable(result, 0))
                } else {
                    activity.runOnUiThread(StatusRunnable(result, 1))
                }
            }
            "setNetworkDefault" -> {
                val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                activity.resetNetwork(cm)
                // Only resets the binding and replies with status 2.
                activity.runOnUiThread(StatusRunnable(result, 2))
            }
            "setNetworkCellular" -> {
                val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                activity.resetNetwork(cm)
                val cellularNetwork = cm.allNetworks.firstOrNull { network ->
                    val cap = cm.getNetworkCapabilities(network)
                    cap != null && cap.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                }
                if (cellularNetwork != null) {
                    cm.bindProcessToNetwork(cellularNetwork)
                    activity.runOnUiThread(StatusRunnable(result, 3))
                } else {
                    // When no cellular network exists, the binding is reset again and the reply
                    // uses the same status 2 as "setNetworkDefault".
                    val cm2 = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    activity.resetNetwork(cm2)
                    activity.runOnUiThread(StatusRunnable(result, 2))
                }
            }
            "zipProject" -> {
                val sourceDir = call.argument<String>("sourceDir")
                val zipPath = call.argument<String>("zipPath")
                val files = call.argument<List<String>>("files")
                // The compression level defaults to 1 when it is absent.
                val level = call.argument<Int>("level") ?: 1
                // If any required argument is missing, the call answers with an error and no
                // thread is started.
                if (sourceDir == null || zipPath == null || files == null) {
                    result.error("bad_arguments", "sourceDir, zipPath and files are required", null)
                } else {
                    val mainHandler = android.os.Handler(android.os.Looper.getMainLooper())
                    // Passed to `ZipTask` and not read in this method.
                    val finished = AtomicBoolean(false)
                    // The log tag comes from `activity.zipName`.
                    android.util.Log.i(activity.zipName, "starting: ${files.size} files -> $zipPath at level $level")
                    Thread(ZipTask(files, activity, sourceDir, zipPath, level, mainHandler, result, finished)).start()
                }
            }
            else -> result.notImplemented()
        }
    }
}
