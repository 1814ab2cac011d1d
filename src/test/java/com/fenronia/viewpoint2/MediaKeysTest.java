/*
 * Robolectric tests for which key events the activity passes to the Flutter view, toggled by the
 * "setMediaKeysWanted" method. setUp puts a listener on the view that records each key reaching it
 * as "action:code", and makes the view unfocusable.
 */
package com.fenronia.viewpoint2;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;
import android.view.View;
import java.util.*;
import io.flutter.embedding.android.FlutterActivity;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class MediaKeysTest {
    MainActivity a;
    List<String> got = new ArrayList<>();

    @Before
    public void setUp() {
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        View v = a.findViewById(FlutterActivity.FLUTTER_VIEW_ID);
        v.setOnKeyListener((view, code, e) -> got.add(e.getAction() + ":" + code));
        v.setFocusable(false);
    }

    void wanted(Object on) {
        // The result is null, so the method's answer is not checked.
        a.messenger.invokeMethod("vp2_channel", "setMediaKeysWanted", on, null);
    }

    void key(int action, int code) {
        a.dispatchKeyEvent(new KeyEvent(action, code));
    }

    void press(int code) {
        // Action 0 is ACTION_DOWN and 1 is ACTION_UP.
        key(0, code);
        key(1, code);
    }

    @Test
    public void wantedMediaKeysReachFlutterView() {
        wanted(true);
        // 85 is KEYCODE_MEDIA_PLAY_PAUSE.
        press(85);
        assertEquals(Arrays.asList("0:85", "1:85"), got);
        wanted(false);
        press(85);
        assertEquals(2, got.size());
    }

    @Test
    public void downDecidesAndNonBooleanIsOff() {
        wanted(true);
        // The down decides for its up: 126 (MEDIA_PLAY) goes down while wanted, so its up passes
        // after switching off, and 127 (MEDIA_PAUSE) goes down while off, so its up is blocked
        // after switching on.
        key(0, 126);
        wanted(false);
        key(1, 126);
        key(0, 127);
        wanted(true);
        key(1, 127);
        press(KeyEvent.KEYCODE_A);
        // A non-boolean value counts as off, so 79 (HEADSETHOOK) is blocked; the letter A never
        // passes.
        wanted("yes");
        press(79);
        assertEquals(Arrays.asList("0:126", "1:126"), got);
    }
}
