/*
 * Adapts one-argument callbacks to a few actions chosen by kind, each using the stored target
 * together with the argument: setting MainActivity's volume stream, failing or succeeding a method
 * result, forwarding a broadcast to a sensor source, or completing a completer.
 */
package app.dordanor;

import app.platform.channel.ContextHolder;

import com.fenronia.viewpoint2.MainActivity;

import kotlin.jvm.functions.Function1;

import app.platform.method.MethodResult;
import messaging.SensorSource;

import async.Completer;
import async.Options;

import kotlin.Unit;

import kotlin.jvm.internal.Intrinsics;

public final class Callback implements Function1<Object, Unit> {
    public final int kind;
    public final Object target;

    /**
     * The options argument is not stored; this constructor always builds kind 4, which falls to
     * the default branch.
     */
    public Callback(Completer completer, Options options) {
        this.kind = 4;
        this.target = completer;
    }

    public Callback(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Unit invoke(Object obj) {
        int i = this.kind;
        Unit unit = Unit.INSTANCE;
        Object obj2 = this.target;
        switch (i) {
            case 0:
                ((MainActivity) obj2).setVolumeControlStream(((Integer) obj).intValue());
                return unit;
            case 1:
                Exception error = (Exception) obj2;
                MethodResult it = (MethodResult) obj;
                Intrinsics.checkNotNullParameter(it, "it");
                // Kind 1 holds the exception as its target and reports its message under
                // REQUEST_FAILED.
                it.error("REQUEST_FAILED", error.getMessage(), null);
                return unit;
            case 2:
                MethodResult result = (MethodResult) obj;
                Intrinsics.checkNotNullParameter(result, "it");
                result.success("Bound to Ethernet. IPs: " + ((String) obj2));
                return unit;
            case 3:
                Object broadcast = obj;
                Intrinsics.checkNotNullParameter(broadcast, "broadcast");
                SensorSource sensorSource = (SensorSource) ((ContextHolder) obj2).sensorSource;
                // When the holder has no sensor source yet, the broadcast is dropped.
                if (sensorSource != null) {
                    sensorSource.invoke("receiveBroadcast", broadcast, null);
                }
                return unit;
            default:
                Completer it2 = (Completer) obj2;
                Throwable it3 = (Throwable) obj;
                // The completer is completed with null whatever throwable is passed in.
                it2.complete(null);
                return unit;
        }
    }
}
