/*
 * Draws two drawable layers stacked in one area, with the back layer recoloured to a chosen colour
 * (white by default) and the front layer drawn over it in its own colours.
 */
package app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.fenronia.viewpoint2.R;

public final class DualDrawable extends Drawable {
    public final Drawable back;
    public int color;
    public final Drawable front;

    @Override // android.graphics.drawable.Drawable
    public final void setBounds(int i, int i2, int i3, int i4) {
        // Bounds are forwarded to both layers so they line up.
        this.back.setBounds(i, i2, i3, i4);
        this.front.setBounds(i, i2, i3, i4);
    }

    @Override // android.graphics.drawable.Drawable
    public final void setBounds(Rect bounds) {
        this.back.setBounds(bounds);
        this.front.setBounds(bounds);
    }

    public DualDrawable(Context context) {
        this.color = Color.WHITE;
        this.back = context.getDrawable(R.drawable.dual_back);
        this.front = context.getDrawable(R.drawable.dual_front);
    }

    @Override // android.graphics.drawable.Drawable
    public final void draw(Canvas canvas) {
        this.back.draw(canvas);
        // SRC_IN keeps the alpha of pixels already drawn and replaces their colour, so the back
        // layer takes the colour; drawing the front afterwards leaves it untinted.
        canvas.drawColor(this.color, PorterDuff.Mode.SRC_IN);
        this.front.draw(canvas);
    }

    @Override // android.graphics.drawable.Drawable
    public final boolean getPadding(Rect rect) {
        // Padding comes from the back layer only.
        return this.back.getPadding(rect);
    }

    @Override // android.graphics.drawable.Drawable
    public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override // android.graphics.drawable.Drawable
    public final void setAlpha(int i) {
        // Alpha and colour filters are not supported; callers get an
        // UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    @Override // android.graphics.drawable.Drawable
    public final void setColorFilter(ColorFilter colorFilter) {
        throw new UnsupportedOperationException();
    }
}
