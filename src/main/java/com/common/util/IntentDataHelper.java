/*
 * Lazily created singleton, built by DataSourceFactory, whose subclass decides how an Activity's
 * incoming Intent data is handled.
 */
package com.common.util;

import android.app.Activity;
import android.content.Intent;

import com.common.factory.DataSourceFactory;

public abstract class IntentDataHelper {
	private static IntentDataHelper instance = null;

	public static IntentDataHelper getInstance() {
		// Not synchronized; the first caller creates the instance and later callers reuse it.
		if (instance == null) {
			instance = DataSourceFactory.createIntentDataHelper();
		}
		return instance;
	}

	protected IntentDataHelper() {
	}

	public abstract void handleIntentData(Activity sourceActivity, Intent intent);
}
