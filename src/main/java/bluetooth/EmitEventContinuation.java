package bluetooth;

import connection.BluetoothConnection;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import java.util.Map;

public final class EmitEventContinuation extends Q1.g_2 implements Function2 {
    public final Object event;
    public final BluetoothConnection connection;

    public EmitEventContinuation(BluetoothConnection connection, Map event, O1.d_2 completion) {
        super(2, completion);
        this.connection = connection;
        this.event = event;
    }

    @Override
    public final O1.d_2 l(O1.d_2 completion, Object value) {
        // Fresh copy bound to the new completion; value is ignored.
        return new EmitEventContinuation(this.connection, (Map) this.event, completion);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((EmitEventContinuation) l((O1.d_2) obj2, (CoroutineScope) obj)).n(Unit.INSTANCE);
    }

    @Override
    public final Object n(Object result) {
        // A failed result is rethrown before emitting. emit only posts to the main thread, so n
        // returns before the event is delivered.
        ResultKt.throwOnFailure(result);
        ((EventStreamHandler) this.connection.dataHandler).emit(this.event);
        return Unit.INSTANCE;
    }
}
