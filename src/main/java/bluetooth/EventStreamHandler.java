/*
 * Holds the sink of an event stream while a listener is attached, and posts events to it on the
 * main looper. onListen stores the sink and onCancel clears it, the same way for every kind. emit
 * posts a DeliverTask that carries this handler and the event, with the task's third argument
 * chosen by kind. The sink is therefore read later on the main thread.
 */
package bluetooth;

import app.platform.channel.DeliverTask;
import app.platform.common.EventSink;
import app.platform.common.LocationStreamHandler;

import android.os.Handler;
import android.os.Looper;

public final class EventStreamHandler implements LocationStreamHandler {
    public final int kind;
    public EventSink eventSink;

    public EventStreamHandler(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onListen(Object arguments, EventSink events) {
        switch (kind) {
            case 0: eventSink = events; break;
            case 1: eventSink = events; break;
            default: eventSink = events; break;
        }
    }

    @Override
    public final void onCancel() {
        switch (kind) {
            case 0: eventSink = null; break;
            case 1: eventSink = null; break;
            default: eventSink = null; break;
        }
    }

    // Hands the event to the sink on the main thread.
    public void emit(Object event) {
        switch (kind) {
            case 0: {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new DeliverTask(this, event, 6));
                return;
            }
            default: {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new DeliverTask(this, event, 8));
                return;
            }
        }
    }
}
