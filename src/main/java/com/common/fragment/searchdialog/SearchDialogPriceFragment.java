/*
 * Shows a price range as a button labelled with the selected minimum and maximum in whole US
 * dollars, and opens a two-picker dialog when the button is tapped. The selection lives in the
 * fragment's UI option: the selected-values and max-selected-values lists each hold at most one
 * raw numeric string. When a list is empty, the first of the values and the last of the max values
 * stand in. The dialog's Apply and Cancel buttons both call the fragment's onDismiss, which writes
 * the pickers' values back only after Apply, because only then does getPriceSelection return text.
 */
package com.common.fragment.searchdialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.R;
import com.common.activity.SearchDialogActivity;
import com.common.widget.numberpicker.NumberPicker;

import java.text.NumberFormat;
import java.util.Locale;

public class SearchDialogPriceFragment extends BaseSearchDialogFragment implements View.OnClickListener {

    private TextView label;
    private Button priceButton;
    private PriceDialog dialog;
    private AlertDialog alert;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_dialog_price, container, false);

        handleArguments();

        label = (TextView) view.findViewById(R.id.search_dialog_price_range_label);
        label.setText(getUIOption().getLabel());

        priceButton = (Button) view.findViewById(R.id.search_dialog_price_range_button);
        priceButton.setOnClickListener(this);
        priceButton.setContentDescription(getUIOption().getLabel());

        // Whole-dollar US currency format: "1500" parses to 1500 and prints as "$1,500".
        // Integer.parseInt throws NumberFormatException, so every value must be a plain integer
        // string.
        NumberFormat formatter = NumberFormat.getCurrencyInstance(Locale.US);
        formatter.setMaximumFractionDigits(0);
        String minValue = formatter.format(Integer.parseInt(selectedMin()));
        String maxValue = formatter.format(Integer.parseInt(selectedMax()));
        // Gives text such as "$500 - $2,500", the same shape getPriceSelection builds, so
        // onDismiss can put that text straight on the button.
        String price = minValue + " - " + maxValue;
        priceButton.setText(price);
        setPriceButtonTextColor();

        return view;
    }

    /** The selected minimum, or the first of the values when nothing is selected. */
    private String selectedMin() {
        // Only the first selected entry counts. The values list must not be empty when nothing is
        // selected.
        return getUIOption().getSelectedValues().size() > 0 ? getUIOption().getSelectedValues().get(0) : getUIOption().getValues().get(0);
    }

    /** The selected maximum, or the last of the maximum values when nothing is selected. */
    private String selectedMax() {
        // The last max value matches the index the max picker falls back to when it opens with no
        // selection.
        return getUIOption().getMaxSelectedValues().size() > 0 ? getUIOption().getMaxSelectedValues().get(0) : getUIOption().getMaxValues().get(getUIOption().getMaxValues().size() - 1);
    }

    /**
     * Set the price button text color based on the default values.
     */
    private void setPriceButtonTextColor() {
        // The button is gray when both ends still equal their defaults and black once either has
        // changed. With no saved selection, the same fallback values as the label are compared.
        if (selectedMin().equals(getUIOption().getDefaultSelectedValues().get(0))
                && selectedMax().equals(getUIOption().getMaxDefaultSelectedValues().get(0))) {
            priceButton.setTextColor(getResources().getColor(R.color.dark_gray));
        } else {
            priceButton.setTextColor(Color.BLACK);
        }
    }

    @Override
    public void onClick(View v) {
        // Each tap builds a new dialog and replaces the one held in dialog and alert, so onDismiss
        // always reads the one made last.
        if (v.getId() == priceButton.getId()) {
            dialog = new PriceDialog(v.getContext());
            alert = dialog.create();
            alert.show();
        }
        // The listener hears about every click passed here, not only those on the price button.
        if (onClickListener != null) {
            onClickListener.onUIOptionClick(getUIOption());
        }
    }

    /**
     * Called when the dialog is dismissed.
     */
    public void onDismiss() {
        // Needs a dialog already opened by onClick. Both dialog buttons reach this. A null
        // selection, as after Cancel, leaves the option and the button unchanged.
        // getPriceSelection also reports analytics, so it runs exactly once per dismissal here.
        String priceSelection = dialog.getPriceSelection();
        if (priceSelection != null) {
            // Each list is replaced by one raw value such as "1500", not the formatted text,
            // because the picker setup finds it again with indexOf on the raw lists.
            getUIOption().getSelectedValues().clear();
            getUIOption().getSelectedValues().add(dialog.getMinValue());
            getUIOption().getMaxSelectedValues().clear();
            getUIOption().getMaxSelectedValues().add(dialog.getMaxValue());
            priceButton.setText(priceSelection);
            setPriceButtonTextColor();
        }
    }

    /**
     * Dialog builder with a minimum picker over the option's values and a maximum picker over its
     * max values. Both pickers select list indices, and formatted labels stand in for the raw
     * strings.
     */
    private class PriceDialog extends AlertDialog.Builder implements NumberPicker.OnValueChangeListener {
        /**
         * Set by the dialog buttons just before they call onDismiss. getPriceSelection returns
         * text only while it is true.
         */
        private boolean hasApplied = false;
        private NumberPicker minNumberPicker;
        private NumberPicker maxNumberPicker;

        public PriceDialog(Context context) {
            super(context);

            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating against a throwaway LinearLayout without attaching lets the root's layout
            // params resolve before setView takes the view.
            View view = inflater.inflate(R.layout.dialog_search_price_selection, new LinearLayout(getActivity()), false);

            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
                view.setBackgroundColor(Color.WHITE);
            }

            setView(view);

            setTitle(getResources().getString(R.string.search_rent_range_dialog_title));

            minNumberPicker = (NumberPicker) view.findViewById(R.id.search_dialog_price_low_picker);
            maxNumberPicker = (NumberPicker) view.findViewById(R.id.search_dialog_price_high_picker);

            // Picker values are indices 0..size-1 into each list. The displayed arrays below give
            // one label per index.
            minNumberPicker.setMaxValue(getUIOption().getValues().size() - 1);
            maxNumberPicker.setMaxValue(getUIOption().getMaxValues().size() - 1);

            minNumberPicker.setDisplayedValues(getMinDisplayValues());
            maxNumberPicker.setDisplayedValues(getMaxDisplayValues());

            minNumberPicker.setOnValueChangedListener(this);
            maxNumberPicker.setOnValueChangedListener(this);

            // No wrapping, so scrolling past the last price does not jump back to the first.
            minNumberPicker.setWrapSelectorWheel(false);
            maxNumberPicker.setWrapSelectorWheel(false);

            if (getUIOption().getSelectedValues().size() > 0) {
                // Looks up the saved raw string. A value missing from the list gives -1, which is
                // passed on as is.
                int index = getUIOption().getValues().indexOf(getUIOption().getSelectedValues().get(0));
                minNumberPicker.setValue(index);
            } else {
                // Index 0 matches the selectedMin fallback.
                minNumberPicker.setValue(0);
            }

            if (getUIOption().getMaxSelectedValues().size() > 0) {
                int index = getUIOption().getMaxValues().indexOf(getUIOption().getMaxSelectedValues().get(0));
                maxNumberPicker.setValue(index);
            } else {
                // The top index matches the selectedMax fallback.
                maxNumberPicker.setValue(maxNumberPicker.getMaxValue());
            }

            setupButtons();
        }

        /**
         * Set up the buttons for the {@link PriceDialog}.
         */
        private void setupButtons() {
            // Both buttons set hasApplied before calling the fragment's onDismiss, so that call
            // knows whether to apply, and then dismiss the shown alert.
            setPositiveButton("Apply", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    hasApplied = true;
                    onDismiss();
                    alert.dismiss();
                }

            });

            setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    // Cancel still runs onDismiss, which then finds no selection and changes
                    // nothing.
                    hasApplied = false;
                    onDismiss();
                    alert.dismiss();
                }

            });
        }

        /**
         * Get the min value.
         */
        public String getMinValue() {
            // Maps the picker's index back to the raw value string, e.g. index 2 gives
            // values.get(2).
            return getUIOption().getValues().get(minNumberPicker.getValue());
        }

        /**
         * Get the max value
         */
        public String getMaxValue() {
            return getUIOption().getMaxValues().get(maxNumberPicker.getValue());
        }

        /**
         * Get the price selection.
         */
        public String getPriceSelection() {
            // After Apply this returns e.g. "$500 - $2,500" and sends the raw min and max to the
            // hosting SearchDialogActivity, so the host must be that activity or the cast throws.
            // Otherwise it returns null and reports nothing.
            if (hasApplied) {
                NumberFormat formatter = NumberFormat.getCurrencyInstance(Locale.US);
                formatter.setMaximumFractionDigits(0);
                String minValue = formatter.format(Integer.parseInt(getMinValue()));
                String maxValue = formatter.format(Integer.parseInt(getMaxValue()));

                ((SearchDialogActivity) getActivity()).priceTagAnalytics(getMinValue(), getMaxValue());

                return minValue + " - " + maxValue;
            }

            return null;
        }

        /**
         * <p>
         * Get the minimum display values for the NumberPickers.
         * </p>
         */
        private String[] getMinDisplayValues() {
            // toArray fills a new array, so formatting its slots in place leaves the option's list
            // of raw strings untouched.
            String[] displayValues = getUIOption().getValues().toArray(new String[getUIOption().getValues().size()]);
            NumberFormat formatter = NumberFormat.getCurrencyInstance(Locale.US);
            formatter.setMaximumFractionDigits(0);
            for (int i = 0; i < displayValues.length; i++) {
                displayValues[i] = formatter.format(Integer.parseInt(displayValues[i]));
            }
            return displayValues;
        }

        /**
         * <p>
         * Get the maximum display values for the NumberPickers.
         * </p>
         */
        private String[] getMaxDisplayValues() {
            // Same formatting as the minimum labels, applied to the max values list.
            String[] displayValues = getUIOption().getMaxValues().toArray(new String[getUIOption().getMaxValues().size()]);
            NumberFormat formatter = NumberFormat.getCurrencyInstance(Locale.US);
            formatter.setMaximumFractionDigits(0);
            for (int i = 0; i < displayValues.length; i++) {
                displayValues[i] = formatter.format(Integer.parseInt(displayValues[i]));
            }
            return displayValues;
        }

        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            // if the min price is set to the max price, we want to make sure the price range does not become
            // 2500 - 2500, so we have a buffer layer of 1 to prevent this
            if (picker.getId() == minNumberPicker.getId()) {
                int maxNumberPickerValue = maxNumberPicker.getValue();
                if (newVal >= maxNumberPickerValue) {
                    // If the max picker's top index is 9 and max sits at 3, moving min to 4 sets
                    // max to 5. Moving min to 9 while max is at 9 keeps max at 9, so both indices
                    // are equal.
                    maxNumberPicker.setValue(newVal != maxNumberPicker.getMaxValue() ? newVal + 1 : maxNumberPicker.getMaxValue());
                }
            } else if (picker.getId() == maxNumberPicker.getId()) {
                int minNumberPickerValue = minNumberPicker.getValue();
                if (newVal <= minNumberPickerValue) {
                    // Mirror case: with min at 3, moving max down to 2 sets min to 1. If max
                    // reaches min's bottom index, min stays at that bottom.
                    minNumberPicker.setValue(newVal != minNumberPicker.getMinValue() ? newVal - 1 : minNumberPicker.getMinValue());
                }
            }
        }
    }

}
