/*
 * A callback that receives the touch events of a list view panel, one MotionEvent per call.
 */
package com.common.widget.stickyheader;

import android.view.MotionEvent;

public interface
StickHeaderViewInterceptTouchListener {
    void onInterceptListViewPanelTouchListener(MotionEvent event);
}
