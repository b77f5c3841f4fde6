/*
 * Builds a showroom grid of opponent cars in two columns, with one cell per entry of
 * Const.ENEMY_IMAGE. Each cell looks up the crash count stored in PREFS for its index. A count of
 * zero shows a placeholder image with the enemy_veiled text; any other count shows the car image
 * and the count. The cells are for display only.
 */
package com.ellalor.game.carracing_plus.fragment;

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
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellalor.game.R;
import com.ellalor.game.carracing_plus.common.Const;
import com.ellalor.game.carracing_plus.common.Utils;
import com.ellalor.game.carracing_plus.data.PREFS;
import com.ellalor.game.carracing_plus.data.SCREEN;

public class FragmentShow extends Fragment {
  private FragmentActivity activity;
  private PREFS prefs;
    
  @Override
  public View onCreateView(LayoutInflater inflater,
		  ViewGroup container,
		  Bundle savedInstanceState) {
	  
    View view = inflater.inflate(R.layout.fragment_show, container, false);
    activity = getActivity();
    prefs = PREFS.getInstance(activity);
    
    initGridView(view);
    
    return view;
  }
  
  private void initGridView(View view) {
	  GridView gridView = (GridView)view.findViewById(R.id.grid_cars);
	  RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
			  SCREEN.WIDTH, SCREEN.HEIGHT);
	  params.setMargins(SCREEN.WIDTH * 6 / 100, SCREEN.HEIGHT * 4 / 100,
			  SCREEN.WIDTH * 6 / 100, SCREEN.HEIGHT * 12 / 100);
	  params.addRule(RelativeLayout.CENTER_HORIZONTAL);				
	  gridView.setLayoutParams(params);
			
	  // Two columns; with cells WIDTH/3 wide, the pair takes two thirds of the width.
	  gridView.setNumColumns(2);

	  GridViewImageAdapter gridViewAdapter = new GridViewImageAdapter(activity);		
	  gridView.setAdapter(gridViewAdapter);
  }
  
  private class GridViewImageAdapter extends BaseAdapter {
	    
	  private Context		context;
	  
	  public GridViewImageAdapter(Context context) {
		this.context = context;    		
	  }
			
	  @Override
	  public boolean isEnabled(int position) {			
		// Disabled for every position, so grid items take no taps and show no selection highlight.
		return false;		
	  }

	  @Override
	  public int getCount() {
		// The count is the length of the image array, so each position is a valid index into
		// Const.ENEMY_IMAGE and is also the key passed to prefs.getCrashTimes.
		return Const.ENEMY_IMAGE.length;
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
		  View row = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
			    	  .inflate(R.layout.grid_car_item, parent, false);
		  ImageView album_image = (ImageView)row.findViewById(R.id.album_image);
		  // Each cell is a square WIDTH/3 box with WIDTH/12 padding on every side; at a width of
		  // 1080 that is 360 px with 90 px of padding, leaving 180 px for the image.
		  album_image.setLayoutParams(new RelativeLayout.LayoutParams(
				  SCREEN.WIDTH / 3, SCREEN.WIDTH / 3));
		  album_image.setAdjustViewBounds(false);
		  album_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		  int padding = SCREEN.WIDTH / 12;
		  album_image.setPadding(padding, padding, padding, padding);
		  // The crash count decides both the image and the caption; zero picks the placeholder
		  // asset and the veiled text.
		  int crashTimes = prefs.getCrashTimes(position);
		  if (crashTimes == 0) {
			  album_image.setImageBitmap(Utils.getBitmapFromAsset(
					  context, "enemy_street_unlock.png"));
		  } else {
			  album_image.setImageBitmap(Utils.getBitmapFromAsset(
					  context, Const.ENEMY_IMAGE[position]));
		  }
		  
		  ImageView lock = (ImageView)row.findViewById(R.id.lock);
		  // The lock icon is hidden for every cell.
		  lock.setVisibility(View.INVISIBLE);
		  
		  TextView tvUnlockCondition =(TextView)row.findViewById(
		  		R.id.text_view_unlock_condition);
		  // The font is loaded from assets again for each cell that is built.
		  Typeface font = Typeface.createFromAsset(context.getAssets(), "font/impact.ttf");
		  tvUnlockCondition.setTypeface(font);
		  tvUnlockCondition.setTextSize(TypedValue.COMPLEX_UNIT_PX, SCREEN.FONT_S);
		  tvUnlockCondition.setPadding(0, 0, 0, 0);
		  tvUnlockCondition.setGravity(Gravity.CENTER);
		  
		  if (crashTimes == 0) {
			  tvUnlockCondition.setText(getString(R.string.enemy_veiled));
		  } else {
			  // A nonzero count is shown as the number followed by the enemy_times string; for
			  // example, 3 shows "3" and then that text.
			  tvUnlockCondition.setText(String.valueOf(crashTimes)
					  + getString(R.string.enemy_times));
		  }

		return row;
	  }
	    
  }
  
}
