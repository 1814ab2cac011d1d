package androidx.lifecycle;

/** Stand-in for androidx.lifecycle's view model of saved-state handles; no member is called. */
public final class SavedStateHandlesVM {
}
