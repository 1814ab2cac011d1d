package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import app.platform.messenger.Messenger;

import com.fenronia.viewpoint2.R;

/**
 * Stand-in for the Flutter embedding's activity. The engine is not here: on create this shows one
 * plain view with id FLUTTER_VIEW_ID in place of the Flutter view, makes a messenger for the
 * channels, and calls configureFlutterEngine with it.
 */
public class FlutterActivity extends Activity {
    /** Id of the view that shows the Flutter UI. */
    public static final int FLUTTER_VIEW_ID = R.id.flutter_view;

    public Messenger messenger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = new View(this);
        view.setId(FLUTTER_VIEW_ID);
        view.setFocusable(true);
        setContentView(view);
        messenger = new Messenger();
        configureFlutterEngine(messenger);
    }

    /** Where the app registers its channels and plugins. */
    public void configureFlutterEngine(Messenger messenger) {
    }
}
