/*
 * Vibrates once using the handler's lazily obtained vibrator, and does nothing when none is
 * available.
 */
package app.dordanor;

import android.os.VibrationEffect;
import android.os.Vibrator;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class VibrateTask implements Function0 {
    public final WalkToSoundHandler owner;
    public final long durationMillis;

    public VibrateTask(WalkToSoundHandler owner, long durationMillis) {
        this.owner = owner;
        this.durationMillis = durationMillis;
    }

    @Override
    public final Object invoke() {
        Vibrator vibrator = (Vibrator) owner.lazyVibrator.getValue();
        if (vibrator == null) return Unit.INSTANCE;

        long duration;
        long durationMillis = this.durationMillis;

        // The length is clamped to 1..1000 ms: 0 becomes 1, 5000 becomes 1000 and 300 stays 300.
        if (durationMillis < 1L) {
            duration = 1L;
        } else if (durationMillis > 1000L) {
            duration = 1000L;
        } else {
            duration = durationMillis;
        }

        // An amplitude of -1 is VibrationEffect.DEFAULT_AMPLITUDE.
        vibrator.vibrate(VibrationEffect.createOneShot(duration, -1));
        return Unit.INSTANCE;
    }
}
