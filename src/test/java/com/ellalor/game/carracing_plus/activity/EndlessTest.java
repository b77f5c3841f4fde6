/*
 * Plays one endless race from the main menu. It waits for the race to reach PLAYING, pauses and
 * resumes it with Back, and crashes on purpose with Driver.ram. It then registers a name from the
 * score dialog and checks that the server ranks that name with the race's score. The device id
 * phone-1 set in device() is the id the server's single ranking row belongs to.
 */
package com.ellalor.game.carracing_plus.activity;

import static com.ellalor.game.carracing_plus.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.ellalor.game.R;
import com.ellalor.game.carracing_plus.data.GetRequest;
import com.ellalor.game.carracing_plus.data.User;

import example.gameserver.GameServer;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EndlessTest {
	private Driver driver;

	@Before
	public void device() throws Exception {
		// Empties the server's memory, so the ranking queried at the end holds only this test's
		// player.
		GameServer.start();
		driver = new Driver();
		TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setDeviceId("phone-1");
	}

	@Test
	public void endlessRunsUntilACrashThenRegistersThePlayersNameWithTheScore() {
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		tap(main, R.id.btnl_endless);
		Intent endless = shadowOf(main).getNextStartedActivity();
		ActivityEndless race = (ActivityEndless) Robolectric.buildActivity(ActivityEndless.class, endless).setup().get();
		// Runs frames at zero tilt until the start sequence ends, for up to 1000 frames of 16 ms
		// each.
		for (int i = 0; i < 1000 && race.mState != ActivityEndless.STATE.PLAYING; i++) {
			driver.frame(0);
		}
		// Back pauses the race under the quit dialog
		assertTrue(race.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(ActivityEndless.STATE.PAUSED, race.mState);
		assertEquals("Pause", dialogTitle());
		tapDialog(R.id.button_resume);
		assertEquals(ActivityEndless.STATE.PLAYING, race.mState);
		driver.ram(race, 5000);
		assertEquals(ActivityEndless.STATE.CRASHED, race.mState);
		// Lets 2.5 s of looper time pass, after which the score dialog is up.
		driver.idle(2500);
		assertEquals("Your score " + race.mScore,
				((TextView) dialog().findViewById(R.id.text_view_player_score)).getText().toString());

		tapDialog(R.id.buttonranking);
		((EditText) dialog().findViewById(R.id.edittext_playername)).setText("Alice");
		tapDialog(R.id.button_ok);
		assertEquals("Alice", prefs().getUserName());
		assertEquals(ActivityRanking.class.getName(), shadowOf(race).getNextStartedActivity().getComponent().getClassName());

		// Fetches the first page of the best-score ranking directly from the server.
		GetRequest.connect("https://scoreserver.example/post25scoreeasy", "1", "high", "Authorization", "phone-1");
		List<User> ranking = GetRequest.parseJSONScore();
		// There is one row, since only phone-1 has both a score and a name.
		assertEquals(1, ranking.size());
		assertEquals("Alice", ranking.get(0).getUser_name());
		assertEquals(String.valueOf(race.mScore), ranking.get(0).getUser_score());
	}
}
