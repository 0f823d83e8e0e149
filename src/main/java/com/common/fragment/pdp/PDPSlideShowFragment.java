/*
 * Photo slideshow on a listing's details screen, driven by a delegate from DataSourceFactory that
 * is created and given the saved state in onCreate. The delegate inflates the view and wires it.
 * populate hands it a listing to load, and getPhotoViewer and cancelSlideshow expose its pager and
 * its stop control to callers.
 */
package com.common.fragment.pdp;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.common.delegate.PDPSlideShowFragmentDelegate;
import com.common.factory.DataSourceFactory;
import com.common.fragment.BasePDPFragment;
import com.common.model.ui.UIListing;

/**
 * The listing's photo slideshow; forwards to a delegate built in onCreate.
 */
public class PDPSlideShowFragment extends BasePDPFragment {
	public static final String TAG = "pdp_slideshow";
	private PDPSlideShowFragmentDelegate delegate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		delegate = DataSourceFactory.createPDPSlideShowFragmentDelegate(this);
		delegate.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = delegate.onCreateView(inflater, container, savedInstanceState);
		// The views are set up on the new view before it is returned, so the framework attaches a
		// hierarchy that is already wired.
		delegate.setupViews(view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		delegate.onResume();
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

	@Override
	public void populate(UIListing uiListing) {
		delegate.forceLoadWithUIListing(uiListing);
	}

	/**
	 * Needs onCreate to have run, since the delegate is null before that.
	 */
	public ViewPager getPhotoViewer() {
		return delegate.getPhotoViewer();
	}

	public void cancelSlideshow() {
		delegate.cancelSlideshow();
	}
}
