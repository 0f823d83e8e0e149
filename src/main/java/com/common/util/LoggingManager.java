/*
 * Static logging helpers that write to Logcat only when RentApplication.DEVELOPMENT_MODE is true;
 * otherwise calls do nothing.
 */
package com.common.util;

import android.util.Log;

import com.common.application.RentApplication;

public final class LoggingManager {

	private LoggingManager() {}

	public static void error(String pTag, Throwable pThrowable) {
		// A null throwable is replaced so Log.e still gets a stack trace to print.
		if (pThrowable == null) {
			pThrowable = new Exception("Unable to determine exception passed to Logging Manager");
		}
		if (RentApplication.DEVELOPMENT_MODE) {
			// The tag is prefixed with an arrow so these entries stand out when filtering Logcat.
			Log.e("---------------->" + pTag, "Error", pThrowable);
		}
	}

	public static void info(String pTag, String pMessage) {
		if (pMessage == null) {
			pMessage = "Unable to determine message passed to Logging Manager";
		}
		if (RentApplication.DEVELOPMENT_MODE) {
			Log.i("---------------->" + pTag, pMessage);
		}
	}
}
