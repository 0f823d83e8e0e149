/*
 * Derives anonymous account credentials from a device id by stripping every character that is not
 * an ASCII letter or digit. The email and the password both put "AN-" before the result, and all
 * three methods return null for a null id.
 */
package com.common.util;

public class DeviceIdHelper {
    private static final int EMAIL_PWD_LENGTH = 24;
    private static final String EMAIL_SUFFIX = "@mobile.company.example";
    private static final String EMAIL_PREFIX = "AN-";

    public final static String getNormalizedDeviceId(String deviceId) {
        return deviceId == null ? null : deviceId.replaceAll("[^a-zA-Z0-9]", "");
    }

    public final static String getAnonymousEmailAddress(String deviceId) {
        return deviceId == null ? null : EMAIL_PREFIX + getNormalizedDeviceId(deviceId) + EMAIL_SUFFIX;
    }

    public final static String getAnonymousPassword(String deviceId) {
        String retVal = null;

        if (deviceId != null) {
            retVal = getNormalizedDeviceId(deviceId);
            retVal = EMAIL_PREFIX + retVal;
            // Results longer than 24 characters are cut to the first 23 characters, while a result
            // of exactly 24 is kept whole.
            if (retVal.length() > EMAIL_PWD_LENGTH) {
                retVal = retVal.substring(0, EMAIL_PWD_LENGTH - 1);
            }
        }
        return retVal;
    }
}
