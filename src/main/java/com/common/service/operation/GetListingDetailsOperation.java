package com.common.service.operation;

import com.common.model.ui.UIListing;

/**
 * Loads one listing's details; its class name is the action of the broadcast that carries them.
 */
public interface GetListingDetailsOperation {
    void setPropertyId(String propertyId);

    String getPropertyId();

    UIListing getUIListing();
}
