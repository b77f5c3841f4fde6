/*
 * Replaces the street stage's obstacles with eight enemy cars. onLoadResources gives each car a
 * texture from five image files. createObstacles rebuilds the list of eight at random spots,
 * loadObstacles attaches them hidden, and ResetPositionObstacles moves a random selection into
 * rows above the screen and shows them. The frame update only adds logging around the parent's.
 */
package com.ellalor.game.carracing_plus;

import com.ellalor.game.carracing_plus.data.Obstacle;
import android.opengl.GLES20;

import com.ellalor.game.carracing_plus.common.Log;
import com.qwerjk.andengine.opengl.texture.region.PixelPerfectTextureRegion;
import com.qwerjk.andengine.opengl.texture.region.PixelPerfectTextureRegionFactory;

import java.util.Random;

import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;

public class StageTraffic extends StageStreet {
	private static final String TAG = "StageTraffic";	
	private static final int ENEMY_CAR_NUMBER = 8;
	
	/**
	 * Only the first eight X entries are reachable, since both createObstacles and
	 * ResetPositionObstacles draw nextInt(8).
	 */
	float[] listOfPosX = {
			100.0f, 220.0f, 280.0f, 340.0f, 160.0f, 100.0f, 220.0f, 280.0f, 340.0f, 160.0f
	};

	/**
	 * All thirteen depths are shuffled in ResetPositionObstacles, while createObstacles reaches
	 * only the first eight.
	 */
	float[] listOfPosY = {
			80.0f, 280.0f, 580.0f, 780.0f, 980.0F, 1180.0f,1380.0F, 1580.0f, 80.0F, 280.0F, 580.0F, 780.0F, 980.0F
	};

	private BitmapTextureAtlas[] bitmapTextureAtlasObstacleCar = new BitmapTextureAtlas[ENEMY_CAR_NUMBER];
	private PixelPerfectTextureRegion[] textureRegionCar = new PixelPerfectTextureRegion[ENEMY_CAR_NUMBER];

	@Override
	public void onLoadResources() {
		super.onLoadResources();
		Log.d(TAG, "onLoadResources start()");		
		for (int i = 0; i < ENEMY_CAR_NUMBER; i++) {
			// Textures cycle through the five files: i = 6 gives j = 1 and loads enemy_car02.png,
			// so cars 5 to 7 repeat the first three looks.
			int j = i % 5;
			bitmapTextureAtlasObstacleCar[i] = 
					new BitmapTextureAtlas(64,128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			textureRegionCar[i] = 
					PixelPerfectTextureRegionFactory.createFromAsset(bitmapTextureAtlasObstacleCar[i], this.getApplicationContext(), "enemy_car0" +(j+1) + ".png", 0, 0);
			mEngine.getTextureManager().loadTextures(
					bitmapTextureAtlasObstacleCar[i]);	
		}
		Log.d(TAG, "onLoadResources end()");				
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void updateSpritesPositions() {			
		super.updateSpritesPositions();	
		Log.d(TAG, "updateSpritesPositions start()");	
		Log.d(TAG, "updateSpritesPositions end()");		
	}
	

	@Override
	public void createObstacles() {
		Random random = new Random();
		int numberOfObstacle = ENEMY_CAR_NUMBER; 
		// Clearing first means each call builds a fresh set of eight instead of appending to the
		// previous one.
		listOfObstacle.clear();
		if (listOfObstacle.isEmpty()) {
			for (int i = 0; i < numberOfObstacle; i++) {
				int indexX = random.nextInt(8);
				int indexY = random.nextInt(8);	

				Obstacle obstacleCar = new Obstacle (listOfPosX[indexX], -listOfPosY[indexY], textureRegionCar[i]);
				obstacleCar.setVisible(true);
				obstacleCar.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
				this.listOfObstacle.add(obstacleCar);
			}		
		}
	}
	
	@Override
	public void loadObstacles() {
		if (!listOfObstacle.isEmpty()) {
			Log.d(TAG, "" + listOfObstacle.size());
			for (int i = 0; i < listOfObstacle.size(); i++) {
				listOfObstacle.get(i).setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);			
				this.scene.attachChild(listOfObstacle.get(i));
				listOfObstacle.get(i).setVisible(false);
				Log.d(TAG, "for loop in loadObstacles() " + i);
			}
		}
	}
	
	@Override
	public void ResetPositionObstacles() {	
		Random random = new Random();
		// nextInt(8) gives 0 to 7, and anything below 6 is raised to 6, so 6 or 7 placements run.
		int numberOfObstacle = random.nextInt(ENEMY_CAR_NUMBER);
		if (numberOfObstacle < 6) {numberOfObstacle = 6;}
		
		//set vị trí cho list_pos_y
		int[] random_pos = new int[listOfPosY.length];
		for ( int i=0; i<listOfPosY.length ; i++)
			random_pos[i] = i;
		for ( int i=0; i<listOfPosY.length ; i++) {
			int count_pos = random_pos[i];
			int pos = random.nextInt(listOfPosY.length);
			//đổi chỗ giá trị
			random_pos[i] = random_pos[pos];
			random_pos[pos] = count_pos;
		}	
		
		if (!listOfObstacle.isEmpty()){ 
			for (int i = 0; i < numberOfObstacle; i++) {
				int indexX = random.nextInt(8);
				int indexY =  random_pos[i];
				Log.i(TAG, "indexY = "+indexY);
				// The car is picked at random from the first numberOfObstacle entries, so one car
				// may be moved twice (the last move wins), some keep their old place, and index 7
				// is never picked; depths come from the shuffled random_pos, so they differ
				// between placements.
				int carIndex = random.nextInt(numberOfObstacle);

				listOfObstacle.get(carIndex).setCurrentPositionX(listOfPosX[indexX]);
				listOfObstacle.get(carIndex).setCurrentPositionY(-listOfPosY[indexY]);
				listOfObstacle.get(carIndex).setPosition(listOfPosX[indexX], -listOfPosY[indexY]);
				listOfObstacle.get(carIndex).setVisible(true);
			}		
		}
	}
}
