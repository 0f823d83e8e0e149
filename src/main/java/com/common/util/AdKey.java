/*
 * Builds an ad-placement key from a site and zone name plus optional size and targeting values,
 * and turns those values into AdMob extras. toString joins site and zone with "/", adds "_" and
 * the size when one is set, then appends each non-empty targeting value right after its key
 * constant. setupExtras instead puts the targeting values into a Bundle wrapped in AdMobExtras.
 * The no-argument constructor leaves site and zone null, so toString then starts with "null/null".
 */
package com.common.util;

import android.os.Bundle;

import com.google.android.gms.ads.mediation.admob.AdMobExtras;

public class AdKey {
	public static final String SiteZoneSeparator = "/";
	public static final String ZoneSizeSeparator = "_";
	public static final String TargetKey = "targetcode";
	public static final String DmaKey = "pdma";
	public static final String TFlag = "tflag";
	public static final String State = "state";
	public static final String TestVersion = "testv";

	private String siteName;
	private String zoneName;
	private String size;

	private String targetCode;
	private String dma;
	private boolean isDevMode;
	private String tFlag;
	private String state;
	private String testVersion;

	public AdKey(String site, String zone) {
		this(site, zone, null);
	}

	public AdKey() {
	}

	/**
	 * Site and zone must be non-null and non-empty or an IllegalArgumentException is thrown; size
	 * may be null, and toString then leaves it out.
	 */
	public AdKey(String site, String zone, String size) {
		if (!isValid(site))
			throw new IllegalArgumentException(
					"siteKeyName cannot be empty or null");
		if (!isValid(zone))
			throw new IllegalArgumentException(
					"zoneKeyName cannot be empty or null");
		this.siteName = site;
		this.zoneName = zone;
		this.size = size;
	}

	public String getSiteName() {
		return siteName;
	}

	public String getZoneName() {
		return zoneName;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getTargetCode() {
		return targetCode;
	}

	public void setTargetCode(String targetCode) {
		this.targetCode = targetCode;
	}

	public String getDma() {
		return dma;
	}

	public void setDma(String dma) {
		this.dma = dma;
	}

	public boolean isDevMode() {
		return isDevMode;
	}

	public void setDevMode(boolean isDevMode) {
		this.isDevMode = isDevMode;
	}

	public String getTFlag() {
		return tFlag;
	}

	public void setTFlag(String tFlag) {
		this.tFlag = tFlag;
	}

	public String getTestVersion() {
		return testVersion;
	}

	public void setTestVersion(String testVersion) {
		this.testVersion = testVersion;
	}

	public String getState() {
		return state;
	}

	/**
	 * "OR" in any letter case is stored as "ore"; every other value is just lower-cased, so "CA"
	 * becomes "ca".
	 */
	public void setState(String state) {
		if (state.toUpperCase().equals("OR")) {
			this.state = "ORE";
		} else
			this.state = state;
		this.state = this.state.toLowerCase();
	}

	@Override
	public String toString() {
		// Key names are glued to their values with no separator: site "news", zone "home", size
		// "300x250" and state "ca" give "news/home_300x250stateca".
		final StringBuilder keyName = new StringBuilder();

		keyName.append(siteName).append(SiteZoneSeparator).append(zoneName);
		if (isValid(size))
			keyName.append(ZoneSizeSeparator).append(size);
		if (isValid(targetCode))
			keyName.append(TargetKey).append(targetCode);
		if (isValid(dma))
			keyName.append(DmaKey).append(dma);
		if (isValid(tFlag))
			keyName.append(TFlag).append(tFlag);
		if (isValid(state))
			keyName.append(State).append(state);

		// Dots in the version become dashes, so "2.1" appends "testvprod-2-1".
		if (isValid(testVersion)) {
			String version = testVersion.replace(".", "-");
			keyName.append(TestVersion);
			keyName.append("prod-").append(version);
		}
		return keyName.toString();
	}

	/**
	 * Empty strings count the same as null, so setting a field to "" drops it from the key.
	 */
	private boolean isValid(String input) {
		return input != null && input.length() > 0;
	}

	/**
	 * Builds the bundle from the fields except for the version. Dev mode stores "test"; otherwise
	 * it stores "prod-" plus versionNumber with dots turned into dashes, so "3.2" gives
	 * "prod-3-2". A state of "or" becomes "ore", the same rule that setState applies.
	 */
	public AdMobExtras setupExtras(boolean isDevelopmentMode,
			String versionNumber) {
		Bundle bundle = new Bundle();
		bundle.putString(TargetKey, getTargetCode());
		bundle.putString(DmaKey, getDma());
		if (getState().toLowerCase().equals("or")) {
			bundle.putString(State, getState().toLowerCase() + "e");
		} else
			bundle.putString(State, getState().toLowerCase().toLowerCase());
		if (!isDevelopmentMode) {
			bundle.putString(TestVersion, "prod-"
					+ versionNumber.replace(".", "-"));
		} else {
			bundle.putString(TestVersion, "test");
		}
		bundle.putString(TFlag, getTFlag());
		AdMobExtras extra = new AdMobExtras(bundle);
		return extra;
	}
}
