package io.flutter.plugin.common;

/** Stand-in for the Flutter embedding's message channel: its reply callback is called here. */
public final class BasicMessageChannel {
    private BasicMessageChannel() {
    }

    /** Gets Dart's reply to a message. */
    public interface Reply<T> {
        void reply(T reply);
    }
}
