package com.ellevio.rentals3.application;

import android.database.sqlite.SQLiteOpenHelper;
import android.support.v4.content.LocalBroadcastManager;

import com.common.application.RentApplication;
import com.common.model.data.CacheManager;
import com.common.model.data.DataManager;
import com.common.model.data.NetworkManager;
import com.common.service.search.SearchManager;
import com.common.util.Features;
import com.common.util.SortOptionBuilder;
import com.common.util.analytic.PRMAnalyticsManager;
import com.common.util.analytic.TagManager;
import com.ellevio.rentals3.model.rentals.data.MyRentalsManager;
import com.ellevio.rentals3.util.RentalsServerUrls;
import com.google.android.gms.location.LocationClient;
import com.nostra13.universalimageloader.core.ImageLoader;


import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

/**
 * The app's application class for tests. Robolectric makes a new application for every test in
 * one JVM, so the app's singletons (and the support library's broadcast manager, which would
 * still hold the earlier tests' receivers) are closed and cleared first, as a new process would
 * have them, and what an earlier test stored is removed, as on a
 * fresh install.
 */
public class TestRentalsRentApplication extends RentalsRentApplication {
    private static final Class<?>[] SINGLETONS = {SearchManager.class, NetworkManager.class, CacheManager.class,
            DataManager.class, TagManager.class, PRMAnalyticsManager.class, MyRentalsManager.class, Features.class,
            SortOptionBuilder.class, RentalsServerUrls.class, LocalBroadcastManager.class, ImageLoader.class};

    @Override
    public void onCreate() {
        try {
            for (Class<?> singleton : SINGLETONS) {
                for (Field field : singleton.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                            && field.getType() == singleton) {
                        field.setAccessible(true);
                        if (field.get(null) instanceof SQLiteOpenHelper) {
                            ((SQLiteOpenHelper) field.get(null)).close();
                        }
                        field.set(null, null);
                    }
                }
            }
            // The device's geofences go with the app's data.
            for (Field field : LocationClient.class.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && Map.class.isAssignableFrom(field.getType())) {
                    field.setAccessible(true);
                    ((Map<?, ?>) field.get(null)).clear();
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        for (File dir : new File[] {new File(getDataDir(), "shared_prefs"), getDatabasePath("x").getParentFile()}) {
            File[] files = dir.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                if (dir.getName().equals("shared_prefs")) {
                    getSharedPreferences(files[i].getName().replace(".xml", ""), MODE_PRIVATE).edit().clear().commit();
                } else {
                    files[i].delete();
                }
            }
        }
        RentApplication.DEVELOPMENT_MODE = false;
        super.onCreate();
    }
}
