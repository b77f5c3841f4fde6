/*
 * Coastal story stage that adds one cloud sprite on top of the ActivityStory scene. The cloud
 * texture, chosen by the equipped cloud item or car 7, is loaded after the parent's resources.
 * During play each update moves the cloud down faster than the background, and once it passes one
 * and a half screens below the top it may be moved back above the view.
 */
package com.ellalor.game.carracing_plus.activity;


import com.ellalor.game.carracing_plus.common.Log;
import com.ellalor.game.carracing_plus.data.PREFS;

import java.util.Random;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class StageCoastal extends ActivityStory {
	private static final String TAG = "StageCoastal";
	private BitmapTextureAtlas bitmapTextureAtlasCloud;
    private TextureRegion textureCloud;
    private Sprite spriteCloud;
    
    
	@Override
	public void onLoadResources() {
		super.onLoadResources();
		
		Log.d(TAG, "onLoadResources start()");
		
		// The cloud item, or car 7 which comes with it, selects cloud_mo.png; without it cloud.png is used.
		// Either image must fit the 512x512 atlas at 0,0.
		boolean cloud_image = PREFS.getInstance(this).getEquipCloud() | (carBodyId == 7);
		bitmapTextureAtlasCloud = new BitmapTextureAtlas(512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		
		if (cloud_image) {
			textureCloud = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bitmapTextureAtlasCloud, this.getApplicationContext(), "cloud_mo.png", 0,0);
		} else{
			textureCloud = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bitmapTextureAtlasCloud, this.getApplicationContext(), "cloud.png", 0,0);
		}
		// The atlas must be loaded into the texture manager before the scene is built, or the
		// cloud sprite would have no texture.
		mEngine.getTextureManager().loadTextures(bitmapTextureAtlasCloud);
		
		Log.d(TAG, "onLoadResources end()");
	}
	
	@Override
	public Scene onLoadScene() {
		Log.d(TAG, "onLoadScene start()");
		
		// The parent builds the scene first; the cloud is attached afterwards, so it is drawn
		// above the children the parent attached.
		super.onLoadScene();
		
		// Starts one full camera height above the view, so it scrolls in from the top.
		spriteCloud = new Sprite(0, - CAMERA_HEIGHT, textureCloud);
		scene.attachChild(spriteCloud);
		
		
		Log.d(TAG, "onLoadScene end()");
		return scene;
	}
	
	@Override
	public void updateSpritesPositions() {
		super.updateSpritesPositions();
		
		Log.d(TAG, "updateSpritesPositions start()");
		
		if (mState == STATE.PLAYING) {
			// The cloud falls at 4/3 of the background speed: a backgroundSpeed of 6 moves it 8
			// pixels per update.
			spriteCloud.setPosition(0, spriteCloud.getY() + backgroundSpeed/ 0.75f);
			// With a camera height of 800, the reset is tried once the cloud's top passes y =
			// 1200.
			if (spriteCloud.getY() > (CAMERA_HEIGHT * 1.5)){
				ResetPositionCloud();
			}	
		}
		Log.d(TAG, "updateSpritesPositions end()");
	}
	
	private void ResetPositionCloud() {
		// Nothing is moved while the obstacle list is empty, so the cloud stays below the view
		// until obstacles exist.
		if(!listOfObstacle.isEmpty()) {
			
			if (spriteCloud == null) {
				spriteCloud = new Sprite(0, - CAMERA_HEIGHT, textureCloud);
			}
			
		    Random randomGenerator = new Random();
		    
		    // nextInt(30) gives 0 to 29; the 11 values 0 through 10 move the cloud, and otherwise
		    // it stays put and the next update tries again.
		    int random = randomGenerator.nextInt(30);
		    if (random <= 10) {
		    	// Re-enters from half a camera height above the view, closer than its starting
		    	// point of a full height above.
		    	spriteCloud.setPosition(0, - (CAMERA_HEIGHT/2));
		    }
		}
	}
}
