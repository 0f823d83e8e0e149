/*
 * slideOffset runs from 0 (collapsed) to 1 (expanded). onLayout places the panel's top from it,
 * while the first child keeps the height above the collapsed strip. settle sets offset and state
 * together, relayouts and tells the listener, and every public state change goes through it. A
 * touch below the panel's top starts a drag: onInterceptTouchEvent records the down point, and
 * onTouchEvent moves the offset with the finger and on release snaps to the nearest of 0, the
 * anchor point and 1.
 */
package com.common.widget.slidingpanel;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its second child, the panel, over its first: collapsed, the panel shows only its top strip;
 * anchored, it covers the anchor point's share of the height; expanded, all of it. While sliding
 * is enabled the panel follows a vertical drag and settles in the nearest state.
 */
public class SlidingUpPanelLayout extends ViewGroup {
    /**
     * Height of the panel strip left showing when collapsed; it is converted to pixels in the
     * constructor.
     */
    private static final int COLLAPSED_HEIGHT_DP = 68;

    /** The ordinals are saved, so new states go last. */
    public enum SlideState {
        EXPANDED, COLLAPSED, ANCHORED, SLIDING
    }

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelCollapsed(View panel);

        void onPanelExpanded(View panel);

        void onPanelAnchored(View panel);
    }

    private final int collapsedHeight;
    private SlideState slideState = SlideState.COLLAPSED;
    /**
     * Share of the travel that the anchored state opens to. The default of 1 makes the anchor stop
     * coincide with expanded.
     */
    private float anchorPoint = 1f;
    private float slideOffset;
    private boolean slidingEnabled = true;
    private boolean dragViewTouchEvents;
    private float downY;
    /**
     * The offset at the down event; moves are measured from it so the panel tracks the finger
     * without jumping.
     */
    private float downOffset;
    private PanelSlideListener panelSlideListener;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        collapsedHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, COLLAPSED_HEIGHT_DP, getResources().getDisplayMetrics());
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        panelSlideListener = listener;
    }

    public void setEnableDragViewTouchEvents(boolean enabled) {
        dragViewTouchEvents = enabled;
    }

    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
    }

    public float getAnchorPoint() {
        return anchorPoint;
    }

    public void setAnchorPoint(float anchorPoint) {
        // Values outside (0, 1] are ignored and the previous anchor stays.
        if (anchorPoint > 0 && anchorPoint <= 1) {
            this.anchorPoint = anchorPoint;
        }
    }

    public SlideState getSlideState() {
        return slideState;
    }

    public void setSlideState(SlideState state) {
        // EXPANDED maps to 1, ANCHORED to the anchor point and any other state to 0.
        settle(state == SlideState.EXPANDED ? 1f : state == SlideState.ANCHORED ? anchorPoint : 0f, state);
    }

    public boolean isExpanded() {
        return slideState == SlideState.EXPANDED;
    }

    public boolean isAnchored() {
        return slideState == SlideState.ANCHORED;
    }

    public void expandPane() {
        expandPane(1f);
    }

    /** Opens the panel to the given share of the height; 1 expands it, less anchors it there. */
    public void expandPane(float offset) {
        // An offset of 1 or more counts as expanded; anything below 1 is stored as anchored at
        // that offset.
        settle(offset, offset >= 1f ? SlideState.EXPANDED : SlideState.ANCHORED);
    }

    public void collapsePane() {
        settle(0f, SlideState.COLLAPSED);
    }

    private void settle(float offset, SlideState state) {
        slideOffset = offset;
        slideState = state;
        requestLayout();
        // The listener is told only when the panel exists as the second child; the offset is
        // stored either way.
        if (panelSlideListener != null && getChildCount() > 1) {
            View panel = getChildAt(1);
            if (state == SlideState.EXPANDED) {
                panelSlideListener.onPanelExpanded(panel);
            } else if (state == SlideState.ANCHORED) {
                panelSlideListener.onPanelAnchored(panel);
            } else {
                panelSlideListener.onPanelCollapsed(panel);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            // Both children get the full width; the first child gets the height above the
            // collapsed strip and the panel gets the full height.
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(i == 0 ? height - collapsedHeight : height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() > 0) {
            getChildAt(0).layout(0, 0, r - l, b - t - collapsedHeight);
        }
        if (getChildCount() > 1) {
            // The top moves over the height less the strip. On a 1000px layout with a 136px strip
            // it is 864 at offset 0, 432 at 0.5 and 0 at 1.
            int top = (int) ((b - t - collapsedHeight) * (1f - slideOffset));
            // The panel is laid out at full height, so whatever lies below the layout's bottom
            // edge runs off it.
            getChildAt(1).layout(0, top, r - l, top + b - t);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Touches above the panel's top belong to the first child and are never taken.
        if (!slidingEnabled || getChildCount() < 2 || ev.getY() < getChildAt(1).getTop()) {
            return false;
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            downOffset = slideOffset;
            // Down is never intercepted, so the panel's own children still see it.
            return false;
        }
        // Moves are taken from the children only when drag-view touch events are enabled and the
        // finger has gone more than a quarter of the strip height, for example 34px for a 136px
        // strip.
        return dragViewTouchEvents && ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getY() - downY) > collapsedHeight / 4;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!slidingEnabled || getChildCount() < 2) {
            return false;
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN && ev.getY() < getChildAt(1).getTop()) {
            return false;
        }
        float range = getHeight() - collapsedHeight;
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // Dragging up raises the offset by finger travel over the range, clamped to [0, 1].
            // Moving 432px up from offset 0 over an 864px range gives 0.5.
            slideOffset = Math.max(0f, Math.min(1f, downOffset + (downY - ev.getY()) / range));
            slideState = SlideState.SLIDING;
            requestLayout();
            if (panelSlideListener != null) {
                panelSlideListener.onPanelSlide(getChildAt(1), slideOffset);
            }
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // Only a strictly closer stop replaces nearest, so ties go to the earlier stop. With
            // anchor 0.5, an offset of 0.25 collapses.
            float[] stops = {0f, anchorPoint, 1f};
            float nearest = 0f;
            for (float stop : stops) {
                if (Math.abs(stop - slideOffset) < Math.abs(nearest - slideOffset)) {
                    nearest = stop;
                }
            }
            // An anchor of 1 equals the expanded stop and takes this branch.
            if (nearest >= 1f) {
                expandPane();
            } else if (nearest > 0f) {
                expandPane(nearest);
            } else {
                collapsePane();
            }
        }
        return true;
    }
}
