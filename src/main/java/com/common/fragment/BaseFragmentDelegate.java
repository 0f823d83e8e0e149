package com.common.fragment;

public class BaseFragmentDelegate {

	protected BaseFragment fragment;

	public void setFragment(BaseFragment fragment) {
		this.fragment = fragment;
	}

	public BaseFragment getFragment() {
		return fragment;
	}

	/**
	 * setFragment must have been called first, or getFragment returns null.
	 */
	public String getString(int id) {
		return getFragment().getResources().getString(id);
	}
}
