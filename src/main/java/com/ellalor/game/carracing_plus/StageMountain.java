/*
 * Adds moving animal sprites to the street stage it extends. onLoadResources builds four two-frame
 * regions, and onLoadScene creates and attaches a random batch of animals when animal_equipped is
 * not 1. Each updateSpritesPositions call then slides every animal sideways, scrolls it down by
 * backgroundSpeed and tests it against mCar; a hit either halts the scene or, on the last life,
 * posts runnableDie and runnableRevive. Once the topmost animal has passed below the screen, the
 * batch is detached, cleared and rebuilt. listOfAnimalsDirection is read at the same index as
 * listOfAnimals.
 */
package com.ellalor.game.carracing_plus;

import com.ellalor.game.carracing_plus.common.Log;
import com.ellalor.game.carracing_plus.sound.SoundManager;
import com.qwerjk.andengine.entity.sprite.PixelPerfectAnimatedSprite;
import com.qwerjk.andengine.opengl.texture.region.PixelPerfectTextureRegionFactory;
import com.qwerjk.andengine.opengl.texture.region.PixelPerfectTiledTextureRegion;

import java.util.ArrayList;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;

public class StageMountain extends StageStreet {
	private static final String TAG = "StageMountain";	
	/* ARTWORKS */
    private static final int HORSE = 0;
    private static final int DEER = 1;
	private BitmapTextureAtlas bitmapTextureAtlasDeer;	
	private BitmapTextureAtlas bitmapTextureAtlasHorse;
	private BitmapTextureAtlas bitmapTextureAtlasDeer_r;	
	private BitmapTextureAtlas bitmapTextureAtlasHorse_r;
	/**
	 * Each region holds two frames; createAnimals uses the plain regions for even loop indexes and
	 * the "_r" regions for odd ones.
	 */
	private PixelPerfectTiledTextureRegion textureDeer;
	private PixelPerfectTiledTextureRegion textureHorse;	
	private PixelPerfectTiledTextureRegion textureDeer_r;
	private PixelPerfectTiledTextureRegion textureHorse_r;
	/* CLASS */
	private ArrayList<PixelPerfectAnimatedSprite> listOfAnimals = new ArrayList<PixelPerfectAnimatedSprite>();
 	/* Animals*/
 	private boolean[] listOfAnimalsDirection = new boolean[]{false, true, false, true};
	/**
	 * Six candidate columns and six row offsets. The Y values are negated when used, so an animal
	 * starts between 80 and 780 px above the top of the screen.
	 */
	float[] listOfPosAnimalX = new float[]{80,150,250,330,400,450};
	float[] listOfPosAnimalY = new float[]{80,300,600,780,200,480};

	@Override
	public void onLoadResources() {
		super.onLoadResources();
		Log.d(TAG,"onLoadResources start()");

		// Asset names given to the factory below are resolved under gfx/.
		PixelPerfectTextureRegionFactory.setAssetBasePath("gfx/");
		// With animal_equipped == 1 all four regions use the coin image. Otherwise they hold the
		// deer and horse sheets, plus mirrored "_r" variants. Each sheet is sliced into two frames
		// side by side for the animation.
		if(animal_equipped==1){
			bitmapTextureAtlasDeer = new BitmapTextureAtlas(256, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
	     	textureDeer  = PixelPerfectTextureRegionFactory.createTiledFromAsset(bitmapTextureAtlasDeer , getApplicationContext(), "coin.png", 0, 0, 2, 1); // 64x32
	     	bitmapTextureAtlasHorse = new BitmapTextureAtlas(256, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
	     	textureHorse  = PixelPerfectTextureRegionFactory.createTiledFromAsset(bitmapTextureAtlasHorse , getApplicationContext(), "coin.png", 0, 0, 2, 1); // 64x32

			bitmapTextureAtlasDeer_r = new BitmapTextureAtlas(256, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
	     	textureDeer_r  = PixelPerfectTextureRegionFactory.createTiledFromAsset(bitmapTextureAtlasDeer_r , getApplicationContext(), "coin.png", 0, 0, 2, 1); // 64x32
	     	bitmapTextureAtlasHorse_r = new BitmapTextureAtlas(256, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
	     	textureHorse_r  = PixelPerfectTextureRegionFactory.createTiledFromAsset(bitmapTextureAtlasHorse_r , getApplicationContext(), "coin.png", 0, 0, 2, 1); // 64x32
		}else{
			bitmapTextureAtlasDeer = new BitmapTextureAtlas(256, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
	     	textureDeer  = PixelPerfectTextureRegionFactory.createTiledFromAsset(bitmapTextureAtlasDeer , getApplicationContext(), "nai.png", 0, 0, 2, 1); // 64x32
	     	bitmapTextureAtlasHorse = new BitmapTextureAtlas(256, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
	     	textureHorse  = PixelPerfectTextureRegionFactory.createTiledFromAsset(bitmapTextureAtlasHorse , getApplicationContext(), "horse.png", 0, 0, 2, 1); // 64x32

			bitmapTextureAtlasDeer_r = new BitmapTextureAtlas(256, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
	     	textureDeer_r  = PixelPerfectTextureRegionFactory.createTiledFromAsset(bitmapTextureAtlasDeer_r , getApplicationContext(), "naix.png", 0, 0, 2, 1); // 64x32
	     	bitmapTextureAtlasHorse_r = new BitmapTextureAtlas(256, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
	     	textureHorse_r  = PixelPerfectTextureRegionFactory.createTiledFromAsset(bitmapTextureAtlasHorse_r , getApplicationContext(), "horsex.png", 0, 0, 2, 1); // 64x32
		}
		// Both branches fill all four atlases, so this single load call never receives an unset
		// atlas.
		mEngine.getTextureManager().loadTextures(bitmapTextureAtlasDeer, bitmapTextureAtlasHorse,bitmapTextureAtlasDeer_r, bitmapTextureAtlasHorse_r);
		Log.d(TAG,"onLoadResources end()");
	}
	
    @Override 
    public Scene onLoadScene() {
    	Log.d(TAG,"onLoadScene start()");
    	// The parent stage sets up its scene first; loadAnimals then attaches the animals and
    	// re-attaches the HUD on top of it.
    	super.onLoadScene();    	
		// Animals only exist when animal_equipped != 1. Every later animal path checks the same
		// flag.
		if(animal_equipped!=1){
			createAnimals(); // create animal sprites in memory
	    	loadAnimals(); // attach animals to the scene for the first time
		}
        return scene;
    }
         
	@Override
	public void updateSpritesPositions()
	{
		super.updateSpritesPositions();
		Log.d(TAG,"updateSpritesPositions start()");
		// While playingFlag is false, for example after a collision, the animals neither move nor
		// collide.
		if(playingFlag)
		{
			if(animal_equipped!=1){
			//handling of animal image movement
	    		for (int i = 0; i < listOfAnimals.size(); i++) {
	    			float currentPosX = listOfAnimals.get(i).getX();
	    			float currentPosY = listOfAnimals.get(i).getY();
	    			// Direction false moves left 1 px per update until x is -35 or less; true
	    			// moves right until x reaches CAMERA_WIDTH. For example, x = 80 with false
	    			// becomes 79.
	    			if (!listOfAnimalsDirection[i] && currentPosX > -35)
	    				currentPosX = currentPosX - 1.0f;
	    			else if (listOfAnimalsDirection[i] && currentPosX < CAMERA_WIDTH)
	    				currentPosX = currentPosX + 1.0f;
	    			// The vertical step is applied even when the horizontal limit is reached, so
	    			// an animal parked at an edge still scrolls down with the road.
	    			listOfAnimals.get(i).setPosition(currentPosX,backgroundSpeed + currentPosY);
	    		
					// The crash and animal sounds and the background pause only happen when sound
					// is on. The collision handling below runs either way.
					if (mCar.collidesWith(listOfAnimals.get(i)) && listOfAnimals.get(i).isVisible() && animal_equipped!=1)
				 	{
				 		if(isSoundOn)
				 		{
		    				mSoundManager.playSound(SoundManager.CAR_CRASH, 1.0f);
		    				mSoundManager.playSound(SoundManager.CAR_HITANIMAL, 1.0f);
		    				mSoundManager.pauseBGInGame();
				 		}
				 		// Remove car's live if it still have any
	    				if (car_life==1) {
	    					// Last life: the death runnable runs now and runnableRevive 2000 ms
	    					// later. The early return skips the remaining animals for this update.
	    					handler.post(runnableDie);
		    				handler.postDelayed(runnableRevive, 2000);
		    				// car_life reaches 0 here, and playingFlag stays false until
		    				// runnableRevive sets it back to true.
		    				car_life--;
		    				playingFlag = false;  //stopping the game
							backgroundSpeed = 0;
		    				return;
	    				}
	    				else
				 		{
	    					// On a hit with lives left, the scene halts: speed goes to zero, every
	    					// animal's animation stops, the car is tilted by -20 and
	    					// countDownCollision starts. The loop then carries on over the
	    					// remaining animals with backgroundSpeed already 0.
	    					isCollide = true;
	    					backgroundSpeed = 0; 
				 			for (int j = 0; j < listOfAnimals.size(); j++) {
				 				listOfAnimals.get(j).stopAnimation();
				 			}
				 				
	    					mCar.setRotation(-20);
	    					countDownCollision.start();
	    					playingFlag = false;
	    					backgroundSpeed = 0; 
	    					
				 		}
				 	}
				 	
				 	if (mCar.collidesWith(listOfAnimals.get(i)) && listOfAnimals.get(i).isVisible() && animal_equipped==1) 
				 	{
				 		if(isSoundOn) 
				 		{
		    				mSoundManager.playSound(SoundManager.CAR_GETCOINS, 1);
		    			}
		    			mCoins++;
		    			listOfAnimals.get(i).setVisible(false);
				 	}
    			
					// Recreate the animals once the last one has left the screen
	    			int lastItemIndex = getLastItemAnimalIndex(listOfAnimals);  
	    			// lastItemIndex is the topmost animal, so the whole batch is off screen once
	    			// it passes 5% below the bottom. With CAMERA_HEIGHT 800 that means y > 840.
	    			// The break is needed because the list has just been replaced.
	    			if(listOfAnimals.get(lastItemIndex).getY()>CAMERA_HEIGHT+(CAMERA_HEIGHT*0.05))
	    			{
	    				for (int j = 0; j < listOfAnimals.size(); j++) {
	    					scene.detachChild(listOfAnimals.get(j));
	    				}
	    				listOfAnimals.clear();
	    				createAnimals(); 
	    		    	loadAnimals(); 
	    		    	break;
	    			}
	    		}
			}
		}
		Log.d(TAG,"updateSpritesPositions end()");
	}
	
	/**
	 * Returns the index of the smallest y, which is the animal highest on screen; ties keep the
	 * earlier index. For ys -300, -600, -80 it returns 1. For an empty list it returns 0.
	 */
	private int getLastItemAnimalIndex(ArrayList<PixelPerfectAnimatedSprite> listOfObstacle) {
		int lastObstacleIndex = 0;
		for (int i = 0; i < listOfObstacle.size(); i++) {
			if(listOfObstacle.get(i).getY()<listOfObstacle.get(lastObstacleIndex).getY())
				lastObstacleIndex = i;		
		}
		return lastObstacleIndex;
		
	}
	
	/**
	 * Adds nothing to the parent's obstacle loading.
	 */
	@Override
	public void loadObstacles() {
		super.loadObstacles();
    }
    
    /**
     * nextInt(5) gives 0..4. A 0 yields one deer at a random column, one screen height above the
     * top; 1..4 yields that many animals. The batch therefore has at most four animals, which
     * matches the four entries of listOfAnimalsDirection.
     */
    protected void createAnimals() 
    { 
    	Log.d(TAG,"createAnimals start()");
		Random random = new Random();

		// Create the animals randomly. If numberOfObstacle = 0, create one deer, else create several horses and deer.
		int numberOfObstacle = random.nextInt(5);
		if (numberOfObstacle==0)
		{
			int indexX = random.nextInt(listOfPosAnimalX.length);
			
			PixelPerfectAnimatedSprite obstacle = new PixelPerfectAnimatedSprite(listOfPosAnimalX[indexX], -CAMERA_HEIGHT, textureDeer);
			obstacle.setVisible(true);
			// 200 ms per frame, cycling the two frames of the sheet.
			obstacle.animate(200);
			obstacle.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA); 
			listOfAnimals.add(obstacle);
		}else{			
			for (int i = 0; i < numberOfObstacle; ++i) 
			{
				int indexX = random.nextInt(listOfPosAnimalX.length);			
				// Indexed with listOfPosAnimalX.length; both arrays have six entries, so the index
				// also fits listOfPosAnimalY.
				int indexY = random.nextInt(listOfPosAnimalX.length);
				//Set animal id
				int animalID = random.nextInt(10) % 2;
				
				switch (animalID)
				{
					case 0://HORSE
					PixelPerfectAnimatedSprite obstacleHorse;
					// Example: with three animals, i = 0 and 2 use the plain region and i = 1 uses
					// the mirrored one. indexY = 2 places the animal at y = -600.
					if (i%2 == 0) obstacleHorse = new PixelPerfectAnimatedSprite(listOfPosAnimalX[indexX], -listOfPosAnimalY[indexY], textureHorse);
					else obstacleHorse = new PixelPerfectAnimatedSprite(listOfPosAnimalX[indexX], -listOfPosAnimalY[indexY], textureHorse_r);						
					obstacleHorse.setVisible(true);
					obstacleHorse.animate(200);
					obstacleHorse.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA); 	
					listOfAnimals.add(obstacleHorse);
					break;
						
					case 1://DEER
					PixelPerfectAnimatedSprite obstacleDeer;	
					if (i%2 == 0) obstacleDeer = new PixelPerfectAnimatedSprite(listOfPosAnimalX[indexX], -listOfPosAnimalY[indexY], textureDeer);
					else obstacleDeer = new PixelPerfectAnimatedSprite(listOfPosAnimalX[indexX], -listOfPosAnimalY[indexY], textureDeer_r);
					obstacleDeer.setVisible(true);
					obstacleDeer.animate(200);
					obstacleDeer.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA); 
					listOfAnimals.add(obstacleDeer);
					break;
				}
			}
		}		
		Log.d(TAG,"createAnimals end()");
   }
    
	/**
	 * Drops any animal whose x and y both equal those of an earlier one, which happens when two
	 * draws pick the same column and row, and attaches the rest. The HUD sprites are then detached
	 * and re-attached so they are drawn after, and therefore over, the animals.
	 */
	public void loadAnimals()
	{
		Log.d(TAG,"loadAnimals start()");	
		if (!(listOfAnimals.isEmpty())) {
				Log.d(TAG, "" + listOfAnimals.size());
				for (int i = 0; i < listOfAnimals.size(); i++) {
					boolean isDuplicate = false;
					for (int j = 0; j < i; j++) {
						if (listOfAnimals.get(i).getX() == listOfAnimals.get(j).getX() 
								&& listOfAnimals.get(i).getY() == listOfAnimals.get(j).getY()) {
							isDuplicate = true;
							break;
						}
					}
					if (isDuplicate) {
						// The next line steps i back so that the element shifted into slot i is
						// checked as well.
						listOfAnimals.remove(i);        
						Log.e(TAG, "remove " + i);
						// the next animal has moved into place i
						i--;
					} else {
				    listOfAnimals.get(i).setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA); 
					scene.attachChild(listOfAnimals.get(i));
					Log.d(TAG,"for loop in loadStones() " + i);
					}
				}
			}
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
		Log.d(TAG,"loadAnimals end()");  			
     }
	
	/**
	 * Posted 2000 ms after runnableDie. Hidden animals keep moving, but the collision test
	 * requires isVisible, so they cannot hit the car again before the batch is rebuilt.
	 */
	private Runnable runnableRevive = new Runnable() // Runnable that hides obstacles and resumes the game after the car dies
    {
        @Override
        public void run()
        {
        	for(int i=0; i<listOfObstacle.size(); i++){
        		listOfObstacle.get(i).setVisible(false);//Hides the obstacles
        	}
        	for(int i=0; i<listOfAnimals.size(); i++){
        		listOfAnimals.get(i).setVisible(false);//Hides the animals
        	}
        	mSoundManager.playBGInGame();          
			mparticleSystem.setVisible(false);
			sprite_carIcon.setVisible(false);
			isCollide = false;
			playingFlag = true;
			mPhysicsHandler.setEnabled(true);
			// The mask's physics handler is only re-enabled when the mask is shown.
			if(mask_visible==1)	mPhysicsHandler_Mask.setEnabled(true); 
        }
    };    
    @Override
    protected void onDestroy()
	{	
		// The list is emptied and released before the parent's teardown runs.
		if(listOfAnimals != null)
		{
			listOfAnimals.clear(); // Clear list of animals
			listOfAnimals = null;
		}	
		super.onDestroy();
		Log.d(TAG,"onDestroy");
	}
}
