/*
 * Stand-in for Google Play services' ad request (ads are not rebuilt here): only the builder
 * calls that the app makes.
 */
package com.google.android.gms.ads;

public class AdRequest {

	public static final String DEVICE_ID_EMULATOR = "emulator";

	public static class Builder {

		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
