/*
 * Runs a pre-race shop where the player spends coins on up to four items, one of which depends on
 * the chosen street, and then starts that street's stage activity. onStart reloads the car body,
 * street and coin total from PREFS and clears pending purchases. Each accepted click starts a
 * blink through BlinkManager, and onBlinkFinish completes the action: it deducts 100 coins and
 * updates the footer, saves and launches the stage, or dismisses the dialog. Purchases and the
 * reduced coin total reach PREFS only through adjustAccount, when Go finishes blinking. The
 * isClickable flag lets only one blink run at a time.
 */
package com.ellalor.game.carracing_plus.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellalor.game.R;
import com.ellalor.game.carracing_plus.activity.ActivityStory;
import com.ellalor.game.carracing_plus.activity.StageCoastal;
import com.ellalor.game.carracing_plus.activity.StageHighWay;
import com.ellalor.game.carracing_plus.activity.StageMidnight;
import com.ellalor.game.carracing_plus.activity.StageMountain;
import com.ellalor.game.carracing_plus.activity.StageSnowFied;
import com.ellalor.game.carracing_plus.activity.StageTerrain;
import com.ellalor.game.carracing_plus.activity.StageTraffic;
import com.ellalor.game.carracing_plus.blink.Blink;
import com.ellalor.game.carracing_plus.blink.BlinkManager;
import com.ellalor.game.carracing_plus.common.CarDialog;
import com.ellalor.game.carracing_plus.data.PREFS;
import com.ellalor.game.carracing_plus.data.SCREEN;

import java.util.Arrays;

public class FragmentVending extends Fragment implements View.OnClickListener,
		BlinkManager.OnBlinkListener {

	/**
	 * Stage activity for each street, indexed by streetId - 1: streetId 1 opens ActivityStory and
	 * streetId 8 opens StageHighWay. A streetId outside 1..8 makes the lookup throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private static final Class<?>[] STAGE_CLASS = { ActivityStory.class,
			StageCoastal.class, StageTerrain.class, StageMidnight.class,
			StageMountain.class, StageSnowFied.class, StageTraffic.class,
			StageHighWay.class };

	/**
	 * Two blink frames of the street's fourth item, indexed by streetId - 1. The rows of zeros
	 * (streetId 1, 7 and 8) mean the street has no fourth item, and refreshItems hides its views.
	 * For example, streetId 3 gives the stone_amor pair.
	 */
	private static final int[][] ITEM4_IMAGE = { { 0, 0 },
			{ R.drawable.eye_cloud_01, R.drawable.eye_cloud_02 },
			{ R.drawable.stone_amor_01, R.drawable.stone_amor_02 },
			{ R.drawable.light_dark_01, R.drawable.light_dark_02 },
			{ R.drawable.animal_coin_01, R.drawable.animal_coin_02 },
			{ R.drawable.tire_snow_01, R.drawable.tire_snow_02 }, { 0, 0 },
			{ 0, 0 } };

	/**
	 * Name and intro strings for the fourth item, in the same streetId - 1 order as ITEM4_IMAGE.
	 * The zero rows are never passed to setText because refreshItems hides the item for those
	 * streets.
	 */
	private static final int[][] ITEM4_TEXT = { { 0, 0 },
			{ R.string.item_cloud_name, R.string.item_cloudy_intro },
			{ R.string.item_rock_name, R.string.item_rock_intro },
			{ R.string.item_light_name, R.string.item_light_intro },
			{ R.string.item_animal_name, R.string.item_animal_intro },
			{ R.string.item_snow_name, R.string.item_snow_intro }, { 0, 0 },
			{ 0, 0 } };

	private FragmentActivity activity;
	private FragmentFoot footer;
	private Dialog dialog;
	private PREFS prefs;
	private Intent intent;

	private Button item1_image, item2_image, item3_image, item4_image,
			item4_price;
	private TextView item4_title, item4_intro;

	/**
	 * Both values are copied from PREFS in onStart. carBodyId decides which items show as sold
	 * out, and streetId picks the fourth item and the stage to launch.
	 */
	private int carBodyId, streetId;
	/**
	 * Working coin balance. It starts at the stored total, drops by 100 for each finished purchase
	 * blink, and only adjustAccount saves it, so leaving without pressing Go keeps the stored
	 * total unchanged.
	 */
	private int tempCoins;
	/**
	 * False while a blink is running. onClick ignores clicks until onBlinkFinish, or a branch that
	 * starts no blink, sets it back to true.
	 */
	private boolean isClickable = true;
	/**
	 * Pending purchases for items 1 to 4, in that order. Only adjustAccount saves them.
	 */
	private boolean[] isPurchased = new boolean[4];

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_vending, container,
				false);
		activity = getActivity();
		prefs = PREFS.getInstance(activity);
		// The footer is a sibling fragment in the host activity and receives every new coin total.
		// The cast requires frag_foot to hold a FragmentFoot.
		footer = (FragmentFoot) activity.getSupportFragmentManager()
				.findFragmentById(R.id.frag_foot);
		// A plain Dialog so that dialog.isShowing() has an object to call before any shortage
		// dialog exists.
		dialog = new Dialog(activity);
		initItem1(view);
		initItem2(view);
		initItem3(view);
		initItem4(view);
		initButtonGo(view);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		carBodyId = prefs.getCarBodyId();
		streetId = prefs.getStreetId();
		tempCoins = prefs.getTotalCoins();
		// Purchases that Go did not commit are dropped on each start, in step with tempCoins being
		// reloaded from the stored total.
		Arrays.fill(isPurchased, false);
		refreshItems();
	}

	@Override
	public synchronized void onClick(View view) {
		// The gate closes first, so a second tap during a running blink does nothing.
		if (isClickable) {
			isClickable = false;
			switch (view.getId()) {
			case R.id.item1_image:
				// Item 1 is refused if it was already bought on this visit or if carBodyId is 4,
				// which refreshItems shows as sold out. The gate reopens because no blink starts.
				if (isPurchased[0] || carBodyId == 4) {
					isClickable = true;
					break;
				}
				// Coins are checked here but deducted only in onBlinkFinish, and the closed gate
				// stops another purchase from passing this check before the 100 are taken. With
				// 150 coins, the first buy passes and its blink leaves 50, so the next buy fails
				// this check.
				if (100 <= tempCoins) {
					isPurchased[0] = true;
					Blink blink = new Blink(R.drawable.mask_01,
							R.drawable.mask_02, R.drawable.soldout);
					BlinkManager.setBlinkView(this, blink, view);
				} else if (!dialog.isShowing()) {
					showShortageDialog(0);
					isClickable = true;
				}
				break;
			case R.id.item2_image:
				if (isPurchased[1] || carBodyId == 5) {
					isClickable = true;
					break;
				}
				if (100 <= tempCoins) {
					isPurchased[1] = true;
					Blink blink = new Blink(R.drawable.gas_01,
							R.drawable.gas_02, R.drawable.soldout);
					BlinkManager.setBlinkView(this, blink, view);
				} else if (!dialog.isShowing()) {
					showShortageDialog(1);
					isClickable = true;
				}
				break;
			case R.id.item3_image:
				if (isPurchased[2] || carBodyId == 6) {
					isClickable = true;
					break;
				}
				if (100 <= tempCoins) {
					isPurchased[2] = true;
					Blink blink = new Blink(R.drawable.life_01,
							R.drawable.life_02, R.drawable.soldout);
					BlinkManager.setBlinkView(this, blink, view);
				} else if (!dialog.isShowing()) {
					showShortageDialog(2);
					isClickable = true;
				}
				break;
			case R.id.item4_image:
				// Item 4 is refused if it was already bought or if getItem4Image reports it sold
				// out for this street and car body.
				if (isPurchased[3] || getItem4Image() == R.drawable.soldout) {
					isClickable = true;
					break;
				}
				if (100 <= tempCoins) {
					isPurchased[3] = true;
					// The frames come from the current street's row. Streets without a fourth item
					// never reach this point because refreshItems sets their button to GONE.
					Blink blink = new Blink(ITEM4_IMAGE[streetId - 1][0],
							ITEM4_IMAGE[streetId - 1][1], R.drawable.soldout);
					BlinkManager.setBlinkView(this, blink, view);
				} else if (!dialog.isShowing()) {
					showShortageDialog(3);
					isClickable = true;
				}
				break;
			// Go always blinks first. Saving and launching the stage wait for onBlinkFinish.
			case R.id.button_go:
				Blink blink = new Blink(R.drawable.menu_go,
						R.drawable.go_blank, R.drawable.menu_go);
				BlinkManager.setBlinkView(this, blink, view);
				break;
			// The OK label alternates with a blank string, and the dialog is closed when that
			// blink ends.
			case R.id.button_ok:
				Blink textBlink = new Blink(R.string.ok, R.string.blank,
						R.string.ok);
				BlinkManager.setBlinkText(this, textBlink, view);
				break;
			}
		}
	}

	@Override
	public void onBlinkFinish(View view) {
		switch (view.getId()) {
		case R.id.item1_image:
			// Each item costs 100. The footer shows the new balance, but PREFS does not change
			// until Go.
			tempCoins -= 100;
			footer.onCoinUpdated(tempCoins);
			break;
		case R.id.item2_image:
			tempCoins -= 100;
			footer.onCoinUpdated(tempCoins);
			break;
		case R.id.item3_image:
			tempCoins -= 100;
			footer.onCoinUpdated(tempCoins);
			break;
		case R.id.item4_image:
			tempCoins -= 100;
			footer.onCoinUpdated(tempCoins);
			break;
		case R.id.button_go:
			// Saving before startActivityForResult means the stored equipment and coins are
			// already current when the stage starts.
			adjustAccount();
			intent = new Intent(activity.getApplicationContext(),
					STAGE_CLASS[streetId - 1]);
			startActivityForResult(intent, 0);
			break;
		case R.id.button_ok:
			dialog.dismiss();
			break;
		}
		isClickable = true;
	}

	/**
	 * Lays out the first item row in pixels taken from the screen size. The image is a square 20%
	 * of SCREEN.WIDTH (216 px when WIDTH is 1080), set 12% from the left and 10% of SCREEN.HEIGHT
	 * from the top. Price, title and intro use fixed offsets from it. Only the image receives this
	 * fragment as click listener.
	 */
	private void initItem1(View view) {
		item1_image = (Button) view.findViewById(R.id.item1_image);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				SCREEN.WIDTH * 20 / 100, SCREEN.WIDTH * 20 / 100);
		params.setMargins(SCREEN.WIDTH * 12 / 100, SCREEN.HEIGHT * 10 / 100, 0,
				0);
		item1_image.setLayoutParams(params);
		item1_image.setOnClickListener(this);

		Button item1_price = (Button) view.findViewById(R.id.item1_price);

		params = new RelativeLayout.LayoutParams(SCREEN.WIDTH * 16 / 100,
				SCREEN.WIDTH * 5 / 100);
		params.setMargins(SCREEN.WIDTH * 14 / 100, SCREEN.HEIGHT * 23 / 100, 0,
				0);
		item1_price.setLayoutParams(params);

		TextView item1_title = (TextView) view.findViewById(R.id.item1_title);

		params = new RelativeLayout.LayoutParams(SCREEN.WIDTH * 52 / 100,
				SCREEN.WIDTH * 7 / 100);
		params.setMargins(SCREEN.WIDTH * 36 / 100, SCREEN.HEIGHT * 10 / 100, 0,
				0);
		item1_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, SCREEN.FONT_S);
		item1_title.setLayoutParams(params);

		TextView item1_intro = (TextView) view.findViewById(R.id.item1_intro);

		params = new RelativeLayout.LayoutParams(SCREEN.WIDTH * 52 / 100,
				SCREEN.WIDTH * 13 / 100);
		params.setMargins(SCREEN.WIDTH * 36 / 100, SCREEN.HEIGHT * 14 / 100, 0,
				0);
		item1_intro.setTextSize(TypedValue.COMPLEX_UNIT_PX, SCREEN.FONT_S);
		item1_intro.setLayoutParams(params);
	}

	/**
	 * Same layout as initItem1, moved down so the image starts at 27% of SCREEN.HEIGHT, the price
	 * at 40% and the intro at 31%.
	 */
	private void initItem2(View view) {
		item2_image = (Button) view.findViewById(R.id.item2_image);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				SCREEN.WIDTH * 20 / 100, SCREEN.WIDTH * 20 / 100);
		params.setMargins(SCREEN.WIDTH * 12 / 100, SCREEN.HEIGHT * 27 / 100, 0,
				0);
		item2_image.setLayoutParams(params);
		item2_image.setOnClickListener(this);

		Button item2_price = (Button) view.findViewById(R.id.item2_price);

		params = new RelativeLayout.LayoutParams(SCREEN.WIDTH * 16 / 100,
				SCREEN.WIDTH * 5 / 100);
		params.setMargins(SCREEN.WIDTH * 14 / 100, SCREEN.HEIGHT * 40 / 100, 0,
				0);
		item2_price.setLayoutParams(params);

		TextView item2_title = (TextView) view.findViewById(R.id.item2_title);

		params = new RelativeLayout.LayoutParams(SCREEN.WIDTH * 52 / 100,
				SCREEN.WIDTH * 7 / 100);
		params.setMargins(SCREEN.WIDTH * 36 / 100, SCREEN.HEIGHT * 27 / 100, 0,
				0);
		item2_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, SCREEN.FONT_S);
		item2_title.setLayoutParams(params);

		TextView item2_intro = (TextView) view.findViewById(R.id.item2_intro);

		params = new RelativeLayout.LayoutParams(SCREEN.WIDTH * 52 / 100,
				SCREEN.WIDTH * 13 / 100);
		params.setMargins(SCREEN.WIDTH * 36 / 100, SCREEN.HEIGHT * 31 / 100, 0,
				0);
		item2_intro.setTextSize(TypedValue.COMPLEX_UNIT_PX, SCREEN.FONT_S);
		item2_intro.setLayoutParams(params);
	}

	/**
	 * Same layout again for the third row: image at 45% of SCREEN.HEIGHT, price at 58%, intro at
	 * 49%.
	 */
	private void initItem3(View view) {
		item3_image = (Button) view.findViewById(R.id.item3_image);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				SCREEN.WIDTH * 20 / 100, SCREEN.WIDTH * 20 / 100);
		params.setMargins(SCREEN.WIDTH * 12 / 100, SCREEN.HEIGHT * 45 / 100, 0,
				0);
		item3_image.setLayoutParams(params);
		item3_image.setOnClickListener(this);

		Button item3_price = (Button) view.findViewById(R.id.item3_price);

		params = new RelativeLayout.LayoutParams(SCREEN.WIDTH * 16 / 100,
				SCREEN.WIDTH * 5 / 100);
		params.setMargins(SCREEN.WIDTH * 14 / 100, SCREEN.HEIGHT * 58 / 100, 0,
				0);
		item3_price.setLayoutParams(params);

		TextView item3_title = (TextView) view.findViewById(R.id.item3_title);

		params = new RelativeLayout.LayoutParams(SCREEN.WIDTH * 52 / 100,
				SCREEN.WIDTH * 7 / 100);
		params.setMargins(SCREEN.WIDTH * 36 / 100, SCREEN.HEIGHT * 45 / 100, 0,
				0);
		item3_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, SCREEN.FONT_S);
		item3_title.setLayoutParams(params);

		TextView item3_intro = (TextView) view.findViewById(R.id.item3_intro);

		params = new RelativeLayout.LayoutParams(SCREEN.WIDTH * 52 / 100,
				SCREEN.WIDTH * 13 / 100);
		params.setMargins(SCREEN.WIDTH * 36 / 100, SCREEN.HEIGHT * 49 / 100, 0,
				0);
		item3_intro.setTextSize(TypedValue.COMPLEX_UNIT_PX, SCREEN.FONT_S);
		item3_intro.setLayoutParams(params);
	}

	/**
	 * Fourth row with the image at 62% of SCREEN.HEIGHT. Price, title and intro are kept in fields
	 * because refreshItems changes their visibility and texts for each street.
	 */
	private void initItem4(View view) {
		item4_image = (Button) view.findViewById(R.id.item4_image);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				SCREEN.WIDTH * 20 / 100, SCREEN.WIDTH * 20 / 100);
		params.setMargins(SCREEN.WIDTH * 12 / 100, SCREEN.HEIGHT * 62 / 100, 0,
				0);
		item4_image.setLayoutParams(params);
		item4_image.setOnClickListener(this);

		item4_price = (Button) view.findViewById(R.id.item4_price);

		params = new RelativeLayout.LayoutParams(SCREEN.WIDTH * 16 / 100,
				SCREEN.WIDTH * 5 / 100);
		params.setMargins(SCREEN.WIDTH * 14 / 100, SCREEN.HEIGHT * 75 / 100, 0,
				0);
		item4_price.setLayoutParams(params);

		item4_title = (TextView) view.findViewById(R.id.item4_title);

		params = new RelativeLayout.LayoutParams(SCREEN.WIDTH * 52 / 100,
				SCREEN.WIDTH * 7 / 100);
		params.setMargins(SCREEN.WIDTH * 36 / 100, SCREEN.HEIGHT * 62 / 100, 0,
				0);
		item4_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, SCREEN.FONT_S);
		item4_title.setLayoutParams(params);

		item4_intro = (TextView) view.findViewById(R.id.item4_intro);

		params = new RelativeLayout.LayoutParams(SCREEN.WIDTH * 52 / 100,
				SCREEN.WIDTH * 13 / 100);
		params.setMargins(SCREEN.WIDTH * 36 / 100, SCREEN.HEIGHT * 66 / 100, 0,
				0);
		item4_intro.setTextSize(TypedValue.COMPLEX_UNIT_PX, SCREEN.FONT_S);
		item4_intro.setLayoutParams(params);
	}

	/**
	 * Sets each item's current look from carBodyId and streetId. Items 1 to 3 show the soldout
	 * image when carBodyId is 4, 5 or 6 respectively. It must run after the init methods because
	 * it uses their view fields.
	 */
	private void refreshItems() {
		if (carBodyId == 4) {
			item1_image.setBackgroundResource(R.drawable.soldout);
		} else {
			item1_image.setBackgroundResource(R.drawable.mask_01);
		}
		if (carBodyId == 5) {
			item2_image.setBackgroundResource(R.drawable.soldout);
		} else {
			item2_image.setBackgroundResource(R.drawable.gas_01);
		}
		if (carBodyId == 6) {
			item3_image.setBackgroundResource(R.drawable.soldout);
		} else {
			item3_image.setBackgroundResource(R.drawable.life_01);
		}
		int resid = getItem4Image();
		// A result of 0 means the street has no fourth item, so all four of its views are removed
		// from the layout.
		if (resid == 0) {
			item4_image.setVisibility(View.GONE);
			item4_price.setVisibility(View.GONE);
			item4_title.setVisibility(View.GONE);
			item4_intro.setVisibility(View.GONE);
		} else {
			item4_image.setVisibility(View.VISIBLE);
			item4_price.setVisibility(View.VISIBLE);
			item4_title.setVisibility(View.VISIBLE);
			item4_intro.setVisibility(View.VISIBLE);

			item4_image.setBackgroundResource(resid);
			item4_title.setText(ITEM4_TEXT[streetId - 1][0]);
			item4_intro.setText(ITEM4_TEXT[streetId - 1][1]);
		}
	}

	/**
	 * Returns the first frame of the street's fourth item, 0 if the street has none, or soldout
	 * when the car body matches it: streets 2 to 6 pair with car bodies 7 to 11. For example,
	 * streetId 4 with carBodyId 9 gives soldout, while carBodyId 8 gives light_dark_01.
	 */
	private int getItem4Image() {
		int resid = ITEM4_IMAGE[streetId - 1][0];
		// && binds tighter than ||, so each street and car body pair is tested as one unit.
		if (streetId == 2 && carBodyId == 7 || streetId == 3
				&& carBodyId == 8 || streetId == 4 && carBodyId == 9
				|| streetId == 5 && carBodyId == 10 || streetId == 6
				&& carBodyId == 11)
			resid = R.drawable.soldout;
		return resid;
	}

	/**
	 * The Go button is 36% by 14% of SCREEN.WIDTH, centred horizontally, and placed 79% of
	 * SCREEN.HEIGHT down.
	 */
	private void initButtonGo(View view) {
		Button button_go = (Button) view.findViewById(R.id.button_go);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				SCREEN.WIDTH * 36 / 100, SCREEN.WIDTH * 14 / 100);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.topMargin = SCREEN.HEIGHT * 79 / 100;
		button_go.setLayoutParams(params);
		button_go.setOnClickListener(this);
	}

	/**
	 * The three common flags are always written, including false, which replaces any stored true.
	 * The fourth-item flag is written only for streets 2 to 6, so other streets touch no
	 * fourth-item flag. The coin total is written last.
	 */
	private void adjustAccount() {
		prefs.putEquipMask(isPurchased[0]);
		prefs.putEquipGas(isPurchased[1]);
		prefs.putEquipLife(isPurchased[2]);
		switch (streetId) {
		case 2:
			prefs.putEquipCloud(isPurchased[3]);
			break;
		case 3:
			prefs.putEquipRock(isPurchased[3]);
			break;
		case 4:
			prefs.putEquipLight(isPurchased[3]);
			break;
		case 5:
			prefs.putEquipAnimal(isPurchased[3]);
			break;
		case 6:
			prefs.putEquipSnow(isPurchased[3]);
			break;
		}
		prefs.putTotalCoins(tempCoins);
	}

	/**
	 * Replaces the dialog field, so later isShowing checks and the OK dismissal both refer to this
	 * dialog. The fragment is passed to it as listener.
	 */
	private void showShortageDialog(int position) {
		dialog = new CarDialog(activity, this, 13);
		dialog.show();
	}
}
