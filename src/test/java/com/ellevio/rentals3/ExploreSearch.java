package com.ellevio.rentals3;

import android.content.Intent;
import android.widget.LinearLayout;

import com.common.activity.SearchDialogActivity;
import com.ellevio.rentals3.activity.RentalsNavigationActivity;
import com.ellevio.rentals3.support.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ExploreSearch {
    @Test
    public void explore() throws Exception {
        Device.startServer();
        Device.startRentService();
        RentalsNavigationActivity nav = Robolectric.buildActivity(RentalsNavigationActivity.class).setup().get();
        Device.idle();
        shadowOf(nav).clickMenuItem(R.id.action_search);
        Intent intent = shadowOf(nav).getNextStartedActivity();
        System.out.println("started " + intent);
        final SearchDialogActivity dialog = Robolectric.buildActivity(SearchDialogActivity.class, intent).setup().get();
        Device.await(new Callable<Boolean>() {
            public Boolean call() {
                return ((LinearLayout) dialog.findViewById(R.id.search_dialog_uioptions_container)).getChildCount() > 0;
            }
        });
        System.out.println(Device.screenshot(dialog, "form"));
        android.support.v7.widget.SearchView box = (android.support.v7.widget.SearchView) dialog.findViewById(R.id.search_dialog_edit_text);
        box.setQuery("Aus", false);
        Device.idle();
        com.common.widget.stickyheader.stickylistview.StickyListHeadersListView list = (com.common.widget.stickyheader.stickylistview.StickyListHeadersListView) dialog.findViewById(R.id.search_dialog_list);
        System.out.println("suggestions " + list.getAdapter().getCount());
        System.out.println(Device.screenshot(dialog, "suggest"));
        list.performItemClick(null, 0, 0);
        Device.idle();
        System.out.println("query now " + box.getQuery());
        dialog.getSupportActionBar().getCustomView().findViewById(R.id.search_dialog_action_search).performClick();
        Device.await(new Callable<Boolean>() {
            public Boolean call() {
                return dialog.isFinishing();
            }
        });
        Device.idle();
        System.out.println(Device.screenshot(nav, "results"));
        System.out.println("bundle " + Device.startRentService());

    }
}
