/*
 * Plays short navigation cue sounds and a sine clip in response to channel method calls, with
 * audio work posted to one background handler thread. onMethodCall decodes each call's argument,
 * posts a task to the worker handler and usually replies at once; prepare instead hands the result
 * to the posted task. prepareTracks builds every clip with buildTone and createTrack and stores
 * them only when all succeed, while releaseTracks and stopPlayback undo that state. The tracks,
 * sineTrack and playing fields are the state these methods share, and prepareTracks reuses them
 * only when both track fields are set.
 */
package app.dordanor;

import app.platform.channel.DeliverTask;
import app.handlers.MethodCallHandler;
import app.calls.MethodCall;
import app.platform.method.MethodResult;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import base.ResultUtils;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import app.strings.ShareUtils;
import kotlin.ResultKt;
import kotlin.math.MathKt;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Map;

/**
 * Walk-to cue sounds: short synthesized tones ("tick", "onLine", "stop", "lost") plus a
 * sine track, driven by platform channel calls. Audio work is posted to a dedicated
 * handler thread.
 */
public final class WalkToSoundHandler implements MethodCallHandler {
    public final Context context;
    public final Callback callback;

    /**
     * Started in the constructor; workerHandler is bound to its looper, so posted tasks run one at
     * a time in posting order.
     */
    public final HandlerThread thread;
    public final Handler workerHandler;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Lazy lazyVibrator = LazyKt.lazy(new VibratorLookup(this, 0));
    /**
     * stopPlayback removes this exact instance from the worker queue, so a pending post of it is
     * cancelled.
     */
    public final ReleaseTask stopRunnable = new ReleaseTask(this, 2);

    /**
     * Holds a Map from cue name (tick, onLine, stop, lost) to its track, or null before preparing
     * and after release.
     */
    public Object tracks;
    public AudioTrack sineTrack;
    /**
     * Cleared by stopPlayback and prepareTracks; pause and stop are only attempted while it is
     * true.
     */
    public boolean playing;

    public WalkToSoundHandler(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
        HandlerThread handlerThread = new HandlerThread("vp2-walk-to-sound");
        handlerThread.start();
        this.thread = handlerThread;
        this.workerHandler = new Handler(handlerThread.getLooper());
    }

    /** Runs the action and logs, instead of throwing, any failure. */
    public static void runAndLogFailure(String operation, Function0 action) {
        Object obj;
        try {
            // The action's return value only tells success from failure; a thrown Throwable
            // becomes a failure result whose exception is logged with the operation name.
            obj = action.invoke();
        } catch (Throwable th) {
            obj = ResultKt.createFailure(th);
        }
        Throwable th2 = ResultUtils.exceptionOrNull(obj);
        if (th2 != null) {
            Log.w("VP2WalkToSound", "walk-to sound failed on " + operation, th2);
        }
    }

    /**
     * Synthesizes 16-bit PCM at 22050 Hz from the segments; a segment with no frequency is
     * silence, and each tone fades in and out over up to 88 samples.
     */
    public static short[] buildTone(ToneSegment... toneSegments) {
        // First pass sizes the buffer: each segment gets durationMs*22050/1000 samples, truncated,
        // e.g. 35 ms gives 771 samples; durations must stay below about 97,000 ms for the int
        // product to fit.
        int totalSamples = 0;
        for (ToneSegment segment : toneSegments) {
            totalSamples += (segment.durationMs * 22050) / 1000;
        }
        short[] out = new short[totalSamples];
        int offset = 0;
        for (ToneSegment segment2 : toneSegments) {
            int duration = segment2.durationMs;
            double freq = segment2.frequencyHz;
            int segmentSamples = (duration * 22050) / 1000;
            // Silent segments write nothing and keep the array's zero default; only the offset
            // moves on.
            if (freq > 0.0d) {
                // Ramp is capped at half the segment so the fades meet at most in the middle, e.g.
                // 771 samples gives min(88, 385) = 88; a 1-sample segment is clamped up to 1.
                int ramp = Math.min(88, segmentSamples / 2);
                if (ramp < 1) {
                    ramp = 1;
                }
                for (int i = 0; i < segmentSamples; i++) {
                    double envelope = 1.0d;
                    // Distance to the nearer end of the segment: the first and last samples get
                    // envelope 0, rising linearly to full level after ramp samples.
                    int edge = Math.min(i, (segmentSamples - 1) - i);
                    if (edge < ramp) {
                        envelope = (double) edge / ramp;
                    }
                    // Phase is 2π·freq·i/22050 and restarts at each segment; level times 32767
                    // sets the peak, so levels up to 1.0 stay within short range.
                    out[offset + i] = (short) MathKt.roundToInt(((Math.sin(((freq * 6.283185307179586d) * i) / 22050) * segment2.level) * envelope) * 32767);
                }
            }
            offset += segmentSamples;
        }
        return out;
    }

    /**
     * Builds a track sized to hold the whole clip, two bytes per 16-bit sample, writes the samples
     * once and returns it; any failure after construction throws and leaves cleanup to the caller.
     */
    public static AudioTrack createTrack(short[] pcm, ArrayList<AudioTrack> created) {
        AudioTrack build = new AudioTrack.Builder().setAudioAttributes(new AudioAttributes.Builder().setUsage(12).setContentType(4).build()).setAudioFormat(new AudioFormat.Builder().setEncoding(2).setSampleRate(22050).setChannelMask(4).build()).setTransferMode(0).setBufferSizeInBytes(pcm.length * 2).build();
        Intrinsics.checkNotNullExpressionValue(build, "build(...)");
        // Registered before the checks so the caller's list holds this track and can release it
        // even if the state check or write below throws.
        created.add(build);
        int state = build.getState();
        // Any state other than 1 or 2 is rejected.
        if (state != 2) {
            if (state != 1) {
                throw new IllegalStateException(ShareUtils.concat("audio track state ", build.getState()));
            }
        }
        int written = build.write(pcm, 0, pcm.length);
        // A short write counts as failure, e.g. writing 500 of 771 samples throws.
        if (written != pcm.length) {
            throw new IllegalStateException("wrote " + written + " of " + pcm.length + " samples");
        }
        return build;
    }

    /**
     * Cancels a pending stopRunnable, then, only if playing, clears the flag and pauses and stops
     * the sine track; each call has its own try so stop still runs when pause throws, and both
     * failures are discarded.
     */
    public final void stopPlayback() {
        workerHandler.removeCallbacks(stopRunnable);
        if (playing) {
            playing = false;
            AudioTrack audioTrack = sineTrack;
            if (audioTrack != null) {
                try {
                    audioTrack.pause();
                } catch (Throwable th) {
                    ResultKt.createFailure(th);
                }
                try {
                    audioTrack.stop();
                } catch (Throwable th2) {
                    ResultKt.createFailure(th2);
                }
            }
        }
    }

    @Override
    public final void onMethodCall(MethodCall methodCall, MethodResult methodResult) {
        Boolean steadyArg;
        Intrinsics.checkNotNullParameter(methodCall, "call");
        Object arg = methodCall.arguments;
        String str = (String) methodCall.method;
        if (str != null) {
            Handler handler = workerHandler;
            // Dispatch matches hashCode first and then confirms with equals, so a hash collision
            // falls through to notImplemented.
            switch (str.hashCode()) {
                case -892381166:
                    if (str.equals("steady")) {
                        if (arg instanceof Boolean) {
                            steadyArg = (Boolean) arg;
                        } else {
                            steadyArg = null;
                        }
                        // A missing or non-Boolean argument counts as false.
                        boolean steady = steadyArg != null ? steadyArg.booleanValue() : false;
                        handler.post(new ToneRunnable(this, steady, 0));
                        methodResult.success(null);
                        return;
                    }
                    break;

                case -318370553:
                    if (str.equals("prepare")) {
                        // The volume key callback runs on the calling thread before posting; the
                        // reply is left to the posted DeliverTask, which receives methodResult, so
                        // no success is sent here.
                        setVolumeKeys(3);
                        handler.post(new DeliverTask(this, methodResult, 2));
                        return;
                    }
                    break;

                case 3443508:
                    if (str.equals("play")) {
                        // A non-String argument is passed on as null.
                        String str2 = arg instanceof String ? (String) arg : null;
                        handler.post(new DeliverTask(this, str2, 3));
                        methodResult.success(null);
                        return;
                    }
                    break;

                case 451310959:
                    if (str.equals("vibrate")) {
                        Number number2 = arg instanceof Number ? (Number) arg : null;
                        // Defaults to 250 when the argument is missing or not a Number; longValue
                        // truncates fractions, e.g. 120.7 becomes 120.
                        long longValue = number2 != null ? number2.longValue() : 250L;
                        handler.post( new VibrateRunnable(this, longValue));
                        methodResult.success(null);
                        return;
                    }
                    break;

                case 1090594823:
                    if (str.equals("release")) {
                        // The callback gets Integer.MIN_VALUE here, against 3 for prepare, before
                        // the release task is posted.
                        setVolumeKeys(Integer.MIN_VALUE);
                        handler.post(new ReleaseTask(this, 1));
                        methodResult.success(null);
                        return;
                    }
                    break;

            }
        }
        // Reached for a null method name, an unknown name, or a hash match whose equals check
        // fails.
        methodResult.notImplemented();
    }

    /**
     * Forwards the stream value to the callback; a throw is caught and logged rather than passed
     * to the channel caller.
     */
    public final void setVolumeKeys(int stream) {
        Object obj;
        try {
            callback.invoke(stream);
            obj = Unit.INSTANCE;
        } catch (Throwable th) {
            obj = ResultKt.createFailure(th);
        }
        Throwable th2 = ResultUtils.exceptionOrNull(obj);
        if (th2 != null) {
            Log.w("VP2WalkToSound", "walk-to could not set the volume keys", th2);
        }
    }

    public final void prepareTracks() {
        // Existing tracks are reused only when both fields are set; a half-built state is released
        // and rebuilt.
        if (tracks != null && sineTrack != null) {
            return;
        }

        releaseTracks();
        ArrayList<AudioTrack> arrayList = new ArrayList<>();
        try {
            // Tick is one 35 ms tone. The longest clip, lost, is 160+110+160 = 430 ms.
            AudioTrack build = createTrack(buildTone(new ToneSegment(1500.0d, 0.9d, 35)), arrayList);
            // onLine clip: 60 ms at 1500 Hz, a 30 ms gap, then 90 ms at 2000 Hz, giving 1323 + 661
            // + 1984 = 3968 samples.
            AudioTrack build2 = createTrack(buildTone(new ToneSegment(1500.0d, 0.8d, 60), new ToneSegment(0.0d, 0.0d, 30), new ToneSegment(2000.0d, 0.8d, 90)), arrayList);
            AudioTrack build3 = createTrack(buildTone(new ToneSegment(1320.0d, 0.8d, 110), new ToneSegment(0.0d, 0.0d, 40), new ToneSegment(1760.0d, 0.8d, 220)), arrayList);
            // In samples, lost is 3528 + 2425 + 3528 = 9481.
            AudioTrack build4 = createTrack(buildTone(new ToneSegment(520.0d, 0.9d, 160), new ToneSegment(0.0d, 0.0d, 110), new ToneSegment(520.0d, 0.9d, 160)), arrayList);
            // 100 ms of a 1500 Hz sine at 0.6 amplitude
            double d = 9424.77796076938d;
            // d equals 2π·1500, so sample i is sin(2π·1500·i/22050); 2205 samples span exactly 150
            // cycles.
            short[] sine = new short[2205];
            for (int i = 0; i < 2205; i++) {
                sine[i] = (short) MathKt.roundToInt(Math.sin((i * d) / 22050) * 0.6d * 32767);
            }
            Map mapOf = MapsKt.mapOf(new Pair("tick", build), new Pair("onLine", build2), new Pair("stop", build3), new Pair("lost", build4));
            // The sine track is created last, after the map; if it fails, the catch releases the
            // four cue tracks as well.
            AudioTrack create = createTrack(sine, arrayList);
            // Fields are assigned only after all five tracks exist, so a failure leaves tracks and
            // sineTrack null from the earlier releaseTracks.
            this.tracks = mapOf;
            this.sineTrack = create;
            this.playing = false;
        } catch (Throwable th) {
            // Releases every track built so far, ignoring release errors, then rethrows the
            // original failure.
            for (AudioTrack track : arrayList) {
                try {
                    track.release();
                } catch (Throwable th2) {
                    ResultKt.createFailure(th2);
                }
            }
            throw th;
        }
    }

    public final void releaseTracks() {
        // The sine track is stopped first so it is no longer playing when released.
        stopPlayback();
        Map<String, AudioTrack> map = (Map) tracks;
        if (map != null) {
            for (AudioTrack track : map.values()) {
                try {
                    track.release();
                } catch (Throwable th) {
                    ResultKt.createFailure(th);
                }
            }
        }
        // Fields are nulled even if a release threw, so the next prepareTracks call rebuilds.
        this.tracks = null;
        AudioTrack audioTrack = this.sineTrack;
        if (audioTrack != null) {
            try {
                audioTrack.release();
            } catch (Throwable th2) {
                ResultKt.createFailure(th2);
            }
        }
        this.sineTrack = null;
    }
}
