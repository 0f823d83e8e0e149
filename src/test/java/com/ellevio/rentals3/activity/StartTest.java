/*
 * Drives the navigation activity's drawer. It expects the search screen first and three drawer
 * rows, and that clicking a row swaps the fragment in the content frame. A second activity built
 * afterward must reopen on the tab clicked last, so that choice has to outlive the first activity.
 */
package com.ellevio.rentals3.activity;

import android.widget.ListAdapter;
import android.widget.TextView;

import com.common.widget.stickyheader.stickylistview.StickyListHeadersListView;
import com.ellevio.rentals3.R;
import com.ellevio.rentals3.fragment.info.MoreInfoFragment;
import com.ellevio.rentals3.fragment.myrentals.MyRentalsFragment;
import com.ellevio.rentals3.fragment.search.RentalsSearchFragment;
import com.ellevio.rentals3.support.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Builds the row through the adapter instead of reading the list's children, so the label is
     * read whether or not the row is on screen; position 0 is the first row.
     */
    private static String rowText(StickyListHeadersListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        return ((TextView) adapter.getView(position, null, list).findViewById(R.id.layout_navigation_list_item_header)).getText().toString();
    }

    @Test
    public void opensOnSearchAndTheDrawerSwitchesTabs() {
        Device.startRentService();
        RentalsNavigationActivity activity = Robolectric.buildActivity(RentalsNavigationActivity.class).setup().get();
        // Called after setup and after each click, so committed fragment changes are in place
        // before the frame is checked.
        Device.idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.navigation_content_frame) instanceof RentalsSearchFragment);

        StickyListHeadersListView drawer = (StickyListHeadersListView) activity.findViewById(R.id.navigation_list);
        assertEquals(3, drawer.getAdapter().getCount());
        assertEquals("Search", rowText(drawer, 0));
        assertEquals("My Rentals", rowText(drawer, 1));
        assertEquals("More Info", rowText(drawer, 2));

        // The position and id are both the row index, and no view is passed, so the list's click
        // handling works from the position alone.
        drawer.performItemClick(null, 1, 1);
        Device.idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.navigation_content_frame) instanceof MyRentalsFragment);

        drawer.performItemClick(null, 2, 2);
        Device.idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.navigation_content_frame) instanceof MoreInfoFragment);
    }

    @Test
    public void reopensOnTheLastTabChosen() {
        Device.startRentService();
        RentalsNavigationActivity first = Robolectric.buildActivity(RentalsNavigationActivity.class).setup().get();
        Device.idle();
        ((StickyListHeadersListView) first.findViewById(R.id.navigation_list)).performItemClick(null, 2, 2);
        Device.idle();

        // Nothing is clicked here, so reaching MoreInfoFragment shows that the earlier choice of
        // row 2 was kept.
        RentalsNavigationActivity second = Robolectric.buildActivity(RentalsNavigationActivity.class).setup().get();
        Device.idle();
        assertTrue(second.getSupportFragmentManager().findFragmentById(R.id.navigation_content_frame) instanceof MoreInfoFragment);
    }
}
