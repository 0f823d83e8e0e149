/*
 * A radio button with no button graphic whose text is white when checked and dark gray when not,
 * updated as it draws.
 */
package com.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class SegmentedRadioButton extends RadioButton {

	public SegmentedRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setButtonDrawable(new ColorDrawable(android.R.color.transparent));
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The color is set after super.onDraw, so a change of state shows on a later draw, not the
		// current frame.
		if (isChecked()) {
		    setTextColor(Color.WHITE);
		} else {
		    setTextColor(Color.DKGRAY);
		}
	}

}
