/*
 * A thin shell that requests the action-bar overlay and then hands lifecycle, state-saving, menu,
 * back and service-connected events to a FloorPlanPhotoViewerActivityDelegate. It creates the
 * delegate in onCreate, so every later callback relies on onCreate having run first.
 */
package com.common.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.common.delegate.FloorPlanPhotoViewerActivityDelegate;

public class FloorPlanPhotoViewerActivity extends BaseActivity {
    private FloorPlanPhotoViewerActivityDelegate delegate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        delegate = new FloorPlanPhotoViewerActivityDelegate(this);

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
        // The delegate writes into outState before super saves the activity state, so both end up
        // in the same bundle.
        delegate.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRentServiceConnected() {
        delegate.onRentServiceConnected();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The delegate sees every selection, but the returned value always comes from super.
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

        // The delegate decides. Default back handling runs only when it returns true; otherwise
        // the press stops here.
        boolean finish = delegate.onBackPressed();

        if(finish) {
            super.onBackPressed();
        }
    }
}
