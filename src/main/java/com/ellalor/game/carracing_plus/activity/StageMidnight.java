/*
 * A night stage built on the story activity, with a scrolling tree background and a darkness
 * overlay that is kept centred on the player's car. onLoadResources loads both textures first and
 * picks the overlay image from the light setting and the car body. onLoadScene then places the car
 * and the overlay by screen height and re-attaches the HUD sprites so they draw above the overlay.
 * During play, updateSpritesPositions and updateCarPosition scroll the trees, while
 * onAccelerometerChanged and updateCarPosition move the overlay sideways with the car.
 */
package com.ellalor.game.carracing_plus.activity;

import com.ellalor.game.carracing_plus.common.Log;
import com.ellalor.game.carracing_plus.data.PREFS;
import com.ellalor.game.carracing_plus.data.SCREEN;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.sensor.accelerometer.AccelerometerData;

public class StageMidnight extends ActivityStory {
  private static final String TAG = "StageTerrain";

  private TextureRegion textureRegionDarkness;
  private Sprite spriteDarkness;
  private TextureRegion textureRegionTree;
  private Sprite spriteTree;

  // create a bitmap texture atlas for sprits
  private BitmapTextureAtlas bitmapTextureAtlasTree;
  private BitmapTextureAtlas bitmapTextureAtlasDarkness;
  
  
  /** Called when the Activity is created the first time. */
  @Override
  public void onLoadResources() {
    super.onLoadResources();

    Log.d(TAG, "onLoadResources start()");
    
    // Set here during resource loading, so both margins are already 70 when onLoadScene runs.
    LEFT_MARGIN = 70;
    RIGHT_MARGIN = 70;
    
    // Create a bitmap texture atlas to handle textures.resized images, textures per bundle
    bitmapTextureAtlasTree = new BitmapTextureAtlas(512, 1024,
        TextureOptions.BILINEAR_PREMULTIPLYALPHA);
    // The tree image is placed at the atlas origin; the 512x1024 atlas must be at least as large
    // as the image.
    textureRegionTree = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
        bitmapTextureAtlasTree, getApplicationContext(), "tree001.png", 0, 0);
    
    bitmapTextureAtlasDarkness = new BitmapTextureAtlas(1024, 1024,
        TextureOptions.BILINEAR_PREMULTIPLYALPHA);
    boolean light = PREFS.getInstance(this).getEquipLight();
    // The darker overlay is used only when no light is equipped and carBodyId is not 9; either
    // condition alone selects dark_brighter.png. Both options go into the same 1024x1024 atlas at
    // (0,0).
    if(!light && carBodyId != 9) {
      textureRegionDarkness = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
          bitmapTextureAtlasDarkness, getApplicationContext(), "darklayer.png", 0, 0);
    } else {
      textureRegionDarkness = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
          bitmapTextureAtlasDarkness, getApplicationContext(), "dark_brighter.png", 0, 0);
    }
    // Both atlases are loaded in one call so the regions above are usable when onLoadScene builds
    // sprites from them.
    mEngine.getTextureManager().loadTextures(bitmapTextureAtlasTree, bitmapTextureAtlasDarkness);

    Log.d(TAG, "onLoadResources end()");
  }

  
  @Override
  public org.anddev.andengine.entity.scene.Scene onLoadScene() {
    super.onLoadScene();

    Log.d(TAG, "onLoadScene start()");
    
    // set background
    spriteTree = new Sprite(0, -CAMERA_HEIGHT, textureRegionTree);
    // The tree sprite starts one camera height above the screen and is scrolled downward by the
    // update methods.
    scene.attachChild(spriteTree);

    // set player car ready
    mCarPosY = CAMERA_HEIGHT - mCarTextureRegion.getHeight() * 1.47f * 1.5f / 1.4f - mHeightOffset * 1.2f;
    // The default car y is CAMERA_HEIGHT minus 1.575 texture heights (1.47*1.5/1.4) minus
    // 1.2*mHeightOffset; for example, height 800, texture 100 and offset 0 give 642.5. The phone
    // branches below may replace it.
    mCar.setPosition(mCarPosX, mCarPosY);
    
    if(mask_visible == 1) {
      spriteMask.setPosition(spriteMask.getX(), mCarPosY);
    }
    
    //set Darkness ready
    float Darkness_posY = 200;
    // On tablets only the overlay's y changes, matched on exact SCREEN.HEIGHT; the +48 tests match
    // heights 976 and 1232, and unmatched heights use 152.
    if(b_ad_tablet ){
       if (SCREEN.HEIGHT == 1024) {
         Darkness_posY = 199;
       } else if ((SCREEN.HEIGHT + 48) == 1024) {
         Darkness_posY = 166.4f;
       } else if (SCREEN.HEIGHT == 1280) {
         Darkness_posY = 149;
       } else if ((SCREEN.HEIGHT + 48) == 1280){
         Darkness_posY = 140;
       } else {
         Darkness_posY = 152;
       } 
    } else {
      // Phones at 854 and 800 place the car higher (2.25 and about 2.14 texture heights) without
      // mHeightOffset; 800 and 480 also raise the overlay by half the car texture height.
      if(SCREEN.HEIGHT == 854) {
        mCarPosY = CAMERA_HEIGHT - mCarTextureRegion.getHeight() * 2.1f * 1.5f / 1.4f;
        mCar.setPosition(mCarPosX, mCarPosY);
      } else if(SCREEN.HEIGHT == 800) {
        mCarPosY = CAMERA_HEIGHT - mCarTextureRegion.getHeight() * 2.0f * 1.5f / 1.4f;
        mCar.setPosition(mCarPosX, mCarPosY);
        Darkness_posY = 200 - mCarTextureRegion.getHeight()*0.5f;
      } else if(SCREEN.HEIGHT == 480) {
        Darkness_posY = 200 - mCarTextureRegion.getHeight()*0.5f;
      }
    }
  	// Runs after the branches so the mask follows the car's final position, shifted left by
  	// mask_offset.
  	if(mask_visible == 1) {
  	  spriteMask.setPosition(mCar.getX() - mask_offset, mCar.getY());
    }
    // x centres the overlay texture on the car (car x minus half the texture width plus half the
    // car width, minus 1), and the sprite is then drawn at twice its size.
    spriteDarkness = new Sprite(mCarPosX - textureRegionDarkness.getWidth() * 0.5f + mCar.getWidth()/2f - 1, Darkness_posY, 
        				  textureRegionDarkness);
    spriteDarkness.setScale(2.0f);
    scene.attachChild(spriteDarkness);
    
    // Detaching and re-attaching each HUD element moves it to the end of the child list, so it
    // draws over the trees and darkness added above.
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
    
    if (car_life) {
      scene.detachChild(sprite_carIcon);
      scene.attachChild(sprite_carIcon);
    }

    return this.scene;
  }

  
  @Override
  public void onAccelerometerChanged(final AccelerometerData pAccelerometerData) {
    super.onAccelerometerChanged(pAccelerometerData);
    // After the base handler moves the car, the overlay is re-centred on the new car x using the
    // same formula as onLoadScene; its y is kept.
    spriteDarkness.setPosition(mCar.getX() - textureRegionDarkness.getWidth() * 0.5f + mCar.getWidth()/2f - 1, spriteDarkness.getY());
  }

  
  @Override
  public void updateSpritesPositions() {
    super.updateSpritesPositions();

    // Pinning y every frame keeps the car at the mCarPosY chosen in onLoadScene.
    mCar.setPosition(mCar.getX(), mCarPosY);
    // shift background image
    spriteTree.setPosition(0, spriteTree.getY() + backgroundSpeed);
    // Trees scroll down by backgroundSpeed and wrap back to -CAMERA_HEIGHT once their top passes
    // twice the camera height; for height 800 that happens past y 1600.
    if (spriteTree.getY() > CAMERA_HEIGHT * 2) {
      spriteTree.setPosition(0, -CAMERA_HEIGHT);
    }
  }
  
  
  @Override
  public void updateCarPosition() {
    super.updateCarPosition();
    
    float tmpPosX = mCar.getX();
    spriteTree.setPosition(0, spriteTree.getY() + backgroundSpeed);
    // This re-centring leaves out the 1-pixel shift used elsewhere, and lowers the overlay's y by
    // 5 on every call.
    spriteDarkness.setPosition(tmpPosX - textureRegionDarkness.getWidth() * 0.5f + mCar.getWidth()/2f, spriteDarkness.getY() - 5);
  }
  

  @Override
  public void onDestroy(){
    scene.detachChild(spriteDarkness);
    // The overlay is removed and its atlas unloaded before the superclass teardown; sources are
    // cleared only if the darkness region was created.
    mEngine.getTextureManager().unloadTextures(bitmapTextureAtlasDarkness);
    if(textureRegionDarkness != null){
      bitmapTextureAtlasDarkness.clearTextureAtlasSources();
    }
    
    super.onDestroy();
    
 }
}
