package com.common.service.operation;

import com.common.model.ui.UIListing;

import java.util.ArrayList;

/**
 * A search for listings; its class name is the action of the broadcasts that carry each page of results.
 */
public interface SearchOperation {
    void setShouldCenterMap(boolean shouldCenterMap);

    ArrayList<UIListing> getUIListings();

    int getTotalResults();

    void setUpdateSearchHitCount(boolean updateSearchHitCount);
}
