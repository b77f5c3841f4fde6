/*
 * Shows a one-column grid of eight street stages, each row with a preview image, name, intro text
 * and a marker taken from saved progress and the chosen street. Tapping an unlocked row stores
 * that street, sets ActivityMain.state and posts a switch of frag_body to FragmentVending. Tapping
 * a locked row opens a CarDialog instead. Its OK button is blinked through BlinkManager, and the
 * dialog closes only in onBlinkFinish. The shared isClickable flag blocks further button presses
 * until that blink ends.
 */
package com.ellalor.game.carracing_plus.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.TypedValue;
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
import com.ellalor.game.carracing_plus.activity.ActivityMain;
import com.ellalor.game.carracing_plus.blink.Blink;
import com.ellalor.game.carracing_plus.blink.BlinkManager;
import com.ellalor.game.carracing_plus.common.CarDialog;
import com.ellalor.game.carracing_plus.data.PREFS;
import com.ellalor.game.carracing_plus.data.SCREEN;

public class FragmentStages extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener, BlinkManager.OnBlinkListener {

	/**
	 * Indexed by grid position, and its length sets the row count, so TEXT_INTRODUCE and
	 * DEMO_IMAGE need at least as many entries or getView throws ArrayIndexOutOfBoundsException.
	 */
	private static final int[] TEXT_STREET = {
		R.string.street_normal,
		R.string.street_coastal,
		R.string.street_terrain,
		R.string.street_midnight,
		R.string.street_country,
		R.string.street_snowfield,
		R.string.street_traffic,
		R.string.street_highway
	};
	
	/**
	 * Intro text for each stage, in the same order as TEXT_STREET.
	 */
	private static final int[] TEXT_INTRODUCE = {
		R.string.introduce_stage1,
		R.string.introduce_stage2,
		R.string.introduce_stage3,
		R.string.introduce_stage4,
		R.string.introduce_stage5,
		R.string.introduce_stage6,
		R.string.introduce_stage7,
		R.string.introduce_stage8
	};
	
	/**
	 * Preview drawable for each stage, in the same order as TEXT_STREET.
	 */
	private final int[] DEMO_IMAGE = {
		R.drawable.demo_street01,
		R.drawable.demo_street02,
		R.drawable.demo_street03,
		R.drawable.demo_street04,
		R.drawable.demo_street05,
		R.drawable.demo_street06,
		R.drawable.demo_street07,
		R.drawable.demo_street08,
	};
	
	private FragmentActivity activity;
	private PREFS prefs;
	/**
	 * Cleared by the first button click and set again only in onBlinkFinish.
	 */
	private boolean isClickable = true;
	/**
	 * Starts as a plain Dialog that is never shown, so the first isShowing check passes;
	 * showLockedDialog replaces it.
	 */
	private Dialog dialog;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_stages, container, false);
		activity = getActivity();
		prefs = PREFS.getInstance(activity);
		dialog = new Dialog(activity);
		initGridView(view);
		return view;
	}

	@Override
	public synchronized void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps on the grid are ignored while a dialog is on screen.
		if (!dialog.isShowing()) {
			int progress = prefs.getProgress();
			// Positions 0 through progress are open. With progress 2, rows 0 to 2 start a race and
			// row 3 shows the locked dialog.
			if (position <= progress) {
				// Street ids are 1-based, so position 0 is stored as street 1; getView compares
				// against position+1 the same way.
				prefs.putStreetId(position + 1);
				Log.d("FragmentStage", "stage: " + prefs.getStreetId());
				ActivityMain.state = 11;
				// The Handler is bound to the calling thread's looper, so the fragment swap runs
				// after this click callback returns.
				new Handler().post(runnableVending);
			} else {
				showLockedDialog();
			}
		}
	}

	/**
	 * Replaces whatever occupies frag_body and adds the change to the back stack, so Back returns
	 * to this list.
	 */
	protected Runnable runnableVending = new Runnable() {
		public void run(){
			FragmentManager manager = activity.getSupportFragmentManager();
			FragmentTransaction ft = manager.beginTransaction();
			ft.replace(R.id.frag_body, new FragmentVending());
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			ft.addToBackStack(null);
			ft.commit();
		}
	};

	@Override
	public synchronized void onClick(View view) {
		// The flag drops repeated presses while a blink is still running.
		if (isClickable) {
			isClickable = false;
			switch (view.getId()) {
				case R.id.button_ok:
					Blink blink_ok = new Blink(R.string.ok, R.string.blank, R.string.ok);
					// The dialog is not dismissed here; that waits for onBlinkFinish.
					BlinkManager.setBlinkText(this, blink_ok, view);
					break;
				default: break;
			}
		}
	}
	
	@Override
	public void onBlinkFinish(View view) {
		switch (view.getId()) {
			case R.id.button_ok:
				// the end of Blink processing of button_ok
				dialog.dismiss();
				break;
			default: break;
		}
		// Reset for any view, so every finished blink re-enables clicks.
		isClickable = true;
	}
	
	private void initGridView(View view) {
		GridView gridView = (GridView)view.findViewById(R.id.grid_stages);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(SCREEN.WIDTH , SCREEN.HEIGHT);
		// Margins are percentages of the screen. At width 1000 and height 2000, that gives 60px on
		// each side, 80px on top and 240px at the bottom.
		params.setMargins(SCREEN.WIDTH*6/100, SCREEN.HEIGHT*4/100, SCREEN.WIDTH*6/100, SCREEN.HEIGHT*12/100);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		gridView.setLayoutParams(params);
		gridView.setNumColumns(1);
		gridView.setOnItemClickListener(this);
		GridViewStageAdapter adapter = new GridViewStageAdapter ();
		adapter.notifyDataSetChanged();
		gridView.setAdapter(adapter);
		gridView.invalidateViews();
	}

	private void showLockedDialog() {
		// This fragment is passed to the dialog, so the dialog's button can reach onClick and
		// keeping it in dialog lets onItemClick see that it is showing.
		dialog = new CarDialog(activity, this, 0);
		dialog.show();
	}
	
	/**
	 * Item and id are both the position, which indexes the three static arrays.
	 */
	private class GridViewStageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return TEXT_STREET.length;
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
			// A new row is inflated on every call; convertView is not reused.
			LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// create a new view of my layout and inflate it in the row
			View row = inflater.inflate(R.layout.grid_item_course, parent, false);
			
			ImageView album_image = (ImageView)row.findViewById(R.id.album_image);
			// Both sides follow the screen width: at width 1000 the image is 200 by 320px.
			RelativeLayout.LayoutParams img_params = new RelativeLayout.LayoutParams(SCREEN.WIDTH*20/100, SCREEN.WIDTH*32/100);
			img_params.setMargins(SCREEN.WIDTH*4/100, SCREEN.HEIGHT*2/100, 0, SCREEN.HEIGHT*2/100);
			img_params.addRule(RelativeLayout.CENTER_VERTICAL);
			album_image.setLayoutParams(img_params);
			album_image.setImageResource(DEMO_IMAGE[position]);

			ImageView lock = (ImageView)row.findViewById(R.id.lock);
			RelativeLayout.LayoutParams lock_params = new RelativeLayout.LayoutParams(SCREEN.WIDTH*12/100, SCREEN.WIDTH*12/100);
			lock_params.setMargins(SCREEN.WIDTH*1/100, 0, 0, 0);
			lock.setLayoutParams(lock_params);
			int streetId = prefs.getStreetId();
			int progress = prefs.getProgress();
			// Rows past progress show a lock. An open row shows a check only if it is the chosen
			// street. For example, with progress 1 and streetId 2, row 0 shows no marker, row 1
			// shows a check and row 2 shows a lock.
			if (progress < position) {
				lock.setVisibility(View.VISIBLE);
				lock.setBackgroundResource(R.drawable.lock);
			} else {
				if(streetId == position+1){
					lock.setVisibility(View.VISIBLE);
					lock.setBackgroundResource(R.drawable.check);
				}else{
					lock.setVisibility(View.INVISIBLE);
				}
			}
			
			Typeface font = Typeface.createFromAsset(activity.getAssets(), "font/impact.ttf");
			TextView text_view_unlock_condition = (TextView)row.findViewById(R.id.text_view_unlock_condition);
			RelativeLayout.LayoutParams textParms = new RelativeLayout.LayoutParams(SCREEN.WIDTH*60/100, SCREEN.HEIGHT*8/100);
			textParms.setMargins(SCREEN.WIDTH*28/100, SCREEN.HEIGHT*1/100, 0, 0);
			text_view_unlock_condition.setLayoutParams(textParms);
			text_view_unlock_condition.setTypeface(font);
			// Size is in raw pixels, so SCREEN.FONT_S is not rescaled for density.
			text_view_unlock_condition.setTextSize(TypedValue.COMPLEX_UNIT_PX, SCREEN.FONT_S);
			text_view_unlock_condition.setText(TEXT_STREET[position]);
			
			TextView text_view_introduce = (TextView)row.findViewById(R.id.text_view_introduce);
			RelativeLayout.LayoutParams introduceParms = new RelativeLayout.LayoutParams(SCREEN.WIDTH*60/100, SCREEN.HEIGHT*8/100);
			// Intro text sits 11% of the height down, below the name box, which starts at 1% and
			// is 8% tall.
			introduceParms.setMargins(SCREEN.WIDTH*28/100, SCREEN.HEIGHT*11/100, 0, 0);
			text_view_introduce.setLayoutParams(introduceParms);
			text_view_introduce.setTypeface(null, Typeface.ITALIC);
			text_view_introduce.setTextSize(TypedValue.COMPLEX_UNIT_PX, SCREEN.FONT_S);
			text_view_introduce.setText(TEXT_INTRODUCE[position]);
			return row;
		}
	}
}
