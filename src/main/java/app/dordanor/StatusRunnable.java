/*
 * Delivers a fixed reply to a method result when run, chosen by kind: bound to Wi-Fi, Wi-Fi
 * unavailable error, unbound to the default network, or bound to cellular.
 */
package app.dordanor;

import app.platform.method.MethodResult;

public final class StatusRunnable implements Runnable {
    public final int kind;
    public final MethodResult result;

    public StatusRunnable(MethodResult methodResult, int i) {
        this.kind = i;
        this.result = methodResult;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                this.result.success("Bound to Wi-Fi");
                return;
            case 1:
                this.result.error("UNAVAILABLE", "No Wi-Fi network available", null);
                return;
            case 2:
                this.result.success("Unbound from network, using default");
                return;
            // Any kind other than 0 to 2 reports the cellular binding.
            default:
                this.result.success("Bound to Cellular");
                return;
        }
    }
}
