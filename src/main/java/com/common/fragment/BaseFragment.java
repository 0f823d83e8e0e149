/*
 * Supplies fragments with do-nothing defaults for a service-connected callback and for key
 * presses, which report them unhandled.
 */
package com.common.fragment;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;

public abstract class BaseFragment extends Fragment {

    public void onRentServiceConnected(){}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

}
