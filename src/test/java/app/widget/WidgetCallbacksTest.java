/*
 * Robolectric tests for view and callback helpers: DualDrawable layering, SquareTextView sizing,
 * the InsetsCompat platform calls and several PlatformCallHandler wrappers. Rec is a canvas that
 * records draw calls in log in place of drawing, so tests can compare the order of calls.
 */
package app.widget;

import static org.junit.Assert.*;

import android.app.Application;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.ext.SdkExtensions;
import android.view.*;
import android.view.View.MeasureSpec;
import android.widget.*;
import app.dordanor.InsetsCompat;
import app.platform.channel.*;
import java.util.*;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WidgetCallbacksTest {
    Application app = RuntimeEnvironment.getApplication();
    List<Object> log = new ArrayList<>();

    class Rec extends Canvas {
        Rec() { super(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)); }
        @Override public void drawBitmap(Bitmap b, Rect s, Rect d, Paint p) { log.add(b); }
        @Override public void drawBitmap(Bitmap b, float x, float y, Paint p) { log.add(b); }
        @Override public void drawColor(int c, PorterDuff.Mode m) { log.add(c); log.add(m); }
        /**
         * Translations are recorded as "x,y" strings, such as "0.0,60.0".
         */
        @Override public void translate(float x, float y) { log.add(x + "," + y); }
    }

    @Test public void dualDrawsTintedBackUnderFront() {
        DualDrawable d = new DualDrawable(app);
        d.color = Color.RED;
        Rect r = new Rect(0, 0, 16, 16);
        d.setBounds(r);
        d.draw(new Rec());
        Bitmap back = ((BitmapDrawable) d.back).getBitmap(), front = ((BitmapDrawable) d.front).getBitmap();
        assertNotSame(back, front);
        // The back bitmap is drawn first, then the colour with SRC_IN, then the front, so the tint
        // lands on the back only. Both layers take the drawable's bounds.
        assertEquals(List.of(back, Color.RED, PorterDuff.Mode.SRC_IN, front), log);
        assertEquals(r, d.back.getBounds());
        assertEquals(r, d.front.getBounds());
    }

    @Test public void squaresOnLongerSideAndCentres() {
        SquareTextView v = new SquareTextView(app);
        v.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(80, MeasureSpec.EXACTLY));
        // Both sides take the longer one, 200. When drawn, the 80-pixel content is shifted down by
        // (200 - 80) / 2 = 60.
        assertEquals(200, v.getMeasuredWidth());
        assertEquals(200, v.getMeasuredHeight());
        v.draw(new Rec());
        assertEquals("0.0,60.0", log.get(0));
        v.measure(MeasureSpec.makeMeasureSpec(79, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY));
        assertEquals(200, v.getMeasuredWidth());
        // With a width of 79 and a height of 200, the view is 200 wide and offsetX is 121, which
        // is 200 - 79.
        assertEquals(121, v.offsetX);
    }

    @Test public void insetsCallsReachThePlatform() {
        // getSdkExtensionVersion must match the platform's extension version for R.
        assertEquals(SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R), InsetsCompat.getSdkExtensionVersion());
        View v = new View(app);
        v.setWindowInsetsAnimationCallback(new WindowInsetsAnimation.Callback(0) {
            @Override public void onPrepare(WindowInsetsAnimation a) { log.add(a); }
            @Override public WindowInsets onProgress(WindowInsets i, List<WindowInsetsAnimation> l) { return i; }
        });
        InsetsCompat.clearInsetsAnimationCallback(v);
        v.dispatchWindowInsetsAnimationPrepare(new WindowInsetsAnimation(1, null, 0));
        // After clearInsetsAnimationCallback, the earlier callback sees no prepare call.
        assertTrue(log.isEmpty());
        WindowInsets.Builder b = new WindowInsets.Builder();
        // setInsetsOn stores the insets for the given type on the builder.
        InsetsCompat.setInsetsOn(b, WindowInsets.Type.systemBars(), Insets.of(1, 2, 3, 4));
        assertEquals(Insets.of(1, 2, 3, 4), b.build().getInsets(WindowInsets.Type.systemBars()));
    }

    @Test public void hostCallbacks() throws Exception {
        PlatformCallHandler snap = new PlatformCallHandler(new SnapshotCallback() {
            public void onSuccess(byte[] png) { log.add(png); }
            public void onError(SnapshotError e) { log.add(e.code + ": " + e.message); }
        });
        Bitmap bmp = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        snap.onSnapshot(bmp);
        snap.onSnapshot(null);
        // Success hands over PNG bytes, whose signature has "PNG" at bytes 1 to 3, and recycles
        // the bitmap. A null bitmap reports the error code and message instead.
        assertEquals("PNG", new String((byte[]) log.get(0), 1, 3));
        assertTrue(bmp.isRecycled());
        assertEquals("Snapshot failure: Unable to take snapshot", log.get(1));

        PlatformCallHandler filter = new PlatformCallHandler(new Class[] {EditText.class, ImageView.class});
        // The handler matches a view whose class is one of those listed, and a Button is neither
        // an EditText nor an ImageView.
        assertTrue(filter.run(new EditText(app)));
        assertFalse(filter.run(new Button(app)));
        r2.c_2 target = new r2.c_2() {};
        assertSame(target, new PlatformCallHandler(target).b(new r2.b_2() {}));

        PlatformCallHandler key = new PlatformCallHandler(new PlatformCallHandler((KeyHandledCallback) log::add));
        log.clear();
        // The callback gets true only when "handled" is the boolean true; a non-boolean value or a
        // null reply gives false.
        key.reply(new JSONObject("{\"handled\":true}"));
        key.reply(new JSONObject("{\"handled\":\"bad\"}"));
        key.reply(null);
        assertEquals(List.of(true, false, false), log);
    }
}
