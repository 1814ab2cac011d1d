/*
 * TextView that measures itself as a square of its larger side and shifts its drawing by half the
 * added space so the content sits centred.
 */
package app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.TextView;

public final class SquareTextView extends TextView {
    public int offsetX;
    public int offsetY;

    public SquareTextView(Context context) {
        super(context);
        this.offsetY = 0;
        this.offsetX = 0;
    }

    @Override // android.view.View
    public final void draw(Canvas canvas) {
        // Offsets come from the last onMeasure; integer halving drops an odd leftover pixel.
        canvas.translate(this.offsetX / 2, this.offsetY / 2);
        super.draw(canvas);
    }

    @Override // android.widget.TextView, android.view.View
    public final void onMeasure(int i, int i2) {
        super.onMeasure(i, i2);
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        int max = Math.max(measuredWidth, measuredHeight);
        if (measuredWidth > measuredHeight) {
            this.offsetX = 0;
            // E.g. 200x120 gives a 200x200 view with offsetY 80, so draw shifts the content down
            // by 40.
            this.offsetY = measuredWidth - measuredHeight;
        } else {
            this.offsetX = measuredHeight - measuredWidth;
            this.offsetY = 0;
        }
        setMeasuredDimension(max, max);
    }
}
