/*
 * Runs a snow stage on top of the shared racing activity: falling snow patches shake the car on
 * contact, large snow layer sprites scroll down the screen, and the car jitters sideways while
 * playing. onLoadResources loads both atlases before onLoadScene uses their regions. onLoadScene
 * builds the snows with createSnows, attaches them with loadSnows and places a first batch with
 * ResetPositionSnows. It then moves the car and HUD to the end of the scene's children so they
 * draw over the snow, and registers a handler that adds snow layers over time.
 * updateSpritesPositions moves layers and snows each step and places a new batch once the last
 * snow has fallen far enough.
 */
package com.ellalor.game.carracing_plus.activity;

import android.opengl.GLES20;

import com.ellalor.game.carracing_plus.common.Log;
import com.ellalor.game.carracing_plus.data.Obstacle;
import com.qwerjk.andengine.opengl.texture.region.PixelPerfectTextureRegion;
import com.qwerjk.andengine.opengl.texture.region.PixelPerfectTextureRegionFactory;

import java.util.ArrayList;
import java.util.Random;

import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.util.FPSLogger;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class StageSnowFied extends ActivityStory {
	// ===========================================================
	// Constants
	// ===========================================================
	private static final String TAG = "StageSnowFied";

	/**
	 * Holds the snow patch image at 0,0 in a 128x128 atlas; every Obstacle in listOfSnows is built
	 * on this same region.
	 */
	private BitmapTextureAtlas bitmapTextureAtlasSnow;
	private PixelPerfectTextureRegion textureSnow;
	/**
	 * Holds the five snow obstacles made once in createSnows; ResetPositionSnows reuses them from
	 * index 0 onward instead of making new ones.
	 */
	private ArrayList<Obstacle> listOfSnows = new ArrayList<Obstacle>();

	private BitmapTextureAtlas bitmapTextureAtlasSnowLayer;
	private TextureRegion textureSnowLayer;
	/**
	 * Snow layer sprites in the order added, oldest first; the update handler only ever removes
	 * index 0, and updateSpritesPositions moves every entry.
	 */
	private ArrayList<Sprite> allSnowLayers = new ArrayList<Sprite>();
	
	@Override
	public void onLoadResources() {
		super.onLoadResources();
		Log.d(TAG, "onLoadResources start()");
		// Load all the textures this game needs.
		this.bitmapTextureAtlasSnow = new BitmapTextureAtlas(128, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.textureSnow = PixelPerfectTextureRegionFactory.createFromAsset(this.bitmapTextureAtlasSnow, this.getApplicationContext(), "item_snow.png", 0, 0);
		
		this.bitmapTextureAtlasSnowLayer = new BitmapTextureAtlas(512, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.textureSnowLayer = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.bitmapTextureAtlasSnowLayer, this, "snowlayer.png", 0, 0);
		
		this.mEngine.getTextureManager().loadTextures(this.bitmapTextureAtlasSnow, this.bitmapTextureAtlasSnowLayer);
		Log.d(TAG, "onLoadResources end()");
	}

	@Override
	public Scene onLoadScene() {
		Log.d(TAG, "onLoadScene start()");
		super.onLoadScene();
		FPSLogger logger = new FPSLogger();
		this.mEngine.registerUpdateHandler(logger);
		// Order matters: loadSnows attaches what createSnows made, and ResetPositionSnows needs a
		// non-empty list because Random.nextInt throws for a bound of 0.
		createSnows();
		loadSnows();
		ResetPositionSnows();
		
		// Detaching and re-attaching moves the car to the end of the child list, so it is drawn
		// after the snows that loadSnows attached.
		this.scene.detachChild(mCar);
		this.scene.attachChild(mCar);

		// Both checks read the same flag, so the mask is either moved above the car or left
		// untouched.
		if(mask_visible == 1){
			this.scene.detachChild(spriteMask);
		}	
		if(mask_visible == 1){
			this.scene.attachChild(spriteMask);
		}
		// set clock
		this.scene.detachChild(spriteClock);
		this.scene.attachChild(spriteClock);
		// As with the clock, each HUD item is moved to the end in this order, so later items draw
		// over earlier ones and all draw over the car.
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
		this.scene.detachChild(mTextScore);
		this.scene.attachChild(mTextScore);
		this.scene.detachChild(spriteButtonPause);
		this.scene.attachChild(spriteButtonPause);

		scene.registerUpdateHandler(new IUpdateHandler() {
			// Starting at 0 makes the first onUpdate add a layer at once, since the current time
			// minus 0 is far above 1000.
			private long lastSnowLayerAdd = 0;
			@Override
			public void reset() { }

			@Override
			public void onUpdate(final float pSecondsElapsed) {
				// Adds one snow layer at most once per wall-clock second, starting 1000 above the
				// top of the screen, and takes away the oldest once it has fallen below the screen.
				if (System.currentTimeMillis() - this.lastSnowLayerAdd > 1000) {
					this.lastSnowLayerAdd = System.currentTimeMillis();
					// At most one old layer goes per layer added, and only once its Y is past
					// CAMERA_HEIGHT; a layer starting at -1000 must travel 1000 + CAMERA_HEIGHT
					// first.
					if (!allSnowLayers.isEmpty() && allSnowLayers.get(0).getY() > CAMERA_HEIGHT) {
						scene.detachChild(allSnowLayers.remove(0));
					}
					final Sprite snowLayer = getSnowLayer(0, -1000);
					allSnowLayers.add(snowLayer);
					// The new layer is attached last, so it is drawn over the car and the HUD
					// items that onLoadScene moved to the end.
					scene.detachChild(snowLayer);
					scene.attachChild(snowLayer);

				}
			}
		});
		return this.scene;
	}

	public Sprite getSnowLayer(float pX, float pY) {
		// Clones the region so each layer sprite gets its own TextureRegion object over the same
		// atlas.
		return new Sprite(pX, pY, this.textureSnowLayer.clone());
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void updateSpritesPositions() {
		super.updateSpritesPositions();
		Log.d(TAG, "updateSpritesPositions start()");
		if (mState == ActivityStory.STATE.PLAYING) { 
			// jitter the car sideways on the snowy road
			float x = mCar.getX();
			float y = mCar.getY();
			// nextInt(10) gives 0 to 9, and mod 3 sends 0,3,6,9 to a 0.1 shift right, 1,4,7 to a
			// 0.1 shift left and 2,5,8 to no move, so a right shift comes 4 times in 10 and a left
			// shift 3 times in 10.
			int direction = new Random().nextInt(10) % 3;
			switch (direction) {
			case 0:
				x += 0.1f;
				break;
			case 1:
				x -= 0.1f;
				break;

			default:
				break;
			}
			mCar.setPosition(x, y);
			// The mask is moved with the car, mask_offset to its left, so it stays aligned after
			// the jitter.
			if(mask_visible == 1){
				spriteMask.setPosition(mCar.getX() - mask_offset, mCar.getY());
			}
		}
		// Layers move even when not PLAYING; dividing by 0.75 makes them fall a third faster than
		// backgroundSpeed, so a speed of 6 moves them 8 per step.
		int size = allSnowLayers.size();
		for (int i = 0; i < size; i++) {
			Sprite snowLayer = allSnowLayers.get(i);
			snowLayer.setPosition(snowLayer.getX(), snowLayer.getY() + backgroundSpeed / 0.75f);
		}

		for (int i = 0; i < listOfSnows.size(); i++) {
			float currentPositionX = listOfSnows.get(i).getCurrentPositionX();
			float currentPositionY = listOfSnows.get(i).getCurrentPositionY();
			// Snows stop moving once their stored Y reaches twice the camera height; setPosition
			// uses the Y read before the increment, so the drawn Y is one step behind the stored
			// one.
			if (currentPositionY < 2 * CAMERA_HEIGHT ) {
				listOfSnows.get(i).setCurrentPositionY(currentPositionY + backgroundSpeed);
				listOfSnows.get(i).setPosition(currentPositionX,currentPositionY);
			}

			// Only a visible snow counts, and never with snow_tire. Car body 11 is held on
			// mCarPosY, and the return skips the remaining snows and the reset check for this
			// update. Other cars shift by one random value from -7 to 7 on both axes.
			if (mCar.collidesWith(listOfSnows.get(i)) && listOfSnows.get(i).isVisible() && snow_tire == false) {
				if (carBodyId == 11){
					mCar.setPosition(mCar.getX(), mCarPosY);
					return;
				}else{
					float mX = mCar.getX();
					float mY = mCar.getY();
					int offset = new Random().nextInt(15)-7;
					mCar.setPosition(offset + mX, offset + mY);
				}
			} else {
				// Without a hit the car goes back to mCarPosY for each snow checked, which undoes
				// a vertical shake from an earlier snow in the same loop but keeps its X shift.
				mCar.setPosition(mCar.getX(), mCarPosY);
			}
			// The reset check runs on every pass of the loop; once the snow picked by
			// getLastItemIndex is below 1.3 camera heights, a new batch is placed and the loop
			// stops, so with CAMERA_HEIGHT 800 the trigger is Y above 1040.
			int index = getLastItemIndex(listOfSnows);
			if (listOfSnows.get(index).getY() > CAMERA_HEIGHT * 1.3 ) {
				ResetPositionSnows();
				break;
			}
		}
		Log.d(TAG, "updateSpritesPositions end()");
	}

	// ===========================================================
	// Methods
	// ===========================================================
	private void createSnows() {
		Log.d(TAG, "createSnows start()");
		Random mRandom = new Random();
		int numberOfObstacle = 5;
		for (int i = 0; i < numberOfObstacle; i++) {
			// The start X is drawn from the listOfCoinX column table, but ResetPositionSnows
			// overwrites it when it places the snow.
			int random_x = mRandom.nextInt(listOfCoinX.length);
			// Created hidden at -CAMERA_HEIGHT, above the screen, until ResetPositionSnows reveals
			// them.
			Obstacle mObstacle = new Obstacle(listOfCoinX[random_x], -CAMERA_HEIGHT, textureSnow);
			mObstacle.setVisible(false);
			mObstacle.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			listOfSnows.add(mObstacle);		}
		Log.d(TAG, "createSnows end()");
	}
	
	/**
	 * Attaches every snow hidden and at 1.2 scale; a snow is drawn only after ResetPositionSnows
	 * makes it visible.
	 */
	private void loadSnows() {
		Log.d(TAG, "loadSnows start()");
		if (!listOfSnows.isEmpty()) {
			Log.d(TAG, "" + listOfSnows.size());
			for (int i = 0; i < listOfSnows.size(); i++) {
				listOfSnows.get(i).setScale(1.2f);
				listOfSnows.get(i).setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
				scene.attachChild(listOfSnows.get(i));
				listOfSnows.get(i).setVisible(false);
			}
		}
		Log.d(TAG, "loadSnows end()");
	}
	
	/**
	 * Places a random batch: the count is nextInt(size), raised to 1 when it is 0, so with five
	 * snows 1 to 4 are placed; snows past the count keep their old position and visibility.
	 */
	private void ResetPositionSnows() {
		Log.d(TAG, "ResetPositionSnows start()");
		Random mRandom = new Random();
		int numberOfSnows = mRandom.nextInt(listOfSnows.size());
		if(numberOfSnows == 0) numberOfSnows = 1;
		// create array of all position
		int[] random_pos = new int[listOfCoinY.length];
		for(int i = 0; i < listOfCoinY.length; i++){
			random_pos[i] = i;
		}
		for(int i = 0; i < listOfCoinY.length; i++){
			int tmp = random_pos[i];
			int index = mRandom.nextInt(listOfCoinY.length);
			random_pos[i] = random_pos[index];
			random_pos[index] = tmp;
		}
		if (!listOfSnows.isEmpty()) {
			for (int i = 0; i < numberOfSnows; i++) {
				// position on line y
				int random_x = mRandom.nextInt(listOfCoinX.length);
				int random_y = random_pos[i];
				listOfSnows.get(i).setCurrentPositionX(listOfCoinX[random_x]);
				// The row value is negated so the snow starts above the screen and falls into view
				// as updateSpritesPositions adds backgroundSpeed.
				listOfSnows.get(i).setCurrentPositionY(-listOfCoinY[random_y]);
				listOfSnows.get(i).setPosition(listOfCoinX[random_x], -listOfCoinY[random_y]);
				listOfSnows.get(i).setVisible(true);
			}
		}
		Log.d(TAG, "ResetPositionSnows End()");
	}
}
