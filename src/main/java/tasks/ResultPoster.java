package tasks;

import com.fenronia.viewpoint2.MainActivity;

import app.platform.method.MethodResult;

import kotlin.jvm.functions.Function0;

/**
 * Runs on the UI thread. Kind 3 completes a network result that a reset left pending; any other
 * kind runs the action that it holds.
 */
public final class ResultPoster implements Runnable {
    public final MainActivity activity;
    public final Object target;
    public final int kind;

    public ResultPoster(MainActivity activity, Object target, int kind) {
        this.activity = activity;
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 3:
                ((MethodResult) target).error("CANCELLED", "The network request was reset", null);
                return;
            default:
                ((Function0) target).invoke();
                return;
        }
    }
}
