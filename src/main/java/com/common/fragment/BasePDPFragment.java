package com.common.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.common.R;
import com.common.model.ui.UIListing;

/**
 * Base class that has basic functionality for PDP fragments
 */
public abstract class BasePDPFragment extends BaseFragment {

    /* shared preference Keys **/
    private final String KEY_SHOULD_SHOW_GRADIENT = getClass().getName() + ".shouldShowGradient";
    /**
     * The flag and height are set in onViewCreated, so the layout and collapse methods depend on
     * it having run first.
     */
    protected boolean isCollapsed;
    private boolean shouldShowGradient;
    private int default_base_collapsed_height;

    /**
     * Restores the gradient flag saved by onPause, or false when nothing is saved. The key
     * includes the concrete class name, so each subclass keeps its own flag.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //get saved preferences
        SharedPreferences preferences = getActivity().getSharedPreferences("RentServicePrefs", Context.MODE_PRIVATE);
        //show or hide gradient overlay
        shouldShowGradient = preferences.getBoolean(KEY_SHOULD_SHOW_GRADIENT, false);
        //get base collapsed height
        default_base_collapsed_height = (int) getResources().getDimension(R.dimen.pdp_fragment_collapsed_size);
    }

    /**
     * onViewCreated resets this from the dimension resource, so a value set before it runs is
     * lost.
     */
    public void setBase_collapsed_height(int base_collapsed_height) {
        this.default_base_collapsed_height = base_collapsed_height;
    }

    @Override
    public void onPause() {
        super.onPause();
        SharedPreferences preferences = getActivity().getSharedPreferences("RentServicePrefs", Context.MODE_PRIVATE);
        // The flag is kept across pauses while the activity lives on, and cleared when it is
        // finishing, so a new screen starts without it.
        if (!getActivity().isFinishing()) {
            //save gradient overlay visibility
            preferences.edit().putBoolean(KEY_SHOULD_SHOW_GRADIENT, shouldShowGradient).apply();
        } else {
            //remove saved preferences
            preferences.edit().remove(KEY_SHOULD_SHOW_GRADIENT).apply();
        }
    }

    public int getDefault_base_collapsed_height() {
        return default_base_collapsed_height;
    }

    public boolean isCollapsed() {
        return isCollapsed;
    }

    public void setCollapsed(boolean isCollapsed) {
        this.isCollapsed = isCollapsed;
    }

    /**
     * An abstract method to show data in view to be implemented by child
     *
     * @param listing listing to show
     */
    abstract public void populate(UIListing listing);

    /**
     * Waits for a layout pass so parent has a real height, then collapses or leaves it as it is.
     * Content at or under the collapsed height stays full size with no gradient, unless the
     * gradient was already shown before.
     */
    public void obtainBaseHeightAndSetCollapsed(final View parent) {
        //Get the global layout view tree observer
        ViewTreeObserver vto = parent.getViewTreeObserver();
        if (vto != null) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    //Measure its height
                    int totalHeight = parent.getHeight();
                    // Example: with a collapsed height of 200 px, content 150 px tall keeps its
                    // size, and content 350 px tall is cut to 200 px.
                    if (totalHeight <= default_base_collapsed_height && !shouldShowGradient) {
                        //hide gradient visibility if content height is less than base collapsed height
                        ((View) parent.getParent()).findViewById(R.id.pdp_gradient).setVisibility(View.GONE);
                    } else {
                        // Set before collapseFragment, which shows the gradient only when this
                        // flag is true.
                        shouldShowGradient = true;
                        //collapse the fragment
                        collapseFragment(parent);
                        //show gradient
                        ((View) parent.getParent()).findViewById(R.id.pdp_gradient).setVisibility(View.VISIBLE);
                    }
                    //Remove the global layout listener
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        // removeGlobalOnLayoutListener is the pre-API-16 name. Removing the
                        // listener makes this a one-time check, so later layouts after expanding
                        // do not collapse again.
                        parent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        parent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }
    }

    /**
     * Collapse the fragment
     *
     * @param parent View of the fragment
     */
    public void collapseFragment(View parent) {
        // Re-registers the toggle on every state change. The new listener reads isCollapsed at
        // click time.
        setupClickListeners(parent);
        isCollapsed = true;
        //set layout params, to resize the view
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, default_base_collapsed_height);
        // Full width, with the height fixed to the collapsed height. The new FrameLayout params
        // replace whatever params the view had.
        parent.setLayoutParams(lp);
        if (shouldShowGradient)
            ((View) parent.getParent()).findViewById(R.id.pdp_gradient).setVisibility(View.VISIBLE);

        // Hook for subclasses, called after the size and the collapsed flag are updated.
        didCollapseFragment();
    }

    /**
     * Expand the size of the fragment in UI
     *
     * @param parent View of the fragment
     */

    public void expandFragment(View parent) {
        setupClickListeners(parent);
        isCollapsed = false;
        //change layout params
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        parent.setLayoutParams(lp);

        ((View) parent.getParent()).findViewById(R.id.pdp_gradient).setVisibility(View.GONE);

        didExpandFragment();
    }

    public void didCollapseFragment() {
    }

    public void didExpandFragment() {
    }

    /**
     * Click listener on the fragment handling collapse and expand states
     *
     * @param parent View of the fragment
     */
    public void setupClickListeners(final View parent) {
        // Replaces any earlier click listener on parent, so repeated calls never stack handlers.
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCollapsed)
                    expandFragment(parent);
                else
                    collapseFragment(parent);
            }
        });
    }
}
