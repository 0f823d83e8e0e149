package com.ellevio.rentals3.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.common.widget.stickyheader.stickylistview.StickyListHeadersAdapter;
import com.ellevio.rentals3.R;

/**
 * @name        MoreInfoAdapter
 *
 * @description This class extends the ArrayAdapter to provide the layout, binding and data required
 * for each item in the more info list. The first entries show the titles from the more_info_entries
 * array, the last one shows the copyright text with the application version.
 *
 * @see         StickyListHeadersAdapter
 */
public class MoreInfoAdapter extends ArrayAdapter<String> implements StickyListHeadersAdapter {

    /** The Activity more info items' text array.*/
    private String []accountValues;

    /**
     * Constructor
     * @param context   the Context to be used for the adapter.
     */
    public MoreInfoAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_1);
        // getView builds rows only for positions 0 to 3, so the number of entries in this array
        // and the cases in the switch must match.
        accountValues = context.getResources().getStringArray(R.array.more_info_entries);
    }

    @Override
    public int getCount() {
        // The count comes from the resource array, not from the ArrayAdapter's own list, which the
        // constructor leaves empty.
        return accountValues.length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewParent) {
        //Note: Incorporate new custom cell if customization needed for list item
        switch(position) {
            case 0:
            case 1:
            case 2: {
                // A new row is built on every call and convertView is ignored. A recycled view
                // could be either the inflated title row or the plain TextView made for position
                // 3.
                convertView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_list_item_title_subtitle, null);
                TextView tv = (TextView) convertView.findViewById(R.id.layout_list_item_title);
                tv.setText(accountValues[position]);
                tv.setContentDescription(tv.getText().toString());
                tv.setTextColor(getContext().getResources().getColor(R.color.rentals_new_blue));
                tv.setTypeface(null, Typeface.BOLD);
                // The same text is set as the content description on both the title and the row,
                // so accessibility reads the title whichever view gets focus.
                convertView.setContentDescription(tv.getText().toString());
                convertView.findViewById(R.id.layout_list_item_divider).setVisibility(View.INVISIBLE);
                break;
            }
            case 3: {
                convertView = new TextView(getContext());
                AbsListView.LayoutParams layoutparams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                convertView.setLayoutParams(layoutparams);
                TextView view = (TextView) convertView;
                view.setGravity(Gravity.CENTER_HORIZONTAL);
                // 20 dp is converted to pixels for the current screen. At density 2.0 this gives
                // 40 px.
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getContext().getResources().getDisplayMetrics());
                view.setPadding(padding, padding, padding, padding);
                String copyrightText = getContext().getResources().getString(R.string.rentals_copyright);
                // Displays version in About screen
                try {
                    copyrightText = copyrightText + "\n\n Version: " + getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                view.setText(copyrightText);
                view.setTextColor(getContext().getResources().getColor(R.color.dark_gray));

                view.setContentDescription(view.getText().toString());
                break;
            }
        }
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View view, ViewGroup viewgroup) {
        // The header is a zero-size view, and getHeaderId returns 0 for every row, so all rows
        // share one header that takes no space.
        view = new View(getContext());
        view.setLayoutParams(new AbsListView.LayoutParams(0, 0));
        return view;
    }

    @Override
    public long getHeaderId(int position) {
        return 0;
    }
}
