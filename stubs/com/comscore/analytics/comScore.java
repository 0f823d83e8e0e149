/* Stand-in for comScore analytics (com.comscore.analytics), an analytics service: it counts what it is told. */
package com.comscore.analytics;

public class comScore {
    private static int foregroundCount;

    public static synchronized void onEnterForeground() {
        foregroundCount++;
    }

    public static synchronized int getForegroundCount() {
        return foregroundCount;
    }
}
