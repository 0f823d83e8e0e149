/*
 * Hands view creation and the attach and start steps to a delegate from DataSourceFactory, and
 * sends both the hardware back key and the action-bar home item to the host activity's back
 * handling.
 */
package com.common.fragment.pdp;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.common.delegate.LeadThankYouFragmentDelegate;
import com.common.factory.DataSourceFactory;
import com.common.fragment.BaseFragment;

public class LeadThankYouFragment extends BaseFragment {
	private LeadThankYouFragmentDelegate delegate;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return this.delegate.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);		
				
		// The delegate is built in onAttach, which runs before onCreateView, so it exists by the
		// time onCreateView uses it. setFragment comes before delegate.onAttach so the delegate
		// already has this fragment while attaching.
		delegate = DataSourceFactory.createLeadThankYouFragmentDelegate();
		delegate.setFragment(this);
		
		delegate.onAttach(activity);		
	}

	@Override
	public void onStart() {
		super.onStart();	

		delegate.onStart();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is consumed. Every other key returns false.
		boolean result = false;
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			getActivity().onBackPressed();
			result = true;
			break;
		}
		
		return result;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		
		switch (item.getItemId()) {
		case android.R.id.home:
			getActivity().onBackPressed();
			result = true;
			break;
		default:
			result = false;
			break;
		}
		return result;
	}
}
