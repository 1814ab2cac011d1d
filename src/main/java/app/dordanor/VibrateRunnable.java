/*
 * Performs a one-shot vibration of the given length through VibrateTask, with any failure logged
 * by runAndLogFailure under the label "vibrate".
 */
package app.dordanor;

public final class VibrateRunnable implements Runnable {
    public final WalkToSoundHandler owner;
    public final long durationMillis;

    public VibrateRunnable(WalkToSoundHandler owner, long durationMillis) {
        this.owner = owner;
        this.durationMillis = durationMillis;
    }

    @Override
    public final void run() {
        WalkToSoundHandler outer = owner;

        WalkToSoundHandler.runAndLogFailure("vibrate", new VibrateTask(outer, durationMillis));
    }
}
