/*
 * Runs one deferred action chosen by kind: reporting a zip entry count or a zip failure to a
 * method result, or restarting a named audio track held by a sound handler.
 */
package app.dordanor;

import android.media.AudioTrack;

import java.io.Serializable;
import java.util.Map;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Ref;

import app.platform.method.MethodResult;

import kotlin.Unit;

public final class ZipResultAction implements Function0 {
    public final int kind;
    public final Object target;
    public final Serializable payload;

    public ZipResultAction(Object obj, Serializable serializable, int i) {
        this.kind = i;
        this.target = obj;
        this.payload = serializable;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                ((MethodResult) this.target).success(Integer.valueOf(((Ref.IntRef) this.payload).element));
                return Unit.INSTANCE;
            case 1:
                String message = ((Throwable) this.payload).getMessage();
                ((MethodResult) this.target).error("zip_failed", message == null ? this.payload.toString() : message, null);
                return Unit.INSTANCE;
            default:
                Object obj = this.target;
                String str = (String) this.payload;
                Map map = (Map) ((WalkToSoundHandler) obj).tracks;
                // Nothing happens when the track map, the name or its track is missing.
                if (map != null && str != null) {
                    AudioTrack audioTrack = (AudioTrack) map.get(str);
                    if (audioTrack != null) {
                        // Play state 1 is PLAYSTATE_STOPPED; any other track is stopped first so
                        // its static data can be rewound and played from the start.
                        if (audioTrack.getPlayState() != 1) {
                            audioTrack.stop();
                        }
                        audioTrack.reloadStaticData();
                        audioTrack.play();
                    }
                }
                return Unit.INSTANCE;
        }
    }
}
