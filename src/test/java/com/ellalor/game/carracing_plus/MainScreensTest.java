package com.ellalor.game.carracing_plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.ellalor.game.R;
import com.ellalor.game.carracing_plus.activity.ActivityMain;
import com.ellalor.game.carracing_plus.fragment.FragmentMenu;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {
	private ActivityController<ActivityMain> controller;
	private ActivityMain activity;

	private void start() {
		controller = Robolectric.buildActivity(ActivityMain.class).setup();
		activity = controller.get();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private void tap(int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	@Test
	public void startShowsMenuAndFooter() {
		start();
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frag_body) instanceof FragmentMenu);
		for (int id : new int[] { R.id.btnl_story, R.id.btnl_endless, R.id.btnl_ranking, R.id.btnl_tuneup, R.id.btnl_show }) {
			assertTrue(activity.findViewById(id).isShown());
		}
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
}
