package com.common.fragment.searchdialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.common.R;
import com.common.model.ui.UIOption;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Fragment to distribute toggle buttons along the width of the screen for the display of two or more options
 * <p/>
 * Add new {@link com.common.model.ui.UIOption}'s to SearchDialogToggleButtonsFragment using the method addNewToggleButton().
 */
public class SearchDialogToggleButtonsFragment extends BaseSearchDialogFragment implements CompoundButton.OnCheckedChangeListener {

	/**
	 * Buttons are laid out side by side in this container, one per UIOption.
	 */
	private LinearLayout container;
	private ArrayList<ToggleButton> toggleButtons;
	private boolean toggleButtonsAdded = false;
	private ArrayList<UIOption> uiOptions;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search_dialog_toggle_buttons, container, false);

		this.container = (LinearLayout) view.findViewById(R.id.search_dialog_toggle_buttons_container);

		createToggleButtonsFromUIOptions();

		return view;
	}

	/**
	 * Use this method to add additional UI options, and thereby, generate additional toggle buttons
	 * <p/>
	 * This method adds the option to an internal list, used when onCreateView() creates the toggle buttons.
	 * If the buttons have already been created, a new toggle button is added right away.
	 */
	public void addNewToggleButton(UIOption uiOption) {
		// add the UIOption to internal uiOptions list
		if (uiOptions == null) uiOptions = new ArrayList<UIOption>();
		// Options stay listed after their buttons exist, because onCheckedChanged looks them up
		// here to store state.
		uiOptions.add(uiOption);

		// add new toggle buttons to the container
		if (toggleButtonsAdded) createToggleButton(uiOption);
	}

	/**
	 * Add toggle buttons to the container corresponding to the UIOptions
	 */
	private void createToggleButtonsFromUIOptions() {
		if (toggleButtons != null) toggleButtons.clear();
		if (uiOptions != null) {
			for (UIOption uiOption : uiOptions) {
				createToggleButton(uiOption);
			}
		}

		// Set once the view exists, so options added later get a button right away.
		toggleButtonsAdded = true;
	}

	private void createToggleButton(UIOption uiOption) {
		ToggleButton toggleButton = new ToggleButton(container.getContext());
		toggleButton.setTextOn(uiOption.getLabel());
		toggleButton.setTextOff(uiOption.getLabel());
		toggleButton.setContentDescription(uiOption.getLabel());
		// The option needs at least one selected value. "1" means checked and anything else
		// unchecked, the same encoding written back in onCheckedChanged.
		toggleButton.setChecked(uiOption.getSelectedValues().get(0).equals("1"));
		// The mapping type in the tag is the key that links a button to its UIOption. It is cast
		// back to Integer, so it must stay an Integer.
		toggleButton.setTag(uiOption.getObjectMappingType());
		toggleButton.setOnCheckedChangeListener(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// With weight 1 on every button, leftover width is split equally, spreading the buttons
		// across the screen.
		layoutParams.weight = 1;
		toggleButton.setLayoutParams(layoutParams);
		container.addView(toggleButton);

		if (toggleButtons == null) toggleButtons = new ArrayList<ToggleButton>();
		toggleButtons.add(toggleButton);
	}

	/**
	 * Call to find and return the toggle button identified by uiOptionObjectMappingType
	 *
	 * @param uiOptionObjectMappingType corresponds to {@link UIOption#getObjectMappingType()}
	 * @return the toggle button identified by uiOptionObjectMappingType or null if it couldn't be found
	 */
	public ToggleButton getToggleButtonFromObjectMappingType(int uiOptionObjectMappingType) {
		if (toggleButtons != null) {
			Iterator<ToggleButton> iterator = toggleButtons.iterator();
			while (iterator.hasNext()) {
				ToggleButton toggleButton = iterator.next();
				// Unboxes the tag. The first button with a matching mapping type wins.
				if (uiOptionObjectMappingType == (Integer) toggleButton.getTag()) {
					return toggleButton;
				}
			}

			// Reached when no button carries the requested mapping type.
			return null;
		}

		return null;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Every option sharing the button's mapping type is updated. Its selection becomes the
		// single value "1" or "0".
		for (UIOption uiOption : uiOptions) {
			if (uiOption.getObjectMappingType() == (Integer) buttonView.getTag()) {
				uiOption.getSelectedValues().clear();
				uiOption.getSelectedValues().add(isChecked ? "1" : "0");
			}
		}
	}
}
