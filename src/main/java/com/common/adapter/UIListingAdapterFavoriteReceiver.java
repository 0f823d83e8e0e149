/*
 * Listens for one broadcast tied to one listing row and one view holder, both captured at
 * construction. The listing object is changed in place, so anything else holding the same instance
 * sees the new favorite state, and that same instance is sent out as the broadcast extra.
 */
package com.common.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;

import com.common.R;
import com.common.model.ui.UIListing;
import com.common.util.UIListingViewHolder;

/**
 * On receive, toggles the favorite state of the listing, updates the favorite button,
 * broadcasts the updated listing and unregisters itself.
 */
public class UIListingAdapterFavoriteReceiver extends BroadcastReceiver {
    private UIListingViewHolder vh;
    private UIListing uiListing;

    public UIListingAdapterFavoriteReceiver(final UIListing uiListing, final UIListingViewHolder vh) {
        this.uiListing = uiListing;
        this.vh = vh;
    }

    public UIListing getUiListing() {
        return uiListing;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        uiListing.setFavorite(!uiListing.isFavorite());
        if (uiListing.isFavorite()) {
            // setBackground exists from API 16 (Jelly Bean); older devices use the deprecated
            // setBackgroundDrawable for the same result.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                vh.getFavoriteButton().setBackground(context.getResources().getDrawable(R.drawable.icon_pdp_heart_fav));
            else
                vh.getFavoriteButton().setBackgroundDrawable(context.getResources().getDrawable(R.drawable.icon_pdp_heart_fav));
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                vh.getFavoriteButton().setBackground(context.getResources().getDrawable(R.drawable.icon_pdp_heart_unfav_hollow));
            else
                vh.getFavoriteButton().setBackgroundDrawable(context.getResources().getDrawable(R.drawable.icon_pdp_heart_unfav_hollow));
        }
        Intent localIntent = new Intent("UIListingAdapterUpdateFavorite");
        localIntent.putExtra("selectedUIListing", uiListing);
        LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
        // Unregistering through LocalBroadcastManager after the first delivery makes the receiver
        // fire once per registration there; a further toggle needs a new registration.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }
}
