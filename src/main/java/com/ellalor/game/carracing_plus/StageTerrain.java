/*
 * Adds stones to the street stage that scroll down and can crash the player's car. onLoadResources
 * loads the stone texture after the parent's resources. onLoadScene builds four hidden stones,
 * attaches them, shows a random subset, then re-attaches the HUD so it draws on top. Each frame
 * updateSpritesPositions scrolls the stones by backgroundSpeed, handles a crash, and re-places
 * them once the stone at getLastItemIndex has passed. runnableRevive hides the parent's obstacles
 * and the stones, then restarts play.
 */
package com.ellalor.game.carracing_plus;

import com.ellalor.game.carracing_plus.data.Obstacle;
import android.opengl.GLES20;

import com.ellalor.game.carracing_plus.common.Log;
import com.ellalor.game.carracing_plus.sound.SoundManager;
import com.qwerjk.andengine.opengl.texture.region.PixelPerfectTextureRegion;
import com.qwerjk.andengine.opengl.texture.region.PixelPerfectTextureRegionFactory;

import java.util.ArrayList;
import java.util.Random;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;

public class StageTerrain extends StageStreet {
	private static final String TAG = "StageTerrain";
	private ArrayList<Obstacle> listOfStones = new ArrayList<Obstacle>();

	private BitmapTextureAtlas bitmapTextureAtlasStones;

	private PixelPerfectTextureRegion textureStones;
	float[] listOfPosStoneX = {
			40.0f, 300.0f, 60.0f, 315.0f
	};

	/**
	 * Candidate depths above the screen; positions use the negated value, so 200 becomes Y = -200
	 * and the stone scrolls in from the top.
	 */
	float[] listOfPosStoneY = {
			200.0f, 400.0f, 600.0f, 800.0f
	};

	@Override
	public void onLoadResources() {
		super.onLoadResources();
		Log.d(TAG, "onLoadResources start()");
		bitmapTextureAtlasStones = 
				new BitmapTextureAtlas(128,128, TextureOptions.NEAREST_PREMULTIPLYALPHA);
		// The base path is static factory state, so it also sets the folder for any later
		// createFromAsset call.
		PixelPerfectTextureRegionFactory.setAssetBasePath("gfx/");
		textureStones = PixelPerfectTextureRegionFactory.createFromAsset(bitmapTextureAtlasStones, this.getApplicationContext(), "stone.png", 0, 0);

		mEngine.getTextureManager().loadTextures(
				bitmapTextureAtlasStones);	

		Log.d(TAG, "onLoadResources end()");
	}

	@Override
	public Scene onLoadScene() {
		super.onLoadScene();
		Log.d(TAG, "onLoadScene start()");
		createStones();
		loadStones();
		ResetPositionStones();
		// Each HUD element is detached and attached again so it becomes a later child than the
		// stones added by loadStones; AndEngine draws children in attach order, so the HUD stays
		// above the stones.
		this.scene.detachChild(spriteClock);
		this.scene.attachChild(spriteClock);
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
		if (playingFlag) {				
				for (int i = 0; i < listOfStones.size(); i++) {
					float currentPosX = listOfStones.get(i).getCurrentPositionX();
					float currentPosY = listOfStones.get(i).getCurrentPositionY();
					// Stones move only while above 2.5 screen heights. The stored Y gains
					// backgroundSpeed, but the sprite is set to the value read before the add, so
					// the drawn position trails the stored one by one frame's step.
					if (currentPosY < CAMERA_HEIGHT * 2.5f) {
						listOfStones.get(i).setCurrentPositionY(backgroundSpeed+currentPosY);
						listOfStones.get(i).setPosition(currentPosX, currentPosY);
					}

					//=======================================
					//Collision Detection for stones
					//=======================================
					if (mCar.collidesWith(listOfStones.get(i))) {
						// A hit counts only against a visible stone and only when stone_mask is
						// not 1, so stones hidden by runnableRevive or never shown are ignored.
						if (listOfStones.get(i).isVisible() == true) {
							if (stone_mask != 1) {
								if (isSoundOn) {
									mSoundManager.playSound(SoundManager.CAR_CRASH, 1);
									mSoundManager.playSound(SoundManager.CAR_COLLISION, 1);
								}
								// On the last life, the death runnable runs now and runnableRevive 2
								// s later. The return skips the remaining stones for this frame.
								if (car_life == 1) {
									handler.post(runnableDie);
									handler.postDelayed(runnableRevive, 2000);
									car_life--;
									playingFlag = false;
									backgroundSpeed = 0f;
									return;
								} else {	
									// With lives left, the car is tilted, countDownCollision
									// starts and play stops, but the loop still goes on over the
									// remaining stones this frame.
									isCollide = true;
									backgroundSpeed = 0f;
									mCar.setRotation(-20.0f);
									countDownCollision.start();
									playingFlag = false;
									backgroundSpeed = 0f;
								}	
							} 
						}
					} // end collision detection

					// This test runs inside the loop: once the stone at getLastItemIndex is more
					// than two screen heights down (Y > 2 * CAMERA_HEIGHT), all stones are
					// re-placed and the break skips the rest for this frame.
					int lastItemIndex = getLastItemIndex(listOfStones);
					if (listOfStones.get(lastItemIndex).getY() > CAMERA_HEIGHT + CAMERA_HEIGHT * 1)
					{
						ResetPositionStones();
						break;
					}
				}
			} 			
		Log.d(TAG, "updateSpritesPositions end()");
	}
	
	@Override
	public void loadObstacles() {
		super.loadObstacles();
	}
	
	private void createStones() {
		Log.d(TAG, "createStones start()");	
		Random random = new Random();
		int numberOfObstacle = 4;  // max = 4	
		for (int i = 0; i < numberOfObstacle; i++) {
			int indexX = random.nextInt(4);
			int indexY = random.nextInt(4);			
			// X and Y are picked independently, so two stones may share a spot. They stay hidden
			// until ResetPositionStones shows them.
			Obstacle obstacle = new Obstacle (listOfPosStoneX[indexX], -listOfPosStoneY[indexY],textureStones);
			obstacle.setVisible(false);
			obstacle.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			this.listOfStones.add(obstacle);
		}
		Log.d(TAG, "createStones end()");	
	}
	
	private void loadStones() {
		Log.d(TAG, "loadStones start()");
		if (!listOfStones.isEmpty()) {
			Log.d(TAG, "" + listOfStones.size());
			for (int i = 0; i < listOfStones.size(); i++) {
				listOfStones.get(i).setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);			
				this.scene.attachChild(listOfStones.get(i));
				listOfStones.get(i).setVisible(false);
			}
		}
		Log.d(TAG, "loadStones end()");	
	}
	
	private void ResetPositionStones() {	
		Log.d(TAG, "ResetPositionStones start()");		
		Random random = new Random();
		// nextInt(0) throws, so the list must not be empty. With four stones this yields 0 to 3,
		// and 0 is raised to 1, so 1 to 3 stones are shown, always the first in the list; index 3
		// is never re-placed here, and unchosen stones keep their old position and visibility.
		int numberOfStones = random.nextInt(this.listOfStones.size());
		if (numberOfStones == 0) {numberOfStones = 1;}
		//set vị trí cho list_pos_y
		int[] random_pos = new int[listOfPosStoneY.length];
		for ( int i=0; i<listOfPosStoneY.length ; i++)
			random_pos[i] = i; //{0;1;2;3}		
		// Swapping each slot with a random slot leaves a permutation of 0 to 3, so shown stones
		// get distinct depths; e.g. random_pos {2,0,3,1} with two stones puts them at Y -600 and
		// -200, while X may repeat.
		for ( int i=0; i<listOfPosStoneY.length ; i++) {
			int count_pos = random_pos[i];
			int pos = random.nextInt(listOfPosStoneY.length);
			//đổi chỗ giá trị
			random_pos[i] = random_pos[pos];
			random_pos[pos] = count_pos;
		}		
		if (!listOfStones.isEmpty()){ 
			for (int i = 0; i < numberOfStones; i++) {
				int indexX = random.nextInt(listOfPosStoneX.length);
				int indexY =  random_pos[i];
				listOfStones.get(i).setCurrentPositionX(listOfPosStoneX[indexX]);
				listOfStones.get(i).setCurrentPositionY(-listOfPosStoneY[indexY]);
				listOfStones.get(i).setPosition(listOfPosStoneX[indexX], -listOfPosStoneY[indexY]);
				listOfStones.get(i).setVisible(true);								
			}
		}
		Log.d(TAG, "ResetPositionStones end()");	
	}
	
	
	/**
	 * Posted 2000 ms after runnableDie on the last life. It hides every obstacle and stone,
	 * restarts the music, hides the particles and car icon, and resumes play and physics; the mask
	 * handler resumes only when mask_visible is 1.
	 */
	private Runnable runnableRevive = new Runnable() {
		@Override
		public void run() {	
			for (int i = 0; i < listOfObstacle.size(); i++) {
				listOfObstacle.get(i).setVisible(false);
			}
			for (int i = 0; i < listOfStones.size(); i++) {
				listOfStones.get(i).setVisible(false);
			}			
			
			mSoundManager.playBGInGame();
			
			mparticleSystem.setVisible(false);
			sprite_carIcon.setVisible(false);
			isCollide = false;
			playingFlag = true;
			mPhysicsHandler.setEnabled(true);
			if (mask_visible == 1) mPhysicsHandler_Mask.setEnabled(true);
		}	
	};		

}
