/*
 * A RelativeLayout whose height always follows its measured width, whatever height the parent
 * offers.
 */
package com.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class UIListingLayout extends RelativeLayout {

    public
    UIListingLayout(Context context) {
        super(context);
    }
    
    public
    UIListingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public
    UIListingLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Height is forced to a 16:9 ratio of the width
    @Override
    protected void
    onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width_temp = MeasureSpec.getSize(widthMeasureSpec);
        // The arithmetic is done on ints before the float conversion, so it truncates. A width of
        // 1080 gives 9720 / 16 = 607, not 607.5.
        float new_height = width_temp*9/16;
        // EXACTLY makes the children lay out against this computed height, replacing the parent's
        // height spec.
        int newHeightMeasureSpec = MeasureSpec.makeMeasureSpec((int)new_height, MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, newHeightMeasureSpec);
    }
}
