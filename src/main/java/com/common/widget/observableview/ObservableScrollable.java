package com.common.widget.observableview;

/**
 * Implement in {@link android.view.View}s that want to emit scroll events.
 */
public interface ObservableScrollable {
    /**
     * Register a callback to be invoked when this view is scrolled.
     *
     * @param cb Callback to invoke
     */
    void setOnScrollChangedCallback(OnScrollChangedCallback cb);
}
