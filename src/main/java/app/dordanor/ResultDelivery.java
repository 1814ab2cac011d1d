/*
 * Delivers a finished value to a method result on whichever thread runs it. Kind 0, built by
 * BackgroundTask, turns the outcome into either a success reply or a "diagnostics_failed" error
 * carrying the throwable's text. Kind 1 sends the map as a plain success.
 */
package app.dordanor;

import com.fenronia.viewpoint2.MainActivity;

import java.util.Map;

import base.ResultUtils;
import kotlin.ResultKt;
import app.platform.method.MethodResult;

public final class ResultDelivery implements Runnable {
    public final int kind;
    public final MethodResult callback;
    public final Object result;

    public ResultDelivery(WalkToSoundHandler handler, MethodResult callback, Map result) {
        this.kind = 1;
        this.callback = callback;
        this.result = result;
    }

    public ResultDelivery(MainActivity activity, Object result, MethodResult callback) {
        this.kind = 0;
        this.result = result;
        this.callback = callback;
    }

    @Override
    public final void run() {
        MethodResult callback = this.callback;
        Object result = this.result;

        switch (kind) {
            case 0:
                try {
                    Throwable error = ResultUtils.exceptionOrNull(result);
                    if (error == null) {
                        callback.success(result);
                    } else {
                        // The error's toString gives the class name plus the message, for example
                        // "java.io.IOException: timeout"; details stay null.
                        callback.error("diagnostics_failed", error.toString(), null);
                    }
                } catch (Throwable e) {
                    // An exception thrown by the reply itself is discarded rather than escaping
                    // onto the handler's thread.
                    ResultKt.createFailure(e);
                }
                return;
            default:
                try {
                    callback.success(result);
                } catch (Throwable e) {
                    ResultKt.createFailure(e);
                }
                return;
        }
    }
}
