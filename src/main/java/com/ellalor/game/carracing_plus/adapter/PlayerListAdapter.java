/*
 * Shows Player entries as rows inflated from list_row, each with a fixed icon, the player's name
 * and the score. It keeps its own reference to the list passed to the ArrayAdapter constructor and
 * reads each row's player from that list by position.
 */
package com.ellalor.game.carracing_plus.adapter;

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

public class PlayerListAdapter extends ArrayAdapter<Player> {

    private ArrayList<Player> items;

    public PlayerListAdapter(Context context, int textViewResourceId, ArrayList<Player> items) {
            super(context, textViewResourceId, items);
            this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is; inflation happens only when convertView is null.
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.list_row, null);
            }
            Player player = items.get(position);
            // A null entry leaves the row untouched, so a recycled row keeps the previous player's
            // text.
            if (player != null) {
                    ImageView iconView = (ImageView) v.findViewById(R.id.icon);
                    TextView nameView = (TextView) v.findViewById(R.id.player_name);
                    TextView scoreView = (TextView) v.findViewById(R.id.score);
                    // Each view is checked on its own, so a layout lacking one of these ids still
                    // fills the others.
                    if (iconView != null) {
                    	iconView.setBackgroundResource(R.drawable.icon);
                    }
                    if(nameView != null){
                    	nameView.setText(player.getName());                            
                    }
                    if(scoreView != null){
                    	// The score is converted to a String because setText with an int would be
                    	// read as a resource id.
                    	scoreView.setText(Integer.toString(player.getScore()));
                    }
            }
            return v;
    }

}
