/*
 * Lets the player choose or buy a car body from a grid. Unlock flags live in the default
 * SharedPreferences under "car_tune_up" plus the index. getUnlockList reads them into the shared
 * result array, which both the grid labels and the click handler rely on. Tapping an unlocked car
 * stores it as "current_car_tuneup_pos" and closes the screen. Tapping a locked one shows a toast
 * when money is below the price, or a confirm dialog whose Yes deducts the price from
 * "total_coins", sets the flag and rebuilds the grid.
 */
package com.ellalor.game.carracing_plus;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ellalor.game.R;
import com.ellalor.game.carracing_plus.adapter.GridViewImageAdapter1;
import com.ellalor.game.carracing_plus.common.Const;
import com.ellalor.game.carracing_plus.common.Log;

public class TuneUpCarBody extends TuneUpScreen {
	private static final String TAG = "TuneUpCarBody";
	/**
	 * Prices by grid position: every car from 1 to 14 costs 150, and index 0 keeps the default 0.
	 */
	int[] moneyToUnlockCar = new int[15];
	private String[] Car_Name;
	private String[] textOfTurnUpCar ;
	int[] result;		
	//Shared Preferemce
	SharedPreferences sharePrefs;
	SharedPreferences.Editor editor;
	
	public TuneUpCarBody() {
		moneyToUnlockCar[1] = 150;
		moneyToUnlockCar[2] = 150;
		moneyToUnlockCar[3] = 150;
		moneyToUnlockCar[4] = 150;
		moneyToUnlockCar[5] = 150;
		moneyToUnlockCar[6] = 150;
		moneyToUnlockCar[7] = 150;	
		moneyToUnlockCar[8] = 150;			
		moneyToUnlockCar[9] = 150;		
		moneyToUnlockCar[10] = 150;
		moneyToUnlockCar[11] = 150;
		moneyToUnlockCar[12] = 150;
		moneyToUnlockCar[13] = 150;
		moneyToUnlockCar[14] = 150;
		// Sized to Const.mListCar so each grid position has a name slot, a label and an unlock
		// flag.
		Car_Name = new String[Const.mListCar.length];
		textOfTurnUpCar = new String[Const.mListCar.length];
		 result = new int[Const.mListCar.length]; 
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Names are filled before super.onCreate so they are in place for any grid build that call
		// starts; only positions 0 to 10 get names.
		Car_Name[0] = getString(R.string.car_white); 
		Car_Name[1] = getString(R.string.car_blue); 
		Car_Name[2] = getString(R.string.car_blue_line); 
		Car_Name[3] = getString(R.string.car_green); 
		Car_Name[4] = getString(R.string.car_green_line); 
		Car_Name[5] = getString(R.string.car_purple); 
		Car_Name[6] = getString(R.string.car_purple_line); 
		Car_Name[7] = getString(R.string.car_red); 
		Car_Name[8] = getString(R.string.car_red_line); 
		Car_Name[9] = getString(R.string.car_yellow); 
		Car_Name[10] = getString(R.string.car_yellow_line); 
		
		super.onCreate(savedInstanceState);		
		Log.d(TAG, "onCreate Start");

		tableName = "CarBodies";
		sharePrefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		editor = sharePrefs.edit();
		gridView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					final int position, long id) {
				
				// result holds the flags from the latest getUnlockList call, with 1 meaning
				// unlocked.
				if (result[position] == 1 ) {
					editor.putInt("current_car_tuneup_pos", position);
					editor.commit();
					finish();					
						}	else {
								// This check uses the in-memory money, while the purchase below
								// subtracts from the stored total_coins.
								if (money < moneyToUnlockCar[position]) 
									{
									Toast toast = Toast.makeText(TuneUpCarBody.this, 
											getString(R.string.not_enough_coins),
											Toast.LENGTH_LONG);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
									return;
									}
								else
									{	
										// The quit_game layout is reused as a purchase dialog by
										// replacing its title and message.
										final Dialog dialog = new Dialog(TuneUpCarBody.this);
										dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
										dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
										dialog.setContentView(R.layout.quit_game);
										dialog.show();
										
										
										//Set fonts for dialog
										Typeface font = Typeface.createFromAsset(getAssets(), "font/electric.ttf");
										TextView textViewDialogTitle = (TextView) dialog.findViewById(R.id.text_view_dialog_title);
										textViewDialogTitle.setText(R.string.buy_confirm);
										textViewDialogTitle.setTypeface(font);
										
										TextView textViewDialogMessage = (TextView) dialog.findViewById(R.id.text_view_dialog_message);
										textViewDialogMessage.setText(R.string.buy_confirm_msg2);
										textViewDialogMessage.setTypeface(font);
										
										
										final Button buttonYes = (Button) dialog.findViewById(R.id.button_yes);
										buttonYes.setTypeface(font);
										buttonYes.setOnClickListener(new View.OnClickListener() {
											
											@Override
											public void onClick(View v) {
												//Create animation for Yes button
												CountDownTimer countDownTimerYes = new CountDownTimer(500, 125) {
													@Override
													public void onTick(long millisUntilFinished) {
														// blink the button text
														if (buttonYes.getText().toString().isEmpty()) {
															buttonYes.setText(getResources().getString(R.string.yes));
														} else {
															buttonYes.setText("");
														}
													}

													@Override
													public void onFinish() {
														buttonYes.setText(getResources().getString(R.string.yes));
														// Worked example: 200 stored coins and a price of
														// 150 leave 50, written back as total_coins and
														// mirrored into money.
														int mCoins = sharePrefs.getInt("total_coins", 0);
														mCoins -= moneyToUnlockCar[position];
														money = mCoins;
														editor.putInt("total_coins", mCoins);
														editor.commit();
														editor.putInt("car_tune_up" + position, 1);
														editor.commit();
														// Rebuilding the adapter re-reads the flags, so the
														// bought car's label changes from the charged text
														// to its name and later taps select it.
														setGridViewAdapter();
														allCoins.setText(String.valueOf(money) + "\u3000");
														dialog.dismiss();
													}
												};
												countDownTimerYes.start();																							
											}
										});
										
										final Button buttonNo = (Button) dialog.findViewById(R.id.button_no);
										buttonNo.setTypeface(font);
										buttonNo.setOnClickListener(new View.OnClickListener() {
											
											@Override
											public void onClick(View v) {
												//Create animation for No button
												CountDownTimer countDownTimerNo = new CountDownTimer(500, 125) {
													@Override
													public void onTick(long millisUntilFinished) {
														// blink the button text
														if (buttonNo.getText().toString().isEmpty()) {
															buttonNo.setText(getResources().getString(R.string.no));
														} else {
															buttonNo.setText("");
														}
													}

													@Override
													public void onFinish() {
														buttonNo.setText(getResources().getString(R.string.no));
														dialog.dismiss();
													}
												};
												countDownTimerNo.start();					
											}
										});
									}
							}
				// Runs after the select and dialog branches (the toast branch returns first), so
				// the grid is rebuilt even before a purchase completes; the Yes timer rebuilds it
				// again.
				setGridViewAdapter();
			}
		});
		Log.d(TAG, "onCreate End");

	}

	@Override
	protected void setGridViewAdapter() {
		sharePrefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		GridViewImageAdapter1 gridViewAdapter = new GridViewImageAdapter1(
				getApplicationContext());
		gridViewAdapter.setmThumbIds(Const.mListCar);
		gridViewAdapter.setmText(setTextForCar());
		// The adapter gets the same result array that the click handler reads.
		int[] unlockList = getUnlockList();
		gridViewAdapter.setUnLockList(unlockList);

		int check = sharePrefs.getInt("current_car_tuneup_pos", 0);
		gridViewAdapter.setCurrentCheck(check);
		gridView.setAdapter(gridViewAdapter);
	}

	private String[] setTextForCar() {
		// Position 0 always shows its own name; the others show their name only when unlocked and
		// the charged text otherwise.
		textOfTurnUpCar[0] = Car_Name[0];// static
		final int[] unlockList = getUnlockList();
		for (int i = 1; i < Const.mListCar.length; i++) {
			if (unlockList[i] == 1) {
				textOfTurnUpCar[i] = Car_Name[i];
			} else {
				textOfTurnUpCar[i] = getString(R.string.car_charged);
			}
		}
		return textOfTurnUpCar;
	}

	/**
	 * Refills the shared result field in place and returns it, so every caller holds the same
	 * array.
	 */
	private int[] getUnlockList() {

		SharedPreferences sharePrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		for (int j = 0; j < Const.mListCar.length; j++)
			result[j] = sharePrefs.getInt("car_tune_up"+j, 0);
		
		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Asks the runtime for a garbage collection after the screen is torn down.
		System.gc();

	}
	
	
}
