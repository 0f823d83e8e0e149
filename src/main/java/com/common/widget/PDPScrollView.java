/*
 * A scroll view that decides, per touch gesture, whether to take over scrolling or leave the
 * events to its children. It tells an optional listener about each scroll change before passing
 * the change to the base class. A gesture that starts above the image gallery's bottom edge is
 * locked to horizontal or vertical on its first move. Horizontal gestures are never intercepted,
 * so the children keep them, while vertical ones get the base class's normal scroll handling.
 */
package com.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;

import com.common.R;
import com.common.widget.observableview.ObservableScrollView;

public class PDPScrollView extends ObservableScrollView {
    private ViewTreeObserver.OnScrollChangedListener customOnScrollChangedListener;
    
    private float downX = 0.0f;
    private float moveX = 0.0f;
    
    private float downY = 0.0f;
    private float moveY = 0.0f;
    
    private boolean moving = false;
    private boolean directionHorizontal = false;
    
    public PDPScrollView(Context context) {
        super(context);
    }
    
    public PDPScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public PDPScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCustomOnScrollChangedListener(ViewTreeObserver.OnScrollChangedListener customOnScrollChangedListener) {
        this.customOnScrollChangedListener = customOnScrollChangedListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The custom listener runs before the superclass sees the change. It receives no offsets,
        // so it must read the scroll position itself.
        if(customOnScrollChangedListener != null) {
            customOnScrollChangedListener.onScrollChanged();
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = false;
        switch (ev.getAction()) {
            // There is no break here on purpose: the down event falls into default, so the
            // superclass still records the start of the gesture. Setting moving to false makes the
            // next move pick its direction again.
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                moving = false;
            default:
                intercept = super.onInterceptTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                moveX = ev.getX();
                moveY = ev.getY();
                
                // If the start point is still exactly (0, 0), the first move point is used as the
                // start instead.
                if (downX == 0.0f && downY == 0.0f) {
                    downX = moveX;
                    downY = moveY;
                }
                
                // getDimension already returns pixels, and COMPLEX_UNIT_PX passes the value
                // through unchanged. The result is only truncated, so 240.7 becomes 240.
                int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.pdp_image_gallery_height), getContext().getResources().getDisplayMetrics());
                
                // Gestures starting below the image gallery use normal scroll handling
                if (!moving && downY > px) {
                    intercept = super.onInterceptTouchEvent(ev);
                    break;
                }
                
                float xDiff = downX - moveX;
                float yDiff = downY - moveY;
                
                if (!moving) {
                    // The direction is fixed on the first qualifying move. For example, xDiff -30
                    // and yDiff 10 gives horizontal, while equal magnitudes give vertical.
                    directionHorizontal = Math.abs(xDiff) > Math.abs(yDiff);
                    moving = true;
                }
                
                // When the gesture is horizontal, intercept stays false for every move until the
                // next down, so the child keeps the swipe.
                if (!directionHorizontal) {
                    intercept = super.onInterceptTouchEvent(ev);
                }
                
                break;
        }
        return intercept;
    }
}
