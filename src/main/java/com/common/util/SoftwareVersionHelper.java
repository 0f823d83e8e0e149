package com.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class SoftwareVersionHelper {
	/**
	 * Return the app's version (Android only).  Other environments might have to do something else.
	 * @param context - the Android context.
	 * @return the version of the app.
	 */
	public static String getSoftwareVersion(Context context) {
		PackageManager pm = context.getPackageManager();
		// "unknown" is returned when the package lookup fails. versionName can still be null if
		// the manifest sets none.
		String version="unknown";
		try {
		  PackageInfo pi = pm.getPackageInfo(context.getPackageName(),0);
		  version = pi.versionName;
		} catch(PackageManager.NameNotFoundException err) {
			err.printStackTrace();
		}
		return version;
	}
}
