/*
 * Builds each row of the rentals results list. getView inflates a row, binds the shared fields
 * through the base adapter's setupCommonViews, then binds the rentals-specific fields and wires
 * the taps. A row tap dismisses the results dialog, if one was given, and opens the property
 * details screen. The call button goes through callAction, which shows a confirmation dialog
 * before dialing. The heart button registers a receiver for the favorite operation's result and
 * then broadcasts a request that carries the listing. Feature flags decide whether the call and
 * favorite buttons appear at all.
 */
package com.ellevio.rentals3.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.common.activity.BaseActivity;
import com.common.activity.PropertyDetailsContainerActivity;
import com.common.adapter.HybridUIListingAdapter;
import com.common.dialog.ResultsListHybridDialog;
import com.common.model.ui.UIListing;
import com.common.util.Features;
import com.common.util.Utils;
import com.ellevio.rentals3.R;
import com.ellevio.rentals3.service.operation.rentals.RentalsSetFavoriteOperation;
import com.ellevio.rentals3.util.RentalsUIListingViewHolder;

import java.util.ArrayList;

public class RentalsHybridUIListingAdapter extends HybridUIListingAdapter {

    /**
     * The dialog may be null; the row tap checks for it before dismissing.
     */
    public RentalsHybridUIListingAdapter(Context context, ArrayList<UIListing> uiListings, Boolean enableDistance, ResultsListHybridDialog dialog) {
        super(context, uiListings, enableDistance, dialog);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewParent) {

        // gets the ui listing for this position
        UIListing uiListing = getItem(position);

        //inflate the view and view holder
        View v = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_rentals_uilisting_gallery_item, viewParent, false);
        // A new row and holder are built on every call and convertView is not reused, so each row
        // starts with fresh listeners and no values left from an earlier listing.
        RentalsUIListingViewHolder vh = new RentalsUIListingViewHolder(v);

        // sets up this view
        setupUIListingViews(vh, uiListing);

        // brings you to the pdp for the clicked ui listing
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Make it dismiss the List
                if(getDialog() != null) {
                    // The results dialog is closed before the details screen is started.
                    getDialog().dismiss();
                }
                //now to PDP
                final Intent intent = new Intent(getContext(), PropertyDetailsContainerActivity.class);
                // The listing is read again with getItem(position) when the tap happens, so it
                // reflects the adapter's data at tap time rather than the listing that was bound.
                intent.putExtra("selectedUIListing", getItem(position));
                getContext().startActivity(intent);

            }
        });
        v.setContentDescription(uiListing.getAccessibilityLabel());

        return v;
    }

    /****
     * This Method is to set up the Views for each UI item on the List. It fetches the information
     * from the ui listing data.
     *
     * @param vh                 ViewHolder for the RentalsUIListingViewHolder
     * @param uiListing          Actual UIListing to create the view for.
     */
    public void setupUIListingViews(final RentalsUIListingViewHolder vh, final UIListing uiListing) {
        // Set up the views shared with the base adapter
        super.setupCommonViews(vh, uiListing);
        //set up custom views for the rentals app

        if(uiListing.getZip() != null) {
            // The zip is appended only when it is non-null. For example, Springfield, IL, 62701
            // gives "Springfield, IL 62701", and a null zip gives "Springfield, IL".
            vh.getCityStateTV().setText(uiListing.getCity() + ", " + uiListing.getState() + " " + uiListing.getZip());
        } else {
            vh.getCityStateTV().setText(uiListing.getCity() + ", " + uiListing.getState());
        }

        // bed/data override for Please Call for, Call for
        if(vh.getBedTV().getText().equals("Please Call for")) {
            // The text that setupCommonViews wrote is matched exactly against "Please Call for"
            // and shortened to "Call for" in normal weight; any other bed text is left as the base
            // adapter set it.
            vh.getBedTV().setTypeface(null, Typeface.NORMAL);
            vh.getBedTV().setText("Call for");
        }

        //price override for call
        if(vh.getPriceTV().getText().equals("Please Call for Price")) {
            // The same exact-match override is applied to the price: only the full text "Please
            // Call for Price" becomes "Call for Price".
            vh.getPriceTV().setText("Call for Price");
        }

        // set up the call button
        if(Features.getInstance(getContext()).isFEATURE_SRL_CALL_BUTTON()) {
            // With the feature on, the button appears only for a non-empty phone. Otherwise it is
            // made INVISIBLE, which keeps its space, and disabled; with the feature off it is GONE
            // and takes no space.
            if(uiListing.getPhone() != null && uiListing.getPhone().length() > 0) {
                vh.getCallButton().setText("Call " + uiListing.getPhone());
                vh.getCallButton().setVisibility(Button.VISIBLE);
                vh.getCallButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The listing captured at bind time supplies the name and phone shown in
                        // the dialog.
                        callAction(uiListing);
                    }
                });
            } else {
                vh.getCallButton().setVisibility(Button.INVISIBLE);
                vh.getCallButton().setEnabled(false);

            }
        } else {
            vh.getCallButton().setVisibility(Button.GONE);
        }

        //listing Type
        if(uiListing.getListingType() != null) {
            // The type label is shown only when the listing has a type; otherwise it collapses.
            vh.getListingType().setVisibility(TextView.VISIBLE);
            vh.getListingType().setText(uiListing.getListingType());
        } else {
            vh.getListingType().setVisibility(TextView.GONE);
        }

        // setup the favorite button
        if(!Features.getInstance(getContext()).isFEATURE_RESULTS_LISTING_FAVORITE()) {
            vh.getFavoriteButton().setVisibility(Button.GONE);
        } else {
            if(uiListing.isFavorite()) {
                // A favorite gets the filled heart and any other listing gets the hollow one.
                // setBackground exists only from Jelly Bean on, so older versions set the same
                // drawable through setBackgroundDrawable.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    vh.getFavoriteButton().setBackground(getContext().getResources().getDrawable(R.drawable.icon_pdp_heart_fav));
                } else {
                    vh.getFavoriteButton().setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.icon_pdp_heart_fav));
                }
            } else {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    vh.getFavoriteButton().setBackground(getContext().getResources().getDrawable(R.drawable.icon_pdp_heart_unfav_hollow));
                } else {
                    vh.getFavoriteButton().setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.icon_pdp_heart_unfav_hollow));
                }
            }
            vh.getFavoriteButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // On every tap a new receiver is registered for broadcasts whose action is the
                    // RentalsSetFavoriteOperation class name, before the request is sent, so it is
                    // listening when the operation reports back. It is given this row's listing
                    // and holder.
                    LocalBroadcastManager.getInstance(getContext()).registerReceiver(new RentalsUIListingAdapterFavoriteReceiver(uiListing, vh), new IntentFilter(RentalsSetFavoriteOperation.class.getName()));
                    // The request goes out under the action "UIListingAdapterFavorite", and the
                    // listing is stored under the same "selectedUIListing" key that the details
                    // screen uses.
                    final Intent broadcastIntent = new Intent("UIListingAdapterFavorite");
                    broadcastIntent.putExtra("selectedUIListing", uiListing);
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(broadcastIntent);
                }
            });
        }
    }


    /****
     * When the call button is clicked, asks for confirmation and calls the given number.
     *
     * @param uiListing     listing to call
     */
    public void callAction(final UIListing uiListing) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());

        //if the phone is supported
        if(Utils.isTelephonySupported(getContext())) {
            // A confirmation dialog names the listing and its number. For example, a listing named
            // Oak Flats with phone 555-0100 gets the title "Call Oak Flats?".
            alertDialogBuilder.setTitle("Call " + uiListing.getName() + "?")
                    .setMessage("Call " + uiListing.getName() + " at " + uiListing.getPhone() + "?")
                    .setCancelable(true)
                    .setPositiveButton("Call", new DialogInterface.OnClickListener() {
                        // The call is recorded only when the context is a BaseActivity: the
                        // property is marked as called and the listing is stored. After that the
                        // call is placed.
                        public void onClick(DialogInterface dialog, int id) {
                            // record that this listing has been called
                            if(getContext() instanceof BaseActivity) {
                                ((BaseActivity)getContext()).getRentService().setUIListingCalled(uiListing.getPropertyId());
                                ((BaseActivity)getContext()).getRentService().insertOrUpdateCalledUIListing(uiListing);
                            }
                            // ACTION_CALL dials directly without going through the dialer, which
                            // requires the CALL_PHONE permission.
                            final Intent callIntent = new Intent(Intent.ACTION_CALL);
                            // The phone is used as given after "tel:", for example "tel:555-0100".
                            callIntent.setData(Uri.parse("tel:" + uiListing.getPhone()));
                            getContext().startActivity(callIntent);
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    })
                    .create().show();
            //if phone is not supported
        } else {
            // Without telephony support, the dialog only says that calling is unavailable and
            // offers an OK button.
            alertDialogBuilder.setTitle("Calling not supported")
                    .setMessage("Calling is not supported on this device ")
                    .setCancelable(true)
                    .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    })
                    .create().show();
        }

    }
}
