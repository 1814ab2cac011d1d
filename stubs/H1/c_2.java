package H1;

import android.view.View;

/** Stand-in for the Flutter embedding's view filter: whether a view is one that it looks for. */
public interface c_2 {
    boolean a(View view);
}
