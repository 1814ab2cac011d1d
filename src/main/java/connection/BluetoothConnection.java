/*
 * Keeps one RFCOMM link to a Bluetooth device and turns its traffic into map events. connect is a
 * suspend state machine: it opens the socket and posts a status, then emits each chunk it reads on
 * the Default dispatcher. It stops when reading fails, when the stream ends or when running is
 * false, and then closes and posts DISCONNECTED. write runs on this object's IO scope, and close
 * serves both the failure path and the end-of-loop path.
 */
package connection;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import bluetooth.ConnectContinuation;
import bluetooth.EmitEventContinuation;
import bluetooth.PostEventContinuation;
import bluetooth.WriteBytesContinuation;

import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;

/**
 * One RFCOMM connection to a device. connect runs as a coroutine: it opens the socket, posts the
 * status, then sends each read as a data event until the connection closes.
 */
public final class BluetoothConnection {
    public final Object device;
    public final UUID uuid;
    public final Object dataHandler;
    public final Object statusHandler;
    public final CoroutineScope scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO());
    /**
     * These fields are volatile because connect, write and close may run on different threads, and
     * the read loop checks running on each pass.
     */
    public volatile boolean running;
    public volatile BluetoothSocket socket;
    public volatile InputStream inputStream;
    public volatile Object outputStream;

    public BluetoothConnection(BluetoothDevice device, UUID uuid, Object dataHandler, Object statusHandler) {
        this.device = device;
        this.uuid = uuid;
        this.dataHandler = dataHandler;
        this.statusHandler = statusHandler;
    }

    /** Writes the bytes in the background; a failed write sends WRITE_ERROR and closes. */
    public final void write(byte[] data) {
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new WriteBytesContinuation(this, data, null));
    }

    /** Ends the read loop and closes the socket; a second call does nothing more. */
    public final void close() {
        running = false;
        // The socket is moved to a local and the field is cleared first, so a repeated close finds
        // null and closes nothing twice.
        BluetoothSocket open = socket;
        socket = null;
        if (open != null) {
            try {
                open.close();
            } catch (IOException e) {
                // An IOException from closing is wrapped as a failure value and not rethrown, so
                // close does not throw it.
                ResultKt.createFailure(e);
            }
        }
    }

    /**
     * The status event's keys are isConnected, deviceAddress and status.
     */
    public final Map status(boolean isConnected, String status) {
        return MapsKt.mapOf(new Pair("isConnected", isConnected), new Pair("deviceAddress", ((BluetoothDevice) device).getAddress()), new Pair("status", status));
    }

    /** The suspend function connect(), written out: label 0 opens, 1 and 2 resume in the read loop, 3 ends. */
    public static Object connect(BluetoothConnection connection, Continuation completion) {
        ConnectContinuation cont;
        // A ConnectContinuation whose label has the sign bit set is reused with that bit removed,
        // so its label picks the resume point. Any other completion gets a new ConnectContinuation
        // wrapping it.
        if (completion instanceof ConnectContinuation && (((ConnectContinuation) completion).label & Integer.MIN_VALUE) != 0) {
            cont = (ConnectContinuation) completion;
            cont.label -= Integer.MIN_VALUE;
        } else {
            cont = new ConnectContinuation(connection, completion);
        }
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        switch (cont.label) {
            case 0: {
                ResultKt.throwOnFailure(cont.result);
                try {
                    // A failure to create the socket, connect or fetch the streams lands in the
                    // catch, which closes whatever was opened and posts CONNECTION_FAILED with the
                    // exception message.
                    BluetoothSocket opened = ((BluetoothDevice) connection.device).createRfcommSocketToServiceRecord(connection.uuid);
                    connection.socket = opened;
                    opened.connect();
                    connection.inputStream = opened.getInputStream();
                    connection.outputStream = opened.getOutputStream();
                } catch (IOException | SecurityException e) {
                    connection.close();
                    // Label 3 sends a resume after this post straight to the finished case.
                    cont.label = 3;
                    Object posted = post(connection, connection.status(false, "CONNECTION_FAILED: " + e.getMessage()), cont);
                    return posted == suspended ? suspended : Unit.INSTANCE;
                }
                // Label 1 makes a resume after the CONNECTED post fall through into the read loop.
                cont.label = 1;
                if (post(connection, connection.status(true, "CONNECTED"), cont) == suspended) {
                    return suspended;
                }
                break;
            }
            case 1:
            case 2:
                ResultKt.throwOnFailure(cont.result);
                break;
            case 3:
                ResultKt.throwOnFailure(cont.result);
                return Unit.INSTANCE;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        byte[] buffer = new byte[1024];
        while (connection.running) {
            try {
                // count is kept in the continuation so it survives a suspension. An IOException
                // here, or a count below zero at end of stream, leaves the loop.
                cont.count = connection.inputStream.read(buffer);
            } catch (IOException e) {
                break;
            }
            if (cont.count < 0) {
                break;
            }
            // Only the bytes read are copied: a read of 7 bytes yields a 7-byte array, so later
            // reads into buffer don't change an event already sent.
            cont.data = Arrays.copyOf(buffer, cont.count);
            Map event = MapsKt.mapOf(new Pair("deviceAddress", ((BluetoothDevice) connection.device).getAddress()), new Pair("data", cont.data));
            cont.label = 2;
            Object emitted = BuildersKt.withContext(Dispatchers.getDefault(), new EmitEventContinuation(connection, event, null), cont);
            if (emitted == suspended) {
                return suspended;
            }
        }
        connection.close();
        cont.label = 3;
        Object posted = post(connection, connection.status(false, "DISCONNECTED"), cont);
        return posted == suspended ? suspended : Unit.INSTANCE;
    }

    /**
     * Posts a status map through PostEventContinuation on the Default dispatcher and returns
     * whatever withContext returns, which may be the suspended marker.
     */
    public static Object post(BluetoothConnection connection, Map statusEvent, Continuation cont) {
        return BuildersKt.withContext(Dispatchers.getDefault(), new PostEventContinuation(connection, statusEvent, null), cont);
    }
}
