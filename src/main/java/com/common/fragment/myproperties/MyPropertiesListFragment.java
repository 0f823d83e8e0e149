/*
 * Shows the listings of one My Properties tab in a list, taking them from the rent service's
 * listing-badges bundle. The tab's list type arrives as an enum ordinal in the arguments and is
 * restored in onCreateView; filterPropertyType then uses it to choose which listings to keep. A
 * BaseListViewController is built in onCreate, or again in onResume if none exists, and each
 * lifecycle method here forwards to it. refreshListings runs on resume, when the rent service
 * connects while the fragment is added, and when a listing-badges broadcast arrives without an
 * error status while the fragment is visible.
 */
package com.common.fragment.myproperties;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.common.R;
import com.common.activity.BaseActivity;
import com.common.fragment.BaseFragment;
import com.common.model.ui.UIListing;
import com.common.model.ui.UIResponse;
import com.common.service.RentService;
import com.common.service.operation.GetListingBadgesOperation;
import com.common.util.Feature;
import com.common.util.Features;
import com.common.util.MyPropertiesListType;
import com.common.util.search.BaseListViewController;
import com.common.widget.RentToast;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Displays Properties in a list, so the user can pick one.
 */
public class MyPropertiesListFragment extends BaseFragment {


    public static final String TAG = "my_properties_list";

    /**
     * Argument key for the list type's ordinal, written by newInstance and read in onCreateView.
     */
    private static final String LIST_TYPE = "listType";

	/**
	 * Created by initListView; the lifecycle methods and refreshListings all dereference it, so it
	 * has to exist before onCreateView runs.
	 */
	private BaseListViewController listController;

    /**
     * Null until onCreateView restores it, and filterPropertyType switches on it, so
     * refreshListings needs the view to have been created first.
     */
    private MyPropertiesListType listType;

    /**
     * Creates the fragment for the Favorite/View/Contact list to display.
     * @param listType - the list type to show
     * @return a new instance of the fragment with the tab list type kept.
     */
    public static MyPropertiesListFragment newInstance(MyPropertiesListType listType) {
        MyPropertiesListFragment fragment = new MyPropertiesListFragment();
        Bundle args = new Bundle();
        // Only the ordinal is stored, so the values() lookup in onCreateView maps it back to the
        // right constant only while the enum's constant order stays the same.
        args.putInt(LIST_TYPE, listType.ordinal());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Initializes the list view controller.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initListView();
	}

    /**
     * Nullifies the child fragment manager reference when the fragment is detached.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Reflection clears the support Fragment's private child fragment manager field after
            // the fragment detaches. A missing or inaccessible field is rethrown as an unchecked
            // exception, so a change in the support library shows up as a crash on detach.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

	/**
	 * Starts off the listcontroller with properties.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_my_properties_list, container, false);
        // Landscape turns the results grid feature on and portrait turns it off. Any other
        // orientation value leaves the stored setting as it was. This happens before the
        // controller builds its view.
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Features.getInstance(getActivity()).setFeatureEnabled(Feature.RESULTS_GRID, getActivity(), true);
        } else if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            Features.getInstance(getActivity()).setFeatureEnabled(Feature.RESULTS_GRID, getActivity(), false);
        }

        // An argument of 2, for example, selects values()[2]. An out-of-range ordinal throws
        // ArrayIndexOutOfBoundsException.
        listType = MyPropertiesListType.values()[getArguments().getInt(LIST_TYPE)];

		listController.onCreateView(savedInstanceState);

		return view;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
	
	/**
	 * Handles listing-badges results. A non-null status is shown as an error toast, and a null
	 * status means fresh data, so the list is redrawn. Broadcasts are ignored while the fragment
	 * is not visible.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		  @Override
		  public void onReceive(Context context, Intent intent) {
			  // Get extra data included in the Intent
			  if (intent.getAction() != null && isVisible()) {
	              UIResponse uiResponse = intent.getParcelableExtra("response");
	              if (intent.getAction().equals(GetListingBadgesOperation.class.getName())) {
	                  if (uiResponse.getStatus() != null) {
	                      RentToast.makeText(getActivity(), uiResponse.getStatus(), RentToast.RentToastStyle.ERROR).show();
	                  }
	                  else {
	                      refreshListings();
	                  }
	              }
			  }
		  }
		};

    @Override
    public void onResume() {
        super.onResume();
        // Register to receive messages.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(GetListingBadgesOperation.class.getName());
        // The receiver is registered from onResume until onPause, so results broadcast while
        // paused are missed. The refreshListings call below reads the bundle directly and picks
        // them up.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, intentFilter);
        if (listController == null) {
            initListView();
        }
        listController.onResume();
        refreshListings();
    }

	@Override
	public void onPause() {
        super.onPause();
        listController.onPause();

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);

    }

    /**
     * Calls the method to redraw the listng view using the data in the service.
     */
	public void refreshListings() {
		// Stays empty when there is no activity, no service, no bundle or no "uiListings" entry,
		// and the controller then loads an empty list.
		ArrayList<UIListing> operationUIListings = new ArrayList<>();
        if (getActivity() != null) {
            RentService rentService = ((BaseActivity)getActivity()).getRentService();
            if (rentService != null && rentService.getGetListingBadgesOperationBundle() != null && rentService.getGetListingBadgesOperationBundle().containsKey("uiListings")) {
                // clone gives a shallow copy of the bundle's list: the list object is new, but the
                // UIListing elements are shared.
                operationUIListings = (ArrayList<UIListing>) rentService.getGetListingBadgesOperationBundle().getParcelableArrayList("uiListings").clone();
            }

            int noneOfType = listType.getNoneOfType();
            operationUIListings = filterPropertyType(operationUIListings);
            listController.setNoneOfType(noneOfType);
            listController.loadUIListings(true, operationUIListings);
        }
	}

    /**
     * Separate the list of propertis per tab: favorite, viewed, etc.
     * @param operationUIListings the listings loaded by the getlistingbadges operation.
     * @return a sub-set for the properties for each tab type
     */
    public ArrayList<UIListing> filterPropertyType(ArrayList<UIListing> operationUIListings) {
        // Builds a new list and leaves the input untouched; matching listings keep their input
        // order. A list type with no case here yields an empty list, and so does an empty input.
        ArrayList<UIListing> uiListings = new ArrayList<>();
        switch(listType) {
            case Favorites:
                for (UIListing uiListing : operationUIListings) {
                    if (uiListing.isFavorite()) {
                        uiListings.add(uiListing);
                    }
                }
                break;
            case Viewed:
                for (UIListing uiListing : operationUIListings) {
                    if (uiListing.isViewed()) {
                        uiListings.add(uiListing);
                    }
                }
                break;
            case Contacted:
                for (UIListing uiListing : operationUIListings) {
                    if (uiListing.isContacted()) {
                        uiListings.add(uiListing);
                    }
                }
                break;
            case NotesPhotos:
                for (UIListing uiListing : operationUIListings) {
                    if (uiListing.isHasNotes()) {
                        uiListings.add(uiListing);
                    }
                }
                break;
        }
        return uiListings;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listController.onDestroyView();
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
        // The controller writes its state into outState before the superclass saves.
        listController.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
	}
	
	public void initListView() {
		listController = new BaseListViewController(this, false, false);
	}

    @Override
    public void onRentServiceConnected() {
        // refreshListings needs the activity, so connection events are ignored while the fragment
        // is not added.
        if (isAdded()) {
            refreshListings();
        }
    }

    public BaseListViewController getListController() {
        return listController;
    }
}
