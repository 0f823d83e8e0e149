/*
 * Runs a property-search filter screen for a host BaseActivity. onCreate sets the layout, the
 * custom action-bar buttons and a loading HUD. When the rent service connects,
 * onRentServiceConnected reuses the service's cached search template or asks for a new one, and
 * updateUI turns each template option into its own fragment. Results come back as local broadcasts
 * to mMessageReceiver, which onResume registers, onPause unregisters and actionSearch registers
 * again for listings. uiSearchTemplate, fragments, hud, searchInitiated and isFirstRun are the
 * state these steps share.
 */
package com.common.delegate;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.common.R;
import com.common.activity.BaseActivity;
import com.common.activity.SearchDialogActivity;
import com.common.application.RentApplication;
import com.common.dialog.AlertHUDView;
import com.common.fragment.search.SearchStartupTextViewFragment;
import com.common.fragment.searchdialog.BaseSearchDialogFragment;
import com.common.fragment.searchdialog.SearchDialogEditTextFragment;
import com.common.fragment.searchdialog.SearchDialogMultiSpinnerFragment;
import com.common.fragment.searchdialog.SearchDialogPriceFragment;
import com.common.fragment.searchdialog.SearchDialogSearchViewFragment;
import com.common.fragment.searchdialog.SearchDialogSpinnerFragment;
import com.common.model.ui.UIListing;
import com.common.model.ui.UIOption;
import com.common.model.ui.UIResponse;
import com.common.model.ui.UISearchTemplate;
import com.common.service.RentService;
import com.common.service.operation.GetSearchTemplatesOperation;
import com.common.service.operation.ListingsOperation;
import com.common.service.operation.SearchOperation;
import com.common.widget.RentToast;

import java.util.ArrayList;
import java.util.Map;

/**
 * Only isSupportedSearchLookupOperation is abstract; every other step is implemented here. An
 * activity must be supplied, through the constructor or setActivity, before onCreate runs.
 */
public abstract class SearchDialogActivityDelegate {
    /**
     * Argument key under which addNewUIOptionsFragment stores each fragment's UIOption.
     */
    public static final String UIOPTION_KEY = "uioption_key";
    /**
     * Intent extra that, when true, takes the search term from the SEARCH_QUERY_TAG extra instead
     * of the edit text and uses the startup text view fragment. SearchOperation broadcasts are
     * then heard only after actionSearch registers for them.
     */
    public static final String FIRST_RUN_TAG = "firstRun";
    /**
     * A query containing this marker (case-sensitive) writes developer preferences through
     * setDisplaySettings and closes the screen instead of searching.
     */
    public static final String SETTINGS_KEY = "@AbGj123";
    /**
     * Matched against the lowercased query, so any letter case of it in the query selects the
     * setDisplayAmazonMaps branch.
     */
    public static final String AMAZON_MAPS_KEY = "amazonmaps";
    public static final String SEARCH_QUERY_TAG = "searchQuery";
    public static final String SEARCH_FIELD_UIOPTION_TAG = "searchFieldUIOption";
    /**
     * Search and cancel buttons from the custom action-bar view built in setupActionTabs.
     */
    protected View searchActionView;
    protected View cancelActionView;
    /**
     * Loading indicator shown in onCreate and again for each non-empty search. It is dismissed by
     * updateUI, by a SearchOperation broadcast, or when location services are off.
     */
    protected AlertHUDView hud;
    protected SearchDialogSearchViewFragment searchViewFragment;
    /**
     * One entry per option fragment, in the order added; its size also gives the next container
     * view id. Created lazily by addNewUIOptionsFragment, so it is null until the first option is
     * added.
     */
    protected ArrayList<BaseSearchDialogFragment> fragments;
    private LinearLayout searchViewFragmentContainer;
    private LinearLayout uiOptionsContainer;
    /**
     * Clone of the template read from a broadcast or the service's cached bundle; actionSearch
     * puts this clone back into the service's templates bundle.
     */
    private UISearchTemplate uiSearchTemplate;
    /**
     * Set only when a non-empty search is launched; SearchOperation broadcasts are ignored while
     * it is false, and it is reset when location services are found off.
     */
    private boolean searchInitiated = false;
    /**
     * Guard that makes updateUI build the fragments once, although both the template broadcast and
     * the cached-bundle path can call it.
     */
    private Boolean hasUpdatedUI = false;
    private BaseActivity activity;
    private boolean isFirstRun = false;
    /**
     * Stops actionSearch from registering the receiver again on repeated taps. onPause clears it
     * because unregistering removes the receiver for every filter it was registered with.
     */
    private boolean actionReceiverRegistered = false;

    public SearchDialogActivityDelegate(BaseActivity activity) {
        this.activity = activity;
    }

    public SearchDialogActivityDelegate() {
    }

    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    public BaseActivity getActivity() { return activity; }

    public boolean isSearchInitiated() { return searchInitiated; }
    public void setSearchInitiated(boolean searchInitiated) { this.searchInitiated = searchInitiated; }

    /**
     * Reads FIRST_RUN_TAG before anything that depends on it. setupActionTabs then hides the title
     * and up button set just above, leaving the custom button bar.
     */
    public void onCreate(Bundle savedInstanceState) {
        activity.setContentView(R.layout.activity_search_dialog);
        
        // Without the extra the flag keeps its default of false.
        if (this.getActivity().getIntent().hasExtra(FIRST_RUN_TAG)) {
        	this.isFirstRun = this.getActivity().getIntent().getBooleanExtra(FIRST_RUN_TAG, false);
        }
        activity.getSupportActionBar().setTitle("Search Properties");
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        this.setupActionTabs();
        
        searchViewFragmentContainer = (LinearLayout)activity.findViewById(R.id.search_dialog_search_view_container);
        uiOptionsContainer = (LinearLayout)activity.findViewById(R.id.search_dialog_uioptions_container);

        hud = new AlertHUDView(activity, "Loading...");
        hud.show();
        
        // Extras are null-checked first; a true "gpsDisabled" extra only shows a toast and does
        // not stop the screen.
        if (this.getActivity().getIntent() != null && this.getActivity().getIntent().getExtras() != null &&
        		this.getActivity().getIntent().getExtras().getBoolean("gpsDisabled", false)) {
        	RentToast.makeText(this.getActivity(), "Location services are not enabled.", RentToast.RentToastStyle.ERROR).show();
        }
    }

    /**
     * Inflates against a throwaway LinearLayout with attachToRoot false, so layout params resolve
     * without attaching the view. Home, up and title are then hidden so only the cancel and search
     * buttons show.
     */
    public void setupActionTabs() {
        LayoutInflater inflater = (LayoutInflater)this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View actionBarButtons = inflater.inflate(R.layout.layout_search_dialog_action_buttons, new LinearLayout(this.getActivity()), false);
        
        cancelActionView = actionBarButtons.findViewById(R.id.search_dialog_action_cancel);
        cancelActionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });

        searchActionView = actionBarButtons.findViewById(R.id.search_dialog_action_search);
        searchActionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionSearch();
            }
        });
        
        // These must be switched off for the custom view to fill the bar alone.
        getActivity().getSupportActionBar().setDisplayShowHomeEnabled(false);
        getActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getActivity().getSupportActionBar().setDisplayShowTitleEnabled(false);
        getActivity().getSupportActionBar().setDisplayShowCustomEnabled(true);
        getActivity().getSupportActionBar().setCustomView(actionBarButtons);
    } 
    
    /**
     * Returns null until updateUI has created a search view fragment, and always on first run,
     * where the startup fragment is used instead. A query of "  a  " comes back as "a".
     */
    public String getSearchEditTextQuery() {
    	if (searchViewFragment != null && searchViewFragment.getSearchEditText() != null) {
    		return searchViewFragment.getSearchEditText().getQuery().toString().trim();
    	}
    	
    	return null;
    }

    /**
     * On first run SearchOperation is left out, so the receiver hears only template broadcasts
     * until actionSearch adds SearchOperation and ListingsOperation in a second registration.
     */
    public void onResume() {
        IntentFilter intentFilter = new IntentFilter();
        if (!this.isFirstRun) {
        	intentFilter.addAction(SearchOperation.class.getName());
        }
        intentFilter.addAction(GetSearchTemplatesOperation.class.getName());
        LocalBroadcastManager.getInstance(activity).registerReceiver(mMessageReceiver, intentFilter);
    }

    /**
     * Unregisters every registration of mMessageReceiver, including the one made by actionSearch.
     */
    public void onPause() {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(mMessageReceiver);
        this.actionReceiverRegistered = false;
    }

    public boolean onCreateOptionsMenu(Menu menu1) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = activity.getMenuInflater();
        inflater.inflate(R.menu.search_dialog, menu1);
        return true;
    }
    
    /**
     * The first-time submit item starts actionSearch. The search item with a marker query only
     * writes preferences and closes the screen. Home closes the screen and is the only branch
     * returning true; the submit and marker branches fall through to the final false.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
    	String query = this.getSearchEditTextQuery();
    	
    	// On first run the query comes from the intent, since no search view fragment exists then.
    	if (this.isFirstRun) {
    		query = this.getActivity().getIntent().getStringExtra(SEARCH_QUERY_TAG);
    	}
    	
        if (item.getItemId() == R.id.action_first_time_user_submit) {
        	this.actionSearch();
        } else if (item.getItemId() == R.id.action_search && query != null && query.contains(SETTINGS_KEY)) {
        	this.setDisplaySettings(query);
        	this.getActivity().finish();
        } else if (item.getItemId() == R.id.action_search && query != null && query.toLowerCase().contains(AMAZON_MAPS_KEY)) {
            this.setDisplayAmazonMaps(query);
            this.getActivity().finish();
        } else if (item.getItemId() == android.R.id.home) {
            activity.finish();
            
        	return true;
        } else {
        	return false;
        }
        
        return false;
    }

    /**
     * Registers for listing results, pushes each option's state into its fragments, then starts
     * either a current-location search or a template search through the rent service. Example: a
     * first-run intent query "Austin" skips the edit text, clears no marker branch, and reaches
     * loadPropertiesByUISearchTemplate if the service and template are ready.
     */
    public void actionSearch() {
        String query = this.getSearchEditTextQuery();
        
        IntentFilter intentFilter = new IntentFilter();
        
        // First run never added SearchOperation in onResume, so it is added here together with
        // ListingsOperation.
        if (this.isFirstRun) {
        	intentFilter.addAction(SearchOperation.class.getName());
        	query = this.getActivity().getIntent().getStringExtra(SEARCH_QUERY_TAG);
        }
        
        // An empty string instead of null keeps the contains and length checks below from failing.
        if (query == null) {
        	query = "";
        }
        
        intentFilter.addAction(ListingsOperation.class.getName());
        // Registration happens before any branch, so the marker branches that finish the activity
        // also leave it registered until onPause.
        if (!this.actionReceiverRegistered) {
        	LocalBroadcastManager.getInstance(activity).registerReceiver(mMessageReceiver, intentFilter);
        	this.actionReceiverRegistered = true;
        }
     
        if (query.contains(SETTINGS_KEY)) {
        	this.setDisplaySettings(query);
        	this.getActivity().finish();
        } else if (query.toLowerCase().contains(AMAZON_MAPS_KEY) && !this.isFirstRun) {
            this.setDisplayAmazonMaps(query);
            this.getActivity().finish();
        } else if (activity.getRentService() != null && uiSearchTemplate != null) {
    		// Every fragment whose mapping type equals the option's receives it, so if two options
    		// share a type, the matching fragment gets searchInitiated twice.
    		for (UIOption option : uiSearchTemplate.getUiOptions()) {
    			for (BaseSearchDialogFragment fragment : fragments) {
    				if (option.getObjectMappingType() == fragment.getUIOption().getObjectMappingType()) {
    					fragment.searchInitiated(option);
    				}
    			}
    		}
    		
    		// A blank query, for example "   ", trims to "" and only shows a toast; the screen
    		// stays open.
    		if (query.length() > 0) {
		        hud = new AlertHUDView(activity, "Loading...");
		        hud.show();
		        
		        // Removes lat, lon and zoom from the service's search bundle before the new
		        // search. Each key is removed only if present, and a null bundle is skipped.
		        Bundle searchOperationBundle = activity.getRentService().getSearchOperationBundle();
		        if (searchOperationBundle != null) {
		        	if (searchOperationBundle.get("lat") != null) {
		        		searchOperationBundle.remove("lat");
		        	}
		        	if (searchOperationBundle.get("lon") != null) {
		        		searchOperationBundle.remove("lon");
		        	}
		        	if (searchOperationBundle.get("zoom") != null) {
		        		searchOperationBundle.remove("zoom");
		        	}
		        }
		        // Set before the load calls below so that SearchOperation broadcasts they cause
		        // pass the guard in mMessageReceiver.
		        searchInitiated = true;

		        
		        Bundle getSearchTemplatesOperationBundle = activity.getRentService().getGetSearchTemplatesOperationBundle();
		        if (getSearchTemplatesOperationBundle != null) {
		        	// onRentServiceConnected reads the template from this bundle, so a later
		        	// opening of the screen starts from these selections.
		        	getSearchTemplatesOperationBundle.putParcelable("uiSearchTemplate", uiSearchTemplate);
		        }
		        
		        // Only an exact match with the current_location string uses the device location;
		        // any other text searches by the template.
		        if (query.equals(this.getActivity().getString(R.string.current_location))) {
		        	LocationManager locationManager = (LocationManager) this.getActivity().getSystemService(Context.LOCATION_SERVICE);
		    		
		        	// Only when both GPS and network providers are off is the search cancelled:
		        	// the flag resets, the HUD closes, and a dialog offers the location settings
		        	// while the screen stays open.
		        	if (!locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER)  && 
		        			!locationManager.isProviderEnabled( LocationManager.NETWORK_PROVIDER )) {
		        		searchInitiated = false;
		                if (hud != null && hud.isShowing()) {
		                    hud.dismiss();
		                }
		        		AlertDialog.Builder  alertDialog = new AlertDialog.Builder(this.getActivity());
		    			alertDialog.setTitle("Location Settings");
		     
		    			alertDialog.setMessage("Location services are not enabled. Do you want to go to settings menu?");
		     
		    			alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
		    				public void onClick(DialogInterface dialog,int which) {
		    					Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		    					getActivity().startActivity(intent);
		    				}
		    			});
		    			alertDialog.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
		    				public void onClick(DialogInterface dialog, int which) {
		    					dialog.cancel();
		    				}
		    				});
		    			alertDialog.show();
		    		} else {
		    			activity.getRentService().loadPropertiesByCurrentLocation(uiSearchTemplate);
		    		}
		        } else {    
			        activity.getRentService().loadPropertiesByUISearchTemplate(uiSearchTemplate);
		        }
    		} else {
    			RentToast.makeText(activity, "Please supply a valid search term.", RentToast.RentToastStyle.ERROR).show();
    		}
        } else {
        	RentToast.makeText(activity, "Unable to complete the operation. Please try again later.", RentToast.RentToastStyle.ERROR).show();
        	activity.finish();
        }
    }

    /**
     * Only the first back event (repeat count 0) is handled. If the location suggestion list is
     * visible it only hides the keyboard; otherwise the screen closes. Other keys return false so
     * the activity handles them.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;

        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            if (searchViewFragment != null && searchViewFragment.getSearchLocationListView() != null &&
                    searchViewFragment.getSearchLocationListView().getVisibility() == View.VISIBLE) {
                searchViewFragment.hideKeyboard();
            } else {
            	getActivity().finish();
            }

            handled = true;
        }
        
        return handled;
    }
    
    /**
     * Handles three broadcast actions: templates build the UI, search results decide whether to
     * close or fetch listings, and listing results are merged into the search bundle before
     * closing.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		// The "response" extra is read for every action, before the action is checked.
    		UIResponse uiResponse = (UIResponse)intent.getParcelableExtra("response");
    		
    		if (intent.getAction() != null && intent.getAction().equals(GetSearchTemplatesOperation.class.getName())) {
    			// A null status means success; any status text is shown as a toast that does not
    			// auto-dismiss, and the screen closes.
    			if (uiResponse.getStatus() == null) {
    				uiSearchTemplate = intent.getExtras().getParcelable("uiSearchTemplate");
    				if (uiSearchTemplate != null) {
    					uiSearchTemplate = (UISearchTemplate)uiSearchTemplate.clone();
    				}
    		        updateUI();
    		        	
    			} else {
    				RentToast.makeText(activity.getApplicationContext(), uiResponse.getStatus(), RentToast.RentToastStyle.ERROR).setAutoDismiss(false).show();
    				activity.finish();
    			}
    		} else if (intent.getAction() != null && intent.getAction().equals(SearchOperation.class.getName())) {
    			// Results that arrive before actionSearch has launched a search are ignored.
    			if (searchInitiated) {
                    if (hud != null && hud.isShowing()) {
                        hud.dismiss();
                    }    				
    				
    				if (uiResponse.getStatus() != null) {
                        RentToast.makeText(activity.getApplicationContext(), uiResponse.getStatus(), RentToast.RentToastStyle.ERROR).setAutoDismiss(false).show();
    				} else if (intent.hasExtra("uiListings")) {
						// A non-empty result saves the filters first. If lastSelectedView is
						// "list" (the default) the listings go to requestUIListings and the screen
						// waits for ListingsOperation; any other view closes it at once.
						if (intent.getExtras().getParcelableArrayList("uiListings").size() > 0) {
							persistSearchFilters();

                            if (getActivity().getSharedPreferences("RentServicePrefs", 0).getString("lastSelectedView", "list").equals("list")) {
                                RentService rentService = getActivity().getRentService();
                                if (rentService != null) {
                                    ArrayList<UIListing> listings = intent.getExtras().getParcelableArrayList("uiListings");
                                    rentService.requestUIListings(listings);
                                }
                            } else {
                				activity.finish();
                			}
						} else if (intent.hasExtra("finished") && intent.getBooleanExtra("finished", false)){
							persistSearchFilters();
							activity.finish();
						}

    					// The count toast is shown independently of the branches above, so it
    					// appears even when the screen has just been finished.
    					if (intent.hasExtra("totalResults")) {
    						int totalResults = intent.getIntExtra("totalResults", 0);

                            if (totalResults > 0) {
                            	sendTotalResultsTagAnalytics(totalResults);
                                RentToast.makeText(getActivity().getApplicationContext(),
                                        getActivity().getString(R.string.properties_found, totalResults),
                                        RentToast.RentToastStyle.INFO).setAutoDismiss(false).show();
                            } else {
                                RentToast.makeText(getActivity().getApplicationContext(), "No Results Found", RentToast.RentToastStyle.INFO).setAutoDismiss(false).show();
                            }
    					}
    				} else {
						if (intent.hasExtra("finished") && intent.getBooleanExtra("finished", false)){
							persistSearchFilters();
							activity.finish();
						}
					}
    			}
    		} else if (intent.getAction() != null && intent.getAction().equals(ListingsOperation.class.getName())) {
                if (uiResponse.getStatus() == null) {
                    if (intent.hasExtra("uiListings")) {
                        // Both lists are cloned, and the bundle's list is replaced by the clone
                        // before merging, so the merge edits the list now stored in the bundle.
                        // Example: bundle A,B plus returned B',C gives A,B merged with B', then C.
                        ArrayList<UIListing> returnedListings = (ArrayList<UIListing>)intent.getExtras().getParcelableArrayList("uiListings").clone();
                        ArrayList<UIListing> searchBundleListings = new ArrayList<UIListing>();

                        RentService rentService = activity.getRentService();
                        if (rentService != null && rentService.getSearchOperationBundle() != null &&
                                rentService.getSearchOperationBundle().containsKey("uiListings")) {
                            searchBundleListings = (ArrayList<UIListing>)rentService.getSearchOperationBundle().
                                    getParcelableArrayList("uiListings").clone();
                        }

                        if (rentService != null && rentService.getSearchOperationBundle() != null) {
                            rentService.getSearchOperationBundle().putParcelableArrayList("uiListings", searchBundleListings);
                        }

                        for (UIListing uiListing : returnedListings) {
                            // indexOf relies on UIListing.equals to decide which returned listing
                            // matches a stored one.
                            int index = searchBundleListings.indexOf(uiListing);

                            if (index >= 0) {
                                searchBundleListings.get(index).mergeUIListing(uiListing);
                            } else {
                                searchBundleListings.add(uiListing);
                            }
                        }


                    }

                    // Closes only on success; a non-null status leaves the screen open with no
                    // message.
                    activity.finish();
                }
    		}
    	}
    };
    
    /**
     * Its value is handed to each fragment in addNewUIOptionsFragment before the fragment is
     * added.
     */
    public abstract boolean isSupportedSearchLookupOperation();
    
    /**
     * Requires uiSearchTemplate to be non-null. Options whose mapping type matches no branch get
     * no fragment. After the loop it dismisses the HUD and executes pending transactions so that
     * the fragments are attached before the scroll view is shown.
     */
    public void updateUI() {
	        if (!this.hasUpdatedUI) {
	        	ArrayList<UIOption> options = uiSearchTemplate.getUiOptions();
	        	for (UIOption option : options) {
	
	        		// Types 200 and 300 go to the top container. Only the non-first-run search
	        		// view fragment is kept in searchViewFragment, which getSearchEditTextQuery
	        		// reads.
	        		if (option.getObjectMappingType() == 200 || option.getObjectMappingType() == 300) {
                        if (this.isFirstRun) {
                            this.addNewUIOptionsFragment(this.getSearchViewFragmentContainer(), new SearchStartupTextViewFragment(), option);
                        } else {
                            searchViewFragment = new SearchDialogSearchViewFragment();
                            this.addNewUIOptionsFragment(this.getSearchViewFragmentContainer(), searchViewFragment, option);
                        }
	        		} else if (option.getObjectMappingType() == 201) {
	        			this.addNewUIOptionsFragment(uiOptionsContainer, new SearchDialogPriceFragment(), option);
	        		} else if (option.getObjectMappingType() == 202 || option.getObjectMappingType() == 302) {
	        			SearchDialogSpinnerFragment searchDialogSpinnerFragment = new SearchDialogSpinnerFragment();
	        			// These listeners cast the activity to SearchDialogActivity, so the host
	        			// must be of that type once a selection is made.
	        			searchDialogSpinnerFragment.setItemSelected(new SearchDialogSpinnerFragment.ItemSelected() {
							
							@Override
							public void onItemSelected(String itemSelected) {
								((SearchDialogActivity)getActivity()).sendBedsTagAnalytics(itemSelected);
								
							}
						});
	        			
	        			this.addNewUIOptionsFragment(uiOptionsContainer, searchDialogSpinnerFragment, option);
	        		} else if (option.getObjectMappingType() == 203 || option.getObjectMappingType() == 303) {
	        			SearchDialogSpinnerFragment searchDialogSpinnerFragment = new SearchDialogSpinnerFragment();
	        			searchDialogSpinnerFragment.setItemSelected(new SearchDialogSpinnerFragment.ItemSelected() {
							
							@Override
							public void onItemSelected(String itemSelected) {
								((SearchDialogActivity)getActivity()).sendBathsTagAnalytics(itemSelected);
								
							}
						});
	        			
	        			this.addNewUIOptionsFragment(uiOptionsContainer, searchDialogSpinnerFragment, option);
	        		} else if (option.getObjectMappingType() == 204) {
	        			SearchDialogSpinnerFragment searchDialogSpinnerFragment = new SearchDialogSpinnerFragment(); 
	        			searchDialogSpinnerFragment.setItemSelected(new SearchDialogSpinnerFragment.ItemSelected() {
							
							@Override
							public void onItemSelected(String itemSelected) {
								((SearchDialogActivity)getActivity()).sendTagSearch(itemSelected);
								
							}
						});
	        			
	        			this.addNewUIOptionsFragment(uiOptionsContainer, searchDialogSpinnerFragment, option);
	        		} else if (option.getObjectMappingType() == 205 || option.getObjectMappingType() == 307) {
	        			// Types 205 and 307, and type 400 below, use the multi-select fragment
	        			// with its own dialog title; the others use single spinners or an edit
	        			// text.
	        			SearchDialogMultiSpinnerFragment amenitiesSpinnerFragment = new SearchDialogMultiSpinnerFragment();
	        			amenitiesSpinnerFragment.setDialogTitle(this.getActivity().getResources().getString(R.string.search_amenities_dialog_title));
                        this.addNewUIOptionsFragment(uiOptionsContainer, amenitiesSpinnerFragment, option);
	        		} else if (option.getObjectMappingType() == 301) {
	        			this.addNewUIOptionsFragment(uiOptionsContainer, new SearchDialogSpinnerFragment(), option);
	        		} else if (option.getObjectMappingType() == 308) {
	        			this.addNewUIOptionsFragment(uiOptionsContainer, new SearchDialogEditTextFragment(), option);
	        		} else if (option.getObjectMappingType() == 304) { 
	        			this.addNewUIOptionsFragment(uiOptionsContainer, new SearchDialogSpinnerFragment(), option);
	        		} else if (option.getObjectMappingType() == 306) {
	        			this.addNewUIOptionsFragment(uiOptionsContainer, new SearchDialogSpinnerFragment(), option);
	        		} else if (option.getObjectMappingType() == 209) {
	        			SearchDialogSpinnerFragment searchDialogSpinnerFragment = new SearchDialogSpinnerFragment();
	        			searchDialogSpinnerFragment.setItemSelected(new SearchDialogSpinnerFragment.ItemSelected() {
							
							@Override
							public void onItemSelected(String itemSelected) {
								((SearchDialogActivity)getActivity()).sendPetsTagAnalytics(itemSelected);
								
							}
						});
	        			
	        			this.addNewUIOptionsFragment(uiOptionsContainer, searchDialogSpinnerFragment, option);
	        		} else if (option.getObjectMappingType() == 401) {
	        			this.addNewUIOptionsFragment(uiOptionsContainer, new SearchDialogSpinnerFragment(), option);
	        		} else if (option.getObjectMappingType() == 400) {
	        			SearchDialogMultiSpinnerFragment propertyTypesSpinnerFragment = new SearchDialogMultiSpinnerFragment();
	        			propertyTypesSpinnerFragment.setDialogTitle(this.getActivity().getResources().getString(R.string.search_property_types_dialog_title));
                        this.addNewUIOptionsFragment(uiOptionsContainer, propertyTypesSpinnerFragment, option);
	        		}
	        	}

                if (hud != null && hud.isShowing()) {
                    hud.dismiss();
                }                
	            getActivity().getSupportFragmentManager().executePendingTransactions();
	            
	            getActivity().findViewById(R.id.search_dialog_uioptions_scrollview).setVisibility(View.VISIBLE);
	
	            hasUpdatedUI = true;
	        }    	
    }

	/**
	 * Does nothing while the activity is missing or finishing, so fragments grows only for
	 * fragments actually added. The view id is fragments.size()+1 (1 for the first fragment, 2 for
	 * the second), and the list is appended last so the next call gets the next id.
	 */
	protected void addNewUIOptionsFragment(ViewGroup container, BaseSearchDialogFragment fragment, UIOption uiOption) {
		if (getActivity() != null && !getActivity().isFinishing()) {
			if (fragments == null) {
				fragments = new ArrayList<BaseSearchDialogFragment>();
			}
			
			fragment.setIsSupportedSearchLookupOperation(this.isSupportedSearchLookupOperation());
	
	        Bundle args = new Bundle();
	        args.putParcelable(UIOPTION_KEY, uiOption);
	        fragment.setArguments(args);
			
	        // Each fragment gets its own container view, identified by its position in the list
	        FrameLayout layout = new FrameLayout(activity.getBaseContext());
			// The same number is used as the transaction target below, which is how each fragment
			// lands in its own frame.
			layout.setId(fragments.size()+1);
			layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			container.addView(layout);
	
			FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
			ft.replace(fragments.size()+1, fragment);
			// Commits even if the activity state was already saved, so no exception is thrown at
			// the cost of this transaction being lost on restore.
			ft.commitAllowingStateLoss();
			
			fragments.add(fragment);
		}
	}

    /**
     * Cancels running searches first. With no cached templates bundle, or a cached error status,
     * it asks the service to load templates, and the result arrives as a broadcast. A cached
     * success is cloned, and updateUI is posted to the UI thread because it touches views and
     * fragments.
     */
    public void onRentServiceConnected() {
        activity.getRentService().cancelSearchOperations();
        Bundle bundle = activity.getRentService().getGetSearchTemplatesOperationBundle();
        if (bundle == null) {
            activity.getRentService().loadSearchTemplates();
        } else {
            UIResponse uiResponse = (UIResponse)bundle.getParcelable("response");
            if (uiResponse.getStatus() == null) {
                uiSearchTemplate = bundle.getParcelable("uiSearchTemplate");
                if (uiSearchTemplate != null) {
                    uiSearchTemplate = (UISearchTemplate)uiSearchTemplate.clone();
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            updateUI();
                        } catch (Throwable e) {
                            // Any error while building the UI is logged instead of propagating
                            // from the posted runnable.
                            Log.e("SearchDialogActivityDelegate", "Error", e);
                        }
                    }
                });
            } else {
                activity.getRentService().loadSearchTemplates();
            }
        }
    }
   
    /**
     * Stores each option under "<type>-min" and "<type>-max", with values joined by "&&&".
     * Example: type 202 with selections 2 and 3 becomes "202-min" = "2&&&3". Types 200 and 300
     * always write min, preferring the search_location_term entry; other types write only
     * non-empty values, so an empty selection leaves any earlier stored value in place.
     */
    protected void persistSearchFilters() {
		SharedPreferences.Editor editor = this.getActivity().getSharedPreferences("RentServicePrefs", Context.MODE_PRIVATE).edit();
		
		for (UIOption uiOption : this.uiSearchTemplate.getUiOptions()) {
			String key = String.valueOf(uiOption.getObjectMappingType());
			String value = TextUtils.join("&&&", uiOption.getSelectedValues());
			String maxValue = uiOption.getMaxSelectedValues() != null ? TextUtils.join("&&&", uiOption.getMaxSelectedValues()) : "";
			
			if (uiOption.getObjectMappingType() == 200 || uiOption.getObjectMappingType() == 300) {
				Map searchLocationMap = uiOption.getSearchLocationMap();
				if (searchLocationMap != null && searchLocationMap.get("search_location_term") != null) {
					editor.putString(key + "-min", searchLocationMap.get("search_location_term").toString());
				}
				else {
					editor.putString(key + "-min", value);
				}
			} else {
				if (value.length() > 0) {
					editor.putString(key + "-min", value);
				}
				
				if (maxValue.length() > 0) {
					editor.putString(key + "-max", maxValue);
				}
			}
		}
		
		// commit writes synchronously, so the values are on disk before the caller finishes the
		// activity.
		editor.commit();
    }

    /**
     * A query containing "-" turns the flags off; any other marker query turns them on. Example:
     * the marker alone sets all three to true, and the marker with a "-" sets them to false. Both
     * preferences and the static DEVELOPMENT_MODE are updated.
     */
    protected void setDisplaySettings(String query) {
    	SharedPreferences prefs = this.getActivity().getSharedPreferences("RentServicePrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putBoolean("displaySettings", !query.contains("-"));
		ed.putBoolean("devModeEnabled", !query.contains("-"));
        RentApplication.DEVELOPMENT_MODE = !query.contains("-");
		
		ed.commit();  
    }

    /**
     * Uses the same "-" rule: with the key alone the preference is set to true, and with a "-" it
     * is set to false.
     */
    private void setDisplayAmazonMaps(String query) {
        SharedPreferences prefs = this.getActivity().getSharedPreferences("RentServicePrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean("displayAmazonMaps", !query.contains("-"));

        ed.commit();
    }
    
    public LinearLayout getUiOptionsContainer() {
    	return this.uiOptionsContainer;
    }
    
    public LinearLayout getSearchViewFragmentContainer() {
    	return this.searchViewFragmentContainer;
    }
    
    public boolean isHasUpdatedUI() {
    	return this.hasUpdatedUI;
    }
    
    public void setHasUpdatedUI(boolean hasUpdatedUI) {
    	this.hasUpdatedUI = hasUpdatedUI;
    }
    
    public AlertHUDView getHud() {
    	return this.hud;
    }
    
    public UISearchTemplate getUiSearchTemplate() {
    	return this.uiSearchTemplate;
    }

	/**
	 * The analytics hooks from here down have empty bodies in this class. The spinner listeners
	 * call the SearchDialogActivity methods, while mMessageReceiver calls
	 * sendTotalResultsTagAnalytics on this delegate, only when totalResults is above zero.
	 */
	public void sendTagSearch(String propertyType) {
		
	}

	public void sendBedsTagAnalytics(String itemSelected) {
		
	}

	public void sendBathsTagAnalytics(String itemSelected) {
		
	}

	public void sendPetsTagAnalytics(String itemSelected) {
		
	}

	public void sendAmenitiesTagAnalytics(ArrayList itemsSelected) {
	
	}
	
	public void sendTotalResultsTagAnalytics(Integer totalListings) {
	
	}

    public void priceTagAnalytics(String min, String max) {

    }
}
