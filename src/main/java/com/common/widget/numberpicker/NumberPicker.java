/*
 * Wraps a platform android.widget.NumberPicker as its only child and forwards each setter and
 * getter straight to it, so this view's value, range and labels are the inner picker's. The inner
 * picker fills the width at its own height. Value changes reach the listener with this wrapper,
 * not the inner picker, as the source.
 */
package com.common.widget.numberpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The app's number picker: a wheel of values from a minimum to a maximum, optionally shown as
 * labels, that reports each value the user turns it to.
 */
public class NumberPicker extends FrameLayout {
    private final android.widget.NumberPicker picker;

    public interface OnValueChangeListener {
        void onValueChange(NumberPicker picker, int oldVal, int newVal);
    }

    public NumberPicker(Context context) {
        this(context, null);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        picker = new android.widget.NumberPicker(context);
        // Keeps the inner picker's text field from taking focus, so the value is picked by turning
        // the wheel rather than typed.
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        addView(picker, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnValueChangedListener(final OnValueChangeListener listener) {
        picker.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker p, int oldVal, int newVal) {
                // Swaps in this wrapper as the picker argument, so listeners never see the inner
                // platform picker.
                listener.onValueChange(NumberPicker.this, oldVal, newVal);
            }
        });
    }

    /**
     * The platform picker shows displayedValues[value - min], so the array needs max - min + 1
     * entries.
     */
    public void setDisplayedValues(String[] displayedValues) {
        picker.setDisplayedValues(displayedValues);
    }

    public void setWrapSelectorWheel(boolean wrapSelectorWheel) {
        picker.setWrapSelectorWheel(wrapSelectorWheel);
    }

    public int getMinValue() {
        return picker.getMinValue();
    }

    public int getMaxValue() {
        return picker.getMaxValue();
    }

    public void setMaxValue(int maxValue) {
        picker.setMaxValue(maxValue);
    }

    public int getValue() {
        return picker.getValue();
    }

    public void setValue(int value) {
        picker.setValue(value);
    }
}
