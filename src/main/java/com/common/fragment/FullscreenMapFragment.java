/*
 * Hosts a full-screen map whose behaviour lives in a delegate. The delegate is built from this
 * fragment in onCreate, before the framework asks for a view. It then receives the view creation,
 * resume, key, menu and state-saving calls.
 */
package com.common.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.common.delegate.FullscreenMapFragmentDelegate;
import com.common.factory.DataSourceFactory;

public class FullscreenMapFragment extends BaseFragment {

    /**
     * the tag can be used in any of the fragment manager class to find the instance of the current class
     */
    public static final String TAG = "fullscreen_map_fragment";

    private FullscreenMapFragmentDelegate delegate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        delegate = DataSourceFactory.createFullscreenMapFragmentDelegate(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return delegate.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        delegate.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The delegate is asked first; the base fragment's false is the fallback when it declines.
        return delegate.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return delegate.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The delegate writes its state before the superclass saves the bundle.
        delegate.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

}
