package app.restore;

import intrinsics.Intrinsics;

import androidx.lifecycle.j_2;
import androidx.lifecycle.o;
import androidx.lifecycle.q_2;

/**
 * Observer that reacts the same way to every event and ignores both arguments.
 */
public final class OwnerObserver implements o {
    public final ObservedOwner owner;

    public OwnerObserver(ObservedOwner owner) {
        this.owner = owner;
    }

    @Override // androidx.lifecycle.o
    public final void i(q_2 lifecycleOwner, j_2 event) {
        Intrinsics.checkNotNullParameter(this.owner, "this$0");
    }
}
