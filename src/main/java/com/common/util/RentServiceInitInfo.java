package com.common.util;

import android.os.Build;

/**
 * This class is intended to provide an interface for passing required
 * parameters into the RentService and holds these parameters.  It also
 * provides a convenience method for creating a useragent string.
 * 
 */
public class RentServiceInitInfo {
    private String deviceId;
    private int width;
    private int height;
    private String softwareVersion;

    /** 
     * Constructor for the RentServiceInitInfo, used to hold and pass in
     * parameters that may be required by the RentService library.
     * @param deviceId specifies an identifier string for the device. 
     * @param width specifies the width of the device's screen in pixels.
     * @param height specifies the height of the device's screen in pixels.
     * @param softwareVersion specifies the app version as a string.
     */
    public RentServiceInitInfo (String deviceId, int width, int height, String softwareVersion) {
        this.deviceId = deviceId;
        this.width = width;
        this.height = height;
        this.softwareVersion = softwareVersion;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * The OS version, model and brand are read from Build on each call, not stored by the
     * constructor.
     */
    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getPhoneModel() {
        return Build.MODEL;
    }

    public String getPhoneManufacturer() {
        // This returns Build.BRAND, not Build.MANUFACTURER.
        return Build.BRAND;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    /**
     * Width and height are used only here, for the user agent string.
     */
    public String constructUAString() {
        return DeviceUAHelper.getDeviceUAString(softwareVersion, width, height);
    }
}
