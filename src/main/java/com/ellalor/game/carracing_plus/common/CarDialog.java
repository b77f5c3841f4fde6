/*
 * Builds a dialog with no title that cannot be cancelled, takes its title, message and button
 * actions from one row of DIALOG_INFO chosen by the id argument, and then appends an ad banner
 * below it. Both buttons share the caller's click listener, which tells the actions apart by the
 * view id each button gets from that row.
 */
package com.ellalor.game.carracing_plus.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.ellalor.game.R;
import com.ellalor.game.carracing_plus.data.ADMOB;
import com.ellalor.game.carracing_plus.data.SCREEN;

public class CarDialog extends Dialog {
	/** Dialog情報 */
	private static final int DIALOG_INFO[][] = {
			{ R.string.dialog_title_locked, R.string.dialog_message_locked,
					R.id.button_ok, -1 },
			{ R.string.dialog_title_pause, R.string.dialog_message_pause,
					R.id.button_quit, R.id.button_resume },
			{ R.string.dialog_title_clear, R.string.dialog_message_clear,
					R.id.button_next, R.id.button_giveup },
			{ R.string.dialog_title_complete, R.string.dialog_message_complete,
					R.id.button_ok, -1 },
			{ R.string.dialog_title_crashed, R.string.dialog_message_gameover,
					R.id.button_retry, R.id.button_giveup },
			{ R.string.dialog_title_gasempty, R.string.dialog_message_gameover,
					R.id.button_retry, R.id.button_giveup },
			{ R.string.dialog_title_scrap, R.string.dialog_message_scrap,
					R.id.button_ok, -1 },
			{ R.string.dialog_title_scrap, R.string.dialog_message_runout,
					R.id.button_ok, -1 },
			{ R.string.dialog_title_scrap, R.string.dialog_message_shortage,
					R.id.button_ok, -1 },
			{ R.string.dialog_title_continue,
					R.string.dialog_message_continue, R.id.button_yes,
					R.id.button_no },
			{ R.string.dialog_title_gameover, R.string.dialog_message_gameover,
					R.id.button_retry, R.id.button_giveup },
			{ R.string.dialog_title_confirm, R.string.dialog_message_change,
					R.id.button_change, R.id.button_no },
			{ R.string.dialog_title_confirm, R.string.dialog_message_obtain,
					R.id.button_obtain, R.id.button_no },
			{ R.string.dialog_title_shortage,
					R.string.dialog_message_shortage, R.id.button_ok, -1 } };

	// コンストラクタ
	public CarDialog(Activity parent,
			View.OnClickListener clickListener, int id) {
		super(parent);
		// タイトルを非表示に
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		// requestWindowFeature has to run before setContentView, or Android throws when the
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_common);
		setCanceledOnTouchOutside(false);// 四角以外を押してもダイアログが消えないように
		// OnKeyListener インスタンスをセット
		setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Consuming the back key, together with no cancel on an outside touch, leaves the
				// buttons as the only way to close the dialog.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				} else {
					return false;
				}
			}
		});

		// The font is loaded from assets again for every dialog that is built.
		Typeface mFont = Typeface.createFromAsset(parent.getAssets(),
				"font/electric.ttf");
		// TITLEのセット
		TextView title = (TextView) findViewById(R.id.dialog_title);
		title.setTypeface(mFont);
		// id picks a row of DIALOG_INFO holding the title, the message, the first button's id and
		// the second button's id (-1 for OK only); an id outside 0 to 13 throws
		// ArrayIndexOutOfBoundsException here.
		title.setText(DIALOG_INFO[id][0]);

		// MESSAGEのセット
		TextView message = (TextView) findViewById(R.id.dialog_message);
		message.setTypeface(mFont);
		message.setText(DIALOG_INFO[id][1]);

		// ボタンのセット
		Button buttonYes = (Button) findViewById(R.id.button_yes); // YESボタン
		buttonYes.setTypeface(mFont);
		buttonYes.setOnClickListener(clickListener);
		// Replacing the layout id with the row's id lets the shared listener branch on getId().
		// The button is looked up first because, once its id changes, R.id.button_yes no longer
		// finds it unless the row uses that same id.
		buttonYes.setId(DIALOG_INFO[id][2]);

		Button buttonNo = (Button) findViewById(R.id.button_no); // NOボタン
		buttonNo.setTypeface(mFont);
		buttonNo.setOnClickListener(clickListener);
		buttonNo.setId(DIALOG_INFO[id][3]);

		// For one-button rows the first button is relabelled OK and the second is hidden, even
		// though it already got id -1 above.
		if (DIALOG_INFO[id][3] == -1) { // OKボタンのみの場合
			buttonYes.setText(R.string.ok);

			// 非表示にする
			buttonNo.setVisibility(View.GONE);
		}

		//AdViewを取得
		// 広告部分の大きさ
		initAdView(parent);
	}

	/**
	 * Sizes the banner SCREEN.HEIGHT wide and SCREEN.BANNER tall and anchors it below
	 * layout_dialog_base inside layout_dialog_common, so both ids must exist in dialog_common.
	 */
	private void initAdView(Activity context) {
		AdView adView = ADMOB.getAdView(context);
		RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
				SCREEN.HEIGHT,
				SCREEN.BANNER);
		adParams.addRule(RelativeLayout.BELOW, R.id.layout_dialog_base);
		adView.setLayoutParams(adParams);
		RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.layout_dialog_common);
		titleLayout.addView(adView);
	}

}
