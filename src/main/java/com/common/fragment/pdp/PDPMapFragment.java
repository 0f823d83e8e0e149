package com.common.fragment.pdp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.common.delegate.PDPMapFragmentDelegate;
import com.common.factory.DataSourceFactory;
import com.common.fragment.BasePDPFragment;
import com.common.model.ui.UIListing;

/**
 * The small map of the listing on its details screen; forwards to a delegate built in onCreate.
 */
public class PDPMapFragment extends BasePDPFragment {
	public static final String TAG = "pdp_map";
	private PDPMapFragmentDelegate delegate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		delegate = DataSourceFactory.createPDPMapFragmentDelegate(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return delegate.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		delegate.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		delegate.onResume();
	}

	/**
	 * setupViews reads the listing the delegate took from the arguments, so the argument is not
	 * forwarded.
	 */
	@Override
	public void populate(UIListing uiListing) {
		delegate.setupViews();
	}
}
