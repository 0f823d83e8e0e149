/*
 * Shows one search option as a labelled spinner and keeps that option's selected values in step
 * with the user's choice. onCreateView fills the spinner from the option's labels and pre-selects
 * the option value that matches the first selected value. onItemSelected replaces the selected
 * values with the value at the chosen position and passes it to the optional ItemSelected
 * listener. A touch released on the spinner reports the option to the inherited click listener.
 * Labels and values are matched by index, so the two lists must line up one for one.
 */
package com.common.fragment.searchdialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.common.R;

import java.util.ArrayList;

/**
 * Fragment to display a spinner in a search dialog
 */
public class SearchDialogSpinnerFragment extends BaseSearchDialogFragment implements Spinner.OnItemSelectedListener, View.OnTouchListener{
	
	private TextView label;
	private Spinner spinner;
	private ItemSelected itemSelected;
	
	/**
	 * Interface to receive selected item events
	 */
	public interface ItemSelected {
		
		/**
		 * Called when an item is selected in the spinner
		 * 
		 * @param value the value of the selected item
		 */
		void onItemSelected(String value);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search_dialog_spinner, container, false);

		// Runs before the first getUIOption() call below.
		handleArguments();
		
		label = (TextView) view.findViewById(R.id.search_dialog_spinner_label);
		label.setText(getUIOption().getLabel());
		
		spinner = (Spinner) view.findViewById(R.id.search_dialog_spinner);
		spinner.setOnItemSelectedListener(this);
		
		// The spinner shows labels, but selections are stored as values taken at the same
		// position, so label i must belong to value i.
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.search_dialog_dropdown_item, getUIOption().getLabels());
		spinnerArrayAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
		spinner.setAdapter(spinnerArrayAdapter);
		
		spinner.setContentDescription(getUIOption().getLabel());
		spinner.setOnTouchListener(this);
		
		// pre-select options
		ArrayList<String> optionValues = getUIOption().getValues();
		ArrayList<String> selectedValues = getUIOption().getSelectedValues();
		// Only the first selected value is used, and only its first match counts; for example,
		// values [a, b, c] with selected [b] gives setSelection(1). With no selected value or no
		// match, the spinner keeps its default first item.
		if (selectedValues.size() > 0) {
			for (int i = 0; i < optionValues.size(); i++) {
				if (optionValues.get(i).equals(selectedValues.get(0))) {
					spinner.setSelection(i);
					break;
				}
			}
		}

		
		return view;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		
		// The cast assumes the row view passed in is a TextView.
		if (position == 0) {
			((TextView)view).setTextColor(getActivity().getResources().getColor(R.color.dark_gray));
		}
		
		// save selected items
		getUIOption().getSelectedValues().clear();
		// Clearing first keeps exactly one selected value, which is the value at the position and
		// not its label.
		getUIOption().getSelectedValues().add(getUIOption().getValues().get(position));
				
		// Without a listener, only the option's selected values change.
		if (itemSelected != null) {
			itemSelected.onItemSelected(getUIOption().getValues().get(position));
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only ACTION_UP reports, so one tap notifies once rather than on both down and up.
		// Returning false leaves the touch to the spinner, so it still opens its dropdown.
		if (v.getId() == spinner.getId() && event.getAction() == MotionEvent.ACTION_UP && onClickListener != null) {
			onClickListener.onUIOptionClick(getUIOption());
		}
		return false;
	}

	/**
	 * Sets the ItemSelected listener to be informed of spinner selection events
	 * @param itemSelected 
	 */
	public void setItemSelected(ItemSelected itemSelected) {
		// Read on every selection, so it can be set before or after the view is created.
		this.itemSelected = itemSelected;
	}
	
}
