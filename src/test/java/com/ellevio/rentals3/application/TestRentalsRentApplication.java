package com.ellevio.rentals3.application;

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

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The app's application class for tests. Robolectric makes a new application for every test in
 * one JVM, so the app's singletons, which refuse to be set up twice, are cleared first, as a new
 * process would have them.
 */
public class TestRentalsRentApplication extends RentalsRentApplication {
    private static final Class<?>[] SINGLETONS = {SearchManager.class, NetworkManager.class, CacheManager.class,
            DataManager.class, TagManager.class, PRMAnalyticsManager.class, MyRentalsManager.class, Features.class,
            SortOptionBuilder.class, RentalsServerUrls.class};

    @Override
    public void onCreate() {
        try {
            for (Class<?> singleton : SINGLETONS) {
                for (Field field : singleton.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                            && field.getType() == singleton) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        RentApplication.DEVELOPMENT_MODE = false;
        super.onCreate();
    }
}
