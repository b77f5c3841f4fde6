/*
 * Builds a full-screen shop page in code, with a two-column grid of items and a back button.
 * Unless the launching intent sets "into_show_room" to a nonzero value, it also adds a buy button
 * and a coin counter. onCreate reads that extra, calls initResources to build and wire every view,
 * then shows the layout. The grid's content comes from setGridViewAdapter, which is empty here and
 * protected, so a subclass can supply it. Both buttons share one press flag, cleared in onResume,
 * and each press blinks its button with a CountDownTimer before opening BuyGameScreen or
 * finishing.
 */
package com.ellalor.game.carracing_plus;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellalor.game.R;
import com.ellalor.game.carracing_plus.common.Const;
import com.ellalor.game.carracing_plus.common.Log;

public class TuneUpScreen extends Activity {
	
	private final static String TAG = "TuneUpScreen";
	
	private int screenWidth = 0;
	private int screenHeight = 0;
	
	protected GridView gridView;
	
	private RelativeLayout mainLayout;
	private Button buttonBack;
	protected Button buyButton;
	protected TextView allCoins;
	/**
	 * Static, so it is shared by every instance; onResume compares it with "CarBodies" to decide
	 * whether the coin total is refreshed.
	 */
	protected static String tableName;
	protected Handler handler;
	public static final int CAR_FRAME_TAB = 1;
	public static final int CAR_TIRE_TAB = 2;
	public static final int CAR_ENGINE_TAB = 3;
	/**
	 * Set from the "into_show_room" extra in onCreate: 0, the default, adds the buy button and
	 * coin counter, and any other value leaves them out.
	 */
	public static int intoShowRoom;
	
	protected static final int DIALOG_CANNOT_CONNECT_ID = 1;
	protected static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
	
	/**
	 * Coin total last read from the "total_coins" preference in onResume.
	 */
	public static int money;
	/**
	 * Set by the first press of either button and cleared only in onResume, so later presses are
	 * ignored while a blink runs and until the screen resumes.
	 */
	private boolean b_button_click;
	/**
	 * Records which image buyButton shows, so each timer tick can swap it for the other one.
	 */
	private boolean b_buy_mode;
	private boolean b_Back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Requesting to turn off the title bar
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    //Requesting you to expand the screen
	    getWindow( ).setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , 
	       WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    
	    // Read before initResources because it decides which views are added to the layout.
	    intoShowRoom = getIntent().getExtras().getInt("into_show_room", 0);
		
		initResources();
		
		// Comes after initResources, which is where mainLayout is created.
		setContentView(mainLayout);
		
		handler = new Handler();
	}
		
	protected void initResources(){
				
		
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		
		// Stored in Const so the grid adapter can size its cells and text from the screen size.
		Const.SCREEN_WIDTH=screenWidth;
		Const.SCREEN_HEIGHT=screenHeight;
		
		mainLayout = new RelativeLayout(getApplicationContext());
		RelativeLayout.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		mainLayout.setLayoutParams(mainLayoutParams);
		mainLayout.setBackgroundResource(R.drawable.scrollview_background);
				
		gridView = new GridView(getApplicationContext());
		RelativeLayout.LayoutParams gridViewLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		gridViewLayoutParams.topMargin = screenHeight/10;
		// Margins are fractions of screen height: at 800 pixels that is 40 on three sides and 100
		// at the bottom, which leaves room for the buttons.
		gridViewLayoutParams.setMargins(screenHeight/20, screenHeight/20, screenHeight/20, screenHeight/8);
		gridView.setLayoutParams(gridViewLayoutParams);
		gridView.setNumColumns(2);
		
		setGridViewAdapter();
	
		Log.d("TEST", "Test:"+intoShowRoom);
		buyButton = new Button(getApplicationContext());
		RelativeLayout.LayoutParams buyButtonLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		buyButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		buyButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		buyButtonLayoutParams.bottomMargin = screenHeight/100;
		buyButtonLayoutParams.rightMargin = screenHeight/100;
		buyButtonLayoutParams.height = screenHeight/12;
		// Width keeps a 475:220 ratio to the height; at 800 pixels tall the height is 66 and the
		// width is 66*475/220 = 142 after integer division.
		buyButtonLayoutParams.width = buyButtonLayoutParams.height*475/220;
		
		buyButton.setBackgroundResource(R.drawable.buy);
		b_buy_mode=true;
		buyButton.setLayoutParams(buyButtonLayoutParams);
		

		allCoins = new TextView(getApplicationContext());
		RelativeLayout.LayoutParams allCoinLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		allCoinLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		allCoinLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
		allCoinLayoutParams.bottomMargin = screenHeight/100;
		allCoinLayoutParams.leftMargin = screenHeight/100;
		allCoinLayoutParams.height = screenHeight/12;
		allCoinLayoutParams.width = allCoinLayoutParams.height*475/220;
		
		allCoins.setBackgroundResource(R.drawable.coins);
		// Text size is a twenty-fourth of screen height, reduced to a thirtieth for heights of
		// exactly 800 or 854; at 800 that gives 26 instead of 33.
		allCoins.setTextSize(screenHeight/24);
		if(screenHeight==800 || screenHeight ==854){
			allCoins.setTextSize(screenHeight/30);
		}

		allCoins.setGravity(Gravity.CENTER);
		allCoins.setTextColor(Color.WHITE);
		allCoins.setLayoutParams(allCoinLayoutParams);
		
		Typeface font = Typeface.createFromAsset(getAssets(), "font/electric.ttf");
		allCoins.setTypeface(font, Typeface.BOLD);
		
		// Kept in the protected field declared below, so subclasses can reach the same handler.
		onClickListener = new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				if(!b_button_click){
					b_button_click=true;
					// Runs for 500 ms with a tick every 125 ms, and each tick swaps the buy image
					// and the coin image. onFinish restores the buy image and then opens
					// BuyGameScreen.
					CountDownTimer countDownTimerBuy = new CountDownTimer(500,125){
        				public void onTick(long millisUntilfinished){
        					if(b_buy_mode){
        						buyButton.setBackgroundResource(R.drawable.coins);
        						b_buy_mode=false;
        					}else{
        						buyButton.setBackgroundResource(R.drawable.buy);
        						b_buy_mode=true;
        					}
        				}

        				public void onFinish(){
        					buyButton.setBackgroundResource(R.drawable.buy);
        					b_buy_mode=true;
        					Intent buy = new Intent(getApplicationContext(), BuyGameScreen.class);
    						TuneUpScreen.this.startActivity(buy);
        				}
            		}.start();
				}
			}
		};
		buyButton.setOnClickListener(onClickListener);

		buttonBack = new Button(getApplicationContext());
		// Height is screenHeight/13.3 and width is that times 115/96; at 800 tall that is 60 by 72
		// pixels.
		RelativeLayout.LayoutParams buttonBackLayoutParam = new RelativeLayout.LayoutParams((int)(screenHeight/13.3*115d/96d), (int)(screenHeight/13.3));
		// A top margin of screenHeight/1.1 (727 at 800 tall) places the button near the
		// bottom-left corner.
		buttonBackLayoutParam.setMargins(screenWidth/35,(int)(screenHeight/1.1), 0, 0);
		buttonBack.setLayoutParams(buttonBackLayoutParam);
		buttonBack.setBackgroundResource(R.drawable.back);
		b_Back=true;
		buttonBack.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				if(!b_button_click){
					b_button_click=true;
					// Runs for 500 ms with a tick every 250 ms, alternating between a transparent
					// background and the back image. onFinish restores the image and finishes the
					// activity.
					CountDownTimer countDownTimerBack = new CountDownTimer(500,250){
        				public void onTick(long millisUntilfinished){
        					if(b_Back){
        						buttonBack.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        						b_Back=false;
        					}else{
        						buttonBack.setBackgroundResource(R.drawable.back);
        						b_Back=true;
        					}
        				}

        				public void onFinish(){
        					buttonBack.setBackgroundResource(R.drawable.back);
        					b_Back=true;
        					finish();
        				}
            		}.start();
				}
			}
		});

		// allCoins is still created when this is skipped, so onResume can set its text without a
		// null check.
		if(intoShowRoom==0){
			mainLayout.addView(buyButton);
			mainLayout.addView(allCoins);
		}
		mainLayout.addView(buttonBack);
		// Added last, so the grid is drawn above the buttons wherever they overlap.
		mainLayout.addView(gridView);
	}
	
	/**
	 * Called from initResources after the grid's layout params are set; with this empty body, the
	 * grid gets no adapter.
	 */
	protected void setGridViewAdapter() {}
	
	/**
	 * This method and getAllUnlockCondition both return null here, and nothing in this class calls
	 * either of them.
	 */
	protected Bitmap[] getAllImageInDatabase(){return null;}
	
	protected String[] getAllUnlockCondition(){return null;}
	
    @Override
    protected void onResume() {
    	super.onResume();
    	    	
    	// Lets the buttons respond again after returning from BuyGameScreen or any other pause.
    	b_button_click=false;
    	
    	// The saved total defaults to 0 when the preference is missing, and the shown text ends
    	// with an ideographic space (U+3000).
    	if(tableName=="CarBodies"){
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
    		money = sharedPreferences.getInt("total_coins", 0);
    		allCoins.setText(money+"\u3000");
    	}
    }
    
	protected View.OnClickListener onClickListener;
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		
        Log.i(TAG, "onDestroy;");

	}

}
