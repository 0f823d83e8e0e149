/*
 * Application start-up for the rentals app: after the shared setup it starts Crashlytics crash
 * reporting, sets up the MyRentalsManager singleton, and replaces the SERIF typeface with a
 * bundled Roboto font.
 */
package com.ellevio.rentals3.application;

import com.common.application.RentApplication;
import com.common.util.TypeFaceUtil;
import com.crashlytics.android.Crashlytics;
import com.ellevio.rentals3.model.rentals.data.MyRentalsManager;

import io.fabric.sdk.android.Fabric;

public class RentalsRentApplication extends RentApplication{
    @Override
    public void onCreate() {
        super.onCreate();

        Fabric.with(this, new Crashlytics());

        // The application context is used so the singleton does not hold on to any activity.
        MyRentalsManager.initializeInstance(getApplicationContext());

        TypeFaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/Roboto-Regular.ttf"); // font from assets: "assets/fonts/Roboto-Regular.ttf
    }
}
