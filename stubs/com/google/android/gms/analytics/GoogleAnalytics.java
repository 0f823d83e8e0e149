/* Stand-in for Google Analytics (com.google.android.gms.analytics), an analytics service: it records what it is told. */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private final List<String> reported = new ArrayList<String>();

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * Only the resource id is kept and no settings are read, whereas the real library builds the
     * tracker from that XML resource.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker(configResId);
    }

    public void reportActivityStart(Activity activity) {
        reported.add("start " + activity.getClass().getName());
    }

    public void reportActivityStop(Activity activity) {
        reported.add("stop " + activity.getClass().getName());
    }

    /** What was reported, oldest first. */
    public List<String> getReported() {
        return reported;
    }
}
