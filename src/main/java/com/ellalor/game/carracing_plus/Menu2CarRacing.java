/*
 * Builds a full-screen menu entirely in code: a RelativeLayout with five horizontally centred
 * image buttons stacked by their top margins, plus a back button, all sized from the display
 * height. A click on any button sets one shared lock and blinks that button for half a second with
 * a CountDownTimer. The timer's onFinish then starts another activity, some of them after first
 * writing shared preferences, or for Back finishes this one. onResume clears the lock so the menu
 * responds again after the user returns from a launched screen.
 */
package com.ellalor.game.carracing_plus;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.ellalor.game.R;
import com.ellalor.game.carracing_plus.common.Log;

public class Menu2CarRacing extends Activity{
	private static final String TAG = "Menu2CarRacing";
	private int screenWidth = 0;
	private int screenHeight = 0;
	/**
	 * Each of these per-button flags records whether its button currently shows its own image
	 * (true) or the blank or transparent one (false); onTick flips it and onFinish sets it back to
	 * true, so the next blink starts from the visible image.
	 */
	private boolean b_story_mode;
	private boolean b_endless_mode;
	private boolean b_ranking;
	private boolean b_turn_up;
	private boolean b_ShowRoom;
	private boolean b_Back;
	/**
	 * Single lock shared by all six buttons: once any button is clicked, every further click is
	 * ignored until onResume resets it, so two timers can never run and start two activities at
	 * once.
	 */
	private boolean b_button_click;
	
	private RelativeLayout mainLayout;
	private Button buttonStoryMode;
	private Button buttonEndlessMode;
	private Button buttonRanking;
	private Button buttonTurnUp;
	private Button buttonShowRoom;
	private Button buttonBack;
	
	
	  @Override
	    protected void onCreate(final Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        
	        // Window features must be requested before any content view is set, so this comes
	        // before initResources and setContentView.
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        
	        getWindow().setFlags(WindowManager.
	                LayoutParams.FLAG_FULLSCREEN ,
	                WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        
	        initResources();
	        
	        if (mainLayout != null) {
	        	this.setContentView(mainLayout);
	        }
	  }

	  @Override
	  protected void onResume() {
	    	super.onResume();
	    	// Clears the click lock when the menu comes back into view, for example after the user
	    	// backs out of a screen started from here.
	    	b_button_click = false;
	    	Log.i(TAG, "onResume");
	    }
	  
	  @Override
	    protected void onDestroy(){
			super.onDestroy();
			Log.i(TAG, "onDestroy");
		}
	  
	  private void initResources (){
		// screen size in pixels
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight= getWindowManager().getDefaultDisplay().getHeight();
			
		mainLayout = new RelativeLayout(getApplicationContext());
		RelativeLayout.LayoutParams mainLayoutParams = 
			new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		mainLayout.setBackgroundResource(R.drawable.menu2_bg);
		mainLayout.setLayoutParams(mainLayoutParams);
		
		b_button_click = false;
		buttonStoryMode = new Button(getApplicationContext());
		
		RelativeLayout.LayoutParams buttonStoryModeLayoutParam = 
			new RelativeLayout.LayoutParams((int)((screenHeight/8.2)*616/156), (int)(screenHeight/8.2));
		// For a height of 820 the first button's top is (int)(820/4.5) = 182; each later button
		// adds one button height plus a 1/100-of-screen gap.
		buttonStoryModeLayoutParam.setMargins(0, (int)(screenHeight/4.5), 0, 0);
		buttonStoryModeLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		buttonStoryMode.setLayoutParams(buttonStoryModeLayoutParam);
		buttonStoryMode.setBackgroundResource(R.drawable.story);
		b_story_mode = true;
		buttonStoryMode.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				// The shared lock is tested and set here, on the UI thread, before the timer
				// starts, so a quick second tap on any button finds it already set.
				if (!b_button_click) {
					b_button_click = true;
					// Runs for 500 ms with a tick every 125 ms; each tick swaps the button image,
					// giving the blink, and only onFinish acts on the choice.
					CountDownTimer countDownTimerStoryMode = 
						new CountDownTimer(500,125){
							@Override
							public void onFinish() {
								// The image and flag are restored before the new activity starts,
								// so the button looks normal when the user returns.
								buttonStoryMode.setBackgroundResource(R.drawable.story);
								b_story_mode = true;
								Intent intentCourseSelection = new Intent(getApplicationContext(), ListOfStage.class);
								startActivity(intentCourseSelection);
		                   }

							@Override
							public void onTick(long millisUntilFinished) {
								if (b_story_mode) {
									buttonStoryMode.setBackgroundResource(R.drawable.blank);
									b_story_mode = false;
								}else {
									buttonStoryMode.setBackgroundResource(R.drawable.story);
									b_story_mode = true;
								}
							}
					        
					};
					countDownTimerStoryMode.start();
				}
			}
		});
		
		buttonEndlessMode = new Button(getApplicationContext());
		RelativeLayout.LayoutParams buttonEndlessModeLayoutParam = 
			new RelativeLayout.LayoutParams((int)((screenHeight/8.2)*616/156), (int)(screenHeight/8.2));
		// screenHeight/100 is integer division; for 820 this gives 182.22 + 100 + 8 = 290.22, cast
		// to a top margin of 290.
		buttonEndlessModeLayoutParam.setMargins(0, (int)(screenHeight/4.5 + screenHeight/8.2 + screenHeight/100), 0, 0);
		buttonEndlessModeLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		buttonEndlessMode.setLayoutParams(buttonEndlessModeLayoutParam);
		buttonEndlessMode.setBackgroundResource(R.drawable.endless);
		b_endless_mode = true;
		buttonEndlessMode.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				if (!b_button_click) {
					b_button_click = true;
					CountDownTimer countDownTimerEndlessMode = 
						new CountDownTimer(500,125){
							@Override
							public void onFinish() {
								buttonEndlessMode.setBackgroundResource(R.drawable.endless);
								b_endless_mode = true;
								SharedPreferences sharedPrefs = PreferenceManager
								        .getDefaultSharedPreferences(getApplicationContext());
								SharedPreferences.Editor editor = sharedPrefs.edit();
								// Sets up a fresh endless run in shared preferences: course 1,
								// score 0, position 0 and the course update flag, before the game
								// activity is started.
								editor.putInt("course_id", 1);
								editor.putBoolean("course_is_update", true);
								// Engine id 2 gets 10 cars and any other id gets 1; a missing key
								// reads as 1, so it also gets 1.
								if (sharedPrefs.getInt("car_engine_id", 1) == 2){
									// Set number car is 10 car
									editor.putInt("cars", 10);
								}else{
									// Set number car is 1 car
									editor.putInt("cars", 1);
								}
								editor.putInt("score", 0);
								editor.putBoolean("from_menu_high_score", false);				
								editor.putLong("current_position", 0);						
								// commit writes synchronously, so the values are stored before
								// MainCarRacingFree is started on the next line.
								editor.commit();
								Intent intentMainGame = new Intent(getApplicationContext(), MainCarRacingFree.class);
								startActivity(intentMainGame);
		                   }

							@Override
							public void onTick(long millisUntilFinished) {
								if (b_endless_mode) {
									buttonEndlessMode.setBackgroundResource(R.drawable.blank);
									b_endless_mode = false;
								}else {
									buttonEndlessMode.setBackgroundResource(R.drawable.endless);
									b_endless_mode = true;
								}
							}
					        
					};
					countDownTimerEndlessMode.start();
				}
			}
		});
		
		buttonRanking = new Button(getApplicationContext());
		RelativeLayout.LayoutParams buttonRankingLayoutParam = 
			new RelativeLayout.LayoutParams((int)((screenHeight/8.2)*616/156), (int)(screenHeight/8.2));
		// Third row: for 820, 182.22 + 1640/8.2 (200) + 1640/100 (16, integer division) = 398.22,
		// giving a margin of 398.
		buttonRankingLayoutParam.setMargins(0, (int)(screenHeight/4.5 + screenHeight*2/8.2 + screenHeight*2/100), 0, 0);
		buttonRankingLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		buttonRanking.setLayoutParams(buttonRankingLayoutParam);
		buttonRanking.setBackgroundResource(R.drawable.ranking);
		b_ranking = true;
		buttonRanking.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				if (!b_button_click) {
					b_button_click = true;
					CountDownTimer countDownTimerRanking = 
						new CountDownTimer(500,125){
							@Override
							public void onFinish() {
								buttonRanking.setBackgroundResource(R.drawable.ranking);
								b_ranking = true;
								SharedPreferences sharePrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
								SharedPreferences.Editor editor = sharePrefs.edit();
								// Marks that the ranking screen was opened from this menu; the
								// endless-mode path sets the same key to false.
								editor.putBoolean("from_menu_high_score", true);
								editor.commit();
								Intent intentRanking = new Intent(getApplicationContext(), Ranking.class);
								startActivity(intentRanking);
		                   }

							@Override
							public void onTick(long millisUntilFinished) {
								if (b_ranking) {
									buttonRanking.setBackgroundResource(R.drawable.blank);
									b_ranking = false;
								}else {
									buttonRanking.setBackgroundResource(R.drawable.ranking);
									b_ranking = true;
								}
							}
					        
					};
					countDownTimerRanking.start();
				}
			}
		});
		
		buttonTurnUp = new Button(getApplicationContext());
		RelativeLayout.LayoutParams buttonTurnUpLayoutParam = 
			new RelativeLayout.LayoutParams((int)((screenHeight/8.2)*616/156), (int)(screenHeight/8.2));
		buttonTurnUpLayoutParam.setMargins(0, (int)(screenHeight/4.5 + screenHeight*3/8.2 + screenHeight*3/100), 0, 0);
		buttonTurnUpLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		buttonTurnUp.setLayoutParams(buttonTurnUpLayoutParam);
		buttonTurnUp.setBackgroundResource(R.drawable.tuneup);
		b_turn_up = true;
		buttonTurnUp.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				if (!b_button_click) {
					b_button_click = true;
					CountDownTimer countDownTimerTurnUp = 
						new CountDownTimer(500,125){
							@Override
							public void onFinish() {
								buttonTurnUp.setBackgroundResource(R.drawable.tuneup);
								b_turn_up = true;
								Intent intentTuneUpCarBody = new Intent(getApplicationContext(), TuneUpCarBody.class);
								// The same extra key is sent as 0 here and as 1 to ShowRoom below.
								intentTuneUpCarBody.putExtra("into_show_room", 0);
								startActivity(intentTuneUpCarBody);
		                   }

							@Override
							public void onTick(long millisUntilFinished) {
								if (b_turn_up) {
									buttonTurnUp.setBackgroundResource(R.drawable.blank);
									b_turn_up = false;
								}else {
									buttonTurnUp.setBackgroundResource(R.drawable.tuneup);
									b_turn_up = true;
								}
							}
					        
					};
					countDownTimerTurnUp.start();
				}
			}
		});
		
		buttonShowRoom = new Button(getApplicationContext());
		RelativeLayout.LayoutParams buttonShowRoomLayoutParam = 
			new RelativeLayout.LayoutParams((int)((screenHeight/8.2)*616/156), (int)(screenHeight/8.2));
		buttonShowRoomLayoutParam.setMargins(0, (int)(screenHeight/4.5 + screenHeight*4/8.2 + screenHeight*4/100), 0, 0);
		buttonShowRoomLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		buttonShowRoom.setLayoutParams(buttonShowRoomLayoutParam);
		buttonShowRoom.setBackgroundResource(R.drawable.show);
		b_ShowRoom = true;
		buttonShowRoom.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				if (!b_button_click) {
					b_button_click = true;
					CountDownTimer countDownTimerShowRoom = 
						new CountDownTimer(500,125){
							@Override
							public void onFinish() {
								buttonShowRoom.setBackgroundResource(R.drawable.show);
								b_ShowRoom = true;
								Intent intentShowRoom = new Intent(getApplicationContext(), ShowRoom.class);
								intentShowRoom.putExtra("into_show_room", 1);
								startActivity(intentShowRoom);
		                   }

							@Override
							public void onTick(long millisUntilFinished) {
								if (b_ShowRoom) {
									buttonShowRoom.setBackgroundResource(R.drawable.blank);
									b_ShowRoom = false;
								}else {
									buttonShowRoom.setBackgroundResource(R.drawable.show);
									b_ShowRoom = true;
								}
							}
					        
					};
					countDownTimerShowRoom.start();
				}
			}
		});
		
		buttonBack =  new Button(getApplicationContext());
		RelativeLayout.LayoutParams buttonBackLayoutParam = 
			new RelativeLayout.LayoutParams((int)((screenHeight/13.3)*115/96), (int)(screenHeight/13.3));
		// Left margin is screenWidth/35 in integer division; the top is (int)(820/1.1) = 745 for a
		// height of 820, so with a height of 61 the button ends at 806, inside the screen.
		buttonBackLayoutParam.setMargins( screenWidth/35, (int)(screenHeight/1.1), 0, 0);
		buttonBack.setLayoutParams(buttonBackLayoutParam);
		buttonBack.setBackgroundResource(R.drawable.back);
		b_Back = true;
		buttonBack.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				if (!b_button_click) {
					b_button_click = true;
					CountDownTimer countDownTimerBack = 
						new CountDownTimer(500,250){
							@Override
							public void onFinish() {
								buttonBack.setBackgroundResource(R.drawable.back);
								b_Back = true;
								// Closes the menu without resetting the lock, since this activity
								// is not shown again.
								finish();
							}

							@Override
							public void onTick(long millisUntilFinished) {
								if (b_Back) {
									// Uses a fully transparent color as the 'hidden' state, where
									// the other buttons use the blank drawable.
									buttonBack.setBackgroundDrawable(new ColorDrawable(0x00000000));
									b_Back = false;
								}else {
									buttonBack.setBackgroundResource(R.drawable.back);
									b_Back = true;
								}
							}
					        
					};
					countDownTimerBack.start();
				}
			}
		});
		
		mainLayout.addView(buttonStoryMode);
		mainLayout.addView(buttonEndlessMode);
		mainLayout.addView(buttonRanking);
		mainLayout.addView(buttonTurnUp);
		mainLayout.addView(buttonShowRoom);
		mainLayout.addView(buttonBack);
	}
}
