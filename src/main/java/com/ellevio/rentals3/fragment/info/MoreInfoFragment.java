/*
 * Shows a list with sticky headers, filled by MoreInfoAdapter, and reacts to taps by opening pages
 * in other apps. Positions 0 and 1 open the terms of use and privacy policy pages, built on
 * RentalsServerUrls.BASE_APPLICATION_URL. Position 2 opens the store listing through a market: URI
 * and falls back to the web listing. onResume sets the action bar title, clears the subtitle and
 * rebuilds the options menu.
 */
package com.ellevio.rentals3.fragment.info;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.common.activity.BaseActivity;
import com.common.fragment.BaseFragment;
import com.common.widget.RentToast;
import com.common.widget.stickyheader.stickylistview.StickyListHeadersListView;
import com.ellevio.rentals3.R;
import com.ellevio.rentals3.adapter.MoreInfoAdapter;
import com.ellevio.rentals3.util.RentalsServerUrls;

public class MoreInfoFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	public static final String TAG = "more_info";

	/**
	 * These paths are appended to RentalsServerUrls.BASE_APPLICATION_URL when an item is tapped.
	 */
	private static final String URL_TERMS_OF_USE = "/Terms-Of-Use/";
	private static final String URL_PRIVACY_POLICY = "/Privacy-Policy/";
	/**
	 * The market: URI is tried first, and the http URL below is used only when starting the market
	 * intent throws.
	 */
	private static final String URL_SHARE_MARKET = "market://details?id=com.ellevio.rentals3";
	private static final String URL_SHARE_WEB = "http://play.google.com/store/apps/details?id=com.ellevio.rentals3";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_more_info, container, false);
		setHasOptionsMenu(true);
		
		StickyListHeadersListView listView = (StickyListHeadersListView) v.findViewById(R.id.more_info_list);
		listView.setAdapter(new MoreInfoAdapter(getActivity()));
		listView.setOnItemClickListener(this);

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();

		// The returned instance is discarded. The call runs before any tap reads the static
		// BASE_APPLICATION_URL.
		RentalsServerUrls.getInstance(getActivity());

		((BaseActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.rentals_navigation_item_my_info));
		((BaseActivity) getActivity()).getSupportActionBar().setSubtitle(null);
		((BaseActivity) getActivity()).invalidateOptionsMenu();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions must match the row order from MoreInfoAdapter. Any other position does
		// nothing.
		switch (position) {
			case 0: { // Terms of use
				String termsOfUseUrl = RentalsServerUrls.BASE_APPLICATION_URL + URL_TERMS_OF_USE;

				final Intent getTermsOfUse = new Intent(Intent.ACTION_VIEW, Uri.parse(termsOfUseUrl));
				// If starting the activity throws, for example ActivityNotFoundException when no
				// app can view the URL, an error toast is shown in place of a crash.
				try {
					startActivity(getTermsOfUse);
				} catch (Throwable t) {
					RentToast.makeText(getActivity(), getString(R.string.rentals_terms_of_use_error), RentToast.RentToastStyle.ERROR).show();
				}
				break;
			}
			case 1: { // Privacy policy
				String privacyPolicyUrl = RentalsServerUrls.BASE_APPLICATION_URL + URL_PRIVACY_POLICY;

				final Intent getPrivacyPolicy = new Intent(Intent.ACTION_VIEW, Uri.parse(privacyPolicyUrl));
				try {
					startActivity(getPrivacyPolicy);
				} catch (Throwable t) {
					RentToast.makeText(getActivity(), getString(R.string.rentals_privacy_policy_error), RentToast.RentToastStyle.ERROR).show();
				}
				break;
			}
			
			case 2: { // Rate
				try {
					Intent rateIntent = new Intent(Intent.ACTION_VIEW);
					rateIntent.setData(Uri.parse(URL_SHARE_MARKET));
					startActivity(rateIntent);
				}
				catch (Throwable t) {
					// This fallback start is outside any try, so an exception from it propagates.
					Log.e(getClass().getSimpleName() , ".onClick(RateThisApp)" , t);
				
					final Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_SHARE_WEB));
					startActivity(rateIntent);
				}
				break;
			}
		}
	}
}
