/* Stand-in for the AdMaker ad banner: an ad service, not rebuilt; a plain view that shows nothing. */
package jp.co.nobot.libAdMaker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class libAdMaker extends View {
	public String siteId;
	public String zoneId;
	private String url;
	private AdMakerListener listener;

	public libAdMaker(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdMakerListener(final AdMakerListener listener) {
		this.listener = listener;
	}

	public void setUrl(final String url) {
		this.url = url;
	}

	/** No ad is fetched: the listener hears that none came. */
	public void start() {
		if (listener != null) {
			listener.onFailedToReceiveAdMaker("no ads here");
		}
	}
}
