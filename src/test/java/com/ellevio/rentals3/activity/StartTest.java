package com.ellevio.rentals3.activity;

import com.ellevio.rentals3.support.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void opensOnSearch() {
        Device.startRentService();
        RentalsNavigationActivity activity = Robolectric.buildActivity(RentalsNavigationActivity.class).setup().get();
        Device.idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("search"));
    }
}
