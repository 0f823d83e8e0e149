/*
 * Drives the listing results of a fragment as either a sticky-header grid or a sticky-header list,
 * chosen by the results-grid feature flag. The fragment must call the lifecycle methods in order.
 * onCreateView reads saved scroll states. onResume binds the views through init, then registers
 * the badge receiver and the filter watcher, and onPause removes them. onDestroyView saves scroll
 * states and drops view references. The adapter outlives the views: it is created on the first
 * load and reattached after the views are recreated. Loads are ignored while no view is bound.
 * Clicks and scrolls from both views come here and are forwarded to optional delegates.
 */
package com.common.util.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.common.R;
import com.common.activity.BaseActivity;
import com.common.activity.PropertyDetailsContainerActivity;
import com.common.adapter.UIListingAdapter;
import com.common.factory.DataSourceFactory;
import com.common.fragment.BaseFragment;
import com.common.model.ui.UIListing;
import com.common.service.RentService;
import com.common.service.operation.GetListingBadgesOperation;
import com.common.util.Features;
import com.common.widget.stickyheader.stickygridview.StickyGridHeadersGridView;
import com.common.widget.stickyheader.stickylistview.StickyListHeadersListView;

import java.util.ArrayList;

/**
 * Controller class for UI Listing list.
 */
public class BaseListViewController implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    /**
     * When set, item clicks go here instead of opening the details screen, and the same listener
     * is handed to the adapter on each load.
     */
    private AdapterView.OnItemClickListener mOnItemClickListenerDelegate;
    private AbsListView.OnScrollListener mOnScrollListener;
    private StickyListHeadersListView listView;
    private StickyGridHeadersGridView gridView;
    private TextView mListEmptyView;
    private EditText filterEditText;
    private UIListingAdapter adapter;
    /**
     * A string resource id for the empty-results text; it is boxed so that null means "keep
     * whatever text the view already has".
     */
    private Integer noneOfType;
    /**
     * Scroll states saved from a destroyed view or read from a saved bundle. Each is cleared once
     * it has been applied, so a state is restored only once.
     */
    private Parcelable listViewParcelable;
    private Parcelable gridViewParcelable;
    private BaseFragment fragment;
    /**
     * Inflated once and kept across view recreation, so later init calls reuse it instead of
     * inflating again.
     */
    private View loadingFooterView;
    private boolean enableLoadingFooterView;
    private boolean distanceEnabled;
    /**
     * True only between init and onDestroyView; loadUIListings does nothing while it is false.
     */
    private boolean viewIsValid = false;

    private TextWatcher filterTextWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Typed text filters the adapter's data through its Filter. The watcher is attached in
            // onResume and detached in onPause.
            if (adapter != null) {
                adapter.getFilter().filter(s);
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Create a new BaseListViewController.
     * 
     * @param fragment
     * @param distanceEnabled
     * @param enableLoadingFooterView
     */
    public BaseListViewController(BaseFragment fragment, boolean distanceEnabled,
            boolean enableLoadingFooterView) {

        this.fragment = fragment;
        // the controller cares about whether or not distance is enabled because of how the adapters
        // operate on the data.
        this.distanceEnabled = distanceEnabled;
        this.enableLoadingFooterView = enableLoadingFooterView;
    }

    public void setEnableLoadingFooterView(boolean enableLoadingFooterView) {
        this.enableLoadingFooterView = enableLoadingFooterView;
    }

    public void setOnItemClickListenerDelegate(
            AdapterView.OnItemClickListener mOnItemClickListenerDelegate) {
        this.mOnItemClickListenerDelegate = mOnItemClickListenerDelegate;
    }

    public void setOnScrollListener(AbsListView.OnScrollListener mOnScrollListener) {
        this.mOnScrollListener = mOnScrollListener;
    }

    public UIListingAdapter getAdapter() {
        return adapter;
    }

    /**
     * Reads the two scroll states under the same keys that onSaveInstanceState writes.
     */
    public void onCreateView(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            listViewParcelable = savedInstanceState
                    .getParcelable("listViewParcelable");
            gridViewParcelable = savedInstanceState.getParcelable("gridViewParcelable");
        }
    }

    /**
     * Looks up the views from the fragment's current view, so it must run after that view exists;
     * onResume calls it.
     */
    private void init() {

        listView = (StickyListHeadersListView) fragment.getView().findViewById(
                R.id.results_list);
        gridView = (StickyGridHeadersGridView) fragment.getView().findViewById(
                R.id.results_grid);
        filterEditText = (EditText) fragment.getView().findViewById(R.id.results_filter);
        mListEmptyView = (TextView) fragment.getView().findViewById(R.id.results_list_empty_view);

        // The loading footer is used only when the pin-based query feature is on and the caller
        // enabled it.
        if (Features.getInstance(fragment.getActivity()).isFEATURE_PIN_BASED_QUERY()
                && enableLoadingFooterView) {
            if (loadingFooterView == null) {
                LayoutInflater inflater = (LayoutInflater) fragment.getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                loadingFooterView = inflater.inflate(
                        R.layout.layout_list_view_loading_footer, null);
            }

            // Stops a second resume on the same view from adding the footer twice.
            if (listView.getFooterViewsCount() == 0) {
                listView.addFooterView(loadingFooterView);
            }
        }
        
        // Views are available from here on until onDestroyView
        viewIsValid = true;

        // Both views report to this controller, whichever of them is visible.
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);

        gridView.setOnItemClickListener(this);
        gridView.setOnScrollListener(this);

        if (Features.getInstance(fragment.getActivity()).isFEATURE_RESULTS_GRID()) {

            gridView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            filterEditText.setVisibility(View.GONE);
            // The state is applied only when an adapter already exists; the adapter is set first
            // so that the restored position refers to loaded rows. Clearing the state makes it
            // apply once.
            if (gridViewParcelable != null && adapter != null) {
                gridView.setAdapter(adapter);
                gridView.onRestoreInstanceState(gridViewParcelable);
                gridViewParcelable = null;
            }
        } else {

            gridView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // The text filter is shown only in list mode, and only with the filter-by-text
            // feature.
            if (Features.getInstance(
                    fragment.getActivity().getApplicationContext())
                    .isFEATURE_FILTER_BY_TEXT()) {
                filterEditText.setVisibility(View.VISIBLE);
            } else {
                filterEditText.setVisibility(View.GONE);
            }
            if (listViewParcelable != null && adapter != null) {
                listView.setAdapter(adapter);
                listView.onRestoreInstanceState(listViewParcelable);
                listViewParcelable = null;
            }
        }
    }

    /**
     * Stored boxed so updateNotResultsTextViewVisibility can tell "never set" (null) from a real
     * resource id.
     */
    public void setNoneOfType(int noneOfType) {
        this.noneOfType = Integer.valueOf(noneOfType);
    }

    public void onResume() {

        // init runs before the watcher is attached because the watcher needs filterEditText, which
        // init looks up.
        init();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(GetListingBadgesOperation.class.getName());

        LocalBroadcastManager.getInstance(fragment.getActivity()).registerReceiver(
                mMessageReceiver, intentFilter);

        filterEditText.addTextChangedListener(filterTextWatcher);
    }

    public void onPause() {
        LocalBroadcastManager.getInstance(fragment.getActivity())
                .unregisterReceiver(mMessageReceiver);

        // Each resume adds one watcher, so removing it here keeps text changes from filtering more
        // than once.
        filterEditText.removeTextChangedListener(filterTextWatcher);
    }

    /**
     * Reacts to local broadcasts whose action is the GetListingBadgesOperation class name. If the
     * fragment is still added and its activity is a BaseActivity with a RentService, it copies
     * that service's current badge bundle into the adapter.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction() != null) {
                
                if (intent.getAction().equals(
                        GetListingBadgesOperation.class.getName())) {
                    
                    if (fragment != null && fragment.isAdded()
                            && fragment.getActivity() != null) {

                        RentService rentService = null;
                        if (fragment.getActivity() instanceof BaseActivity) {
                            rentService = ((BaseActivity) fragment.getActivity())
                                    .getRentService();
                        }

                        if (rentService != null && adapter != null) {
                            adapter.setGetListingBadgesOperationBundle(rentService
                                    .getGetListingBadgesOperationBundle());
                        }
                    }
                }
            }
        }
    };

    public void onDestroyView() {
        
        // Cleared first so that loads arriving after this point are skipped.
        viewIsValid = false;

        if (listView != null) {
            // The scroll states are kept so the next init or refreshListings can restore the
            // position.
            listViewParcelable = listView.onSaveInstanceState();
            listView = null;
        }
        if (gridView != null) {

            gridViewParcelable = gridView.onSaveInstanceState();
            gridView = null;
        }

        filterEditText = null;
        mListEmptyView = null;
    }
    
    /**
     * Uses a live view's state when one exists, and otherwise the stored state. The list key is
     * always written, even as null; the grid key is written only when there is a state.
     */
    public void onSaveInstanceState(Bundle bundle) {

        if (listView != null) {
            bundle.putParcelable("listViewParcelable", listView.onSaveInstanceState());
        } else {
            bundle.putParcelable("listViewParcelable", listViewParcelable);
        }
        if (gridView != null) {
            bundle.putParcelable("gridViewParcelable", gridView.onSaveInstanceState());
        } else {
            if (gridViewParcelable != null) {
                bundle.putParcelable("gridViewParcelable", gridViewParcelable);
            }
        }
    }

    /**
     * When the flag is set, replaces the listing data with the given listings
     * and either resets the scroll position for a new search or restores the
     * saved one. Otherwise only notifies the adapter of changed data.
     * 
     * @param searchCriteriaChangeFromNonVisibleView
     * @param newUIListingList
     */
    public void refreshListings(boolean searchCriteriaChangeFromNonVisibleView, ArrayList<UIListing> newUIListingList) {
        // When the flag is set, the given list is loaded without scrolling. Then the one-time
        // preference shouldResetForNewSearch decides between jumping to the top and restoring the
        // saved scroll states.
        if (searchCriteriaChangeFromNonVisibleView) {
            // we're going to pass in an already sorted list of listings
            loadUIListings(false, newUIListingList);
            SharedPreferences pref = fragment.getActivity().getSharedPreferences("RentServicePrefs", Context.MODE_PRIVATE);
            boolean shouldResetForNewSearch = pref.getBoolean("shouldResetForNewSearch", false);
            if (shouldResetForNewSearch) {
                updateScroll(true);
                // Cleared after use, so only the first refresh after a new search resets the
                // scroll.
                pref.edit().putBoolean("shouldResetForNewSearch", false).commit();
            } else {
                if (listViewParcelable != null) listView.onRestoreInstanceState(listViewParcelable);
                if (gridViewParcelable != null) gridView.onRestoreInstanceState(gridViewParcelable);
                listViewParcelable = null;
                gridViewParcelable = null;
            }
        } else {
            // Without the flag the given list is not used; the adapter only redraws the data it
            // already holds.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Reload UI Listings and optionally scroll to the top
     * 
     * @param updateScroll
     * @param sortedAggregatedPackageListings
     */
    public void loadUIListings(boolean updateScroll, ArrayList<UIListing> sortedAggregatedPackageListings) {
        // All four steps are skipped while no view is bound, and the passed list is not kept for
        // later. updateViews runs first because it creates the adapter that updateAdapter uses.
        if (viewIsValid) {
            updateViews(sortedAggregatedPackageListings);

            updateAdapter(sortedAggregatedPackageListings);
            
            updateScroll(updateScroll);
            updateNotResultsTextViewVisibility(sortedAggregatedPackageListings);
        }
    }

    private void updateViews(ArrayList<UIListing> uiListings) {
        // The adapter is created lazily by the factory, as a grid or list variant depending on the
        // feature flag, and is then reused on every later load.
        if (adapter == null) {
            if (Features.getInstance(fragment.getActivity()).isFEATURE_RESULTS_GRID()) {
                adapter = DataSourceFactory.createUIListingGridAdapter(fragment.getActivity(), uiListings, distanceEnabled);
                gridView.setAdapter(adapter);
            } else {
                adapter = DataSourceFactory.createUIListingAdapter(fragment.getActivity(), uiListings, distanceEnabled);
                listView.setAdapter(adapter);
            }
        } else {
            // If the adapter exists it has to be re-applied to a view that
            // has no adapter yet
            if (Features.getInstance(fragment.getActivity()).isFEATURE_RESULTS_GRID()) {
                // After views are recreated, the kept adapter is attached only to a view that has
                // none. In list mode the filter field is cleared at the same time.
                if (gridView != null && gridView.getAdapter() == null) {
                    gridView.setAdapter(adapter);
                }
            } else if (listView != null && listView.getAdapter() == null) {
                listView.setAdapter(adapter);
                filterEditText.setText("");
            }
        }
    }

    /**
     * On every load, pushes the click delegate, the latest badge bundle from the activity's
     * RentService and the new listings into the adapter.
     */
    private void updateAdapter(ArrayList<UIListing> uiListings) {

        RentService rentService = null;
        if (fragment.getActivity() instanceof BaseActivity) {
            rentService = ((BaseActivity) fragment.getActivity()).getRentService();
        }

        if (mOnItemClickListenerDelegate != null) {
            adapter.setOnItemClickListenerDelegate(mOnItemClickListenerDelegate);
        }

        if (rentService != null) {
            adapter.setGetListingBadgesOperationBundle(rentService.getGetListingBadgesOperationBundle());
        }

        adapter.setUIListings(uiListings);
    }

    private void updateScroll(boolean updateScroll) {
        if (updateScroll) {
            if (Features.getInstance(fragment.getActivity()).isFEATURE_RESULTS_GRID()) {
                // Selecting position 0 moves to the first item; nothing happens when updateScroll
                // is false.
                gridView.setSelection(0);
            } else {
                // first row of list view
                listView.setSelection(0);
            }
        }
    }
    
    /**
     * Same as the three-argument form, with scrolling to the top.
     */
    public void loadClusterUIListings(ArrayList<UIListing> clusterUIListings, ArrayList<UIListing> uiListings) {
        this.loadClusterUIListings(true, clusterUIListings, uiListings);
    }

    public void loadClusterUIListings(boolean updateScroll, ArrayList<UIListing> clusterUIListings, ArrayList<UIListing> uiListings) {

        this.loadUIListings(updateScroll, this.getReorderedClusterUIListings(clusterUIListings, uiListings));
    }

    /**
     * Changes and returns the passed uiListings itself, moving the cluster members to the front in
     * their cluster order. With uiListings [A,B,C,D] and cluster [C,A], A moves first to give
     * [A,B,C,D], then C gives [C,A,B,D]. remove drops only the first equal element, and a cluster
     * member not in the list is still added.
     */
    public ArrayList<UIListing> getReorderedClusterUIListings(ArrayList<UIListing> clusterUIListings, ArrayList<UIListing> uiListings) {
        
        // move each cluster member to the front, going in reverse order (because we add at index 0)
        for (int i = clusterUIListings.size() - 1; i >= 0; i--) {
            uiListings.remove(clusterUIListings.get(i));
            uiListings.add(0, clusterUIListings.get(i)); 
        }
        
        return uiListings;
    }


    public void updateNotResultsTextViewVisibility(ArrayList<UIListing> uiListings) {
        if (mListEmptyView != null) {
            // A null or empty list shows the empty view. With noneOfType unset the view keeps its
            // existing text. After onDestroyView the view reference is null, so nothing changes.
            if (uiListings == null || uiListings.size() <= 0) {
                if(noneOfType != null) {
                    mListEmptyView.setText(noneOfType);
                }
                mListEmptyView.setVisibility(View.VISIBLE);
            } else {
                mListEmptyView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Taps on the loading footer are recognised by its view id and ignored.
        if (loadingFooterView != null && view.getId() == loadingFooterView.getId()) {
            return;
        }

        if (mOnItemClickListenerDelegate != null) {
            mOnItemClickListenerDelegate.onItemClick(parent, view, position, id);
        } else {
            // Without a delegate, opens the details screen and passes the tapped adapter item as
            // the selectedUIListing extra.
            Intent intent = new Intent(fragment.getActivity(),
                    PropertyDetailsContainerActivity.class);
            intent.putExtra("selectedUIListing", adapter.getItem(position));
            fragment.startActivity(intent);
        }
    }

    public StickyListHeadersListView getListView() {
        return listView;
    }

    public StickyGridHeadersGridView getGridView() {
        return gridView;
    }

    public void showLoadingFooter() {
        // Both footer toggles do nothing if the footer was never inflated, that is, when the
        // pin-based feature or the footer option was off.
        if (loadingFooterView != null) {
            loadingFooterView.findViewById(R.id.loading_footer_container).setVisibility(
                    View.VISIBLE);
        }
    }

    public void hideLoadingFooter() {
        if (loadingFooterView != null) {
            loadingFooterView.findViewById(R.id.loading_footer_container).setVisibility(
                    View.GONE);
        }
    }

    public float getLayoutCellHeaderHeightPercentage() {

        // COMPLEX_UNIT_PX returns the value unchanged, so this is the screen height minus the
        // action bar height, truncated to whole pixels. For example, 1920 - 168 gives 1752.
        int pixels = (int) (fragment.getResources().getDisplayMetrics().heightPixels - TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_PX, fragment.getResources()
                        .getDimension(R.dimen.abc_action_bar_default_height_material),
                        fragment.getResources().getDisplayMetrics()));
        float offset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
                fragment.getResources().getDimension(
                        R.dimen.listing_layout_cell_header_height_offset),
                fragment.getResources().getDisplayMetrics());

        // The header offset as a fraction of that usable height; for example, an offset of 438
        // over 1752 gives 0.25.
        return offset / pixels;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // Both scroll callbacks are forwarded unchanged, and only when a listener has been set.
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(absListView, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

}
