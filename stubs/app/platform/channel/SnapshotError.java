package app.platform.channel;

/** Stand-in for the Flutter embedding's error of a snapshot that could not be taken. */
public final class SnapshotError {
    public final String code;
    public final String message;
    public final Object details;

    public SnapshotError(String code, String message, Object details) {
        this.code = code;
        this.message = message;
        this.details = details;
    }
}
