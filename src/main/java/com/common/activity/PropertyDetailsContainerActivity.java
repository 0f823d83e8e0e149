/*
 * Shows the details of one listing, taken from a parcelable extra or from the host part of a data
 * URI. It places a PropertyDetailsFragment in the container. Then it asks RentService to load the
 * listing details and listens for GetListingDetailsOperation's local broadcast. The reply is
 * merged into the listing and pushed into the fragment, and a CheckAvailabilityFragment may
 * follow. onNewIntent replaces the listing and can force a reload on the next resume.
 */
package com.common.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;

import com.common.R;
import com.common.fragment.BaseFragment;
import com.common.fragment.pdp.CheckAvailabilityFragment;
import com.common.fragment.pdp.PropertyDetailsFragment;
import com.common.model.ui.UIListing;
import com.common.model.ui.UIResponse;
import com.common.service.operation.GetListingDetailsOperation;
import com.common.widget.RentToast;

public class PropertyDetailsContainerActivity extends BaseActivity {

	private static final String IMAGE_CACHE_DIR = "images";
    public static final String EXTRA_IMAGE = "extra_image";
    /**
     * Only the presence of this extra matters, not its value. When present, check availability
     * opens after the details arrive.
     */
    public static final String LOAD_CHECK_AVAILABILITY = "load_check_availability";
	private UIListing uiListing;
	/**
	 * Set only when a details broadcast carrying a listing arrives. It decides whether resume and
	 * service connection request details or just forward to the fragment.
	 */
	private boolean uiListingDetailsLoaded = false;
    /**
     * Forces a detail request on every resume while the service is connected, even after details
     * were loaded. Set true by a URI-based new intent, otherwise read from the intent extra.
     */
    private boolean selectedThankYouListing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_property_details_container);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setIcon(this.getResources().getColor(android.R.color.transparent));

		// The parcelable extra takes priority. For example, a URI whose host is 12345 gives the
		// property id 12345 only when no listing extra exists.
		if (getIntent().hasExtra("selectedUIListing")) {
			uiListing = getIntent().getParcelableExtra("selectedUIListing");
		} else if (getIntent().getData() != null) {
			uiListing = new UIListing();
            try {
                Uri propertyURI = getIntent().getData();
                // If setting the id throws NumberFormatException, the catch shows a persistent
                // error toast and finishes.
                uiListing.setPropertyId(propertyURI.getHost());
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
                RentToast.makeText(getApplicationContext(), "Error loading property details", RentToast.RentToastStyle.ERROR).setAutoDismiss(false).show();
                finish();
            }
			getSupportActionBar().setTitle("Property Details");
			getSupportActionBar().setSubtitle(null);
		} else  {
            finish();
        }

		// On recreation the fragment manager restores the existing fragment, so a new one is
		// created only on a fresh start.
		if (savedInstanceState == null) {
			createPDPFragment();
		}

	}

    @Override
    protected void  onNewIntent(Intent intent) {

        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls see this one, including the
        // LOAD_CHECK_AVAILABILITY check in populateFragments.
        setIntent(intent);

        if(intent.hasExtra("selectedUIListing")) {

            uiListing = intent.getParcelableExtra("selectedUIListing");
        }

        // Checked after the extra, so a data URI overrides a listing extra when both are present.
        if(intent.getData() != null) {

            uiListing = new UIListing();
            try {

                Uri propertyURI = intent.getData();
                if(propertyURI != null) {

                    String host = propertyURI.getHost();
                    if(host != null) {

                        uiListing.setPropertyId(host);
                    }
                }

            } catch (NumberFormatException ex) {

                ex.printStackTrace();
                RentToast.makeText(getApplicationContext(), "Error loading property details", RentToast.RentToastStyle.ERROR).setAutoDismiss(false).show();
                finish();
            }
            selectedThankYouListing = true;

        }else {

            selectedThankYouListing = intent.getBooleanExtra("selectedThankYouListing", false);
        }
    }
	@Override
	public void onResume() {
        super.onResume();

		// Example: city Austin, state TX and zip 78701 give "Austin, TX 78701". Without a zip the
		// subtitle is "Austin, TX". If the city or state is also missing, the subtitle is left as
		// it was.
		if (uiListing != null) {
			getSupportActionBar().setTitle(uiListing.getName());

			if (uiListing.getZip() != null) {
				getSupportActionBar().setSubtitle(uiListing.getCity() + ", " + uiListing.getState() + " " + uiListing.getZip());
			} else if (uiListing.getCity() != null && uiListing.getState() != null) {
				getSupportActionBar().setSubtitle(uiListing.getCity() + ", " + uiListing.getState());
			}

            // Requests details on resume when selectedThankYouListing is set or details have not
            // arrived yet (onPause drops the receiver), and only once the service is connected.
            if (getRentService() != null && (selectedThankYouListing || !uiListingDetailsLoaded)) {

                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(GetListingDetailsOperation.class.getName());

                LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, intentFilter);
                getRentService().loadListingDetails(this.uiListing.getPropertyId());
            }
        }
	}

    @Override
    protected void onPause() {
        super.onPause();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    @Override
	protected void onDestroy() {
		super.onDestroy();
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean rtnValue;

        // The fragment in the container decides how keys are handled. With no fragment there, the
        // default handling applies.
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.pdp_container_layout);
        if (f != null) {
            if (f instanceof BaseFragment) {
                // A key the fragment does not consume gets the activity's default key handling.
                rtnValue = ((BaseFragment) f).onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
            } else {
                // For any fragment that is not a BaseFragment, every key acts as back. The result
                // then comes from the default key-up handling.
                onBackPressed();
                rtnValue = super.onKeyUp(keyCode, event);
            }
        } else  {
            rtnValue = super.onKeyDown(keyCode, event);
        }

        return rtnValue;
    }

	private void createPDPFragment() {

		Bundle args = new Bundle();
		// The fragment receives the listing as it stood at creation. Details loaded later reach it
		// through populateChildren instead.
		args.putParcelable("selectedUIListing", uiListing);

		PropertyDetailsFragment pdpFragment = new PropertyDetailsFragment();
		pdpFragment.setArguments(args);

		switchFragment(pdpFragment, getString(R.string.pdp_fragment));
	}

    private void loadCheckAvailabilityFragment() {

        Bundle args = new Bundle();
        args.putParcelable("selectedUIListing", uiListing);

        CheckAvailabilityFragment checkAvailability = new CheckAvailabilityFragment();
        checkAvailability.setArguments(args);

        switchFragment(checkAvailability, "CheckAvailabilityFragment");
    }

	public void switchFragment(Fragment fragment) {
		switchFragment(fragment, null);
	}

	public void switchFragment(Fragment fragment, String fragmentTag) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.pdp_container_layout, fragment, fragmentTag);
		// Every switch, including the first, is pushed on the back stack under the fragment's
		// class name.
		ft.addToBackStack(fragment.getClass().getName());
		ft.commit();
	}

	/**
	 * Adds on top of whatever is already in the container, without replacing it and without a
	 * back-stack entry.
	 */
	public void addFragment(Fragment fragment, String fragmentTag) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.add(R.id.pdp_container_layout, fragment, fragmentTag);
		ft.commit();
	}

	/**
	 * Re-attaches a fragment that was detached earlier. No back-stack entry is recorded.
	 */
	public void revealFragment(Fragment fragment) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.attach(fragment);
		ft.commit();
	}

	@Override
	public void onRentServiceConnected() {

		// The first connection without loaded details starts a request. Once details are loaded,
		// the connection is only forwarded to the details fragment, found by tag.
		if (!this.uiListingDetailsLoaded) {

            if (uiListing != null) {
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction(GetListingDetailsOperation.class.getName());

				LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, intentFilter);
				getRentService().loadListingDetails(uiListing.getPropertyId());
			}

		} else {

			String fragmentTag = getString(R.string.pdp_fragment);
			PropertyDetailsFragment pdpFragment = (PropertyDetailsFragment) getSupportFragmentManager().findFragmentByTag(fragmentTag);
			if (pdpFragment != null) {
				pdpFragment.onRentServiceConnected();
			}
		}
	}


    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction() != null) {
				if (intent.getAction().equals(GetListingDetailsOperation.class.getName())) {

					// Unregistering on the first matching broadcast means one reply is handled per
					// request. The next request in onResume registers again.
					LocalBroadcastManager.getInstance(PropertyDetailsContainerActivity.this).unregisterReceiver(mMessageReceiver);
					UIResponse uiResponse = intent.getParcelableExtra("response");

					// A non-null status counts as an error: it is shown and the activity finishes.
					// A reply with neither a status nor a listing changes nothing, so the next
					// resume asks again.
					if (uiResponse.getStatus() != null) {
						RentToast.makeText(PropertyDetailsContainerActivity.this, uiResponse.getStatus(), RentToast.RentToastStyle.ERROR).show();
						finish();
					} else {
						if (intent.hasExtra("uiListing")) {
							uiListingDetailsLoaded = true;
							// The loaded details are merged into the existing listing object
							// rather than replacing it.
							uiListing.mergeUIListing(intent.getExtras().<UIListing>getParcelable("uiListing"));
							populateFragments();
						}
					}
				}
			}
		}
	};

	private void populateFragments() {
		String fragmentTag = getString(R.string.pdp_fragment);
		// Looked up by the same tag used in createPDPFragment. If the fragment is not present,
		// only the check-availability step below can run.
		PropertyDetailsFragment pdpFragment = (PropertyDetailsFragment) getSupportFragmentManager().findFragmentByTag(fragmentTag);
		if (pdpFragment != null) {
			pdpFragment.setListingLoaded(true);
			pdpFragment.populateChildren(uiListing);
		}

        // Check availability is opened on top only after details arrive, and only if the latest
        // intent asked for it.
        if (getIntent().hasExtra(LOAD_CHECK_AVAILABILITY)) {
            loadCheckAvailabilityFragment();
        }
	}

}
