package app.platform.common;

/** Stand-in for the Flutter embedding's stream handler: Dart starts and ends listening to a stream. */
public interface LocationStreamHandler {
    void onListen(Object arguments, EventSink events);

    void onCancel();
}
