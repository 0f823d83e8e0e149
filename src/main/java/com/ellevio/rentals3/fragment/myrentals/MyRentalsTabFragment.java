/*
 * Builds one My Rentals tab fragment. newInstance stores the list type by its enum ordinal,
 * together with the tab container's id, under keys the base class defines. onCreateView inflates
 * the tab's own layout.
 */
package com.ellevio.rentals3.fragment.myrentals;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.common.fragment.myproperties.MyPropertiesTabFragment;
import com.common.util.MyPropertiesListType;
import com.ellevio.rentals3.R;

/**
 * One My Rentals tab: the list or map of one kind of listing, shown in the tab's own container.
 */
public class MyRentalsTabFragment extends MyPropertiesTabFragment {

    public static MyRentalsTabFragment newInstance(MyPropertiesListType listType) {
        MyRentalsTabFragment fragment = new MyRentalsTabFragment();
        Bundle arguments = new Bundle();
        // The ordinal, not the enum, goes into the Bundle, so reading it back depends on the
        // enum's order.
        arguments.putInt(LIST_TYPE, listType.ordinal());
        arguments.putInt(LAYOUT_ID, R.id.my_rentals_tab_container);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Turned on so the tab can add its own items to the host's options menu.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_my_rentals_tab, container, false);
    }
}
