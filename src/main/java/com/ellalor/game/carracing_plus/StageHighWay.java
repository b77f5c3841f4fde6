/*
 * Adds a highway stage on top of the street stage. It narrows the road margins and changes a speed
 * offset before the inherited scene setup runs. It turns the stage change into a logging no-op.
 * Its level-clear dialog blinks its OK button for a second when pressed, then closes the dialog
 * and ends the activity.
 */
package com.ellalor.game.carracing_plus;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ellalor.game.R;
import com.ellalor.game.carracing_plus.common.Log;

import org.anddev.andengine.entity.scene.Scene;

public class StageHighWay extends StageStreet {
	
	private static final String TAG = "StageHighWay";
	
	/* (非 Javadoc)
	 * @see com.ellalor.game.carracing_plus.StageStreet#onLoadResources()
	 */
	@Override
	public void onLoadResources(){
		super.onLoadResources();
		Log.d(TAG, "onLoadResources start()");
		Log.d(TAG, "onLoadResources end()");
		
	}

	/* (非 Javadoc)
	 * @see com.ellalor.game.carracing_plus.StageStreet#onLoadScene()
	 */
	@Override
	public Scene onLoadScene() {
		Log.d(TAG, "onLoadScene start()");
		// These are assigned before super.onLoadScene() runs, so any use of them during the
		// inherited scene build sees 75, 75 and 10f.
		LEFT_MARGIN = 75;
		RIGHT_MARGIN = 75;
		mSpeedY_OffSet = 10f;
		super.onLoadScene();
		
		return this.scene;
	}
	/* (非 Javadoc)
	 * @see com.ellalor.game.carracing_plus.StageBase#onDestroy()
	 */
	@Override
	protected void onDestroy(){
		super.onDestroy();

	}
	
	@Override
	public void updateSpritesPositions(){
		super.updateSpritesPositions();
		Log.d(TAG, "updateSpritesPositions start()");
	
	    Log.d(TAG, "updateSpritesPositions end()");
	}
	
	@Override
	public void loadObstacles(){
		super.loadObstacles();
		
	}

	/**
	 * Only logs, so clearing this stage never starts another one from here.
	 */
	@Override
	public void nextStage(){
		Log.d(TAG, "nextStage start()");

		Log.d(TAG, "nextStage end()");

	}


	/**
	 * Builds and returns the dialog without showing it, so the caller decides when it appears;
	 * both the OK path and the back key end in finish().
	 */
	@Override
	public Dialog showDialogLevelClear() {
		Dialog dialog = new Dialog(this);
		// 透過役用
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// メッセージ画面にレイアウトを紐付ける.
		dialog.setContentView(R.layout.resume_game);
		
		// フォント定義
		final Typeface font = Typeface.createFromAsset(getAssets(), "font/electric.ttf");

		TextView textViewDialogTitle =
				(TextView)dialog.findViewById(R.id.text_view_dialog_title);
		textViewDialogTitle.setTypeface(font);
		textViewDialogTitle.setText(getString(R.string.gamne_win));
		// Get the button from the layout resource
		final Button buttonResume =
				(Button) dialog.findViewById(R.id.button_resume_game);
		buttonResume.setTypeface(font);
		buttonResume.setText(getString(R.string.ok));

		buttonResume.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Runs for 1000 ms with a tick every 250 ms, so the button blinks several times
				// before the dialog closes.
				CountDownTimer countDownTimerResume =new CountDownTimer(1000, 250){
		       		//繰り返し経過処理
		        		public void onTick(long millisUntilFinished) {
		        			// Toggles the label between empty and the OK string; this works
		        			// because the button starts out showing the OK string.
		        			if  (buttonResume.getText().toString().equals("")) {
		        				buttonResume.setText(getResources().getString(R.string.ok));
							}else{
								buttonResume.setText("");
							}
		        		}
					//終了処理
		        		public void onFinish() {
		        			// Restores the label in case the last tick left it empty, then
		        			// dismisses the dialog and closes the activity.
		        			buttonResume.setText(getResources().getString(R.string.ok));
		        			dialog.dismiss();
		        			System.gc();
		        			finish();
		        		}
		        		
				};
				countDownTimerResume.start();
			}
		});
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener( ) {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Only the back key closes the dialog and activity; every other key passes
				// through.
				if(keyCode == KeyEvent.KEYCODE_BACK){
					dialog.dismiss();
					System.gc();
        			finish();
				}
				// Returning false, even after handling back, leaves the event marked as not
				// consumed.
				return false;
			}
		});
		return dialog;
	}


	
}
