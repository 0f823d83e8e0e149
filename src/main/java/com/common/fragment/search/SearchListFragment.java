/*
 * Shows search results as a list and keeps a local copy of the listings in step with the rent
 * service's shared search bundle and with listing broadcasts. Broadcasts from the search operation
 * replace the copy, and broadcasts from the listings operation merge fetched details into it. Both
 * paths end in loadUIListings. When pin-based querying is on, it holds back listings that still
 * need details and requests them, then passes the rest through the current sort to the list
 * controller. The receiver is registered only between onResume and onPause, and refreshListings
 * runs on resume and when the service connects.
 */
package com.common.fragment.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.common.R;
import com.common.activity.BaseActivity;
import com.common.fragment.BaseFragment;
import com.common.model.ui.UIListing;
import com.common.model.ui.UIResponse;
import com.common.service.RentService;
import com.common.service.operation.ListingsOperation;
import com.common.service.operation.SearchOperation;
import com.common.util.Feature;
import com.common.util.Features;
import com.common.util.SortOptionBuilder;
import com.common.util.search.BaseListViewController;
import com.common.widget.RentToast;

import java.util.ArrayList;

/**
 * Acts as its own scroll listener, but initListView attaches it only when pin-based querying is
 * enabled.
 */
public class SearchListFragment extends BaseFragment implements AbsListView.OnScrollListener {

	/**
	 * Created in onCreate and re-created in onResume if absent; every lifecycle call below is
	 * forwarded to it, so it must exist before onCreateView runs.
	 */
	private BaseListViewController listController;
	public static final String TAG = "search";
	/**
	 * Local copy of the listings shown; null until the first broadcast or refresh supplies
	 * listings.
	 */
	private ArrayList<UIListing> uiListings;
	private SortOptionBuilder sortOptionBuilder;
	/**
	 * Total item count at which the last end-of-list load fired; set to -1 after a failed listings
	 * request so the same position can trigger a retry.
	 */
	private int lastListItemPosition;

	/**
	 * A non-null status in the response is an error message shown as a toast; listings are applied
	 * only when no error is reported.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction() != null && intent.getAction().equals(SearchOperation.class.getName())) {
				UIResponse uiResponse = (UIResponse) intent.getParcelableExtra("response");

				if (uiResponse.getStatus() != null) {
					RentToast.makeText(getActivity(), uiResponse.getStatus(), RentToast.RentToastStyle.ERROR).show();
				} else if (intent.hasExtra("uiListings")) {
					// A new search result replaces the local copy outright.
					uiListings = intent.getExtras().getParcelableArrayList("uiListings");
					// The fragment may be detached when the broadcast arrives; the copy is kept
					// and shown on the next refresh.
					if (getActivity() != null) {
						loadUIListings();
					}
				}
			} else if (intent.getAction() != null && intent.getAction().equals(ListingsOperation.class.getName())) {
				UIResponse uiResponse = (UIResponse) intent.getParcelableExtra("response");

				if (uiResponse.getStatus() != null) {
					lastListItemPosition = -1;
					RentToast.makeText(getActivity(), uiResponse.getStatus(), RentToast.RentToastStyle.ERROR).show();
				} else if (intent.hasExtra("uiListings")) {
					// Details can arrive before any search result, so merging starts from an empty
					// list.
					if (uiListings == null) {
						uiListings = new ArrayList<UIListing>();
					}

					@SuppressWarnings("unchecked")
					ArrayList<UIListing> requestListings = (ArrayList<UIListing>) intent.getExtras()
							.getParcelableArrayList("uiListings").clone();
					// indexOf relies on UIListing equality: a listing already present has the new
					// details merged into it and others are appended, so repeated responses add no
					// duplicates.
					for (UIListing uiListing : requestListings) {
						int index = uiListings.indexOf(uiListing);
						if (index >= 0) {
							uiListings.get(index).mergeUIListing(uiListing);
						} else {
							uiListings.add(uiListing);
						}
					}
					if (getActivity() != null) {
						loadUIListings();
					}
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sortOptionBuilder = SortOptionBuilder.getInstance(getActivity().getApplicationContext());
		// Building the controller here ensures it exists before onCreateView forwards to it.
		this.initListView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_results_list, container, false);

		// Landscape turns the grid result layout on and portrait turns it off; any other
		// orientation leaves the feature unchanged.
		if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Features.getInstance(getActivity()).setFeatureEnabled(Feature.RESULTS_GRID, getActivity(), true);
		} else if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			Features.getInstance(getActivity()).setFeatureEnabled(Feature.RESULTS_GRID, getActivity(), false);
		}

		listController.onCreateView(savedInstanceState);

		return view;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false leaves every key event to the default handling.
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(SearchOperation.class.getName());
		intentFilter.addAction(ListingsOperation.class.getName());
		// Broadcasts sent while paused are missed, so refreshListings below catches up from the
		// service bundle.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, intentFilter);

		if (listController == null) {
			this.initListView();
		}
		listController.onResume();
		refreshListings();
	}

	@Override
	public void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
		listController.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		listController.onDestroyView();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Controller state is written before the base class saves its own.
		listController.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Compares a copy of the listings in the service bundle with the local copy. The controller
	 * always receives the change flag, but only a changed list replaces the local copy and is
	 * reloaded. Nothing happens while the service is unbound or holds no listings.
	 */
	private synchronized void refreshListings() {
		if (getActivity() instanceof BaseActivity) {
			RentService rentService = ((BaseActivity) getActivity()).getRentService();
			if (rentService != null && rentService.getSearchOperationBundle() != null
					&& rentService.getSearchOperationBundle().containsKey("uiListings")) {
				@SuppressWarnings("unchecked")
				ArrayList<UIListing> loadedListings = (ArrayList<UIListing>) rentService.getSearchOperationBundle()
						.getParcelableArrayList("uiListings").clone();
				boolean hasChanged = loadedListings != null && !UIListing.isEqualArrayList(uiListings, loadedListings);

				listController.refreshListings(hasChanged, loadedListings);

				if (hasChanged) {
					uiListings = loadedListings;
					loadUIListings();
				}
			}
		}
	}

	public void initListView() {
		boolean enableClick = true;
		boolean hideLoadingByDefault = true;
		listController = new BaseListViewController(this, enableClick, hideLoadingByDefault);
		// The scroll listener only drives pin-based paging, so it is attached just in that mode.
		if (Features.getInstance(getActivity()).isFEATURE_PIN_BASED_QUERY()) {
			listController.setOnScrollListener(this);
		}
	}

	/**
	 * Clears in place, so a later listings broadcast merges into an empty list.
	 */
	public void clearUIListingsForNewSearch() {
		if (uiListings != null) {
			uiListings.clear();
		}
	}

	/**
	 * For example, with 30 listings of which 8 require info, the 22 complete ones become
	 * uiListings and are sorted and shown. The 8 are requested from the service while the loading
	 * footer shows. If all 30 required info, a loading toast also appears. Without pin-based
	 * querying every listing is shown as is.
	 */
	private void loadUIListings() {
		if (Features.getInstance(getActivity()).isFEATURE_PIN_BASED_QUERY()) {
			@SuppressWarnings("unchecked")
			ArrayList<UIListing> nonRequestListings = (ArrayList<UIListing>) uiListings.clone();
			ArrayList<UIListing> requestListings = new ArrayList<UIListing>();
			for (UIListing uiListing : uiListings) {
				if (uiListing.requiresInfo()) {
					requestListings.add(uiListing);
					nonRequestListings.remove(uiListing);
				}
			}
			uiListings = nonRequestListings;
			if (requestListings.size() > 0) {
				listController.showLoadingFooter();
				if (getActivity() != null) {
					if (uiListings.size() == 0) {
						RentToast.makeText(getActivity(), getString(R.string.loading_properties), RentToast.RentToastStyle.INFO).show();
					}

					RentService rentService = ((BaseActivity) getActivity()).getRentService();
					if (rentService != null) {
						rentService.requestUIListings(requestListings);
					}
				}
			}
		}
		sortWithOption(sortOptionBuilder.getCurrentSortOption());
	}

	public void sortWithOption(int option) {
		if (uiListings != null) {
			// Scrolls to the top when the sort option changed or the list has at most 25 entries;
			// larger lists re-sorted under the same option keep their position.
			boolean forceTopScroll = sortOptionBuilder.isNewSortOption(getActivity(), option) || uiListings.size() <= 25;
			ArrayList<UIListing> sortedListings = sortOptionBuilder.sortUIListingsFromOption(uiListings);
			listController.loadUIListings(forceTopScroll, sortedListings);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int state) {
		// unused
	}

	@Override
	public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// end of list
		int lastItem = firstVisibleItem + visibleItemCount;
		// For example, first visible 20, 5 visible and 25 total gives 25, the end. It fires once
		// per total, so another load waits until more items raise the total or an error resets the
		// marker.
		if (lastItem == totalItemCount && lastListItemPosition != lastItem) {
			// prevent duplicate load on refresh of items count
			lastListItemPosition = lastItem;

			RentService rentService = ((BaseActivity) getActivity()).getRentService();
			if (rentService != null && rentService.getSearchOperationBundle() != null
					&& rentService.getSearchOperationBundle().containsKey("uiListings")) {
				@SuppressWarnings("unchecked")
				ArrayList<UIListing> loadedListings = (ArrayList<UIListing>) rentService.getSearchOperationBundle()
						.getParcelableArrayList("uiListings").clone();
				ArrayList<UIListing> requestListings = new ArrayList<UIListing>();
				// Details are requested for listings in the shared bundle, because loadUIListings
				// already removed incomplete ones from the local copy.
				for (UIListing uiListing : loadedListings) {
					if (uiListing.requiresInfo()) {
						requestListings.add(uiListing);
					}
				}

				if (requestListings.size() > 0) {
					rentService.requestUIListings(requestListings);
					// The loading message is shown only in landscape.
					if (this.getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
						RentToast.makeText(getActivity(), getString(R.string.loading_properties_message), RentToast.RentToastStyle.INFO).show();
					}
				} else {
					// Nothing is left to fetch, so the loading footer is hidden.
					listController.hideLoadingFooter();
				}
			}
		}
	}

	@Override
	public void onRentServiceConnected() {
		super.onRentServiceConnected();
		// The service may connect before the fragment is attached; refreshing only while added
		// keeps getActivity non-null.
		if (isAdded()) {
			refreshListings();
		}
	}
}
