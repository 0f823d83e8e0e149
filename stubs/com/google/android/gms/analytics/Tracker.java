/* Stand-in for Google Analytics (com.google.android.gms.analytics), an analytics service: it records what it is told. */
package com.google.android.gms.analytics;

public class Tracker {
    private final int configResId;

    Tracker(int configResId) {
        this.configResId = configResId;
    }

    public int getConfigResId() {
        return configResId;
    }
}
