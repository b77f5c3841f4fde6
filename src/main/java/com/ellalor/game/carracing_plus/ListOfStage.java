/*
 * Shows eight street stages in a two-column grid, with a coin total and buy and back buttons along
 * the bottom. Each street is locked or unlocked according to the "stage0" to "stage7" integers in
 * the default shared preferences. onCreate builds every view in code through initResources and
 * attaches the grid's click handler. onResume then reloads the coin count and rebuilds the grid
 * adapter, so returning from the shop shows the current unlock state. Tapping a playable street
 * stores "course_id" and "current_street_pos" and opens MenuTurnUp. The buy and back buttons share
 * b_button_click, so only the first of them tapped starts its blink until the next onResume clears
 * it.
 */
package com.ellalor.game.carracing_plus;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellalor.game.R;
import com.ellalor.game.carracing_plus.adapter.GridViewImageAdapter1;
import com.ellalor.game.carracing_plus.billing.BillingService;
import com.ellalor.game.carracing_plus.common.Const;

public class ListOfStage extends Activity {

    public int current = 0;

    private RelativeLayout mainLayout;
    private int screenWidth = 0;
    private int screenHeight = 0;
    protected GridView gridView;
    protected BillingService mBillingService;

    protected Button buyButton;
    protected View.OnClickListener onClickListener;
    protected TextView allCoins;
    protected Handler handler;
    /**
     * True while the buy button shows the buy drawable, so each timer tick swaps to the other
     * image.
     */
    private boolean b_buy_mode;
    private Button buttonBack;
    /**
     * True while the back button shows its drawable; false while it is blanked during the blink.
     */
    private boolean b_Back;
    /**
     * Set by the first tap on either buy or back, so later taps on both are ignored. Only onResume
     * resets it, so after back calls finish() the flag stays set.
     */
    private boolean b_button_click;
    SharedPreferences sharedPrefs;
    /**
     * Label for a street whose stored flag is not 1, indexed like the grid. Entry 0 is a plain
     * name because position 0 can always be selected.
     */
    private static final String[] textList_unlock = {"Normal Street",
            "100 Coins to Unlock", "150 Coins to Unlock",
            "200 Coins to Unlock", "250 Coins to Unlock",
            "300 Coins to Unlock", "350 Coins to Unlock",
            "400 Coins to Unlock"};

    /**
     * Thumbnails in grid order. An index here matches the same index in the label arrays and in
     * the "stage" preference keys.
     */
    private Integer[] mThumbIds = {R.drawable.demo_street01,
            R.drawable.demo_street02, R.drawable.demo_street03,
            R.drawable.demo_street04, R.drawable.demo_street05,
            R.drawable.demo_street06, R.drawable.demo_street07,
            R.drawable.demo_street08};

    /**
     * Labels for unlocked streets. initResources overwrites these literals with localized strings
     * before any adapter is built.
     */
    private String[] textList_final = {"Normal       Street",
            "Coastal      Street", "Terrain      Street",
            "Midnight     Street", "Country      Street",
            "Snowfield    Street", "Traffic      Street",
            "HighWay      Street"};


    /**
     * The label array handed to the adapter. getAllUnlockList rewrites every entry from
     * textList_final or textList_unlock before each rebuild.
     */
    private String[] textList = {"Normal    Street",
            "Coastal   Street", "Terrain   Street",
            "Midnight  Street", "Country   Street",
            "Snowfield Street", "Traffic   Street",
            "HighWay   Street"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // initResources creates mainLayout, so it must run before setContentView.
        initResources();

        setContentView(mainLayout);

        // Only the click handler is attached here. The adapter is set in onResume, which follows
        // onCreate.
        setOnItemList();
    }

    /**
     * Buffer reused on every adapter rebuild, so each new adapter receives the same array object.
     */
    int[] result = new int[8];

    protected void initResources() {
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        // Copies the screen size into the static fields of Const for other screens to read.
        Const.SCREEN_WIDTH = screenWidth;
        Const.SCREEN_HEIGHT = screenHeight;

        textList_final[0] = getString(R.string.street_normal);
        textList_final[1] = getString(R.string.street_coastal);
        textList_final[2] = getString(R.string.street_terrain);
        textList_final[3] = getString(R.string.street_midnight);
        textList_final[4] = getString(R.string.street_country);
        textList_final[5] = getString(R.string.street_snowfield);
        textList_final[6] = getString(R.string.street_traffic);
        textList_final[7] = getString(R.string.street_highway);


        mainLayout = new RelativeLayout(getApplicationContext());

        RelativeLayout.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

        mainLayout.setLayoutParams(mainLayoutParams);

        mainLayout.setBackgroundResource(R.drawable.scrollview_background);

        gridView = new GridView(getApplicationContext());
        RelativeLayout.LayoutParams gridViewLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // setMargins on the next line replaces this top margin. For an 800 px tall screen the grid
        // gets 40 px top and side margins and a 100 px bottom margin.
        gridViewLayoutParams.topMargin = screenHeight / 10;
        gridViewLayoutParams.setMargins(screenHeight / 20, screenHeight / 20,
                screenHeight / 20, screenHeight / 8);

        gridView.setLayoutParams(gridViewLayoutParams);

        gridView.setNumColumns(2);


        buyButton = new Button(getApplicationContext());

        RelativeLayout.LayoutParams buyButtonLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        buyButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        buyButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        buyButtonLayoutParams.bottomMargin = screenHeight / 100;
        buyButtonLayoutParams.rightMargin = screenHeight / 100;
        buyButtonLayoutParams.height = screenHeight / 12;
        // Keeps a 475:220 width-to-height ratio with integer math. For an 800 px screen, height 66
        // gives width 66*475/220 = 142.
        buyButtonLayoutParams.width = (buyButtonLayoutParams.height * 475 / 220);
        buyButton.setBackgroundResource(R.drawable.buy);
        buyButton.setLayoutParams(buyButtonLayoutParams);
        b_buy_mode = true;

        buyButton.setLayoutParams(buyButtonLayoutParams);
        onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!b_button_click) {
                    b_button_click = true;

                    // blink the buy button before opening the shop
                    CountDownTimer countDownTimerBuy = new CountDownTimer(
                            500, 125) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            if (b_buy_mode) {
                                buyButton.setBackgroundResource(R.drawable.coins);
                                b_buy_mode = false;
                            } else {
                                buyButton.setBackgroundResource(R.drawable.buy);
                                b_buy_mode = true;
                            }

                        }

                        @Override
                        public void onFinish() {
                            // Restores the buy image so the button is not left showing the coins
                            // image when this screen resumes.
                            buyButton.setBackgroundResource(R.drawable.buy);
                            b_buy_mode = true;

                            Intent buy = new Intent(getApplicationContext(),
                                    BuyGameScreen.class);
                            startActivity(buy);
                        }
                    };
                    countDownTimerBuy.start();
                }
            }
        };
        buyButton.setOnClickListener(onClickListener);

        allCoins = new TextView(getApplicationContext());
        RelativeLayout.LayoutParams allCoinLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        allCoinLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        allCoinLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        allCoinLayoutParams.bottomMargin = screenHeight / 100;
        allCoinLayoutParams.leftMargin = screenHeight / 100;
        allCoinLayoutParams.height = screenHeight / 12;
        allCoinLayoutParams.width = (allCoinLayoutParams.height * 475 / 220);
        allCoins.setBackgroundResource(R.drawable.coins);
        // The text size is in scaled pixels taken from screen height: 480 gives 20. Heights of 800
        // or 854 use a smaller divisor, giving 26 or 28.
        allCoins.setTextSize(screenHeight / 24);
        if(screenHeight == 800 || screenHeight == 854)
            allCoins.setTextSize(screenHeight / 30);
        allCoins.setGravity(Gravity.CENTER);
        allCoins.setTextColor(Color.WHITE);
        allCoins.setLayoutParams(allCoinLayoutParams);
        Typeface font = Typeface.createFromAsset(getAssets(), "font/electric.ttf");
        allCoins.setTypeface(font, Typeface.BOLD);

        TextView textCoins = new TextView(getApplicationContext());
        RelativeLayout.LayoutParams textCoinLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textCoinLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        textCoinLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        textCoinLayoutParams.bottomMargin = screenHeight / 100;
        textCoinLayoutParams.leftMargin = screenHeight / 6;
        textCoinLayoutParams.height = screenHeight / 12;
        textCoinLayoutParams.width = screenHeight / 5;
        textCoins.setTextSize(20);
        textCoins.setGravity(Gravity.CENTER);
        textCoins.setTextColor(Color.BLUE);
        textCoins.setText("Coin(s)");
        textCoins.setLayoutParams(textCoinLayoutParams);


        buttonBack = new Button(getApplicationContext());
        RelativeLayout.LayoutParams buttonBackLayoutParam = new RelativeLayout.LayoutParams(
                (int) ((screenHeight / 13.3) * 115.0 / 96.0),
                (int) (screenHeight / 13.3));
        buttonBackLayoutParam.setMargins(screenWidth / 35,
                (int) (screenHeight / 1.1), 0, 0);
        buttonBack.setLayoutParams(buttonBackLayoutParam);

        buttonBack.setBackgroundResource(R.drawable.back);
        b_Back = true;
        buttonBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!b_button_click) {
                    b_button_click = true;
                    // Blinks the back button every 250 ms for half a second, then closes this
                    // activity to return to the previous screen.
                    CountDownTimer countDownTimerBack = new CountDownTimer(500,
                            250) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                            if (b_Back) {
                                // ColorDrawable(0) is fully transparent, so the button disappears
                                // for that tick.
                                buttonBack.setBackgroundDrawable(new ColorDrawable(0));
                                b_Back = false;
                            } else {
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


        // Children drawn later sit on top, so the grid, added last, covers the buttons wherever
        // they overlap.
        mainLayout.addView(buyButton);
        mainLayout.addView(allCoins);
        mainLayout.addView(buttonBack);
        mainLayout.addView(gridView);

    }

    protected void onResume() {
        super.onResume();
        // Re-enables buy and back after returning from the shop or a stage screen.
        b_button_click = false;

        // Falls back to 0 coins if nothing has been stored yet.
        int money = sharedPrefs.getInt("total_coins", 0);
        allCoins.setText(money + "\u3000");

        setGridViewAdapter();


    }

    /**
     * Builds a fresh adapter on every resume. getAllUnlockList rewrites textList in place before
     * the labels are handed over.
     */
    protected void setGridViewAdapter() {
        GridViewImageAdapter1 gridViewAdapter = new GridViewImageAdapter1(
                getApplicationContext());
        gridViewAdapter.setmThumbIds(mThumbIds);
        int[] unlockList = getAllUnlockList();

        gridViewAdapter.setmText(textList);
        gridViewAdapter.setUnLockList(unlockList);

        SharedPreferences sharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());

        // Reads the position saved by the grid click handler, defaulting to the first street, and
        // marks it as checked in the adapter.
        int check = sharedPrefs.getInt("current_street_pos", 0);
        gridViewAdapter.setCurrentCheck(check);

        gridViewAdapter.notifyDataSetChanged();
        gridView.setAdapter(gridViewAdapter);
        gridView.invalidateViews();
    }

    /**
     * Reads "stage" plus the index for indices 0 to 7. Only a stored 1 selects the localized name;
     * any other value, including a missing key, shows the price. For example, stage3 = 1 shows the
     * midnight name, while a missing stage4 shows "250 Coins to Unlock".
     */
    private int[] getAllUnlockList() {
        // unlock state (1 = unlocked) of the 8 streets
        for (int i = 0; i < 8; i++) {
            result[i] = sharedPrefs.getInt("stage" + i, 0);
            if (result[i] == 1) {
                textList[i] = textList_final[i];
            } else {
                textList[i] = textList_unlock[i];
            }
        }
        return result;
    }

    private void setOnItemList() {

        gridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                SharedPreferences sharedPrefs = PreferenceManager
                        .getDefaultSharedPreferences(getApplicationContext());
                // The flag is read for every tap but is only checked for positions other than 0.
                int lock = sharedPrefs.getInt("stage" + position, 0);

                // Position 0 skips the lock check. It is also the only branch that passes a
                // "stage" extra to MenuTurnUp.
                if (position == 0) {
                    SharedPreferences sharePrefs = PreferenceManager
                            .getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = sharePrefs.edit();
                    // course_id is one-based, so position 2 stores 3.
                    editor.putInt("course_id", position + 1);
                    editor.putInt("current_street_pos", position);
                    // commit writes synchronously, so MenuTurnUp can read the new values as soon
                    // as it starts.
                    editor.commit();
                    Intent mainGameIntent = new Intent(
                            getApplicationContext(), MenuTurnUp.class);
                    mainGameIntent.putExtra("stage", position);
                    startActivity(mainGameIntent);
                } else if (lock == 0) {
                    Toast toast = Toast.makeText(ListOfStage.this,
                            getString(R.string.stage_cannot_select),
                            Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    SharedPreferences sharePrefs = PreferenceManager
                            .getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = sharePrefs.edit();
                    editor.putInt("course_id", position + 1);
                    editor.putInt("current_street_pos", position);
                    editor.commit();
                    Intent mainGameIntent = new Intent(
                            getApplicationContext(), MenuTurnUp.class);
                    startActivity(mainGameIntent);

                }
            }
        });
    }
}
