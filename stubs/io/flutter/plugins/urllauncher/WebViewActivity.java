package io.flutter.plugins.urllauncher;

import android.app.Activity;

/** Stand-in for the url_launcher plugin's web view activity; it shows nothing here. */
public class WebViewActivity extends Activity {
}
