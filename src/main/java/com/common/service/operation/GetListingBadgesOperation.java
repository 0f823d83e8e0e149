package com.common.service.operation;

/**
 * Loads the user's favorite, viewed and contacted listings; its class name is the action of the broadcast that carries them.
 */
public interface GetListingBadgesOperation {
}
