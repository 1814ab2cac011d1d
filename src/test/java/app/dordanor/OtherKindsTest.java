/*
 * Robolectric tests for small callback classes whose behaviour is chosen by a kind number: address
 * mapping and network filtering, intent filter and share authority building, broadcast forwarding
 * to Dart, completer handling, WebView closing, tone flags and error delegation. Whatever the
 * callbacks report is gathered in one shared list and compared at the end of each test.
 */
package app.dordanor;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.LinkAddress;
import app.calls.MethodCall;
import app.platform.channel.ContextHolder;
import app.platform.messenger.Messenger;
import app.platform.method.MethodResult;
import async.Completer;
import async.Options;
import bluetooth.AdapterReceiver;
import io.flutter.plugins.urllauncher.WebViewActivity;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import messaging.SensorSource;
import netlinks.EthernetNetwork;
import netselect.NetworkCandidate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import plugin.ToneHolder;
import receivers.FilterSource;
import share.ShareContext;

@RunWith(RobolectricTestRunner.class)
public class OtherKindsTest {
    final List<Object> got = new ArrayList<>();

    /**
     * Each error entry includes the result object itself, so a test can tell which of two results
     * got the call.
     */
    MethodResult result() {
        return new MethodResult() {
            public void success(Object r) { got.add(r); }
            public void error(String c, String m, Object d) { got.add(List.of(this, c, m, d)); }
            public void notImplemented() {}
        };
    }

    @Test
    public void addressAsTextAndHost() {
        InetAddress a = InetAddress.getLoopbackAddress();
        LinkAddress la = new LinkAddress(a, 8);
        // Kind 0 renders the host address followed by "/" and the prefix length of 8; kind 1
        // renders the host address alone.
        assertEquals(a.getHostAddress() + "/8", new AddressMapper(0).invoke(la));
        assertEquals(a.getHostAddress(), new AddressMapper(1).invoke(la));
    }

    @Test
    public void onlyEthernetCandidatesKept() {
        EthernetNetwork e = new EthernetNetwork();
        // Kind 3 returns an EthernetNetwork unchanged and returns null for any other candidate.
        assertSame(e, new AddressMapper(3).invoke(e));
        assertNull(new AddressMapper(3).invoke(new NetworkCandidate() {}));
    }

    @Test
    public void filterHasEveryAction() {
        // Kind 1 puts every action of the source into the filter, in list order.
        IntentFilter f = (IntentFilter) new VibratorLookup(new FilterSource(List.of("a", "b")), 1).invoke();
        assertEquals(2, f.countActions());
        assertEquals("a", f.getAction(0));
        assertEquals("b", f.getAction(1));
    }

    @Test
    public void shareAuthorityFromActivityElseContext() {
        ContextWrapper c = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            public String getPackageName() { return "x"; }
        };
        Activity a = Robolectric.buildActivity(Activity.class).get();
        // The activity's package name is used when an activity is given. With null, the context's
        // overridden name "x" is used instead.
        assertEquals(a.getPackageName() + ".flutter.share_provider", new VibratorLookup(new ShareContext(c, a), 2).invoke());
        assertEquals("x.flutter.share_provider", new VibratorLookup(new ShareContext(c, null), 2).invoke());
    }

    @Test
    public void broadcastGoesToDart() {
        Messenger m = new Messenger();
        m.setDartHandler("ch", (MethodCall call, MethodResult r) -> got.add(List.of(call.method, call.arguments)));
        ContextHolder h = new ContextHolder(RuntimeEnvironment.getApplication(), new SensorSource(m, "ch"));
        // The second call, with a holder that has no context and no source, must add nothing, so
        // got keeps only the "receiveBroadcast" call for "b".
        new Callback(h, 3).invoke("b");
        new Callback(new ContextHolder(null, null), 3).invoke("c");
        assertEquals(List.of(List.of("receiveBroadcast", "b")), got);
    }

    @Test
    public void completerCompletedWithNull() {
        Completer c = new Completer();
        // A failure passed in still completes the completer, with a null value.
        new Callback(c, new Options()).invoke(new RuntimeException());
        assertTrue(c.completed);
        assertNull(c.value);
    }

    @Test
    public void closeActionFinishesWebView() {
        WebViewActivity a = Robolectric.buildActivity(WebViewActivity.class).create().get();
        AdapterReceiver r = new AdapterReceiver(a, 2);
        // Only the "close action" broadcast finishes the activity; any other action is ignored.
        r.onReceive(a, new Intent("other"));
        assertFalse(a.isFinishing());
        r.onReceive(a, new Intent("close action"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void flagSentToHolderSink() {
        ToneHolder h = new ToneHolder();
        // Run before a sink is set, this must neither fail nor record anything.
        new ToneRunnable(h, true, 1).run();
        h.sink = new app.platform.common.EventSink() {
            public void success(Object e) { got.add(e); }
            public void error(String c, String m) {}
        };
        new ToneRunnable(h, true, 1).run();
        new ToneRunnable(h, false, 1).run();
        assertEquals(List.of(true, false), got);
    }

    @Test
    public void errorGoesToDelegate() {
        MethodResult outer = result(), d = result();
        outer.delegate = d;
        // Kind 1 sends the error code, message and details to outer.delegate, not to outer.
        new BackgroundTask(outer, "c", "m", 5, 1).run();
        assertEquals(List.of(List.of(d, "c", "m", 5)), got);
    }
}
