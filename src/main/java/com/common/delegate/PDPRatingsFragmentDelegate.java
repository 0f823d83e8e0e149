/*
 * Abstract base for the ratings section of a property page. onCreateView reads the listing from
 * the fragment arguments, inflates the ratings layout and passes it to loadViews, an empty hook
 * that subclasses override to bind their views. The lifecycle, click and collapse hooks are empty
 * defaults, and onKeyDown returns false so key events pass on.
 */
package com.common.delegate;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.common.R;
import com.common.fragment.BasePDPFragment;
import com.common.model.ui.UIListing;

public abstract class PDPRatingsFragmentDelegate implements View.OnClickListener {

    protected BasePDPFragment fragment;
    protected UIListing uiListing;

    public PDPRatingsFragmentDelegate(BasePDPFragment fragment) {
        this.fragment = fragment;
    }

    public void loadViews(View view) {}

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        uiListing = fragment.getArguments().getParcelable("selectedUIListing");
        View view = inflater.inflate(R.layout.fragment_pdp_ratings, container, false);
        // loadViews runs after uiListing is set, so subclass overrides can read the listing while
        // binding views.
        loadViews(view);
        return view;
    }

    public void onResume() {}
    public void onPause() {}
    public void onDestroyView() {}
    @Override
    public void onClick(View v) {}
    public void didCollapseFragment() {}
    public void didExpandFragment() {}

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public UIListing getUiListing() {
        return uiListing;
    }

    public BasePDPFragment getFragment() {
        return fragment;
    }

}
