package com.fenronia.viewpoint2;

import android.media.AudioTrack;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Robolectric's AudioTrack takes no 16-bit samples (its native short write answers 0): this one
 * takes them all and keeps the count that each track got.
 */
@Implements(AudioTrack.class)
public class PcmAudioTrackShadow extends ShadowAudioTrack {
    public static final Map<AudioTrack, Integer> samplesWritten = new LinkedHashMap<>();

    @RealObject
    AudioTrack track;

    @Implementation
    protected int native_write_short(short[] audioData, int offsetInShorts, int sizeInShorts, int format, boolean isBlocking) {
        samplesWritten.merge(track, sizeInShorts, Integer::sum);
        return sizeInShorts;
    }
}
