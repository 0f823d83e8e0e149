/*
 * Robolectric tests for My Rentals, which lists a user's stored listings under the Favorites,
 * Viewed and Contacted tabs. Tests first mark listings from search results or details. They then
 * wait through awaitStored until both MyRentalsManager and the rent service's listing-badges
 * bundle hold the flag. Only then do they open My Rentals from the navigation list, select a tab
 * with tab and read its cards or empty text with shown. Some tests reopen the app to check that
 * the chosen tab and the map or list mode are kept.
 */
package com.ellevio.rentals3.myrentals;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.app.AlertDialog;
import android.widget.TextView;

import com.common.activity.PropertyDetailsContainerActivity;
import com.common.fragment.myproperties.MyPropertiesListFragment;
import com.common.model.ui.UIListing;
import com.common.widget.stickyheader.stickylistview.StickyListHeadersListView;
import com.ellevio.rentals3.R;
import com.ellevio.rentals3.activity.RentalsNavigationActivity;
import com.ellevio.rentals3.fragment.myrentals.MyRentalsFragment;
import com.ellevio.rentals3.fragment.myrentals.MyRentalsTabFragment;
import com.ellevio.rentals3.model.rentals.data.MyRentalsManager;
import com.ellevio.rentals3.support.App;
import com.ellevio.rentals3.support.Device;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class MyRentalsTest {

    /**
     * Item 1 of the navigation list opens My Rentals, while item 0, used elsewhere in these tests,
     * goes back to search; after idle the fragment is found by its TAG.
     */
    private static MyRentalsFragment openMyRentals(RentalsNavigationActivity activity) {
        ((StickyListHeadersListView) activity.findViewById(R.id.navigation_list)).performItemClick(null, 1, 1);
        Device.idle();
        return (MyRentalsFragment) activity.getSupportFragmentManager().findFragmentByTag(MyRentalsFragment.TAG);
    }

    private static ViewPager pager(MyRentalsFragment myRentals) {
        return (ViewPager) myRentals.getView().findViewById(R.id.my_rentals_pager);
    }

    /**
     * Selects the page first so the pager creates it, then obtains the tab fragment at that
     * position from the adapter.
     */
    private static MyRentalsTabFragment tab(MyRentalsFragment myRentals, int position) {
        ViewPager pager = pager(myRentals);
        pager.setCurrentItem(position);
        Device.idle();
        return (MyRentalsTabFragment) pager.getAdapter().instantiateItem(pager, position);
    }

    /** The names on the tab's cards, or its "none" text when it has none. */
    private static List<String> shown(MyRentalsTabFragment tab) {
        MyPropertiesListFragment list = tab.getListFragment();
        StickyListHeadersListView listView = (StickyListHeadersListView) list.getView().findViewById(R.id.results_list);
        List<String> shown = new ArrayList<String>();
        // The adapter can be null before the tab has loaded, which yields an empty list rather
        // than an exception.
        if (listView.getAdapter() != null) {
            for (int i = 0; i < listView.getAdapter().getCount(); i++) {
                shown.add(((UIListing) listView.getAdapter().getItem(i)).getName());
            }
        }
        TextView empty = (TextView) list.getView().findViewById(R.id.results_list_empty_view);
        // The empty text is added only when there are no rows and it is on screen, so a one-string
        // result is either a single card name or the tab's "none" message.
        if (shown.isEmpty() && empty.isShown()) {
            shown.add(empty.getText().toString());
        }
        return shown;
    }

    /** Waits until My Rentals holds the flag for the listing, both stored and in the service's badges. */
    private static void awaitStored(final RentalsNavigationActivity activity, final String id, final String flag) throws Exception {
        Device.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                UIListing stored = MyRentalsManager.getInstance().getUIListing("anonymous", id);
                // Both stores must agree: the stored row must carry the flag, and the badges
                // bundle must exist, contain a listing equal to the row and carry the flag on that
                // copy; contains and indexOf match by UIListing's own equality.
                if (stored == null || !has(stored, flag) || activity.getRentService().getGetListingBadgesOperationBundle() == null) {
                    return false;
                }
                ArrayList<UIListing> badges = activity.getRentService().getGetListingBadgesOperationBundle().getParcelableArrayList("uiListings");
                return badges.contains(stored) && has(badges.get(badges.indexOf(stored)), flag);
            }
        });
    }

    private static boolean has(UIListing listing, String flag) {
        // Any string other than "favorite" or "called" is read as viewed, so "viewed" checks
        // isViewed.
        return flag.equals("favorite") ? listing.isFavorite() : flag.equals("called") ? listing.isCalled() : listing.isViewed();
    }

    private static RentalsNavigationActivity searchAustinAsList() throws Exception {
        RentalsNavigationActivity activity = App.start();
        App.search(activity, "Austin, TX");
        // Switches the search results to list mode, because tapHeart and the row indices read the
        // list view.
        shadowOf(activity).clickMenuItem(R.id.action_results_list);
        Device.idle();
        return activity;
    }

    private static void tapHeart(RentalsNavigationActivity activity, int row) {
        // getChildAt indexes the rows currently laid out, so row counts from the first visible
        // row.
        StickyListHeadersListView list = (StickyListHeadersListView) App.searchFragment(activity).getView().findViewById(R.id.results_list);
        list.getChildAt(row).findViewById(R.id.listing_favorite_button).performClick();
    }

    @Test
    public void theHeartOfAResultFavoritesAndUnfavoritesIt() throws Exception {
        final RentalsNavigationActivity activity = searchAustinAsList();
        tapHeart(activity, 0);
        awaitStored(activity, "1001", "favorite");
        // Besides the stored flag, the heart in row 0 must be redrawn from the favorite heart
        // drawable; Robolectric's shadow records which resource the background was created from.
        Device.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                StickyListHeadersListView list = (StickyListHeadersListView) App.searchFragment(activity).getView().findViewById(R.id.results_list);
                return shadowOf(list.getChildAt(0).findViewById(R.id.listing_favorite_button).getBackground()).getCreatedFromResId() == R.drawable.icon_pdp_heart_fav;
            }
        });
        // The Favorites tab, index 0, must then show exactly the first result's card.
        final MyRentalsTabFragment favorite = tab(openMyRentals(activity), 0);
        Device.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(favorite).equals(Arrays.asList("Oak Flats Unit 1"));
            }
        });

        ((StickyListHeadersListView) activity.findViewById(R.id.navigation_list)).performItemClick(null, 0, 0);
        Device.idle();
        // After navigation item 0 returns to search, list mode is chosen again so the same heart
        // can be tapped to unfavorite.
        shadowOf(activity).clickMenuItem(R.id.action_results_list);
        Device.idle();
        tapHeart(activity, 0);
        Device.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until listing 1001 is no longer a favorite both in storage and in the
                // first entry of the badges bundle.
                ArrayList<UIListing> badges = activity.getRentService().getGetListingBadgesOperationBundle().getParcelableArrayList("uiListings");
                return !MyRentalsManager.getInstance().getUIListing("anonymous", "1001").isFavorite() && !badges.get(0).isFavorite();
            }
        });
        final MyRentalsTabFragment favorites = tab(openMyRentals(activity), 0);
        Device.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(favorites).equals(Arrays.asList(activity.getString(R.string.my_properties_favorites_none)));
            }
        });
    }

    @Test
    public void threeTabsListTheirListingsOrSayTheyHaveNoneAndTheLastTabComesBack() throws Exception {
        final RentalsNavigationActivity activity = App.start();
        MyRentalsFragment myRentals = openMyRentals(activity);
        ViewPager pager = pager(myRentals);
        // The pager has exactly three tabs, in the order Favorites, Viewed, Contacted; Viewed,
        // index 1, shows its "none" text before anything has been opened.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Favorites", pager.getAdapter().getPageTitle(0));
        assertEquals("Viewed", pager.getAdapter().getPageTitle(1));
        assertEquals("Contacted", pager.getAdapter().getPageTitle(2));
        final MyRentalsTabFragment none = tab(myRentals, 1);
        Device.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(none).equals(Arrays.asList(activity.getString(R.string.my_properties_viewed_none)));
            }
        });

        ((StickyListHeadersListView) activity.findViewById(R.id.navigation_list)).performItemClick(null, 0, 0);
        Device.idle();
        App.search(activity, "Denver, CO");
        // Opening and finishing the first Denver result records listing "1031" as viewed, and the
        // Viewed tab's first card is then checked by name.
        App.openResult(activity, 0).finish();
        awaitStored(activity, "1031", "viewed");
        myRentals = openMyRentals(activity);
        Device.idle();
        MyRentalsTabFragment viewed = tab(myRentals, 1);
        Device.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(viewed).get(0).startsWith("Oak Flats");
            }
        });

        // A reopened app shows My Rentals on the tab selected last, index 1 here.
        RentalsNavigationActivity again = App.reopen();
        assertEquals(1, pager(openMyRentals(again)).getCurrentItem());
    }

    @Test
    public void aCalledListingIsUnderContacted() throws Exception {
        // Telephony is declared before the app starts; result index 2 is listing "1003", and its
        // call is confirmed through the dialog's positive button.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        RentalsNavigationActivity activity = searchAustinAsList();
        PropertyDetailsContainerActivity details = App.openResult(activity, 2);
        details.findViewById(R.id.pdp_call).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitStored(activity, "1003", "called");
        final MyRentalsTabFragment contacted = tab(openMyRentals(activity), 2);
        Device.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(contacted).contains("Cedar Lofts");
            }
        });
        // The called listing appears under Contacted but not under Favorites.
        assertFalse(shown(tab(openMyRentals(activity), 0)).contains("Cedar Lofts"));
    }

    @Test
    public void theMapShowsATabsListingsAndTheChoiceIsKept() throws Exception {
        RentalsNavigationActivity activity = searchAustinAsList();
        tapHeart(activity, 0);
        awaitStored(activity, "1001", "favorite");
        tapHeart(activity, 1);
        awaitStored(activity, "1002", "favorite");
        MyRentalsFragment myRentals = openMyRentals(activity);
        // Map mode is chosen while My Rentals is on screen; the Favorites tab's map must then be
        // visible with at least one marker and at most two, one for each favorited listing.
        shadowOf(activity).clickMenuItem(R.id.action_results_map);
        Device.idle();
        final MyRentalsTabFragment favorites = tab(myRentals, 0);
        Device.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return favorites.getMapFragment() != null && favorites.getMapFragment().isVisible()
                        && !map(favorites).getMarkers().isEmpty();
            }
        });
        assertTrue(map(favorites).getMarkers().size() <= 2);

        // The map choice survives a reopen: the reopened tab starts on its map, and the list
        // action brings its list fragment back.
        RentalsNavigationActivity again = App.reopen();
        MyRentalsTabFragment reopened = tab(openMyRentals(again), 0);
        assertTrue(reopened.getMapFragment() != null && reopened.getMapFragment().isVisible());
        shadowOf(again).clickMenuItem(R.id.action_results_list);
        Device.idle();
        assertTrue(reopened.getListFragment().isVisible());
    }

    private static com.google.android.gms.maps.GoogleMap map(MyRentalsTabFragment tab) {
        // The GoogleMap is nested inside the tab's map fragment, under results_mapview.
        return ((SupportMapFragment) tab.getMapFragment().getChildFragmentManager().findFragmentById(R.id.results_mapview)).getMap();
    }

    @Test
    public void aListingInMyRentalsOpensItsDetails() throws Exception {
        final RentalsNavigationActivity activity = searchAustinAsList();
        tapHeart(activity, 0);
        awaitStored(activity, "1001", "favorite");
        MyRentalsFragment myRentals = openMyRentals(activity);
        final MyRentalsTabFragment favorites = tab(myRentals, 0);
        Device.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !shown(favorites).isEmpty() && shown(favorites).get(0).startsWith("Oak Flats");
            }
        });
        ((StickyListHeadersListView) favorites.getListFragment().getView().findViewById(R.id.results_list)).performItemClick(null, 0, 0);
        // Tapping the first favorite starts the details activity, with the chosen UIListing passed
        // in the "selectedUIListing" parcelable extra.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("1001", ((UIListing) opened.getParcelableExtra("selectedUIListing")).getPropertyId());
        assertEquals(PropertyDetailsContainerActivity.class.getName(), opened.getComponent().getClassName());
    }
}
