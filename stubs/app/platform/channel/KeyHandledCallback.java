package app.platform.channel;

/** Stand-in for the Flutter embedding's key-event callback: whether Dart handled the key. */
public interface KeyHandledCallback {
    void onKeyHandled(boolean handled);
}
