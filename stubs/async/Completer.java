package async;

/** Stand-in for an outside library's completer: completes once with a value. */
public final class Completer {
    public boolean completed;
    public Object value;

    public void complete(Object value) {
        if (!completed) {
            completed = true;
            this.value = value;
        }
    }
}
