package runtime;

/** A component, or one of its dependencies, could not be created. */
public final class DependencyException extends RuntimeException {
    public DependencyException(Throwable cause) {
        super(cause);
    }
}
