package app.inject;

import android.content.Context;

import java.util.List;

/** A component that DependencyGraph creates once, after the components that it depends on. */
public interface Initializer<T> {
    T create(Context context);

    /** The Initializer classes to create first. */
    List<Class<? extends Initializer<?>>> dependencies();
}
