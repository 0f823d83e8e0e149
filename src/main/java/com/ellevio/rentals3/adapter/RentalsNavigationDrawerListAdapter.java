/*
 * Feeds the navigation drawer list. Each row shows the title string resource and icon resource of
 * an item from the list passed in. The sticky-header contract is met with a single empty header
 * shared by every row.
 */
package com.ellevio.rentals3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.widget.stickyheader.stickylistview.StickyListHeadersAdapter;
import com.ellevio.rentals3.R;
import com.ellevio.rentals3.util.RentalsNavigationItem;

import java.util.ArrayList;

/**
 * @name               RentalsNavigationDrawerListAdapter
 *
 * Array Adapter for the current Navigation Drawer List
 */
public class RentalsNavigationDrawerListAdapter extends ArrayAdapter<RentalsNavigationItem> implements StickyListHeadersAdapter {

    /** Navigation List Items */
    private ArrayList<RentalsNavigationItem>navItems;

    /**
     * Constructor
     * @param context                   context for this Adapter
     * @param navItems                  Navigation Drawer Items
     */
    public RentalsNavigationDrawerListAdapter(Context context, ArrayList<RentalsNavigationItem> navItems) {
        // The simple row layout given to super goes unused because getView inflates its own
        // layout. Items are kept in navItems rather than in ArrayAdapter's storage, so getItem and
        // getCount are overridden to read from it.
        super(context, android.R.layout.simple_list_item_1);
        this.navItems = navItems;
    }

    @Override
    public RentalsNavigationItem getItem(int position) {
        return navItems.get(position);
    }

    @Override
    public int getCount() {
        return navItems.size();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // An empty placeholder View is created only when no header view is offered for reuse.
        if (convertView == null) {
            ViewGroup.LayoutParams p2 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            convertView = new View(getContext());
            convertView.setLayoutParams(p2);
        }
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Every position returns header id 0, so all rows fall under one header.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewParent) {
        //Note: Incorporate new custom cell if customization needed for list item
        View v = convertView;
        // Recycled rows are reused and rebound. The text, color and icon are set on every call, so
        // no values from the previous item carry over.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.layout_navigation_list_item, null);
        }
        RentalsNavigationItem navItem = getItem(position);

        ((TextView) v.findViewById(R.id.layout_navigation_list_item_header)).setText(navItem.titleResource);
        ((TextView) v.findViewById(R.id.layout_navigation_list_item_header)).setTextColor(getContext().getResources().getColor(R.color.darker_gray));
        ((ImageView) v.findViewById(R.id.layout_navigation_list_item_imageview)).setImageResource(navItem.titleImageResource);

        return v;
    }

}
