/*
 * Draws a page indicator over the ViewPager's pages after they are drawn, with one dot per adapter
 * page. The current item's dot uses fillPaint and the others are gray outlines. The dots stay
 * hidden until setPagerIndicatorVisibility is given View.VISIBLE.
 */
package com.common.widget.photoviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A ViewPager with a row of dots under its pages; the current page's dot is filled.
 */
public class PhotoViewer extends ViewPager {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private int pagerIndicatorVisibility = View.GONE;

    public PhotoViewer(Context context) {
        this(context, null);
    }

    public PhotoViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        fillPaint.setColor(Color.WHITE);
        strokePaint.setColor(Color.GRAY);
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    public void setPagerIndicatorVisibility(int visibility) {
        pagerIndicatorVisibility = visibility;
        invalidate();
    }

    public void setPageIndicatorFillColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (pagerIndicatorVisibility != View.VISIBLE || getAdapter() == null) {
            return;
        }
        int count = getAdapter().getCount();
        float spacing = radius * 3;
        // The row is centred on the visible area, with getScrollX moving it along with the pager's
        // scroll, and the dot centres span spacing * (count - 1). For three dots of radius 4px on
        // a 300px pager at scroll 0, spacing is 12 and x starts at (300 - 24) / 2 = 138.
        float x = getScrollX() + (getWidth() - spacing * (count - 1)) / 2;
        // Dot centres sit three radii above the bottom edge.
        float y = getHeight() - radius * 3;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(x + i * spacing, y, radius, i == getCurrentItem() ? fillPaint : strokePaint);
        }
    }
}
