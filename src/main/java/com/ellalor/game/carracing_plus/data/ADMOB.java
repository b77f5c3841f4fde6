package com.ellalor.game.carracing_plus.data;

import android.app.Activity;

import com.google.android.gms.ads.AdView;

/**
 * The ad banner that the dialogs place below their content.
 */
public class ADMOB {
	public static AdView getAdView(Activity activity) {
		return new AdView(activity);
	}
}
