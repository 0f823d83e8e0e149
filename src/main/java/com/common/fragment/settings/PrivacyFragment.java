/*
 * Shows a plain list of privacy IDs supplied by a delegate that DataSourceFactory creates for this
 * fragment. onCreateView shows a loading HUD. onRentServiceConnected dismisses the HUD and fills
 * the list from the delegate, so the list stays empty until that callback runs. The back key and
 * the home item finish the activity.
 */
package com.common.fragment.settings;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.common.R;
import com.common.activity.BaseActivity;
import com.common.delegate.PrivacyFragmentDelegate;
import com.common.dialog.AlertHUDView;
import com.common.factory.DataSourceFactory;
import com.common.fragment.BaseFragment;

public class PrivacyFragment extends BaseFragment {
		
	private ListView privacyList;
	
	private PrivacyFragmentDelegate delegate;
	
	private AlertHUDView hud;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The delegate is created before anything else and is only read again in
		// onRentServiceConnected.
		delegate = DataSourceFactory.createPrivacyFragmentDelegate(this);

		View view = inflater.inflate(R.layout.fragment_privacy, container, false);

		setHasOptionsMenu(true);

		privacyList = (ListView)view.findViewById(R.id.privacy_list);

		// show loading hud
		hud = new AlertHUDView(getActivity(), "Loading...");
		// The HUD stays on screen until onRentServiceConnected dismisses it.
		hud.show();

		// set activity title
		if (getActivity() instanceof BaseActivity){
			((BaseActivity) getActivity()).getSupportActionBar().setTitle("Privacy");
		}

		return view;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean processed = false;

		if (keyCode == KeyEvent.KEYCODE_BACK){
			getActivity().finish();
			processed = true;
		}

		// Only the back key is reported as handled.
		return processed;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
			case android.R.id.home:
				getActivity().finish();
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRentServiceConnected() {
		// dismiss the loading hud
		if (hud != null && hud.isShowing()) {
			hud.dismiss();
		}

		// The adapter shows each ID's toString() in the platform's one-line list row.
		privacyList.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, delegate.getPrivacyIDs()));
	}
}
