/*
 * Flashes a view by swapping resource ids from a Blink on a CountDownTimer of 500 ms with 125 ms
 * ticks, then applies the finish id and calls the listener. setBlinkView swaps backgrounds, while
 * setBlinkText swaps text and needs the view to be a TextView. Both flip one static flag, so
 * blinks that overlap change each other's phase.
 */
package com.ellalor.game.carracing_plus.blink;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

public class BlinkManager {
	/**
	 * Each call sets this true before starting, so the first tick shows blink.tick, the next
	 * blink.start, and so on.
	 */
	public static boolean isBlink = false;
	/*
	 * 点滅され終わったというインタフェースを設計する。 他のアクティビティから利用する場合はこちらを導入する。
	 */
	public interface OnBlinkListener {
		void onBlinkFinish(final View view);
	}

	/**
	 * Viewを決められた間隔で点滅させる
	 */
	public static void setBlinkView(final OnBlinkListener listener,
			final Blink blink,final View view) {
		isBlink = true;
		final CountDownTimer blinkTimer = new CountDownTimer(500, 125) {
			@Override
			public void onTick(long millisUntilFinished) {
				//最初はページに移動した時 要素値は表示、非表示を繰り返す
				if(!isBlink){
					view.setBackgroundResource(blink.start);
					isBlink = true;
				}else{
					view.setBackgroundResource(blink.tick);
					isBlink = false;
				}
				
			}

			@Override
			public void onFinish() {
				view.setBackgroundResource(blink.finish);
				listener.onBlinkFinish(view);
			}
		};
		blinkTimer.start();
	}

	/**
	 * テキストViewを決められた間隔で点滅させる
	 */
	public static void setBlinkText(final OnBlinkListener listener,
			final Blink blink, final View view) {
		// 最初はページに移動した時
		isBlink = true;
		final CountDownTimer blinkTimer = new CountDownTimer(500, 125) {
			@Override
			public void onTick(long millisUntilFinished) {
				//最初はページに移動した時 要素値は表示、非表示を繰り返す
				if(!isBlink){
					((TextView) view).setText(blink.start);
					isBlink = true;
				}else{
					((TextView) view).setText(blink.tick);
					isBlink = false;
				}
			}

			@Override
			public void onFinish() {
				((TextView) view).setText(blink.finish);
				// Only the text variant resets the flag here; after setBlinkView the flag keeps
				// whatever value the last tick left.
				isBlink = false;
				listener.onBlinkFinish(view);
			}
		};
		blinkTimer.start();
	}
}
