package io.flutter.util;

import android.view.View;

/** Stand-in for the Flutter embedding's view helpers: its view visitor is called here. */
public final class ViewUtils {
    private ViewUtils() {
    }

    /** Visits a view: whether it is one that the visitor looks for. */
    public interface ViewVisitor {
        boolean run(View view);
    }
}
