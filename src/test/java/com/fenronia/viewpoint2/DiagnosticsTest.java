/*
 * Robolectric tests for the diagnostics the activity answers on "vp2_channel" and for how
 * DiagnosticsCollector reads exit traces. call invokes a method and polls for up to about five
 * seconds, idling the main looper, since answers may arrive later. A null answer is stored as
 * "null" so it differs from no answer, and an error is stored as its code and message. addExit
 * records an exit for the app's own process with the given trace; block runs a new collector
 * directly and returns its mainThread lines.
 */
package com.fenronia.viewpoint2;

import static android.app.ApplicationExitInfo.REASON_ANR;
import static android.app.ApplicationExitInfo.REASON_CRASH_NATIVE;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import app.dordanor.DiagnosticsCollector;
import app.platform.method.MethodResult;
import java.io.*;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivityManager.ApplicationExitInfoBuilder;
import sorting.KindComparator;

@RunWith(RobolectricTestRunner.class)
public class DiagnosticsTest {
    final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();

    Object[] call(String method) throws InterruptedException {
        Object[] out = new Object[1];
        a.messenger.invokeMethod("vp2_channel", method, null, new MethodResult() {
            // Storing null as "null" lets the polling loop stop on a real null answer.
            public void success(Object r) { out[0] = r == null ? "null" : r; }
            public void error(String c, String m, Object d) { out[0] = new String[] {c, m}; }
            public void notImplemented() {}
        });
        for (int i = 0; i < 500 && out[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return out;
    }

    void addExit(int reason, InputStream trace) {
        shadowOf(a.getSystemService(ActivityManager.class)).addApplicationExitInfo(ApplicationExitInfoBuilder.newBuilder()
            .setProcessName(a.getPackageName()).setReason(reason).setDescription("d").setTraceInputStream(trace).build());
    }

    void addExit(int reason, String trace) {
        addExit(reason, new ByteArrayInputStream(trace.getBytes()));
    }

    List<?> block() {
        return (List<?>) ((Map<?, ?>) new DiagnosticsCollector(a, 0).invoke()).get("mainThread");
    }

    @Test
    public void getDiagnosticsAnswersSnapshot() throws Exception {
        a.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50));
        Map<?, ?> m = (Map<?, ?>) call("getDiagnostics")[0];
        assertEquals(35, m.get("sdk"));
        assertEquals(90, m.get("batteryLevel"));
        assertTrue(m.get("cpuMaxKhz") instanceof List);
    }

    @Test
    public void getLastExitAnswersNullThenNewestRecord() throws Exception {
        // With no exit records, getLastExit answers null.
        assertEquals("null", call("getLastExit")[0]);
        addExit(REASON_ANR, "\"main\" prio=5\n  at A.b(A.java:1)\n");
        Map<?, ?> m = (Map<?, ?>) call("getLastExit")[0];
        assertEquals(REASON_ANR, m.get("reason"));
        assertEquals("d", m.get("description"));
        // Thread lines come back with their leading spaces trimmed, and the trailing newline adds
        // no empty line.
        assertEquals(asList("\"main\" prio=5", "at A.b(A.java:1)"), m.get("mainThread"));
    }

    @Test
    public void traceBlockRules() {
        // Only the block that starts at the "main" header is kept, up to the blank line: the
        // Signal block and the line after the blank are dropped.
        addExit(REASON_ANR, "\"Signal\" x\n  at S.s\n\n\"main\" y\n  at M.m\n\n  at Other.o\n");
        assertEquals(asList("\"main\" y", "at M.m"), block());
        StringBuilder t = new StringBuilder("\"main\"\n");
        for (int i = 0; i < 40; i++) t.append("  at F.f").append(i).append('\n');
        addExit(REASON_ANR, t.toString());
        // Each block() reads the newest record; this 41-line main block is cut to the activity's
        // retryLimit lines.
        assertEquals(a.retryLimit, block().size());
        addExit(REASON_CRASH_NATIVE, "\"main\"\n at N.n\n");
        // A native-crash record gives an empty list even though its trace holds a main block.
        assertEquals(Collections.emptyList(), block());
    }

    @Test
    public void unreadableTraceAnswersDiagnosticsFailed() throws Exception {
        addExit(REASON_ANR, new InputStream() {
            // Every read throws, so reading the trace fails.
            public int read() throws IOException { throw new IOException("boom"); }
        });
        String[] e = (String[]) call("getLastExit")[0];
        assertEquals("diagnostics_failed", e[0]);
        // The error code is diagnostics_failed and its message carries the IOException's text.
        assertTrue(e[1].contains("boom"));
    }

    @Test
    public void policyDirsSortByNumber() {
        List<File> dirs = new ArrayList<>(asList(new File("policy10"), new File("policy4"), new File("policy0")));
        dirs.sort(new KindComparator(1));
        // Expected numeric order puts policy4 before policy10, unlike plain string order.
        assertEquals(asList(new File("policy0"), new File("policy4"), new File("policy10")), dirs);
    }
}
