/*
 * Runs a traffic stage that keeps the parent's per-step update and replaces only how obstacles are
 * placed again. resetObstacles takes a score-based count, then uses shuffled slot indices, X
 * values and Y values so each chosen slot gets its own list entries.
 */
package com.ellalor.game.carracing_plus.activity;

import com.ellalor.game.carracing_plus.common.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class StageTraffic extends ActivityStory {
	// ===========================================================
	// Constants
	// ===========================================================
	private static final String TAG = "StageTraffic";

	float[] listOfPosX = { 	100, 220, 280, 340, 160,100, 220, 280, 340 ,160};
	float[] listOfPosY = {   80, 280, 580, 780, 980, 1180, 1380, 1580, 80, 280, 580 , 780 , 980};
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void updateSpritesPositions() {
		super.updateSpritesPositions();
		Log.d(TAG, "updateSpritesPositions start()");
		Log.d(TAG, "updateSpritesPositions end()");
	}

	@Override
	protected void resetObstacles() {
		// At score 0 this gives 2 or 3; at 25000 the bound is 4, giving 2 to 5; from 40000 the raw
		// range goes past 6, and min caps it.
		int numberOfObstacle = new Random().nextInt(mScore /10000 + 2) + 2;// min 2 max 6 (increase by score)
		numberOfObstacle = Math.min(numberOfObstacle, 6);
		
		// Slot indices 0 to 5 mean listOfObstacle needs at least six entries; shuffling picks
		// which slots move without repeats.
		ArrayList<Integer> iList = new ArrayList<Integer>(6);
		ArrayList<Float> xList = new ArrayList<Float>(listOfPosX.length);
		ArrayList<Float> yList = new ArrayList<Float>(listOfPosY.length);
		for(int i = 0 ; i < 6; i++){
			iList.add(i);
		}
		for(int i = 0 ; i < listOfPosX.length; i++){
			xList.add(listOfPosX[i]);
		}
		for(int i = 0 ; i < listOfPosY.length; i++){
			yList.add(listOfPosY[i]);
		}
		Collections.shuffle(iList);
		Collections.shuffle(xList);
		Collections.shuffle(yList);
		
		if (!listOfObstacle.isEmpty()) {
			for (int i = 0; i < numberOfObstacle; i++) {
				// obstacle position
				int index = iList.get(i);
				float x = xList.get(i);
				// Negated so obstacles start 80 to 1580 above the top of the screen.
				float y = -1 * yList.get(i);
				listOfObstacle.get(index).setCurrentPositionX(x);
				listOfObstacle.get(index).setCurrentPositionY(y);
				listOfObstacle.get(index).setPosition(x, y);
				listOfObstacle.get(index).setVisible(true);
			}
		}
	}
}
