/*
 * Exercises story races on ActivityStory and its street subclasses, driving them with Driver
 * frames of simulated tilt and looper time. Each test sets prefs first (street id, equipped items,
 * progress or coins) because the race reads them when it is built. It then steers until the state
 * changes and checks the dialog that follows, the activity result and what was written back to
 * prefs. street1 keeps its controller so the pause test can change window focus.
 */
package com.ellalor.game.carracing_plus.activity;

import static com.ellalor.game.carracing_plus.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.ellalor.game.R;
import com.ellalor.game.carracing_plus.data.Obstacle;
import com.ellalor.game.carracing_plus.data.SCREEN;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RaceTest {
	private Driver driver;
	private ActivityController<ActivityStory> street1Controller;

	@Before
	public void device() {
		driver = new Driver();
		// These are static fields, so they are set again before each test to give every race the
		// same 480 by 800 values.
		SCREEN.WIDTH = 480;
		SCREEN.HEIGHT = 800;
	}

	/** Starts street 1 as vending's GO does, with what vending stored. */
	private ActivityStory street1() {
		prefs().putStreetId(1);
		street1Controller = Robolectric.buildActivity(ActivityStory.class,
				new Intent(RuntimeEnvironment.getApplication(), ActivityStory.class)).setup();
		return street1Controller.get();
	}

	@Test
	public void storyRaceFromVendingToTheFinishThenNextStreet() {
		prefs().putTotalCoins(200);
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		tap(main, R.id.btnl_story);
		// Opens the first street in the stage grid, then taps two vending items before GO.
		tapRow(main, R.id.grid_stages, 0);
		tap(main, R.id.item2_image);
		tap(main, R.id.item3_image);
		tap(main, R.id.button_go);
		Intent go = shadowOf(main).getNextStartedActivity();
		ActivityController<ActivityStory> controller = Robolectric.buildActivity(ActivityStory.class, go).setup();
		ActivityStory race = controller.get();
		driver.straight(race, ActivityStory.STATE.START, 1000);
		float x = race.mCar.getX();
		// frame(2) reports the device tilted to the right, which must move the car right within
		// five frames.
		for (int i = 0; i < 5; i++) {
			driver.frame(2);
		}
		assertTrue(race.mCar.getX() > x);

		// Dodges until START and PLAYING are over, then drives on through FINISH until the
		// stage-clear dialog appears.
		driver.dodge(race, 5000);
		driver.straight(race, ActivityStory.STATE.FINISH, 1000);
		assertEquals("Stage clear", dialogTitle());
		assertEquals(1, prefs().getProgress());
		tapDialog(R.id.button_next);
		assertEquals(2, prefs().getStreetId());
		assertEquals(Activity.RESULT_OK, shadowOf(race).getResultCode());
		assertTrue(race.isFinishing());
		// Runs the rest of the lifecycle; the coin total in prefs is checked only after destroy.
		controller.pause().stop().destroy();
		assertEquals(race.mCoins, prefs().getTotalCoins());
		assertFalse(prefs().getEquipGas());

		ActivityMain again = Robolectric.buildActivity(ActivityMain.class).setup().get();
		assertEquals(String.valueOf(race.mCoins), coins(again));
		tap(again, R.id.btnl_story);
		tapRow(again, R.id.grid_stages, 1);
		// Street 1 has been cleared and progress is 1, so tapping the second row puts main in
		// state 11.
		assertEquals(11, ActivityMain.state);
	}

	@Test
	public void streetsTwoToEightRunTheirOwnRaces() throws InterruptedException {
		// The index street - 2 picks the class: street 2 is StageCoastal and street 6 is
		// StageSnowFied.
		Class<?>[] streets = { StageCoastal.class, StageTerrain.class, StageMidnight.class, StageMountain.class,
				StageSnowFied.class, StageTraffic.class, StageHighWay.class };
		for (int street = 2; street <= 8; street++) {
			prefs().putStreetId(street);
			// Only the snow street gets the snow item equipped.
			prefs().putEquipSnow(street == 6);
			ActivityStory race = (ActivityStory) Robolectric.buildActivity(streets[street - 2].asSubclass(ActivityStory.class),
					new Intent(RuntimeEnvironment.getApplication(), streets[street - 2])).setup().get();
			driver.dodge(race, 500);
			assertTrue(race.mScore > 0);
			if (race instanceof StageSnowFied) {
				// a snow layer comes each second of the clock, and those that have fallen past the screen go
				int children = race.scene.getChildCount();
				// Snow layers follow the wall clock, so real sleeps of just over a second are
				// needed. After 8 of them, at most two extra children may remain, so fallen layers
				// must be removed.
				for (int second = 0; second < 8; second++) {
					Thread.sleep(1001);
					driver.dodge(race, 120);
				}
				assertEquals(ActivityStory.STATE.PLAYING, race.mState);
				assertTrue(race.scene.getChildCount() <= children + 2);
			}
		}
	}

	@Test
	public void progressOnlyRises() {
		// Progress is already past street 1, so finishing street 1 must not lower it to 1.
		prefs().putProgress(3);
		prefs().putEquipGas(true);
		prefs().putEquipLife(true);
		ActivityStory race = street1();
		driver.dodge(race, 5000);
		assertEquals(ActivityStory.STATE.FINISH, race.mState);
		// Counts the dialogs shown so far, to prove the finish adds exactly one.
		int shown = ShadowDialog.getShownDialogs().size();
		// frames that the update thread runs before the UI thread takes the end task
		for (int i = 0; i < 400; i++) {
			// Calls the scene update directly many times before the looper runs. The asserts then
			// require the end to be handled once: state END and a single new dialog.
			race.scene.onUpdate(0.016f);
		}
		driver.idle(100);
		assertEquals(ActivityStory.STATE.END, race.mState);
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
		assertEquals(3, prefs().getProgress());
	}

	@Test
	public void crashShowsTheCrashedDialogAndCountsTheEnemy() {
		ActivityStory race = street1();
		driver.straight(race, ActivityStory.STATE.START, 1000);
		driver.ram(race, 5000);
		assertEquals(ActivityStory.STATE.CRASHED, race.mState);
		Obstacle hit = null;
		// If several visible cars overlap the player's car, the last one in the list is taken as
		// the car that was hit.
		for (Obstacle car : race.listOfObstacle) {
			if (car.isVisible() && race.mCar.collidesWith(car)) {
				hit = car;
			}
		}
		// The crash is counted once against that enemy's id in prefs.
		assertEquals(1, prefs().getCrashTimes(hit.getEnemyId()));
		driver.idle(2500);
		assertEquals("Crashed", dialogTitle());
		tapDialog(R.id.button_giveup);
		// Giving up ends the race with RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(race).getResultCode());
		assertTrue(race.isFinishing());
	}

	@Test
	public void lifeItemSurvivesOneCrash() {
		prefs().putEquipLife(true);
		ActivityStory race = street1();
		driver.straight(race, ActivityStory.STATE.START, 1000);
		driver.ram(race, 5000);
		assertEquals(ActivityStory.STATE.CRASHED, race.mState);
		driver.idle(2500);
		// After the crash delay, the life item is spent and the race resumes; no crash is counted
		// against any enemy.
		assertEquals(ActivityStory.STATE.PLAYING, race.mState);
		assertFalse(race.car_life);
		for (Obstacle car : race.listOfObstacle) {
			assertEquals(0, prefs().getCrashTimes(car.getEnemyId()));
		}
	}

	@Test
	public void emptyTankEndsTheRace() {
		ActivityStory race = street1();
		assertEquals(4, race.gasBottles);
		// Four bottles is the default; leaving one lets dodging run the tank dry.
		race.gasBottles = 1;
		driver.dodge(race, 5000);
		assertEquals(0, race.gasBottles);
		driver.idle(2500);
		assertEquals("Out of gas", dialogTitle());
	}

	@Test
	public void pauseIconAndBackKeyAskToQuit() {
		ActivityStory race = street1();
		driver.straight(race, ActivityStory.STATE.START, 1000);
		driver.frame(3);
		View view = race.findViewById(R.id.rendersurfaceview);
		// Maps a point 10 units inside the pause sprite from camera coordinates to view pixels,
		// using the ratio of view size to camera size. For example, a view twice the camera width
		// doubles x.
		float x = (race.spriteButtonPause.getX() + 10) * view.getWidth() / ActivityStory.CAMERA_WIDTH;
		float y = (race.spriteButtonPause.getY() + 10) * view.getHeight() / ActivityStory.CAMERA_HEIGHT;
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		assertEquals(ActivityStory.STATE.PAUSED, race.mState);
		assertEquals("Pause", dialogTitle());
		// Simulates the window losing focus while the dialog is up; focus is given back after
		// resume.
		street1Controller.windowFocusChanged(false);
		float carX = race.mCar.getX();
		float roadY = race.scene.getFirstChild().getY();
		driver.frame(3);
		driver.idle(2000);
		// While paused, neither the car nor the road (the scene's first child) moves, despite the
		// tilt and 2 s of looper time.
		assertEquals(carX, race.mCar.getX(), 0);
		assertEquals(roadY, race.scene.getFirstChild().getY(), 0);
		int score = race.mScore;
		tapDialog(R.id.button_resume);
		street1Controller.windowFocusChanged(true);
		driver.dodge(race, 30);
		assertEquals(ActivityStory.STATE.PLAYING, race.mState);
		// After resuming, 30 frames of play raise the score.
		assertTrue(race.mScore > score);

		// Back is consumed (returns true) and opens the same pause dialog; quit then finishes the
		// activity.
		assertTrue(race.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(ActivityStory.STATE.PAUSED, race.mState);
		assertEquals("Pause", dialogTitle());
		tapDialog(R.id.button_quit);
		assertTrue(race.isFinishing());
	}
}
