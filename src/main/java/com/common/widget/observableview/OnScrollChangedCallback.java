package com.common.widget.observableview;

/**
 * Receives the scroll position of an observed view.
 */
public interface OnScrollChangedCallback {
    void onScroll(int l, int t);
}
