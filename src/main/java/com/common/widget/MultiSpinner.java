/*
 * Keeps one boolean tick per label in selected. setItems fills the ticks from a list of values,
 * and the dialog edits them in place. performClick builds a multi-choice AlertDialog over labels
 * and that same array, so each tick lands in selected through onClick. When the dialog is
 * dismissed, by its OK button or otherwise, onDismiss redraws the summary and hands the array to
 * the listener. setItems has to come before a tap, since the dialog reads labels and selected.
 */
package com.common.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;

/**
 * A Spinner whose tap opens a dialog where several items can be ticked. It shows the ticked labels
 * (or "Any" when none is ticked) and reports the ticks, one per label, when the dialog closes.
 */
public class MultiSpinner extends Spinner implements DialogInterface.OnMultiChoiceClickListener, DialogInterface.OnDismissListener {
    /**
     * Shown in place of the summary when no tick is set.
     */
    private static final String NONE_SELECTED = "Any";
    private ArrayList<String> labels = new ArrayList<String>();
    /**
     * Parallel to labels, so selected[i] is the tick for labels.get(i). It starts empty, so
     * valuesSelected is false before setItems.
     */
    private boolean[] selected = new boolean[0];
    private String dialogTitle;
    private int dropDownViewResource = android.R.layout.simple_spinner_dropdown_item;
    private MultiSpinnerListener listener;

    public interface MultiSpinnerListener {
        void onItemsSelected(boolean[] selected);
    }

    public MultiSpinner(Context context) {
        super(context);
    }

    public MultiSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDialogTitle(String dialogTitle) {
        this.dialogTitle = dialogTitle;
    }

    public void setDropDownViewResource(int resource) {
        dropDownViewResource = resource;
    }

    /** Ticks the labels whose value is among selectedValues. */
    public void setItems(ArrayList<String> labels, ArrayList<String> values, ArrayList<String> selectedValues, MultiSpinnerListener listener) {
        this.labels = labels;
        this.listener = listener;
        selected = new boolean[labels.size()];
        // Values are matched to labels by index, and a null selectedValues leaves every tick
        // false. For labels [A,B,C], values [a,b,c] and selectedValues [c], the ticks are false,
        // false, true.
        for (int i = 0; i < selected.length && i < values.size(); i++) {
            selected[i] = selectedValues != null && selectedValues.contains(values.get(i));
        }
        showSelection();
    }

    public boolean valuesSelected() {
        for (boolean tick : selected) {
            if (tick) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean performClick() {
        new AlertDialog.Builder(getContext())
                .setTitle(dialogTitle)
                .setMultiChoiceItems(labels.toArray(new CharSequence[labels.size()]), selected, this)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(this)
                .show();
        return true;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // which is the label's index, because the dialog's items are built from labels in order.
        selected[which] = isChecked;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        showSelection();
        if (listener != null) {
            // The listener gets the spinner's own array rather than a copy, so a later tick
            // changes what it holds.
            listener.onItemsSelected(selected);
        }
    }

    private void showSelection() {
        ArrayList<String> chosen = new ArrayList<String>();
        for (int i = 0; i < selected.length; i++) {
            if (selected[i]) {
                chosen.add(labels.get(i));
            }
        }
        // The spinner shows one summary entry: ticks on labels A and C give the single string "A,
        // C".
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item,
                new String[] {chosen.isEmpty() ? NONE_SELECTED : TextUtils.join(", ", chosen)});
        adapter.setDropDownViewResource(dropDownViewResource);
        setAdapter(adapter);
    }
}
