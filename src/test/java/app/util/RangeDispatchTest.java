/*
 * Robolectric tests for IntRange and for three kinds of DispatchFunction: delimiter search,
 * sending a broadcast with extras, and checking a flow collector's coroutine context.
 */
package app.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.os.Looper;
import app.intrange.IntRange;
import app.platform.channel.ContextHolder;
import java.util.*;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.*;
import kotlinx.coroutines.flow.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RangeDispatchTest {
    @Test public void rangesIterateAndCompare() {
        // Arguments are start, end and step. A start above the end gives an empty range, and step
        // 2 from 1 to 9 gives the odd numbers.
        IntRange up = new IntRange(1, 5, 1), down = new IntRange(5, 1, 1), odd = new IntRange(1, 9, 2);
        assertEquals(List.of(1, 2, 3, 4, 5), CollectionsKt.toList(up));
        assertEquals(List.of(), CollectionsKt.toList(down));
        assertEquals(List.of(1, 3, 5, 7, 9), CollectionsKt.toList(odd));
        assertEquals("1..9", odd.toString());
        assertFalse(up.isEmpty());
        assertTrue(down.isEmpty());
        assertEquals(IntRange.EMPTY, down);
        // An empty range hashes to -1, and 1..5 hashes to 36, which matches 31 * 1 + 5.
        assertEquals(-1, down.hashCode());
        assertEquals(36, up.hashCode());
        // Equality goes by the first and last element: (1, 10, 2) ends at 9, and (1, 9, 1) equals
        // (1, 9, 2) as well.
        assertEquals(odd, new IntRange(1, 10, 2));
        assertEquals(new IntRange(1, 9, 1), odd);
        assertNotEquals(up, new IntRange(1, 4, 1));
        Iterator<Integer> it = new IntRange(2, 2, 1).iterator();
        it.next();
        assertThrows(NoSuchElementException.class, it::next);
    }

    @Test public void findsFirstDelimiter() {
        DispatchFunction f = new DispatchFunction(List.of("ab", "a"), 0);
        // Results are (index, length of the match). In "xab", "ab" is found at 1, giving (1, 2). A
        // negative start is searched from 0, so "xba" finds "a" at 2. No match gives null.
        assertEquals(new Pair<>(1, 2), f.invoke("xab", 0));
        assertEquals(new Pair<>(2, 1), f.invoke(new StringBuilder("xba"), -3));
        assertNull(f.invoke("xyz", 0));
        // Starting at 2 in "abab" skips the first "b", so the match is at 3.
        assertEquals(new Pair<>(3, 1), new DispatchFunction(List.of("b"), 0).invoke("abab", 2));
    }

    @Test public void sendsBroadcastWithExtras() {
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> got = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context c, Intent i) { got.add(i); }
        }, new IntentFilter("act"), Context.RECEIVER_EXPORTED);
        new DispatchFunction(new ContextHolder(app, null), 1).invoke("act", Map.of("a", "x", "b", 2));
        // The broadcast is delivered only once the main looper runs, so the looper is idled before
        // the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, got.size());
        assertEquals("x", got.get(0).getStringExtra("a"));
        // Extras keep their types: the String is read back as a String and 2 is read back as an
        // int.
        assertEquals(2, got.get(0).getIntExtra("b", 0));
    }

    @Test public void checksFlowContext() throws Exception {
        List<Object> out = new ArrayList<>();
        Flow<Object> flow = FlowKt.flow((c, k) -> {
            DispatchFunction f = new DispatchFunction(c, 2);
            CoroutineContext ctx = k.getContext();
            // Folding the collector's own context gives 2, while an IO dispatcher element gives
            // Integer.MIN_VALUE.
            out.add(ctx.fold(0, f));
            out.add(f.invoke(0, Dispatchers.getIO()));
            try {
                // A context with an added Job is a different one, and fold reports it with a "Flow
                // invariant is violated" error.
                ctx.plus(JobKt.Job(null)).fold(0, f);
            } catch (IllegalStateException e) {
                out.add(e.getMessage().startsWith("Flow invariant is violated"));
            }
            return CoroutineScopeKt.coroutineScope((s, k2) -> out.add(k2.getContext().fold(0, f)) ? Unit.INSTANCE : null, k);
        });
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (s, k) -> flow.collect((v, k2) -> Unit.INSTANCE, k));
        assertEquals(List.of(2, Integer.MIN_VALUE, true, 2), out);
    }
}
