/*
 * A mountain stage that adds randomly placed, animated horse and deer obstacles to the story
 * activity. onLoadResources fills four 2x1 tiled atlases, two per species, one using a plain image
 * and one an image with an x-suffixed name. onLoadScene spawns a first wave only when
 * animal_equipped is false. In each PLAYING frame, updateSpritesPositions moves every animal
 * sideways and down with the road and checks it against the car. It replaces the whole wave
 * through createAnimals followed by loadAnimals once the highest animal has scrolled below the
 * screen. The animal list, the car and the crash state are shared with the superclass.
 */
package com.ellalor.game.carracing_plus.activity;

import android.opengl.GLES10;

import com.ellalor.game.carracing_plus.common.Log;
import com.ellalor.game.carracing_plus.sound.SoundManager;
import com.qwerjk.andengine.entity.sprite.PixelPerfectAnimatedSprite;
import com.qwerjk.andengine.opengl.texture.region.PixelPerfectTextureRegionFactory;
import com.qwerjk.andengine.opengl.texture.region.PixelPerfectTiledTextureRegion;

import java.util.ArrayList;
import java.util.Random;

import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;

public class StageMountain extends ActivityStory {

	private static final String TAG = "StageMountain";
	
	private PixelPerfectTiledTextureRegion textureHorse;
	private PixelPerfectTiledTextureRegion textureDeer;
	private PixelPerfectTiledTextureRegion textureHorse_r;
	private PixelPerfectTiledTextureRegion textureDeer_r;
	
	// create a bitmap texture atlas for sprits
    private BitmapTextureAtlas bitmapTextureAtlasDeer;
	private BitmapTextureAtlas bitmapTextureAtlasHorse;
	private BitmapTextureAtlas bitmapTextureAtlasDeer_r;
	private BitmapTextureAtlas bitmapTextureAtlasHorse_r;
	
	/**
	 * These values are the two results of the random choice in createAnimals' switch.
	 */
	private final static int HORSE = 0;
	private final static int DEER = 1;
	
	/**
	 * Indexed by each animal's list position; a wave holds at most four animals, matching the four
	 * entries, and odd positions walk right.
	 */
	private boolean[] listOfAnimalsDirection = {false, true, false,true};	// true: right, false: left
	/**
	 * Six candidate x positions for spawning, picked uniformly.
	 */
	float[] listOfPosAnimalX = {
			80.0f, 150.0f, 250.0f, 330.0f, 400.0f, 450.0f
		};
	/**
	 * Spawn heights, used negated so animals start above the visible screen; for example, 600
	 * spawns at y -600.
	 */
	float[] listOfPosAnimalY = {
			80, 300, 600, 780, 200, 480
		};
	
	/** Called when the Activity is created the first time. */
    @Override
    public void onLoadResources() {
 
        super.onLoadResources();
       
        Log.d(TAG, "onLoadResources start()");
         
        // set the setAssetBasePath
        PixelPerfectTextureRegionFactory.setAssetBasePath("gfx/");
        
    	// When animal_equipped is true, all four atlases get coin.png and onLoadScene creates no
    	// animals. Each atlas holds a 2x1 tile strip.
    	if(animal_equipped){
    	  bitmapTextureAtlasDeer = new BitmapTextureAtlas(256, 128,
    	      TextureOptions.BILINEAR_PREMULTIPLYALPHA);
    	  textureDeer = PixelPerfectTextureRegionFactory.createTiledFromAsset(
    	      bitmapTextureAtlasDeer, getApplicationContext(), "coin.png", 0, 0, 2, 1);

    	  bitmapTextureAtlasHorse = new BitmapTextureAtlas(256, 128,
    	      TextureOptions.BILINEAR_PREMULTIPLYALPHA);
    	  textureHorse = PixelPerfectTextureRegionFactory.createTiledFromAsset(
    	      bitmapTextureAtlasHorse, getApplicationContext(), "coin.png", 0, 0, 2, 1);

    	  bitmapTextureAtlasDeer_r = new BitmapTextureAtlas(256, 128,
    	      TextureOptions.BILINEAR_PREMULTIPLYALPHA);
    	  textureDeer_r = PixelPerfectTextureRegionFactory.createTiledFromAsset(
    	      bitmapTextureAtlasDeer_r, getApplicationContext(), "coin.png", 0, 0, 2, 1);

    	  bitmapTextureAtlasHorse_r = new BitmapTextureAtlas(256, 128,
    	      TextureOptions.BILINEAR_PREMULTIPLYALPHA);
    	  textureHorse_r = PixelPerfectTextureRegionFactory.createTiledFromAsset(
    	      bitmapTextureAtlasHorse_r, getApplicationContext(), "coin.png", 0, 0, 2, 1);
    	}else{
    	  // Each species gets a second atlas for its x-suffixed image; createAnimals uses those
    	  // for odd loop indices.
    	  bitmapTextureAtlasDeer = new BitmapTextureAtlas(256, 128,
    	      TextureOptions.BILINEAR_PREMULTIPLYALPHA);
    	  textureDeer = PixelPerfectTextureRegionFactory.createTiledFromAsset(
    	      bitmapTextureAtlasDeer, getApplicationContext(), "nai.png", 0, 0, 2, 1);

    	  bitmapTextureAtlasHorse = new BitmapTextureAtlas(256, 128,
    	      TextureOptions.BILINEAR_PREMULTIPLYALPHA);
    	  textureHorse = PixelPerfectTextureRegionFactory.createTiledFromAsset(
    	      bitmapTextureAtlasHorse, getApplicationContext(), "horse.png", 0, 0, 2, 1);

    	  bitmapTextureAtlasDeer_r = new BitmapTextureAtlas(256, 128,
    	      TextureOptions.BILINEAR_PREMULTIPLYALPHA);
    	  textureDeer_r = PixelPerfectTextureRegionFactory.createTiledFromAsset(
    	      bitmapTextureAtlasDeer_r, getApplicationContext(), "naix.png", 0, 0, 2, 1);

    	  bitmapTextureAtlasHorse_r = new BitmapTextureAtlas(256, 128,
    	      TextureOptions.BILINEAR_PREMULTIPLYALPHA);
    	  textureHorse_r = PixelPerfectTextureRegionFactory.createTiledFromAsset(
    	      bitmapTextureAtlasHorse_r, getApplicationContext(), "horsex.png", 0, 0, 2, 1);
    	}	  
        
        // All four atlases are loaded together, whichever branch filled them, so every texture
        // createAnimals may pick is ready.
        mEngine.getTextureManager().loadTextures(
          bitmapTextureAtlasDeer, bitmapTextureAtlasHorse,
          bitmapTextureAtlasDeer_r, bitmapTextureAtlasHorse_r);
        
        Log.d(TAG, "onLoadResources end()");
    }
    
    @Override
    public org.anddev.andengine.entity.scene.Scene onLoadScene() {
       
    	Log.d(TAG, "onLoadScene start()");
    	
        super.onLoadScene();

        // Animals exist only when animal_equipped is false. updateSpritesPositions checks the same
        // flag before touching the list.
        if(!animal_equipped){
          // animals
          createAnimals();
          // loadAnimals must follow createAnimals: it drops entries at identical positions,
          // attaches the rest and re-stacks the HUD above them.
          loadAnimals();
    	}
        
        return this.scene;
    }
    
    @Override
    public void updateSpritesPositions() {
        super.updateSpritesPositions();

        Log.d(TAG, "updateSpritesPositions start()");
        // Animals neither move nor collide unless the game state is PLAYING, so a crash freezes
        // them from the next frame on.
        if (mState == STATE.PLAYING) {
			if(!animal_equipped){
				// horse position
				for (int i = 0; i < listOfAnimals.size(); i++) {
					// get current positions
	      	float currentPosX = listOfAnimals.get(i).getX();
	      	// Index i also selects listOfAnimalsDirection[i], which is valid because a wave has at
	      	// most four animals.
	      	float currentPosY = listOfAnimals.get(i).getY();
	            
	      		// move horse right or left
	      		// set current Positions
                if (!listOfAnimalsDirection[i] && 
                      currentPosX > -35.0f) {
                  currentPosX -= 1.0f;
                } else if (listOfAnimalsDirection[i] && 
                      (currentPosX < CAMERA_WIDTH)) {
                  currentPosX += 1.0f;
                }
      	      // Sideways motion is 1 pixel per frame until x reaches -35 going left or
      	      // CAMERA_WIDTH going right; vertical motion adds backgroundSpeed so animals scroll
      	      // with the road.
      	      listOfAnimals.get(i).setPosition(currentPosX , currentPosY + this.backgroundSpeed);
	      		
    	      //Collision
	      		if (mCar.collidesWith(listOfAnimals.get(i)) && 
	      				listOfAnimals.get(i).isVisible()) {
	      			
	      			// Both crash sounds play, and the background track is paused only if it has
	      			// been prepared.
	      			if(isSoundOn) {
	      				mSoundManager.playSound(SoundManager.CAR_CRASH, 1.0f);
	      				mSoundManager.playSound(SoundManager.CAR_HITANIMAL, 1.0f);
	        			if(b_bg_prepared)
	  	  				  mSoundManager.pauseBGInGame();
							}
	      			
	      			// With a spare life, the life is used up, runnableRevive is posted for 2000 ms
	      			// and runnableRecover for 4000 ms, and the car icon is removed; returning here
	      			// skips the rest of the list for this frame.
	      			if (car_life) {
	      			  Log.i(TAG, "use car_life by animal");
	      			  
	      			  car_life = false;
		      			
		      			runOnUpdateThread(runnableCrash);
						handler.postDelayed(runnableRevive, 2000);
							
							isRecovering = true;
							handler.postDelayed(runnableRecover, 4000);
		      			
							if (sprite_carIcon != null)
								scene.detachChild(sprite_carIcon);

							mState = STATE.CRASHED;
							return;
	      			}
	      			
	      	// Without a spare life, every animal stops animating, the road stops, the car tilts
	      	// -20 degrees and runnableAfterCrash is posted for 2000 ms.
	      	for (int j = 0; j < listOfAnimals.size(); j++) {
	      				listOfAnimals.get(j).stopAnimation();
	      	}
	      		
	      	
		        backgroundSpeed = 0;
		        mCar.setRotation(-20.0f);
		        runOnUpdateThread(runnableCrash);
		        handler.postDelayed(runnableAfterCrash, 2000);
		        mState = STATE.CRASHED;
  		      return;
	      	} // end of if (mCar.collidesWith(listOfAnimals.get(i)))
	      	
	      	// The index points to the animal with the smallest y, the highest on screen; once even
	      	// it is more than 5% below the bottom edge (y above 840 for height 800), the whole
	      	// wave has left the screen.
	      	int indexOfLastItem = getLastItemAnimalIndex(listOfAnimals);
	      	if (listOfAnimals.get(indexOfLastItem).getY() > CAMERA_HEIGHT + CAMERA_HEIGHT * 0.05) {
	      		
	      		// The old wave is detached and replaced; break is needed because the list no
	      		// longer matches the loop index.
	      		for (int j = 0; j < listOfAnimals.size(); j++) {
	      			scene.detachChild(listOfAnimals.get(j));
	      		}
            listOfAnimals.clear();
            createAnimals();
            loadAnimals();
            break;
	      	}
		      	
        } // end of for (int i = 0; i < listOfAnimals.size(); i++)
        Log.d(TAG, "updateSpritesPositions end()");
      } // end of if(!animal_equipped)
        } // end of if (mState == STATE.PLAYING)
    }
    
    @Override
    public void onDestroy() {
    	// The list is emptied and dropped before the superclass teardown runs.
    	if (listOfAnimals != null) {
    		listOfAnimals.clear();
    		listOfAnimals = null;
    	}
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }
    
    private int getLastItemAnimalIndex(ArrayList<PixelPerfectAnimatedSprite> listOfObstacle) {

    	// items at 0 will be drawn on the back.
        int lastObstacleIndex = 0;      
        
        // A linear scan for the smallest y; ties keep the earliest index, and an empty list
        // returns 0.
        for (int i = 0; i < listOfObstacle.size(); i++) {
            if (listOfObstacle.get(i).getY() < listOfObstacle.get(lastObstacleIndex).getY()) {
            	lastObstacleIndex = i;                        	
            }
        }

        return lastObstacleIndex;
    }
    
    private void createAnimals() {
    	Log.d(TAG, "createAnimals start()");
    	
		// create obstacle
        Random random = new Random();
        // nextInt(5) gives 0 to 4, and 0 is treated as a single deer at -CAMERA_HEIGHT, so every
        // wave has 1 to 4 animals.
        int numberOfObstacle = random.nextInt(5);
        int indexX ;
        int indexY ;
        
        if (numberOfObstacle == 0) {
        	
        	indexX = random.nextInt(listOfPosAnimalX.length);
        
        	PixelPerfectAnimatedSprite obstacle = new PixelPerfectAnimatedSprite(
            		listOfPosAnimalX[indexX],
            		-CAMERA_HEIGHT, textureDeer);
        	obstacle.setVisible(true);
        	obstacle.animate(200);
        	obstacle.setBlendFunction(GLES10.GL_SRC_ALPHA, GLES10.GL_ONE_MINUS_SRC_ALPHA);
            listOfAnimals.add(obstacle);
        	
        } else {
	        for (int i = 0; i < numberOfObstacle; i++) {
	    		indexX = random.nextInt(listOfPosAnimalX.length);
	    		// Both position arrays hold six values, so this index is valid for
	    		// listOfPosAnimalY as well; for example, indexX 2 and indexY 3 put an animal at
	    		// (250, -780).
	    		indexY = random.nextInt(listOfPosAnimalX.length);
	    		
	            // This gives 0 or 1, choosing HORSE or DEER with equal odds.
	            int animal = random.nextInt(10) % 2; 
	            
	            // add an obstacle item to the list
	            switch (animal) {
	            case HORSE:
	            	PixelPerfectAnimatedSprite obstacleHorse;
	            	
	            	// Even loop indices use the plain texture and odd ones the x-suffixed one;
	            	// this lines up with listOfAnimalsDirection only while loadAnimals removes no
	            	// entries.
	            	if (i % 2 == 0) {
	                    obstacleHorse = new PixelPerfectAnimatedSprite(
	                    		listOfPosAnimalX[indexX],
	                    		-listOfPosAnimalY[indexY], textureHorse);
	            	} else {
	            		obstacleHorse = new PixelPerfectAnimatedSprite(
	                    		listOfPosAnimalX[indexX],
	                    		-listOfPosAnimalY[indexY], textureHorse_r);
	            	}
	            	
	            	obstacleHorse.setVisible(true);
	            	obstacleHorse.animate(200);
	            	obstacleHorse.setBlendFunction(GLES10.GL_SRC_ALPHA, GLES10.GL_ONE_MINUS_SRC_ALPHA);
	                listOfAnimals.add(obstacleHorse);
	            	
	                break;
	                
	            case DEER:
	            	PixelPerfectAnimatedSprite obstacleDeer;

	            	if (i % 2 == 0) {
	                    obstacleDeer = new PixelPerfectAnimatedSprite(
	                    		listOfPosAnimalX[indexX],
	                    		-listOfPosAnimalY[indexY], textureDeer);
	            	} else {
	            		obstacleDeer = new PixelPerfectAnimatedSprite(
	                    		listOfPosAnimalX[indexX],
	                    		-listOfPosAnimalY[indexY], textureDeer_r);
	            	}
	            	
	            	obstacleDeer.setVisible(true);
	            	obstacleDeer.animate(200);
	            	obstacleDeer.setBlendFunction(GLES10.GL_SRC_ALPHA, GLES10.GL_ONE_MINUS_SRC_ALPHA);
	            	
	                listOfAnimals.add(obstacleDeer);
	            	
	                break;
	            }
	        }
        }
        
        Log.d(TAG, "createAnimals end()");
    }
    
    private void loadAnimals() {
    	Log.d(TAG, "loadAnimals start()");

    	// load items
    	if (!listOfAnimals.isEmpty()) {
    		Log.d(TAG, "" + listOfAnimals.size());
    	
	    	for (int i = 0; i < listOfAnimals.size(); i++) {
	    		
			     // Exact x and y equality with any earlier entry marks a duplicate; with only six
			     // values per axis, two animals can easily draw the same pair.
			     boolean isDuplicateItem = false;
				     for (int j = 0; j < i; j++){
				    	 if ((listOfAnimals.get(i).getX() == listOfAnimals.get(j).getX()) &&
				    			 (listOfAnimals.get(i).getY() == listOfAnimals.get(j).getY()) ) {
				    		 isDuplicateItem = true;
				    		 break;
				    	 }
				     }
				 
				     if (isDuplicateItem) {
				    	 listOfAnimals.remove(i);
				    	 Log.e(TAG, "remove " + i);
				    	 // the next item has moved into slot i
				    	 i--;
				     } else {
		
		    		listOfAnimals.get(i).setBlendFunction(GLES10.GL_SRC_ALPHA, GLES10.GL_ONE_MINUS_SRC_ALPHA);
		    		scene.attachChild(listOfAnimals.get(i));
		    		Log.d(TAG, "for loop in loadStones() " + i);
				     }
				     
	    	}
	    	
    	}
    	
    	// The HUD is re-stacked even when the list is empty, so it stays drawn above any animals
    	// attached just before.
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
		Log.d(TAG, "loadAnimals end()");
  }
    
}
