/*
 * Builds a coin shop screen in code, with four buttons that each ask the billing service to buy a
 * fixed coin pack and one button that closes the screen. onCreate builds the layout first, then
 * creates a Handler, an observer registered with ResponseHandler, a BillingService given this
 * activity as context, and a PurchaseDatabase; onDestroy closes the database and unbinds the
 * service. All five buttons share one click flag, so only the first accepted tap counts, and that
 * tap blinks its label for half a second before acting. When the observer reports a purchased
 * pack, its coins are added to the "total_coins" preference and the screen closes.
 */
package com.ellalor.game.carracing_plus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellalor.game.R;
import com.ellalor.game.carracing_plus.billing.BillingService;
import com.ellalor.game.carracing_plus.billing.BillingService.RequestPurchase;
import com.ellalor.game.carracing_plus.billing.BillingService.RestoreTransactions;
import com.ellalor.game.carracing_plus.billing.Consts.PurchaseState;
import com.ellalor.game.carracing_plus.billing.Consts.ResponseCode;
import com.ellalor.game.carracing_plus.billing.PurchaseDatabase;
import com.ellalor.game.carracing_plus.billing.PurchaseObserver;
import com.ellalor.game.carracing_plus.billing.ResponseHandler;
import com.ellalor.game.carracing_plus.common.Log;

public class BuyGameScreen extends Activity {
    //================================================================================================
    // Member Variables
    //================================================================================================
    // Initialize DEBUG TAG
    private static final String TAG = "BuyGameScreen";
    
    // View Resources
    private RelativeLayout mainLayout;
    /**
     * Views are created and positioned in initResources rather than inflated from an XML layout,
     * so every size below is derived from the screen's pixel dimensions.
     */
    private TextView textViewMessage;
    private Button buttonBuy1;
    private Button buttonBuy2;
    private Button buttonBuy3;
    private Button buttonBuy4;
    private Button buttonBack;
    /**
     * Shared by all five click listeners: the first accepted tap sets it to true and every later
     * tap is ignored. Only initResources and onResume set it back to false.
     */
    private boolean b_button_click;
    
    /**
     * Created in onCreate on the main thread and passed to the observer's constructor along with
     * this activity.
     */
    private Handler handler;
    protected BillingService mBillingService;
    protected PurchaseDatabase mPurchaseDatabase;
    protected CarRacingPurchaseObserver purchaseObserver;
    /**
     * The two ids that onCreateDialog tells apart; any id other than DIALOG_CANNOT_CONNECT_ID gets
     * the not-supported text.
     */
    protected static final int DIALOG_CANNOT_CONNECT_ID = 1;
    protected static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
    /**
     * Product ids passed to requestPurchase by the four buy buttons and matched against itemId in
     * onPurchaseStateChange to decide how many coins to add: 200, 500, 1500 or 4000.
     */
    private static final String COINS_200 = "coins_200";
    private static final String COINS_500 = "coins_500";
    private static final String COINS_1500 = "coins_1500";
    private static final String COINS_4000 = "coins_4000";

    //================================================================================================
    // Basic Methods
    //================================================================================================
    /**
     * onCreate
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Request window feature
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // Request full screen mode 
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Initialize resources
        initResources();
        
        // Show view from resources
        if (mainLayout != null) {
            // initResources always assigns a new RelativeLayout, so this check passes whenever
            // initResources returns normally.
            setContentView(mainLayout);
        }
        
        // Billing objects are set up after the content view, so the cannot-connect dialog below
        // appears over the finished layout.
        handler = new Handler();
        purchaseObserver = new CarRacingPurchaseObserver(handler);
        mBillingService = new BillingService();
        // The service gets this activity as its context before the support check and before any
        // purchase request from the buttons.
        mBillingService.setContext(this);

        mPurchaseDatabase = new PurchaseDatabase(this);
        // Registering the observer is how the CarRacingPurchaseObserver callbacks below are hooked
        // up to billing responses.
        ResponseHandler.register(purchaseObserver);

        // Check if billing is supported.
        if (!mBillingService.checkBillingSupported()) {
            // A false return shows the cannot-connect dialog. The separate not-supported dialog
            // comes from onBillingSupported when the observer reports that support is missing.
            showDialog(DIALOG_CANNOT_CONNECT_ID);
        }
    }
    
    /**
     * The two dialogs that showDialog asks for: the store cannot be reached, or it does not
     * support billing.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Both title and message are chosen by the same test, so the two strings always come from
        // the same pair. The OK button has no listener, so it only dismisses the dialog.
        int title = id == DIALOG_CANNOT_CONNECT_ID ? R.string.cannot_connect_title : R.string.billing_not_supported_title;
        int message = id == DIALOG_CANNOT_CONNECT_ID ? R.string.cannot_connect_message : R.string.billing_not_supported_message;
        return new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton(R.string.ok, null).create();
    }

    /**
     * onResume
     */
    @Override
    protected void onResume() {
        // Clearing the flag here lets the buttons respond again each time the activity returns to
        // the foreground.
        super.onResume();
        // Click only once
        b_button_click = false;
        
        // Logs under the literal tag "TAG", not the TAG constant.
        Log.i("TAG", "onResume");
    }
    
    /**
     * onDestroy
     */
    @Override
    protected void onDestroy() {
        // Both objects were created unconditionally in onCreate, so they are non-null here when
        // onCreate completed.
        super.onDestroy();
        Log.i("TAG", "dbAdapter.close();");
        mPurchaseDatabase.close();
        mBillingService.unbind();
    }
    
    //================================================================================================
    // Initialize Methods
    //================================================================================================
    private int screenWidth = 0;
    private int screenHeight = 0;
    
    /**
     * initResources
     */
    private void initResources() {
        // Initialize variables
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        // Raw pixel size of the default display. Every text size and margin below is a fraction of
        // these two values, so the layout scales with the screen.
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
           
        // Initialize main layout
        mainLayout = new RelativeLayout(getApplicationContext());
        RelativeLayout.LayoutParams mainLayoutParams = 
            new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        // FILL_PARENT on both axes makes the background cover the whole window.
        mainLayout.setBackgroundResource(R.drawable.scrollview_background);
        mainLayout.setLayoutParams(mainLayoutParams);

        // Click only once
        b_button_click = false;
        
        // Create textView
        textViewMessage = new TextView(getApplicationContext());
        Typeface font = Typeface.createFromAsset(getAssets(),"font/impact.ttf");
        textViewMessage.setTypeface(font);
        textViewMessage.setText(getText(R.string.coin_shop));
        textViewMessage.setTextColor(Color.WHITE);
        // setTextSize with a bare number uses scaled-pixel units. Integer division, e.g. an 800 px
        // high screen gives 800 / 25 = 32.
        textViewMessage.setTextSize(screenHeight / 25);
        RelativeLayout.LayoutParams textViewMessageLayoutParam = 
            new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textViewMessageLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Centred horizontally with side margins of a tenth of the width. On a 480x800 screen that
        // is 48 px left and right and 80 px from the top.
        textViewMessageLayoutParam.setMargins(
                screenWidth / 10, screenHeight / 10, screenWidth / 10, 0);
        textViewMessage.setLayoutParams(textViewMessageLayoutParam);

        // Create buttonBuy
        buttonBuy1 = new Button(getApplicationContext());
        // The same impact font loaded above is shared by every button.
        buttonBuy1.setTypeface(font);
        buttonBuy1.setTextSize(screenHeight / 25);
        buttonBuy1.setTextColor(Color.YELLOW);
        buttonBuy1.setText(getString(R.string.buy_button_1));
        // A transparent background leaves only the yellow text visible over the layout background.
        buttonBuy1.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        RelativeLayout.LayoutParams buttonBuyLayoutParam =
            new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The buy buttons line up on a left margin of screenWidth / 15, which is 32 px on a 480 px
        // wide screen. Their top margins step down by screenHeight / 10, and this first one sits
        // at 80 + 80 = 160 px on an 800 px screen.
        buttonBuyLayoutParam.setMargins(
                screenWidth / 15, screenHeight / 10 + screenHeight / 10, 0, 0);
        buttonBuy1.setLayoutParams(buttonBuyLayoutParam);
        buttonBuy1.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Click only once
                if (!b_button_click) {
                    // The flag is set before the timer starts, so taps on any button during the
                    // 500 ms blink or the later purchase flow are dropped.
                    b_button_click = true;
                    
                    // Create CountDownTimer variables.
                    final CountDownTimer countDownTimerBuy = new CountDownTimer(
                            500L, 125L) {
            
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // The label blinks by swapping between empty and the full text on each
                            // 125 ms tick, which gives a few toggles in 500 ms.
                            if (buttonBuy1.getText().toString().equals("")) {
                                buttonBuy1.setText(getResources().getString(R.string.buy_button_1));
                            } else {
                                buttonBuy1.setText("");
                            }
                        }
                            
                        @Override
                        public void onFinish() {
                            // The label is restored unconditionally because the last tick may have
                            // left it empty.
                            buttonBuy1.setText(getResources().getString(R.string.buy_button_1));
                            
                            String courseName = COINS_200;
                            Log.i("TAG", "courseName = " + courseName);
                            // Click purchase button
                            if (!mBillingService.requestPurchase(courseName, null)) {
                                showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
                            }
                        }
                    };
                    // Start the counter.
                    countDownTimerBuy.start();
                    
                }
            }
        });
        
        // Create buttonBuy
        buttonBuy2 = new Button(getApplicationContext());
        buttonBuy2.setTypeface(font);
        buttonBuy2.setTextSize(screenHeight / 25);
        buttonBuy2.setTextColor(Color.YELLOW);
        buttonBuy2.setText(getString(R.string.buy_button_2));
        buttonBuy2.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        RelativeLayout.LayoutParams buttonBuyLayoutParam2 =
            new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Second row: top margin is 80 + 160 = 240 px on an 800 px screen.
        buttonBuyLayoutParam2.setMargins(
                screenWidth / 15, screenHeight / 10 + screenHeight / 10 * 2, 0, 0);
        buttonBuy2.setLayoutParams(buttonBuyLayoutParam2);
        buttonBuy2.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Click only once
                if (!b_button_click) {
                    // Same shared flag as the other buttons, so one accepted tap locks all five.
                    b_button_click = true;
                    
                    // Create CountDownTimer variables.
                    final CountDownTimer countDownTimerBuy = new CountDownTimer(
                            500L, 125L) {
            
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Same toggle as the first button's blink, applied to this button's
                            // label.
                            if (buttonBuy2.getText().toString().equals("")) {
                                buttonBuy2.setText(getResources().getString(R.string.buy_button_2));
                            } else {
                                buttonBuy2.setText("");
                            }
                        }
                            
                        @Override
                        public void onFinish() {
                            buttonBuy2.setText(getResources().getString(R.string.buy_button_2));

                            // The 500-coin product id. The coin amount is applied later by
                            // onPurchaseStateChange, not here.
                            String courseName = COINS_500;
                            Log.i("TAG", "courseName = " + courseName);
                            // Click purchase button
                            if (!mBillingService.requestPurchase(courseName, null)) {
                                // Shown when requestPurchase reports that the request was not
                                // sent.
                                showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
                            }
                        }
                    };
                    // Start the counter.
                    countDownTimerBuy.start();
                    
                }
            }
        });
        
        // Create buttonBuy
        buttonBuy3 = new Button(getApplicationContext());
        buttonBuy3.setTypeface(font);
        buttonBuy3.setTextSize(screenHeight / 25);
        buttonBuy3.setTextColor(Color.YELLOW);
        buttonBuy3.setText(getString(R.string.buy_button_3));
        buttonBuy3.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        RelativeLayout.LayoutParams buttonBuyLayoutParam3 =
            new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Third row: 80 + 240 = 320 px on an 800 px screen.
        buttonBuyLayoutParam3.setMargins(
                screenWidth / 15, screenHeight / 10 + screenHeight / 10 * 3, 0, 0);
        buttonBuy3.setLayoutParams(buttonBuyLayoutParam3);
        buttonBuy3.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Click only once
                if (!b_button_click) {
                    b_button_click = true;
                    
                    // Create CountDownTimer variables.
                    final CountDownTimer countDownTimerBuy = new CountDownTimer(
                            500L, 125L) {
            
                        @Override
                        public void onTick(long millisUntilFinished) {
                            if (buttonBuy3.getText().toString().equals("")) {
                                buttonBuy3.setText(getResources().getString(R.string.buy_button_3));
                            } else {
                                buttonBuy3.setText("");
                            }
                        }
                            
                        @Override
                        public void onFinish() {
                            buttonBuy3.setText(getResources().getString(R.string.buy_button_3));

                            // The 1500-coin product id, handled the same way as the other packs.
                            String courseName = COINS_1500;
                            Log.i("TAG", "courseName = " + courseName);
                            // Click purchase button
                            if (!mBillingService.requestPurchase(courseName, null)) {
                                showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
                            }
                        }
                    };
                    // Start the counter.
                    countDownTimerBuy.start();
                }                
            }
        });
        
        // Create buttonBuy
        buttonBuy4 = new Button(getApplicationContext());
        buttonBuy4.setTypeface(font);
        buttonBuy4.setTextSize(screenHeight / 25);
        buttonBuy4.setTextColor(Color.YELLOW);
        buttonBuy4.setText(getString(R.string.buy_button_4));
        buttonBuy4.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        RelativeLayout.LayoutParams buttonBuyLayoutParam4 =
            new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Fourth row: 80 + 320 = 400 px on an 800 px screen.
        buttonBuyLayoutParam4.setMargins(
                screenWidth / 15, screenHeight / 10 + screenHeight / 10 * 4, 0, 0);
        buttonBuy4.setLayoutParams(buttonBuyLayoutParam4);
        buttonBuy4.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Click only once
                if (!b_button_click) {
                    b_button_click = true;
                    
                    // Create CountDownTimer variables.
                    final CountDownTimer countDownTimerBuy = new CountDownTimer(
                            500L, 125L) {
            
                        @Override
                        public void onTick(long millisUntilFinished) {
                            if (buttonBuy4.getText().toString().equals("")) {
                                buttonBuy4.setText(getResources().getString(R.string.buy_button_4));
                            } else {
                                buttonBuy4.setText("");
                            }
                        }
                            
                        @Override
                        public void onFinish() {
                            buttonBuy4.setText(getResources().getString(R.string.buy_button_4));

                            // The 4000-coin product id, the largest of the four packs.
                            String courseName = COINS_4000;
                            Log.i("TAG", "courseName = " + courseName);
                            // Click purchase button
                            if (!mBillingService.requestPurchase(courseName, null)) {
                                showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
                            }
                        }
                    };
                    // Start the counter.
                    countDownTimerBuy.start();
                }
            }
        });
        
        // Create buttonBack
        buttonBack = new Button(getApplicationContext());
        buttonBack.setTypeface(font);
        buttonBack.setTextSize(screenHeight / 25);
        buttonBack.setTextColor(Color.DKGRAY);
        buttonBack.setText(getString(R.string.later));
        buttonBack.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        RelativeLayout.LayoutParams buttonBackLayoutParam =
            new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        buttonBackLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Unlike the buy buttons, Back is centred horizontally. Its top margin is
        // (int)(screenHeight / 1.4), about 571 px on an 800 px screen, which puts it below the
        // fourth buy row.
        buttonBackLayoutParam.setMargins(
                screenWidth / 10, (int) (screenHeight / 1.4), screenWidth / 10, 0);
        buttonBack.setLayoutParams(buttonBackLayoutParam);
        buttonBack.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Click only once
                if (!b_button_click) {
                    // Back shares the buy buttons' flag, so it is ignored once a purchase tap has
                    // been accepted, and vice versa.
                    b_button_click = true;
                    
                    // Create CountDownTimer variables.
                    final CountDownTimer countDownTimerLater = new CountDownTimer(
                            500L, 125L) {
            
                        @Override
                        public void onTick(long millisUntilFinished) {
                            if (buttonBack.getText().toString().equals("")) {
                                buttonBack.setText(getResources().getString(R.string.later));
                            } else {
                                buttonBack.setText("");
                            }
                        }
                            
                        @Override
                        public void onFinish() {
                            buttonBack.setText(getResources().getString(R.string.later));
            
                            // Closes the screen after the blink, without any billing call.
                            finish();
                        }
                    };
                    // Start the counter.
                    countDownTimerLater.start();
                }
            }
        });
        
        // Add the view to main layout
        mainLayout.addView(textViewMessage);
        mainLayout.addView(buttonBuy1);
        mainLayout.addView(buttonBuy2);
        mainLayout.addView(buttonBuy3);
        mainLayout.addView(buttonBuy4);
        mainLayout.addView(buttonBack);
    }

    //================================================================================================
    // Other Methods
    //================================================================================================
    /**
     * CarRacingPurchaseObserver
     */
    private class CarRacingPurchaseObserver extends PurchaseObserver {

        /**
         * Passes this activity and the main-thread handler to PurchaseObserver.
         */
        public CarRacingPurchaseObserver(Handler handler) {
            super(BuyGameScreen.this, handler);
        }

        @Override
        public void onBillingSupported(boolean supported) {
            // Only a negative answer has a visible effect; supported billing leaves the screen as
            // it is.
            if (!supported) {
                showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
            }
        }

        /**
         * onPurchaseStateChange
         */
        @Override
        public void onPurchaseStateChange(PurchaseState purchaseState, String itemId,
                int quantity, long purchaseTime, String developerPayload) {
            // States other than PURCHASED leave the coin total untouched.
            if (purchaseState == PurchaseState.PURCHASED) {
                Log.i(TAG, "COURSE_IS_BUY = TRUE");
                Log.i(TAG, "itemId = " + itemId);
                
                // Get the character data from shared preferences
                SharedPreferences sharePrefs = 
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                // Reads the stored total, defaulting to 0 when the key is absent. For example, a
                // stored 300 plus a coins_500 purchase gives 800.
                int mCoins = sharePrefs.getInt("total_coins", 0);
                
                // An itemId that matches none of the four ids leaves mCoins unchanged, but the
                // value is still written back and the screen still closes.
                if (COINS_200.equals(itemId)) {
                    mCoins = mCoins + 200;
                } else if (COINS_500.equals(itemId)) {
                    mCoins = mCoins + 500;
                } else if (COINS_1500.equals(itemId)) {
                    mCoins = mCoins + 1500;
                } else if (COINS_4000.equals(itemId)) {
                    mCoins = mCoins + 4000;
                }
                
                // Save the character data to shared preferences
                SharedPreferences.Editor editor = sharePrefs.edit();
                editor.putInt("total_coins", mCoins);
                // commit writes synchronously, so the new total is stored before the activity
                // finishes.
                editor.commit();
                
                BuyGameScreen.this.finish(); 
            }
        }
        


        /**
         * onRequestPurchaseResponse
         */
        @Override
        public void onRequestPurchaseResponse(
                RequestPurchase request, ResponseCode responseCode) {
            // RESULT_OK keeps the screen open so onPurchaseStateChange can credit the coins. A
            // user cancellation and every other response code close the screen without changing
            // coins.
            if (responseCode == ResponseCode.RESULT_OK) {
                // The request was sent; the result arrives in onPurchaseStateChange
            } else if (responseCode == ResponseCode.RESULT_USER_CANCELED) {
                BuyGameScreen.this.finish();
            } else {
                BuyGameScreen.this.finish();
            }
        }

        /**
         * onRestoreTransactionsResponse
         */
        @Override
        public void onRestoreTransactionsResponse(
                RestoreTransactions request, ResponseCode responseCode) {
            // The restore response is received but not acted on for any code.
            if (responseCode == ResponseCode.RESULT_OK) {
            }
        }
    }
}
