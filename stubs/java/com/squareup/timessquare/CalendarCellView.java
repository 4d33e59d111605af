/*
 * Stand-in for CalendarCellView of the maker's fork of Square's android-times-square, which cannot
 * be had: one day of the month grid, showing from top to bottom its day number, a text, a row of
 * icons each tinted with its colour, a row of coloured dots and a bottom bar, over diagonal lines
 * across the whole cell when it is shaded.
 */
package com.squareup.timessquare;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class CalendarCellView extends LinearLayout {

    /** An image drawn in the cell in one colour. */
    public static class Icon {
        final Drawable drawable;
        final int colour;

        public Icon(Drawable drawable, int colour) {
            this.drawable = drawable;
            this.colour = colour;
        }
    }

    private final TextView day;
    private final TextView text;
    private final LinearLayout icons;
    private final LinearLayout dots;
    private final View bottomBar;
    private final Paint shadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean shade;

    public CalendarCellView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        shadePaint.setColor(Color.argb(255, 201, 226, 255));

        day = new TextView(context);
        day.setTextSize(12);
        day.setTextColor(Color.BLACK);
        addView(day, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        text = new TextView(context);
        text.setTextSize(9);
        text.setVisibility(GONE);
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        icons = new LinearLayout(context);
        icons.setGravity(Gravity.CENTER);
        addView(icons, new LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1));

        dots = new LinearLayout(context);
        addView(dots, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        bottomBar = new View(context);
        bottomBar.setBackgroundColor(Color.argb(255, 75, 143, 235));
        bottomBar.setVisibility(INVISIBLE);
        addView(bottomBar, new LayoutParams(LayoutParams.MATCH_PARENT, px(3)));
    }

    public void setDay(String day) {
        this.day.setText(day);
    }

    public void setText(String text) {
        this.text.setText(text);
        this.text.setVisibility(text.isEmpty() ? GONE : VISIBLE);
    }

    public void setBottomBar(boolean show) {
        bottomBar.setVisibility(show ? VISIBLE : INVISIBLE);
    }

    public void setShade(boolean shade) {
        this.shade = shade;
        invalidate();
    }

    public void setDots(List<Integer> colours) {
        dots.removeAllViews();
        for (int colour : colours) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(colour);
            View dot = new View(getContext());
            dot.setBackground(circle);
            LayoutParams params = new LayoutParams(px(5), px(5));
            params.setMargins(px(1), px(1), px(1), px(1));
            dots.addView(dot, params);
        }
    }

    /** Icons without an image are left out. */
    public void setIcons(List<Icon> icons) {
        this.icons.removeAllViews();
        for (Icon icon : icons) {
            if (icon.drawable == null) {
                continue;
            }
            // Each cell draws its own copy, untinted, so the image's own filter or another cell's
            // tint does not change it.
            Drawable drawable = icon.drawable.getConstantState().newDrawable(getResources()).mutate();
            drawable.setColorFilter(null);
            ImageView image = new ImageView(getContext());
            image.setImageDrawable(drawable);
            image.setImageTintList(ColorStateList.valueOf(icon.colour));
            this.icons.addView(image, new LayoutParams(px(12), px(12)));
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The shade goes under the day number and icons.
        if (shade) {
            int spacing = px(6);
            int size = Math.max(getWidth(), getHeight());
            for (int x = spacing; x <= 2 * size; x += spacing) {
                canvas.drawLine(x, 0, x - size, size, shadePaint);
            }
        }
        super.dispatchDraw(canvas);
    }

    private int px(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }
}
