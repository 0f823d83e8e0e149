/*
 * Hosts the property details screen by handing its lifecycle, menu, key, result and
 * service-connection callbacks to a delegate that DataSourceFactory builds in onCreate. Most
 * callbacks assume that the delegate exists. onDestroy drops it, and only onDestroyView and
 * onSaveInstanceState check it for null. A listingLoaded flag set from outside makes onResume
 * refill the child views from the listing the delegate already holds.
 */
package com.common.fragment.pdp;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.common.delegate.PropertyDetailsFragmentDelegate;
import com.common.factory.DataSourceFactory;
import com.common.fragment.BaseFragment;
import com.common.model.ui.UIListing;

/**
 * Fragment for property details; forwards its work to a delegate
 */
public class PropertyDetailsFragment extends BaseFragment {

    public static final String TAG = "pdp_fragment";
    PropertyDetailsFragmentDelegate delegate;
    /**
     * Starts false, so onResume repopulates nothing until setListingLoaded(true) has been called.
     */
    private boolean listingLoaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate = DataSourceFactory.createPropertyDetailsFragmentDelegate(this);
    }

    @Override
    public void onDestroyView() {
        // Guarded because onDestroy clears the delegate; the delegate sees onDestroyView before
        // the superclass handles it.
        if (delegate != null) {
            delegate.onDestroyView();
        }
        super.onDestroyView();

    }

    @Override
    public void onDestroy() {
        if (delegate != null) {
            delegate = null;
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return delegate.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {

        delegate.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return delegate.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        delegate.onResume();

        // On each resume after loading, the children are rebuilt from the delegate's own stored
        // listing, with no new data fetched here.
        if (listingLoaded) {
            delegate.populateChildren(delegate.getUiListing());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        delegate.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return delegate.onKeyDown(keyCode, event);
    }


    public void populateChildren(UIListing uiListing){
        delegate.populateChildren(uiListing);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        delegate.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The delegate writes its state into outState before the superclass saves its own, and
        // this is skipped once onDestroy has cleared it.
        if (delegate != null) {
            delegate.onSaveInstanceState(outState);
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * Only affects later onResume calls and does not repopulate the views by itself.
     */
    public void setListingLoaded(boolean listingLoaded) {
        this.listingLoaded = listingLoaded;
    }

    @Override
    public void onRentServiceConnected() {
        delegate.onRentServiceConnected();
    }
}
