/*
 * Stand-in for Google Play services' banner view (ads are not rebuilt here): a plain View that
 * takes the banner's place in the layouts and accepts the calls the app makes. It shows no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest adRequest) {
	}

	public void resume() {
	}

	public void pause() {
	}

	public void destroy() {
	}
}
