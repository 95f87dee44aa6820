/*
 * Stand-in for Google Play services' analytics tracker (analytics are not rebuilt here): each hit
 * is written to the log under the tag "Analytics" instead of being sent anywhere.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

	private final String mTrackingId;
	private String mScreenName;

	Tracker(String trackingId) {
		mTrackingId = trackingId;
	}

	public void setScreenName(String screenName) {
		mScreenName = screenName;
	}

	public void send(Map<String, String> hit) {
		Log.i("Analytics", mTrackingId + " " + hit.get("t") + " " + mScreenName);
	}
}
