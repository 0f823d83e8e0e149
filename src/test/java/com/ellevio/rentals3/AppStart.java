package com.ellevio.rentals3;

import android.app.Activity;

import com.ellevio.rentals3.activity.RentalsNavigationActivity;
import com.ellevio.rentals3.support.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start: the launcher activity under the application class, as a device runs them,
 * with the stand-in server where the app calls it. Writes a picture of the first screen to
 * target/screenshots/start.png and prints its texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Device.startServer();
        Device.startRentService();
        Activity activity = Robolectric.buildActivity(RentalsNavigationActivity.class).setup().get();
        Device.idle();
        String texts = Device.screenshot(activity, "start");
        System.out.println("Screenshot: target/screenshots/start.png\n" + texts);
    }
}
