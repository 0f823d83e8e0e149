/*
 * Rentals subclass of the shared favorite receiver: it passes the listing and row holder on to the
 * parent, and its onReceive only calls the parent, so all handling lives there.
 */
package com.ellevio.rentals3.adapter;

import android.content.Context;
import android.content.Intent;

import com.common.adapter.UIListingAdapterFavoriteReceiver;
import com.common.model.ui.UIListing;
import com.ellevio.rentals3.util.RentalsUIListingViewHolder;

public class RentalsUIListingAdapterFavoriteReceiver extends UIListingAdapterFavoriteReceiver {

    public RentalsUIListingAdapterFavoriteReceiver(final UIListing uiListing, final RentalsUIListingViewHolder viewHolder){
        super(uiListing, viewHolder);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }

}
