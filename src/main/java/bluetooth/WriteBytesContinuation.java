/*
 * Coroutine body that writes one byte array to the connection's output stream. create and invoke
 * copy the captured connection and data into a fresh instance and run it with Unit.
 */
package bluetooth;

import connection.BluetoothConnection;

import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function2;

import android.bluetooth.BluetoothDevice;

import kotlinx.coroutines.CoroutineScope;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

public final class WriteBytesContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final byte[] data;
    public final BluetoothConnection connection;

    public WriteBytesContinuation(BluetoothConnection connection, byte[] data, Continuation completion) {
        super(2, completion);
        this.connection = connection;
        this.data = data;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new WriteBytesContinuation(this.connection, this.data, completion);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((WriteBytesContinuation) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        OutputStream s;
        ResultKt.throwOnFailure(result);
        try {
            s = (OutputStream) connection.outputStream;
            // A null stream skips the write with no event and no error.
            if (s != null)
                s.write(data);
        } catch (IOException e) {
            // On an IOException it emits a disconnected map through dataHandler, with the device
            // address and status "WRITE_ERROR: " plus the message. That status becomes
            // "WRITE_ERROR: null" when the exception carries no message.
            Map errEvent = MapsKt.mapOf(new Pair[] { new Pair("isConnected", Boolean.FALSE), new Pair("deviceAddress", ((BluetoothDevice) connection.device).getAddress()), new Pair("status", "WRITE_ERROR: " + e.getMessage()) });
            EventStreamHandler h = (EventStreamHandler) connection.dataHandler;
            h.emit(errEvent);
            // close runs after emit has queued the event on the main thread.
            connection.close();
            return Unit.INSTANCE;
        }
        return Unit.INSTANCE;
    }
}
