/*
 * Footer bar with a back button, a get button that opens BuyGameScreen, and a coin total read from
 * PREFS. A tap starts a blink on the tapped view, with this fragment passed as the listener, and
 * the real action runs later in onBlinkFinish. Back navigation reads and writes the shared
 * ActivityMain.state to choose which body fragment replaces R.id.frag_body, or to finish the
 * activity when the menu is showing.
 */
package com.ellalor.game.carracing_plus.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellalor.game.R;
import com.ellalor.game.carracing_plus.activity.ActivityMain;
import com.ellalor.game.carracing_plus.BuyGameScreen;
import com.ellalor.game.carracing_plus.blink.Blink;
import com.ellalor.game.carracing_plus.blink.BlinkManager;
import com.ellalor.game.carracing_plus.data.PREFS;
import com.ellalor.game.carracing_plus.data.SCREEN;

public class FragmentFoot extends Fragment
	implements View.OnClickListener, BlinkManager.OnBlinkListener {

  private FragmentActivity activity;
  private Intent intent;
  private PREFS prefs;
  private TextView viewCoin;
  /**
   * Tap gate: cleared when a blink starts and set again only in onBlinkFinish, so taps made during
   * a blink are ignored.
   */
  private boolean isClickable = true;
  
  //生成
  @Override
  public View onCreateView(LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_foot, container, false);
    activity = getActivity();
    prefs = PREFS.getInstance(activity);
    
    //SCREEN Setting.
    RelativeLayout layoutFoot = (RelativeLayout)view.findViewById(R.id.layout_foot);
    // Padding is an integer percent of the screen size; at 1080x1920 this gives 21 px left and
    // right (21.6 truncated) and 19 px top and bottom.
    layoutFoot.setPadding(SCREEN.WIDTH * 2 / 100, SCREEN.HEIGHT * 1 / 100,
    		SCREEN.WIDTH * 2 / 100, SCREEN.HEIGHT * 1 / 100);
    // initViewCoin must run here because onResume and onCoinUpdated both write to viewCoin.
    initButtonBack(view);
    initButtonGet(view);
    initViewCoin(view);
    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Re-reads the total on every resume, so coins bought in BuyGameScreen show once that
    // activity closes.
    onCoinUpdated(prefs.getTotalCoins());
  }
  
  @Override
  public synchronized void onClick(View view) {
    if (isClickable) {
      isClickable = false;
      switch(view.getId()){
        case R.id.btn_back:
    	  Blink blink = new Blink(
    			  R.drawable.back,
    			  R.drawable.back_blank,
    			  R.drawable.back);
          // Navigation waits for the blink listener callback rather than happening on the tap
          // itself.
          BlinkManager.setBlinkView(this, blink, view);
          break;
        case R.id.btns_get:
          Blink blink1 = new Blink(
        		  R.drawable.get,
        		  R.drawable.start02,
        		  R.drawable.get);
          	BlinkManager.setBlinkView(this, blink1, view);
          	break;
      }
    }
  }
  
  @Override
  public void onBlinkFinish(View view) {
    switch (view.getId()) {
      case R.id.btn_back:
    	// Posting defers the fragment transaction until the current callback has returned.
    	new Handler().post(runnableBack);
        break;
      case R.id.btns_get:
        intent = new Intent(activity.getApplicationContext(), BuyGameScreen.class);
    	startActivity(intent);
        break;
    }
    // Reset after either action, so a second tap works once the blink ends, even when
    // BuyGameScreen has just been started.
    isClickable = true;// Set AntiDigButtonBlocker.
  }
  
  /* Push the BACK button--------------------------------------------------------*/
  public void onBackPressed() {
	// Runs the same navigation as the back button, but with no blink and no isClickable check.
	new Handler().post(runnableBack);
  }
  
  /**
   * Requires onCreateView to have run, since viewCoin is only assigned there.
   */
  public void onCoinUpdated(int coins) {
    viewCoin.setText(String.valueOf(coins));
  }
  
  protected Runnable runnableBack = new Runnable() {
    @Override
    public void run() {
      FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
      // Back replaces the body with the parent screen and updates state to match. State 0 closes
      // the activity, states 10, 40 and 50 return to the menu, and state 11 returns to the stages
      // list. Any other state leaves the screen unchanged.
      switch (ActivityMain.state) {
        case 0: // menu
          activity.finish();
          break;
        case 10: // stages
        case 40: // tune-up
        case 50: // showroom
    	  ft.replace(R.id.frag_body, new FragmentMenu());
    	  ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
          // The back step is not recorded on the back stack, so the way back is decided by state
          // instead.
          ft.disallowAddToBackStack();
    	  ft.commit();
          ActivityMain.state = 0;
          break;
        case 11:
    	  ft.replace(R.id.frag_body, new FragmentStages());
    	  ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
    	  ft.disallowAddToBackStack();
    	  ft.commit();
          ActivityMain.state = 10;
          // Refreshes the footer total on returning from screen 11 to the stages list.
          onCoinUpdated(prefs.getTotalCoins());
          break;
      }
    }
  };
  
  private void initButtonBack(View view) {
	ImageView btnBack = (ImageView)view.findViewById(R.id.btn_back);
	RelativeLayout.LayoutParams paramsBack = new RelativeLayout.LayoutParams(
	SCREEN.WIDTH * 20 / 100, SCREEN.HEIGHT * 8 / 100);
	// Back sits at the left, 20% wide; get sits at the right, 30% wide; the coin text is centred,
	// 30% wide. All three are 8% of the screen height.
	paramsBack.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	btnBack.setLayoutParams(paramsBack);
	btnBack.setOnClickListener(this);
  }
  
  private void initButtonGet(View view) {
	ImageView btnsGet = (ImageView)view.findViewById(R.id.btns_get);
	RelativeLayout.LayoutParams paramsGet = new RelativeLayout.LayoutParams(
			SCREEN.WIDTH * 30 / 100, SCREEN.HEIGHT * 8 / 100);
	paramsGet.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	btnsGet.setLayoutParams(paramsGet);
	btnsGet.setOnClickListener(this);
  }
  
  private void initViewCoin(View view) {
	viewCoin = (TextView)view.findViewById(R.id.view_coin);  
	RelativeLayout.LayoutParams paramsCoin = new RelativeLayout.LayoutParams(
    SCREEN.WIDTH * 30 / 100, SCREEN.HEIGHT * 8 / 100);
	paramsCoin.addRule(RelativeLayout.CENTER_HORIZONTAL);
	// The font is loaded from assets each time this runs, which is once per view creation.
	Typeface font = Typeface.createFromAsset(getResources().getAssets(), "font/electric.ttf");
	viewCoin.setTypeface(font, Typeface.BOLD);
	// Size is in raw pixels taken from SCREEN.FONT_M, so it follows the SCREEN values and not the
	// user's text scale setting.
	viewCoin.setTextSize(TypedValue.COMPLEX_UNIT_PX, SCREEN.FONT_M);
	viewCoin.setTextColor(Color.WHITE);
    // Right padding of 2% of the width keeps the digits away from the right edge of the centred
    // box.
    viewCoin.setPadding(0, 0, SCREEN.WIDTH * 2 / 100, 0);
	viewCoin.setLayoutParams(paramsCoin);
  }
  
}
