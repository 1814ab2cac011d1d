package app.platform.messenger;

import app.calls.MethodCall;
import app.handlers.MethodCallHandler;
import app.platform.common.EventSink;
import app.platform.common.LocationStreamHandler;
import app.platform.method.MethodResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Flutter engine's binary messenger. The engine and the Dart side are not here:
 * this hands each call or listen on a channel name to the handler registered for it, on the
 * caller's thread. The Dart side (the example, the tests) calls invokeMethod, listen and cancel,
 * and sets its own handlers with setDartHandler.
 */
public final class Messenger {
    public final Map<String, MethodCallHandler> platformHandlers = new HashMap<>();
    public final Map<String, MethodCallHandler> dartHandlers = new HashMap<>();
    public final Map<String, LocationStreamHandler> streamHandlers = new HashMap<>();

    /** A call from Dart to the platform handler of channel. */
    public void invokeMethod(String channel, String method, Object arguments, MethodResult result) {
        send(platformHandlers, channel, method, arguments, result);
    }

    /** Dart's handler for the calls that the platform makes on channel. */
    public void setDartHandler(String channel, MethodCallHandler handler) {
        dartHandlers.put(channel, handler);
    }

    /** Dart starts listening to the stream of channel. */
    public void listen(String channel, Object arguments, EventSink events) {
        LocationStreamHandler handler = streamHandlers.get(channel);
        if (handler == null) {
            events.error("NO_HANDLER", "no stream handler on " + channel);
        } else {
            handler.onListen(arguments, events);
        }
    }

    /** Dart stops listening to the stream of channel. */
    public void cancel(String channel) {
        LocationStreamHandler handler = streamHandlers.get(channel);
        if (handler != null) {
            handler.onCancel();
        }
    }

    public void send(Map<String, MethodCallHandler> handlers, String channel, String method, Object arguments, MethodResult result) {
        MethodCallHandler handler = handlers.get(channel);
        MethodResult reply = result != null ? result : new MethodResult() {
            @Override public void success(Object value) {}
            @Override public void error(String code, String message, Object details) {}
            @Override public void notImplemented() {}
        };
        if (handler == null) {
            reply.notImplemented();
        } else {
            handler.onMethodCall(new MethodCall(method, arguments), reply);
        }
    }
}
