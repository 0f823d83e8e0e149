package com.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Custom view that mimics the behavior of an accordian. The child views are
 * taken in pairs: a header view followed by its content view. Clicking a
 * header expands or collapses its content and shows or hides the other
 * headers.
 * 
 */
public class AccordianView extends LinearLayout implements View.OnClickListener {

    /**
     * Optional; every call site checks it for null.
     */
    private AccordianViewAnimationListener listener;

    /**
     * An index requested before the items exist. It is applied on the next layout and then
     * cleared.
     */
    private Integer accordionItemToSelect;

    /**
     * Default constructor.
     * 
     * @param context
     * @param attrs
     */
    public AccordianView(Context context,
        AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // The items are rebuilt on every layout pass, and each item's expanded state is read again
        // from its content's visibility. The views' visibility therefore decides the state.
        setupAccordionItems();

        if(accordionItemToSelect != null) {
            this.onClick(this.accordionItems.get(accordionItemToSelect)
                .getHeader());
            accordionItemToSelect = null;
        }
    }

    /**
     * @param listener the listener to set
     */
    public void setAccordianViewAnimationListener(
        AccordianViewAnimationListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onKeyDown(int keyCode,
        KeyEvent event) {

        // Back collapses the first expanded item and consumes the key. With nothing expanded, the
        // key is not consumed.
        if(keyCode == KeyEvent.KEYCODE_BACK) {

            for(AccordionItem item : this.accordionItems) {
                if(item.isExpanded()) {
                    this.onClick(item.getHeader());
                    return true;
                }
            }

            return false;
        }

        return false;
    }

    /**
     * This class contains the views that make up the accordian view.
     * 
     */
    public class AccordionItem {
        private View header;
        private View content;
        private boolean isExpanded;


        /**
         * Default constructor
         * 
         * @param header view for the accordian cell
         * @param content view that will hold the content
         * @param isExpanded flag used to keep track of the state of the
         *            accordian
         */
        public AccordionItem(View header, View content, boolean isExpanded) {
            this.header = header;
            this.content = content;
            this.isExpanded = isExpanded;
        }

        /**
         * Get the view that holds the header portion
         * 
         * @return
         */
        public View getHeader() {
            return header;
        }

        /**
         * Get the view that will hold the content
         * 
         * @return
         */
        public View getContent() {
            return content;
        }

        /**
         * Set the flag on the item
         * 
         * @param isExpanded
         */
        public void setIsExpanded(boolean isExpanded) {
            this.isExpanded = isExpanded;
        }

        /**
         * Get the flag on the item
         * 
         * @return
         */
        public boolean isExpanded() {
            return this.isExpanded;
        }
    }

    /**
     * Interface definition that will need to be implemented by the calling
     * class.
     * 
     */
    public interface AccordianViewAnimationListener {
        /**
         * Called when the animation of a cell starts
         * 
         * @param item the item being animated
         */
        public void accordionItemAnimationStart(AccordionItem item);

        /**
         * Called when the animation of a cell ends
         * 
         * @param item the item being animated
         */
        public void accordionItemAnimationEnd(AccordionItem item);
        
    }

    /**
     * Null until the first layout or an explicit call to setupAccordionItems.
     */
    public ArrayList<AccordionItem> accordionItems;


    /**
     * Setup the accordian view
     */
    public void setupAccordionItems() {
        accordionItems = new ArrayList<AccordionItem>();

        /** Make sure that we're dealing with an even number of view pairs */
        if((getChildCount() % 2) > 0) {
            // Children must come in header and content pairs; an odd count throws.
            throw new IllegalStateException(
                "You must have an equal number of header views and content views");
        }

        /** setup the array of ojects */
        for(int i = 0; i < (getChildCount() - 1); i += 2) {
            // For four children the pairs are (0,1) and (2,3). With no children the list stays
            // empty.
            View header = this.getChildAt(i);
            header.setOnClickListener(this);
            View section = this.getChildAt(i + 1);

            boolean isExpanded = section.getVisibility() == View.VISIBLE ?
                true :
                false;
            this.accordionItems.add(new AccordionItem(header, section,
                isExpanded));
        }

    }

    /**
     * Programmitically select an accordian item.
     * 
     * @param index
     */
    public void selectAccordionItem(int index) {
        // If the items do not exist yet or the index is past the end, the index is kept for the
        // next layout.
        if(this.accordionItems != null &&
            this.accordionItems.size() > index) {
            this.onClick(this.accordionItems.get(index)
                .getHeader());
        }
        else {
            accordionItemToSelect = index;
        }
    }

    @Override
    public void onClick(View view) {

        AccordionItem clickedItem = null;

        /*
         * Get the accordian view that was clicked
         */
        for(int i = 0; i < this.accordionItems.size(); i++) {
            AccordionItem item = this.accordionItems.get(i);
            // Headers are matched by view id, so each header needs its own id. With repeated ids
            // the last match wins.
            if(item.getHeader()
                .getId() == view.getId()) {
                clickedItem = item;
            }
        }

        /* Animate */
        for(int i = 0; i < this.accordionItems.size(); i++) {
            AccordionItem item = this.accordionItems.get(i);
            // isExpanded still holds the state from before this click. It flips only when the
            // content animation ends.
            if(item.getHeader()
                .getId() != clickedItem.getHeader()
                .getId()) {

                /*
                 * If the clicked item is expanded then we need to do an
                 * animation to make the header appear.
                 */
                if(clickedItem.isExpanded()) {
                    // Collapsing the clicked item brings the other headers back.
                    if(item.getHeader()
                        .getVisibility() != View.VISIBLE) {
                        item.getHeader()
                            .startAnimation(this.expandViewWithAlphaChange(
                                item.getHeader(), ViewGroup.LayoutParams.WRAP_CONTENT));
                    }
                }
                /*
                 * If the clicked item is not expanded then we need to do an
                 * animation to make the header and content disappear.
                 */
                else {
                    /* Hide the header view if it isn't gone yet */
                    if(item.getHeader()
                        .getVisibility() != View.GONE) {
                        item.getHeader()
                            .startAnimation(this.collapseViewWithAlphaChange(
                                item.getHeader()));
                    }
                    /* Hide the content view if it isn't gone yet */
                    if(item.getContent()
                        .getVisibility() != View.GONE) {
                        // Expanding the clicked item hides the other contents at once, without
                        // animation, and reports them to the listener as finished.
                        item.getContent()
                            .getLayoutParams().height = 0;
                        item.getContent()
                            .setVisibility(View.GONE);
                        item.setIsExpanded(false);

                        if(this.listener != null) {
                            this.listener.accordionItemAnimationEnd(item);
                        }

                    }
                }
            }
            else {
                /* Update the header */
                if(clickedItem.isExpanded()) {
                    // The clicked header is faded out when its item expands and faded back in when
                    // it collapses.
                    clickedItem.getHeader()
                        .startAnimation(this.expandViewWithAlphaChange(
                            clickedItem.getHeader(), ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                else {
                    clickedItem.getHeader()
                        .startAnimation(this.collapseViewWithAlphaChange(
                            clickedItem.getHeader()));
                }

                /* Animate the view that was clicked */
                this.animateAccordionView(clickedItem);
            }
        }
    }

    public void animateAccordionView(final AccordionItem item) {

        Animation anim;
        // The direction follows the state from before the toggle; the flag is flipped in
        // onAnimationEnd.
        if(!item.isExpanded) {
            anim = this.expandView(item.getContent(), ViewGroup.LayoutParams.MATCH_PARENT);
        }
        else {
            anim = this.collapseView(item.getContent());
        }

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if(AccordianView.this.listener != null) {
                    AccordianView.this.listener.accordionItemAnimationStart(item);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The flag changes only here, so during the animation it still holds the old
                // state.
                item.setIsExpanded(!item.isExpanded);

                if(AccordianView.this.listener != null) {
                    AccordianView.this.listener.accordionItemAnimationEnd(item);
                }

                // After an expand, any other content still visible is hidden at once, so only one
                // item stays open.
                for(AccordionItem otherItem : accordionItems) {
                    if(otherItem.getHeader()
                        .getId() != item.getHeader()
                        .getId() && item.isExpanded) {
                        if(otherItem.getContent()
                            .getVisibility() != View.GONE) {
                            otherItem.getContent()
                                .getLayoutParams().height = 0;
                            otherItem.getContent()
                                .setVisibility(View.GONE);
                            otherItem.setIsExpanded(false);
                            otherItem.getContent()
                                .requestLayout();

                            if(AccordianView.this.listener != null) {
                                AccordianView.this.listener.accordionItemAnimationEnd(otherItem);
                            }
                        }
                    }
                }
            }
        });
        // Overrides the 300 ms set in expandView and collapseView.
        anim.setDuration(200);
        item.getContent()
            .startAnimation(anim);
    }

    /**
     * Expand the view
     * 
     * @param v view to expand
     * @return
     */
    private Animation expandView(final View v, final int height) {
        v.measure(View.MeasureSpec.makeMeasureSpec(
            getWidth() - getPaddingLeft() - getPaddingRight(), View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = v.getMeasuredHeight();
        // Starts at zero height and grows linearly. For example, a 400 px target is 100 px at a
        // quarter of the time.
        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime,
                Transformation t) {
                // On the last frame the given layout constant replaces the fixed pixel height, so
                // the view can resize later.
                v.getLayoutParams().height =
                    interpolatedTime == 1 ?
                        height :
                        (int)(targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(300);
        return a;
    }

    /**
     * Expand the view with alpha change
     * 
     * @param v
     * @return
     */
    private Animation expandViewWithAlphaChange(final View v, final int height) {
        Animation expandAnim = this.expandView(v, height);
        // false lets each child keep its own interpolator. Both last 300 ms, so the size change
        // and the fade end together.
        AnimationSet set = new AnimationSet(false);

        set.addAnimation(expandAnim);
        set.addAnimation(this.showView());

        return set;
    }

    /**
     * Show the view
     * 
     * @return
     */
    private Animation showView() {
        Animation a = new AlphaAnimation(0.0f, 1.0f);
        a.setDuration(300);
        return a;
    }

    /**
     * Collapse the view
     * 
     * @param v view to collapse
     * @return
     */
    private Animation collapseView(final View v) {
        // Uses the height measured when the animation is built. For example, 300 px becomes 150 px
        // halfway through.
        final int initialHeight = v.getMeasuredHeight();

        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime,
                Transformation t) {
                if(interpolatedTime == 1) {
                    // The last pixel height is left in place; expandView resets the height to zero
                    // before growing.
                    v.setVisibility(View.GONE);
                }
                else {
                    v.getLayoutParams().height =
                        initialHeight -
                            (int)(initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        anim.setDuration(300);
        return anim;
    }

    /**
     * Collapse the view with alpha change
     * 
     * @param v
     * @return
     */
    private Animation collapseViewWithAlphaChange(final View v) {
        Animation collapseAnim = this.collapseView(v);
        AnimationSet set = new AnimationSet(false);

        set.addAnimation(collapseAnim);
        set.addAnimation(this.hideView());

        return set;
    }

    /**
     * Hide the view
     * 
     * @return
     */
    private Animation hideView() {
        Animation a = new AlphaAnimation(1.0f, 0.0f);
        a.setDuration(300);
        return a;
    }


}
