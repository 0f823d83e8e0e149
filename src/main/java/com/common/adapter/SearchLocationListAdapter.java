/*
 * Lists location search suggestions under one sticky header, bolding the first case-insensitive
 * occurrence of the query in each location's name and colouring locations that have hits. The list
 * passed in is kept by reference and read directly, not through ArrayAdapter's own storage. When
 * that list is empty, the adapter still reports one row, a zero-size hidden view, and getCount
 * records that state for getView to read.
 */
package com.common.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.common.R;
import com.common.service.search.SearchLocation;
import com.common.widget.stickyheader.stickylistview.StickyListHeadersAdapter;

import java.util.ArrayList;

public class SearchLocationListAdapter extends ArrayAdapter<SearchLocation> implements
        StickyListHeadersAdapter {

    private ArrayList<SearchLocation> mSearchLocationList;
    private String mQuery;
    /**
     * Set by getCount and read by getView, so rows are only correct after getCount has been called
     * for the current list contents.
     */
    private boolean mEmptyList;

    public SearchLocationListAdapter(Context context, ArrayList<SearchLocation> searchLocationList,
                                     String query) {
        super(context, android.R.layout.simple_list_item_1);
        mSearchLocationList = searchLocationList;
        mQuery = query;
    }

    /*
     * Returns the length of the passed in list, or 1 for an empty list, in
     * which case a single hidden placeholder view is shown.
     */
    @Override
    public int getCount() {
        mEmptyList = (mSearchLocationList.size() == 0);
        if (!mEmptyList)
            return mSearchLocationList.size();
        return 1;
    }

    /**
     * If you return the same id for all items in the same group, the headers
     * will be sticky
     */
    @Override
    public long getHeaderId(int position) {
        return 0;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflated without a parent, so layout params on the header's root are not applied; a
            // given convertView is reused as is.
            v = vi.inflate(R.layout.layout_current_location_header, null);
        }
        return v;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = (TextView) convertView;
        if (tv == null) {
            tv = (TextView) ((LayoutInflater) getContext().getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE)).inflate(android
                    .R.layout.simple_list_item_1, parent, false);
        }

        if (mEmptyList) {
            // A new zero-size, GONE view replaces the recycled row so the placeholder takes no
            // space in the list.
            tv = new TextView(getContext());
            tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            tv.setWidth(0);
            tv.setHeight(0);

            tv.setVisibility(View.GONE);
        } else {
            SearchLocation searchLocation = mSearchLocationList.get(position);

            if (mQuery.length() > 0) {
                // Lower-casing both sides makes the search case-insensitive; for the name "New
                // York" and the query "york", the index is 4 and the text becomes "New
                // <b>York</b>".
                int index = searchLocation.getDetailName().toLowerCase().indexOf(mQuery
                        .toLowerCase());

                String spannedString = "";

                // A match at the start bolds the first query-length characters and appends the
                // rest.
                if (index == 0) {
                    spannedString += "<b>";
                    spannedString += searchLocation.getDetailName().substring(0, mQuery.length());
                    spannedString += "</b>";
                    spannedString += searchLocation.getDetailName().substring(mQuery.length());

                    tv.setText(Html.fromHtml(spannedString));
                } else if (index > 0) {
                    spannedString += searchLocation.getDetailName().substring(0, index);
                    spannedString += "<b>";
                    spannedString += searchLocation.getDetailName().substring(index, index + mQuery.length());
                    spannedString += "</b>";
                    // A tail is appended only when text remains after the match.
                    if ((index + mQuery.length()) < searchLocation.getDetailName().length()) {
                        spannedString += searchLocation.getDetailName().substring((index + mQuery.length()));
                    }

                    tv.setText(Html.fromHtml(spannedString));
                } else {
                    tv.setText(searchLocation.getDetailName());
                }
            } else
                tv.setText(searchLocation.getDetailName());

            // Locations with a positive hit count are shown in the dark blue colour, all others in
            // black.
            if (searchLocation.getHitCount() > 0)
                tv.setTextColor(getContext().getResources().getColor(R.color.rent_blue_dark));
            else
                tv.setTextColor(Color.BLACK);
        }

        return tv;
    }
}
