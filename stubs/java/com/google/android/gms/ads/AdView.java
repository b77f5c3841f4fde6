/* Stand-in for the AdMob banner view: an ad service, not rebuilt; a plain view that shows nothing. */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	public AdView(final Context context) {
		super(context);
	}
}
