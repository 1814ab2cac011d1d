package app.platform.channel;

import android.util.Log;

import app.dordanor.ResultDelivery;
import app.dordanor.WalkToSoundHandler;
import app.dordanor.ZipResultAction;
import app.platform.common.EventSink;
import app.platform.method.MethodResult;

import base.ResultUtils;

import bluetooth.EventStreamHandler;

import com.fenronia.viewpoint2.MainActivity;

import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;

import java.util.Map;

/**
 * Deferred work chosen by kind. The activity form (kind 0) runs a network callback with the result
 * that it took; 2 builds the walk-to sound tracks and answers the prepare call, 3 restarts a named
 * cue, and 6, 7 and 8 hand an event to a stream handler's sink, if Dart listens.
 */
public final class DeliverTask implements Runnable {
    public final int kind;
    public final Object owner;
    public final Object payload;

    public DeliverTask(MainActivity activity, Function1 callback, MethodResult result) {
        this.kind = 0;
        this.owner = callback;
        this.payload = result;
    }

    public DeliverTask(Object owner, Object payload, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ((Function1) owner).invoke(payload);
                return;
            case 2: {
                WalkToSoundHandler handler = (WalkToSoundHandler) owner;
                Object outcome;
                try {
                    handler.prepareTracks();
                    outcome = Unit.INSTANCE;
                } catch (Throwable t) {
                    outcome = ResultKt.createFailure(t);
                }
                Throwable error = ResultUtils.exceptionOrNull(outcome);
                Map answer;
                if (error == null) {
                    answer = MapsKt.mapOf(new Pair("ok", Boolean.TRUE));
                } else {
                    Log.w("VP2WalkToSound", "walk-to sound failed on prepare", error);
                    answer = MapsKt.mapOf(new Pair("ok", Boolean.FALSE), new Pair("error", error.toString()));
                }
                // The answer goes back on the main thread, as the channel expects.
                handler.mainHandler.post(new ResultDelivery(handler, (MethodResult) payload, answer));
                return;
            }
            case 3:
                WalkToSoundHandler.runAndLogFailure("play " + payload, new ZipResultAction(owner, (String) payload, 2));
                return;
            default: {
                EventSink sink = ((EventStreamHandler) owner).eventSink;
                if (sink != null) {
                    sink.success(payload);
                }
                return;
            }
        }
    }
}
