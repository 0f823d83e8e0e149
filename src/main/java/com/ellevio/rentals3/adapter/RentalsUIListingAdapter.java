/*
 * Builds each row of the rentals search-results list and wires its buttons. getView reuses a
 * recycled row or inflates a new one with its view holder, fills it through setupUIListingViews,
 * and sets the row tap. A row tap goes to the item-click delegate when one is set, and otherwise
 * opens the property details screen. setupUIListingViews runs the shared setupCommonViews first,
 * then applies rentals changes on top. Those changes cover location, distance, call button,
 * listing type, favorite heart and refresh-date label. The call button leads to callAction, and
 * the heart goes through a local broadcast whose reply a RentalsUIListingAdapterFavoriteReceiver
 * handles.
 */
package com.ellevio.rentals3.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.common.activity.BaseActivity;
import com.common.activity.PropertyDetailsContainerActivity;
import com.common.adapter.UIListingAdapter;
import com.common.model.ui.UIListing;
import com.common.util.Features;
import com.common.util.SortOptionBuilder;
import com.common.util.Utils;
import com.ellevio.rentals3.R;
import com.ellevio.rentals3.service.operation.rentals.RentalsSetFavoriteOperation;
import com.ellevio.rentals3.util.RentalsUIListingViewHolder;

import java.util.ArrayList;

/**
 * Adds rentals layout and behavior to the shared listing adapter, which supplies the listings,
 * context, distance flag and item-click delegate.
 */
public class RentalsUIListingAdapter extends UIListingAdapter {

    public RentalsUIListingAdapter(Context context, ArrayList<UIListing> listings, Boolean enableDistanceLabel){
        super(context, listings, enableDistanceLabel);
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Read before the view branch because both the content description and the view setup need
        // this listing.
        final UIListing uiListing = getItem(position);

        // ***** View Holder *****
        RentalsUIListingViewHolder viewHolder;

        // A null convertView means no recycled row is available, so one is inflated and its holder
        // is stored in the tag for later reuse.
        if (convertView == null) {
            final LayoutInflater inflater = (LayoutInflater) this.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


            convertView = inflater.inflate(
                    R.layout.layout_rentals_uilisting_gallery_item,
                    parent, false);

            viewHolder = new RentalsUIListingViewHolder(convertView);

            convertView.setTag(viewHolder);

        } else {

            // A recycled row already has its holder in the tag, so the child views are not looked
            // up again.
            viewHolder = (RentalsUIListingViewHolder) convertView.getTag();

        } // end of view holder


        // Every field is set on each bind, because a recycled row still shows the values of the
        // listing it held before.
        setupUIListingViews(viewHolder, uiListing);


        // The listener is replaced on every bind, so a recycled row never keeps the click target
        // of its earlier listing.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // A delegate takes over the tap with a null AdapterView, so it must not depend on
                // that argument.
                if (getOnItemClickListenerDelegate() != null) {
                    getOnItemClickListenerDelegate().onItemClick(null,v,position,getItemId(position));
                } else {
                    final Intent intent = new Intent(RentalsUIListingAdapter.this
                            .getContext(), PropertyDetailsContainerActivity.class);

                    // The listing is read again at tap time through the captured position, not
                    // through the uiListing local.
                    intent.putExtra("selectedUIListing", getItem(position));

                    RentalsUIListingAdapter.this.getContext().startActivity(intent);

                }
            }

        });

        // Screen readers announce the listing's own label instead of reading out every child view.
        convertView.setContentDescription(uiListing.getAccessibilityLabel());

        return convertView;


    }

    /**
     * Must be called after the holder exists; the shared setupCommonViews runs first so the label
     * rewrites below can act on the text it set.
     */
    public void setupUIListingViews(final RentalsUIListingViewHolder viewHolder, final UIListing uiListing){

        setupCommonViews(viewHolder, uiListing);

        //Set UI Listing title
        if(uiListing.getZip() != null) {
            // Gives "City, ST 12345" when a zip is known and "City, ST" when it is not.
            viewHolder.getCityStateTV().setText(uiListing.getCity() + ", " + uiListing.getState() + " " + uiListing.getZip());
        }
        else{
            viewHolder.getCityStateTV().setText(uiListing.getCity() + ", " + uiListing.getState());
        }

        //Set UI Listing distance

        if(enableDistance) {
            // Appends "mi" to the raw distance, so a distance of 2.5 shows as " 2.5mi".
            viewHolder.getDistanceTV().setText(" " + uiListing.getDistance() + "mi");
            viewHolder.getDistanceTV().setVisibility(View.VISIBLE);
        }
        else{
            viewHolder.getDistanceTV().setVisibility(View.GONE);
        }
        // Shortens the bed label that setupCommonViews may have set and resets it to a plain,
        // non-bold style.
        if (viewHolder.getBedTV().getText().equals("Please Call for")){
            viewHolder.getBedTV().setTypeface(null, Typeface.NORMAL);
            viewHolder.getBedTV().setText("Call for");
        }
        // Shortens the matching price text so it fits the rentals row.
        if (viewHolder.getPriceTV().getText().equals("Please Call for Price")){
            viewHolder.getPriceTV().setText("Call for Price");
        }
        // When the feature is off the call button is GONE and takes no room; when it is on but
        // there is no phone it is INVISIBLE, so it keeps its space.
        if(Features.getInstance(getContext()).isFEATURE_SRL_CALL_BUTTON()){

            // Both a null phone and the literal text "null" count as no phone number.
            if(uiListing.getPhone() != null && !uiListing.getPhone().equals("null")){
                viewHolder.getCallButton().setText("Call "+ uiListing.getPhone());
                viewHolder.getCallButton().setVisibility(View.VISIBLE);
                viewHolder.getCallButton().setEnabled(true);
                viewHolder.getCallButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callAction(uiListing);
                    }
                });
            }else{
                viewHolder.getCallButton().setVisibility(View.INVISIBLE);
                viewHolder.getCallButton().setEnabled(false);
            }
        }else{
            viewHolder.getCallButton().setVisibility(View.GONE);
        }

        //Set listing type
        if(uiListing.getListingType() != null){
            viewHolder.getListingType().setVisibility(View.VISIBLE);
            viewHolder.getListingType().setText(uiListing.getListingType());
        }else{
            viewHolder.getListingType().setVisibility(View.GONE);
        }

        if(!Features.getInstance(getContext()).isFEATURE_RESULTS_LISTING_FAVORITE()){

            viewHolder.getFavoriteButton().setVisibility(View.GONE);

        } else {

            // The heart reflects the saved favorite state on each bind; on platforms before Jelly
            // Bean the older setBackgroundDrawable call is used.
            if(uiListing.isFavorite()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    viewHolder.getFavoriteButton().setBackground(getContext().getResources().getDrawable(R.drawable.icon_pdp_heart_fav));
                else
                    viewHolder.getFavoriteButton().setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.icon_pdp_heart_fav));
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    viewHolder.getFavoriteButton().setBackground(getContext().getResources().getDrawable(R.drawable.icon_pdp_heart_unfav_hollow));
                else
                    viewHolder.getFavoriteButton().setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.icon_pdp_heart_unfav_hollow));
            }

            viewHolder.getFavoriteButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The receiver for the operation's result is registered before the request is
                    // sent, so the reply cannot arrive before anything is listening; it gets this
                    // row's listing and holder so it can update the heart.
                    LocalBroadcastManager.getInstance(getContext()).registerReceiver(
                            new RentalsUIListingAdapterFavoriteReceiver(uiListing, viewHolder),
                            new IntentFilter(RentalsSetFavoriteOperation.class.getName()));

                    // Asks, by local broadcast, for the favorite state to be changed, and passes
                    // the whole listing along.
                    Intent broadcastIntent = new Intent("UIListingAdapterFavorite");
                    broadcastIntent.putExtra("selectedUIListing", uiListing);
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(broadcastIntent);

                }
            });

        }



        //Set date label if applicable
        if(SortOptionBuilder.getInstance(getContext()).getCurrentSortOption() == 2
                && uiListing.getDateRefreshed() != null){
            // The days-since-refresh label appears only when sort option 2 is active and the
            // listing has a refresh date; otherwise it is hidden.
            viewHolder.getDateRefreshed().setVisibility(View.VISIBLE);
            viewHolder.getDateRefreshed().setText(uiListing.getDaysSinceRefreshLabel());

        }else{
            viewHolder.getDateRefreshed().setVisibility(View.GONE);

        }
    }

    /**
     * Shows a confirm dialog and, if the user accepts, dials the listing's number; devices without
     * telephony get an info dialog instead.
     */
    public void callAction(final UIListing uiListing){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());

        if (Utils.isTelephonySupported(getContext())) {

            alertDialogBuilder.setTitle("Call " + uiListing.getName() + "?")
                    .setMessage("Call " + uiListing.getName() + " at " + uiListing.getPhone() + "?")
                    .setCancelable(true)
                    .setPositiveButton("Call", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // The called listing is recorded only when the context is a
                            // BaseActivity, because that is where the rent service comes from; the
                            // call itself goes ahead in any case.
                            if (getContext() instanceof BaseActivity) {
                                ((BaseActivity) getContext()).getRentService().setUIListingCalled(uiListing.getPropertyId());
                                ((BaseActivity) getContext()).getRentService().insertOrUpdateCalledUIListing(uiListing);
                            }

                            // ACTION_CALL places the call straight away with the "tel:" number,
                            // with no dialer screen in between.
                            Intent callIntent = new Intent(Intent.ACTION_CALL);
                            callIntent.setData(Uri.parse("tel:" + uiListing.getPhone()));
                            getContext().startActivity(callIntent);
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            alertDialogBuilder.create().show();
            // Calling is not available
        } else {
            // Cancel and OK only close the dialog, so nothing is recorded or dialed.
            alertDialogBuilder.setTitle("Calling not supported")
                    .setMessage("Calling is not supported on this device ")
                    .setCancelable(true)

                    .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            alertDialogBuilder.create().show();


        }

    }
}
