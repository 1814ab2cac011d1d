package app.dordanor;

import android.media.AudioTrack;
import android.os.Handler;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Switches the steady tone and re-arms its watchdog. */
public final class SteadyToneTask implements Function0 {
    public final WalkToSoundHandler owner;
    public final boolean steady;

    public SteadyToneTask(WalkToSoundHandler owner, boolean steady) {
        this.owner = owner;
        this.steady = steady;
    }

    @Override
    public final Object invoke() {
        WalkToSoundHandler outer = owner;
        Handler workerHandler = outer.workerHandler;
        ReleaseTask stopRunnable = outer.stopRunnable;

        // Drop the pending stop; it is posted again below while the tone plays.
        workerHandler.removeCallbacks(stopRunnable);
        if (!steady) {
            outer.stopPlayback();
        } else {
            AudioTrack track = outer.sineTrack;

            // With no track the call does nothing and no watchdog is posted.
            if (track != null) {
                // While the tone is already playing, only the watchdog is renewed and the track is
                // not restarted.
                if (!outer.playing) {
                    int playState = track.getPlayState();
                    // 1 is PLAYSTATE_STOPPED. A track in any other state is stopped before its
                    // static data is reloaded.
                    if (playState != 1) {
                        track.stop();
                    }
                    track.reloadStaticData();
                    // Loops frames 0 to 2205, and a count of -1 repeats without end.
                    track.setLoopPoints(0, 2205, -1);
                    track.play();
                    outer.playing = true;
                }
                // Re-armable: a live tone outlives any single
                // deadline, so the watchdog only fires if the
                // renewals stop.
                workerHandler.postDelayed(stopRunnable, 2500L);
            }
        }
        return Unit.INSTANCE;
    }
}
