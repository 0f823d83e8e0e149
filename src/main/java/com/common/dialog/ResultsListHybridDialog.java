/*
 * Bottom sheet that lists properties, filled either from a list the caller already has or from a
 * listings request answered by local broadcast. For a request, the progress area is shown, a
 * receiver for the ListingsOperation action is registered before the service is asked, and the
 * first matching broadcast unregisters it and then either fills the list or closes the dialog. The
 * window is non-modal, so touches outside reach the screen behind, and an outside touch deselects
 * the renderer's pin and dismisses. The dialog is its own dismiss listener: it removes the
 * receiver and then forwards to any listener the caller set. Tapping a row closes the sheet and
 * opens the detail screen for that listing.
 */
package com.common.dialog;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.common.R;
import com.common.activity.BaseActivity;
import com.common.activity.PropertyDetailsContainerActivity;
import com.common.adapter.BaseClustererRenderer;
import com.common.adapter.HybridUIListingAdapter;
import com.common.factory.DataSourceFactory;
import com.common.model.ui.UIListing;
import com.common.model.ui.UIResponse;
import com.common.service.RentService;
import com.common.service.operation.ListingsOperation;
import com.common.widget.RentToast;

import java.util.ArrayList;

/**
 * Hybrid UI Listing dialog
 */
public class ResultsListHybridDialog extends Dialog implements  AdapterView.OnItemClickListener, DialogInterface.OnDismissListener {

    //  ========================================================================
    //  Members
    //  ========================================================================

    private HybridUIListingAdapter adapter;
    private ListView resultsHybridListView;
    private View progressBarContainer;

    /**
     * Optional renderer; when set, an outside touch calls its deselectPin before the dialog is
     * dismissed.
     */
    private BaseClustererRenderer clusterAdapter;
    /**
     * Caller's dismiss listener, stored here instead of being handed to Dialog, and called by
     * onDismiss after the receiver is removed.
     */
    private DialogInterface.OnDismissListener onDismissListener;


    //  ========================================================================
    //  Constructors
    //  ========================================================================

    public ResultsListHybridDialog(Context context){
        super(context, R.style.ResultsListHybridDialogStyle);

        this.setContentView(R.layout.dialog_results_list_hybrid);
        setupDialog();

        progressBarContainer = findViewById(R.id.hybrid_progress_bar_container);
        resultsHybridListView = (ListView)findViewById(R.id.hybrid_results_list);
        resultsHybridListView.setOnItemClickListener(this);

        // Registers the dialog itself through super because the override below only stores the
        // caller's listener; without this call onDismiss would never run and the receiver would
        // stay registered.
        super.setOnDismissListener(this);
    }


    //  ========================================================================
    //  Overrided Methods
    //  ========================================================================

    private void setupDialog(){
        //set dialog properties
        setCancelable(true);
        // Kept false because outside touches are handled in onTouchEvent, which also deselects the
        // pin before dismissing.
        setCanceledOnTouchOutside(false);
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialogWindow.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(layoutParams);
        // NOT_TOUCH_MODAL lets touches outside the window pass to the window behind, while
        // WATCH_OUTSIDE_TOUCH still sends an ACTION_OUTSIDE event for them to onTouchEvent.
        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
    }

    @Override
    public void setOnDismissListener(OnDismissListener onDismissListener) {
        // Only stores the listener for onDismiss to call, so a later call replaces the earlier
        // one.
        this.onDismissListener = onDismissListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch(event.getAction()){
            case MotionEvent.ACTION_OUTSIDE:
                if(clusterAdapter!=null)
                    clusterAdapter.deselectPin();

                dismiss();
                break;
        }
        // Always false, so no touch is reported as consumed.
        return false;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Covers a dismiss before the response arrives, so a later ListingsOperation broadcast no
        // longer reaches this dialog.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);

        if(onDismissListener!=null)
            onDismissListener.onDismiss(dialogInterface);
    }


    //  ========================================================================
    //  Public
    //  ========================================================================

    /**
     * Request and show ui listing in the dialog
     * @param rentService
     * @param uiListing
     */
    public void requestAndShowUIListing(RentService rentService, UIListing uiListing){
        // The progress area stays visible until updateAdapter hides it; on an error or an empty
        // result the dialog is dismissed instead.
        progressBarContainer.setVisibility(View.VISIBLE);

        // Registered before the request is sent so a quick response is not missed; the filter uses
        // the ListingsOperation class name, the same action onReceive checks.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(
                mMessageReceiver, new IntentFilter(ListingsOperation.class.getName()));

        rentService.requestUIListing(uiListing);
        this.show();
    }

    /**
     * Show the dialog with a list of ui listings
     * @param uiListings
     */
    public void showWithUIListings(ArrayList<UIListing> uiListings){
        // Fills the list and hides the progress area before showing, with no broadcast receiver
        // involved.
        updateAdapter(uiListings);
        this.show();
    }

    /**
     * Set the renderer whose pin is deselected when the dialog is dismissed by an outside touch
     * @param adapter
     */
    public void setClusterAdapter(BaseClustererRenderer adapter){
        this.clusterAdapter = adapter;
    }


    //  ========================================================================
    //  Broadcast
    //  ========================================================================

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if(intent.getAction() != null
                    && intent.getAction().equals(ListingsOperation.class.getName())){

                // Unregistered right away, so only the first matching broadcast is handled for
                // each request.
                LocalBroadcastManager.getInstance(context).unregisterReceiver(mMessageReceiver);

                final UIResponse uiResponse = intent.getParcelableExtra("response");

                // A non-null status is taken as an error message: it is shown in an error toast
                // and the dialog closes.
                if (uiResponse.getStatus() != null) {//ERROR
                    RentToast.makeText(
                            context, uiResponse.getStatus(), RentToast.RentToastStyle.ERROR).show();
                    dismiss();
                } else {
                    //no-error, extract the response uiListings.
                    if(intent.hasExtra("uiListings")
                            && intent.getExtras().getParcelableArrayList("uiListings").size() > 0){

                        // clone gives a new ArrayList holding the same UIListing objects; a
                        // missing "uiListings" extra or an empty list closes the dialog instead.
                        ArrayList<UIListing> uiListings = (ArrayList<UIListing>) intent.getExtras().
                                getParcelableArrayList("uiListings").clone();

                        updateAdapter(uiListings);
                    }
                    else{
                        dismiss();
                    }
                }
            }
        }
    };


    //  ========================================================================
    //  Private
    //  ========================================================================

    private void updateAdapter(ArrayList<UIListing> uiListings){
        progressBarContainer.setVisibility(View.GONE);

        // A new adapter is built on each call, replacing any list shown before.
        adapter = DataSourceFactory
                .createHybridUIListingAdapter(getContext(), uiListings, true, this);

        RentService rentService = null;
        // The badges bundle is only set when the context is a BaseActivity whose service is not
        // null; otherwise the adapter is used without it.
        if (getContext() instanceof BaseActivity)
            rentService = ((BaseActivity)getContext()).getRentService();

        if(rentService != null)
            adapter.setGetListingBadgesOperationBundle(rentService.getGetListingBadgesOperationBundle());

        resultsHybridListView.setAdapter(adapter);
    }


    //  ========================================================================
    //  CallBacks & Listeners
    //  ========================================================================

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dismiss();

        // The listing at the tapped position goes to the detail activity under the
        // "selectedUIListing" extra; the sheet is dismissed before the activity starts.
        Intent in = new Intent(getContext(), PropertyDetailsContainerActivity.class);
        in.putExtra("selectedUIListing", adapter.getItem(position));
        getContext().startActivity(in);
    }
}
