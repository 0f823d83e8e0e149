/*
 * Wraps an overview section whose view, resume and pause steps, view teardown, collapse and expand
 * callbacks and key handling all live in a delegate from DataSourceFactory. The fragment keeps
 * only the tap-to-toggle listener and its analytics events. Both delegates are made in
 * onCreateView, so resume, pause, view destruction, populate and taps must all come after it.
 */
package com.common.fragment.pdp;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.common.delegate.AnalyticsDelegate;
import com.common.delegate.PDPOverviewFragmentDelegate;
import com.common.factory.DataSourceFactory;
import com.common.fragment.BasePDPFragment;
import com.common.model.ui.UIListing;

public class PDPOverviewFragment extends BasePDPFragment {
	public static final String TAG = "pdp_overview";
	private PDPOverviewFragmentDelegate delegate;
	private AnalyticsDelegate analyticsDelegate;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		this.delegate = DataSourceFactory.createPDPOverviewFragmentDelegate(this);
		this.analyticsDelegate = DataSourceFactory.createAnalyticsDelegate();
		
		return this.delegate.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		this.delegate.onResume();
	}
	
	@Override
	public void onPause() {
		// The delegate resumes after the base class, and pauses and tears down its view before it.
		// Its work therefore stays inside the span where the fragment is fully active.
		this.delegate.onPause();
		
		super.onPause();
	}
	
	@Override
	public void onDestroyView() {
		this.delegate.onDestroyView();
		
		super.onDestroyView();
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return this.delegate.onKeyDown(keyCode, event);
	}
	
	@Override
	public void setupClickListeners(final View parent) {
		parent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// isCollapsed from the base class picks the direction. The matching analytics
				// event is fired before the expand or collapse call.
				if (isCollapsed) {
					analyticsDelegate.firePDPOverviewExpand(getActivity());
					expandFragment(parent);
				}
				else {
					analyticsDelegate.firePDPOverviewCollapse(getActivity());
					collapseFragment(parent);
				}
			}
		});
	}
	
	@Override
	public void populate(UIListing uiListing) {
		// The argument is unused; the delegate works from the fragment's current view.
		delegate.setupViews(getView());
	}
}
