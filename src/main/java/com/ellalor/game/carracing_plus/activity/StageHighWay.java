/*
 * A highway stage that reuses the story activity's loading, scene and update behaviour as is,
 * except that it sets both road margins to 75 before the base scene is built; the other overrides
 * only wrap the superclass calls in debug logging.
 */
package com.ellalor.game.carracing_plus.activity;

import com.ellalor.game.carracing_plus.common.Log;

public class StageHighWay extends ActivityStory {
  private static final String TAG = "StageHighWay";

  /** Called when the Activity is created the first time. */
  @Override
  public void onLoadResources() {
    super.onLoadResources();
    
    Log.d(TAG, "onLoadResources start()");
    
    Log.d(TAG, "onLoadResources end()");
  }
  
  
  @Override
  public org.anddev.andengine.entity.scene.Scene onLoadScene() {
    
    Log.d(TAG, "onLoadScene start()");
    
    // Assigned before super.onLoadScene() runs, so any use of these margins during the base scene
    // setup already sees 75.
    LEFT_MARGIN = 75;
    RIGHT_MARGIN = 75;
    
    super.onLoadScene();
    
    return this.scene;
  }
  
  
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
  public void onResume() {
    Log.d(TAG, "onResume start()");
    
    super.onResume();
    
    Log.d(TAG, "onResume end()");
  }

}
