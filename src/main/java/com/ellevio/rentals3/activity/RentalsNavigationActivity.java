package com.ellevio.rentals3.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.common.activity.BaseActivity;
import com.common.fragment.BaseFragment;
import com.common.fragment.settings.SettingsFragment;
import com.common.model.ui.UIListing;
import com.common.util.Features;
import com.common.util.analytic.PRMAnalyticsManager;
import com.comscore.analytics.comScore;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.ellevio.rentals3.R;
import com.ellevio.rentals3.fragment.info.MoreInfoFragment;
import com.ellevio.rentals3.fragment.myrentals.MyRentalsFragment;
import com.ellevio.rentals3.fragment.navigation.RentalsNavigationDrawerFragment;
import com.ellevio.rentals3.fragment.search.RentalsSearchFragment;
import com.ellevio.rentals3.util.RentalsAnalyticsManager;
import com.ellevio.rentals3.util.RentalsNavigationItem;

/**
 * The Navigation Activity for the app which hosts the navigation drawer and the Search, Favorites, More Info and Settings fragments
 */

public class RentalsNavigationActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private String mTitle;

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;

    private Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation_drawer);

        // Removes the window's default background so it is not drawn beneath the layout's content.
        getWindow().setBackgroundDrawable(null);

        // Initialize all the analytic constants that we need to use for tracking the app.
        RentalsAnalyticsManager.init();

        // Track the first launch of this version of the app.
        if (PRMAnalyticsManager.getInstance(this.getApplicationContext()).isFirstLaunchOfThisVersion()) {
            RentalsAnalyticsManager.fire(this, RentalsAnalyticsManager.RentalsAnalyticConstant.firstRunOfApp);
        }

        initRentalsNavigation();

        processNavigationEvents();

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // track this UI listing in our DB.
        IntentFilter filter = new IntentFilter();
        filter.addAction("UIListingAdapterFavorite");
        filter.addAction("UIListingAdapterUpdateFavorite");

        // Registered in onResume and unregistered in onPause. Favorite broadcasts sent while the
        // activity is paused are not handled here.
        LocalBroadcastManager.getInstance(this).registerReceiver(mUIListingAdapterFavoritesReceiver, filter);

        // Turn on ComScore
        comScore.onEnterForeground();

        // Kindle devices skip the Google Play services check.
        if (!Features.isKindle()) {
            //Make sure Google Services is Available
            int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
            // Only these four statuses show a dialog. Success and any other status show nothing.
            // The check runs on every resume, so the dialog can appear again each time.
            switch (status) {
                case ConnectionResult.SERVICE_MISSING:
                case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                case ConnectionResult.SERVICE_DISABLED:
                case ConnectionResult.SERVICE_INVALID:
                    // Get the error dialog from Google Play services
                    Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(status, this, 0);

                    // If Google Play services can provide an error dialog
                    if (errorDialog != null) {
                        errorDialog.show();
                    }
                    break;
            }
        }

        // The listener is attached on every resume. Drawer item clicks reach onItemClick only once
        // the drawer fragment has been found here.
        RentalsNavigationDrawerFragment mNavigationDrawerFragment = getNavigationDrawerFragment();
        if (mNavigationDrawerFragment != null) {
            mNavigationDrawerFragment.setOnItemClickListener(this);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // track this UI listing in our DB.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mUIListingAdapterFavoritesReceiver);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toggle is updated on configuration changes that do not recreate the activity.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }


    /* Called whenever we call invalidateOptionsMenu() */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Kept so onDrawerOpened can clear the menu items.
        this.menu = menu;
        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Let the fragment shown in the content frame handle the key event first.
        FragmentManager fm = getSupportFragmentManager();
        Fragment navigationContentFragment = fm.findFragmentById(R.id.navigation_content_frame);
        // Only a BaseFragment in the content frame gets the key event first. When it reports the
        // event as unhandled, the event passes to the activity's default handling.
        if (navigationContentFragment != null && navigationContentFragment instanceof BaseFragment) {
            boolean isEventHandled = ((BaseFragment) navigationContentFragment).onKeyDown(keyCode, event);
            if (!isEventHandled) {
                return super.onKeyDown(keyCode, event);
            } else {
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);

    }

    /**
     * Init menu drawer for the activity with the menu and content
     */
    public void initRentalsNavigation() {

        // Get the title from resources
        mTitle = getResources().getString(RentalsNavigationItem.values()[0].titleResource);

        // Initialize the Menu Drawer
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Hook up ActionBarToggle +  Drawer
        mDrawerToggle = new ActionBarDrawerToggle(
                this, mDrawerLayout, R.drawable.ic_drawer, //icon
                R.string.drawer_open, R.string.drawer_close) {//description(accessibility)

            /**
             * Called when a drawer has settled in a completely closed state
             */
            public void onDrawerClosed(View view) {
                // Set the title to the current fragment
                if (!mTitle.equals(getString(RentalsNavigationItem.values()[0].titleResource))) {
                    getSupportActionBar().setTitle(mTitle);
                }else{
                    // The current fragment is search, so let it set its own title and actions
                    RentalsSearchFragment sf = (RentalsSearchFragment)getSupportFragmentManager().findFragmentByTag("search");
                    if (sf != null){
                        sf.updateActionBarActionsAndTitleSubtitle();
                    }
                }

                // Force the menu to refresh
                // @see onPrepareOptionsMenu()
                invalidateOptionsMenu();

            }

            /**
             * Called when a drawer has settled in a completely open state
             */
            public void onDrawerOpened(View drawerView) {
                // Update the title and close any ABS items
                getSupportActionBar().setTitle(getString(R.string.rentals_app_name));
                getSupportActionBar().setSubtitle(null);
                // menu is only assigned in onPrepareOptionsMenu, so this relies on the options
                // menu having been prepared before the drawer first opens. The items come back
                // when onDrawerClosed calls invalidateOptionsMenu.
                menu.clear();
            }

        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // Place the Navigation fragment inside the Drawer
        if (getNavigationDrawerFragment() == null) {
            RentalsNavigationDrawerFragment drawerFragment = new RentalsNavigationDrawerFragment();
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // This tag must match the one used by getNavigationDrawerFragment.
            ft.replace(R.id.navigation_drawer_content, drawerFragment, "navigation_drawer");
            ft.commit();
        }
    }


    @Override
    public void onRentServiceConnected() {

        // The service connection is forwarded only to tab fragments that already exist. These tags
        // must match the ones used in selectAGDrawerItem.
        RentalsSearchFragment searchFragment = (RentalsSearchFragment) getSupportFragmentManager().findFragmentByTag("search");
        if (searchFragment != null) {
            searchFragment.onRentServiceConnected();
        }

        MyRentalsFragment myRentalsFragment = (MyRentalsFragment) getSupportFragmentManager().findFragmentByTag("favorites");
        if (myRentalsFragment != null) {
            myRentalsFragment.onRentServiceConnected();
        }

        MoreInfoFragment moreInfoFragment = (MoreInfoFragment) getSupportFragmentManager().findFragmentByTag("more_info");
        if (moreInfoFragment != null) {
            moreInfoFragment.onRentServiceConnected();
        }

        SettingsFragment settingsFragment = (SettingsFragment) getSupportFragmentManager().findFragmentByTag("settings");
        if (settingsFragment != null) {
            settingsFragment.onRentServiceConnected();
        }

    }


    @Override
    public void onBackPressed() {
        // If only one entry is left on the back stack, then exit the app
        int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
        // A count of 1 means only the initial tab selection is on the stack. Popping it would
        // leave the content frame empty, so the activity finishes instead.
        if (backStackCount == 1){
            finish();
        } else{
            super.onBackPressed();
        }
    }

    /**
     * The drawer item click events are handled here
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {

        selectAGDrawerItem(position);

       // The drawer closes 25 ms after the click, on a later pass of the main thread, once the
       // fragment replacement above has been committed.
       new Handler().postDelayed(new Runnable() {

                                  @Override
                                  public void run() {
                                      // The view passed here must be the drawer child of
                                      // mDrawerLayout.
                                      mDrawerLayout.closeDrawer(findViewById(R.id.navigation_drawer_content));
                                  }
                              }
               , 25

       );
    }


    /**
     * Logic to show the correct fragment: Search, MyRentals, MoreInfo, Settings, etc
     */
    public void processNavigationEvents() {
        // By default, set our initial fragment to be search
        int position = RentalsNavigationItem.Search.ordinal();

        SharedPreferences rentServicePreferences = getSharedPreferences("RentServicePrefs", MODE_PRIVATE);
        // The last tab is stored as its displayed title, not its position. If the saved string
        // matches none of the current resource titles, for example after a language change, or if
        // nothing was saved, Search is shown.
        String title = rentServicePreferences.getString("lastSelectedTab", getResources().getString(RentalsNavigationItem.Search.titleResource));

        if (title.equals(getResources().getString(RentalsNavigationItem.Search.titleResource))) {
            position = RentalsNavigationItem.Search.ordinal();
        } else if (title.equals(getResources().getString(RentalsNavigationItem.Favorites.titleResource))) {
            position = RentalsNavigationItem.Favorites.ordinal();
        } else if (title.equals(getResources().getString(RentalsNavigationItem.Info.titleResource))) {
            position = RentalsNavigationItem.Info.ordinal();
        } else if (title.equals(getResources().getString(RentalsNavigationItem.Settings.titleResource))) {
            position = RentalsNavigationItem.Settings.ordinal();
        }
        selectAGDrawerItem(position);
    }


    /**
     * Function for Menu Drawer : Select an item from the Menu Drawer
     *
     * @param position
     */
    public void selectAGDrawerItem(int position) {
        // The plain Fragment and the "unknown" tag are kept only for positions outside 0 to 3.
        Fragment fragment = new Fragment();
        String fragmentTag = "unknown";

        switch (position) {

            // The case numbers are treated as RentalsNavigationItem ordinals, since
            // processNavigationEvents passes ordinal() values and the title below is read with
            // values()[position]. Reordering that enum would pair one tab's fragment with another
            // tab's title.
            case 0: {
                fragmentTag = "search";
                fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
                if (fragment == null) {
                    fragment = new RentalsSearchFragment();
                }
                break;
            }

            case 1:
                fragmentTag = "favorites";
                fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
                if (fragment == null) {
                    fragment = new MyRentalsFragment();
                }
                break;

            case 2:
                fragmentTag = "more_info";
                fragment = (MoreInfoFragment) getSupportFragmentManager().findFragmentByTag(fragmentTag);
                if (fragment == null) {
                    fragment = new MoreInfoFragment();
                }
                break;

            case 3:
                fragmentTag = "settings";
                fragment = (SettingsFragment) getSupportFragmentManager().findFragmentByTag(fragmentTag);
                if (fragment == null) {
                    fragment = new SettingsFragment();
                }
                break;


            default:
                break;

        }


        // Check to see if our current tab and the one we want to select are the same, if they are then don't repick
        Fragment f1Temp = getSupportFragmentManager().findFragmentById(R.id.navigation_content_frame);
        // This is a reference comparison. Selecting the tab already in the content frame commits
        // nothing, so it adds no back stack entry.
        if (fragment != f1Temp) {

            // No replacement is committed while the activity is finishing.
            if (!isFinishing()) {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();

                ft.replace(R.id.navigation_content_frame, fragment, fragmentTag);
                // Every tab switch adds one entry, including the first selection made from
                // onCreate. For example: launch on Search (count 1), open Settings (count 2), Back
                // returns to Search (count 1), and Back again finishes the activity.
                ft.addToBackStack(null);
                ft.commit();

                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) { // Backup or restore the search map view on older Android versions
                    checkMapRestoration(fragment); // call before mTitle is reset
                }

                // Update selected item title
                if (position == 0) {
                    mTitle = getResources().getString(RentalsNavigationItem.values()[position].titleResource);

                    // commit() is asynchronous. A search fragment created just above is not yet
                    // findable by tag here, so on a first selection this call is skipped.
                    RentalsSearchFragment sf = (RentalsSearchFragment)getSupportFragmentManager().findFragmentByTag("search");
                    if (sf != null){
                        sf.updateActionBarActionsAndTitleSubtitle();
                    }
                } else {
                    mTitle = getResources().getString(RentalsNavigationItem.values()[position].titleResource);
                    getSupportActionBar().setTitle(mTitle);
                }

                // Need to properly discern which fragment is being shown later on
                setLastKnownFragment(fragment, mTitle);
            }
        }
    }


    /**
     * If coming out of search or MyRents into a different tab (e.g More Info, Settings), then we want to preserve the state of the
     * map and save down its map dimensions so we can restore them later.
     *
     * @param fragment
     */
    private void checkMapRestoration(Fragment fragment) {
        // We hit a button and are saving search's dimensions. should save it down
        // for now we assume only 2 fragments
        Fragment search = getSupportFragmentManager().findFragmentByTag("search");
        Fragment myPlaces = getSupportFragmentManager().findFragmentByTag("favorites");
        boolean restoreSearchMap = false;

        // If the target is neither search nor favorites, restoreSearchMap stays false and the map
        // is backed up.
        if (fragment == search) {
            restoreSearchMap = true; // we are staying with search and not backing it up
        } else if (fragment == myPlaces) {
            restoreSearchMap = false; // we are taking it away from myrents, so backup
        }

        // Nothing is backed up or restored when the search fragment or its map fragment does not
        // exist.
        if (search != null && ((RentalsSearchFragment) search).getMapFragment() != null) {
            if (restoreSearchMap) { // going back to search, so restore the map view
                ((RentalsSearchFragment) search).getMapFragment().restoreMapView();
            } else { // we are changing out of the fragment to something else than this (MyRents or info, or settings), so back it up.
                ((RentalsSearchFragment) search).getMapFragment().backupMapView();
            }
        }

    }



    // Private functions for easy access to info fragments

    private RentalsNavigationDrawerFragment getNavigationDrawerFragment() {
        return ((RentalsNavigationDrawerFragment) getSupportFragmentManager().findFragmentByTag("navigation_drawer"));
    }


    /*******************************************************************************************/

    // Receiver to check if a Favorite status is changed or updated
    private BroadcastReceiver mUIListingAdapterFavoritesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents without an action match neither branch and are ignored. So are intents
            // without a "selectedUIListing" extra.
            if (intent.getAction() != null && intent.getAction().equals("UIListingAdapterFavorite")) {
                if (intent.hasExtra("selectedUIListing")) {
                        getRentService().setUIListingFavorite((UIListing) intent.getParcelableExtra("selectedUIListing"));
                }
            } else if (intent.getAction() != null && intent.getAction().equals("UIListingAdapterUpdateFavorite")) {
                if (intent.hasExtra("selectedUIListing")) {
                    UIListing uiListing = (UIListing) intent.getParcelableExtra("selectedUIListing");
                    getRentService().insertOrUpdateFavoritedUIListing(uiListing, uiListing.isFavorite());
                }
            }
        }
    };

}
