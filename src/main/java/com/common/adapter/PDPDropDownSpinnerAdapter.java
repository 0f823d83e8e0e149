/*
 * Feeds a spinner on a listing detail screen from two parallel string lists: the closed spinner
 * shows only the main label, while each dropdown row shows the label with the sub-label at the
 * same index. The ArrayAdapter's own storage stays empty; getCount and the position helpers read
 * the lists directly, so dropDownSubItems must be at least as long as dropDownItems.
 */
package com.common.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.common.R;
import com.common.model.ui.UIListing;

import java.util.ArrayList;

public class PDPDropDownSpinnerAdapter extends ArrayAdapter<String> {
    private Context mContext;
    private UIListing uiListing;
    ArrayList<String> dropDownItems;
    ArrayList<String> dropDownSubItems;
    public PDPDropDownSpinnerAdapter(Context context,UIListing uiListing,
                                     ArrayList<String> dropDownItems,
                                     ArrayList<String> dropDownSubItems) {
        // No objects are passed to the superclass, which is why getCount is overridden to use
        // dropDownItems.
        super(context, R.layout.layout_pdp_dropdown_spinner_item);
        setDropDownViewResource(R.layout.layout_pdp_dropdown_spinner_item);
        mContext = context;
        this.uiListing = uiListing;
        this.dropDownItems = dropDownItems;
        this.dropDownSubItems = dropDownSubItems;
    }

    @Override
    public int getCount() {
        return dropDownItems.size();
    }

    public String getItemAtPosition(int position) {
        return dropDownItems.get(position);
    }

    public String getSubItemAtPosition(int position) {
        return dropDownSubItems.get(position);
    }

    /**
     * Returns the index of the first entry equal to type, or 0 when none matches or the list is
     * empty, so an unknown type selects the first entry.
     */
    public int getPositionFromType(String type)
    {
        for(int i = 0; i < dropDownItems.size(); i++) {
            if (dropDownItems.get(i).equals(type)) {
                return i;
            }
        }
        return 0;
    }
    @Override
    public View getView(int position, View v, ViewGroup parent) {
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A recycled row is reused as is; only a null view triggers inflation.
            v = vi.inflate(R.layout.layout_pdp_dropdown_spinner_item, null);
        }

        TextView tv = (TextView) v.findViewById(R.id.pdp_dropdown_item_tv);
        tv.setText(getItemAtPosition(position));

        TextView subItemTv = (TextView) v.findViewById(R.id.pdp_dropdown_subitem_tv);
        // The closed spinner hides the sub-label; only the dropdown rows show it.
        subItemTv.setVisibility(View.GONE);
        return v;
    }

    @Override
    public View getDropDownView(int position, View v, ViewGroup parent) {
        if (null == v) {
            LayoutInflater vi = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.layout_pdp_dropdown_spinner_item, null);
        }

        TextView tv = (TextView) v.findViewById(R.id.pdp_dropdown_item_tv);
        tv.setText(getItemAtPosition(position));

        TextView subItemTv = (TextView) v.findViewById(R.id.pdp_dropdown_subitem_tv);
        subItemTv.setText(getSubItemAtPosition(position));

        // Before Honeycomb both labels are forced black, overriding the layout's text colours on
        // those older versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ((TextView) v.findViewById(R.id.pdp_dropdown_item_tv)).setTextColor(Color.BLACK);
            ((TextView) v.findViewById((R.id.pdp_dropdown_subitem_tv))).setTextColor(Color.BLACK);
        }
        return v;
    }
}
