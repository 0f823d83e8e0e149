/*
 * Supplies the rentals sort choices, restoring the saved sort index from the "RentServicePrefs"
 * preferences and turning it into a UIOption whose labels become the selectable options. The first
 * time the check runs, the saved index is forced to 0 and a flag is stored so that later runs read
 * the saved value. Listings are not reordered here.
 */
package com.ellevio.rentals3.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.common.model.ui.UIListing;
import com.common.model.ui.UIOption;
import com.common.util.SortOptionBuilder;
import com.ellevio.rentals3.service.operation.rentals.RentalsGetSearchTemplatesOperation;

import java.util.ArrayList;

public class RentalsSortOptionBuilder extends SortOptionBuilder
{
    private UIOption sortOption;

    public RentalsSortOptionBuilder(Context context)
    {
        super(context);
    }

    @Override
    protected void init(Context context)
    {
        checkIfShouldClearSortOption(context);
        sortOption = RentalsGetSearchTemplatesOperation.createSortUIOption(currentSortOption);
    }

    private void checkIfShouldClearSortOption(Context context)
    {
        // The stored sort option is reset once; after that the saved value is used.
        SharedPreferences rentServicePrefs = context.getSharedPreferences("RentServicePrefs", 0);
        // The flag is missing on first use, so the default of false sends the code into the reset
        // branch.
        if(!rentServicePrefs.getBoolean("clearedSortOption", false)) {
            this.currentSortOption = 0;
            SharedPreferences.Editor ed = rentServicePrefs.edit();
            ed.putBoolean("clearedSortOption", true);
            ed.putInt("sortOption", 0);
            ed.apply();
        } else {
            this.currentSortOption = rentServicePrefs.getInt("sortOption", 0);
        }
    }

    @Override
    public String[] getSortOptions(Context context)
    {
        // Sizing the array to the label count lets toArray fill it and return it as is.
        String[] mRentalsOptions = new String[sortOption.getLabels().size()];
        return sortOption.getLabels().toArray(mRentalsOptions);
    }

    @Override
    public String getSortOptionAsString(Context context, int position)
    {
        // The position must lie between zero and the label count minus one, or indexing the array
        // throws.
        return getSortOptions(context)[position];
    }

    @Override
    public ArrayList<UIListing> sortUIListingsFromOption(ArrayList<UIListing> uiListings)
    {
        // Returns the same list unchanged.
        return uiListings;
    }
}
