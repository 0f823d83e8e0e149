/* Stand-in for AppsFlyer (com.appsflyer), an attribution service: it keeps the key it is given. */
package com.appsflyer;

public class AppsFlyerLib {
    private static String appsFlyerKey;

    public static synchronized void setAppsFlyerKey(String key) {
        appsFlyerKey = key;
    }

    public static synchronized String getAppsFlyerKey() {
        return appsFlyerKey;
    }
}
