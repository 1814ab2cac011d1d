package app.platform.common;

import app.platform.messenger.Messenger;

/** Stand-in for the Flutter embedding's event channel: a named stream from the platform to Dart. */
public final class EventChannel {
    public final Messenger messenger;
    public final String name;

    public EventChannel(Messenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(LocationStreamHandler handler) {
        messenger.streamHandlers.put(name, handler);
    }
}
