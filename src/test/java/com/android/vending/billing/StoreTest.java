/*
 * Runs the coin shop under Robolectric with MarketBillingService's static flags set per test. paid
 * makes a purchase report success, and supported set to false makes billing unavailable. Because
 * the flags are static, the @After method restores both so they cannot leak into later tests.
 */
package com.android.vending.billing;

import static com.ellalor.game.carracing_plus.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.ellalor.game.carracing_plus.BuyGameScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The coin shop when the store answers otherwise than the stand-in does by itself. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
	@After
	public void storeAsItIs() {
		MarketBillingService.paid = false;
		MarketBillingService.supported = true;
	}

	@Test
	public void eachPaidPackAddsItsCoinsAndClosesTheShop() {
		MarketBillingService.paid = true;
		String[] packs = { "200 coins", "500 coins", "1500 coins", "4000 coins" };
		// Coins add up because the saved total carries over from one iteration to the next: 200,
		// then 200 + 500 = 700, 700 + 1500 = 2200, and 2200 + 4000 = 6200.
		int[] coins = { 200, 700, 2200, 6200 };
		for (int i = 0; i < packs.length; i++) {
			BuyGameScreen screen = Robolectric.buildActivity(BuyGameScreen.class).setup().get();
			tapText(screen, packs[i]);
			assertTrue(screen.isFinishing());
			assertEquals(coins[i], prefs().getTotalCoins());
		}
	}

	@Test
	public void storeWithoutBillingSaysSo() {
		MarketBillingService.supported = false;
		Robolectric.buildActivity(BuyGameScreen.class).setup();
		// The shop's billing answer is posted to a Handler, so the looper has to run before the
		// dialog exists.
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Billing not supported", org.robolectric.Shadows.shadowOf(dialog).getTitle().toString());
	}
}
