/*
 * Stand-in for CalendarRowView of the maker's fork of Square's android-times-square, which cannot
 * be had: one week across, each child an equal share of the width. A week row's cells are square;
 * a day-of-week row (setIsDowRow) is only as tall as its labels.
 */
package com.squareup.timessquare;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class CalendarRowView extends LinearLayout {

    private boolean isDowRow;

    public CalendarRowView(Context context) {
        this(context, null);
    }

    public CalendarRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setIsDowRow(boolean isDowRow) {
        this.isDowRow = isDowRow;
        requestLayout();
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!isDowRow) {
            int cellSize = MeasureSpec.getSize(widthMeasureSpec) / getChildCount();
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
