package async;

/** Stand-in for an outside library's options, which Callback takes and ignores. */
public final class Options {
}
