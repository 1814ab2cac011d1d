package app.platform.method;

/**
 * Stand-in for the Flutter embedding's method-call result: the one answer that a platform handler
 * gives to a call from Dart. The engine is not here; see README.md.
 */
public abstract class MethodResult {
    /** The result that this one hands its answers on to, when it wraps another; else null. */
    public Object delegate;

    public abstract void success(Object result);

    public abstract void error(String errorCode, String errorMessage, Object errorDetails);

    public abstract void notImplemented();
}
