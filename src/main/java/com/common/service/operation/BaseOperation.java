package com.common.service.operation;

import com.common.model.ui.UIResponse;

/**
 * One unit of work that runs on the service's executor and reports its outcome as a UIResponse.
 */
public interface BaseOperation extends Runnable {

    /** How long, in seconds, a cached response of this operation stays usable. */
    long getExpirationTimeInterval();

    boolean isExecuting();

    boolean isFinished();

    boolean isCacheable();

    void setStatus(String status);

    UIResponse getResponse();

    void cancel();

    void setDeviceParams(String deviceId, String deviceUa);

    Object getRequest();

    void setRequest(Object request);

    String getUrlRequest();
}
