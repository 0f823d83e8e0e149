/*
 * Tests MyRentalsManager's per-user store of listing flags. The viewed, favorite, called and
 * emailed flags of one listing are set and cleared independently. Rows are aged by 40 days to
 * check what is dropped: a row that was only viewed disappears, while a row kept by another flag
 * loses only its viewed flag. makeOld backdates rows directly through the manager's database.
 */
package com.ellevio.rentals3.myrentals;

import android.content.ContentValues;

import com.common.model.ui.UIListing;
import com.ellevio.rentals3.model.rentals.data.MyRentalsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyRentalsManagerTest {
    private static final String USER = "anonymous";

    private static UIListing find(ArrayList<UIListing> listings, String id) {
        for (UIListing listing : listings) {
            if (id.equals(listing.getPropertyId())) {
                return listing;
            }
        }
        return null;
    }

    /**
     * Sets the row's "timestamp" column to 40 days ago through the manager's database instance,
     * then closes that instance once the update is done.
     */
    private static void makeOld(MyRentalsManager manager, String id) {
        ContentValues values = new ContentValues();
        values.put("timestamp", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(40));
        manager.getDatabaseInstance().update("my_rentals", values, "propertyId=?", new String[] {id});
        manager.closeDatabaseInstance();
    }

    @Test
    public void eachFlagIsKeptAndChangedWithoutLosingTheOthers() {
        MyRentalsManager manager = MyRentalsManager.getInstance();
        // Each insertOrUpdate call sets one flag on the same row, and the assertions show that
        // earlier flags survive each later call; clearing favorite leaves viewed and called set.
        manager.insertOrUpdateViewedUIListing(USER, "1");
        manager.insertOrUpdateFavoritedUIListing(USER, "1", true);
        manager.insertOrUpdateCalledUIListing(USER, "1");
        UIListing stored = manager.getUIListing(USER, "1");
        assertTrue(stored.isViewed() && stored.isFavorite() && stored.isCalled());
        assertFalse(stored.isEmailed());

        manager.insertOrUpdateFavoritedUIListing(USER, "1", false);
        manager.insertOrUpdateEmailedUIListing(USER, "1");
        stored = manager.getUIListing(USER, "1");
        assertFalse(stored.isFavorite());
        assertTrue(stored.isViewed() && stored.isCalled() && stored.isEmailed());
        assertTrue(find(manager.getAll(USER), "1").isViewed());
    }

    @Test
    public void listingsOnlyViewedAgeOutAndTheOthersOnlyLoseTheirViewed() {
        MyRentalsManager manager = MyRentalsManager.getInstance();
        for (String id : new String[] {"1", "2", "3", "4"}) {
            manager.insertOrUpdateViewedUIListing(USER, id);
        }
        manager.insertOrUpdateFavoritedUIListing(USER, "3", true);
        // Rows 1 and 2 were only viewed and are aged, 3 is aged but favorited, and 4 is fresh; so
        // getAll returns 3 and 4, with 3 kept for its favorite but no longer viewed.
        makeOld(manager, "1");
        makeOld(manager, "2");
        makeOld(manager, "3");

        ArrayList<UIListing> all = manager.getAll(USER);
        assertEquals(2, all.size());
        assertTrue(find(all, "3").isFavorite());
        assertFalse(find(all, "3").isViewed());
        assertTrue(find(all, "4").isViewed());
        assertEquals(null, manager.getUIListing(USER, "1"));
        assertEquals(null, manager.getUIListing(USER, "2"));
    }
}
