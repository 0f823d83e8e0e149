/*
 * Holds the fragment it serves and gives no-op versions of that fragment's lifecycle, menu and key
 * callbacks, so a subclass overrides only what it handles. getString reads resources through the
 * stored fragment, so setFragment must be called before it.
 */
package com.common.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class BaseFragmentDelegate {

	protected BaseFragment fragment;

	public void setFragment(BaseFragment fragment) {
		this.fragment = fragment;
	}

	public BaseFragment getFragment() {
		return fragment;
	}

	public String getString(int id) {
		return getFragment().getResources().getString(id);
	}

	/**
	 * The fragment's lifecycle, forwarded by the fragment; a delegate overrides what it needs.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	}

	/**
	 * Returning false lets the forwarding fragment fall back to its own handling.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	public void onRentServiceConnected() {
	}
}
