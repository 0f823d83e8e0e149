/*
 * Multiple-choice search dialog page built on a MultiSpinner that lists the option's labels and
 * values and pre-checks its selected values. The checked set reported back replaces the selected
 * values. The spinner text is greyed while nothing is chosen. A finger lifted on the spinner is
 * forwarded to the click listener.
 */
package com.common.fragment.searchdialog;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.common.R;
import com.common.activity.SearchDialogActivity;
import com.common.widget.MultiSpinner;

public class SearchDialogMultiSpinnerFragment extends BaseSearchDialogFragment implements MultiSpinner.MultiSpinnerListener, AdapterView.OnItemSelectedListener, View.OnTouchListener {
    private TextView label;
    private MultiSpinner multiSpinner;
    private String title;

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search_dialog_multi_spinner, container, false);
		
		handleArguments();
		
		label = (TextView) view.findViewById(R.id.search_dialog_multi_spinner_label);
        label.setText(getUIOption().getLabel());

        multiSpinner = (MultiSpinner) view.findViewById(R.id.search_dialog_multi_spinner);
        multiSpinner.setOnTouchListener(this);

        // setDialogTitle takes effect only if called before the view is created; otherwise the
        // option label is the title.
        if (title != null && title.length() > 0) {
            multiSpinner.setDialogTitle(title);
        } else {
            multiSpinner.setDialogTitle(getUIOption().getLabel());
        }

        multiSpinner.setDropDownViewResource(R.layout.search_dialog_dropdown_item);
        // Passing this makes onItemsSelected receive the checked flags when the user confirms the
        // choice.
        multiSpinner.setItems(getUIOption().getLabels(), getUIOption().getValues(), getUIOption().getSelectedValues(), this);
		multiSpinner.setOnItemSelectedListener(this);

        // Setting Content description for the multi-selection widget dialog view
        multiSpinner.setContentDescription(getUIOption().getLabel());
		return view;
	}

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Dark grey text marks the empty state and black marks a selection.
        if (!multiSpinner.valuesSelected()) {
            ((TextView) view).setTextColor(view.getResources().getColor(R.color.dark_gray));
        } else {
            ((TextView) view).setTextColor(Color.BLACK);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // no-op
    }

    @Override
    public void onItemsSelected(boolean[] selected) {
        getUIOption().getSelectedValues().clear();

        // The flags run parallel to getValues(): flags true, false, true over values a, b, c leave
        // selected values a and c.
        for (int j = 0; j < selected.length; j++) {
            if (selected[j]) {
                getUIOption().getSelectedValues().add(getUIOption().getValues().get(j));
            }
        }

        // Analytics tracking
        ((SearchDialogActivity) getActivity()).amenitiesAnalyticsTag(getUIOption().getSelectedValues());
    }

    public void setDialogTitle(String title) {
        this.title = title;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_UP notifies the listener, and returning false lets the spinner still handle
        // the touch itself.
        if (v.getId() == multiSpinner.getId() && event.getAction() == MotionEvent.ACTION_UP) {
            if (onClickListener != null) onClickListener.onUIOptionClick(getUIOption());
        }
        return false;
    }
}
