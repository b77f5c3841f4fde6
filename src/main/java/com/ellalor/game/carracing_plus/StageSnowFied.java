/*
 * Street stage variant with snow. Snow patches shake the car on contact unless snow_tire is 1, and
 * snow-layer sprites are dropped at most once per second. onLoadScene creates five hidden patches,
 * places a random subset of them, re-attaches the car and HUD above them and registers the layer
 * spawner. Each updateSpritesPositions call nudges the car sideways, scrolls layers and patches,
 * and repositions the patches once the topmost one passes 1.3 screen heights. Patch columns and
 * rows come from the parent's listOfCoinX and listOfCoinY.
 */
package com.ellalor.game.carracing_plus;

import com.ellalor.game.carracing_plus.data.Obstacle;
import com.ellalor.game.carracing_plus.common.Log;
import com.qwerjk.andengine.opengl.texture.region.PixelPerfectTextureRegion;
import com.qwerjk.andengine.opengl.texture.region.PixelPerfectTextureRegionFactory;

import java.util.ArrayList;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.util.FPSLogger;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class StageSnowFied extends StageStreet {
	private static final String TAG = "StageSnowFied";
	/* Atlases frames*/ 
	private BitmapTextureAtlas bitmapTextureAtlasSnow;
	private PixelPerfectTextureRegion textureSnow;
	/* class*/
	private ArrayList<Obstacle> listOfSnows = new ArrayList<Obstacle>();
	/* Raining*/
	private BitmapTextureAtlas bitmapTextureAtlasSnowLayer;
	private TextureRegion textureSnowLayer;
	/**
	 * Ordered oldest first; only index 0 is ever removed. Layers are never collision-tested.
	 */
	private ArrayList<Sprite> allSnowLayers = new ArrayList<Sprite>();  	
	

	@Override
	public void onLoadResources() {
		super.onLoadResources();
		Log.d(TAG,"onLoadResources start()");
		
		
		bitmapTextureAtlasSnow = new BitmapTextureAtlas(128, 128,  TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		
		textureSnow  = PixelPerfectTextureRegionFactory.createFromAsset(bitmapTextureAtlasSnow , getApplicationContext(), "item_snow.png", 0, 0); //32x32
        
		bitmapTextureAtlasSnowLayer = new BitmapTextureAtlas(512, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        textureSnowLayer = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bitmapTextureAtlasSnowLayer, this, "snowlayer.png", 0, 0);
        
        
		mEngine.getTextureManager().loadTextures(bitmapTextureAtlasSnow, bitmapTextureAtlasSnowLayer);
		Log.d(TAG,"onLoadResources end()");
	}
	
    @Override 
    public Scene onLoadScene() {
    	Log.d(TAG,"onLoadScene start()");
    	super.onLoadScene();
    	// Registers an FPSLogger on the engine for frame-rate logging.
    	mEngine.registerUpdateHandler(new FPSLogger());
    	
    	createSnows(); // create snow sprites in memory
    	loadSnows(); // attach snow to the scene for the first time
    	// Must run after loadSnows, because loadSnows hides every patch and would undo the
    	// placement.
    	ResetPositionSnows();
    	// Re-attaching moves the car, and after it the mask and HUD, above the newly attached
    	// patches in drawing order.
    	scene.detachChild(mCar);
    	scene.attachChild(mCar);
    		
		if(mask_visible==1)	scene.detachChild(spriteMask);
		if(mask_visible==1) scene.attachChild(spriteMask);
    	scene.detachChild(spriteClock);
    	scene.attachChild(spriteClock);
    	
    	scene.detachChild(spriteSpeedClock);
    	scene.attachChild(spriteSpeedClock);    	
    	
    	scene.detachChild(mShadow);
    	scene.attachChild(mShadow);
    	
    	scene.detachChild(spriteLives);
    	scene.attachChild(spriteLives);          	
    	
    	scene.detachChild(spriteCoins);
    	scene.attachChild(spriteCoins);
    	
        scene.detachChild(mTextCoins);
        scene.attachChild(mTextCoins);

        scene.detachChild(mTextBG);
        scene.attachChild(mTextBG);
        
        scene.detachChild(mTextScore);
        scene.attachChild(mTextScore);
        
        scene.detachChild(spriteButtonPause);
        scene.attachChild(spriteButtonPause);
        
     // Rainning snow
        scene.registerUpdateHandler(new IUpdateHandler() { 
            // Per-handler timestamp in milliseconds.
            private long lastSnowLayerAdd = 0;
            @Override
            public void onUpdate(final float pSecondsElapsed) { 
                    // Wall-clock throttle, so at most one new layer per second whatever the frame
                    // rate. The initial 0 makes the first update add one immediately, at (0,
                    // -1000).
                    // The oldest layer goes once it has fallen below the screen.
                    if (System.currentTimeMillis() - lastSnowLayerAdd > 1000) {
                            lastSnowLayerAdd = System.currentTimeMillis();
                            // Only the oldest layer is checked, so at most one layer is removed
                            // per second.
                            if (!allSnowLayers.isEmpty() && allSnowLayers.get(0).getY() > CAMERA_HEIGHT) {
                                    scene.detachChild(allSnowLayers.remove(0));
                            }
                            final Sprite snowLayer = getSnowLayer(0.0f, -1000.0f);
                            allSnowLayers.add(snowLayer);
                            scene.detachChild(snowLayer);
                            scene.attachChild(snowLayer);
                    }
            }

            @Override
            public void reset() {
            }
    });
        
        return scene;
    }
    
    public Sprite getSnowLayer(float x, float y) {
        // Each layer gets its own clone of the region.
        return new Sprite(x, y, textureSnowLayer.clone());
    }

  
    
    @Override
    protected void onDestroy()
	{	
		// Only delegates to the parent stage.
		super.onDestroy();
	}
	
	@Override
	public void updateSpritesPositions()
	{
		super.updateSpritesPositions();
		Log.d(TAG,"updateSpritesPositions start()");	

	 	float randomValue;
	 	if(playingFlag)
	 	{
	 		float carPosX = mCar.getX();
	 		float carPosY = mCar.getY();
	 		
			// nextInt(10) % 3 maps 0,3,6,9 to 0 (0.1 px right, 40%), 1,4,7 to 1 (0.1 px left, 30%)
			// and 2,5,8 to no nudge (30%).
			int random = new Random().nextInt(10) % 3;
		 	switch(random)
		    {
		    case 0:
		    	randomValue = 0.1f;
		    	carPosX=carPosX+randomValue;
		    	break;
		    case 1:
		    	randomValue = -0.1f;
		    	carPosX=carPosX+randomValue;
		    	break;
		    default:
		    	break;
		    }
		 	mCar.setPosition(carPosX, carPosY);		    
		    
		 	// moving mask after moving car
			if(mask_visible==1) spriteMask.setPosition(mCar.getX()-mask_offset, mCar.getY());
	 	}	 
	 	
	 	// Update snow layers
	 	int size = allSnowLayers.size();
	 	for (int i = 0; i < size; i++) {
	 		final Sprite snowLayer = allSnowLayers.get(i);
	 		// Layers fall at 4/3 of backgroundSpeed, so a speed of 6 gives 8 px per update. This
	 		// runs regardless of playingFlag.
	 		snowLayer.setPosition(snowLayer.getX(), snowLayer.getY() + backgroundSpeed / 0.75f);
	 	}
	 	
	 	// Update snow patches
	 	boolean shaken = false;
	 	for (int i = 0; i < listOfSnows.size(); i++) {
	    	float currentPosX = listOfSnows.get(i).getCurrentPositionX();
	    	float currentPosY = listOfSnows.get(i).getCurrentPositionY();
	    	
		 	// A patch stops moving once its stored y reaches twice the screen height.
		 	if (currentPosY < CAMERA_HEIGHT*2) {
		    	listOfSnows.get(i).setCurrentPositionY(backgroundSpeed + currentPosY);
		    	// The sprite is placed at the y read before the increment, so the drawn y trails
		    	// the stored y by one step.
		    	listOfSnows.get(i).setPosition(currentPosX,currentPosY);
		    }
		 	
			// nextInt(15) yields an offset of -7..+7 px, applied equally to x and y. This runs per
			// patch; once a patch has shaken the car, later patches leave its y.
			if (mCar.collidesWith(listOfSnows.get(i)) && listOfSnows.get(i).isVisible() && snow_tire != 1) 
			{
				// Example: random = 10 gives an offset of +3 on both x and y.
				float x = mCar.getX();
				float y = mCar.getY(); 
				int random = new Random().nextInt(15); 	
				mCar.setPosition( - 7 + random + x,  - 7 + random + y);
				shaken = true;
			}
			else if (!shaken)
			{				
				// With no shake so far in this update, y snaps back to mCarPosY and x is kept.
				mCar.setPosition(mCar.getX(),mCarPosY);
			}
	 	 
			 	// Reset position of snow patches
			 	int lastItemIndex = getLastItemIndex(listOfSnows);  
			 	// With CAMERA_HEIGHT 800, the reset happens once the topmost patch is below 1040.
			 	// The loop breaks because every position has just been changed.
			 	if(listOfSnows.get(lastItemIndex).getY() > CAMERA_HEIGHT*1.3)
				{				
					ResetPositionSnows();	
					break;
				}	 		
	 	}	  
		Log.d(TAG,"updateSpritesPositions end()");
	}
	
	@Override
	public void loadObstacles() {
		super.loadObstacles();
	}
	
    protected void createSnows() 
    { 
    	Log.d(TAG,"createSnows start()");
		Random random = new Random();
		
	    // Always five patches; ResetPositionSnows shows only some of them.
	    int numberOfObstacle = 5;
		// Randomly create snow patches
	    for (int i = 0; i < numberOfObstacle; i++) 
	    { 
	    	// Columns come from the coin positions. Patches start one screen height above and
	    	// hidden until ResetPositionSnows places them.
	    	int indexX = random.nextInt(listOfCoinX.length);		    	
	    	Obstacle obstacle = new Obstacle(listOfCoinX[indexX], -CAMERA_HEIGHT, textureSnow);
	    	obstacle.setVisible(false);  //Hidden until positioned
	    	obstacle.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA); 
			listOfSnows.add(obstacle); 				
		}
		
		Log.d(TAG,"createSnows end()");
   }
    
 	public void loadSnows()
 	{
 		Log.d(TAG,"loadSnows start()");		
 		if (!listOfSnows.isEmpty()) {
 			Log.d(TAG, "" + listOfSnows.size());
 			for (int i = 0; i < listOfSnows.size(); i++) {
 				// Patches are drawn at 1.2 times the texture size.
 				listOfSnows.get(i).setScale(1.2f);
 	    		listOfSnows.get(i).setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA); 
 				scene.attachChild(listOfSnows.get(i));
 				listOfSnows.get(i).setVisible(false);
 			}
 		}
 		Log.d(TAG,"loadSnows end()");		
 	}
 	
	private void ResetPositionSnows(){
		Log.d(TAG,"ResetPositionSnows start()");
		Random random = new Random();
		
		// With five patches, nextInt(5) gives 0..4 and 0 is raised to 1, so one to four patches
		// are placed. Only the first numberOfSnows entries are repositioned and shown.
		int numberOfSnows = random.nextInt(listOfSnows.size());
		if (numberOfSnows==0) numberOfSnows = 1;
		int[] random_pos = new int[listOfCoinY.length];
		
		// Init the random_pos array for resetting
		for (int i=0; i<listOfCoinY.length; ++i) random_pos[i] = i;
		// Swaps each slot with a random one, so random_pos stays a permutation. Shown patches
		// therefore get distinct rows. Example: 0,1,2 with i = 0 and j = 2 becomes 2,1,0.
		for (int i=0; i<listOfCoinY.length; ++i)
		{
			int t = random_pos[i];
			int j = random.nextInt(listOfCoinY.length);
			random_pos[i] = random_pos[j];
			random_pos[j] = t;
		}	
		
		if (!listOfSnows.isEmpty())
		{
			for (int i = 0; i < numberOfSnows; i++) {
				int indexX = random.nextInt(listOfCoinX.length);		
				int indexY = random_pos[i];			
				listOfSnows.get(i).setCurrentPositionX(listOfCoinX[indexX]);
				// The row value is negated, placing the patch above the top of the screen.
				listOfSnows.get(i).setCurrentPositionY(-listOfCoinY[indexY]);
				listOfSnows.get(i).setPosition(listOfCoinX[indexX], -listOfCoinY[indexY]);
				listOfSnows.get(i).setVisible(true);
			}
		 
		}		
		Log.d(TAG,"ResetPositionSnows End()");
	}
}
