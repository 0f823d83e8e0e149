/*
 * Runs the rental property details screen for a fragment. onCreateView reads the listing from the
 * fragment arguments, inflates the layout and builds the page on first creation only. The options
 * menu offers favorite and share. A favorite request goes through the activity's rent service, and
 * its result comes back as a local broadcast named after the operation class. The receiver
 * registered in onResume and removed in onPause handles that broadcast by flipping the favorite
 * flag, updating the menu and storing the listing. favoriteMenuItem is shared by menu creation and
 * the receiver. When a listing has a reward and the reward feature is on, populateChildren adds a
 * coupon button that opens the availability flow.
 */
package com.ellevio.rentals3.delegate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.common.activity.BaseActivity;
import com.common.activity.PropertyDetailsContainerActivity;
import com.common.delegate.PropertyDetailsFragmentDelegate;
import com.common.fragment.BaseFragment;
import com.common.model.ui.UIListing;
import com.common.model.ui.UIResponse;
import com.common.util.Features;
import com.common.util.Utils;
import com.common.widget.RentToast;
import com.ellevio.rentals3.R;
import com.ellevio.rentals3.service.operation.rentals.RentalsSetCalledOperation;
import com.ellevio.rentals3.service.operation.rentals.RentalsSetFavoriteOperation;

public class RentalsPropertyDetailsFragmentDelegate extends PropertyDetailsFragmentDelegate {

    /**
     * Fixed view id given to the coupon button, so that loadReward can find a button it has
     * already added and skip adding another.
     */
    private final int couponButtonId = 6425;
    private MenuItem favoriteMenuItem;
    private LinearLayout containerLayout;

    public RentalsPropertyDetailsFragmentDelegate() {

    }

    public RentalsPropertyDetailsFragmentDelegate(BaseFragment fragment) {
        super(fragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        // The listing comes from the arguments under the key selectedUIListing, and the menu,
        // reward and share code read it later through getUiListing.
        setUiListing((UIListing) getFragment().getArguments().getParcelable("selectedUIListing"));

        // Without this flag the fragment would not call onCreateOptionsMenu or
        // onOptionsItemSelected.
        getFragment().setHasOptionsMenu(true);

        View rootView;
        rootView = inflater.inflate(R.layout.fragment_rentals_property_details, container, false);
        getViews(rootView);
        loadNotes();
        setupActionBar();
        setActionBarTitle();

        // setupPDP runs only on first creation and is skipped when the fragment is rebuilt from
        // saved state.
        if (savedInstanceState == null) {
            setupPDP(rootView);
        }

        // loadReward uses containerLayout, so reward loading depends on onCreateView having run
        // first.
        containerLayout = ((LinearLayout) rootView.findViewById(R.id.pdp_fragment_container));

        return rootView;
    }

    @Override
    public void populateChildren(UIListing toDisplay) {
        // Populating is skipped while the fragment is not visible, and the coupon is skipped with
        // it.
        if(!getFragment().isVisible())
            return;
        super.populateChildren(toDisplay);

        if(getUiListing().hasReward()) {
            loadReward();
        }
    }

    @Override
    public void onResume() {
        // The action strings are the operation class names. Registering here and unregistering in
        // onPause means results that arrive while the screen is paused are not handled.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(RentalsSetFavoriteOperation.class.getName());
        intentFilter.addAction(RentalsSetCalledOperation.class.getName());
        LocalBroadcastManager.getInstance(getFragment().getActivity()).registerReceiver(mUIListingActionReceiver, intentFilter);
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getFragment().getActivity()).unregisterReceiver(mUIListingActionReceiver);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.property_details_rentals, menu);
        favoriteMenuItem = menu.findItem(R.id.action_favorite);
        // The favorited icon and title are set only for a favorite listing; otherwise the values
        // from the menu resource stand.
        if(getUiListing().isFavorite()) {
            favoriteMenuItem.setIcon(getFragment().getResources().getDrawable(R.drawable.icon_pdp_heart_fav));
            favoriteMenuItem.setTitle(getFragment().getString(R.string.action_unfavorite));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Favorite and share are consumed by returning true, and any other item falls through to
        // the parent delegate.
        if (item.getItemId() == R.id.action_favorite) {
            favoriteAction();
            return true;
        }
        else if (item.getItemId() == R.id.action_share) {
            shareAction();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean shouldDisplayMap() {
        // The map is shown only when Google Play services is available on the device.
        return Utils.isPlayServicesAvailable(getFragment().getActivity());
    }

    private void loadReward(){

        // The whole reward block depends on the feature flag; when the flag is off, the container
        // is left as it was laid out.
        if(Features.getInstance(getFragment().getActivity()).isFEATURE_REWARD()){

            containerLayout.setVisibility(View.VISIBLE);

            // A new button is built on every call. If the id lookup below finds an existing one,
            // the new button is dropped, so repeated populateChildren calls never stack coupons.
            Button couponButton = getCouponButton();

            LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            couponButton.setLayoutParams(layoutParam);

            // Add the coupon button only once
            if(containerLayout.findViewById(couponButtonId) == null) {
                containerLayout.addView(couponButton);
            }
        }
    }

    private Button getCouponButton(){

        Button couponButton = new Button(getFragment().getActivity().getBaseContext());
        couponButton.setId(couponButtonId);

        // setBackground exists only from Jelly Bean on, so older versions use
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            couponButton.setBackground(getFragment().getResources().getDrawable(R.drawable.bg_button_coupon));
        else
            couponButton.setBackgroundDrawable(getFragment().getResources().getDrawable(R.drawable.bg_button_coupon));

        couponButton.setText(getUiListing().getReward());
        couponButton.setTextColor(getFragment().getResources().getColor(R.color.coupon_text));
        // Converts 10 dp to pixels; for example, a display density of 2.0 gives 20 px, and the
        // cast truncates any fraction.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getFragment().getResources().getDisplayMetrics());
        couponButton.setPadding(padding, padding, padding, padding);
        couponButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAvailabiltyAction();
            }
        });
        return couponButton;
    }

    @Override
    public Intent getDefaultSharingIntent() {
        // Shares the property URL as plain text with a fixed subject line.
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, getUiListing().getPropertyUrl());
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Check out this place I found on Rentals. Click on the link to view this property.");
        return sendIntent;
    }


    @Override
    public void checkAvailabiltyAction() {
        super.checkAvailabiltyAction();
    }

    public void favoriteAction() {
        // Runs only when the host is a BaseActivity; otherwise the tap does nothing. The outcome
        // arrives later through mUIListingActionReceiver, not as a return value.
        if(getFragment().getActivity() instanceof BaseActivity)
            ((BaseActivity) getFragment().getActivity())
                    .getRentService()
                    .setUIListingFavorite(getUiListing());
    }

    @Override
    public void shareAction() {
        super.shareAction();
    }

    /**
     * The call hooks do nothing in this delegate.
     */
    @Override
    public void callInitiatedAction() {
    }

    @Override
    public void callCancelAction() {

    }

    @Override
    public void callConfirmAction() {

    }

    // Updates the listing and menu when a favorite or called operation finishes
    public BroadcastReceiver mUIListingActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null) {
                // A null status in the response means success, while a non-null status holds the
                // message shown in an error toast.
                UIResponse response = intent.getParcelableExtra("response");
                if(intent.getAction().equals(RentalsSetFavoriteOperation.class.getName())) {
                    if (response.getStatus() != null) {
                        RentToast.makeText(getFragment().getActivity(), response.getStatus(), RentToast.RentToastStyle.ERROR).show();
                    } else if (getFragment().isAdded()) {
                        // The flag is toggled locally rather than read from the response, so each
                        // successful broadcast flips the state exactly once.
                        getUiListing().setFavorite(!getUiListing().isFavorite());
                        if(getUiListing().isFavorite()) {
                            favoriteMenuItem.setIcon(getFragment().getResources().getDrawable(R.drawable.icon_pdp_heart_fav));
                            favoriteMenuItem.setTitle(getFragment().getString(R.string.action_unfavorite));
                        }
                        else {
                            favoriteMenuItem.setIcon(getFragment().getResources().getDrawable(R.drawable.icon_pdp_heart_unfav));
                            favoriteMenuItem.setTitle(getFragment().getString(R.string.action_favorite));
                        }
                        ((PropertyDetailsContainerActivity)getFragment().getActivity()).getRentService().insertOrUpdateFavoritedUIListing(getUiListing(), getUiListing().isFavorite());
                    }
                } else if (intent.getAction().equals(RentalsSetCalledOperation.class.getName())) {
                    // A failed called result is ignored without a message. On success the listing
                    // is marked as called and stored.
                    if (response.getStatus() == null) {
                        if(getFragment().isAdded()) {
                            getUiListing().setCalled(true);
                            ((PropertyDetailsContainerActivity) getFragment().getActivity()).getRentService().insertOrUpdateCalledUIListing(getUiListing());
                        }
                    }
                }
            }
        }
    };
}
