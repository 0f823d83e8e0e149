/*
 * Passes view creation, the collapse and expand callbacks, and populating to a delegate that
 * DataSourceFactory builds with this fragment during onCreateView. populate hands over the current
 * view instead of its listing argument, and key presses are never consumed.
 */
package com.common.fragment.pdp;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.common.delegate.PDPFloorplanFragmentDelegate;
import com.common.factory.DataSourceFactory;
import com.common.fragment.BasePDPFragment;
import com.common.model.ui.UIListing;

public class PDPFloorplanListFragment extends BasePDPFragment {
	public static final String TAG = "pdp_floorplan";
	private PDPFloorplanFragmentDelegate delegate;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A fresh delegate is made on every onCreateView. Every other method here uses it, so each
		// depends on the view having been created first.
		this.delegate = DataSourceFactory.createPDPFloorplanFragmentDelegate(this);
		
		return delegate.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void didCollapseFragment() {
		this.delegate.didCollapseFragment();
	}
	
	@Override
	public void didExpandFragment() {
		this.delegate.didExpandFragment();
	}
	
	@Override
	public void populate(UIListing uiListing) {
		delegate.setupViews(getView());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//NO-OP
		return false;
	}
}
