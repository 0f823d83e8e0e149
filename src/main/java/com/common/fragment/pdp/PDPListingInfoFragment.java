/*
 * Has a delegate, created with this fragment in onCreateView through DataSourceFactory, build the
 * view, handle key presses and fill in the listing details. populate drops its listing argument
 * and calls the delegate's setupViews with no parameters.
 */
package com.common.fragment.pdp;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.common.delegate.PDPListingInfoFragmentDelegate;
import com.common.factory.DataSourceFactory;
import com.common.fragment.BasePDPFragment;
import com.common.model.ui.UIListing;

public class PDPListingInfoFragment extends BasePDPFragment {
	public static final String TAG = "pdp_listing_info";
	private PDPListingInfoFragmentDelegate delegate;
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// Created on each onCreateView, replacing any earlier delegate. onKeyDown and populate
		// both need it.
		this.delegate = DataSourceFactory.createPDPListingInfoFragmentDelegate(this);
		return delegate.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return delegate.onKeyDown(keyCode, event);
	}

	@Override
	public void populate(UIListing uiListing) {
		delegate.setupViews();
	}
}
