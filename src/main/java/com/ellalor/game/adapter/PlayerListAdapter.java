/*
 * Fills each list row with a player's name and score and a fixed icon, reusing recycled row views
 * when the list supplies them.
 */
package com.ellalor.game.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellalor.game.R;
import com.ellalor.game.carracing_plus.data.Player;

import java.util.ArrayList;

/**
 * This is Player List Adapter
 * @see android.widget.ArrayAdapter
 * 
 *
 */

public class PlayerListAdapter  extends ArrayAdapter<Player>{
	
	private ArrayList<Player>  items;
	
	public PlayerListAdapter(Context context, int textViewResourceId, ArrayList<Player> items) {
		super(context, textViewResourceId, items);
		this.items = items;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// A new row is inflated only when no recycled view is given. Recycled rows keep their old
		// views, which are overwritten below.
		if (v == null) {
			LayoutInflater vi =  (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.list_row, null);
		}
		
		// Reads from the list given to the constructor, which is the same list the ArrayAdapter
		// base class was built with.
		Player p = items.get(position);
		
		if(p!=null){
			ImageView imageViewIcon = (ImageView)v.findViewById(R.id.icon);
			TextView textViewPlayerName = (TextView)v.findViewById(R.id.player_name);
			TextView textViewScore = (TextView)v.findViewById(R.id.score);
			if(imageViewIcon!=null)
				imageViewIcon.setBackgroundResource(R.drawable.icon);
			if(textViewPlayerName!=null)
				textViewPlayerName.setText(p.getName());
			if(textViewScore!=null)
				textViewScore.setText(Integer.toString(p.getScore()));
		}
		
		return v;
	}

}
