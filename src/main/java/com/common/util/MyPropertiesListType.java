/*
 * Four kinds of saved-property lists, each pairing a page title with the string resource shown
 * when empty.
 */
package com.common.util;

import com.common.R;

public enum MyPropertiesListType {
    Favorites("Favorites", R.string.my_properties_favorites_none),
    Viewed("Viewed", R.string.my_properties_viewed_none),
    Contacted("Contacted", R.string.my_properties_contacted_none),
    NotesPhotos("Notes", R.string.my_properties_notes_none);

    /**
     * Title text used for the list's page.
     */
    final String mPageTitle;

    /**
     * Resource id of the empty-list message; enum constants are shared app-wide, so setNoneOfType
     * changes it for every user of that constant.
     */
    int noneOfType;

    MyPropertiesListType(String pageTitle, int noneType) {
        mPageTitle = pageTitle;
        noneOfType = noneType;
    }

    public String getPageTitle() {
        return mPageTitle;
    }

    public int getNoneOfType() {
        return noneOfType;
    }

    public void setNoneOfType(int noneOfType) {
        this.noneOfType = noneOfType;
    }
}
