/*
 * Builds the main menu in code, with a start button, a sound toggle and a help button. Start
 * blinks its image for half a second and then opens Menu2CarRacing; help blinks and then opens
 * GameRule. Start and help share b_button_click, so only the first tap starts a transition until
 * onResume clears the flag when the menu shows again. The sound button has no such guard: each tap
 * flips isSoundOn, swaps its icon and immediately writes "sound_is_on" to the default shared
 * preferences.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.ellalor.game.R;
import com.ellalor.game.carracing_plus.common.Log;

public class Menu1CarRacing extends Activity{

    /**
     * Tag for the lifecycle log messages in onResume and onDestroy.
     */
    private static final String TAG = "Menu1CarRacing";

    private RelativeLayout mainLayout;
    private Button buttonStart;
    private Button buttonSound;
    private Button buttonRule;

    /**
     * Set by the first tap on start or help, which blocks further taps on both until onResume.
     */
    private boolean b_button_click;
    /**
     * Tracks which image the start button shows, so each timer tick alternates between start and
     * start02.
     */
    private boolean b_start_bg;
    /**
     * True while the help icon is visible; false while it is blanked during the blink.
     */
    private boolean b_rule_bg;

    private int screenWidth;
    private int screenHeight;
    /**
     * In-memory copy of the stored sound setting. It is loaded in initResources and flipped by
     * each tap on the sound button.
     */
    private boolean isSoundOn;

    public Menu1CarRacing() {
        screenWidth = 0;
        screenHeight = 0;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initResources();

        if (mainLayout != null) {
            setContentView(mainLayout);
        }
    }

    protected void onResume() {
        super.onResume();
        // Lets start and help respond again after returning from Menu2CarRacing or GameRule.
        b_button_click = false;
        Log.i(TAG, "onResume");
    }

    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
    }


    private void initResources() {
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();

        mainLayout = new RelativeLayout(getApplicationContext());
        RelativeLayout.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        mainLayout.setBackgroundResource(R.drawable.menu_bg);
        mainLayout.setLayoutParams(mainLayoutParams);

        buttonStart = new Button(getApplicationContext());
        RelativeLayout.LayoutParams buttonStartLayoutParam = new RelativeLayout.LayoutParams(
                (int) (screenWidth / 1.7),
                (int) ((screenWidth / 1.7) * 200.0 / 475.0));
        // A top margin of half the screen height places the button's top edge at the vertical
        // middle.
        buttonStartLayoutParam.setMargins(0, screenHeight / 2, 0, 0);
        buttonStartLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        buttonStart.setLayoutParams(buttonStartLayoutParam);
        buttonStart.setBackgroundResource(R.drawable.start);
        b_start_bg = true;
        b_button_click = false;
        buttonStart.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                if (!b_button_click) {
                    b_button_click = true;
                    @SuppressWarnings("deprecation")
                    CountDownTimer countDownTimerStart = new CountDownTimer(500,
                            125) {
                        public void onTick(long millisUntilFinished) {
                            if (b_start_bg) {
                                buttonStart
                                        .setBackgroundResource(R.drawable.start02);
                                b_start_bg = false;
                            } else {
                                buttonStart
                                        .setBackgroundResource(R.drawable.start);
                                b_start_bg = true;
                            }
                        }

                        public void onFinish() {
                            // Restores the normal image so the button looks unpressed when this
                            // menu resumes.
                            buttonStart
                                    .setBackgroundResource(R.drawable.start);
                            b_start_bg = true;
                            Intent gameMenu2 = new Intent(getApplicationContext(),
                                    Menu2CarRacing.class);
                            startActivity(gameMenu2);

                        }
                    };
                    countDownTimerStart.start();
                }
            }
        });

        buttonSound = new Button(getApplicationContext());
        RelativeLayout.LayoutParams buttonSoundLayoutParam = new RelativeLayout.LayoutParams(
                (screenWidth / 7), (screenWidth / 7 * 118 / 115));
        buttonSoundLayoutParam.setMargins(screenWidth / 35,
                (int) (screenHeight / 1.17), 0, 0);

        buttonSound.setLayoutParams(buttonSoundLayoutParam);

        SharedPreferences sharePrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Sound defaults to on when the key has never been written.
        isSoundOn = sharePrefs.getBoolean("sound_is_on", true);

        if (isSoundOn)
            buttonSound.setBackgroundResource(R.drawable.soundon);
        else
            buttonSound.setBackgroundResource(R.drawable.soundoff);
        buttonSound.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = sharedPrefs.edit();
                if (isSoundOn) {
                    isSoundOn = false;
                } else {
                    isSoundOn = true;
                }
                // The icon is chosen from the new value, so the image always matches what is about
                // to be stored.
                if (isSoundOn)
                    buttonSound.setBackgroundResource(R.drawable.soundon);
                else
                    buttonSound.setBackgroundResource(R.drawable.soundoff);
                editor.putBoolean("sound_is_on", isSoundOn);
                // commit writes synchronously, so any screen opened next reads the updated
                // setting.
                editor.commit();

            }
        });

        buttonRule = new Button(getApplicationContext());
        RelativeLayout.LayoutParams buttonRuleLayoutParam = new RelativeLayout.LayoutParams(
                (int) (screenWidth / 9.5), (int) (screenWidth / 9.5 * 102.0 / 83.0));

        // The left margin puts the button's right edge screenWidth / 35 from the screen edge,
        // mirroring the sound button's inset. On 480 px this is 480 - 50.5 - 13, about 416.
        buttonRuleLayoutParam.setMargins((int) (screenWidth - (screenWidth / 9.5) - screenWidth / 35),
                (int) (screenHeight / 1.17), 0, 0);

        buttonRule.setLayoutParams(buttonRuleLayoutParam);

        buttonRule.setBackgroundResource(R.drawable.help);
        b_rule_bg = true;
        buttonRule.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                if (!b_button_click) {
                    b_button_click = true;
                    CountDownTimer countDownTimerRule = new CountDownTimer(500,
                            250) {
                        public void onTick(long millisUntilFinished) {

                            if (b_rule_bg) {
                                buttonRule
                                        .setBackgroundDrawable(new ColorDrawable(0));
                                b_rule_bg = false;
                            } else {
                                buttonRule
                                        .setBackgroundResource(R.drawable.help);
                                b_rule_bg = true;
                            }
                        }

                        public void onFinish() {

                            // Restores the help icon before GameRule opens, so it is visible when
                            // the menu resumes.
                            buttonRule.setBackgroundResource(R.drawable.help);
                            b_rule_bg = true;
                            Intent gameRuleIntent = new Intent(getApplicationContext(),
                                    GameRule.class);
                            startActivity(gameRuleIntent);

                        }
                    };

                    countDownTimerRule.start();

                }
            }
        });

        // The three buttons use separate margins, so the order they are added only matters where
        // they overlap.
        mainLayout.addView(buttonStart);
        mainLayout.addView(buttonSound);
        mainLayout.addView(buttonRule);
    }
}
