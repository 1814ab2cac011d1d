/*
 * Runs audio cleanup for a WalkToSoundHandler, chosen by mode. Mode 0 releases its tracks and then
 * ends its handler thread, mode 1 only releases the tracks, and any other mode stops playback.
 * Release failures are caught and logged under the VP2WalkToSound tag instead of propagating.
 */
package app.dordanor;

import android.util.Log;

import base.ResultUtils;
import kotlin.Unit;
import kotlin.ResultKt;

public final class ReleaseTask implements Runnable {
    public final int mode;
    public final WalkToSoundHandler owner;

    public ReleaseTask(WalkToSoundHandler owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                WalkToSoundHandler handler = owner;
                Object outcome;
                try {
                    handler.releaseTracks();
                    outcome = Unit.INSTANCE;
                } catch (Throwable t) {
                    outcome = ResultKt.createFailure(t);
                }
                Throwable throwable = ResultUtils.exceptionOrNull(outcome);
                if (throwable != null) {
                    Log.w("VP2WalkToSound", "walk-to sound failed on dispose", throwable);
                }
                // The thread is quit even when the release failed. quitSafely lets messages that
                // are already due run first and drops later ones.
                handler.thread.quitSafely();
                return;
            }
            case 1: {
                WalkToSoundHandler handler = owner;
                Object outcome;
                try {
                    handler.releaseTracks();
                    outcome = Unit.INSTANCE;
                } catch (Throwable t) {
                    outcome = ResultKt.createFailure(t);
                }
                Throwable throwable = ResultUtils.exceptionOrNull(outcome);
                // A successful release logs nothing.
                if (throwable == null) return;
                Log.w("VP2WalkToSound", "walk-to sound failed on release", throwable);
                return;
            }
            default:
                owner.stopPlayback();
                return;
        }
    }
}
