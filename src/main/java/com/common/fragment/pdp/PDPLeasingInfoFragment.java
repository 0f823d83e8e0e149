/*
 * Forwards view creation, populate, key handling and click-listener setup to a delegate from
 * DataSourceFactory. The delegate is created in onCreateView, so every other method must come
 * after it. Unlike several of the other PDP fragments, populate passes the listing on to the
 * delegate.
 */
package com.common.fragment.pdp;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.common.delegate.PDPLeasingInfoFragmentDelegate;
import com.common.factory.DataSourceFactory;
import com.common.fragment.BasePDPFragment;
import com.common.model.ui.UIListing;

public class PDPLeasingInfoFragment extends BasePDPFragment {
	public static final String TAG = "pdp_leasing_info";
	private PDPLeasingInfoFragmentDelegate delegate;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {				
		this.delegate = DataSourceFactory.createPDPLeasingInfoFragmentDelegate(this);
		
		return delegate.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void populate(UIListing uiListing) {
		delegate.populate(uiListing);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The delegate alone decides whether the key is consumed.
		return delegate.onKeyDown(keyCode, event);
	}

	@Override
	public void setupClickListeners(final View parent) {
		delegate.setupClickListeners(parent);
	}
}
