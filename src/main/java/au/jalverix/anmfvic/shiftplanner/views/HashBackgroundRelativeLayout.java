/*
 * Draws an optional pattern of parallel diagonal lines behind the children of a relative layout. A
 * caller turns the pattern on with setHashEnabled, onSizeChanged caches the view's size, and
 * onDraw uses that size and a density-scaled spacing to place evenly spaced lines.
 */
package au.jalverix.anmfvic.shiftplanner.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class HashBackgroundRelativeLayout extends RelativeLayout {

    /**
     * Off by default. Setting it does not request a redraw, so a change shows on the next onDraw.
     */
    private boolean hashEnabled;

    private Paint hashLinePaint;

    /**
     * Zero until the first onSizeChanged call.
     */
    private int width;
    private int height;

    public HashBackgroundRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // A layout without a background would otherwise skip onDraw.
        setWillNotDraw(false);
        hashLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        hashLinePaint.setColor(Color.argb(255, 201, 226, 255));
    }

    public void setHashEnabled(boolean hashEnabled) {
        this.hashEnabled = hashEnabled;
    }

    /**
     * Converts density-independent units to pixels by truncation, e.g. 13 at density 2.0 gives 26.
     */
    private int px(float f) {
        return (int) (f * getDensity());
    }
    
    private float getDensity() {
        return getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        this.width = w;
        this.height = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (hashEnabled) {

            final int spacing = px(13);

            // Each line runs down and to the left at 45 degrees, from (x, 0) to (x - total,
            // total), and total is about twice the longer side rounded down to a multiple of
            // spacing. Example: 300 by 500 px at density 2 gives spacing 26 and 1000 / 26 = 38 in
            // int division, so total is 988 and 38 lines start at x = 26, 52 ... 988. When twice
            // the longer side is below spacing, total is 0 and no line is drawn.
            int total = (int) Math.ceil(Math.max(width, height) * 2 / spacing) * spacing;
            for (int x = spacing; x <= total; x += spacing) {
                canvas.drawLine(x, 0, x - total, total, hashLinePaint);

            }
        }
    }
}
