/*
 * Runs a stone stage on top of the shared racing activity: four stones fall with the road, and
 * hitting a visible one crashes the car unless stone_mask is set or carBodyId is 8.
 * onLoadResources loads the stone image. onLoadScene makes, attaches and places the stones, then
 * moves the HUD to the end of the scene's children so it draws over them. updateSpritesPositions
 * moves the stones only while PLAYING, handles a crash, and places a new batch once the last stone
 * is far enough down. listOfStones is not declared here; this class only adds four stones to it
 * and moves them.
 */
package com.ellalor.game.carracing_plus.activity;

import android.opengl.GLES20;

import com.ellalor.game.carracing_plus.common.Log;
import com.ellalor.game.carracing_plus.data.Obstacle;
import com.ellalor.game.carracing_plus.sound.SoundManager;
import com.qwerjk.andengine.opengl.texture.region.PixelPerfectTextureRegion;
import com.qwerjk.andengine.opengl.texture.region.PixelPerfectTextureRegionFactory;

import java.util.Random;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;

public class StageTerrain extends ActivityStory {
	// ===========================================================
	// Constants
	// ===========================================================
	private static final String TAG = "StageTerrain";

	private BitmapTextureAtlas bitmapTextureAtlasStones;
	private PixelPerfectTextureRegion textureStones;
	/**
	 * These are four candidate columns and four start rows; rows are negated when used, so stones
	 * start 200 to 800 above the top of the screen.
	 */
	float[] listOfPosStoneX = { 40, 300, 60, 315};
	float[] listOfPosStoneY = { 200 , 400 , 600 , 800};

	
	@Override
	public void onLoadResources() {
		super.onLoadResources();
		Log.d(TAG, "onLoadResources start()");
		// Load all the textures this game needs.
		this.bitmapTextureAtlasStones = new BitmapTextureAtlas(128, 128, TextureOptions.NEAREST_PREMULTIPLYALPHA);
		// stone.png is read relative to gfx/ through this base path.
		PixelPerfectTextureRegionFactory.setAssetBasePath("gfx/");
		this.textureStones = PixelPerfectTextureRegionFactory.createFromAsset(this.bitmapTextureAtlasStones, this.getApplicationContext(), "stone.png", 0, 0);
		this.mEngine.getTextureManager().loadTextures(this.bitmapTextureAtlasStones);
		Log.d(TAG, "onLoadResources end()");
	}

	@Override
	public Scene onLoadScene() {
		super.onLoadScene();
		Log.d(TAG, "onLoadScene start()");
		// Stones must exist before loadStones attaches them, and ResetPositionStones needs a
		// non-empty list because Random.nextInt throws for a bound of 0.
		createStones();
		loadStones();
		ResetPositionStones();

		// set clock
		this.scene.detachChild(spriteClock);
		this.scene.attachChild(spriteClock);
		// As with the clock, each HUD item is moved to the end of the child list, so all of them
		// draw over the stones.
		this.scene.detachChild(spriteSpeedClock);
		this.scene.attachChild(spriteSpeedClock);
		this.scene.detachChild(mShadow);
		this.scene.attachChild(mShadow);
		this.scene.detachChild(spriteLives);
		this.scene.attachChild(spriteLives);
		this.scene.detachChild(spriteCoins);
		this.scene.attachChild(spriteCoins);
		this.scene.detachChild(mTextCoins);
		this.scene.attachChild(mTextCoins);
		this.scene.detachChild(mTextBG);
		this.scene.attachChild(mTextBG);
		this.scene.detachChild(spriteButtonPause);
		this.scene.attachChild(spriteButtonPause);
		this.scene.detachChild(mTextScore);
		this.scene.attachChild(mTextScore);


		return this.scene;
	}

	@Override
	public void updateSpritesPositions() {
		super.updateSpritesPositions();
		Log.d(TAG, "updateSpritesPositions start()");
		if (mState == ActivityStory.STATE.PLAYING) {
			for (int i = 0; i < listOfStones.size(); i++) {
				float currentPositionX = listOfStones.get(i).getCurrentPositionX();
				float currentPositionY = listOfStones.get(i).getCurrentPositionY();
				// Stones stop at 2.5 camera heights; setPosition uses the Y from before the
				// increment, so the drawn Y is one step behind the stored Y.
				if (currentPositionY < 2.5f*CAMERA_HEIGHT) {
					listOfStones.get(i).setCurrentPositionY(currentPositionY + backgroundSpeed);
					listOfStones.get(i).setPosition(currentPositionX, currentPositionY);
				}
				// Stones are checked in list order, and the first hit ends this update through one
				// of the returns below.
				if (!stone_mask && carBodyId != 8 &&  mCar.collidesWith(listOfStones.get(i)) && listOfStones.get(i).isVisible()) {
					if (isSoundOn){
						mSoundManager.playSound(SoundManager.CAR_CRASH, 1f);
						mSoundManager.playSound(SoundManager.CAR_COLLISION, 1f);
					}
					// With a spare life, car_life is spent, runnableRevive is posted for 2000 ms
					// and runnableRecover for 4000 ms with isRecovering true in between. Without
					// one, backgroundSpeed 0 stops scrolling, the car tilts -20 degrees and
					// runnableAfterCrash is posted for 2000 ms.
					if (car_life) {
						Log.i(TAG, "use car_life by stone");
						car_life = false;
						runOnUpdateThread(runnableCrash);
						handler.postDelayed(runnableRevive, 2000);
						isRecovering = true;
						handler.postDelayed(runnableRecover, 4000);
						mState = STATE.CRASHED;
						return;
					} else {
						backgroundSpeed = 0;
						mCar.setRotation(-20f);
						runOnUpdateThread(runnableCrash);
						handler.postDelayed(runnableAfterCrash, 2000);
						mState = STATE.CRASHED;
						return;
					}
				} 

				// With CAMERA_HEIGHT 800, a new batch is placed once the stone picked by
				// getLastItemIndex passes Y 1600, and the loop ends.
				int index = getLastItemIndex(listOfStones);
				if (listOfStones.get(index).getY() > (CAMERA_HEIGHT  + CAMERA_HEIGHT )) {
					ResetPositionStones();
					break;
				}
			}
			Log.d(TAG, "updateSpritesPositions end()");
		}
	}

	// ===========================================================
	// Methods
	// ===========================================================
	private void createStones() {
		Log.d(TAG, "createStones start()");
		Random mRandom = new Random();
		// The pool of four stones matches the four rows, so ResetPositionStones can give each
		// placed stone its own row.
		int numberOfObstacle = 4;
		for (int i = 0; i < numberOfObstacle; i++) {
			int random_x = mRandom.nextInt(4);
			int random_y = mRandom.nextInt(4);
			Obstacle mStone = new Obstacle(listOfPosStoneX[random_x], -listOfPosStoneY[random_y], textureStones);
			mStone.setVisible(false);
			mStone.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			listOfStones.add(mStone);
		}
		Log.d(TAG, "createStones end()");
	}
	private void loadStones() {
		Log.d(TAG, "loadStones start()");
		if (!listOfStones.isEmpty()) {
			Log.d(TAG, "" + listOfStones.size());
			for (int i = 0; i < listOfStones.size(); i++) {
				listOfStones.get(i).setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
				scene.attachChild(listOfStones.get(i));
				listOfStones.get(i).setVisible(false);
			}
		}
		Log.d(TAG, "loadStones end()");
	}

	/**
	 * nextInt(4), raised from 0 to 1, places 1 to 3 stones at distinct shuffled rows and random
	 * columns and makes them visible; the other stones keep their state.
	 */
	private void ResetPositionStones() {
		Log.d(TAG, "ResetPositionStones start()");
		Random mRandom = new Random();
		
		int numberOfStones = mRandom.nextInt(listOfStones.size());
		if(numberOfStones == 0) numberOfStones = 1;
		int[] random_pos = new int[listOfPosStoneY.length];
		for(int i = 0; i < listOfPosStoneY.length; i++){
			random_pos[i] = i;
		}
		for(int i = 0; i < listOfPosStoneY.length; i++){
			int tmp = random_pos[i];
			int index = mRandom.nextInt(listOfPosStoneY.length);
			random_pos[i] = random_pos[index];
			random_pos[index] = tmp;
		}
		if (!listOfStones.isEmpty()) {
			for (int i = 0; i < numberOfStones; i++) {
				// position on line y
				int random_x = mRandom.nextInt(listOfPosStoneX.length);// random from 0-3
				int random_y = random_pos[i];
				listOfStones.get(i).setCurrentPositionX(listOfPosStoneX[random_x]);
				listOfStones.get(i).setCurrentPositionY(-listOfPosStoneY[random_y]);
				listOfStones.get(i).setPosition(listOfPosStoneX[random_x], -listOfPosStoneY[random_y]);
				listOfStones.get(i).setVisible(true);
			}
		}
		Log.d(TAG, "ResetPositionStones end()");
	}
}
