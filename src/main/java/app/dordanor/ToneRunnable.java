/*
 * Runs one of two tone actions chosen by kind. Kind 0 switches the handler's steady tone through a
 * SteadyToneTask, which runAndLogFailure runs under a label such as "steady true". Any other kind
 * sends the flag to a ToneHolder's event sink.
 */
package app.dordanor;

import app.platform.common.EventSink;
import plugin.ToneHolder;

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
                WalkToSoundHandler handler = (WalkToSoundHandler) payload;
                boolean steady = flag;

                SteadyToneTask task = new SteadyToneTask(handler, steady);
                String message = "steady " + steady;
                WalkToSoundHandler.runAndLogFailure(message, task);
                break;
            }
            default: {
                ToneHolder holder = (ToneHolder) payload;
                EventSink sink = holder.sink;

                // With no sink attached, the flag is dropped rather than kept for later.
                if (sink == null) {
                    break;
                }
                sink.success(flag);
                break;
            }
        }
    }
}
