/*
 * Builds the older screens directly under Robolectric and checks four behaviours. Back during a
 * street race does not close it, and the drawn menu's sound button turns sound off once. The
 * tune-up coin label takes up coins saved elsewhere only once, and the rules screen's back button
 * text is sized from the display height.
 */
package com.ellalor.game.carracing_plus;

import static com.ellalor.game.carracing_plus.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ellalor.game.MenuCarRacing;
import com.ellalor.game.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The screens of older versions, which the program no longer reaches. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {
	/**
	 * Sends a down and then an up event for Back, the pair a real key press produces, so a handler
	 * watching either one runs.
	 */
	private static void back(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void backDuringARaceAsksAndStays() {
		Activity race = Robolectric.buildActivity(StageStreet.class).setup().get();
		back(race);
		// Back during a race asks first, so the activity must still be open.
		assertFalse(race.isFinishing());
	}

	@Test
	public void oneTapOnTheSoundButtonTurnsTheSoundOffOnce() {
		MenuCarRacing menu = Robolectric.buildActivity(MenuCarRacing.class).setup().get();
		View view = ((ViewGroup) menu.findViewById(android.R.id.content)).getChildAt(0);
		// The point 130, 460 on a 480 by 800 layout is scaled to the view's real size, so the tap
		// lands on the sound button whatever the screen size.
		float x = 130 * view.getWidth() / 480f;
		float y = 460 * view.getHeight() / 800f;
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		// A single down and up pair must toggle the flag exactly once, since toggling twice would
		// leave it true.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(menu).getBoolean("sound_is_on", true));
	}

	@Test
	public void tuneUpTakesOverCoinsBoughtElsewhereOnce() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("total_coins", 300).commit();
		ActivityController<MenuTurnUp> controller = Robolectric.buildActivity(MenuTurnUp.class).setup();
		// The label is found by its exact text, which ends in a full-width space.
		TextView coins = (TextView) find(controller.get().getWindow().getDecorView(), "300　");
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("total_coins", 800).commit();
		// Two pause and resume cycles: the first must pick up the 800 coins and the second must
		// not add them again, so the label stays 800.
		controller.pause().resume();
		controller.pause().resume();
		assertEquals("800　", coins.getText().toString());
	}

	@Test
	@Config(qualifiers = "hdpi")
	public void rulesBackButtonTextFitsItsHeight() {
		GameRule rules = Robolectric.buildActivity(GameRule.class).setup().get();
		Button back = (Button) rules.findViewById(R.id.back);
		// Under hdpi, the button's text size must equal exactly a twenty-fourth of the display
		// height, with zero tolerance.
		assertEquals(rules.getWindowManager().getDefaultDisplay().getHeight() / 24, back.getTextSize(), 0);
	}
}
