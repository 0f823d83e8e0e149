package com.common.util.analytic;

/**
 * One analytics pixel waiting to be sent, with its retries and priority.
 */
public class Tag {
    private int id;
    private String trackingUrl;
    private long firstTimeFired;
    private long lastTimeFired;
    private int retries;
    private String error;
    private int originalPriority;
    private int priority;

    public Tag() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTrackingUrl() {
        return trackingUrl;
    }

    public void setTrackingUrl(String trackingUrl) {
        this.trackingUrl = trackingUrl;
    }

    public long getFirstTimeFired() {
        return firstTimeFired;
    }

    public void setFirstTimeFired(long firstTimeFired) {
        this.firstTimeFired = firstTimeFired;
    }

    public long getLastTimeFired() {
        return lastTimeFired;
    }

    public void setLastTimeFired(long lastTimeFired) {
        this.lastTimeFired = lastTimeFired;
    }

    public int getRetries() {
        return retries;
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public int getOriginalPriority() {
        return originalPriority;
    }

    public void setOriginalPriority(int originalPriority) {
        this.originalPriority = originalPriority;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
