/*
 * AndEngine splash screen: portrait, showing the asset gfx/splash.png for 3 seconds at scale 1.0,
 * and then moving on to Menu1CarRacing. While it runs, its hooks store the display size in Const
 * and, on the first launch only, write the starting saved game to the default shared preferences.
 */
package com.ellalor.game.carracing_plus;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ellalor.game.carracing_plus.common.Const;
import com.ellalor.game.carracing_plus.common.Log;

import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.source.AssetBitmapTextureAtlasSource;
import org.anddev.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.anddev.andengine.ui.activity.BaseSplashActivity;

public class SplashCarRacing extends BaseSplashActivity {
	// ===========================================================
	// Constants
	// ===========================================================

	private static final String TAG = "SplashCarRacing";
    private static int SPLASH_DURATION =3;

	// ===========================================================
	// Fields
	// ===========================================================

	private static float SPLASH_SCALE = 1.0f;

	@Override
	protected EngineOptions.ScreenOrientation getScreenOrientation() {
		Log.d(TAG, "ScreenOrientation");
		return EngineOptions.ScreenOrientation.PORTRAIT;
	}

	@Override
	protected IBitmapTextureAtlasSource onGetSplashTextureAtlasSource() {
		return new AssetBitmapTextureAtlasSource(this, "gfx/splash.png");
	}

	@Override
	protected float getSplashDuration() {
		// Stored as a side effect of the duration query, so Const holds the screen size for code
		// that runs after the splash.
		Const.SCREEN_WIDTH = getWindowManager().getDefaultDisplay().getWidth();
		Const.SCREEN_HEIGHT = getWindowManager().getDefaultDisplay().getHeight();
		return SPLASH_DURATION;
	}

	@Override
	protected Class<? extends Activity> getFollowUpActivity() {
		
		 SharedPreferences sharePrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		 SharedPreferences.Editor editor = sharePrefs.edit();
		 
		 // first launch: initialise the saved game state
		 if(sharePrefs.getInt("100", 0) != 12345) {
			 editor.putInt("100", 12345);
			 editor.putInt("score", 0);
			 editor.putInt("coins_buy", 0);
			 editor.putBoolean("from_menu_high_score", false);
			 editor.putInt("current_street_pos", 0);
			 editor.putInt("current_car_tuneup_pos", 0);
			 editor.putInt("stage0", 1);
			 // Stage keys stage1 up to stage(length-2) are set to 0; for mThumbOfStreetIds of
			 // length 5 this writes stage1, stage2 and stage3, after stage0 got 1.
			 for(int k=1 ; k < Const.mThumbOfStreetIds.length -1 ; k++){
				 editor.putInt("stage"+k, 0); 
			 }
			 editor.putInt("car_tune_up0", 1);
			 // Every car after the first gets 0, so with 4 cars the keys car_tune_up1 to
			 // car_tune_up3 are written as 0.
			 for(int m = 1; m < Const.mListCar.length; m++){
				 editor.putInt("car_tune_up"+m, 0); 
			 }
		 }
		 // Commits even on later launches, when the editor holds no changes.
		 editor.commit();
		 return Menu1CarRacing.class;
	}

	@Override
	protected float getSplashScaleFrom() {
		return SPLASH_SCALE;
	}
}
