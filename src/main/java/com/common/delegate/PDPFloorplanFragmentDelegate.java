/*
 * Abstract base for a collapsible floor plan section. Subclasses build the rows through
 * createFloorplanSections and supply floorplanLayout. setupViews hides the section when there are
 * no floor plans and shows it otherwise. With more than five plans, it waits for layout and then
 * collapses the section to the height of five rows. Collapsing and expanding store the state on
 * the hosting BasePDPFragment, resize floorplanLayout, swap the arrow icon, re-register the click
 * listeners and then call hooks that subclasses may override. The host fragment must be a
 * BasePDPFragment.
 */
package com.common.delegate;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.common.R;
import com.common.fragment.BaseFragmentDelegate;
import com.common.fragment.BasePDPFragment;
import com.common.model.ui.UIListing;

public abstract class PDPFloorplanFragmentDelegate extends BaseFragmentDelegate {

    abstract public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
    /**
     * Called at the start of setupViews, before the plan count is checked, so it runs even when
     * the section ends up hidden. The collapse, expand and click code all read floorplanLayout, so
     * it must be set by the time they run.
     */
    abstract public void createFloorplanSections();

    private UIListing uiListing;
    private LinearLayout floorplanLayout;

    public void setUiListing(UIListing uiListing) {
        this.uiListing = uiListing;
    }

    public UIListing getUiListing() {
        return uiListing;
    }

    public void setFloorplanLayout(LinearLayout floorplanLayout) {
        this.floorplanLayout = floorplanLayout;
    }

    public LinearLayout getFloorplanLayout() {
        return floorplanLayout;
    }

    public void setupViews(final View view) {
        //Each Child class knows how to create their floor plan sections:
        createFloorplanSections();

        // A null list and an empty list are treated the same: the whole section is hidden.
        if (uiListing.getFloorPlansDetails() == null || uiListing.getFloorPlansDetails().size() == 0) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);

            // Collapsing applies only from six plans upward. With exactly 5 plans all rows show
            // and the toggle view is removed.
            if (uiListing.getFloorPlansDetails().size() > 5) {
                setCollapsedFloorplanHeight(view);
            } else {
                //We can hide the collapse/expand view since the number of floorplans is 5 or less.
                View collapseExpandView = view.findViewById(R.id.pdp_collapse_expand_view);
                collapseExpandView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The OnGlobalLayoutListener fires after the view tree has been measured, which is when row
     * heights become known. The step is skipped when no ViewTreeObserver is returned.
     */
    public void setCollapsedFloorplanHeight(final View view) {
        //We must calculate the height AFTER this entire view is laid out since we depend on knowing
        //the contents of the floorplan section, which can only be calculated AFTER its layouts
        //are created.
        ViewTreeObserver vto = view.getViewTreeObserver();
        if (vto != null) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    BasePDPFragment basePDPFragment = (BasePDPFragment) getFragment();

                    // The collapsed height is the first row's measured height times five, so 120
                    // px rows give 600. Only the first child is measured, so every row is taken to
                    // share its height.
                    basePDPFragment.setBase_collapsed_height(getFloorplanLayout().getChildAt(0).getMeasuredHeight()
                                                             * 5);

                    //Collapse the section:
                    collapseFragment();

                    // The listener removes itself after the first pass so that collapsing happens
                    // once and not on every layout. Before Jelly Bean only the older method name
                    // exists.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }
    }

    /**
     * Sets the collapsed flag first so that the click listeners, which read isCollapsed at tap
     * time, expand on the next tap.
     */
    public void collapseFragment() {
        BasePDPFragment basePDPFragment = (BasePDPFragment) getFragment();
        basePDPFragment.setCollapsed(true);

        setupClickListeners();

        //Collapse and change arrow icon:
        getFloorplanLayout().setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                basePDPFragment.getDefault_base_collapsed_height()));
        // The arrow is looked up from floorplanLayout's parent, so the arrow image must sit inside
        // that parent.
        ImageView imageView = (ImageView) ((View) getFloorplanLayout().getParent()).findViewById(R.id.pdp_collapse_expand_view_imageview);
        imageView.setImageResource(R.drawable.img_arrow_down);

        didCollapseFragment();
    }

    public void didCollapseFragment() {
        //subclasses can override this.
    }

    /**
     * Mirrors collapseFragment. It clears the flag and lets floorplanLayout fill its parent so
     * that every row shows.
     */
    public void expandFragment() {
        BasePDPFragment basePDPFragment = (BasePDPFragment) getFragment();
        basePDPFragment.setCollapsed(false);

        setupClickListeners();
        //Expand and change arrow icon:
        getFloorplanLayout().setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        ImageView imageView = (ImageView) ((View) getFloorplanLayout().getParent()).findViewById(R.id.pdp_collapse_expand_view_imageview);
        imageView.setImageResource(R.drawable.img_arrow_up);

        didExpandFragment();
    }

    public void didExpandFragment() {
        //subclasses may override this.
    }

    /**
     * Both the toggle bar and the floor plan area flip the state read at tap time. A view holds
     * only one OnClickListener, so calling this again replaces the earlier listeners rather than
     * stacking them.
     */
    public void setupClickListeners() {

        ((View) floorplanLayout.getParent()).findViewById(R.id.pdp_collapse_expand_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BasePDPFragment basePDPFragment = (BasePDPFragment) getFragment();
                if (basePDPFragment.isCollapsed()) {
                    expandFragment();
                } else {
                    collapseFragment();
                }
            }
        });

        getFloorplanLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BasePDPFragment basePDPFragment = (BasePDPFragment) getFragment();
                if (basePDPFragment.isCollapsed()) {
                    expandFragment();
                } else {
                    collapseFragment();
                }
            }
        });
    }

}
