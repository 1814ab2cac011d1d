/*
 * Runs one of two queued jobs chosen by kind, using four untyped slots whose meaning depends on
 * that kind. Kind 0 runs a supplier on the calling thread, then posts its value or its captured
 * failure through a handler as a ResultDelivery. Any other kind forwards an error triple to the
 * delegate of a method result.
 */
package app.dordanor;

import android.os.Handler;

import com.fenronia.viewpoint2.MainActivity;

import kotlin.ResultKt;
import kotlin.jvm.functions.Function0;
import app.platform.method.MethodResult;

public final class BackgroundTask implements Runnable {
    public final int kind;
    public final Object first, second, third, fourth;

    /**
     * Slot order matters. Kind 0 expects activity, handler, supplier and result; other kinds
     * expect result, code, message and details.
     */
    public BackgroundTask(Object first, Object second, Object third, Object fourth, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                MainActivity activity = (MainActivity) first;
                Handler handler = (Handler) second;
                Function0 task = (Function0) third;
                MethodResult result = (MethodResult) fourth;
                Object outcome;
                try {
                    outcome = task.invoke();
                } catch (Throwable e) {
                    // Wrapping the throwable as a failure value keeps it off this thread, and
                    // ResultDelivery later turns it into an error reply.
                    outcome = ResultKt.createFailure(e);
                }
                // The outcome is handed back on the handler's thread.
                handler.post(new ResultDelivery(activity, outcome, result));
                return;
            }
            default: {
                MethodResult result = (MethodResult) first;
                String code = (String) second;
                String message = (String) third;
                Object details = fourth;
                MethodResult gated = (MethodResult) result.delegate;

                gated.error(code, message, details);
                return;
            }
        }
    }
}
