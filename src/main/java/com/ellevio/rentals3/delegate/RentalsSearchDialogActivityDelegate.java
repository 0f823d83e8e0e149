/*
 * Adapts the shared search dialog to two modes picked by the launching intent's "firstRun" extra.
 * In first-run mode the action bar shows the app title with home/up and a first-time-user menu,
 * and while resumed a local broadcast receiver waits for SearchOperation results. A result with
 * listings stores the extras on the RentService, saves the search tab as last selected, starts the
 * navigation activity, sets RESULT_OK, persists filters and finishes. In normal mode the base
 * custom action bar is kept and restyled with gray text and selector backgrounds.
 */
package com.ellevio.rentals3.delegate;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.common.activity.BaseActivity;
import com.common.delegate.SearchDialogActivityDelegate;
import com.common.model.ui.UIResponse;
import com.common.service.RentService;
import com.common.service.operation.SearchOperation;
import com.common.widget.RentToast;
import com.ellevio.rentals3.R;
import com.ellevio.rentals3.activity.RentalsNavigationActivity;

public class RentalsSearchDialogActivityDelegate extends SearchDialogActivityDelegate {
	/**
	 * Stays false, meaning normal mode, unless the launching intent carries the extra.
	 */
	private boolean isFirstRun = false;
	
	public RentalsSearchDialogActivityDelegate() {
        super();
    }

    public RentalsSearchDialogActivityDelegate(BaseActivity activity) {
        super(activity);
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Intent activityIntent = getActivity().getIntent();
		
        if(activityIntent.hasExtra("firstRun")) {
        	isFirstRun = activityIntent.getBooleanExtra("firstRun", false);
        }
        
        // isFirstRun is set before this call, so overrides that branch on it already see the final
        // mode if the base calls them during creation.
        super.onCreate(savedInstanceState);
        
        if(isFirstRun) {
        	// Set after super.onCreate, so it wins over whatever title the base setup leaves.
        	getActivity().getSupportActionBar().setTitle(getActivity().getResources().getString(R.string.rentals_app_name));
        }
    }
	
	@Override
	public void onResume() {
		super.onResume();
		
		if(isFirstRun) {
    		IntentFilter intentFilter = new IntentFilter();
    		intentFilter.addAction(SearchOperation.class.getName());
    		// Registered on each resume and only in first-run mode; onPause unregisters it every
    		// time.
    		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, intentFilter);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Runs in both modes and pairs with the first-run registration in onResume.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean handled = false;
		
        if(isFirstRun) {
        	// Returning true shows only this first-time menu; the base menu is never inflated in
        	// this mode.
        	getActivity().getMenuInflater().inflate(R.menu.search_dialog_first_time_user, menu);
        	handled = true;
        } else {
        	handled = super.onCreateOptionsMenu(menu);
        }
        
        return handled;
    }
	
	@Override
	public boolean isSupportedSearchLookupOperation() {
		// Tells the base delegate that search lookup operations are not supported here.
		return false;
	}
	
	@Override
	public void setupActionTabs() {
		if(isFirstRun) {
			// First run uses a plain title bar with up navigation and hides the custom view the
			// normal mode relies on.
			getActivity().getSupportActionBar().setDisplayShowHomeEnabled(true);
			getActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getActivity().getSupportActionBar().setDisplayShowTitleEnabled(true);
			getActivity().getSupportActionBar().setDisplayShowCustomEnabled(false);
		} else {
			// The base call must come first because it supplies the custom view; the lookups below
			// assume it and both action views exist.
			super.setupActionTabs();
			
			View customView = getActivity().getSupportActionBar().getCustomView();
			
			View cancelActionView = customView.findViewById(R.id.search_dialog_action_cancel);
			TextView tvCancel = (TextView)cancelActionView.findViewById(R.id.search_dialog_cancel_text);
			tvCancel.setTextColor(getActivity().getResources().getColor(R.color.darker_gray));
			View search = customView.findViewById(R.id.search_dialog_action_search);
			TextView tvSearch = (TextView)search.findViewById(R.id.search_dialog_search_text);
			tvSearch.setTextColor(getActivity().getResources().getColor(R.color.darker_gray));
			
			// setBackground needs API 16; older devices use the deprecated setBackgroundDrawable
			// with the same selector.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				cancelActionView.setBackground(getActivity().getResources().getDrawable(R.drawable.bg_rentals_actionbar_action_buttons_selector));
				search.setBackground(getActivity().getResources().getDrawable(R.drawable.bg_rentals_actionbar_action_buttons_selector));
			} else {
				cancelActionView.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.bg_rentals_actionbar_action_buttons_selector));
				search.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.bg_rentals_actionbar_action_buttons_selector));
			}
		}
	}
	
	/**
	 * Reacts only to SearchOperation broadcasts and is registered only in first-run mode.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction() != null && intent.getAction().equals(SearchOperation.class.getName())) {
				// The inherited progress HUD is dismissed on every matching broadcast, error or
				// success.
				if(hud != null && hud.isShowing()) {
					hud.dismiss();
				}
				
				// An error status in the response is shown and the receiver stays registered, so a
				// later result can still finish the flow.
				UIResponse uiResponse = intent.getParcelableExtra("response");
				if(uiResponse.getStatus() != null) {
				    RentToast.makeText(getActivity(), uiResponse.getStatus(), RentToast.RentToastStyle.ERROR).show();
				} else {
					// Without "uiListings" nothing else happens and the receiver stays registered
					// for a later broadcast.
					if(intent.hasExtra("uiListings")) {
				        // Unregistered before the rest runs, so one registration finishes the flow
				        // at most once.
				        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
				        
				        RentService rentService = getActivity().getRentService();
						// The whole extras bundle, listings and response included, is handed to
						// the shared RentService.
						rentService.setSearchOperationBundle(intent.getExtras());
						
						if(isFirstRun)
						{
							SharedPreferences prefs = getActivity().getSharedPreferences("RentServicePrefs", Context.MODE_PRIVATE);
				            SharedPreferences.Editor editor = prefs.edit();
				            editor.putString("lastSelectedTab", getActivity().getResources().getString(R.string.rentals_navigation_item_search));
				            // commit writes synchronously, so the tab choice is saved before the
				            // navigation activity starts.
				            editor.commit();
				            
							Intent rentNavigationActivityIntent = new Intent(getActivity(), RentalsNavigationActivity.class);
							getActivity().startActivity(rentNavigationActivityIntent);
						}
						
						// The result is set and filters persisted before finish so both happen
						// while the activity is still alive.
						getActivity().setResult(Activity.RESULT_OK);
						
						persistSearchFilters();
				        getActivity().finish();
					}
				}
			}
		}
	};
}
