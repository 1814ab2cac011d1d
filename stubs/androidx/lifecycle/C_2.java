package androidx.lifecycle;

import android.os.Bundle;

import app.restore.SavedStateRegistry;

import kotlin.Lazy;

/**
 * Stand-in for androidx.lifecycle's saved-state handles provider (its module is an AAR, off the
 * class path): the registry it reads from, whether it has restored, the restored bundle, and its
 * lazily made view model.
 */
public final class C_2 {
    public final SavedStateRegistry a;
    public boolean b;
    public Bundle c;
    public final Lazy d;

    public C_2(SavedStateRegistry a, Lazy d) {
        this.a = a;
        this.d = d;
    }
}
