/*
 * Resume frame for the suspending BluetoothConnection.connect. It keeps the latest resume result
 * and the state label, then re-enters connect with itself so the call continues from its
 * suspension point.
 */
package bluetooth;

import connection.BluetoothConnection;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ConnectContinuation extends ContinuationImpl {
    public Object result;
    public final BluetoothConnection connection;
    public byte[] data;
    public int count;
    public int label;

    public ConnectContinuation(BluetoothConnection connection, Continuation completion) {
        super(completion);
        this.connection = connection;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The high bit marks a resumed call.
        this.label |= Integer.MIN_VALUE;
        return BluetoothConnection.connect(this.connection, this);
    }
}
