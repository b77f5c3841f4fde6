/*
 * Shows a splash image in portrait orientation, scaled up from 0.3, for the splash duration, then
 * names the menu activity as the next screen. Before returning that activity it blocks for two
 * seconds and, unless the "changed_sound" preference is already true, stores "sound_is_on" as true
 * in the default shared preferences.
 */
package com.ellalor.game;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.source.AssetBitmapTextureAtlasSource;
import org.anddev.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.anddev.andengine.ui.activity.BaseSplashActivity;

public class SplashCarRacing extends BaseSplashActivity {
	// ===========================================================
	// Fields
	// ===========================================================
	private static int SPLASH_DURATION = 1;
	private static float SPLASH_SCALE = 0.3f;

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================
	@Override
	protected EngineOptions.ScreenOrientation getScreenOrientation() {
		return EngineOptions.ScreenOrientation.PORTRAIT;
	}

	@Override
	protected IBitmapTextureAtlasSource onGetSplashTextureAtlasSource() {
		return new AssetBitmapTextureAtlasSource(this, "gfx/splash.png");
	}

	@Override
	protected float getSplashDuration() {
		return SplashCarRacing.SPLASH_DURATION;
	}

	@Override
	protected Class<? extends Activity> getFollowUpActivity() {
		try {
			// Blocks the calling thread for two seconds before the follow-up activity is returned;
			// an interrupt only prints its stack trace and the method carries on.
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		SharedPreferences sharePrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		// A missing key reads as false, so on a fresh install, and on every launch until
		// "changed_sound" is true, sound is switched back on.
		boolean changedSound = sharePrefs.getBoolean("changed_sound", false);
		if (!changedSound) {
			final SharedPreferences.Editor editor = sharePrefs.edit();
			editor.putBoolean("sound_is_on", true);
			// commit writes synchronously, so the value is stored before the menu class is
			// returned.
			editor.commit();
		}
		return MenuCarRacing.class;
	}

	@Override
	protected float getSplashScaleFrom() {
		return SplashCarRacing.SPLASH_SCALE;
	}
}
