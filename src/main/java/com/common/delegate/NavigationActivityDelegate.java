/*
 * Base delegate that holds its activity and offers empty lifecycle hooks for subclasses to
 * override; this base does nothing in any of them.
 */
package com.common.delegate;

import android.os.Bundle;

import com.common.activity.BaseActivity;

public class NavigationActivityDelegate {
    private BaseActivity activity;

    public BaseActivity getActivity() {
        return activity;
    }

    public NavigationActivityDelegate(BaseActivity activity) {
        this.activity = activity;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onRentServiceConnected() {
    }
}
