/*
 * Holds the rentals-specific row views of a listing cell, the call button, listing type and
 * refresh date, looked up once from the row view alongside the base holder's own views.
 */
package com.ellevio.rentals3.util;

import android.view.View;
import android.widget.TextView;

import com.common.util.UIListingViewHolder;
import com.ellevio.rentals3.R;

public class RentalsUIListingViewHolder extends UIListingViewHolder
{
    private TextView callButton;
    private TextView listingType;
    private TextView dateRefreshed;

    public RentalsUIListingViewHolder(View v)
    {
        super(v);
        // Each view comes from the row layout, and findViewById gives null if the layout lacks
        // that id.
        callButton = (TextView) v.findViewById(R.id.listing_call_button);
        listingType = (TextView) v.findViewById(R.id.listing_type);
        dateRefreshed = (TextView) v.findViewById(R.id.listing_date_refreshed);
    }

    public TextView getCallButton()
    {
        return callButton;
    }

    public TextView getListingType()
    {
        return listingType;
    }

    public TextView getDateRefreshed()
    { return dateRefreshed; }

}
