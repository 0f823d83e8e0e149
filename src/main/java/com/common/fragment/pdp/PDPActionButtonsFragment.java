/*
 * Shows call, check-availability and a feature-gated notification button for one listing, read
 * from the "selectedUIListing" argument. Most clicks announce themselves as synchronous local
 * broadcasts, so receivers run before the click handler goes on. Button text and listeners are set
 * in setupViews, which runs only from populate, so onCreateView must have assigned the button
 * fields first. The call path asks for confirmation, records the call through BaseActivity's
 * service and then dials.
 */
package com.common.fragment.pdp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.common.R;
import com.common.activity.BaseActivity;
import com.common.factory.DataSourceFactory;
import com.common.fragment.BasePDPFragment;
import com.common.model.ui.UIListing;
import com.common.util.Features;
import com.common.util.Utils;
import com.common.widget.RentToast;

public class PDPActionButtonsFragment extends BasePDPFragment {
	public static final String TAG = "pdp_action_buttons";
	public static final String TAG_OVERLAY = "pdp_action_buttons_overlay";
	
	private Button checkAvailabilityButton;
	private Button callButton;
	private Button breakGeofenceButton;
	
	private UIListing uiListing;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//get uiListing
		this.uiListing = (UIListing) getArguments().getParcelable("selectedUIListing");
		
		View view;
		
		//get the view
		view = inflater.inflate(R.layout.fragment_pdp_action_buttons, container, false);
		
		//get the buttons
		checkAvailabilityButton = (Button) view.findViewById(R.id.pdp_check_availability);
		callButton = (Button) view.findViewById(R.id.pdp_call);
		breakGeofenceButton = (Button) view.findViewById(R.id.pdp_break_geofence);
		
		return view;
	}
	
	private void setupViews() {

		// The literal text "null" counts as a missing number. Either way the button shows a notice
		// and is disabled, so its listener never fires.
		if ( uiListing.getPhone() == null || uiListing.getPhone().equals("null") ) {
			callButton.setText("No number available");
			callButton.setEnabled(false);
		} else {
			callButton.setText(uiListing.getPhone());
		}
		
		callButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
				Intent intent = new Intent("com.common.fragment.pdp.CallAction");
				// sendBroadcastSync runs the receivers before callAction, so they see the click
				// before the dialog opens.
				localBroadcastManager.sendBroadcastSync(intent);
				
				callAction();
			}
		});
		
		checkAvailabilityButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A free listing gets an info toast instead of the broadcast. The phone suffix is
				// added only when a number passes the same null and "null" test used for the call
				// button.
				if ( uiListing.isFreeListing() ) {
					String message = "This property does not accept email messages.";
					if ( uiListing.getPhone() != null && !uiListing.getPhone().equals("null") ) {
						message += " Please call " + uiListing.getPhone();
					}
					
					RentToast.makeText(getActivity(), message, RentToast.RentToastStyle.INFO).show();
				} else {
					LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
					Intent intent = new Intent("com.common.fragment.pdp.CheckAvailabiltyAction");
					localBroadcastManager.sendBroadcastSync(intent);
				}
			}
		});
		
		Features features = Features.getInstance(getActivity());
		// With the wear feature off, GONE removes the button from layout and no listener is
		// attached.
		if ( features.isFEATURE_ANDROID_WEAR() ) {
			breakGeofenceButton.setVisibility(View.VISIBLE);
			breakGeofenceButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					DataSourceFactory.createNotificationFactory().sendUIListingNotification(getActivity(), uiListing);
				}
			});
		} else {
			breakGeofenceButton.setVisibility(View.GONE);
		}

	}
	
	public void callAction() {
		/**
		 * Call
		 */
		AlertDialog.Builder alertDialogBuilder;
		alertDialogBuilder = new AlertDialog.Builder(getActivity());
		// Devices without telephony get a one-button notice instead of the call confirmation.
		if (Utils.isTelephonySupported(getActivity().getBaseContext()))
		{

			alertDialogBuilder
					.setTitle("Call " + uiListing.getName() + "?")
					.setMessage("Call " + uiListing.getName() + " at " + uiListing.getPhone() + "?")
					.setCancelable(true)
					.setPositiveButton("Call", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id)
						{
							LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
							Intent intent = new Intent("com.common.fragment.pdp.CallConfirmAction");
							localBroadcastManager.sendBroadcastSync(intent);
							
							// The called-listing bookkeeping runs only when the host is a
							// BaseActivity. The dial intent is started either way.
							if ( getActivity() instanceof BaseActivity ) {
								((BaseActivity)getActivity()).getRentService().setUIListingCalled(uiListing.getPropertyId());
								((BaseActivity)getActivity()).getRentService().insertOrUpdateCalledUIListing(uiListing);
							}
							Intent intent1 = new Intent(Intent.ACTION_CALL);
							// ACTION_CALL places the call directly instead of opening the dialer,
							// which Android allows only with the CALL_PHONE permission.
							intent1.setData(Uri.parse("tel:" + uiListing.getPhone()));
							startActivity(intent1);
						}


					})
					.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id)
						{
							
							LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
							Intent intent = new Intent("com.common.fragment.pdp.CallCancelAction");
							localBroadcastManager.sendBroadcastSync(intent);
							
							dialog.cancel();
						}
					}).create().show();

		} else {

			alertDialogBuilder.setTitle("Calling not supported")
					.setMessage("Calling is not supported on this device ")
					.setCancelable(true)
					.setNeutralButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.cancel();
						}
					}).create().show();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// This fragment never consumes key events.
		return false;
	}

	@Override
	public void populate(UIListing uiListing) {
		// The argument is unused; setupViews works from the listing read in onCreateView.
		setupViews();
	}
}
