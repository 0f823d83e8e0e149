package com.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.R;

/**
 * Simple Dialog that can support either
 * default progress view or custom progress view
 */
public class AlertHUDView extends Dialog
{
    //  ========================================================================
    //  Members
    //  ========================================================================

    private TextView tv;
    /**
     * Null when the default-progress constructor was used; set only by the custom-view
     * constructor.
     */
    private View customView;
    private boolean isCustom;


    //  ========================================================================
    //  Constructors
    //  ========================================================================

    /**
     * Constructor
     * @param context
     * @param progressText the text for the default progress view
     */
    public AlertHUDView(Context context, String progressText)
    {
        super(context, R.style.AlertHUDView);
        // Back press cannot close the HUD, so the caller must dismiss it.
        this.setCancelable(false);
        // The content view must be set before findViewById, which searches only the inflated
        // layout.
        this.setContentView(R.layout.layout_alert_hud);
        tv = (TextView) findViewById(R.id.hud_textview);
        this.setProgressText(progressText);
        isCustom = false;
    }

    /**
     * Constructor
     * @param context
     * @param progressText the text for the custom progress view
     * @param resId resource file Id for a custom progress view
     */
    public AlertHUDView(Context context, String progressText, int resId)
    {
        // Inflated with no parent, so layout_* attributes on the root of resId are dropped and the
        // container's default LinearLayout params apply.
        this(context, progressText, LayoutInflater.from(context).inflate(resId, null));
    }

    /**
     * Constructor
     * @param context
     * @param progressText the text for the custom progress view
     * @param v the custom progress view
     */
    public AlertHUDView(Context context, String progressText, View v)
    {
        super(context, R.style.AlertHUDView);

        this.setCancelable(false);
        this.setContentView(R.layout.layout_alert_hud_custom);
        // Only the custom-view variant stretches its window to fill the screen.
        setupCustomDialog();
        tv = (TextView) findViewById(R.id.hud_textview);

        this.customView = v;
        LinearLayout content = (LinearLayout) findViewById(R.id.hud_custom_view_container);
        // v must not already have a parent, or addView throws IllegalStateException.
        content.addView(v);
        this.setProgressText(progressText);
        isCustom = true;
    }


    //  ========================================================================
    //  Public
    //  ========================================================================

    /**
     * Setup the layout parameter to fill the dialog.
     */
    public void setupCustomDialog()
    {
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

        layoutParams.copyFrom(dialogWindow.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(layoutParams);
    }

    /**
     * Get the custom progress view
     * @return the custom progress view
     */
    public View getCusomView() {
        return customView;
    }

    /**
     * @param displayString - The string to show in the dialog
     */
    public void setProgressText(String displayString) {
        this.tv.setText(displayString);
    }
}
