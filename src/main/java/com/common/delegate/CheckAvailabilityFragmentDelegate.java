/*
 * Runs a form that asks a listing's owner about availability, inside a fragment. onCreateView
 * inflates the form, reads the listing from the fragment arguments, adds a phone mask and a beds
 * spinner, and loads a stored "maybe later" count. setupViews then fills in the listing's image,
 * title and address, so it must run after onCreateView. The spinner listener keeps
 * bedCountTextValue in step with the chosen row. implementCheckAvailTabs replaces the action bar
 * with close and send buttons; their closeAction and sendAction hooks are empty here for
 * subclasses to fill.
 */
package com.common.delegate;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.common.R;
import com.common.activity.BaseActivity;
import com.common.dialog.AlertHUDView;
import com.common.fragment.BaseFragment;
import com.common.fragment.BaseFragmentDelegate;
import com.common.model.ui.UIListing;
import com.common.widget.DateButton;
import com.common.widget.MaskedWatcher;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Calendar;
import java.util.Date;

public class CheckAvailabilityFragmentDelegate extends BaseFragmentDelegate implements AdapterView.OnItemSelectedListener {
	
	private EditText name;
	private EditText lastName;
	private EditText phoneNumber;
	private EditText email;
	private EditText message;
	private DateButton moveInDateButton;
	
	private TextView accountMessage;
	private Spinner bedsSpinner;
	
	private UIListing uiListing;
	
	private AlertHUDView hud;
	private SharedPreferences preferences;
	/**
	 * Loaded from preferences in onCreateView; the setter changes only this field and writes
	 * nothing back.
	 */
	private int maybeLaterCount;
	
	/**
	 * Starts as "Studio+" in onCreateView and then follows the spinner selection.
	 */
	private String bedCountTextValue;
	
	/**
	 * Labels that onItemSelected maps to spinner positions 0 to 3.
	 */
	private final String bedStudio = "Studio+";
	private final String bedOnePlus = "1+";
	private final String bedTwoPlus = "2+";
	private final String bedThreePlus = "3+";

	/**
	 * Built in onCreateView and used by setupViews when it loads the listing image.
	 */
	private DisplayImageOptions mDisplayOptions;
		
	public CheckAvailabilityFragmentDelegate() {}
	
	/**
	 * The fragment must be set before onCreateView, which reads its arguments and activity.
	 */
	public CheckAvailabilityFragmentDelegate(BaseFragment fragment) {
		setFragment(fragment);
	}
	

	public void setHud(AlertHUDView hud) {
		this.hud = hud;
	}
	
	public AlertHUDView getHud() {
		return this.hud;
	}

	public SharedPreferences getPreferences() {
		return this.preferences;
	}
	
	public int getMaybeLaterCount() {
		return this.maybeLaterCount;
	}
	
	public void setMaybeLaterCount(int count) {
		this.maybeLaterCount = count;
	}
	
	public String getBedStudio() { return this.bedStudio;}
	
	public String getBedOnePlus() { return this.bedOnePlus;}
	
	public String getBedTwoPlus() { return this.bedTwoPlus;}
	
	public String getBedThreePlus() { return this.bedThreePlus;}
	
	public EditText getName() {
		return this.name;
	}

	public EditText getLastName() {
		return this.lastName;
	}

	/**
	 * Works only after onCreateView has found the name field; before that the field is null and
	 * this throws.
	 */
	public void setName(String fn) {
		this.name.setText(fn);
	}
	
	public UIListing getUiListing() {
		return this.uiListing;
	}
	
	public EditText getEmail() {
		return this.email;
	}
	
	public EditText getPhoneNumber() {
		return this.phoneNumber;
	}
	
	public EditText getMessage() {
		return this.message;
	}
	
	/**
	 * Throws a NullPointerException if called before onCreateView has found the date button.
	 */
	public Date getMoveInDate() {
		return this.moveInDateButton.getDate();
	}

	public DateButton getMoveInDateButton() {
		return this.moveInDateButton;
	}

	public TextView getAccountMessage() {
		return accountMessage;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_check_availability, container, false);
        this.fragment.setHasOptionsMenu(true);

		// The fragment must have been given arguments that carry the listing under
		// "selectedUIListing".
		this.uiListing = this.fragment.getArguments().getParcelable("selectedUIListing");
		// Shows a placeholder while loading and a failure image on error, caches on disc, and
		// decodes to RGB_565 at two bytes per pixel.
		this.mDisplayOptions = new DisplayImageOptions.Builder()
																										.showImageOnLoading(R.drawable.icon_photoload_small)
																										.showImageOnFail(R.drawable.img_failed_to_receive_small)
																										.cacheOnDisc(true)
																										.bitmapConfig(Bitmap.Config.RGB_565).build();

		this.name = (EditText) view.findViewById(R.id.check_avail_name);
		this.lastName = (EditText) view.findViewById(R.id.check_avail_last_name);
		//If the last name is hidden, focus moves from the name straight to the email field.
		if (this.lastName.getVisibility() == View.GONE) {
			this.name.setNextFocusDownId(R.id.check_avail_email);
		}
		this.phoneNumber = (EditText) view.findViewById(R.id.check_avail_phone);
		// Formats digits as the user types them into the pattern "(###)###-####".
		this.phoneNumber.addTextChangedListener(new MaskedWatcher("(###)###-####"));
		this.email = (EditText) view.findViewById(R.id.check_avail_email);
		this.message = (EditText) view.findViewById(R.id.check_avail_message);
		this.accountMessage = (TextView) view.findViewById(R.id.check_avail_account_message);

		this.bedsSpinner = (Spinner) view.findViewById(R.id.check_avail_beds);
		// This default matches the spinner's initial position 0, so the value is set even if no
		// selection event ever fires.
		bedCountTextValue = bedStudio;

		// Rows come from search_dialog_beds_array; onItemSelected names only positions 0 to 3, and
		// any later row leaves the value unchanged.
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this.getFragment().getActivity(), R.layout.support_simple_spinner_dropdown_item, this.getFragment().getResources().getStringArray(R.array.search_dialog_beds_array));
		dataAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);

		bedsSpinner.setAdapter(dataAdapter);
		bedsSpinner.setOnItemSelectedListener(this);

		Date now = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(now);
		cal.add(Calendar.DAY_OF_YEAR, 1);

		this.moveInDateButton = (DateButton) view.findViewById(R.id.check_avail_move_in_date_spinner);

		// The preference file and its key share the name "maybeLaterCount"; the count is 0 when
		// nothing is stored.
		this.preferences = this.fragment.getActivity().getSharedPreferences("maybeLaterCount", Context.MODE_PRIVATE);
		this.maybeLaterCount = this.preferences.getInt("maybeLaterCount", 0);
		
		return view;
	}
	
	public void setupViews(View view) {
		ImageView propertyImage = (ImageView) view.findViewById(R.id.check_avail_property_image);
		TextView propertyTitle = (TextView) view.findViewById(R.id.check_avail_property_title);
		TextView propertyAddress = (TextView) view.findViewById(R.id.check_avail_address_property_address);
		
		// With no image URL, the loading placeholder is shown as a still image instead.
		if (this.uiListing.getImageUrl() !=  null) {
			ImageLoader.getInstance().displayImage(this.uiListing.getImageUrl(), propertyImage, this.mDisplayOptions);
		} else {
			propertyImage.setImageDrawable(this.fragment.getActivity().getResources().getDrawable(R.drawable.icon_photoload_small));    
		}
		
		propertyImage.setContentDescription(this.uiListing.getName() + " Property Image");
		propertyTitle.setText(uiListing.getName());
		propertyTitle.setContentDescription(uiListing.getName());
		// The street line and its newline appear only when an address exists; for example, a null
		// address with "Austin", "TX", "78701" gives "Austin, TX 78701".
		String address = this.uiListing.getAddress() == null ? "" : this.uiListing.getAddress() + "\n";
		if (this.uiListing.getZip() != null) {
			propertyAddress.setText(address + this.uiListing.getCity() + ", " + this.uiListing.getState() + " " + this.uiListing.getZip());
		} else {
			propertyAddress.setText(address + this.uiListing.getCity() + ", " + this.uiListing.getState());
		}
		propertyAddress.setContentDescription(this.uiListing.getAddressLabel());
	}

	
	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
		// Closes the soft keyboard so it does not stay open over the next screen.
		this.hideKeyboardIfShowing();
	}

	@Override
	public void onDestroy() {

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is passed to the activity and reported as handled; other keys return false so
		// normal handling goes on.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.fragment.getActivity().onBackPressed();
		} else {
			return false;
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The Up button acts the same as Back.
			case android.R.id.home:
				this.fragment.getActivity().onBackPressed();
				break;
			default:
				return false;
		}
		return true;
	}

	public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
		// Example: selecting position 2 sets the value to "2+".
		switch (position) {
			case 0:
				bedCountTextValue = bedStudio;
				break;
			case 1:
				bedCountTextValue = bedOnePlus;
				break;
			case 2:
				bedCountTextValue = bedTwoPlus;
				break;
			case 3:
				bedCountTextValue = bedThreePlus;
				break;
			default:
				break;
		}
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}

	public void closeAction() {
	}


	public void sendAction() {
	}
	
	public void implementCheckAvailTabs() {
		LayoutInflater inflater = (LayoutInflater)this.getFragment().getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated against a throwaway LinearLayout only to get layout parameters; the view is not
		// attached to it.
		View actionBarButtons = inflater.inflate(R.layout.layout_check_availability_action_buttons, new LinearLayout(this.getFragment().getActivity()), false);
		View cancelActionView = actionBarButtons.findViewById(R.id.check_avail_action_close);
		cancelActionView.setOnClickListener (new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// closeAction runs first, then Up display is restored before leaving, so the next
				// screen does not keep the custom bar's settings.
				closeAction();
        // 4 = DISPLAY_HOME_AS_UP
        ((BaseActivity)CheckAvailabilityFragmentDelegate.this.getFragment().getActivity()).getSupportActionBar().setDisplayOptions(4);
				fragment.getActivity().onBackPressed();
			}
		});

		// The send button only calls the sendAction hook and does not leave the screen.
		View search = actionBarButtons.findViewById(R.id.check_avail_action_search);
		search.setOnClickListener (new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendAction();
			}
		});

		((BaseActivity)this.getFragment().getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(false);
    ((BaseActivity)this.getFragment().getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    ((BaseActivity)this.getFragment().getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
    ((BaseActivity)this.getFragment().getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
    ((BaseActivity)this.getFragment().getActivity()).getSupportActionBar().setCustomView(actionBarButtons);
	}

    @Override
    public void onRentServiceConnected() {
    }

	private void hideKeyboardIfShowing() {
		Activity activity = this.getFragment().getActivity();
		// With no focused view there is no window token, so the keyboard is left as it is.
		if (activity.getCurrentFocus() != null) {
			InputMethodManager inputMethodManager = (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
		}
	}
	
	/**
	 * Gets the bedCountTextValue
	 * @return BedCount
	 */
	public String getBedCountTextValue(){
		return bedCountTextValue;
	}

	public Spinner getBedSpinner() {
		return bedsSpinner;
	}
}
