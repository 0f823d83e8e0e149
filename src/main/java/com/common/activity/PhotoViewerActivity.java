/*
 * Full-screen photo viewer screen that passes each lifecycle, menu, back-key and service-connected
 * callback to a delegate from DataSourceFactory. The delegate is built in onCreate, after
 * super.onCreate and the window-feature request, and every later callback here goes through it.
 */
package com.common.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.common.delegate.PhotoViewerActivityDelegate;
import com.common.factory.DataSourceFactory;

/**
 * Shows a listing's photos full screen; the delegate does the work.
 */
public class PhotoViewerActivity extends BaseActivity {
    private PhotoViewerActivityDelegate delegate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features have to be requested before content is set, so this runs ahead of the
        // delegate's onCreate.
        this.supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        delegate = DataSourceFactory.createPhotoViewerActivityDelegate(this);

        delegate.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        delegate.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        delegate.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        delegate.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The delegate writes into outState first, and then super saves into the same Bundle.
        delegate.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRentServiceConnected() {
        delegate.onRentServiceConnected();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The delegate's return value is not used, so the base class alone decides whether the
        // item counts as handled.
        delegate.onOptionsItemSelected(item);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        delegate.onCreateOptionsMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen only when the delegate returns true; false keeps the activity
        // open.
        if (delegate.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
