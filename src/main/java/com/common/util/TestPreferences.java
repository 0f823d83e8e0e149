/*
 * Stores a developer override for the device id, made of an on/off flag and a replacement id, in
 * the app-private "TestPreferences" file, and reads it back as a DeviceIdInfo.
 */
package com.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * The sole purpose of this class is to define the names of and manipulate test/development
 * preferences that have an impact upon the testing and development of the app.
 *
 */
public class TestPreferences {
    private static final String CONNECTION_TYPE_PREF = "CONNECTION_TYPE";
    private static final String CLASS_TAG = "TestPreferences";
    private static final String TEST_PREFERENCES_FILE = "TestPreferences";
    private static final String FAKE_DEVICE_ID = "FAKE_DEVICE_ID";
    private static final String USE_FAKE_DEVICE_ID = "USE_FAKE_DEVICE_ID";
    
    private static SharedPreferences getSharedPrefs(Context context) {
        // Opened private to this app.
        return context.getSharedPreferences(TEST_PREFERENCES_FILE, Context.MODE_PRIVATE);
    }
    
    public static void setFakeDeviceInfo(Context context, DeviceIdInfo deviceInfo) {
        SharedPreferences preferences = getSharedPrefs(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(USE_FAKE_DEVICE_ID, deviceInfo.useSimulatedDeviceId());
        editor.putString(FAKE_DEVICE_ID, deviceInfo.getSimulatedDeviceId());
        // commit writes synchronously, so a following getFakeDeviceInfo sees the new values.
        editor.commit();
    }
    
    public static DeviceIdInfo getFakeDeviceInfo(Context context) {
        // Missing keys fall back to false and "Emulator", so a fresh install returns an override
        // that is switched off.
        String defaultId = "Emulator";
        DeviceIdInfo retVal = new DeviceIdInfo(false, defaultId);
        SharedPreferences preferences = getSharedPrefs(context);
        if (preferences != null) {
            String deviceId = preferences.getString(FAKE_DEVICE_ID, retVal.getSimulatedDeviceId());
            boolean use = preferences.getBoolean(USE_FAKE_DEVICE_ID, retVal.useSimulatedDeviceId());
            retVal = new DeviceIdInfo(use, deviceId);
        } else {
            // Keeps those defaults and only logs.
            Log.i(CLASS_TAG, "Could not find a preferences file.  Using default value.");
        }
        return retVal;
    }   
}
