/*
 * Runs the pre-race tune-up screen: it builds every view in code, lets the player pick up to four
 * items and buy each for 100 coins, then starts the chosen course. onCreate builds the views from
 * the stored course id and coin total, then sets every equipment flag to 0. Spending lowers only
 * the in-memory balance, and the start button writes it back as total_coins. A single busy flag,
 * b_button_click, lets only one blink animation run at a time. Each blink delays its action (open
 * the coin shop, buy, start or leave) by half a second.
 */
package com.ellalor.game.carracing_plus;

import com.ellalor.game.carracing_plus.activity.StageCoastal;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellalor.game.R;
import com.ellalor.game.carracing_plus.common.Log;

import java.util.ArrayList;

/**
 * Tune-up screen where items are bought with coins before a race.
 */
public class MenuTurnUp extends Activity {
	/**
	 * Root view built in initResources and handed to setContentView; every button and text view is
	 * added to it directly.
	 */
	private RelativeLayout mainLayout;
	private SharedPreferences sharedPrefs;
	
    /**
     * Screen size in pixels, read once in initResources; all sizes and margins below are fractions
     * of these two values.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;

	/**
	 * total_coins as last read from preferences, kept so onResume can tell how much was added
	 * elsewhere.
	 */
	private int user_coins;
	/**
	 * Balance shown and spent on this screen; it is written to total_coins only when the start
	 * button finishes its blink.
	 */
	private int user_coins_temp;

	// Item views
    private TextView allCoins;
    /**
     * Shows the description of the selected item or a status message after a click or purchase.
     */
    private TextView Item_intro;
    private Button buttonBuyCoins;
    private Button buttonMask;
    private Button buttonGas;
    private Button buttonLife;
    /**
     * Buttons 49 to 53 are the course-specific fourth items; at most one of them is added to the
     * layout, and all of them share slot 3 in b_item_list and in mListButtonView.
     */
    private Button buttonCloud;
    private Button buttonStoneAmor;
    private Button buttonLight;
    private Button buttonAnimal;
    private Button buttonSnow;
    
	/**
	 * The MAX_ITEM price buttons, indexed like b_item_list: 0 mask, 1 gas, 2 life, 3 the course
	 * item.
	 */
	ArrayList<Button> mListButtonView = new ArrayList<Button>();
	/**
	 * Index of the selected item, or -1 when none is selected; a price button buys only when this
	 * equals its own index.
	 */
	private int item_click = -1;

    // Navigation buttons
	private Button buttonNext, buttonBack;
	
    /**
     * Course number read from course_id; it picks the fourth item and the race activity.
     */
    private int courseId = 1;
    // Whether each item slot can still be bought
    private boolean[] b_item_list = new boolean[4];
    /**
     * Count of items still for sale, used to show a different message once the last one is bought.
     */
    private int numberOfItem = 0;
 
    // Blink state of the buttons
	private boolean b_Back;
	/**
	 * Blink toggle shared by the buy-coins, start and price buttons; the busy flag keeps two of
	 * these blinks from running at once.
	 */
	private boolean b_button_mode;
	/**
	 * True while a blink animation is running or after a navigation has begun; item and navigation
	 * clicks are ignored while it is set.
	 */
	private boolean b_button_click;
	/** The price button's blink that runs last. */
	private CountDownTimer mPriceTimer;
	
	/**
	 * Number of price buttons created; the fourth is added only on courses 2 to 6.
	 */
	private final static int MAX_ITEM = 4;
	private static final String TAG = "Menu2CarRacing";

	/**
	 * The title bar must be removed before any content view is set, so requestWindowFeature comes
	 * first.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Full screen without title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                             WindowManager.LayoutParams.FLAG_FULLSCREEN); 
        
        // Views are built before resetItem so that sharedPrefs is already loaded when the flags
        // are cleared.
        initResources();

        // Clear the equipment bought for the previous race
        resetItem();
        
        if (null != mainLayout)
        	setContentView(mainLayout);
    }

	/**
	 * onResume also runs right after onCreate; at that point total_coins equals user_coins and the
	 * balance does not change.
	 */
	@Override
    protected void onResume() {
    	super.onResume();
    	
    	// The buy-coins blink leaves the busy flag set when it opens the shop, so it is cleared
    	// here to make the screen usable again on return.
    	b_button_click = false;
    	
    	// Take over coins bought while this screen was hidden
    	int coins = sharedPrefs.getInt("total_coins", 0);
    	// user_coins is the total_coins last seen here, and spent coins reach total_coins only
    	// when the race starts. So the difference counts coins added elsewhere, e.g. on the buy
    	// screen. Example: 300 read at start and 100 spent gives a temp of 200; if total_coins is
    	// now 800, the temp becomes 200 + 500 = 700, and 800 is the total seen.
    	user_coins_temp += coins - user_coins;
    	// Record the new total so that a later resume adds only what changed after this one.
    	user_coins = coins;
    	// The full-width space after the number keeps the text off the right edge of the coin
    	// background.
    	allCoins.setText(String.valueOf(user_coins_temp) + "　");
    	// ItemClick may have greyed the selected price button for lack of coins; once the balance
    	// reaches 100 it turns green again so it can be pressed.
    	if (user_coins_temp >= 100 && item_click >= 0)
    		mListButtonView.get(item_click).setBackgroundResource(R.drawable.coin100_green);
    	
    	Log.i(TAG, "onResume");
    }
	
	/**
	 * The clear of the button list comes after the timer is cancelled, so no tick reaches the
	 * emptied list.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a price button's blink, whose ticks use the button list, then drops the button
		// references and views held by this screen.
		if (mPriceTimer != null)
			mPriceTimer.cancel();
		mListButtonView.clear();
		mainLayout.removeAllViews();
		
		Log.i(TAG, "onDestroy");
	}
	
    /**
     * Builds the layout and all views of the screen.
     */
    private void initResources() {
        // Course id and coin total come from the app's default preferences, the same store that
        // the race and the coin shop use here.
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        courseId = sharedPrefs.getInt("course_id", 1);
        Log.d(TAG, "courseId = " + courseId);
        
        screenWidth  = this.getWindowManager().getDefaultDisplay().getWidth();
        screenHeight  = this.getWindowManager().getDefaultDisplay().getHeight();

        mainLayout = new RelativeLayout(getApplicationContext());

        RelativeLayout.LayoutParams mainLayoutParams = 
        	new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, 
           			 					    LayoutParams.FILL_PARENT);
        mainLayout.setBackgroundResource(R.drawable.tune_up_bg);
        mainLayout.setLayoutParams(mainLayoutParams);
        
        b_button_click = false;
        
        // Coin counter
        allCoins = new TextView(getApplicationContext());

        RelativeLayout.LayoutParams allCoinLayoutParams =
        	new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
        									LayoutParams.WRAP_CONTENT);
        // The coin counter sits bottom-centre. Its height is a twelfth of the screen and its width
        // follows the background's 475:220 ratio. Example: a 720-pixel-high screen gives height 60
        // and width 60*475/220 = 129.
        allCoinLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        allCoinLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        allCoinLayoutParams.bottomMargin = screenHeight / 100;
        allCoinLayoutParams.leftMargin = screenHeight / 100;
        allCoinLayoutParams.height = screenHeight / 12;
        allCoinLayoutParams.width = allCoinLayoutParams.height * 475/220;
        allCoins.setBackgroundResource(R.drawable.coins);
        // Text size is set in scaled pixels from the screen height, e.g. 720/24 = 30; heights of
        // exactly 800 or 854 get the smaller size height/30 instead.
        allCoins.setTextSize(screenHeight / 24);
        if(screenHeight==800 || screenHeight==854)
        	allCoins.setTextSize(screenHeight / 30);
        allCoins.setGravity(Gravity.CENTER);
        allCoins.setTextColor(Color.WHITE);
        allCoins.setLayoutParams(allCoinLayoutParams);
        
        Typeface font = Typeface.createFromAsset(getAssets(), "font/electric.ttf");
        allCoins.setTypeface(font, Typeface.BOLD);
        
    	// Both the stored total and the spendable balance start equal; onResume and the purchases
    	// move them apart.
    	user_coins = sharedPrefs.getInt("total_coins", 0);
    	user_coins_temp = user_coins;
        allCoins.setText(String.valueOf(user_coins_temp) + "　");
        
        // Item description text
        Item_intro = new TextView(getApplicationContext());

        RelativeLayout.LayoutParams ItemIntroLayoutParams =
        	new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
        									LayoutParams.WRAP_CONTENT);
        ItemIntroLayoutParams.addRule(RelativeLayout.ALIGN_LEFT);
        // The description box starts a seventh of the width from the left and at height/1.6 from
        // the top, and is width/1.4 wide, below the item buttons.
        ItemIntroLayoutParams.leftMargin = (int)((float)screenWidth / 7);
        ItemIntroLayoutParams.topMargin = (int)((float)screenHeight / (float)1.6);
        ItemIntroLayoutParams.width = (int)((float)screenWidth / (float)1.4);
        Item_intro.setLayoutParams(ItemIntroLayoutParams);
        
        Item_intro.setTextSize(screenHeight / 32);
        if(screenHeight==800 || screenHeight==854)
        	Item_intro.setTextSize(screenHeight / 46);
        
    	Item_intro.setGravity(Gravity.LEFT);
    	Item_intro.setGravity(Gravity.CENTER_VERTICAL);
    	Item_intro.setTextColor(Color.WHITE);
        Typeface fontnt = Typeface.createFromAsset(getAssets(), "font/impact.ttf");
        Item_intro.setTypeface(fontnt, Typeface.NORMAL);
        
        // This text is replaced by buy_item_intro when ItemInit runs later in this method.
        Item_intro.setText(R.string.item_mask_intro);
        
        // Buy coins button
        buttonBuyCoins = new Button(getApplicationContext());
        RelativeLayout.LayoutParams buyButtonLayoutParams = 
        	new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
        			 					    LayoutParams.WRAP_CONTENT);
        buyButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        buyButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        buyButtonLayoutParams.bottomMargin = screenHeight / 100;
        buyButtonLayoutParams.rightMargin = screenHeight / 100;
        buyButtonLayoutParams.height = screenHeight / 12;
        // Same size and bottom margin as the coin counter, anchored bottom-right.
        buyButtonLayoutParams.width = buyButtonLayoutParams.height * 475/220;
        buttonBuyCoins.setBackgroundResource(R.drawable.buy);
        buttonBuyCoins.setLayoutParams(buyButtonLayoutParams);
        b_button_mode = true;
        // Opens the coin shop after a half-second blink that swaps between the buy and coin images
        // about every 125 ms. The busy flag stays set afterwards and onResume clears it.
        buttonBuyCoins.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(!b_button_click) {
					b_button_click = true;
					CountDownTimer countDownTimerButtonMode = new CountDownTimer(500, 125) {	
						@Override
						public void onTick(long millisUntilFinished) {
							if(b_button_mode == true){
								buttonBuyCoins.setBackgroundResource(R.drawable.coins);
								b_button_mode = false;
							}else {
								buttonBuyCoins.setBackgroundResource(R.drawable.buy);
								b_button_mode = true;
							}
						}			
						@Override
						public void onFinish() {
							// The blink can end on either image, so the normal image is restored
							// before leaving.
							buttonBuyCoins.setBackgroundResource(R.drawable.buy);
							b_button_mode = true;
							Intent buy = new Intent(getApplicationContext(), BuyGameScreen.class);
							startActivity(buy);
						}
					};
					countDownTimerButtonMode.start();
				}
			}
		});
        
        /**
         * Item buttons
         **/
        // Mask
        buttonMask = new Button(getApplicationContext());
        RelativeLayout.LayoutParams MaskButtonLayoutParams = 
        	new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
        			 					    LayoutParams.WRAP_CONTENT);
        // Item buttons are placed by absolute margins, with each size derived from a height
        // fraction and the image's aspect ratio, e.g. mask width = height*162/212.
        MaskButtonLayoutParams.leftMargin = (int)((float)screenWidth / 5.8F);
        MaskButtonLayoutParams.topMargin = (int)((float)screenHeight / 12);
        MaskButtonLayoutParams.height = screenHeight / 7;
        MaskButtonLayoutParams.width = MaskButtonLayoutParams.height * 162/212;
        buttonMask.setBackgroundResource(R.drawable.mask_01);
        buttonMask.setLayoutParams(MaskButtonLayoutParams);
        // Selecting an item works only when nothing is blinking and the item is still for sale. It
        // shows the pressed image, turns its price button green, then lets ItemClick handle
        // deselection, the description and the coin check.
        buttonMask.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(!b_button_click && b_item_list[0]) {
					buttonMask.setBackgroundResource(R.drawable.mask_02);
					mListButtonView.get(0).setBackgroundResource(R.drawable.coin100_green);
					ItemClick(0);
				}
			}
		});
        
        // Gasoline
        buttonGas = new Button(getApplicationContext());
        RelativeLayout.LayoutParams GasButtonLayoutParams = 
        	new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
        			 					    LayoutParams.WRAP_CONTENT);
        GasButtonLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        GasButtonLayoutParams.topMargin = (int)((float)screenHeight / 8);
        GasButtonLayoutParams.height = screenHeight / 10;
        GasButtonLayoutParams.width = GasButtonLayoutParams.height * 165/150;
        buttonGas.setBackgroundResource(R.drawable.gas_01);
        buttonGas.setLayoutParams(GasButtonLayoutParams);
        buttonGas.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(!b_button_click && b_item_list[1]) {
					buttonGas.setBackgroundResource(R.drawable.gas_02);
					mListButtonView.get(1).setBackgroundResource(R.drawable.coin100_green);
					ItemClick(1);
				}
			}
		});
        
        // Extra life
        buttonLife = new Button(getApplicationContext());
        RelativeLayout.LayoutParams LifeButtonLayoutParams = 
        	new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
        			 					    LayoutParams.WRAP_CONTENT);
        LifeButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        LifeButtonLayoutParams.topMargin = (int)((float)screenHeight / 8);
        LifeButtonLayoutParams.rightMargin = (int)((float)screenWidth / 5.8F);
        LifeButtonLayoutParams.height = screenHeight / 10;
        LifeButtonLayoutParams.width = LifeButtonLayoutParams.height * 165/150;
        buttonLife.setBackgroundResource(R.drawable.life_01);
        buttonLife.setLayoutParams(LifeButtonLayoutParams);
        buttonLife.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(!b_button_click && b_item_list[2]) {
					buttonLife.setBackgroundResource(R.drawable.life_02);
					mListButtonView.get(2).setBackgroundResource(R.drawable.coin100_green);
					ItemClick(2);
				}
			}
		});
        
        // Cloud (course 2)
        buttonCloud = new Button(getApplicationContext());
        RelativeLayout.LayoutParams CloudButtonLayoutParams = 
        	new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
        			 					    LayoutParams.WRAP_CONTENT);
        CloudButtonLayoutParams.leftMargin = (int)((float)screenWidth / 6.2F);
        // The fourth-item buttons sit in a second row, offset by roughly height/7.5 plus
        // height/5.6 from the top, so each lines up above price button 3.
        CloudButtonLayoutParams.topMargin = (int)((float)screenHeight / 7.5F + (float)screenHeight / 5.6F);
        CloudButtonLayoutParams.height = screenHeight / 9;
        CloudButtonLayoutParams.width = CloudButtonLayoutParams.height * 226/188;
        buttonCloud.setBackgroundResource(R.drawable.eye_cloud_01);
        buttonCloud.setLayoutParams(CloudButtonLayoutParams);
        buttonCloud.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(!b_button_click && b_item_list[3]) {
					buttonCloud.setBackgroundResource(R.drawable.eye_cloud_02);
					mListButtonView.get(3).setBackgroundResource(R.drawable.coin100_green);
					ItemClick(3);
				}
			}
		});
        
        // Stone armor (course 3)
        buttonStoneAmor = new Button(getApplicationContext());
        RelativeLayout.LayoutParams StoneAmorButtonLayoutParams = 
        	new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
        			 					    LayoutParams.WRAP_CONTENT);
        StoneAmorButtonLayoutParams.leftMargin = (int)((float)screenWidth / 6);
        StoneAmorButtonLayoutParams.topMargin = (int)((float)screenHeight / 7.5F + (float)screenHeight / 5.6F);
        StoneAmorButtonLayoutParams.height = screenHeight / 9;
        StoneAmorButtonLayoutParams.width = StoneAmorButtonLayoutParams.height * 178/186;
        buttonStoneAmor.setBackgroundResource(R.drawable.stone_amor_01);
        buttonStoneAmor.setLayoutParams(StoneAmorButtonLayoutParams);
        buttonStoneAmor.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Like the other course items this checks slot 3, because only one of the five is
				// ever on screen.
				if(!b_button_click && b_item_list[3]) {
					buttonStoneAmor.setBackgroundResource(R.drawable.stone_amor_02);
					mListButtonView.get(3).setBackgroundResource(R.drawable.coin100_green);
					ItemClick(3);
				}
			}
		});
        
        // Light (course 4)
        buttonLight = new Button(getApplicationContext());
        RelativeLayout.LayoutParams LightButtonLayoutParams = 
        	new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
        			 					    LayoutParams.WRAP_CONTENT);
        LightButtonLayoutParams.leftMargin = (int)((float)screenWidth / 5.7F);
        LightButtonLayoutParams.topMargin = (int)((float)screenHeight / 9.3F + (float)screenHeight / 5.6F);
        LightButtonLayoutParams.height = (int)((float)screenHeight / 7.5F);
        LightButtonLayoutParams.width = LightButtonLayoutParams.height * 151/213;
        buttonLight.setBackgroundResource(R.drawable.light_dark_01);
        buttonLight.setLayoutParams(LightButtonLayoutParams);
        buttonLight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(!b_button_click && b_item_list[3]) {
					buttonLight.setBackgroundResource(R.drawable.light_dark_02);
					mListButtonView.get(3).setBackgroundResource(R.drawable.coin100_green);
					ItemClick(3);
				}
			}
		});
        
        // Animal (course 5)
        buttonAnimal = new Button(getApplicationContext());
        RelativeLayout.LayoutParams AnimalButtonLayoutParams = 
        	new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
        			 					    LayoutParams.WRAP_CONTENT);
        AnimalButtonLayoutParams.leftMargin = (int)((float)screenWidth / 6.6F);
        AnimalButtonLayoutParams.topMargin = (int)((float)screenHeight / 8.8F + (float)screenHeight / 5.6F);
        AnimalButtonLayoutParams.height = screenHeight / 8;
        AnimalButtonLayoutParams.width = AnimalButtonLayoutParams.height * 206/194;
        buttonAnimal.setBackgroundResource(R.drawable.animal_coin_01);
        buttonAnimal.setLayoutParams(AnimalButtonLayoutParams);
        buttonAnimal.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(!b_button_click && b_item_list[3]) {
					buttonAnimal.setBackgroundResource(R.drawable.animal_coin_02);
					mListButtonView.get(3).setBackgroundResource(R.drawable.coin100_green);
					ItemClick(3);
				}
			}
		});
        
        // Snow tires (course 6)
        buttonSnow = new Button(getApplicationContext());
        RelativeLayout.LayoutParams SnowButtonLayoutParams = 
        	new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
        			 					    LayoutParams.WRAP_CONTENT);
        SnowButtonLayoutParams.leftMargin = (int)((float)screenWidth / 5.6F);
        SnowButtonLayoutParams.topMargin = (int)((float)screenHeight / 8.9F + (float)screenHeight / 5.6F);
        SnowButtonLayoutParams.height = screenHeight / 8;
        SnowButtonLayoutParams.width = SnowButtonLayoutParams.height * 149/200;
        buttonSnow.setBackgroundResource(R.drawable.tire_snow_01);
        buttonSnow.setLayoutParams(SnowButtonLayoutParams);
        buttonSnow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(!b_button_click && b_item_list[3]) {
					buttonSnow.setBackgroundResource(R.drawable.tire_snow_02);
					mListButtonView.get(3).setBackgroundResource(R.drawable.coin100_green);
					ItemClick(3);
				}
			}
		});
        
        /**
         * Start race button
         * **/
        buttonNext = new Button(getApplicationContext());
        // The start button is height/13.3 tall with a 316:115 width ratio. Example: a
        // 720-pixel-high screen gives 720/13.3 = 54.1, so height 54 and width 54.1*316/115 = 148.
        RelativeLayout.LayoutParams buttonNextLayoutParam = new RelativeLayout.LayoutParams((int)(screenHeight / 13.3 * 316.0 / 115.0),
        																			(int)(screenHeight / 13.3));
        buttonNextLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        buttonNextLayoutParam.topMargin = (int)(screenHeight / 2.03);
        buttonNext.setLayoutParams(buttonNextLayoutParam);
        buttonNext.setBackgroundResource(R.drawable.menu_go);

        b_button_mode = true;
        // Starts the race after a half-second blink that switches about every 250 ms. The busy
        // flag is never cleared here, because the screen finishes.
        buttonNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(!b_button_click) {
					b_button_click = true;

					// Blink the button before starting
					CountDownTimer countDownTimerButtonMode = new CountDownTimer(500, 250) {	
						@Override
						public void onTick(long millisUntilFinished) {
							if(b_button_mode == true){
								buttonNext.setBackgroundResource(R.drawable.go_blank);
								b_button_mode = false;
							}else {
								buttonNext.setBackgroundResource(R.drawable.menu_go);
								b_button_mode = true;
							}
						}			
						@Override
						public void onFinish() {
							buttonNext.setBackgroundResource(R.drawable.menu_go);
							// Kept set so no click can act during the brief moment before finish
							// takes effect.
							b_button_click = true;
							
					    	SharedPreferences.Editor editor = sharedPrefs.edit();
					    	// Save the remaining coins and the selected course
					    	editor.putInt("total_coins", user_coins_temp);
				            // The street position is zero-based, so course 1 is stored as 0.
				            editor.putInt("current_street_pos", courseId - 1);
				            editor.commit();

							Intent mainGameIntent;
							// Courses 1 to 8 each map to their own race activity; any other id
							// falls back to the course 1 activity.
							switch (courseId) {
								case 1:	{
									mainGameIntent = new Intent(getApplicationContext(), StageStreet.class);
									break;
								}
								case 2:	{
									mainGameIntent = new Intent(getApplicationContext(), StageCoastal.class);
									break;
								}
								case 3:	{
									mainGameIntent = new Intent(getApplicationContext(), StageTerrain.class);
									break;
								}
								case 4:	{
									mainGameIntent = new Intent(getApplicationContext(), StageMidnight.class);
									break;
								}
								case 5:	{
									mainGameIntent = new Intent(getApplicationContext(), StageMountain.class);
									break;
								}
								case 6:	{
									mainGameIntent = new Intent(getApplicationContext(), StageSnowFied.class);
									break;
								}
								case 7:	{
									mainGameIntent = new Intent(getApplicationContext(), StageTraffic.class);
									break;
								}
								case 8:	{
									mainGameIntent = new Intent(getApplicationContext(), StageHighWay.class);
									break;
								}
								default:
									mainGameIntent = new Intent(getApplicationContext(), StageStreet.class);
									break;
							}
							startActivity(mainGameIntent);
							// Finishing removes the tune-up screen, so returning from the race
							// does not land here again.
							finish();
						}
					};
					countDownTimerButtonMode.start();
				}
			}
		});
        
        // Back button
        buttonBack = new Button(getApplicationContext());
        // Same height as the start button with a 115:96 width ratio, placed bottom-left; on a
        // 720-pixel-high screen it is 64 by 54.
        RelativeLayout.LayoutParams buttonBackLayoutParam = new RelativeLayout.LayoutParams((int)(screenHeight / 13.3 * 115.0 / 96.0),
        																			(int)(screenHeight / 13.3));
        buttonBackLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        buttonBackLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        buttonBackLayoutParam.bottomMargin = screenHeight / 100;
        buttonBackLayoutParam.leftMargin = screenHeight / 100;
        buttonBack.setLayoutParams(buttonBackLayoutParam);
        buttonBack.setBackgroundResource(R.drawable.back);

        b_Back = true;
        // Leaves the screen after a half-second blink that switches between the back image and a
        // fully transparent background.
        buttonBack.setOnClickListener(new View.OnClickListener() {

        	public void onClick(View v) {
        		if(!b_button_click) {
        			b_button_click = true;

					// Blink the button before leaving
					CountDownTimer countDownTimerBack = new CountDownTimer(500, 250) {	
						@Override
						public void onTick(long millisUntilFinished) {
							if(b_Back == true){
								buttonBack.setBackgroundDrawable(new ColorDrawable(0x00000000));
								b_Back = false;
							}else {
								buttonBack.setBackgroundResource(R.drawable.back);
								b_Back = true;
							}
						}
						@Override
						public void onFinish() {
							buttonBack.setBackgroundResource(R.drawable.back);
							b_Back = true;
							finish();
						}
					};
					countDownTimerBack.start();
        		}
        	}
        });
        
        // Order matters: item buttons must be added before the price buttons are created and
        // loaded, and LoadValueButtonText sets b_item_list and numberOfItem, which the click
        // handlers read.
        ItemInit();
        
        createValueButtonText();
        
        LoadValueButtonText();
        
        // These views are added last, so they are drawn above the item and price buttons.
        mainLayout.addView(allCoins);
        mainLayout.addView(Item_intro);
        mainLayout.addView(buttonBuyCoins);
        mainLayout.addView(buttonNext);
        mainLayout.addView(buttonBack);
    }

    /**
     * Creates the price buttons under the items.
     */
    private void createValueButtonText(){
    	// Clearing first keeps indexes 0 to 3 matched to items even if the list was filled before.
    	mListButtonView.clear();
        for(int i=0; i<MAX_ITEM; ++i) {
            Button mTextTemp = new Button(getApplicationContext());
            RelativeLayout.LayoutParams TextTempLayoutParams = 
            	new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
            			 					    LayoutParams.WRAP_CONTENT);
            // Price buttons form a three-column grid, and index 3 wraps to the first column of the
            // second row. Example on a 1280x720 screen: i = 1 gives left 200 + 304 = 504 and top
            // 21 + 141 = 162, while i = 3 gives left 200 and top 21 + 282 = 303.
            TextTempLayoutParams.leftMargin = (int)((float)screenWidth / 6.4F + (i % 3) * (float)screenWidth / 4.2);
            TextTempLayoutParams.topMargin = (int)(screenHeight / 34 + (i/3 + 1) * (float)screenHeight / 5.1F);
            TextTempLayoutParams.height = screenHeight / 22;
            TextTempLayoutParams.width = TextTempLayoutParams.height * 148/52;
            mTextTemp.setLayoutParams(TextTempLayoutParams);
            mTextTemp.setBackgroundResource(R.drawable.coin100_white);
            mListButtonView.add(mTextTemp);
        }
        
        // A price button buys its item only when that item is selected
        mListButtonView.get(0).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (user_coins_temp >= 100) {
					if(item_click == 0 && b_item_list[0]) {
						if (!b_button_click) {
							b_button_click = true;
							b_button_mode = true;

							CountDownTimer countDownTimerButtonMode = new CountDownTimer(500, 125) {	
								@Override
								public void onTick(long millisUntilFinished) {
									if(b_button_mode == true){
										mListButtonView.get(0).setBackgroundResource(R.drawable.coin100_white);
										b_button_mode = false;
									}else {
										mListButtonView.get(0).setBackgroundResource(R.drawable.coin100_green);
										b_button_mode = true;
									}
								}			
								@Override
								public void onFinish() {
									// The sold-out image is set before buyItem, which then deducts
									// the coins, disables the slot and clears the selection.
									mListButtonView.get(0).setBackgroundResource(R.drawable.soldout);
									b_button_mode = true;
									b_button_click = false;
									buyItem();
								}
							};
							// Only the latest price blink is stored, so that onDestroy can cancel
							// it.
							mPriceTimer = countDownTimerButtonMode;
							countDownTimerButtonMode.start();
						}
					}else {
						Item_intro.setText(R.string.item_not_selected);
					}
				}
			}
		});
        
		// Same purchase flow as price button 0, for the gas item.
		mListButtonView.get(1).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(user_coins_temp >= 100){
					if(item_click == 1 && b_item_list[1]){
						if (!b_button_click) {
							b_button_click = true;						
							b_button_mode = true;

							CountDownTimer countDownTimerButtonMode = new CountDownTimer(500, 125) {	
								@Override
								public void onTick(long millisUntilFinished) {
									if(b_button_mode == true){
										mListButtonView.get(1).setBackgroundResource(R.drawable.coin100_white);
										b_button_mode = false;
									}else {
										mListButtonView.get(1).setBackgroundResource(R.drawable.coin100_green);
										b_button_mode = true;
									}
								}				
								@Override
								public void onFinish() {
									mListButtonView.get(1).setBackgroundResource(R.drawable.soldout);
									b_button_mode = true;
									b_button_click = false;
									buyItem();
								}
							};
							mPriceTimer = countDownTimerButtonMode;
							countDownTimerButtonMode.start();
						}
					}else{
						Item_intro.setText(R.string.item_not_selected);
					}
				}
			}
		});
		
		// Same purchase flow as price button 0, for the extra-life item.
		mListButtonView.get(2).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(user_coins_temp >= 100){
					if(item_click == 2 && b_item_list[2]){
						if (!b_button_click) {
							b_button_click = true;
							b_button_mode = true;

							CountDownTimer countDownTimerButtonMode = new CountDownTimer(500, 125) {	
								@Override
								public void onTick(long millisUntilFinished) {
									if(b_button_mode == true){
										mListButtonView.get(2).setBackgroundResource(R.drawable.coin100_white);
										b_button_mode = false;
									}else {
										mListButtonView.get(2).setBackgroundResource(R.drawable.coin100_green);
										b_button_mode = true;
									}
								}			
								@Override
								public void onFinish() {
									mListButtonView.get(2).setBackgroundResource(R.drawable.soldout);
									b_button_mode = true;
									b_button_click = false;
									buyItem();
								}
							};
							mPriceTimer = countDownTimerButtonMode;
							countDownTimerButtonMode.start();
						}
					}else{
						Item_intro.setText(R.string.item_not_selected);
					}
				}
			}
		});
		
		// Same purchase flow as price button 0, for whichever course item is on screen.
		mListButtonView.get(3).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(user_coins_temp >= 100){
					if(item_click == 3 && b_item_list[3]){
						if (!b_button_click) {
							b_button_click = true;
							b_button_mode = true;

							CountDownTimer countDownTimerButtonMode = new CountDownTimer(500, 125) {	
								@Override
								public void onTick(long millisUntilFinished) {
									if(b_button_mode == true){
										mListButtonView.get(3).setBackgroundResource(R.drawable.coin100_white);
										b_button_mode = false;
									}else {
										mListButtonView.get(3).setBackgroundResource(R.drawable.coin100_green);
										b_button_mode = true;
									}
								}				
								@Override
								public void onFinish() {
									mListButtonView.get(3).setBackgroundResource(R.drawable.soldout);
									b_button_mode = true;
									b_button_click = false;
									buyItem();
								}
							};
							mPriceTimer = countDownTimerButtonMode;
							countDownTimerButtonMode.start();
						}
					}else{
						Item_intro.setText(R.string.item_not_selected);
					}
				}
			}
		});
    }
    

   
    /**
     * Adds the price buttons to the layout and marks their items as buyable.
     */
    private void LoadValueButtonText(){
    	// The first three items are available on every course
		for(int i=0; i<3; ++i) {
			// Adding a price button and marking its slot buyable always happen together, so
			// numberOfItem equals the number of visible price buttons: 3 on courses 1, 7, 8 or any
			// other id, and 4 on courses 2 to 6.
			mainLayout.addView(mListButtonView.get(i));
			b_item_list[i] = true;
			++numberOfItem;
		}
		
		// Courses 2 to 6 have a course-specific fourth item
		if (courseId >= 2 && courseId <= 6) {
			// Slot 3 stays false on other courses, so the course-item click and price handlers
			// reject it there.
			mainLayout.addView(mListButtonView.get(3));
			b_item_list[3] = true;
			++numberOfItem;
		}
    }   
    
    /**
     * Adds the item buttons for the current course.
     */
    private void ItemInit() {
    	// The three common items are always shown; the switch adds at most one course item and
    	// adds none for courses outside 2 to 6.
    	mainLayout.addView(buttonMask);
    	mainLayout.addView(buttonGas);
    	mainLayout.addView(buttonLife);
    	switch (courseId) {
			case 2: {
				mainLayout.addView(buttonCloud);
				break; 
			}
			case 3: {
				mainLayout.addView(buttonStoneAmor);
				break; 
			}
			case 4: {
				mainLayout.addView(buttonLight);
				break; 
			}
			case 5: {
				mainLayout.addView(buttonAnimal);
				break; 
			}
			case 6: {
				mainLayout.addView(buttonSnow);
				break; 
			}
		}
    	// No item is selected at start, so the first ItemClick has nothing to deselect.
    	item_click = -1;
    	Item_intro.setText(R.string.buy_item_intro);
    }
    
    /**
     * Selects an item and shows its description.
     */
    private void ItemClick(int position){
    	// With fewer than 100 coins the price button turns grey and a toast warns, but the item is
    	// still selected and described below.
    	if (user_coins_temp < 100) {
    		mListButtonView.get(position).setBackgroundResource(R.drawable.coin100_gray);
        	Toast toast = Toast.makeText(MenuTurnUp.this, getString(R.string.not_enough_coins), Toast.LENGTH_LONG);
    		toast.setGravity(Gravity.CENTER, 0, 0);
    		toast.show();
    	}
    	// Clicking the selected item again skips all of this and keeps the selection; otherwise
    	// the old selection returns to its normal image and white price button.
    	if(position != item_click){
    		// Deselect the previously selected item
    		switch (item_click) {
				case 0: {
					buttonMask.setBackgroundResource(R.drawable.mask_01);
					mListButtonView.get(0).setBackgroundResource(R.drawable.coin100_white);
					break;
				}
				case 1: {
					buttonGas.setBackgroundResource(R.drawable.gas_01);
					mListButtonView.get(1).setBackgroundResource(R.drawable.coin100_white);
					break;
				}
				case 2:	{
					buttonLife.setBackgroundResource(R.drawable.life_01);
					mListButtonView.get(2).setBackgroundResource(R.drawable.coin100_white);
					break;
				}
				case 3:	{
					// Slot 3 stands for the course item, so the course id decides which button to
					// restore.
					switch (courseId) {
						case 2: {
							buttonCloud.setBackgroundResource(R.drawable.eye_cloud_01);
							break;
						}
						case 3:	{
							buttonStoneAmor.setBackgroundResource(R.drawable.stone_amor_01);
							break; 
						}
						case 4: {
							buttonLight.setBackgroundResource(R.drawable.light_dark_01);
							break; 
						}
						case 5:	{
							buttonAnimal.setBackgroundResource(R.drawable.animal_coin_01);
							break; 
						}
						case 6:	{
							buttonSnow.setBackgroundResource(R.drawable.tire_snow_01);
							break; 
						}
					}
					mListButtonView.get(3).setBackgroundResource(R.drawable.coin100_white);
					break;
				}
				default:
					break;
			}
    		switch (position) {
    			case 0: {
    				Item_intro.setText(R.string.item_mask_intro);
    				break;
    			}
    			case 1:	{
    				Item_intro.setText(R.string.item_gas_intro);
    				break;
    			}
    			case 2: {
    				Item_intro.setText(R.string.item_life_intro);
    				break;
    			}
    			case 3: {
    				switch (courseId) {
	    				case 2:	{
	    					Item_intro.setText(R.string.item_cloudy_intro);
	    					break; 
	    				}
	    				case 3: {
	    					Item_intro.setText(R.string.item_rock_intro);
	    					break; 
	    				}
	    				case 4:	{
	    					Item_intro.setText(R.string.item_light_intro);
	    					break; 
	    				}
	    				case 5:	{
	    					Item_intro.setText(R.string.item_animal_intro);
	    					break; 
	    				}
	    				case 6:	{
	    					Item_intro.setText(R.string.item_snow_intro);
	    					break; 
	    				}
    				}
    				break;
    			}
    			default:
    				break;
    		}
    		// Stored only after the old selection is restored, because the switch above must see
    		// the previous index.
    		item_click = position;
    	}
    }
    
    /**
     * Buys the selected item for 100 coins.
     */
    private void buyItem() {
    	// The balance is checked again because it may have changed during the blink; the editor is
    	// committed only on the successful path.
    	SharedPreferences.Editor editor = sharedPrefs.edit();
    	if(user_coins_temp >= 100)
    	{
    		user_coins_temp -= 100;
        	allCoins.setText(String.valueOf(user_coins_temp) + "　");
    		
    		// item_click is valid here because the price handler checked it against its own index
    		// before the blink began.
    		b_item_list[item_click] = false;
    		--numberOfItem;
			// Example: on a course with four items, the fourth purchase brings the count from 1 to
			// 0 and shows buy_all_item.
			if (numberOfItem <= 0) {
				Item_intro.setText(R.string.buy_all_item);
			} else {
				Item_intro.setText(R.string.after_buy_item);
			}
    		// Each purchase restores the item image and stores a 1 under the item's equipment key;
    		// the course item's key depends on the course id.
    		switch (item_click) {
				case 0: {
					buttonMask.setBackgroundResource(R.drawable.mask_01);
					editor.putInt("mask_equipment", 1);
					break;
				}
				case 1: {
					buttonGas.setBackgroundResource(R.drawable.gas_01);
					editor.putInt("gasoline_equipment", 1);
					break;
				}
				case 2:{
					buttonLife.setBackgroundResource(R.drawable.life_01);
					editor.putInt("life_equipment", 1);
					break;
				}
				case 3: {
					switch (courseId) {
						case 2: {
							buttonCloud.setBackgroundResource(R.drawable.eye_cloud_01);
							editor.putInt("cloud_equipment", 1);
							break;
						}
						case 3:	{
							buttonStoneAmor.setBackgroundResource(R.drawable.stone_amor_01);
							editor.putInt("rock_equipment", 1);
							break; 
						}
						case 4: {
							buttonLight.setBackgroundResource(R.drawable.light_dark_01);
							editor.putInt("light_equipment", 1);
							break; 
						}
						case 5:	{
							buttonAnimal.setBackgroundResource(R.drawable.animal_coin_01);
							editor.putInt("animal_equipment", 1);
							break; 
						}
						case 6:	{
							buttonSnow.setBackgroundResource(R.drawable.tire_snow_01);
							editor.putInt("snow_equipment", 1);
							break; 
						}
					}
					break;
				}
				default:
					break;
			}
    		// Clearing the selection stops a later ItemClick from restoring the sold item's price
    		// button to white over its sold-out image.
    		item_click = -1;
    		editor.commit();
    	}
    	else
    	{
    		Toast toast = Toast.makeText(MenuTurnUp.this, getString(R.string.not_enough_coins), Toast.LENGTH_LONG);
    		toast.setGravity(Gravity.CENTER, 0, 0);
    		toast.show();
    	}
    }
    
    /**
     * Clears all equipment flags.
     */
    private void resetItem(){
    	// All eight equipment keys are set to 0, including those of courses other than the current
    	// one, so each visit starts with no equipment.
    	SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putInt("mask_equipment", 0);
		editor.putInt("gasoline_equipment", 0);
		editor.putInt("life_equipment", 0);
		editor.putInt("cloud_equipment", 0);
		editor.putInt("rock_equipment", 0);
		editor.putInt("light_equipment", 0);
		editor.putInt("animal_equipment", 0);
		editor.putInt("snow_equipment", 0);
		editor.commit();
    }
}
