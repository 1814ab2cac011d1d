/*
 * Robolectric tests for two startup pieces. DependencyGraph creates the Initializer classes named
 * in a metadata bundle. StateRestorer's kinds react to the first lifecycle event, either by
 * restoring recreated classes or by merging saved handle state. Base records each created class in
 * made, so creation order and count can be checked, and Owner is a hand-driven Lifecycle.
 */
package app.inject;

import static androidx.lifecycle.Lifecycle.Event.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.os.Bundle;
import androidx.lifecycle.*;
import app.restore.*;
import java.util.*;
import kotlin.LazyKt;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import runtime.DependencyException;

@RunWith(RobolectricTestRunner.class)
public class StartupPiecesTest {
    static List<String> made = new ArrayList<>();

    static class Base implements Initializer<Object> {
        List deps = Collections.emptyList();
        /**
         * create returns the context it is given, so the graph's instances map holds that context
         * for each class.
         */
        public Object create(Context c) { made.add(getClass().getSimpleName()); return c; }
        public List dependencies() { return deps; }
    }
    static class A extends Base { { deps = List.of(B.class); } }
    static class B extends Base {}
    static class C extends Base { { deps = List.of(D.class); } }
    static class D extends Base { { deps = List.of(C.class); } }

    static class Owner extends Lifecycle implements LifecycleOwner {
        final List<LifecycleObserver> obs = new ArrayList<>();
        public void addObserver(LifecycleObserver o) { obs.add(o); }
        public void removeObserver(LifecycleObserver o) { obs.remove(o); }
        public State getCurrentState() { return State.INITIALIZED; }
        public Lifecycle getLifecycle() { return this; }
        /**
         * Iterating a copy lets an observer remove itself while an event is being sent, which a
         * loop over obs itself would not allow.
         */
        void send(Event e) { for (LifecycleObserver o : new ArrayList<>(obs)) ((LifecycleEventObserver) o).onStateChanged(this, e); }
    }

    @Before public void reset() { DependencyGraph.instance = null; made.clear(); }

    static Bundle meta(String... names) {
        Bundle b = new Bundle();
        // The value "androidx.startup" marks a class for startup. B is listed with another value,
        // so it is created only as A's dependency.
        for (String n : names) b.putString(n, "androidx.startup");
        b.putString(B.class.getName(), "other");
        return b;
    }

    @Test public void graphCreatesDependenciesFirstOnceAndSkipsNonInitializers() {
        Context app = RuntimeEnvironment.getApplication();
        DependencyGraph g = DependencyGraph.getInstance(app);
        assertSame(g, DependencyGraph.getInstance(app));
        // java.lang.String is marked too but is not an Initializer, so it is skipped, and B is
        // made before A.
        g.initializeFromBundle(meta(A.class.getName(), "java.lang.String"));
        assertEquals(List.of("B", "A"), made);
        assertEquals(Set.of(A.class, B.class), g.instances.keySet());
        assertSame(app, g.instances.get(A.class));
        g.initializeFromBundle(meta(A.class.getName()));
        // Repeating the bundle and asking for B again both return the stored instances, so made
        // stays at two.
        assertSame(app, g.initialize(B.class, new HashSet()));
        assertEquals(2, made.size());
    }

    @Test public void graphRefusesCycleAndMissingClass() {
        DependencyGraph g = DependencyGraph.getInstance(RuntimeEnvironment.getApplication());
        Throwable t = assertThrows(DependencyException.class, () -> g.initializeFromBundle(meta(C.class.getName())));
        // The cycle between C and D is reported two causes deep, naming C, the class at which the
        // loop closed.
        assertTrue(t.getCause().getCause().getMessage().endsWith("$C. Cycle detected."));
        DependencyGraph h = new DependencyGraph(RuntimeEnvironment.getApplication());
        t = assertThrows(DependencyException.class, () -> h.initializeFromBundle(meta("no.Such")));
        assertTrue(t.getCause() instanceof ClassNotFoundException);
    }

    static StateRestorer kind0(Owner o, Bundle saved) {
        Bundle state = new Bundle();
        if (saved != null) state.putBundle("androidx.savedstate.Restarter", saved);
        // Kind 0 reads the bundle stored under "androidx.savedstate.Restarter", which is absent
        // when saved is null.
        StateRestorer r = new StateRestorer((SavedStateOwner) () -> new SavedStateRegistry(state), 0);
        o.addObserver(r);
        return r;
    }

    static SavedStateOwner recreatedBy;
    static final class Recreated implements AutoRecreated {
        @Override public void onRecreated(SavedStateOwner owner) { recreatedBy = owner; }
    }

    @Test public void restarterReadsItsBundleOnCreateOnly() {
        Owner o = new Owner();
        kind0(o, null);
        // Any event other than ON_CREATE fails. ON_CREATE without a stored bundle just unregisters
        // the restorer.
        assertThrows(AssertionError.class, () -> o.send(ON_START));
        o.send(ON_CREATE);
        assertTrue(o.obs.isEmpty());
        kind0(o, new Bundle());
        // A stored bundle without the "classes_to_restore" list is an error that names the key.
        // Each later restorer gets a clean run only if the earlier ones are gone from obs, because
        // send delivers to every observer still listed.
        assertTrue(assertThrows(IllegalStateException.class, () -> o.send(ON_CREATE)).getMessage().contains("\"classes_to_restore\""));
        Bundle list = new Bundle();
        list.putStringArrayList("classes_to_restore", new ArrayList<>(List.of("no.Such")));
        kind0(o, list);
        assertEquals("Class no.Such wasn't found", assertThrows(RuntimeException.class, () -> o.send(ON_CREATE)).getMessage());
        list.putStringArrayList("classes_to_restore", new ArrayList<>(List.of(Recreated.class.getName())));
        StateRestorer r = kind0(o, list);
        // A listed class that implements AutoRecreated is created and handed the restorer's
        // target.
        o.send(ON_CREATE);
        assertSame(r.target, recreatedBy);
    }

    @Test public void providerMergesSavedBundleOnceAndRemovesItself() {
        Bundle saved = new Bundle(), state = new Bundle(), prev = new Bundle();
        saved.putInt("a", 1);
        state.putBundle("androidx.lifecycle.internal.SavedStateHandlesProvider", saved);
        prev.putInt("a", 0);
        prev.putInt("b", 2);
        // Saved state {a=1} is stored under the provider's key, and prev {a=0, b=2} stands for
        // state that was already restored.
        SavedStateHandlesProvider p = new SavedStateHandlesProvider(new SavedStateRegistry(state), LazyKt.lazy(SavedStateHandlesVM::new));
        p.restoredState = prev;
        Owner o = new Owner();
        StateRestorer r = new StateRestorer(p, 2);
        o.addObserver(r);
        assertTrue(assertThrows(IllegalStateException.class, () -> o.send(ON_START)).getMessage().endsWith("was ON_START"));
        o.send(ON_CREATE);
        assertTrue(o.obs.isEmpty() && p.restored && p.viewModel.isInitialized());
        Bundle merged = p.restoredState;
        // Saved values win over earlier ones (a is 1, not 0), while keys found only in the earlier
        // bundle (b=2) stay.
        assertEquals(1, merged.getInt("a"));
        assertEquals(2, merged.getInt("b"));
        r.onStateChanged(o, ON_CREATE);
        // A second ON_CREATE leaves restoredState as the same object, so the merge happens only
        // once.
        assertSame(merged, p.restoredState);
    }

    @Test public void kindOneAndOwnerObserverAsWritten() {
        Owner o = new Owner();
        o.addObserver(new StateRestorer(new GeneratedAdapter[0], 1));
        o.addObserver(new OwnerObserver(new ObservedOwner() {}));
        o.send(ON_CREATE);
        // With no adapters, kind 1 stays registered after ON_CREATE, as does OwnerObserver.
        assertEquals(2, o.obs.size());
        List<Boolean> onAny = new ArrayList<>();
        new StateRestorer(new GeneratedAdapter[] {(s, e, b, l) -> onAny.add(b)}, 1).onStateChanged(o, ON_CREATE);
        // A single adapter is called twice per event, first with false and then with true.
        assertEquals(List.of(false, true), onAny);
        assertThrows(NullPointerException.class, () -> new OwnerObserver(null).onStateChanged(o, ON_CREATE));
    }
}
