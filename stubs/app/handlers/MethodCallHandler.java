package app.handlers;

import app.calls.MethodCall;
import app.platform.method.MethodResult;

/** Stand-in for the Flutter embedding's handler of method calls that come from Dart. */
public interface MethodCallHandler {
    void onMethodCall(MethodCall call, MethodResult result);
}
