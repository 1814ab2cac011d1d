/*
 * Robolectric tests for the "vp2_walk_to_sound" handler, reached as the activity's scheduler,
 * which does its work on its own looper thread. Track extends the sample-counting shadow and logs
 * static reloads and loop settings. start clears both static records, which would otherwise carry
 * over between tests. call invokes a method and then idles the worker looper and the main looper,
 * so both the work and the answer are done before asserting; idle(ms) also moves the worker's
 * clock forward for timed steps such as the watchdog.
 */
package com.fenronia.viewpoint2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioTrack;
import android.os.Looper;
import android.os.Vibrator;
import app.dordanor.ToneSegment;
import app.dordanor.WalkToSoundHandler;
import app.platform.method.MethodResult;
import java.time.Duration;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WalkToSoundTest.Track.class)
public class WalkToSoundTest {
    @Implements(AudioTrack.class)
    public static class Track extends PcmAudioTrackShadow {
        static final List<String> calls = new ArrayList<>();
        @Implementation protected int native_reload_static() { calls.add("reload"); return 0; }
        /**
         * Logs start, end and loop count as one string, e.g. "0 2205 -1".
         */
        @Implementation protected int native_set_loop(int s, int e, int n) { calls.add(s + " " + e + " " + n); return 0; }
    }

    MainActivity a;
    WalkToSoundHandler h;
    List<Object> answers = new ArrayList<>();

    @Before public void start() {
        PcmAudioTrackShadow.samplesWritten.clear();
        Track.calls.clear();
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        h = a.scheduler;
    }

    void call(String method, Object arg) {
        a.messenger.invokeMethod("vp2_walk_to_sound", method, arg, new MethodResult() {
            public void success(Object r) { answers.add(r); }
            public void error(String c, String m, Object d) { answers.add(c); }
            public void notImplemented() { answers.add("notImplemented"); }
        });
        idle(0);
    }

    void idle(long ms) {
        // idleFor runs worker tasks due within ms of its looper clock; the main-looper idle then
        // delivers answers posted there.
        shadowOf(h.thread.getLooper()).idleFor(Duration.ofMillis(ms));
        shadowOf(Looper.getMainLooper()).idle();
    }

    AudioTrack track(String name) { return ((Map<String, AudioTrack>) h.tracks).get(name); }

    /**
     * Throws if the track never received samples, since the map then has no entry for it.
     */
    int samples(AudioTrack t) { return PcmAudioTrackShadow.samplesWritten.get(t); }

    long vibrated(Object ms) {
        call("vibrate", ms);
        // Returns the duration of the last vibration recorded by the shadow vibrator.
        return shadowOf(a.getSystemService(Vibrator.class)).getMilliseconds();
    }

    @Test public void prepareBuildsTracksThenAnswers() {
        call("prepare", null);
        assertEquals(Collections.singletonMap("ok", true), answers.get(0));
        // 3 is AudioManager.STREAM_MUSIC.
        assertEquals(3, a.getVolumeControlStream());
        // Sample counts are the summed segment lengths; from buildTone's numbers the rate is 22050
        // Hz, so the 2205-sample sine is 100 ms.
        assertEquals(771, samples(track("tick")));
        assertEquals(1323 + 661 + 1984, samples(track("onLine")));
        assertEquals(2425 + 882 + 4851, samples(track("stop")));
        assertEquals(3528 + 2425 + 3528, samples(track("lost")));
        assertEquals(2205, samples(h.sineTrack));
    }

    @Test public void playRestartsNamedTrack() {
        call("prepare", null);
        call("play", "tick");
        call("play", "tick");
        call("play", "nope");
        // Each play of a known name reloads its static data; the unknown name reloads nothing.
        assertEquals(Arrays.asList("reload", "reload"), Track.calls);
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, track("tick").getPlayState());
        // Playing tick leaves the other tracks stopped.
        assertEquals(AudioTrack.PLAYSTATE_STOPPED, track("lost").getPlayState());
    }

    @Test public void steadyLoopsSineUntilFalse() {
        call("prepare", null);
        call("steady", true);
        // steady reloads the sine track, then loops its whole 2205-sample buffer with count -1.
        assertEquals(Arrays.asList("reload", "0 2205 -1"), Track.calls);
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, h.sineTrack.getPlayState());
        call("steady", false);
        assertEquals(AudioTrack.PLAYSTATE_STOPPED, h.sineTrack.getPlayState());
    }

    @Test public void watchdogStopsSteady2500msAfterLastRenewal() {
        call("prepare", null);
        call("steady", true);
        idle(2000);
        call("steady", true);
        // The renewal at 2000 ms starts a new 2500 ms window, so the sine still plays at 2499 ms
        // and stops at 2500.
        idle(2499);
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, h.sineTrack.getPlayState());
        // A renewal while playing adds no reload or loop call.
        assertEquals(2, Track.calls.size());
        idle(1);
        assertEquals(AudioTrack.PLAYSTATE_STOPPED, h.sineTrack.getPlayState());
    }

    @Test public void vibrate5000Vibrates1000() {
        // Durations above 1000 ms are cut to 1000.
        assertEquals(1000, vibrated(5000));
    }

    @Test public void vibrateClampsAndDefaults() {
        // 0 is raised to 1, a Long value is accepted, and a non-number falls back to 250.
        assertEquals(1, vibrated(0));
        assertEquals(1000, vibrated(1000L));
        assertEquals(250, vibrated("x"));
    }

    @Test public void releaseReleasesTracks() {
        call("prepare", null);
        AudioTrack tick = track("tick"), sine = h.sineTrack;
        call("release", null);
        assertEquals(AudioTrack.STATE_UNINITIALIZED, tick.getState());
        assertEquals(AudioTrack.STATE_UNINITIALIZED, sine.getState());
        assertNull(h.tracks);
        // Integer.MIN_VALUE is AudioManager.USE_DEFAULT_STREAM_TYPE, so release gives the volume
        // keys back to the default.
        assertEquals(Integer.MIN_VALUE, a.getVolumeControlStream());
    }

    @Test public void unknownMethodIsNotImplemented() {
        call("nope", null);
        // A null method name is also answered notImplemented.
        call(null, null);
        assertEquals(Arrays.asList("notImplemented", "notImplemented"), answers);
    }

    @Test public void buildToneRampsEachToneAndKeepsSilence() {
        // 5512.5 Hz: sin is 0, 1, 0, -1 at samples 0..3
        short[] pcm = WalkToSoundHandler.buildTone(new ToneSegment(5512.5, 1, 20),
            new ToneSegment(0, 0.9, 10), new ToneSegment(5512.5, 0.25, 4));
        // At 22050 Hz the segments are 20 ms = 441 samples, 10 ms = 220 (220.5 truncated) and 4 ms
        // = 88 (88.2 truncated).
        assertEquals(441 + 220 + 88, pcm.length);
        // The first tone ramps over 88 samples at each end: pcm[1] = 32767 / 88 ≈ 372, pcm[45] =
        // 32767 · 45 / 88 ≈ 16756, and full scale by pcm[89].
        assertEquals(372, pcm[1]);
        assertEquals(16756, pcm[45]);
        assertEquals(32767, pcm[89]);
        // pcm[439] is one sample from the tone's end with sin -1, so it is the mirrored -372.
        assertEquals(-372, pcm[439]);
        for (int i = 441; i < 661; i++) assertEquals(0, pcm[i]);
        // The 88-sample last tone ramps over 44 samples: 0.25 · 32767 / 44 ≈ 186.
        assertEquals(186, pcm[661 + 1]);
    }
}
