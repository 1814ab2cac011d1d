package messaging;

import app.handlers.MethodCallHandler;
import app.platform.messenger.Messenger;
import app.platform.method.MethodResult;

/**
 * Stand-in for the Flutter embedding's method channel: Dart's calls on this name go to the handler
 * set here, and invoke sends a call the other way, to the Dart side's handler.
 */
public final class SensorSource {
    public final Messenger messenger;
    public final String name;

    public SensorSource(Messenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.platformHandlers.put(name, handler);
    }

    /** Calls method on the Dart side; result, when given, gets its answer. */
    public void invoke(String method, Object arguments, MethodResult result) {
        messenger.send(messenger.dartHandlers, name, method, arguments, result);
    }
}
