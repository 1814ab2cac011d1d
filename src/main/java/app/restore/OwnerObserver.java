/*
 * Lifecycle observer holding an ObservedOwner; onStateChanged only checks that the owner reference
 * is non-null and takes no other action for any event.
 */
package app.restore;

import kotlin.jvm.internal.Intrinsics;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public final class OwnerObserver implements LifecycleEventObserver {
    public final ObservedOwner owner;

    public OwnerObserver(ObservedOwner owner) {
        this.owner = owner;
    }

    @Override // androidx.lifecycle.LifecycleEventObserver
    public final void onStateChanged(LifecycleOwner lifecycleOwner, Lifecycle.Event event) {
        Intrinsics.checkNotNullParameter(this.owner, "this$0");
    }
}
