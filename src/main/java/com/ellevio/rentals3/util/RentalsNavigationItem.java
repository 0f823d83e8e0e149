/*
 * Lists the app's four navigation entries. Each constant pairs a title string resource with an
 * icon drawable, and declaration order fixes each entry's ordinal.
 */
package com.ellevio.rentals3.util;

import com.ellevio.rentals3.R;

public enum RentalsNavigationItem {
    Search(R.string .rentals_navigation_item_search , R.drawable.icon_rentals_nav_search),
    Favorites(R.string .rentals_navigation_item_my_rentals , R.drawable.icon_rentals_nav_my_rentals),
    Info(R.string .rentals_navigation_item_my_info , R.drawable.icon_rentals_nav_info),
    Settings(R.string .rentals_navigation_item_settings , R.drawable.icon_rentals_nav_settings);


    /**
     * Both fields are final and set only by the constructor, so each entry's resource ids cannot
     * change.
     */
    public final int titleResource;
    public final int titleImageResource;

    private RentalsNavigationItem(int titleResource, int titleImageResource){
        this.titleResource = titleResource;
        this.titleImageResource = titleImageResource;
    }
}
