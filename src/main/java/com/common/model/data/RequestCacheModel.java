/*
 * Read-only record of one cached server response. Every field is set once in the constructor and
 * only read afterwards, and the response is kept as a plain Object so any parsed type can be
 * stored.
 */
package com.common.model.data;

/**
 * A cached server response, with the user, URL and request it was cached for and when.
 */
public class RequestCacheModel {
    private long id;
    private String user;
    private String URL;
    private String request;
    /**
     * Typed as Object, so callers must cast it back to the type they stored.
     */
    private Object response;
    private long timestamp;

    public RequestCacheModel(long id, String user, String URL, String request, Object response, long timestamp) {
        this.id = id;
        this.user = user;
        this.URL = URL;
        this.request = request;
        this.response = response;
        this.timestamp = timestamp;
    }

    public long getId() {
        return id;
    }

    public String getUser() {
        return user;
    }

    public String getURL() {
        return URL;
    }

    public String getRequest() {
        return request;
    }

    public Object getResponse() {
        return response;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
