/*
 * One lifecycle observer whose kind picks among three jobs: re-creating classes listed in a
 * restored saved-state bundle once the owner is created, forwarding events to generated adapters,
 * or merging restored state into a SavedStateHandlesProvider. Both restore kinds expect ON_CREATE
 * as their first event and unregister themselves on it, so they run once per owner.
 */
package app.restore;

import app.strings.ShareUtils;

import kotlin.jvm.internal.Intrinsics;

import android.os.Bundle;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;
import androidx.lifecycle.SavedStateHandlesProvider;
import androidx.lifecycle.SavedStateHandlesVM;

import java.lang.reflect.Constructor;
import java.util.List;

public final class StateRestorer implements LifecycleEventObserver {
    public final int kind;
    public final Object target;

    public StateRestorer(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override // androidx.lifecycle.LifecycleEventObserver
    public final void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
        switch (this.kind) {
            case 0:
                if (event == Lifecycle.Event.ON_CREATE) {
                    // Removing the observer first makes the restore run only once, even if a later
                    // step throws.
                    owner.getLifecycle().removeObserver(this);
                    final String key = "androidx.savedstate.Restarter";
                    Bundle restored = ((SavedStateOwner) this.target).getSavedStateRegistry().consumeRestoredStateForKey(key);
                    // No bundle under this key means nothing was saved for recreation.
                    if (restored == null) {
                        return;
                    }
                    List<String> classNames = restored.getStringArrayList("classes_to_restore");
                    if (classNames == null) {
                        throw new IllegalStateException("Bundle with restored state for the component \"" + key + "\" must contain list of strings by the key \"classes_to_restore\"");
                    }
                    // Classes are created in list order; the first failure stops the rest.
                    for (String className : classNames) {
                        try {
                            // Loading passes false so static initialisers don't run yet;
                            // asSubclass rejects a class that is not AutoRecreated with a
                            // ClassCastException.
                            Class<? extends AutoRecreated> asSubclass = Class.forName(className, false, StateRestorer.class.getClassLoader()).asSubclass(AutoRecreated.class);
                            Intrinsics.checkNotNullExpressionValue(asSubclass, "{\n                Class.…class.java)\n            }");
                            try {
                                Constructor<? extends AutoRecreated> declaredConstructor = asSubclass.getDeclaredConstructor(null);
                                // Made accessible so a private no-arg constructor still works.
                                declaredConstructor.setAccessible(true);
                                try {
                                    AutoRecreated instance = declaredConstructor.newInstance(null);
                                    Intrinsics.checkNotNullExpressionValue(instance, "{\n                constr…wInstance()\n            }");
                                    // The created instance is told that its owner was recreated.
                                    instance.onRecreated((SavedStateOwner) this.target);
                                } catch (Exception e) {
                                    // This also wraps any exception thrown by onRecreated, since
                                    // that call sits inside the same try.
                                    throw new RuntimeException(ShareUtils.join("Failed to instantiate ", className), e);
                                }
                            } catch (NoSuchMethodException e2) {
                                throw new IllegalStateException("Class " + asSubclass.getSimpleName() + " must have default constructor in order to be automatically recreated", e2);
                            }
                        } catch (ClassNotFoundException e3) {
                            throw new RuntimeException(ShareUtils.concat("Class ", className, " wasn't found"), e3);
                        }
                    }
                    return;
                }
                // Any first event other than ON_CREATE fails here, and the observer stays
                // registered.
                throw new AssertionError("Next event must be ON_CREATE");
            case 1:
                MethodCallsLogger logger = new MethodCallsLogger();
                GeneratedAdapter[] adapters = (GeneratedAdapter[]) this.target;
                // Every adapter is called with false before any is called with true, with one
                // logger shared across both passes.
                for (GeneratedAdapter adapter : adapters) {
                    adapter.callMethods(owner, event, false, logger);
                }
                for (GeneratedAdapter adapter : adapters) {
                    adapter.callMethods(owner, event, true, logger);
                }
                return;
            default:
                // Unlike kind 0, a wrong event raises IllegalStateException naming the event,
                // before the observer is removed.
                if (event != Lifecycle.Event.ON_CREATE) {
                    throw new IllegalStateException(("Next event must be ON_CREATE, it was " + event).toString());
                }
                owner.getLifecycle().removeObserver(this);
                SavedStateHandlesProvider provider = (SavedStateHandlesProvider) this.target;
                // The restored flag keeps the registry's state from being consumed twice.
                if (!provider.restored) {
                    Bundle consumed = provider.savedStateRegistry.consumeRestoredStateForKey("androidx.lifecycle.internal.SavedStateHandlesProvider");
                    Bundle merged = new Bundle();
                    Bundle previous = provider.restoredState;
                    if (previous != null) {
                        // Previous entries go in first, so a key present in both bundles takes the
                        // consumed value.
                        merged.putAll(previous);
                    }
                    if (consumed != null) {
                        merged.putAll(consumed);
                    }
                    provider.restoredState = merged;
                    provider.restored = true;
                    SavedStateHandlesVM handles = (SavedStateHandlesVM) provider.viewModel.getValue();
                }
                return;
        }
    }
}
