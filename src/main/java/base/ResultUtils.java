package base;

import kotlin.Result;

/** Java's view of a kotlin.Result value: the exception of a failure, else null. */
public final class ResultUtils {
    private ResultUtils() {
    }

    public static Throwable exceptionOrNull(Object value) {
        return value instanceof Result.Failure ? ((Result.Failure) value).exception : null;
    }
}
