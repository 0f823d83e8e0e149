/*
 * Drives a property details screen for a host BaseFragment. onCreateView reads the selected
 * listing from the fragment arguments, fills the notes and action bar title, and on first creation
 * adds the slideshow, listing info, action buttons, floor plan, overview, features, leasing info
 * and optional map child fragments in one transaction. A scroll listener on the PDPScrollView
 * swaps the inline action buttons for an overlay copy once the page scrolls past them. Between
 * onResume and onPause a local broadcast receiver routes call, availability and photo selection
 * events to overridable hooks, most of which do nothing here. Subclasses supply the options menu
 * and decide whether the map is shown.
 */
package com.common.delegate;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.ShareActionProvider;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.common.R;
import com.common.activity.BaseActivity;
import com.common.activity.PropertyDetailsContainerActivity;
import com.common.fragment.BaseFragment;
import com.common.fragment.BaseFragmentDelegate;
import com.common.fragment.BasePDPFragment;
import com.common.fragment.pdp.CheckAvailabilityFragment;
import com.common.fragment.pdp.PDPActionButtonsFragment;
import com.common.fragment.pdp.PDPFeaturesFragment;
import com.common.fragment.pdp.PDPFloorPlanSummaryFragment;
import com.common.fragment.pdp.PDPFloorplanListFragment;
import com.common.fragment.pdp.PDPLeasingInfoFragment;
import com.common.fragment.pdp.PDPListingInfoFragment;
import com.common.fragment.pdp.PDPMapFragment;
import com.common.fragment.pdp.PDPOverviewFragment;
import com.common.fragment.pdp.PDPSlideShowFragment;
import com.common.model.ui.UIListing;
import com.common.util.Features;
import com.common.widget.PDPScrollView;

import java.util.ArrayList;

/**
 * Also acts as a text field's editor action listener: onEditorAction saves notes through
 * addNotesAction and hides the soft keyboard.
 */
public abstract class PropertyDetailsFragmentDelegate extends BaseFragmentDelegate implements TextView.OnEditorActionListener {

    /**
     * Action string for local broadcasts this delegate handles; when it carries the selected_photo
     * extra, the slideshow pager jumps to that photo.
     */
    public static final String PropertyDetailsEvent = "PropertyDetailsEvent";
    /**
     * Extra key holding the int page index the slideshow should move to.
     */
    public static final String PropertyDetailsSelectedPhoto = "selected_photo";
    /**
     * Each branch compares the action with one of the strings registered in onResume; a null
     * action matches no branch, so the broadcast is ignored.
     */
    public BroadcastReceiver PropertyDetailsBroadcastListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equals("com.common.fragment.pdp.CallAction")) {
                callInitiatedAction();
            } else if (intent.getAction() != null && intent.getAction().equals("com.common.fragment.pdp.CallConfirmAction")) {
                callConfirmAction();
            } else if (intent.getAction() != null && intent.getAction().equals("com.common.fragment.pdp.CallCancelAction")) {
                callCancelAction();
            } else if (intent.getAction() != null && intent.getAction().equals("com.common.fragment.pdp.CheckAvailabiltyAction")) {
                checkAvailabiltyAction();
            } else if (intent.getAction() != null && intent.getAction().equals(PropertyDetailsEvent)) {
                // Events with this action but without the photo extra are ignored.
                if (intent.getExtras() != null && intent.hasExtra(PropertyDetailsSelectedPhoto)) {
                    PDPSlideShowFragment pdpSlideShowFragment = (PDPSlideShowFragment) fragment.getChildFragmentManager().findFragmentByTag("pdp_slideshow");
                    if (pdpSlideShowFragment != null && pdpSlideShowFragment.getPhotoViewer() != null) {
                        // The adapter is refreshed before the page change so the pager sees the
                        // current photo count; the default of the current item keeps the page
                        // unchanged if the extra is not an int.
                        pdpSlideShowFragment.getPhotoViewer().getAdapter().notifyDataSetChanged();
                        int position = intent.getIntExtra(PropertyDetailsSelectedPhoto, pdpSlideShowFragment.getPhotoViewer().getCurrentItem());
                        pdpSlideShowFragment.getPhotoViewer().setCurrentItem(position);
                    }
                }
            }
        }
    };
    /**
     * Set by getViews during onCreateView; onDestroyView and the scroll logic read it, so it is
     * null before the view exists.
     */
    protected PDPScrollView scrollView;
    protected TextView notesText;
    protected View notesView;

    /**
     * Compared in onActivityResult; only a result with this code and RESULT_OK reaches
     * cameraResultAction.
     */
    public static final int CAMERA_REQUEST_CODE = 1;
    /**
     * the android share provider at the top of the action bar
     */
    private ShareActionProvider mShareActionProvider;
    /**
     * Built anew by actionButtonScrollSetup each time the view is created; it closes over that
     * view's two action button containers.
     */
    private ViewTreeObserver.OnScrollChangedListener onScrollChangedListener;
    /**
     * the menu item for the favorite star
     */
    private MenuItem favoriteMenuItem;
    /**
     * the uiListing for the PDP
     */
    private UIListing uiListing;

    /**
     * Stores the host fragment in the inherited field that every child fragment lookup and
     * activity access goes through.
     */
    public PropertyDetailsFragmentDelegate(BaseFragment fragment) {
        this.fragment = fragment;

    }

    /**
     * Leaves the host fragment to be set through the inherited field before any lifecycle method
     * runs, since those methods dereference it.
     */
    public PropertyDetailsFragmentDelegate() {
        super();
    }

    /**
     * Requires fragment arguments with a selectedUIListing parcelable. The listing is read first
     * because loadNotes, setActionBarTitle and setupPDP all use it.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        uiListing = fragment.getArguments().getParcelable("selectedUIListing");

        // Without this the host fragment never receives onCreateOptionsMenu, so the subclass menu
        // would not appear.
        fragment.setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_property_details, container, false);

        // Must run before loadNotes and the scroll setup, which use the view fields it assigns.
        getViews(view);

        loadNotes();

        setupActionBar();

        setActionBarTitle();

        // On recreation the child fragment manager restores the children itself, so adding them
        // again would duplicate them. On recreation only the scroll listener is attached to the
        // new view.
        if (savedInstanceState==null) {
            setupPDP(view);
        } else {
            actionButtonScrollSetup(view);
        }

        return view;
    }

    /**
     * Subclasses build the action bar menu here; the favorite item and share provider can be kept
     * through their setters below.
     */
    abstract public void onCreateOptionsMenu(Menu menu, MenuInflater inflater);
    /**
     * set up the views
     *
     * @param view the main fragment's view
     */
    protected void getViews(View view) {
        // An override must still assign these three fields, because loadNotes, onDestroyView and
        // the scroll listener dereference them.
        notesText = (TextView) view.findViewById(R.id.pdp_notes_text);
        scrollView = (PDPScrollView) view.findViewById(R.id.pdp_scrollview);
        notesView = view.findViewById(R.id.pdp_notes_container);
    }

    /**
     * init the action bar back arrow
     */
    protected void setupActionBar() {
        // The host activity must be a BaseActivity with a support action bar, otherwise this cast
        // or the calls below throw.
        ActionBar actionBar = ((BaseActivity) getFragment().getActivity()).getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowCustomEnabled(false);
    }

    /**
     * Adds the uiListing name and city, state, zip to the action bar
     */
    protected void setActionBarTitle() {
        // Subtitle example: city Springfield, state IL, zip 62701 gives "Springfield, IL 62701";
        // with no zip but city and state it gives "Springfield, IL"; with neither the subtitle is
        // left as it was.
        if (fragment.getActivity() instanceof BaseActivity) {
            ((BaseActivity) fragment.getActivity()).getSupportActionBar().setTitle(uiListing.getName());
            if (uiListing.getZip() != null) {
                ((BaseActivity) fragment.getActivity()).getSupportActionBar().setSubtitle(uiListing.getCity() + ", " + uiListing.getState() + " " + uiListing.getZip());
            } else if (uiListing.getCity() != null && uiListing.getState() != null) {
                ((BaseActivity) fragment.getActivity()).getSupportActionBar().setSubtitle(uiListing.getCity() + ", " + uiListing.getState());
            }
        }
    }

    /**
     * add pdp action bar listener
     */
    public void onResume() {
        // Registered here and removed in onPause, so broadcasts only reach the delegate while the
        // screen is in the foreground.
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("com.common.fragment.pdp.CallAction");
        mIntentFilter.addAction("com.common.fragment.pdp.CallConfirmAction");
        mIntentFilter.addAction("com.common.fragment.pdp.CallCancelAction");
        mIntentFilter.addAction("com.common.fragment.pdp.CheckAvailabiltyAction");
        mIntentFilter.addAction(PropertyDetailsEvent);
        // LocalBroadcastManager delivers only intents sent inside this app process.
        LocalBroadcastManager.getInstance(getFragment().getActivity()).registerReceiver(PropertyDetailsBroadcastListener, mIntentFilter);
    }

    /**
     * remove the pdp action bar listener
     */
    public void onPause() {
        // Must pair with the registration in onResume; the same receiver instance is used for
        // both.
        LocalBroadcastManager.getInstance(getFragment().getActivity()).unregisterReceiver(PropertyDetailsBroadcastListener);
    }

    /**
     * remove the on scroll listener that adds/removes the action buttons fragment
     */
    public void onDestroyView() {
        // Detaching the listener stops scroll events from touching the containers of a view that
        // is being destroyed.
        scrollView.setCustomOnScrollChangedListener(null);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is handled: notes are saved through the hook, the activity finishes,
        // and true is returned; every other key returns false.
        boolean consumedEvent = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            addNotesAction();
            fragment.getActivity().finish();
            consumedEvent = true;
        }
        return consumedEvent;
    }


    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumedEvent = false;
        switch (item.getItemId()) {
            // The Up arrow finishes the activity but, unlike the back key, does not call
            // addNotesAction first.
            case android.R.id.home:
                fragment.getActivity().finish();
                consumedEvent = true;
                break;
        }
        return consumedEvent;
    }

    /**
     * Empty hook for subclasses, called when the rent service connects.
     */
    public void onRentServiceConnected() {

    }

    public void setupPDP(View view) {
        // All children go into one transaction; the tags passed to replace are the ones the finder
        // methods and this method look up.
        FragmentTransaction ft = fragment.getChildFragmentManager().beginTransaction();
        PDPSlideShowFragment pdpSlideShowFragment = (PDPSlideShowFragment) fragment.getChildFragmentManager().findFragmentByTag("pdp_slideshow");
        if (pdpSlideShowFragment == null) {
            PDPSlideShowFragment pdpSlideShowFragment1 = new PDPSlideShowFragment();
            pdpSlideShowFragment1.setArguments(getFragment().getArguments());
            ft.replace(R.id.pdp_slideShowFragment, pdpSlideShowFragment1, "pdp_slideshow");
        }

        PDPListingInfoFragment listingInfoFragment = (PDPListingInfoFragment) fragment.getChildFragmentManager().findFragmentByTag("pdp_listing_info");
        if (listingInfoFragment == null) {
            listingInfoFragment = new PDPListingInfoFragment();
            ft.replace(R.id.pdp_listingInfoFragment, listingInfoFragment);
        }
        listingInfoFragment.setArguments(getFragment().getArguments());

        PDPActionButtonsFragment actionButtonsFragment = (PDPActionButtonsFragment) fragment.getChildFragmentManager().findFragmentByTag("pdp_action_buttons");
        if (actionButtonsFragment == null) {
            actionButtonsFragment = new PDPActionButtonsFragment();
            ft.replace(R.id.pdp_actionButtonsFragment, actionButtonsFragment, "pdp_action_buttons");
            // Only a new fragment takes arguments; one found by its tag is already active.
            actionButtonsFragment.setArguments(getFragment().getArguments());
        }

        PDPActionButtonsFragment actionButtonsFragmentOverlay = (PDPActionButtonsFragment) fragment.getChildFragmentManager().findFragmentByTag("pdp_action_buttons_overlay");
        if (actionButtonsFragmentOverlay == null) {
            actionButtonsFragmentOverlay = new PDPActionButtonsFragment();
            ft.replace(R.id.pdp_actionButtonsFragmentOverlay, actionButtonsFragmentOverlay);
        }
        actionButtonsFragmentOverlay.setArguments(getFragment().getArguments());

        // The feature flag chooses which fragment fills the shared floor plan container, the
        // summary or the full list.
        if (Features.getInstance(getFragment().getActivity()).isFEATURE_BROKEN_OUT_FLOOR_PLANS()) {
            PDPFloorPlanSummaryFragment floorplanSummaryFragment = (PDPFloorPlanSummaryFragment) fragment.getChildFragmentManager().findFragmentByTag("pdp_floorplan_summary");
            if (floorplanSummaryFragment == null) {
                PDPFloorPlanSummaryFragment floorplanSummaryFragment1 = new PDPFloorPlanSummaryFragment();
                floorplanSummaryFragment1.setArguments(getFragment().getArguments());
                ft.replace(R.id.pdp_floorplanFragment, floorplanSummaryFragment1, "pdp_floorplan_summary");
            }
        } else {
            PDPFloorplanListFragment floorplanFragment = (PDPFloorplanListFragment) fragment.getChildFragmentManager().findFragmentByTag("pdp_floorplan");
            if (floorplanFragment == null) {
                PDPFloorplanListFragment floorplanFragment1 = new PDPFloorplanListFragment();
                floorplanFragment1.setArguments(getFragment().getArguments());
                ft.replace(R.id.pdp_floorplanFragment, floorplanFragment1, "pdp_floorplan");
            }
        }

        PDPOverviewFragment overviewFragment = (PDPOverviewFragment) fragment.getChildFragmentManager().findFragmentByTag("pdp_overview");
        if (overviewFragment == null) {
            overviewFragment = new PDPOverviewFragment();
            ft.replace(R.id.pdp_overviewFragment, overviewFragment, "pdp_overview");
            // Only a new fragment takes arguments; one found by its tag is already active.
            overviewFragment.setArguments(getFragment().getArguments());
        }

        PDPFeaturesFragment featuresFragment = (PDPFeaturesFragment) fragment.getChildFragmentManager().findFragmentByTag("pdp_features");
        if (featuresFragment == null) {
            featuresFragment = new PDPFeaturesFragment();
            ft.replace(R.id.pdp_featuresFragment, featuresFragment);
        }
        featuresFragment.setArguments(getFragment().getArguments());

        PDPLeasingInfoFragment leasingInfoFragment = (PDPLeasingInfoFragment) fragment.getChildFragmentManager().findFragmentByTag("pdp_leasing_info");
        if (leasingInfoFragment == null) {
            leasingInfoFragment = new PDPLeasingInfoFragment();
            ft.replace(R.id.pdp_leasingInfoFragment, leasingInfoFragment);
        }
        leasingInfoFragment.setArguments(getFragment().getArguments());

        // The map container stays empty on Kindle devices or when the subclass returns false from
        // shouldDisplayMap.
        if (!Features.isKindle() && shouldDisplayMap()) {
            PDPMapFragment mapFragment = (PDPMapFragment) fragment.getChildFragmentManager().findFragmentByTag("pdp_map");
            if (mapFragment == null) {
                mapFragment = new PDPMapFragment();
                ft.replace(R.id.pdp_mapFragment, mapFragment);
            }
            mapFragment.setArguments(getFragment().getArguments());
        }

        // Commit only when something was added; the commit is scheduled, so new children are not
        // attached yet when this method returns.
        if (!ft.isEmpty()) {
            ft.commit();
        }

        // Syncs the favorite flag with the rent service's cached badge list, matched by indexOf
        // and so by UIListing equality. Example: if the listing sits at index 3 with favorite
        // true, true is copied; if it is absent, or the bundle or list is missing, favorite
        // becomes false. With no activity or service the flag stays unchanged.
        if (fragment.getActivity() != null && ((BaseActivity) fragment.getActivity()).getRentService() != null) {
            Bundle listingBadgesOperationBundle = ((BaseActivity) fragment.getActivity()).getRentService().getGetListingBadgesOperationBundle();
            if (listingBadgesOperationBundle != null && listingBadgesOperationBundle.getParcelableArrayList("uiListings") != null) {
                ArrayList<UIListing> uiListings = listingBadgesOperationBundle.getParcelableArrayList("uiListings");
                int index = uiListings.indexOf(uiListing);
                if (index == -1) {
                    uiListing.setFavorite(false);
                } else {
                    UIListing existingUIListing = uiListings.get(index);
                    uiListing.setFavorite(existingUIListing.isFavorite());
                }
            } else {
                uiListing.setFavorite(false);
            }
        }

        // Runs after the transaction so the listener is attached on first creation just as it is
        // on recreation.
        actionButtonScrollSetup(view);
    }

    protected void loadNotes() {
        // If notes are supported but the listing has none, the text keeps its layout default; if
        // notes are unsupported the whole container is hidden.
        if (uiListing.isNotesSupported()) {
            if (uiListing.isHasNotes()) {
                notesText.setText(uiListing.getNotes());
            }
        } else {
            notesView.setVisibility(View.GONE);
        }
    }

    /**
     * Sets up the scroll listener that swaps the pdp action buttons
     * with their overlay copy.
     *
     * @param view the main fragment's view
     */
    private void actionButtonScrollSetup(View view) {
        // Both containers live in the inflated layout; the overlay is the pinned copy shown once
        // the inline buttons scroll out of view.
        final FrameLayout pdpActionButtonsFragment = (FrameLayout) view.findViewById(R.id.pdp_actionButtonsFragment);
        final FrameLayout pdpActionButtonsFragmentOverlay = (FrameLayout) view.findViewById(R.id.pdp_actionButtonsFragmentOverlay);

        // if the action bar is fading adjust the top padding so it's positioned correctly
        if (Features.getInstance(getFragment().getActivity()).isFEATURE_FADING_ACTION_BAR()) {
            // With a fading action bar the overlay is pushed down by the bar's height so the
            // pinned buttons are not drawn beneath it.
            pdpActionButtonsFragmentOverlay.setPadding(
                    0,
                    ((BaseActivity) getFragment()
                            .getActivity())
                            .getSupportActionBar()
                            .getHeight(),
                    0,
                    0);
        }

        onScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
            // Scroll threshold in pixels, computed lazily on the first scroll event, once layout
            // has given the container its position; 0 means not yet computed, so a threshold that
            // comes out as 0 is recomputed on every event.
            private int actionButtonsViewScrollingPosition;

            public void onScrollChanged() {
                if (actionButtonsViewScrollingPosition == 0) {
                    actionButtonsViewScrollingPosition = pdpActionButtonsFragment.getTop();
                    // if the action bar is fading adjust the scroll position so the scrolling second action bar shows up at the right time
                    if (Features.getInstance(getFragment().getActivity()).isFEATURE_FADING_ACTION_BAR()) {
                        // Example: container top 600 and action bar height 56 give a threshold of
                        // 544, so the overlay appears 56 pixels earlier, as the buttons reach the
                        // bar's bottom edge.
                        actionButtonsViewScrollingPosition -=
                                ((BaseActivity) getFragment()
                                        .getActivity())
                                        .getSupportActionBar()
                                        .getHeight();
                    }

                    // cancel the slide show for the pdp
                    if (getPDPSlideShowFragment() != null) {
                        // The slideshow is cancelled in the same step that computes the threshold,
                        // so normally only on the first scroll.
                        getPDPSlideShowFragment().cancelSlideshow();
                    }
                }

                // adjust the pdp action buttons views
                if (getScrollView().getScrollY() >= actionButtonsViewScrollingPosition) {
                    pdpActionButtonsFragmentOverlay.setVisibility(View.VISIBLE);
                    pdpActionButtonsFragment.setVisibility(View.INVISIBLE);
                } else if (getScrollView().getScrollY() < actionButtonsViewScrollingPosition) {
                    pdpActionButtonsFragment.setVisibility(View.VISIBLE);
                    pdpActionButtonsFragmentOverlay.setVisibility(View.INVISIBLE);
                }
            }
        };
        // Uses the PDPScrollView's own listener hook, which onDestroyView clears by passing null.
        scrollView.setCustomOnScrollChangedListener(onScrollChangedListener);
    }

    public Intent getDefaultSharingIntent() {
        // Subclasses override this to supply the intent that shareAction starts.
        return null;
    }

    /**
     * Empty hook for saving notes; called by the back key and by the editor action handler.
     */
    public void addNotesAction() {

    }

    public void addPhotosAction() {
        // The slideshow is stopped so it does not advance while the user adds photos.
        if (getPDPSlideShowFragment() != null) {
            getPDPSlideShowFragment().cancelSlideshow();
        }
    }

    public void shareAction() {
        // Starts whatever getDefaultSharingIntent returns, so sharing needs a subclass that
        // supplies an intent.
        getFragment().getActivity().startActivity(getDefaultSharingIntent());
    }

    /**
     * Empty hook for subclasses, reached only through onActivityResult with the camera code and
     * RESULT_OK.
     */
    public void cameraResultAction() {

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CAMERA_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            cameraResultAction();
        }
    }

    /**
     * Empty hook reached from the CallAction broadcast.
     */
    public void callInitiatedAction() {

    }

    /**
     * Empty hook reached from the CallConfirmAction broadcast.
     */
    public void callConfirmAction() {

    }

    /**
     * Empty hook reached from the CallCancelAction broadcast.
     */
    public void callCancelAction() {

    }

    public void checkAvailabiltyAction() {

        // Fresh arguments carry the current listing, including any favorite flag set in setupPDP,
        // rather than the original fragment arguments.
        Bundle arguments = new Bundle();
        arguments.putParcelable("selectedUIListing", uiListing);

        CheckAvailabilityFragment checkAvailabilityFragment = new CheckAvailabilityFragment();
        checkAvailabilityFragment.setArguments(arguments);

        ((PropertyDetailsContainerActivity) getFragment().getActivity()).switchFragment(checkAvailabilityFragment, "CheckAvailabilityFragment");
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
        boolean consumed = false;
        // the key event is null when the editor action comes from the soft keyboard
        if ((actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) && (keyEvent == null || !keyEvent.isShiftPressed())) {
            addNotesAction();

            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard using the text field's window token once the notes are saved.
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            consumed = true;
        }
        // Returning false lets the text field apply its default behavior for the key or action.
        return consumed;
    }

    /**
     * Defines if the uiListing map should be shown or not
     *
     * @return true if the map should be shown, false if not
     */
    public abstract boolean shouldDisplayMap();

    /**
     * Returns the listing read in onCreateView or the last one passed to setUiListing.
     */
    public UIListing getUiListing() {
        return uiListing;
    }

    public void setUiListing(UIListing uiListing) {
        // Replaces the listing used by notes, the favorite sync and checkAvailabiltyAction; views
        // already filled are not refreshed.
        this.uiListing = uiListing;
    }

    public PDPOverviewFragment getOverviewFragment() {
        // Returns the child tagged pdp_overview, or null before the transaction has run or when no
        // such child exists.
        PDPOverviewFragment overviewFragment = (PDPOverviewFragment) fragment.getChildFragmentManager().findFragmentByTag("pdp_overview");
        if (overviewFragment != null) {
            return overviewFragment;
        }
        return null;
    }

    public void setFavoriteMenuItem(MenuItem favoriteMenuItem) {
        // Kept for subclasses, usually set while building the options menu; this class never reads
        // it.
        this.favoriteMenuItem = favoriteMenuItem;
    }

    public MenuItem getFavoriteMenuItem() {
        return favoriteMenuItem;
    }

    public PDPSlideShowFragment getPDPSlideShowFragment() {
        // Null until the first transaction commits; callers such as the scroll listener and
        // addPhotosAction check for null.
        PDPSlideShowFragment pdpSlideShowFragment = (PDPSlideShowFragment) fragment.getChildFragmentManager().findFragmentByTag("pdp_slideshow");
        if (pdpSlideShowFragment != null) {
            return pdpSlideShowFragment;
        }
        return null;
    }

    public PDPActionButtonsFragment getActionButtonsFragment() {
        // Looks up the inline buttons only; the overlay copy is a separate child fragment.
        PDPActionButtonsFragment actionButtonsFragment = (PDPActionButtonsFragment) fragment.getChildFragmentManager().findFragmentByTag("pdp_action_buttons");
        if (actionButtonsFragment != null) {
            return actionButtonsFragment;
        }
        return null;
    }

    public TextView getNotesText() {
        return notesText;
    }

    /**
     * Empty hook; this delegate saves no state of its own.
     */
    public void onSaveInstanceState(Bundle outState) {

    }

    public ShareActionProvider getmShareActionProvider() {
        // Held only for subclasses; this class never sets or uses the provider itself.
        return mShareActionProvider;
    }

    public void setmShareActionProvider(ShareActionProvider mShareActionProvider) {
        this.mShareActionProvider = mShareActionProvider;

    }

    public PDPScrollView getScrollView() {
        return scrollView;
    }

    public void populateChildren(UIListing uiListing) {
        // Marks the listing as viewed and stores it through the rent service when both exist; a
        // null listing skips this step but is still passed to each child below.
        if (((BaseActivity) fragment.getActivity()).getRentService() != null && uiListing != null) {
            ((BaseActivity) fragment.getActivity()).getRentService().setUIListingViewed(uiListing.getPropertyId());
            ((BaseActivity) fragment.getActivity()).getRentService().insertOrUpdateViewedUIListing(uiListing);

        }
        // Every child fragment gets the same listing, so they refresh together from one call.
        FragmentManager fm = getFragment().getChildFragmentManager();
        // Every child fragment here must be a BasePDPFragment, or the cast fails. Children that a
        // re-created view replaced leave empty slots in the list.
        for (Fragment frag : fm.getFragments()) {
            if (frag != null)
            ((BasePDPFragment) frag).populate(uiListing);
        }

    }
}
