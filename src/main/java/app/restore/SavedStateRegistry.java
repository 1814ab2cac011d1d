package app.restore;

import android.os.Bundle;

/** The bundles saved before the last recreation, each under its key. */
public final class SavedStateRegistry {
    public final Bundle restoredState;

    public SavedStateRegistry(Bundle restoredState) {
        this.restoredState = restoredState;
    }

    /** Hands out the bundle saved under key once, then forgets it; null when there is none. */
    public final Bundle consumeRestoredStateForKey(String key) {
        if (restoredState == null) {
            return null;
        }
        Bundle bundle = restoredState.getBundle(key);
        restoredState.remove(key);
        return bundle;
    }
}
