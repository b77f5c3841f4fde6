/*
 * Fills a GridView with one cell per thumbnail resource id. Each cell is inflated from grid_item
 * and holds an image, a lock overlay and a caption. Callers supply data through the setters:
 * mThumbIds sets the item count, and getView indexes unlockList by position, and mText too when it
 * is non-empty. currentCheck picks the single position whose overlay shows a check image. Cell and
 * text sizes come from Const.SCREEN_WIDTH and SCREEN_HEIGHT, which TuneUpScreen sets.
 */
package com.ellalor.game.carracing_plus.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellalor.game.R;
import com.ellalor.game.carracing_plus.common.Const;

public class GridViewImageAdapter1 extends BaseAdapter {
    private Context mContext;
    /**
     * Left empty, this makes getView skip setting captions.
     */
    private String[] mText = {};
    private Integer[] mThumbIds = {};
    private Bitmap[] mBitmap= {};
    private int[] unlockList={};
    /**
     * Starts at 0, so the first cell is marked until setCurrentCheck changes it.
     */
    public int currentCheck=0;

    public GridViewImageAdapter1(Context c) {
        mContext = c;
    }

    public String[] getmText() {
        return mText;
    }
    public void setmText(String text[]) {
        mText=text;
    }

    public Bitmap[] getmBitmap() {
        return mBitmap;
    }
    public void setmBitmap(Bitmap bitmap[]) {
        mBitmap=bitmap;
    }

    public Integer[] getmThumbIds() {
        return mThumbIds;
    }
    public void setmThumbIds(Integer[] ThumbIds) {
        mThumbIds=ThumbIds;
    }

    public void setCurrentCheck(int position){
    	currentCheck=position;
    }
    
    public void setUnLockList(int[] isUnLock) {
        unlockList=isUnLock;
    }

    public int[] getUnLockList() {
        return unlockList;
    }

    public int getCount() {
        return mThumbIds.length;
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    // Inflate a new grid cell for each item referenced by the Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        View gridRow;
        LayoutInflater layoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        gridRow = layoutInflater.inflate(R.layout.grid_item, parent, false);

        ImageView imageView = (ImageView) gridRow.findViewById(R.id.album_image);

        // Square cell a third of screen width, with a twelfth of the width as padding on every
        // side; at 480 wide that is 160 pixels with 40 of padding, leaving an 80-pixel image.
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(Const.SCREEN_WIDTH/3, Const.SCREEN_WIDTH/3));

        imageView.setAdjustViewBounds(false);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setPadding(Const.SCREEN_WIDTH/12, Const.SCREEN_WIDTH/12, Const.SCREEN_WIDTH/12, Const.SCREEN_WIDTH/12);
        imageView.setImageResource(mThumbIds[position]);

        ImageView imageViewLock = (ImageView) gridRow.findViewById(R.id.lock);
        
        // A nonzero entry means unlocked, so the lock is hidden. The checked position then makes
        // the overlay visible again with the check image, even when it is unlocked.
        if(unlockList[position] != 0){
        	imageViewLock.setVisibility(View.INVISIBLE);
        }

        if(position == currentCheck){
        	imageViewLock.setVisibility(View.VISIBLE);
        	imageViewLock.setBackgroundResource(R.drawable.check);
        }

        TextView textViewUnlockCondition = (TextView) gridRow.findViewById(R.id.text_view_unlock_condition);
        Typeface font = Typeface.createFromAsset(mContext.getAssets(), "font/impact.ttf");

        // A thirty-seventh of screen height, or a forty-eighth for heights of 800 or 854; at 800
        // that gives 16 instead of 21.
        textViewUnlockCondition.setTextSize(Const.SCREEN_HEIGHT/37);
        if(Const.SCREEN_HEIGHT==800 || Const.SCREEN_HEIGHT ==854){
        	textViewUnlockCondition.setTextSize(Const.SCREEN_HEIGHT/48);
        }

        textViewUnlockCondition.setTypeface(font);
        textViewUnlockCondition.setPadding(0, 0, 0, 0);
        textViewUnlockCondition.setGravity(Gravity.CENTER);
        
        if(mText.length>0){
        	textViewUnlockCondition.setText(mText[position]);
        }
        return gridRow;
    }

}
