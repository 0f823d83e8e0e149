/*
 * Base class for listing sort strategies: subclasses supply the option labels and the actual sort.
 * This class holds the current option index, persists changes and shows the picker dialog. One
 * shared instance is made lazily by DataSourceFactory from the first Context passed to
 * getInstance; later contexts are ignored.
 */
package com.common.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.common.R;
import com.common.factory.DataSourceFactory;
import com.common.model.ui.UIListing;

import java.util.ArrayList;

public abstract class SortOptionBuilder {
    
    /**
     * @return the currentSortOption
     */
    public int getCurrentSortOption() {
        return currentSortOption;
    }
    
    protected int currentSortOption;
    
    private static SortOptionBuilder instance = null;
    
    public static SortOptionBuilder getInstance(Context context) {
        if (instance == null) {
            instance = DataSourceFactory.createSortOptionBuilder(context);
        }        
        return instance;
    }
    
    /**
     * init runs inside this constructor, before any subclass field initializers, so an override
     * cannot rely on subclass fields being set yet.
     */
    protected SortOptionBuilder(Context context) {
        init(context);
    }
    
    protected abstract void init(Context context);
    
    public abstract ArrayList<UIListing> sortUIListingsFromOption(ArrayList<UIListing> ui_listings);
    
    public abstract String getSortOptionAsString(Context context, int option);
    
    public abstract String[] getSortOptions(Context context);
    
    /**
     * Stores the option as the current one if it differs and reports whether it did.
     */
    public boolean isNewSortOption(Context context, int option) {
        // Only a changed index is written, under "sortOption" in "RentServicePrefs". apply writes
        // in the background, so the return value reflects the in-memory change.
        boolean isNew = currentSortOption != option;
        if (isNew) {
            currentSortOption = option;
            SharedPreferences prefs = context.getSharedPreferences("RentServicePrefs", 0);
            SharedPreferences.Editor ed = prefs.edit();
            ed.putInt("sortOption", option);
            ed.apply();
        }
        return isNew;
    }
    
    public void displaySortOptions(Context context, final DialogInterface.OnClickListener listener) {
        String[] options = getSortOptions(context);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.select_sort_options));
        // currentSortOption preselects a row, and which is the row index into getSortOptions. The
        // dialog itself leaves currentSortOption unchanged.
        builder.setSingleChoiceItems(options, currentSortOption, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onClick(dialog, which);
                }
                dialog.dismiss();                
            }
        });
        AlertDialog alert = builder.create();
        // Touching outside closes the dialog without calling listener.
        alert.setCanceledOnTouchOutside(true);
        alert.show();
    }

}
