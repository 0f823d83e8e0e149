/*
 * Builds toasts from an inflated layout with an optional icon and a background chosen by style. A
 * static currentToast holds the latest toast, and each makeText cancels it before a new one
 * replaces it. An optional dismiss listener is called once per show: either by a handler 2000 ms
 * after show(), or at once when dismissCurrentToast cancels the toast first. autoDismiss set to
 * false shields the current toast from dismissCurrentToast.
 */
package com.common.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.R;

public class RentToast extends Toast {

    private RentToastDismissListener listener;

    private Handler callback;
	private Runnable callbackRunnable;

    private boolean autoDismiss = true;

    /**
     * Reset in show() and set by whichever dismissal path runs first, so the listener fires once
     * per show.
     */
    private boolean dismissNotified;

	public enum RentToastStyle {
		ERROR, INFO, WARNING
	}

	private static RentToast currentToast;

	/**
	 * The timed notice always comes at this fixed delay, whatever duration the toast was given.
	 */
	private static final int TOAST_DISMISS_DELAY = 2000;

	private View toastView;
	private ImageView iv;
	private TextView tv;
	
	public interface 
	RentToastDismissListener {
	    void rentToastDidDismiss();
	}
	
	/**
	 * Make a toast with an icon, text is centered and image is to the left
	 */
	public static
	RentToast makeText(Context context, String message, RentToastStyle style) {
		// autoDismiss is forced back to true so that the dismiss call below is not skipped for the
		// old toast.
		if (currentToast != null) {
			currentToast.setAutoDismiss(true);
		}
		RentToast.dismissCurrentToast();
		currentToast = new RentToast(context, message, style);
		return currentToast;
	}
	
	public static
	RentToast makeText(Context context, String message, RentToastStyle style, Integer duration) {
		// This variant does not reset autoDismiss, so an old toast with autoDismiss false keeps
		// showing after it stops being currentToast. duration must not be null, because unboxing a
		// null Integer throws NullPointerException.
		if (currentToast != null) {
			RentToast.dismissCurrentToast();
		}
		currentToast = new RentToast(context, message, style);
        currentToast.setDuration(duration);
		
		return currentToast;
	}

	public RentToast setAutoDismiss(boolean autoDismiss) {
		this.autoDismiss = autoDismiss;
		return this;
	}

	public boolean isAutoDismiss() {
		return autoDismiss;
	}

	@Override
	public void show() {
		super.show();
		dismissNotified = false;
		
		// The timer is set up only if a listener was set before show(). new Handler() binds to the
		// calling thread's Looper, so this thread needs one.
		if (listener != null) {
			callback = new Handler();
			callbackRunnable = new Runnable() {
				
				@Override
				public void run() {
					dismissNotified = true;
					listener.rentToastDidDismiss();
				}
			};
			
			callback.postDelayed(callbackRunnable, TOAST_DISMISS_DELAY);
		}
	}

	/**
	 * Cancels any currently showing toasts
	 */
	public static
	void dismissCurrentToast() {
		// A toast with autoDismiss false is not cancelled and its listener is not called.
		if (currentToast != null && currentToast.isAutoDismiss()) {
			currentToast.cancel();
			
			if (currentToast.listener != null && !currentToast.dismissNotified) {
				// The pending timed notice is removed so the listener is not called a second time
				// when the timer fires.
				if (currentToast.callback != null) {
					currentToast.callback.removeCallbacks(currentToast.callbackRunnable);
				}
				
				currentToast.dismissNotified = true;
				currentToast.listener.rentToastDidDismiss();
			}
		}
	}

	/**
	 * Make a toast with an image to the left, text is centered
	 */
	public static
	RentToast makeText(Context context, String message, Drawable image) {
		if (currentToast != null) {
			currentToast.setAutoDismiss(true);
		}
		RentToast.dismissCurrentToast();
		currentToast = new RentToast(context, message, image);
		return currentToast;
	}

	/**
	 * Make a toast with only text, text will be centered
	 */
	private RentToast(Context context, String message) {
		super(context.getApplicationContext());
		
		// The y offset of 75 is in pixels, measured up from the bottom edge.
		this.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 75);
		this.setDuration(Toast.LENGTH_LONG);
		LayoutInflater layoutInflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		toastView = layoutInflater.inflate(R.layout.layout_rent_toast, null);
		
		iv = (ImageView) toastView.findViewById(R.id.rent_toast_image);
		
		tv = (TextView) toastView.findViewById(R.id.rent_toast_text);
		tv.setText(message);
		this.setView(toastView);
	}
	
	

	/**
	 * Make a generic toast with text and image
	 */
	private RentToast(Context context, String message, Drawable image) {
		this(context, message);
		
		// With a null image, the icon keeps the visibility set in the layout.
		if (image != null) {
			iv.setVisibility(View.VISIBLE);
			iv.setImageDrawable(image);
		}
	}
	
	/**
	 * Make a toast to alert user with text and image, layout is assigned based on alert style
	 */
	private RentToast(Context context, String message, RentToastStyle style) {
		this(context, message);
		Drawable img = null;
		iv.setVisibility(View.VISIBLE);
		// WARNING falls through into default, which only breaks. Only WARNING changes the text
		// color, to black.
		switch (style) {
		case ERROR:
			img = context.getResources().getDrawable(R.drawable.bg_toast_error);
			iv.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_alert_error));
			break;
		case INFO:
			img = context.getResources().getDrawable(R.drawable.bg_toast_info);
			iv.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_alert_info));
			break;
		case WARNING:
			img = context.getResources().getDrawable(R.drawable.bg_toast_warning);
			iv.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_alert_warning));
			tv.setTextColor(context.getResources().getColor(android.R.color.black));
		default:
			break;
		}
		
		// setBackground needs API 16; older versions use the deprecated setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			toastView.findViewById(R.id.rent_toast_layout_root).setBackground(img);
		else
			toastView.findViewById(R.id.rent_toast_layout_root).setBackgroundDrawable(img);
		
		// 10 dp is converted to pixels, so at density 2.0 the padding is 20 px on each side.
		int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, context.getResources().getDisplayMetrics());
		toastView.setPadding(dp, dp, dp, dp);
	}
	
	/**
	 * Sets a listener to listen for when the toast is dismissed by the user or automatically
	 */
	public void setOnDismissListener(RentToastDismissListener listener) {
		this.listener = listener;
	}
}
