package com.common.service.operation;

/**
 * Saves a search; its class name is the action of the broadcast that reports the outcome.
 */
public interface SetSavedSearchOperation {
}
