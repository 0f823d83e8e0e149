/*
 * Builds a semicolon-separated device description from the platform name, brand, model, OS
 * release, screen size and software version. The Context overload first gets the version from
 * SoftwareVersionHelper.
 */
package com.common.util;

import android.content.Context;

public class DeviceUAHelper {

	public static String getDeviceUAString(final Context context,
			final int screenWidth, final int screenHeight) {
		return getDeviceUAString(SoftwareVersionHelper.getSoftwareVersion(context), screenWidth, screenHeight);

	}

	public static String getDeviceUAString(final String softwareVersion,
			final int screenWidth, final int screenHeight) {
		final String SEPARATOR = ";";
		// Width 1080 and height 1920 give "Android;<brand>;<model>;<release>;1080x1920;<version>".
		return "Android" + SEPARATOR + android.os.Build.BRAND + SEPARATOR
				+ android.os.Build.MODEL + SEPARATOR
				+ android.os.Build.VERSION.RELEASE + SEPARATOR + screenWidth
				+ "x" + screenHeight + SEPARATOR + softwareVersion;
	}
}
