/*
 * Builds a process-wide set of component instances from Initializer classes named in a metadata
 * bundle, creating each once in dependency order and caching it by class. getInstance lazily makes
 * the single graph, initializeFromBundle discovers initializers, and initialize resolves each one
 * recursively, sharing the instances map and a stack of classes under construction.
 */
package app.inject;

import android.content.Context;
import android.os.Bundle;
import android.os.Trace;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import com.fenronia.viewpoint2.R;

import textformat.TraceLabels;

import tracing.TraceCompat;

import runtime.DependencyException;

public final class DependencyGraph {
    public final Context appContext;
    public final HashSet initializing;
    public final HashMap instances;
    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built graph to other
     * threads.
     */
    public static volatile DependencyGraph instance = null;
    public static final Object lock = new Object();

    public DependencyGraph(Context context) {
        // Keeps the application context so the singleton holds no shorter-lived context.
        this.appContext = context.getApplicationContext();
        this.instances = new HashMap();
        this.initializing = new HashSet();
    }

    public static DependencyGraph getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new DependencyGraph(context);
                }
            }
        }
        return instance;
    }

    public final void initializeFromBundle(Bundle bundle) {
        String packageName = this.appContext.getString(R.string.androidx_startup);
        // A null bundle means no metadata, so nothing is started.
        if (bundle == null) {
            return;
        }
        try {
            HashSet stack = new HashSet();
            Iterator it = bundle.keySet().iterator();
            while (it.hasNext()) {
                String metaDataKey = (String) it.next();
                // A key counts only when its value equals the startup string resource and the
                // class it names implements Initializer; other keys are skipped.
                if (packageName.equals(bundle.getString(metaDataKey, null))) {
                    Class<?> componentClass = Class.forName(metaDataKey);
                    Class<Initializer> initializerClass = Initializer.class;
                    if (initializerClass.isAssignableFrom(componentClass)) {
                        this.initializing.add(componentClass);
                    }
                }
            }
            Iterator initializing = this.initializing.iterator();
            Iterator it2 = initializing;
            while (it2.hasNext()) {
                Class initializerClass2 = (Class) it2.next();
                initialize(initializerClass2, stack);
            }
        } catch (ClassNotFoundException e) {
            // A key naming a missing class aborts discovery with a DependencyException.
            throw new DependencyException(e);
        }
    }

    public final Object initialize(Class component, HashSet stack) {
        HashMap map = this.instances;
        boolean isEnabled = TraceCompat.isEnabled();
        Object obj;
        try {
            if (isEnabled) {
                Trace.beginSection(TraceLabels.sectionName(component.getSimpleName()));
            }
            // The stack holds classes whose creation is in progress, so meeting one again is a
            // cycle: if A depends on B and B on A, initialize(A) reaches initialize(B), which
            // finds A on the stack and throws.
            if (stack.contains(component)) {
                throw new IllegalStateException("Cannot initialize " + component.getName() + ". Cycle detected.");
            }
            // A class already in the map is returned from the cache, so each initializer's create
            // runs at most once per graph.
            if (!map.containsKey(component)) {
                stack.add(component);
                try {
                    Object initializerObj = ((Class) component).getDeclaredConstructor(null).newInstance(null);
                    List dependencies = ((Initializer) initializerObj).dependencies();
                    if (!dependencies.isEmpty()) {
                        Iterator it = dependencies.iterator();
                        while (it.hasNext()) {
                            Class dependencyComponent = (Class) it.next();
                            if (!map.containsKey(dependencyComponent)) {
                                initialize(dependencyComponent, stack);
                            }
                        }
                    }
                    obj = ((Initializer) initializerObj).create(this.appContext);
                    stack.remove(component);
                    map.put(component, obj);
                } catch (Throwable ex) {
                    // Any failure here, including a cycle thrown by a nested call, is wrapped in a
                    // DependencyException; only a cycle found at the top call surfaces unwrapped.
                    throw new DependencyException(ex);
                }
            } else {
                obj = map.get(component);
            }
        } finally {
            Trace.endSection();
        }
        return obj;
    }
}
