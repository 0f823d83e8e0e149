/*
 * Shows the navigation drawer list built from the RentalsNavigationItem constants and rebuilds its
 * adapter on every resume, so a change to the "displaySettings" flag shows up when the screen
 * returns. The final constant is treated as the settings entry and dropped unless development mode
 * or that flag is on. Item clicks go to the listener the host passes to setOnItemClickListener;
 * until one is set, clicks are ignored.
 */
package com.ellevio.rentals3.fragment.navigation;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.common.application.RentApplication;
import com.common.fragment.BaseFragment;
import com.common.widget.stickyheader.stickylistview.StickyListHeadersListView;
import com.ellevio.rentals3.R;
import com.ellevio.rentals3.adapter.RentalsNavigationDrawerListAdapter;
import com.ellevio.rentals3.util.RentalsNavigationItem;

import java.util.ArrayList;

public class RentalsNavigationDrawerFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    public static final String TAG = "navigation_drawer";
    private StickyListHeadersListView mDrawerList;
    private AdapterView.OnItemClickListener onItemClickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rentals_navigation_drawer, container, false);
        mDrawerList = (StickyListHeadersListView) view.findViewById(R.id.navigation_list);
        mDrawerList.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateAdapter();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /**
     * Copies the enum values into a mutable list so that the tail entry can be removed.
     */
    private void updateAdapter() {
        final RentalsNavigationItem[] navigationItems = RentalsNavigationItem.values();
        final ArrayList<RentalsNavigationItem> noneAvailableNavigationItems = new ArrayList<RentalsNavigationItem>();
        for (RentalsNavigationItem item : navigationItems) {
            noneAvailableNavigationItems.add(item);
        }

        // settings is the last element; hide it unless development mode or the settings flag is on
        if(!RentApplication.DEVELOPMENT_MODE && !shouldDisplaySettings()) {
            // Removing only the tail keeps every remaining item's list position equal to its enum
            // ordinal.
            noneAvailableNavigationItems.remove(noneAvailableNavigationItems.size()-1);
        }

        // A new adapter is set on each call; it is given the application context rather than the
        // activity.
        mDrawerList.setAdapter(new RentalsNavigationDrawerListAdapter(getActivity().getApplicationContext(), noneAvailableNavigationItems));
    }

    private boolean shouldDisplaySettings() {
        SharedPreferences prefs = getActivity()
                .getSharedPreferences("RentServicePrefs", Context.MODE_PRIVATE);
        // The flag defaults to false, so settings stays hidden until the flag is stored as true.
        return prefs.getBoolean("displaySettings", false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Forwards the position unchanged, so listeners can map it to an ordinal.
        if(onItemClickListener != null)
            onItemClickListener.onItemClick(parent, view, position, id);
    }
}
