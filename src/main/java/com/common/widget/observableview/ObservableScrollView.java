/*
 * Extends ScrollView only to pass each scroll change, after the platform has handled it, to a
 * single callback set through the ObservableScrollable setter. With no callback set, scrolling
 * works as in a plain ScrollView.
 */
package com.common.widget.observableview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports its scroll position to a callback.
 */
public class ObservableScrollView extends ScrollView implements ObservableScrollable {
    private OnScrollChangedCallback onScrollChangedCallback;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setOnScrollChangedCallback(OnScrollChangedCallback callback) {
        onScrollChangedCallback = callback;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChangedCallback != null) {
            // Only the new left and top offsets are passed on; the old ones are dropped.
            onScrollChangedCallback.onScroll(l, t);
        }
    }
}
