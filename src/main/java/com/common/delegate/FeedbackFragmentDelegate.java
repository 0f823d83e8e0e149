/*
 * Abstract base for a feedback form inside a fragment. onCreateView inflates first name, last
 * name, email and message fields, a call button and a subject spinner, asks the subclass for
 * subjects through setSubjects() before building the spinner adapter, and then restores any saved
 * text. onSaveInstanceState writes the four fields into a Bundle under the same keys that
 * restoreForm reads. Back and Up finish the activity, the send menu item calls sendFeedbackAction
 * and the call button calls callAction; both are empty hooks for subclasses.
 */
package com.common.delegate;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.common.R;
import com.common.dialog.AlertHUDView;
import com.common.fragment.BaseFragment;
import com.common.fragment.BaseFragmentDelegate;

public abstract class FeedbackFragmentDelegate extends BaseFragmentDelegate implements View.OnClickListener {

	public static final String TITLE = "title";

	private Button callButton;
	private Spinner subjectSpinner;

	private EditText firstName;
	private EditText lastName;
	private EditText email;
	private EditText message;

	private AlertHUDView hud;
	/**
	 * Must hold an array by the time onCreateView builds the spinner adapter.
	 */
	private String[] subjects;

	public FeedbackFragmentDelegate() {}

	public FeedbackFragmentDelegate(BaseFragment fragment) {
		setFragment(fragment);
	}

	public EditText getFirstName()
	{
		return firstName;
	}
	public EditText getLastName()
	{
		return lastName;
	}
	public EditText getEmail()
	{
		return email;
	}
	public Button getCallButton()
	{
		return callButton;
	}
	public EditText getMessage()
	{
		return message;
	}
	
	public void setHud(AlertHUDView hud) {
		this.hud = hud;
	}
	
	public AlertHUDView getHud() {
		return this.hud;
	}

	/**
	 * Array of subjects used for subjects spinner.
	 * @param subjects
	 */
	public void setSubjects(String[] subjects) {
		// Subclasses call this from their setSubjects() override to supply the spinner's rows.
		this.subjects = subjects;
	}

	public String[] getSubjects() {
		return this.subjects;
	}

	public Spinner getSubjectSpinner() {
		return this.subjectSpinner;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback, container, false);
        this.fragment.setHasOptionsMenu(true);

		// We store references to our UI elements
		callButton = (Button) view.findViewById(R.id.account_call);
		// This class is the click listener itself; onClick tells the views apart by ID.
		callButton.setOnClickListener(this);

		firstName = (EditText)view.findViewById(R.id.contact_first_name);
		lastName = (EditText)view.findViewById(R.id.contact_last_name);
		email = (EditText) view.findViewById(R.id.contact_email);
		message = (EditText) view.findViewById(R.id.contact_message);

		subjectSpinner = (Spinner) view.findViewById(R.id.contact_subjects_spinner);

		//Let the subclass set the subjects, then put them onto the subjects spinner.
		this.setSubjects();
		// Built after setSubjects() so the adapter sees the array the subclass supplied.
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this.fragment.getActivity().getBaseContext(), R.layout.support_simple_spinner_dropdown_item, this.subjects);
		dataAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
		this.subjectSpinner.setAdapter(dataAdapter);

		// Restore any saved state
		this.restoreForm(savedInstanceState);
		
		return view;
	}

	/**
	 * Used to restore the form fields when rotating, backgrounding/closing the app, etc.
	 * @param savedInstanceState
	 */
	private void restoreForm(Bundle savedInstanceState)
	{
		// The Bundle is null on first creation; after that only non-null saved strings overwrite a
		// field, so a missing key leaves the field as it was inflated.
		if(savedInstanceState != null)
		{
			String firstName = savedInstanceState.getString("firstName");
			String lastName = savedInstanceState.getString("lastName");
			String email = savedInstanceState.getString("email");
			String message = savedInstanceState.getString("message");
			
			if(firstName != null) { this.firstName.setText(firstName); }
			if(lastName != null) { this.lastName.setText(lastName); }
			if(email != null) { this.email.setText(email); }
			if(message != null) { this.message.setText(message); }
		}
	}

	@Override
	public void onResume() {}

	@Override
	public void onPause() { }
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The inflated menu supplies action_send_contact, which onOptionsItemSelected handles.
		inflater.inflate(R.menu.contact, menu);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes the whole activity instead of just this fragment.
			this.fragment.getActivity().finish();
		} else {
			return false;
		}
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up also finishes the activity, the send item starts sendFeedbackAction, and any other
		// item is left unhandled.
		if (item.getItemId() == android.R.id.home) {
			this.fragment.getActivity().finish();
		} else if (item.getItemId() == R.id.action_send_contact) {
			this.sendFeedbackAction();
		} else {
			return false;
		}
		
		return true;
	}

    @Override
    public void onRentServiceConnected() {
    }


	public void callAction () {
	}

	public void sendFeedbackAction() {
		// implemented by subclasses
	}

	/**
	 * Sets the subjects for the subjects spinner.
	 */
    public abstract void setSubjects();

	@Override
	public void onClick(View v) {
		// Only the call button is registered here, so matching its ID is enough to pick
		// callAction.
		if (v.getId() == callButton.getId()) {
			callAction();
		}
	}

	/**
	 * Used to save parts of a form in the case of rotation or backgrounding, etc
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// These keys must match the ones restoreForm reads; calling this before onCreateView has
		// found the fields throws.
		outState.putString("firstName", firstName.getText().toString());
		outState.putString("lastName", lastName.getText().toString());
		outState.putString("email", email.getText().toString());
		outState.putString("message", message.getText().toString());
	}
}
