/* Stand-in for the AdMaker ad library's listener: an ad service, not rebuilt. */
package jp.co.nobot.libAdMaker;

public interface AdMakerListener {
	void onReceiveAdMaker();

	void onFailedToReceiveAdMaker(String message);
}
