package app.platform.channel;

/** Stand-in for the Flutter embedding's callback that takes a snapshot as PNG bytes, or its error. */
public interface SnapshotCallback {
    void onSuccess(byte[] png);

    void onError(SnapshotError error);
}
