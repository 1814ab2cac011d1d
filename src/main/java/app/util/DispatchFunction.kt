// SafeCollector and ScopeCoroutine are internal to kotlinx.coroutines; this is its flow-context check.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.util

import android.content.Context
import android.content.Intent
import android.util.Log
import app.platform.channel.ContextHolder
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.internal.SafeCollector
import kotlinx.coroutines.internal.ScopeCoroutine
import java.io.Serializable

/**
 * A two-argument function object whose behaviour is picked by kind, with target holding the state
 * for that branch. Kind 0 treats target as a list of delimiter strings and finds the earliest one
 * in a CharSequence from a start index, returning the index and the delimiter length, or null.
 * Kind 1 broadcasts an Intent built from an action and a map of extras through the context in a
 * ContextHolder. Any other kind takes a running count and one coroutine context element and
 * returns a new count, checked against a SafeCollector's collect context.
 */
class DispatchFunction(@JvmField val target: Any?, @JvmField val kind: Int) : (Any?, Any?) -> Any? {
    override fun invoke(first: Any?, second: Any?): Any? {
        return when (kind) {
            0 -> {
                // Finds the first delimiter at or after the start index and yields (index, delimiter length)
                val items = target as List<*>
                val string = first as CharSequence
                val startIndex = second as Int
                var match: Pair<Int, String>? = null
                if (items.size == 1) {
                    val delimiter = items.single() as String
                    val index = string.indexOf(delimiter, startIndex)
                    if (index >= 0) {
                        match = Pair(index, delimiter)
                    }
                } else {
                    // The range runs up to string.length inclusive, so an empty delimiter can
                    // still match at the end. At each index the list order decides, not the
                    // length: with items ["ab", "a"] and "xab" from 0, index 1 yields "ab".
                    val indices = startIndex.coerceAtLeast(0)..string.length
                    // Both loops compare case-sensitively; only the regionMatches overload
                    // differs.
                    if (string is String) {
                        for (index in indices) {
                            val found = items.firstOrNull {
                                val delimiter = it as String
                                delimiter.regionMatches(0, string, index, delimiter.length, false)
                            } as String?
                            if (found != null) {
                                match = Pair(index, found)
                                break
                            }
                        }
                    } else {
                        for (index in indices) {
                            val found = items.firstOrNull {
                                val delimiter = it as String
                                (delimiter as CharSequence).regionMatches(0, string, index, delimiter.length, false)
                            } as String?
                            if (found != null) {
                                match = Pair(index, found)
                                break
                            }
                        }
                    }
                }
                // A match of "ab" at index 1 gives (1, 2).
                if (match != null) Pair(match.first, match.second.length) else null
            }
            1 -> {
                val contextHolder = target as ContextHolder
                val action = first as String
                // Keys must be Strings and values Serializable, so a null or other value fails the
                // cast before anything is sent.
                val extras = second as Map<*, *>
                val localIntent = Intent()
                localIntent.setAction(action)
                for (entry in extras.entries) {
                    localIntent.putExtra(entry.key as String, entry.value as Serializable)
                }
                (contextHolder.context as Context).sendBroadcast(localIntent)
                Log.d("MethodCallHandlerImpl", "sent broadcast: " + action)
                // Unit is the result, so callers get no sign of whether the broadcast was
                // received.
                Unit
            }
            else -> {
                val collector = target as SafeCollector<*>
                var count = first as Int
                val element = second as CoroutineContext.Element
                val key = element.key
                // The collector's element for the same key may be null when its context lacks that
                // key.
                val collectElement = collector.collectContext[key]
                // For Job the element need not be the collector's job itself: the emitting job
                // counts as matching if only ScopeCoroutine layers lie between it and the
                // collecting job.
                if (key === Job.Key) {
                    val collectJob = collectElement as Job?
                    var emissionJob: Job? = element as Job
                    // Walk up through scope coroutines until the collecting job is reached
                    while (emissionJob != null && emissionJob !== collectJob && emissionJob is ScopeCoroutine<*>) {
                        emissionJob = emissionJob.parent
                    }
                    if (emissionJob !== collectJob) {
                        throw IllegalStateException(("Flow invariant is violated:\n\t\tEmission from another coroutine is detected.\n\t\tChild of " + emissionJob + ", expected child of " + collectJob + ".\n\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'").toString())
                    }
                    // When the collector has no job and the walk ends at null, the check passes
                    // but the count does not grow.
                    if (collectJob != null) {
                        count++
                    }
                } else if (element !== collectElement) {
                    // Int.MIN_VALUE keeps the total negative even after the increments from later
                    // elements.
                    count = Int.MIN_VALUE
                } else {
                    count++
                }
                count
            }
        }
    }
}
