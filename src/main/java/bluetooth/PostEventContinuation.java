/*
 * Coroutine body that posts one status event to the connection's status handler on the main
 * looper. It skips EventStreamHandler.emit and posts a DeliverTask directly, with a third argument
 * that differs from both values emit uses. create copies the captured connection and event, and
 * invoke runs a fresh copy with Unit.
 */
package bluetooth;

import app.platform.channel.DeliverTask;

import connection.BluetoothConnection;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import android.os.Handler;
import android.os.Looper;

import kotlinx.coroutines.CoroutineScope;

import java.util.Map;

public final class PostEventContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Object statusEvent;
    public final BluetoothConnection connection;

    public PostEventContinuation(BluetoothConnection connection, Map statusEvent, Continuation completion) {
        super(2, completion);
        this.connection = connection;
        this.statusEvent = statusEvent;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new PostEventContinuation(this.connection, (Map) this.statusEvent, completion);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((PostEventContinuation) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // A failed resume value is rethrown here, so nothing is posted.
        ResultKt.throwOnFailure(result);
        // statusHandler must be an EventStreamHandler, or the cast throws before posting.
        EventStreamHandler statusHandler = (EventStreamHandler) this.connection.statusHandler;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new DeliverTask(statusHandler, statusEvent, 7));
        return Unit.INSTANCE;
    }
}
