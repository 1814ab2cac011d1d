/*
 * Coroutine body that forwards one event map to the connection's data handler. create copies the
 * captured connection and event into a fresh instance for each start. invoke builds that instance
 * and runs it at once with Unit as the resume value.
 */
package bluetooth;

import connection.BluetoothConnection;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import java.util.Map;

public final class EmitEventContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Object event;
    public final BluetoothConnection connection;

    public EmitEventContinuation(BluetoothConnection connection, Map event, Continuation completion) {
        super(2, completion);
        this.connection = connection;
        this.event = event;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new EmitEventContinuation(this.connection, (Map) this.event, completion);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((EmitEventContinuation) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // A failed result is rethrown before emitting. emit only posts to the main thread, so
        // invokeSuspend returns before the event is delivered.
        ResultKt.throwOnFailure(result);
        ((EventStreamHandler) this.connection.dataHandler).emit(this.event);
        return Unit.INSTANCE;
    }
}
