package tracing;

import android.os.Trace;

/** Whether system tracing is on. */
public final class TraceCompat {
    private TraceCompat() {
    }

    public static boolean isEnabled() {
        return Trace.isEnabled();
    }
}
