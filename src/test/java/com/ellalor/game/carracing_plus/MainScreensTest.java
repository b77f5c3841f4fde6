/*
 * Drives ActivityMain under Robolectric through the menu, story stages, vending, tune-up, showroom
 * and Back, tapping views by id and grid rows by position. Saved values are written through
 * prefs() before start(), because the screens read coins, progress and cars when they are built.
 * ActivityMain.state is checked after moves, since FragmentFoot reads it to decide where Back
 * leads.
 */
package com.ellalor.game.carracing_plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.ellalor.game.carracing_plus.Screens.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.ellalor.game.R;
import com.ellalor.game.carracing_plus.activity.ActivityMain;
import com.ellalor.game.carracing_plus.activity.ActivityStory;
import com.ellalor.game.carracing_plus.activity.StageCoastal;
import com.ellalor.game.carracing_plus.fragment.FragmentStages;
import com.ellalor.game.carracing_plus.fragment.FragmentMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {
	private ActivityController<ActivityMain> controller;
	private ActivityMain activity;

	/**
	 * setup() takes the activity through create, start and resume and makes it visible, so
	 * FragmentMenu is in place before any tap.
	 */
	private void start() {
		controller = Robolectric.buildActivity(ActivityMain.class).setup();
		activity = controller.get();
	}

	private void tap(int id) {
		Screens.tap(activity, id);
	}

	private void tapRow(int gridId, int position) {
		Screens.tapRow(activity, gridId, position);
	}

	@Test
	public void startShowsMenuAndFooter() {
		start();
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frag_body) instanceof FragmentMenu);
		for (int id : new int[] { R.id.btnl_story, R.id.btnl_endless, R.id.btnl_ranking, R.id.btnl_tuneup, R.id.btnl_show }) {
			assertTrue(activity.findViewById(id).isShown());
		}
		// With nothing saved, the footer's coin text reads 0.
		assertEquals("0", ((TextView) activity.findViewById(R.id.view_coin)).getText().toString());
	}

	@Test
	public void storyListsEightStreets() {
		start();
		tap(R.id.btnl_story);
		assertEquals(10, ActivityMain.state);
		GridView grid = (GridView) activity.findViewById(R.id.grid_stages);
		assertEquals(8, grid.getAdapter().getCount());
	}

	@Test
	public void lockedStreetShowsLockedDialogAndPlayableOneOpensVending() {
		start();
		tap(R.id.btnl_story);
		// Row 1 is street 2. With progress 0 only street 1 is playable, so the Locked dialog
		// appears.
		tapRow(R.id.grid_stages, 1);
		assertEquals("Locked", dialogTitle());
		tapDialog(R.id.button_ok);
		assertFalse(dialog().isShowing());
		tapRow(R.id.grid_stages, 0);
		assertEquals(11, ActivityMain.state);
		// Row 0 is saved as street 1, so a street id is its row plus one.
		assertEquals(1, prefs().getStreetId());
		assertTrue(activity.findViewById(R.id.button_go).isShown());
	}

	@Test
	public void vendingBuysItemsAndGoStoresThemAndStartsTheRace() {
		// 150 coins: item 2, the gasoline, costs 100 and leaves 50. Item 1 then costs more than
		// the 50 left and is refused.
		prefs().putTotalCoins(150);
		start();
		tap(R.id.btnl_story);
		tapRow(R.id.grid_stages, 0);
		tap(R.id.item2_image);
		assertEquals("50", coins(activity));
		tap(R.id.item1_image);
		assertEquals("Not enough coins", dialogTitle());
		tapDialog(R.id.button_ok);
		tap(R.id.button_go);
		assertTrue(prefs().getEquipGas());
		// Go stores only the bought items as equipped, so the refused mask stays false.
		assertFalse(prefs().getEquipMask());
		assertEquals(50, prefs().getTotalCoins());
		Intent race = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActivityStory.class.getName(), race.getComponent().getClassName());
	}

	@Test
	public void vendingOffersEachStreetsItemAndNothingTheCarAlreadyHas() {
		prefs().putTotalCoins(500);
		prefs().putProgress(1);
		// Car 4 on street 2, which progress 1 makes playable. Tapping item 1 leaves all 500 coins
		// because that car already has it. The street's own item 4, Cloud eye, costs 100.
		prefs().putCarBodyId(4);
		start();
		tap(R.id.btnl_story);
		tapRow(R.id.grid_stages, 1);
		assertEquals("Cloud eye", ((TextView) activity.findViewById(R.id.item4_title)).getText().toString());
		tap(R.id.item1_image);
		assertEquals("500", coins(activity));
		tap(R.id.item4_image);
		assertEquals("400", coins(activity));
		tap(R.id.button_go);
		assertTrue(prefs().getEquipCloud());
		assertFalse(prefs().getEquipMask());
		// Street 2 starts StageCoastal instead of ActivityStory.
		assertEquals(StageCoastal.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void tuneUpBuysAndEquipsACarThenChoosesAnOwnedOne() {
		// 200 coins: car 4 costs more and is refused, while car 1 costs 150, leaves 50 and is
		// equipped at once. Changing back to the owned car 0 costs nothing.
		prefs().putTotalCoins(200);
		start();
		tap(R.id.btnl_tuneup);
		tapRow(R.id.grid_cars, 4);
		assertEquals("Not enough coins", dialogTitle());
		tapDialog(R.id.button_ok);
		tapRow(R.id.grid_cars, 1);
		assertEquals("Confirm", dialogTitle());
		tapDialog(R.id.button_obtain);
		assertEquals(50, prefs().getTotalCoins());
		assertEquals("50", coins(activity));
		assertTrue(prefs().getUnlocked(1));
		assertEquals(1, prefs().getCarBodyId());
		tapRow(R.id.grid_cars, 0);
		tapDialog(R.id.button_change);
		assertEquals(0, prefs().getCarBodyId());
		assertEquals(50, prefs().getTotalCoins());
	}

	@Test
	public void showroomVeilsCarsUntilTheirFirstCrash() {
		// Three crashes into enemy 2 reveal that car with its count, while car 0, never hit, stays
		// veiled as ???.
		prefs().putCrashTimes(2, 3);
		start();
		tap(R.id.btnl_show);
		GridView grid = (GridView) activity.findViewById(R.id.grid_cars);
		assertEquals(48, grid.getAdapter().getCount());
		TextView veiled = (TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.text_view_unlock_condition);
		TextView crashed = (TextView) grid.getAdapter().getView(2, null, grid).findViewById(R.id.text_view_unlock_condition);
		assertEquals("???", veiled.getText().toString());
		assertEquals("3 crashes", crashed.getText().toString());
	}

	@Test
	public void backGoesWhereTheFooterSays() {
		start();
		tap(R.id.btnl_story);
		tapRow(R.id.grid_stages, 0);
		// Back goes through FragmentFoot, which takes state 11 back to the stages. idle() lets the
		// fragment transaction it commits run.
		activity.onBackPressed();
		idle();
		assertEquals(10, ActivityMain.state);
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frag_body) instanceof FragmentStages);
		tap(R.id.btn_back);
		assertEquals(0, ActivityMain.state);
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frag_body) instanceof FragmentMenu);
		// From state 0, Back closes the activity.
		activity.onBackPressed();
		idle();
		assertTrue(activity.isFinishing());
	}
}
