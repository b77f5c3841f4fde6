/*
 * Reuses the TuneUpScreen activity for the show room by naming its table "showroom" and supplying
 * its own grid adapter. The adapter gets the show-room car list and an unlock array filled with 1
 * for every entry.
 */
package com.ellalor.game.carracing_plus;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.ellalor.game.carracing_plus.adapter.GridViewImageAdapter1;
import com.ellalor.game.carracing_plus.common.Const;
import com.ellalor.game.carracing_plus.common.Log;

public class ShowRoom extends TuneUpScreen {
	private static final String TAG = "TuneUpCarBody";
    SharedPreferences sharePrefs;
    SharedPreferences.Editor editor;
    
    /**
     * Sized once from Const.mListCarShowRoom when the activity is created and reused on every
     * getUnlockList call.
     */
    int[] result = new int[Const.mListCarShowRoom.length];
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.d(TAG, "onCreate Start");
		
		tableName = "showroom";
		sharePrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		editor = sharePrefs.edit();
		
	}
	
	
	@Override
	protected void setGridViewAdapter() {
		// Reads the preferences again here, as onCreate's assignment may not have happened yet if
		// the parent fills the grid during its own onCreate.
		sharePrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		GridViewImageAdapter1 gridViewAdapter = new GridViewImageAdapter1(getApplicationContext());
	    gridViewAdapter.setmThumbIds(Const.mListCarShowRoom);
	    gridViewAdapter.setUnLockList(getUnlockList());
	    gridView.setAdapter(gridViewAdapter);
	}
	
	
	private int[] getUnlockList() {
		// Every slot is set to 1, the same value SplashCarRacing stores for the first stage and
		// car when it sets up a new game, so no car in this list is given a different state.
		for(int j = 0; j < Const.mListCarShowRoom.length; j++){
			result[j] = 1;
		}
		return result;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}
}
