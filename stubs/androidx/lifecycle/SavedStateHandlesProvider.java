package androidx.lifecycle;

import android.os.Bundle;

import app.restore.SavedStateRegistry;

import kotlin.Lazy;

/**
 * Stand-in for androidx.lifecycle's saved-state handles provider (its module is an AAR, off the
 * class path): the registry it reads from, whether it has restored, the restored bundle, and its
 * lazily made view model.
 */
public final class SavedStateHandlesProvider {
    public final SavedStateRegistry savedStateRegistry;
    public boolean restored;
    public Bundle restoredState;
    public final Lazy viewModel;

    public SavedStateHandlesProvider(SavedStateRegistry savedStateRegistry, Lazy viewModel) {
        this.savedStateRegistry = savedStateRegistry;
        this.viewModel = viewModel;
    }
}
