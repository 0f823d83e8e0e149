package com.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.common.R;
import com.facebook.login.widget.LoginButton;

/**
 * A specialized Button control that encapsulates the Facebook logic
 * of setup
 */
public class FacebookLoginButton extends LoginButton {

    /** loginText */
    public String loginText;
    
    /* privates */
    private SignInUpType signInUpType = SignInUpType.Sdk;

    /**
     * Enum used to describe the custom behaviors
     * which these custom login button will be associated
     * with, and how the user interaction will create them
     * in different ways(SignIn or SignUp)
     */
    enum SignInUpType {
        /**
         * Sdk is the default and shows the same text as SignIn.
         */
        SignIn, SignUp, Sdk
    };

    /**
     * Constructor
     * 
     * @param context
     */
    public FacebookLoginButton(Context context) {

        super(context);
    }

    /**
     * Constructor
     * 
     * @param context
     * @param attrs
     */
    public FacebookLoginButton(Context context, AttributeSet attrs) {

        super(context, attrs);

        // Parse the attributes
        parseAttributes(attrs);
    }

    /**
     * Constructor
     * 
     * @param context
     * @param attrs
     * @param defStyle
     */
    public FacebookLoginButton(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

        // Parse the attributes
        parseAttributes(attrs);
    }

    /**
     * The given text and buffer type are ignored; the label always comes from signInUpType. If
     * this runs before the field initializer, signInUpType is null and the else branch applies.
     */
    @Override
    public void setText(CharSequence text, TextView.BufferType type) {

        if(this.signInUpType == SignInUpType.SignIn) {
            this.loginText = "Log In with Facebook";
        }

        if(this.signInUpType == SignInUpType.SignUp) {
            this.loginText = "Register with Facebook";
        }
        else {
            this.loginText = "Log In with Facebook";
        }

        super.setText(this.loginText, TextView.BufferType.SPANNABLE);
    }

    /**
     * Parses the attributes
     * @param attrs
     */
    private void parseAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs,
            R.styleable.com_facebook_login_view);
        // Any value read here is replaced by the next setText call.
        this.loginText =
            a.getString(R.styleable.com_facebook_login_view_login_text);
        a.recycle();
    }

    /**
     * Sets up the text for the titlebar of the custom facebook button.
     * 
     * @param className String represent the class of current
     *            object (SignInFragment, SignUpFragment)
     */
    public void setupFacebookButtonTitle(String className) {

        // Check and get the title text for this button
        if(className.equals("SignInFragment")) {
            // Only the type changes; the label updates on the next setText call. Class names other
            // than the two listed leave the type unchanged.
            this.signInUpType = SignInUpType.SignIn;
        }

        // Check and get the title text for this button
        if(className.equals("SignUpFragment")) {
            this.signInUpType = SignInUpType.SignUp;
        }
    }
}
