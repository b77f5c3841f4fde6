/*
 * Checks that the menu's get button starts BuyGameScreen and that the shop offers four coin packs
 * and Later. It also checks that picking a pack when the store does not report payment closes the
 * shop without changing the 30 saved coins.
 */
package com.ellalor.game.carracing_plus;

import static com.ellalor.game.carracing_plus.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ellalor.game.R;
import com.ellalor.game.carracing_plus.activity.ActivityMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoinShopTest {
	@Test
	public void getOpensTheShopWhoseUnpaidPurchaseLeavesTheCoins() {
		prefs().putTotalCoins(30);
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		tap(main, R.id.btns_get);
		// getNextStartedActivity only returns the recorded intent without starting anything, so
		// the shop is built from that intent on the next line.
		Intent shop = shadowOf(main).getNextStartedActivity();
		assertEquals(BuyGameScreen.class.getName(), shop.getComponent().getClassName());
		BuyGameScreen screen = Robolectric.buildActivity(BuyGameScreen.class, shop).setup().get();
		for (String button : new String[] { "200 coins", "500 coins", "1500 coins", "4000 coins", "Later" }) {
			assertNotNull(find(screen.getWindow().getDecorView(), button));
		}
		tapText(screen, "500 coins");
		assertTrue(screen.isFinishing());
		assertEquals(30, prefs().getTotalCoins());
	}
}
