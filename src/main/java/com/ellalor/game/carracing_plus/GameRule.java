/*
 * Shows the game rules in a WebView sized to 89% of the screen height, loading a Japanese HTML
 * asset when the default locale's country matches Japan's and an English one otherwise. A back
 * button, sized from the screen height, blinks for half a second and then closes the activity.
 */
package com.ellalor.game.carracing_plus;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;

import com.ellalor.game.R;

import java.util.Locale;

public class GameRule extends Activity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hide the title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.game_rule);
        WebView webView = (WebView) findViewById(R.id.webview);

        // Obtain resolution
        DisplayMetrics displaymetrics = new DisplayMetrics();
        // Pixel height of the display, e.g. 800 px gives a WebView height of 800 * 89 / 100 = 712
        // px. Multiplying before dividing keeps the integer result from truncating to zero.
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        
        // Set webview size
        webView.getLayoutParams().height = height * 89 / 100;

        // Set webview properties
        webView.getSettings().setJavaScriptEnabled(true);
        // Zoom controls, a wide viewport and overview mode let the page start scaled to fit the
        // view and be zoomed by the user.
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        // The language choice below uses the default locale's country, not its language, so a
        // Japanese-language device set to another country gets the English page.
        webView.getSettings().setLoadWithOverviewMode(true);

        // Check system language
        String locale = Locale.getDefault().getCountry();
        
        // Set webview html page
        if (locale.equalsIgnoreCase(Locale.JAPAN.getCountry())) {
            // Japanese html page
            webView.loadUrl("file:///android_asset/html/carracing_jp.html");
        } else {
            // English html page
            webView.loadUrl("file:///android_asset/html/carracing.html");
        }

        // Set 'back' button style
        Typeface font = Typeface.createFromAsset(getAssets(),"font/electric.ttf");
        final Button buttonBack = (Button)findViewById(R.id.back);
        // The electric font is loaded from assets and applied before sizing, so the text size set
        // below applies to this typeface.
        buttonBack.setTypeface(font);
        
        int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        // The button is sized from screen height: on an 800 px screen, a height of 66 px and a
        // text size of 33 px.
        buttonBack.setHeight(screenHeight / 12);
        buttonBack.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight / 24);

        // Set action listener for 'back' button
        buttonBack.setOnClickListener(new OnClickListener() {

            // Each tap creates and starts its own 500 ms timer that toggles the label between
            // empty and the later string every 125 ms.
            public void onClick(View v) {
                
                // Create CountDownTimer variables.
                final CountDownTimer countDownTimerBack = new CountDownTimer(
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
                        // Sets the label to the later string whatever it showed at the last tick,
                        // then finishes the activity.
                        buttonBack.setText(getResources().getString(R.string.later));
                        System.gc();
                        
                        // Finish the activity
                        GameRule.this.finish();
                    }
                };
                // Start the counter.
                countDownTimerBack.start();
            }
        });
    }
}
