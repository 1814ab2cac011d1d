package app.dordanor;

import app.platform.common.EventSink;
import plugin.ToneHolder;

/**
 * Kind 0 switches the steady tone on the handler held in payload. Any other kind sends flag to the
 * holder's sink.
 */
public final class ToneRunnable implements Runnable {
    public final int kind;
    public final Object payload;
    public final boolean flag;

    public ToneRunnable(Object payload, boolean flag, int kind) {
        this.kind = kind;
        this.payload = payload;
        this.flag = flag;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                WalkToSoundHandler target = (WalkToSoundHandler) payload;
                WalkToSoundHandler handler = target;

                boolean flag = this.flag;
                boolean steady = flag;

                SteadyToneTask task = new SteadyToneTask(handler, steady);
                String message = "steady " + steady;
                // Failures are labelled "steady true" or "steady false".
                WalkToSoundHandler.runAndLogFailure(message, task);
                break;
            }
            default: {
                ToneHolder holder = (ToneHolder) payload;
                ToneHolder holderSink = holder;

                EventSink eventSink = holderSink.sink;
                boolean flag = this.flag;
                EventSink sink = eventSink;

                // With no sink attached, the value is dropped.
                if (sink == null) {
                    break;
                }
                boolean b = flag;
                sink.success(b);
                break;
            }
        }
    }
}
