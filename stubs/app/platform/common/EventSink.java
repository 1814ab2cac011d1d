package app.platform.common;

/** Stand-in for the Flutter embedding's event sink: where a stream's events go to Dart. */
public interface EventSink {
    void success(Object event);

    void error(String errorCode, String errorMessage);
}
