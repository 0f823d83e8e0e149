/*
 * Rentals version of the check-availability lead form. onCreateView adds a visible last-name
 * field, hints, action bar styling and prefilled values. While the screen is resumed it listens
 * for the result of RentalsCheckAvailabilityOperation. The send menu item validates the form,
 * sends the lead through the rent service and saves the entered values so getRetainedInfo can
 * prefill them next time. On success the receiver records the emailed listing, then shows a
 * thank-you fragment or goes back.
 */
package com.ellevio.rentals3.delegate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.activity.PropertyDetailsContainerActivity;
import com.common.delegate.CheckAvailabilityFragmentDelegate;
import com.common.fragment.BaseFragment;
import com.common.fragment.pdp.LeadThankYouFragment;
import com.common.model.ui.UIResponse;
import com.common.util.Features;
import com.common.util.ValidationManager;
import com.common.widget.RentToast;
import com.ellevio.rentals3.R;
import com.ellevio.rentals3.service.operation.rentals.RentalsCheckAvailabilityOperation;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RentalsCheckAvailabilityFragmentDelegate extends CheckAvailabilityFragmentDelegate {

    /**
     * Set in onCreateView and used by all later callbacks, so those callbacks rely on onCreateView
     * having run first.
     */
    private PropertyDetailsContainerActivity activity;

    public RentalsCheckAvailabilityFragmentDelegate() {
    }

    public RentalsCheckAvailabilityFragmentDelegate(BaseFragment fragment) {
        super(fragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // The cast assumes the form is always hosted in the property details container activity.
        activity = (PropertyDetailsContainerActivity) getFragment().getActivity();

        getName().setHint(getString(R.string.check_avail_first_name_hint));
        getLastName().setHint(getString(R.string.check_avail_last_name_hint));
        // The rentals form collects first and last names separately, so the last-name field, which
        // the shared layout may hide, is shown.
        getLastName().setVisibility(View.VISIBLE);
        getEmail().setHint(getString(R.string.check_avail_email_hint));
        getPhoneNumber().setHint(getString(R.string.check_avail_phone_number_hint));


        // The action bar is styled before setupViews, and both need the activity that was just
        // stored.
        implementCheckAvailTabs();
        setupViews(v);

        return v;
    }

    @Override
    public void onResume() {
        // The receiver listens only between resume and pause, so results that arrive while the
        // screen is in the background are not handled.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(RentalsCheckAvailabilityOperation.class.getName());
        LocalBroadcastManager.getInstance(activity).registerReceiver(mReceiver, intentFilter);
        // Saved user details are reloaded each time the form resumes; any field with no saved
        // value is left as it is.
        getRetainedInfo();
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(mReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // The send-email action item submits the form; all other items go to the parent.
            case R.id.action_send_email:
                sendAction();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void getRetainedInfo() {
        String email = RentalsRentServiceDelegate.getUserEmail(activity);
        if (email != null) {
            getEmail().setText(email);
        }
        String fName = RentalsRentServiceDelegate.getUserFirstName(activity);
        if (fName != null) {
            getName().setText(fName);
        }
        String lName = RentalsRentServiceDelegate.getUserLastName(activity);
        if (lName != null) {
            getLastName().setText(lName);
        }
        String pNumber = RentalsRentServiceDelegate.getUserPhoneNumber(activity);
        if (pNumber != null) {
            getPhoneNumber().setText(pNumber);
        }
    }

    /**
     * Saves the current text of the four contact fields so later forms can be prefilled with them.
     */
    private void setRetainedInfo() {
        String email = getEmail().getText().toString();
        String fName = getName().getText().toString();
        String lName = getLastName().getText().toString();
        String pNumber = getPhoneNumber().getText().toString();
        RentalsRentServiceDelegate.setLeadFormValues(activity, email, fName, lName, pNumber);
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again because the receiver is matched on the operation's class
            // name.
            if (intent.getAction() != null && intent.getAction().equals(RentalsCheckAvailabilityOperation.class.getName())) {
                final UIResponse response = intent.getParcelableExtra("response");
                // A non-null status means the request failed; the status text is shown as an error
                // toast and the form stays open.
                if (response.getStatus() != null) {
                    RentToast.makeText(activity, response.getStatus(), RentToast.RentToastStyle.ERROR).show();
                } else {

                    // Success work runs on the UI thread because it changes fragments and shows
                    // toasts.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.getRentService().insertOrUpdateEmailedUIListing(getUiListing());
                            RentToast.makeText(activity, getString(R.string.message_success), RentToast.RentToastStyle.INFO).show();

                            // With the thank-you feature on, the form is popped off the back stack
                            // before the thank-you fragment is shown, so Back does not return to
                            // the sent form.
                            if (Features.getInstance(activity).isFEATURE_LEAD_THANK_YOU()) {
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("selectedUIListing", getUiListing());
                                LeadThankYouFragment leadThankYouFragment = new LeadThankYouFragment();
                                leadThankYouFragment.setArguments(bundle);
                                activity.getSupportFragmentManager().popBackStack();
                                activity.switchFragment(leadThankYouFragment);
                            } else {
                                activity.onBackPressed();
                            }
                        }
                    });

                }
            }
        }
    };







    /**
     * Replaces all of the actionbar button graphics with rentals specific buttons
     */
    @Override
    public void  implementCheckAvailTabs() {
        super.implementCheckAvailTabs();
        View customView = activity.getSupportActionBar().getCustomView();
        View cancelActionView = customView.findViewById(R.id.check_avail_action_close);
        TextView closeTextView = (TextView) cancelActionView.findViewById(R.id.check_avail_close_text);
        closeTextView.setTextColor(getFragment().getResources().getColor(R.color.darker_gray));
        View search = customView.findViewById(R.id.check_avail_action_search);
        TextView searchTextView = (TextView) search.findViewById(R.id.check_avail_search_text);
        searchTextView.setTextColor(getFragment().getResources().getColor(R.color.darker_gray));

        // Jelly Bean added setBackground; older platforms use setBackgroundDrawable with the same
        // selector.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            cancelActionView.setBackground(getFragment().getResources().getDrawable(R.drawable.bg_rentals_actionbar_action_buttons_selector));
            search.setBackground(getFragment().getResources().getDrawable(R.drawable.bg_rentals_actionbar_action_buttons_selector));
        } else {
            cancelActionView.setBackgroundDrawable(getFragment().getResources().getDrawable(R.drawable.bg_rentals_actionbar_action_buttons_selector));
            search.setBackgroundDrawable(getFragment().getResources().getDrawable(R.drawable.bg_rentals_actionbar_action_buttons_selector));
        }

    }

    @Override
    public void sendAction(){
        // Nothing is sent or saved unless every check passes.
        if (formIsValid()) {
            sendEmail();
            // Contact details are saved only after a valid send, so invalid input is never kept.
            setRetainedInfo();
        }
    }


    /**
     * Collects every error into one toast instead of stopping at the first. For example, an empty
     * first name plus a bad email gives the base message, then the first-name error, then the
     * email error; it returns true only when no error was added.
     */
    private boolean formIsValid() {
        boolean formIsValid = false;

        String firstName = getName().getText().toString().trim();
        String lastName = getLastName().getText().toString().trim();

        StringBuilder errorBuilder = new StringBuilder();


        // Names are trimmed, so input made only of spaces counts as empty.
        if (firstName.length() == 0) {
            errorBuilder.append(getString(R.string.check_avail_first_name_error));
        }

        if (lastName.length() == 0) {
            errorBuilder.append(getString(R.string.check_avail_last_name_error));
        }

        // Phone and email are checked for empty first and then for format, and each adds one error
        // at most.
        if (fieldIsEmpty(getPhoneNumber()) || !ValidationManager.isValidPhone(getPhoneNumber().getText().toString())) {
            errorBuilder.append(getString(R.string.check_avail_phone_number_error));
        }

        if (fieldIsEmpty(getEmail()) || !ValidationManager.isValidEmail(getEmail().getText().toString())) {
            errorBuilder.append(getString(R.string.check_avail_email_address_error));
        }

        // A move-in date earlier than the current moment fails.
        if (getMoveInDate().before(new Date())) {
            errorBuilder.append(getString(R.string.check_avail_move_date_error));
        }

        if (errorBuilder.toString().length() == 0) {
            formIsValid = true;
        } else {
            errorBuilder.insert(0, getString(R.string.check_avail_base_message_error));
            RentToast.makeText(activity, errorBuilder.toString(), RentToast.RentToastStyle.ERROR).show();
        }

        return formIsValid;
    }






    /**
     * True only for an exact empty string; whitespace counts as content.
     */
    private static boolean fieldIsEmpty(TextView textView) {
        return textView.getText().toString().compareTo("") == 0;
    }



    private void sendEmail() {
        // The move-in date is formatted as month/day/four-digit year with leading zeros.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(getMoveInDate());
        DateFormat df = new SimpleDateFormat("MM/dd/yyyy");

        // Validates again on its own, so this method never sends a form that failed validation.
        if (formIsValid()) {

            final String firstName = getName().getText().toString().trim();
            final String lastName = getLastName().getText().toString().trim();
            // Positional parameters, so sendMessage must read them in this exact order. Non-digits
            // are stripped from the phone, so "(555) 123-4567" becomes "5551234567". The bed value
            // sent is the spinner index, not its label.
            Object[] params = new Object[]{
                    firstName,
                    lastName,
                    getUiListing().getPropertyId(),
                    getMessage().getText().toString(),
                    getEmail().getText().toString(),
                    getPhoneNumber().getText().toString().replaceAll("[^0-9]",""),
                    df.format(calendar.getTime()),
                    getBedSpinner().getSelectedItemPosition(),
                    getUiListing().getEndecaId()
            };

            // The reply comes back as the operation broadcast that mReceiver handles.
            activity.getRentService().sendMessage(params);


        }

    }

}
