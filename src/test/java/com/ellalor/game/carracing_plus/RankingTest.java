/*
 * Drives the ranking screen against the in-memory game server. Each test seeds players through
 * play, opens the screen, then reads rows from the list adapter. Every read first calls answered,
 * which drains the single-thread executor that the screen's AsyncTasks are routed to and then runs
 * the main looper, so the rows reflect the server's replies. The tests cover best-score order with
 * the own device's row highlighted, switching to last-visit order, paging by 25, and an empty
 * server.
 */
package com.ellalor.game.carracing_plus;

import static com.ellalor.game.carracing_plus.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ellalor.game.R;
import com.ellalor.game.carracing_plus.activity.ActivityMain;
import com.ellalor.game.carracing_plus.activity.ActivityRanking;
import com.ellalor.game.carracing_plus.data.GetRequest;

import example.gameserver.GameServer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class RankingTest {
	private ActivityRanking ranking;
	/** Where the screens' requests to the server run, so that a test can wait for their answers. */
	private final ExecutorService requests = Executors.newSingleThreadExecutor();

	@Before
	public void server() throws Exception {
		// Clears the server's players, so each test starts from an empty ranking; the sockets are
		// bound only on the first call.
		GameServer.start();
		TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		// The screen's own device is "me", so rows posted as "me" come back marked as the owner's.
		shadowOf(phone).setDeviceId("me");
		// Background work of every AsyncTask now runs on requests, one task at a time in
		// submission order, which answered relies on.
		ShadowPausedAsyncTask.overrideExecutor(requests);
	}

	/** A player's endless race, as ActivityEndless reports it, and the name it registers. */
	private void play(String device, String name, int score) {
		// The server ranks only devices that have a name, so a score without the register call
		// would never show up in the list.
		GetRequest.postScore("https://game-server.example/scoreeasy", "" + score, "Authorization", device);
		GetRequest.register("https://game-server.example/register", name, device);
	}

	private void open() {
		open(new Intent(RuntimeEnvironment.getApplication(), ActivityRanking.class));
	}

	private void open(Intent intent) {
		ranking = Robolectric.buildActivity(ActivityRanking.class, intent).setup().get();
		idle();
	}

	/** Waits for the server's answers, then lets the screen show them. */
	private void answered() {
		try {
			// The executor is single-threaded, so this empty task finishes only after every
			// request queued before it; a request still blocked, as by slowServer, holds up this
			// wait too.
			requests.submit(() -> { }).get();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		// Runs the onPostExecute callbacks that the finished requests posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private View row(int position) {
		answered();
		ListView list = (ListView) ranking.findViewById(R.id.listuser);
		// A null convertView makes the adapter build a fresh row on each call, and each row(...)
		// call also waits again through answered.
		return list.getAdapter().getView(position, null, list);
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private int rows() {
		answered();
		ListAdapter adapter = ((ListView) ranking.findViewById(R.id.listuser)).getAdapter();
		return adapter.getCount();
	}

	private int background(int id) {
		// Gives the drawable resource the background was created from, for example previous_gray
		// on a first page.
		return shadowOf(ranking.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void rankingListsPlayersByScoreWithTheOwnRowHighlighted() {
		play("other", "Bob", 900);
		play("me", "Alice", 500);
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		tap(main, R.id.btnl_ranking);
		// Queued ahead of the screen's requests, this task keeps them from running until
		// countDown, so the empty state can be checked first.
		CountDownLatch slowServer = new CountDownLatch(1);
		requests.execute(() -> {
			try {
				slowServer.await();
			} catch (InterruptedException e) {
			}
		});
		open(shadowOf(main).getNextStartedActivity());
		// the screen is up before the server has answered
		assertEquals(0, ((ListView) ranking.findViewById(R.id.listuser)).getAdapter().getCount());
		// Lets the queued requests run; rows() then waits for them to finish.
		slowServer.countDown();
		assertEquals(2, rows());
		assertEquals("1", text(row(0), R.id.no));
		assertEquals("Bob", text(row(0), R.id.name));
		assertEquals("900", text(row(0), R.id.score));
		assertEquals("Alice", text(row(1), R.id.name));
		// Bob (900) outranks Alice (500). Row 1 belongs to the device "me", which the server marks
		// as owner, so it gets the orange fill.
		assertTrue(row(1).getBackground() instanceof ColorDrawable);
		assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.orange), ((ColorDrawable) row(1).getBackground()).getColor());
		assertEquals(null, row(0).getBackground());

		// Posting again only refreshes Alice's last visit; her best score stays 500. This puts her
		// ahead of Bob in last-visit order.
		play("me", "Alice", 500);
		tap(ranking, R.id.lastvisit);
		assertEquals("Alice", text(row(0), R.id.name));
		assertEquals(View.GONE, row(0).findViewById(R.id.cup).getVisibility());
	}

	@Test
	public void pagesOf25WithRanksAcrossThemAndNoPageBeyondTheLast() {
		// Scores run from 1000 down to 971, so P0 ranks first and P25 ranks twenty-sixth.
		for (int i = 0; i < 30; i++) {
			play("p" + i, "P" + i, 1000 - i);
		}
		open();
		// Page 1 holds ranks 1 to 25. There is no earlier page, so previous is gray.
		assertEquals(25, rows());
		assertEquals(R.drawable.previous_gray, background(R.id.button_previous));
		assertEquals(R.drawable.next, background(R.id.button_next));
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.cup).getVisibility());
		assertEquals(View.GONE, row(3).findViewById(R.id.cup).getVisibility());
		tap(ranking, R.id.button_next);
		// Page indexes start at 1. The second page holds the remaining 30 - 25 = 5 players,
		// starting at rank 26.
		assertEquals(2, ranking.getPageIndex());
		assertEquals(5, rows());
		assertEquals("26", text(row(0), R.id.no));
		assertEquals("P25", text(row(0), R.id.name));
		assertEquals(R.drawable.next_gray, background(R.id.button_next));
		// Tapping next on the last page leaves the index at 2.
		tap(ranking, R.id.button_next);
		assertEquals(2, ranking.getPageIndex());
		tap(ranking, R.id.button_previous);
		assertEquals(1, ranking.getPageIndex());
		assertEquals("1", text(row(0), R.id.no));
	}

	@Test
	public void emptyServerShowsAnEmptyFirstPage() {
		open();
		// With no players, the screen still reports page 1 and greys out next.
		assertEquals(0, rows());
		assertEquals(1, ranking.getPageIndex());
		assertEquals(R.drawable.next_gray, background(R.id.button_next));
	}
}
