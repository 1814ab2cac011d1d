/*
 * Wraps one call to BluetoothConnection.connect as a two-argument suspend block, so it can be
 * launched in a coroutine scope and resumed when connect suspends. invoke builds a fresh copy
 * through create and starts it with Unit. invokeSuspend then moves from label 0 to label 1 around
 * the call.
 */
package bluetooth;

import connection.BluetoothConnection;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

/** The background block that ConnectDeviceHandler launches: runs the connection until it ends. */
public final class ConnectBlock extends SuspendLambda implements Function2<Object, Object, Object> {
    public final BluetoothConnection connection;
    public int label;

    public ConnectBlock(BluetoothConnection connection, Continuation completion) {
        super(2, completion);
        this.connection = connection;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new ConnectBlock(this.connection, completion);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ConnectBlock) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        switch (label) {
            case 0:
                ResultKt.throwOnFailure(result);
                label = 1;
                // Label is set to 1 before the call so that, if connect suspends, the later resume
                // lands in case 1, which only rethrows a failure and finishes.
                if (BluetoothConnection.connect(connection, this) == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                    return IntrinsicsKt.getCOROUTINE_SUSPENDED();
                }
                return Unit.INSTANCE;
            case 1:
                ResultKt.throwOnFailure(result);
                return Unit.INSTANCE;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
    }
}
