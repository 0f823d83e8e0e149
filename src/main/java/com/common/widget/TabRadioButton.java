/*
 * A radio button for tabs that shows only its text, with a transparent drawable in place of the
 * button graphic.
 */
package com.common.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class TabRadioButton extends RadioButton {

	public TabRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setButtonDrawable(new ColorDrawable(android.R.color.transparent));
	}

}
