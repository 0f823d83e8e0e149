package com.common.service.operation;

/**
 * Answers a request for listings already known; its class name is the action of the broadcast that carries them.
 */
public interface ListingsOperation {
}
