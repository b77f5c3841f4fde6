/*
 * Main menu of five stacked image buttons. A tap starts a blink on that button with this fragment
 * as the listener. When onBlinkFinish fires, Story, Tune-up and Show replace R.id.frag_body with
 * FragmentStages, FragmentTuneup or FragmentShow and set ActivityMain.state to 10, 40 or 50.
 * Endless and Ranking instead start ActivityEndless and ActivityRanking. The state values written
 * here are the ones FragmentFoot reads to decide where its back button goes. isClickable blocks
 * further taps from the start of a blink until its finish callback.
 */
package com.ellalor.game.carracing_plus.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ellalor.game.R;
import com.ellalor.game.carracing_plus.activity.ActivityEndless;
import com.ellalor.game.carracing_plus.activity.ActivityMain;
import com.ellalor.game.carracing_plus.activity.ActivityRanking;
import com.ellalor.game.carracing_plus.blink.Blink;
import com.ellalor.game.carracing_plus.blink.BlinkManager;
import com.ellalor.game.carracing_plus.data.SCREEN;

public class FragmentMenu extends Fragment 
	implements View.OnClickListener, BlinkManager.OnBlinkListener {
	
    private FragmentActivity activity;
    private Intent intent;
    /**
     * Cleared on the first accepted tap and set again in onBlinkFinish, so only one blink runs at
     * a time.
     */
    private boolean isClickable = true;
    
    @Override
    public View onCreateView(LayoutInflater inflater,
    		ViewGroup container,
    		Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.fragment_menu, container, false);
    	activity = getActivity();
        
        //SCREEN Setting.
    	initButtonStory(view);
    	initButtonEndless(view);
    	initButtonRanking(view);
    	
    	initButtonTuneup(view);
    	initButtonShow(view);
    	
        return view;
    }

    @Override
    public synchronized void onClick(View view) {
      // The synchronized method and this flag together let only the first tap through until the
      // blink ends; later taps are dropped, not queued.
      if (isClickable) {
        isClickable = false;
        switch(view.getId()){
          case R.id.btnl_story:
        	  // The middle drawable is blank for every menu button, so each flash shows image,
        	  // blank, image.
        	  Blink blink = new Blink(
            		R.drawable.story,
            		R.drawable.blank,
            		R.drawable.story);
            BlinkManager.setBlinkView(FragmentMenu.this, blink, view);
            break;
          case R.id.btnl_endless:
        	  Blink blink1 = new Blink(
            		R.drawable.endless,
            		R.drawable.blank,
            		R.drawable.endless);
        	BlinkManager.setBlinkView(FragmentMenu.this, blink1, view);
            break;
          case R.id.btnl_ranking:
        	  Blink blink2 = new Blink(
            		R.drawable.ranking,
            		R.drawable.blank,
            		R.drawable.ranking);
            BlinkManager.setBlinkView(FragmentMenu.this, blink2, view);
            break;
          case R.id.btnl_tuneup:
        	  Blink blink3 = new Blink(
            		R.drawable.tuneup,
            		R.drawable.blank,
            		R.drawable.tuneup);
            BlinkManager.setBlinkView(FragmentMenu.this, blink3, view);
            break;
          case R.id.btnl_show:
        	  Blink blink4 = new Blink(
            		R.drawable.show,
            		R.drawable.blank,
            		R.drawable.show);
            BlinkManager.setBlinkView(FragmentMenu.this, blink4, view);
            break;
        }
      }
    }
    
    @Override
    public void onBlinkFinish(View view) {
      switch (view.getId()) {
        case R.id.btnl_story:
        	// Screen swaps go through a Handler post so the transaction runs after this callback
        	// returns, on the thread that created the Handler.
        	new Handler().post(runnableStages);
            break;
          
        case R.id.btnl_endless:
          // Activities are started directly and state stays at 0, so the footer still treats the
          // menu as the current screen.
          intent = new Intent(activity.getApplicationContext(), ActivityEndless.class);
          startActivity(intent);
          break;
        case R.id.btnl_ranking:
          intent = new Intent(activity.getApplicationContext(), ActivityRanking.class);
          startActivity(intent);
          break;
          
        case R.id.btnl_tuneup:
        	new Handler().post(runnableTuneup);
        	break;
        case R.id.btnl_show:
        	new Handler().post(runnableShowroom);
        	break;
      }
      // Reset for every id, including ids not matched above.
      isClickable = true;// Set AntiDigButtonBlocker.
    }

    protected Runnable runnableStages = new Runnable() {
    	@Override
    	public void run() {
    		// Fragment Transition.
    		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
    		ft.replace(R.id.frag_body, new FragmentStages());
    		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
    		// These transactions are added to the back stack, unlike the back transitions in
    		// FragmentFoot, which disallow it. The system back stack and ActivityMain.state are
    		// therefore kept separately.
    		ft.addToBackStack(null);
    		ft.commit();
        
    		// Read by the back handler in FragmentFoot, which maps 10 back to the menu.
    		ActivityMain.state = 10;
    	}
    };
    
    protected Runnable runnableTuneup = new Runnable() {
    	@Override
    	public void run() {
    		// Fragment Transition.
    		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
    		ft.replace(R.id.frag_body, new FragmentTuneup());
    		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
    		ft.addToBackStack(null);
    		ft.commit();
        
    		// 40 marks tune-up, which FragmentFoot also maps back to the menu.
    		ActivityMain.state = 40;
		}
    };
    
    protected Runnable runnableShowroom = new Runnable() {
    	@Override
    	public void run() {
    		// Fragment Transition.
    		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
    		ft.replace(R.id.frag_body, new FragmentShow());
    		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
    		ft.addToBackStack(null);
    		ft.commit();
    		
    		// 50 marks the showroom, which FragmentFoot also maps back to the menu.
    		ActivityMain.state = 50;
        }
    };
	
	private void initButtonStory(View view) {
		ImageView btnlStory = (ImageView)view.findViewById(R.id.btnl_story);
		// All five buttons share this size: 80% of the width by 11% of the height, centred
		// horizontally.
		RelativeLayout.LayoutParams paramsStory = new RelativeLayout.LayoutParams(
			SCREEN.WIDTH * 80 / 100, SCREEN.HEIGHT * 11 / 100);
		// Top margins step by 12% of the height (23, 35, 47, 59, 71), leaving a 1% gap below each
		// 11% button. At a height of 1920, Story spans 441 to 652 px and Endless starts at 672.
		paramsStory.setMargins(0, SCREEN.HEIGHT * 23 / 100, 0, 0);
		paramsStory.addRule(RelativeLayout.CENTER_HORIZONTAL);
		btnlStory.setLayoutParams(paramsStory);
		btnlStory.setOnClickListener(this);
	}
	
	private void initButtonEndless(View view) {
		ImageView btnlEndless = (ImageView)view.findViewById(R.id.btnl_endless);
		RelativeLayout.LayoutParams paramsEndless = new RelativeLayout.LayoutParams(
			SCREEN.WIDTH * 80 / 100, SCREEN.HEIGHT * 11 / 100);
		paramsEndless.setMargins(0, SCREEN.HEIGHT * 35 / 100, 0, 0);
		paramsEndless.addRule(RelativeLayout.CENTER_HORIZONTAL);
		btnlEndless.setLayoutParams(paramsEndless);
		btnlEndless.setOnClickListener(this);
	}
	
	private void initButtonRanking(View view) {
		ImageView btnlRanking = (ImageView)view.findViewById(R.id.btnl_ranking);
		RelativeLayout.LayoutParams paramsRanking = new RelativeLayout.LayoutParams(
			SCREEN.WIDTH * 80 / 100, SCREEN.HEIGHT * 11 / 100);
		paramsRanking.setMargins(0, SCREEN.HEIGHT * 47 / 100, 0, 0);
		paramsRanking.addRule(RelativeLayout.CENTER_HORIZONTAL);
		btnlRanking.setLayoutParams(paramsRanking);
		btnlRanking.setOnClickListener(this);
	}
	
	private void initButtonTuneup(View view) {
		ImageView btnlTuneup = (ImageView)view.findViewById(R.id.btnl_tuneup);
		RelativeLayout.LayoutParams paramsTuneup = new RelativeLayout.LayoutParams(
			SCREEN.WIDTH * 80 / 100, SCREEN.HEIGHT * 11 / 100);
		paramsTuneup.setMargins(0, SCREEN.HEIGHT * 59 / 100, 0, 0);
		paramsTuneup.addRule(RelativeLayout.CENTER_HORIZONTAL);
		btnlTuneup.setLayoutParams(paramsTuneup);
		btnlTuneup.setOnClickListener(this);
	}
	
	private void initButtonShow(View view) {
		ImageView btnlShow = (ImageView)view.findViewById(R.id.btnl_show);
		RelativeLayout.LayoutParams paramsShow = new RelativeLayout.LayoutParams(
			SCREEN.WIDTH * 80 / 100, SCREEN.HEIGHT * 11 / 100);
		// The last button ends at 82% of the height (71 + 11).
		paramsShow.setMargins(0, SCREEN.HEIGHT * 71 / 100, 0, 0);
		paramsShow.addRule(RelativeLayout.CENTER_HORIZONTAL);
		btnlShow.setLayoutParams(paramsShow);
		btnlShow.setOnClickListener(this);
	}
  
}
