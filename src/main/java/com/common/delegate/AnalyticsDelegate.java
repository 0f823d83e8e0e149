/*
 * Base for analytics hooks in which every method is an empty default, so subclasses override only
 * the events they report and callers can invoke any hook without checking.
 */
package com.common.delegate;

import android.content.Context;

public abstract class AnalyticsDelegate {
	public void fire(Context context, int category) {}
	public void firePDPLeaseInfoExpand(Context context){}
	public void firePDPLeaseInfoCollapse(Context context){}
	public void firePDPOverviewExpand(Context context){}
	public void firePDPOverviewCollapse(Context context){}
	public void firePDPFeaturesExpand(Context context){}
	public void firePDPFeaturesCollapse(Context context){}
}
