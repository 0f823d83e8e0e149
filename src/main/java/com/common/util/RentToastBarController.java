/*
 * Shows a transient bar with a message and one action button inside a FrameLayout. The bar hides
 * after 4.5 s or when the button is pressed. Each show restarts a Handler timer whose runnable
 * calls the animated hide. Both directions fade over 500 ms, using the view's ViewPropertyAnimator
 * from HONEYCOMB_MR1 on, or an AlphaAnimation before that. A button press hides the bar and passes
 * the stored token to the listener. Message, button text, drawable and token are saved to a Bundle
 * and shown again without animation on restore.
 */
package com.common.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.R;

/**
 * The SDK_INT checks keep setAlpha and the ViewPropertyAnimator off releases before HONEYCOMB_MR1;
 * the annotation silences lint's NewApi warning for those calls.
 */
@SuppressLint("NewApi")
public class RentToastBarController {
    /**
     * Opaque value handed back through onActionClick. From HONEYCOMB_MR1 on, it is nulled with
     * message once a hide completes, so a later save does not bring the bar back.
     */
    private Parcelable token;
    private Button actionButton;
    private TextView messageView;
    private FrameLayout container;
    private View barView;
    private RentToastBarControllerListener listener;
    private CharSequence message;
    private CharSequence buttonText;
    private int buttonDrawableRes;
    /**
     * Stays null below HONEYCOMB_MR1 and is only used behind the same version checks.
     */
    private ViewPropertyAnimator barAnimator;
    
    /**
     * Bound to the looper of the thread that builds the controller, so the controller must be
     * created on the UI thread for hideRunnable to touch views.
     */
    private Handler hideHandler = new Handler();
    
    private final int RENT_TOAST_BAR_DISPLAY_TIME = 4500; // Display time in MS
    private final int RENT_TOAST_BAR_ANIMATION_TIME = 500; // Animation time in MS
    
    private Runnable hideRunnable = new Runnable() {
        
        @Override
        public void run() {
            hideToastBar(false);
        }
    };
    
    public interface RentToastBarControllerListener {
        public void onActionClick(Parcelable token);
    }
    
    /**
     * A null rootView also fails the instanceof test, so both cases throw IllegalStateException.
     */
    public RentToastBarController(View rootView, RentToastBarControllerListener listener) {
        // Validate rootView is valid for this component
        if(rootView == null || !(rootView instanceof FrameLayout)) {
            throw new IllegalStateException("Container must not be null and must be a FrameLayout");
        }
        
        // Inflate the layout
        LayoutInflater inflater = (LayoutInflater) rootView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, inflate returns the new LinearLayout wrapper, not the layout's
        // own root. So barView, and everything faded or hidden, is that wrapper.
        barView = inflater.inflate(R.layout.layout_rent_toast_bar_controller, new LinearLayout(rootView.getContext()), true);
        container = (FrameLayout) rootView;
        container.addView(barView);
        
        // Setup Animation
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            barAnimator = barView.animate();
        }
        
        // Setup listener
        this.listener = listener;
        
        // Setup views
        messageView = (TextView) barView.findViewById(R.id.rent_toast_bar_message);
        actionButton = (Button) barView.findViewById(R.id.rent_toast_bar_button);
        actionButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                hideToastBar(false);
                RentToastBarController.this.listener.onActionClick(token);
            }
        });
        
        // Starts hidden without animation (GONE, and alpha 0 on newer releases), so the first
        // animated show fades in from fully transparent.
        hideToastBar(true);
    }
    
    public void recycle() {
        container.removeView(barView);
        container = null;
        listener = null;
    }
    
    public void showToastBar(boolean isImmediate, CharSequence message, CharSequence buttonText, Parcelable token) {
        showToastBar(isImmediate, message, buttonText, 0, token);
    }
    
    public void showToastBar(boolean isImmediate, CharSequence message, CharSequence buttonText, int buttonDrawableRes, Parcelable token) {
        this.token = token;
        this.message = message;
        this.buttonText = buttonText;
        this.buttonDrawableRes = buttonDrawableRes;
        
        messageView.setText(message);
        actionButton.setText(buttonText);
        if(buttonDrawableRes != 0) {
            actionButton.setCompoundDrawablesWithIntrinsicBounds(buttonDrawableRes, 0, 0, 0);
            // Converts 10 dp to pixels, e.g. 20 px at a density of 2.0.
            actionButton.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, container.getContext().getResources().getDisplayMetrics()));
        }
        
        // Removing the pending hide before reposting restarts the 4500 ms window. A second show 3
        // s in stays up another 4.5 s instead of vanishing after 1.5 s.
        hideHandler.removeCallbacks(hideRunnable);
        hideHandler.postDelayed(hideRunnable, RENT_TOAST_BAR_DISPLAY_TIME);

        barView.setVisibility(View.VISIBLE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            if(isImmediate) {
                barView.setAlpha(1f);    
            }
            else {
                // Cancelling a running fade-out would fire its onAnimationEnd, setting the bar
                // GONE and nulling message and token just after this show. Clearing the listener
                // first prevents that.
                barAnimator.setListener(null);
                barAnimator.cancel();
                barAnimator.alpha(1f).setDuration(RENT_TOAST_BAR_ANIMATION_TIME).setListener(null);
            }
            
        }
        else if(!isImmediate) {
            // Animate a fade in
            AlphaAnimation anim = new AlphaAnimation(0f, 1f);
            anim.setDuration(RENT_TOAST_BAR_ANIMATION_TIME);
            anim.setFillAfter(true);
            barView.startAnimation(anim);
        }
    }
    
    /**
     * Always drops the pending auto-hide first, so a manual hide is not followed by a second one.
     */
    public void hideToastBar(boolean isImmediate) {
        hideHandler.removeCallbacks(hideRunnable);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            if(isImmediate) {
                barView.setVisibility(View.GONE);
                barView.setAlpha(0f);
                // With message and token null, a later save stores nothing that restore would
                // reshow; buttonText and the drawable are kept.
                message = null;
                token = null;
            }
            else {
                barAnimator.cancel();
                barAnimator.alpha(0f).setDuration(RENT_TOAST_BAR_ANIMATION_TIME).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        barView.setVisibility(View.GONE);
                        message = null;
                        token = null;
                    }
                });
            }
        }
        else {
            if(isImmediate) {
                barView.setVisibility(View.GONE);
            }
            else {
                // Animate a fade out
                AlphaAnimation anim = new AlphaAnimation(1f, 0f);
                anim.setDuration(RENT_TOAST_BAR_ANIMATION_TIME);
                // fillAfter holds alpha 0 after the fade; here message and token keep their
                // values.
                anim.setFillAfter(true);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {}
                    
                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                    
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        barView.setVisibility(View.GONE);                        
                    }
                });
                barView.startAnimation(anim);

            }
        }
    }
    
    /**
     * Keys must match those read in onViewStateRestored.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putCharSequence("message", message);
        outState.putCharSequence("button_text", buttonText);
        outState.putInt("button_drawable", buttonDrawableRes);
        outState.putParcelable("token", token);
    }
    
    public void onViewStateRestored(Bundle savedInstanceState) {
        if(savedInstanceState != null) {
            message = savedInstanceState.getCharSequence("message");
            buttonText = savedInstanceState.getCharSequence("button_text");
            buttonDrawableRes = savedInstanceState.getInt("button_drawable");
            token = savedInstanceState.getParcelable("token");
            
            // Reshows without a fade and restarts the full 4500 ms timer if a token or a non-empty
            // message was saved. A bar saved 3 s into its display shows again for 4.5 s.
            if(token != null || !TextUtils.isEmpty(message)) {
                showToastBar(true, message, buttonText, buttonDrawableRes, token);
            }
        }
    }
}
