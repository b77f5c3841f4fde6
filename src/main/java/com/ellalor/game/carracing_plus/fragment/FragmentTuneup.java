/*
 * Shows a two-column grid of car bodies, each with a name or price and a check mark for the car in
 * use. A tap stores the position in tempId and opens one of three CarDialogs: change if the car is
 * unlocked, obtain if coins cover its price, and shortage otherwise. Dialog buttons go through
 * onClick, which blinks the button text, and onBlinkFinish then applies the choice. Obtain deducts
 * the price, updates the footer and prefs, and unlocks the car, then falls through to change.
 * Change stores the body id, reloads the car bitmaps in Utils and redraws the grid.
 */
package com.ellalor.game.carracing_plus.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellalor.game.R;
import com.ellalor.game.carracing_plus.blink.Blink;
import com.ellalor.game.carracing_plus.blink.BlinkManager;
import com.ellalor.game.carracing_plus.common.CarDialog;
import com.ellalor.game.carracing_plus.common.Const;
import com.ellalor.game.carracing_plus.common.Log;
import com.ellalor.game.carracing_plus.common.Utils;
import com.ellalor.game.carracing_plus.data.PREFS;
import com.ellalor.game.carracing_plus.data.SCREEN;

public class FragmentTuneup extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener, BlinkManager.OnBlinkListener {
	private static final String TAG = "TuneUpCarBody";
	
	private FragmentActivity activity;
	private PREFS prefs;
	private GridView gridView;
	private Dialog dialog;
	/**
	 * Set in onItemClick and read in onBlinkFinish; it cannot change in between because taps are
	 * ignored while a dialog is showing.
	 */
	private int tempId;
	private FragmentFoot footer;
	private GridViewImageAdapter adapter;
	private boolean isClickable = true;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tuneup, container, false);
		
		activity = getActivity();
		prefs = PREFS.getInstance(activity);
		footer = (FragmentFoot) activity.getSupportFragmentManager().findFragmentById(R.id.frag_foot);
		// Never shown, so the first isShowing check in onItemClick passes.
		dialog = new Dialog(activity);
		Log.d(TAG, "onCreate Start");
		
		// Fills the static CAR_NAME from resources on each view creation; Const.mCarName needs at
		// least Const.mListCar.length entries.
		for(int i = 0; i < Const.mListCar.length; i++){
			CAR_NAME[i] = getString(Const.mCarName[i]);
		}
		
		initGridView(view);

		return view;
	}

	@Override
	public synchronized void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (!dialog.isShowing()) {
			tempId = position;
			// Unlocked cars are checked first, so a car already owned is never charged again.
			if (prefs.getUnlocked(position)) {
				showChangeDialog(position);
			} else if (PRICE[position] <= prefs.getTotalCoins()) {
				showObtainDialog(position);
			} else {
				showShortageDialog(position);
			}
		}
	}

	@Override
	public synchronized void onClick(View view) {
		if (isClickable) {
			isClickable = false;
			switch (view.getId()) {
				case R.id.button_change:
				case R.id.button_obtain:
					Blink blink_yes = new Blink(R.string.yes, R.string.blank, R.string.yes);
					BlinkManager.setBlinkText(this, blink_yes, view);
					break;
				case R.id.button_no:
					Blink blink_no = new Blink(R.string.no, R.string.blank, R.string.no);
					BlinkManager.setBlinkText(this, blink_no, view);
					break;
				case R.id.button_ok:
					Blink blink_ok = new Blink(R.string.ok, R.string.blank, R.string.ok);
					BlinkManager.setBlinkText(this, blink_ok, view);
					break;
				default: break;
			}
		}
	}
	
	@Override
	public void onBlinkFinish(View view) {
		switch (view.getId()) {
			case R.id.button_obtain:
				// the end of Blink processing of button_obtain
				int totalCoins = prefs.getTotalCoins();
				// Buying position 7 with 400 coins leaves 400 - 350 = 50.
				totalCoins -= PRICE[tempId];
				footer.onCoinUpdated(totalCoins);
				prefs.putTotalCoins(totalCoins);
				prefs.putUnlocked(tempId, true);
			// No break above: a purchase falls through here, so the bought car is also selected.
			case R.id.button_change:
				// the end of Blink processing of button_change
				prefs.putCarBodyId(tempId);
				// Replaces the shared normal and cracked car bitmaps with those of the chosen car.
				Utils.car_bitmap = Utils.getBitmapFromDrawableId(activity, Const.mListCar[tempId]);
				Utils.car_broken_bitmap = Utils.getBitmapFromDrawableId(activity, Const.mListCar_Crack[tempId]);
				// Redraws rows so the check mark moves to the chosen car.
				adapter.notifyDataSetChanged();
				dialog.dismiss();
				break;
			case R.id.button_no:
			case R.id.button_ok:
				dialog.dismiss();
				break;
			default: break;
		}
		// Reset for any view, so every finished blink re-enables clicks.
		isClickable = true;
	}
	
	/**
	 * Indexed by grid position. Index 0 is left at 0, and a grid with more than 15 cars would
	 * index past the end.
	 */
	private final static int[] PRICE = new int[15];

	static {
        PRICE[1] = 150;
        PRICE[2] = 150;
        PRICE[3] = 150;
        PRICE[4] = 550;
        PRICE[5] = 550;
        PRICE[6] = 550;
        PRICE[7] = 350;
        PRICE[8] = 350;
        PRICE[9] = 350;
        PRICE[10] = 350;
        PRICE[11] = 350;
        PRICE[12] = 350;
        PRICE[13] = 350;
        PRICE[14] = 350;
    }
	
	/**
	 * Sized from Const.mListCar; its length is the adapter's item count.
	 */
	private static final String[] CAR_NAME = new String[Const.mListCar.length];
	
	private void initGridView(View view) {
		gridView = (GridView)view.findViewById(R.id.grid_cars);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(SCREEN.WIDTH, SCREEN.HEIGHT);
		params.setMargins(SCREEN.WIDTH*6/100, SCREEN.HEIGHT*4/100, SCREEN.WIDTH*6/100, SCREEN.HEIGHT*12/100);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		gridView.setLayoutParams(params);
		gridView.setNumColumns(2);
		gridView.setOnItemClickListener(this);
		this.adapter = new GridViewImageAdapter();
		gridView.setAdapter(adapter);
	}

	private void showChangeDialog(int position) {
		// Each show method stores its new CarDialog in dialog, so the isShowing check and the
		// dismiss calls apply to it.
		dialog = new CarDialog(activity, this, 11);
		dialog.show();
	}

	private void showObtainDialog(int position) {
		dialog = new CarDialog(activity, this, 12);
		dialog.show();
	}

	private void showShortageDialog(int position) {
		dialog = new CarDialog(activity, this, 13);
		dialog.show();
	}
	
	private class GridViewImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return CAR_NAME.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// create a new view of my layout and inflate it in the row
			View row = inflater.inflate(R.layout.grid_car_item, parent, false);
			

			ImageView album_image = (ImageView)row.findViewById(R.id.album_image);
			// Square image a third of the screen width, padded by a twelfth on each side. At width
			// 1080 that is 360px with 90px padding, leaving 180px for the car.
			album_image.setLayoutParams(new RelativeLayout.LayoutParams(SCREEN.WIDTH/3, SCREEN.WIDTH/3));
			album_image.setAdjustViewBounds(false); 
			album_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			int padding = SCREEN.WIDTH/12;
			album_image.setPadding(padding, padding, padding, padding);
			album_image.setImageResource(Const.mListCar[position]);
			
			ImageView lock = (ImageView)row.findViewById(R.id.lock);
			// The car in use gets a check. Other unlocked cars hide the marker, and locked cars
			// keep the lock view as inflated.
			if(prefs.getCarBodyId() == position){
				lock.setBackgroundResource(R.drawable.check);
				lock.setVisibility(View.VISIBLE);
			} else {
				if (prefs.getUnlocked(position)) {
					lock.setVisibility(View.INVISIBLE);
				}
			}
			
			TextView text_view_unlock_condition = (TextView)row.findViewById(R.id.text_view_unlock_condition);
			Typeface font = Typeface.createFromAsset(activity.getAssets(), "font/impact.ttf");
			text_view_unlock_condition.setTypeface(font);
			text_view_unlock_condition.setTextSize(TypedValue.COMPLEX_UNIT_PX, SCREEN.FONT_S);
			text_view_unlock_condition.setPadding(0, 0, 0, 0);
			text_view_unlock_condition.setGravity(Gravity.CENTER);
			// Unlocked cars show their name; locked ones show the price followed by the coins
			// string.
			if (prefs.getUnlocked(position)) {
				text_view_unlock_condition.setText(CAR_NAME[position]);
			} else {
				text_view_unlock_condition.setText(PRICE[position] + getString(R.string.coins));
			}
			
			return row;
		}

	}

}
