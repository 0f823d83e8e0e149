/*
 * Developer settings list whose view, lifecycle, menu, key and service-connected callbacks are
 * forwarded to a delegate from DataSourceFactory. The delegate is created in onCreate, before the
 * framework asks for the view.
 */
package com.common.fragment.settings;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.common.delegate.SettingsFragmentDelegate;
import com.common.factory.DataSourceFactory;
import com.common.fragment.BaseFragment;

/**
 * The developer settings list; forwards to a delegate built in onCreate.
 */
public class SettingsFragment extends BaseFragment {
	private SettingsFragmentDelegate delegate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		delegate = DataSourceFactory.createSettingsFragmentDelegate(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return delegate.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		// Delegate cleanup runs before the base class's cleanup, here and in onDestroy. On resume
		// and pause the base class goes first.
		delegate.onDestroyView();
		super.onDestroyView();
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
	public void onDestroy() {
		delegate.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// super is not called, so the delegate alone handles the menu.
		delegate.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The delegate's answer is returned as is, so it decides whether the item counts as
		// handled.
		return delegate.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return delegate.onKeyDown(keyCode, event);
	}

	@Override
	public void onRentServiceConnected() {
		delegate.onRentServiceConnected();
	}
}
