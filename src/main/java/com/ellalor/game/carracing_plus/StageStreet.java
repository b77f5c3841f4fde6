/*
 * Runs one street race as an AndEngine game activity. The player tilts the device to steer a car
 * up a scrolling road, avoiding enemy cars and picking up coins, gas and healing bottles until the
 * distance counter reaches zero. Setup follows the engine's call order: onLoadEngine sizes the
 * camera to the display, onLoadResources reads course and equipment from shared preferences and
 * loads textures, sounds and font, and onLoadScene builds the sprites and registers a per-frame
 * handler. Tilt events set sideways velocity and forward speed, while each frame
 * updateSpritesPositions scrolls everything, counts distance, burns fuel and tests collisions.
 * Flags shared by the sensor callback, frame handler, timers and dialogs decide which of these
 * run, and a run ends in a lose dialog or in a drive-off followed by a stage-clear dialog.
 */
package com.ellalor.game.carracing_plus;

import com.ellalor.game.carracing_plus.data.Obstacle;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.opengl.GLES10;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ellalor.game.R;
import com.ellalor.game.carracing_plus.common.Const;
import com.ellalor.game.carracing_plus.common.Log;
import com.ellalor.game.carracing_plus.sound.SoundManager;
import com.qwerjk.andengine.entity.sprite.PixelPerfectSprite;
import com.qwerjk.andengine.opengl.texture.region.PixelPerfectTextureRegion;
import com.qwerjk.andengine.opengl.texture.region.PixelPerfectTextureRegionFactory;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

import org.anddev.andengine.audio.music.MusicFactory;
import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.engine.handler.physics.PhysicsHandler;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.engine.options.EngineOptions.ScreenOrientation;
import org.anddev.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.anddev.andengine.entity.particle.ParticleSystem;
import org.anddev.andengine.entity.particle.emitter.CircleOutlineParticleEmitter;
import org.anddev.andengine.entity.particle.initializer.AlphaInitializer;
import org.anddev.andengine.entity.particle.initializer.ColorInitializer;
import org.anddev.andengine.entity.particle.initializer.RotationInitializer;
import org.anddev.andengine.entity.particle.initializer.VelocityInitializer;
import org.anddev.andengine.entity.particle.modifier.AlphaModifier;
import org.anddev.andengine.entity.particle.modifier.ColorModifier;
import org.anddev.andengine.entity.particle.modifier.ExpireModifier;
import org.anddev.andengine.entity.particle.modifier.ScaleModifier;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.scene.Scene.IOnSceneTouchListener;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.util.FPSLogger;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.font.FontFactory;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.view.RenderSurfaceView;
import org.anddev.andengine.sensor.accelerometer.AccelerometerData;
import org.anddev.andengine.sensor.accelerometer.IAccelerometerListener;
import org.anddev.andengine.ui.activity.LayoutGameActivity;
import org.anddev.andengine.util.HorizontalAlign;

public class StageStreet extends LayoutGameActivity implements IAccelerometerListener

{
	
//// Log tag
	private static final String TAG = "StageStreet";
//// Message ID for menu
	private static final int MENU_TRACE = 1;
//// Const
	protected static final int BLUE_CAR = 0;
	/**
	 * BLUE_CAR, WHITE_CAR and YELLOW_CAR are positions in listOfObstacle, not colours.
	 * createObstacles adds the three cars in this order, and ResetPositionObstacles reaches each
	 * car through these indexes, so the add order and these values must stay in step.
	 */
	protected static final int WHITE_CAR = 1;
	protected static final int YELLOW_CAR = 2;
	
////定数宣言
	protected static int CAMERA_WIDTH = 480;
	/**
	 * Static and rewritten by onLoadEngine for some display sizes, so the value carries over to
	 * later instances in the same process. A display that matches none of the cases keeps whatever
	 * an earlier instance set. Most layout positions below are measured from it.
	 */
	protected static int CAMERA_HEIGHT  = 720;
	private static final int BUTTON_WIDTH = 64;
	private static final int BUTTON_HEIGHT = 64 ;
	/**
	 * Distance step for speeding up. Each time mScore passes SPEED_INCREASE_BASE times
	 * mSpeedY_OffSet, the offset grows by one and steering gets faster, so speed-ups come at 5000,
	 * 10000, 15000 and so on.
	 */
	private static final int SPEED_INCREASE_BASE = 5000;
	
	/**
	 * The player car bitmap is scaled to CAR_WIDTH - 16 by CAR_HEIGHT * 3 / 2, that is 48 by 96,
	 * so its region and sprite have that size. The mask atlas is CAR_WIDTH wide and twice
	 * CAR_HEIGHT high.
	 */
	protected static final int CAR_WIDTH = 64;
	protected static final int CAR_HEIGHT = 64;
	
////TEXTURE
	protected BitmapTextureAtlas bitmapTextureAtlasObstaclePurpleCar;
	protected BitmapTextureAtlas bitmapTextureAtlasObstacleGreenCar;
	protected BitmapTextureAtlas bitmapTextureAtlasObstacleYellowCar;
	private BitmapTextureAtlas mAutoParallaxBackgroundTexture;
	private BitmapTextureAtlas mCarTexture;
	private BitmapTextureAtlas particleBitmapTextureAtlas;
	private BitmapTextureAtlas fontTextureScore;
	private BitmapTextureAtlas bitmapTextureAtlasLives;
	private BitmapTextureAtlas bitmapTextureAtlasButtonPause;
	private BitmapTextureAtlas bitmapTextureAtlasClock;
	private BitmapTextureAtlas bitmapTextureAtlasSpeedClock;
	private BitmapTextureAtlas bitmapTextureAtlasShadow;
	private BitmapTextureAtlas bitmapTextureAtlasStartFlag;
	private BitmapTextureAtlas bitmapTextureAtlasFinishFlag;
	private BitmapTextureAtlas bitmapTextureAtlasCoin;
	private BitmapTextureAtlas bitmapTextureAtlasGas;
	private BitmapTextureAtlas bitmapTextureAtlasHealing;
	private BitmapTextureAtlas bitmapTextureAtlasMask;

////TextureRegion
	private TextureRegion textureRegionButtonPause;
	private TextureRegion textureRegionLives;
	private TextureRegion textureRegionSpeedClock;
	private TextureRegion textureRegionClock;
	private TextureRegion textureRegionShadow;
	private TextureRegion textureRegionStartFlag;
	private TextureRegion textureRegionFinishFlag;
	private TextureRegion textureRegionMask;
	
	protected PixelPerfectTextureRegion textureRegionBlueCar;
	protected PixelPerfectTextureRegion textureRegionWhiteCar;
	protected PixelPerfectTextureRegion textureRegionYellowCar;
	
	private TextureRegion particleTextureRegion;
	private PixelPerfectTextureRegion textureCoin;
	private TextureRegion textureGas;
	private TextureRegion textureHealing;

//// Margin of the street
	protected int LEFT_MARGIN = 85;
	/**
	 * The drivable strip runs from LEFT_MARGIN to CAMERA_WIDTH - RIGHT_MARGIN, which is 85 to 395
	 * on the 480-wide camera. With the 48-wide car, its left edge can sit between 85 and 347
	 * before the edge checks clamp it.
	 */
	protected int RIGHT_MARGIN = 85;
	
//// Variables
	private Camera mCamera;
	private RenderSurfaceView renderSurfaceView;
	protected ChangeableText mTextScore;
	protected ChangeableText mTextCoins;
	
	protected Rectangle mTextBG;
		
	/**
	 * True when onLoadEngine takes the tablet path: either the device has no phone radio, or a
	 * debug build sees one of the listed sizes.
	 */
	protected boolean b_ad_tablet = false;
	
	protected SoundManager mSoundManager;

	protected Scene scene;
	
	protected PixelPerfectSprite mCar;
	/**
	 * Forward speed per frame, recomputed from the forward tilt on every accelerometer event.
	 * mScore grows by it each frame, and obstacles move by it, but by at least 5.
	 */
	private float mSpeedY = 5;
	/**
	 * Base added to mSpeedY. It grows by one at each SPEED_INCREASE_BASE step, so the same tilt
	 * gives a higher speed later in the race.
	 */
	protected float mSpeedY_OffSet = 1;
	/**
	 * Converts sideways tilt into horizontal velocity in pixels per second: at the start, a tilt
	 * reading of 2.0 gives 300. It grows by 5 at each speed-up.
	 */
	private float mSpeedX = 150;
	/**
	 * Subtracted from the computed camera height on tablets in onLoadEngine, and again from the
	 * car's starting Y in onLoadScene.
	 */
	protected int mHeightOffset = 0;
	
	protected float mCarPosX;
	protected float mCarPosY;
	protected Sprite spriteButtonPause; 
	
	private Sprite sprite_bg1; 
	private Sprite sprite_bg2; 
	
	protected Sprite spriteLives;
	protected Sprite spriteClock;	
	protected Sprite spriteSpeedClock;
	protected Sprite mShadow;
	private Sprite spriteStartFlag;
	private Sprite spriteFinishFlag;
	protected Sprite spriteCoins;
	private Sprite spriteGas;
	private Sprite spriteHealing;
	protected Sprite spriteMask;
	protected Sprite sprite_carIcon;
	
	/**
	 * Pixels per frame that the road, coins, gas and healing bottles scroll down. While playing it
	 * follows mSpeedY with a floor of 3. A crash or an empty tank forces it to 0, which stops
	 * updateBackground.
	 */
	protected float backgroundSpeed = 0;
	private Font mFont;
	
	protected Obstacle obstacleBlueCar;
	protected Obstacle obstacleWhiteCar;
	protected Obstacle obstacleYellowCar;
	/**
	 * Holds the three enemy cars in blue, white, yellow order. createObstacles fills it,
	 * loadObstacles attaches the cars hidden, and each frame moves, shows and collision-tests
	 * them.
	 */
	protected ArrayList<Obstacle> listOfObstacle = new ArrayList<Obstacle>();
	
	/**
	 * Fuel count shown by the lives image: 3 by default, or 10 with the gasoline equipment. One
	 * bottle burns every Const.MAX_ROAD_OF_GAS of distance, a gas pickup adds one up to 10, and
	 * reaching 0 ends the run.
	 */
	protected int gasBottles = 3;
	
	/**
	 * Set by an obstacle hit or the second edge hit. While it is true, countDownCollision ticks
	 * spawn explosions; runnableRevive clears it.
	 */
	protected boolean isCollide = false;
	
	protected PixelPerfectTextureRegion mCarTextureRegion;
	/**
	 * Texture sources for the intact and the broken car. updateSpritesPositions swaps which one
	 * fills mCarTexture on an edge hit or a heal.
	 */
	BitmapTextureSource carBodyBitmapTextureAtlasSource;
	BitmapTextureSource carBrokenBitmapTextureAtlasSource;
	private Bitmap carBitmap;
	private Bitmap carBrokenBitmap;
	/**
	 * Distance driven so far, increased by mSpeedY each frame. The HUD shows Const.GAME_DISTANCE
	 * minus this value, and reaching GAME_DISTANCE wins the race.
	 */
	private int mScore;
	/**
	 * Rotation of the speed needle in degrees: -89 at rest, at most 88 while driving.
	 */
	private int angle = -89;
	
	private CircleOutlineParticleEmitter particleEmitter;
	protected ParticleSystem mparticleSystem;
	
	/**
	 * Earliest time, in milliseconds, for the next score text refresh. updateSpritesPositions
	 * pushes it 41 ms ahead, so the text is rebuilt at most about 24 times a second.
	 */
	private long mNextUpdate;
	
	private ArrayList<Obstacle> listOfCoins = new ArrayList<Obstacle>();
	/**
	 * Set once the distance goal is reached. From then on, the frame handler drives the car off
	 * the top through updateCarPosition, the accelerometer no longer clamps at the edges, and
	 * countDownCollision's finish no longer shows the lose dialog.
	 */
	private boolean isStopGame = false;
	
	protected PhysicsHandler mPhysicsHandler;
	protected PhysicsHandler mPhysicsHandler_Mask;
	
	protected int mCoins;
	
	private int courseId = 1;
	
	/**
	 * Lets runnableCarCrash play its sound once per contact with a street edge. The accelerometer
	 * callback sets it back to true when the car is clear of both edges.
	 */
	private boolean soundCarCrashFlag = true;
	
	/**
	 * True while the car is under control. A crash, a spent extra life or an empty tank clears it,
	 * which freezes scrolling and makes the accelerometer callback disable the physics handlers
	 * until runnableRevive sets it again.
	 */
	protected boolean playingFlag = true;
	/**
	 * Number of the next fuel step. A bottle burns when mScore reaches tempScore *
	 * Const.MAX_ROAD_OF_GAS, and then this value rises by one.
	 */
	private int tempScore = 1;
	
	/**
	 * Guards the stage-clear dialog. It is set after the first posted runnable shows the dialog,
	 * so later posts from updateCarPosition do nothing, and the frame handler stops the drive-off.
	 */
	private boolean stageCleared = false;
	private Runnable runnableStart = null;
	
	protected Handler handler = new Handler();
	
	/**
	 * b_Start_prepared becomes true when the start delay ends and unlocks steering and scrolling.
	 * b_Start_Sound records that the start sound began. b_Crashing is true for three seconds after
	 * an edge hit; during that time, further edge hits only clamp the car.
	 */
	private boolean b_Start_prepared = false;
	private boolean b_Start_Sound = false;
	private boolean b_Crashing = false;
	
	/**
	 * Starts an explosion at the car. Each run builds a new particle system centred on the car's
	 * current position and attaches it to the scene. mparticleSystem keeps only the newest one,
	 * which runnableRevive later hides. Callers queue it with runOnUpdateThread so the scene
	 * changes on the engine's update thread.
	 */
	protected Runnable runnableDie = new Runnable() {
		public void run() {
			particleEmitter.setCenter(mCar.getX(),mCar.getY());
			// Emits 60 particles per second with at most 100 alive at once; ExpireModifier(1, 1)
			// gives each particle a one-second life.
			mparticleSystem = new ParticleSystem(particleEmitter, 60, 60, 100, particleTextureRegion);
			mparticleSystem.addParticleInitializer(new ColorInitializer(1.0f, 1.0f, 1.0f));
			mparticleSystem.addParticleInitializer(new AlphaInitializer(0));
			// Additive blending (source alpha, one) makes overlapping particles add their colours
			// and brighten.
			mparticleSystem.setBlendFunction(GLES10.GL_SRC_ALPHA, GLES10.GL_ONE);
			mparticleSystem.addParticleInitializer(new VelocityInitializer(-2, 2, -20, -10));
			mparticleSystem.addParticleInitializer(new RotationInitializer(0.0f, 360.0f));
		
			mparticleSystem.addParticleModifier(new ScaleModifier(1.0f, 1.0f, 0, 5));
			mparticleSystem.addParticleModifier(new ColorModifier(1.0f, 1.0f, 0, 0.5f, 0, 0, 0, 3));
			mparticleSystem.addParticleModifier(new ColorModifier(1.0f, 1.0f, 0.5f, 1.0f, 0, 1.0f, 4, 6));
			mparticleSystem.addParticleModifier(new AlphaModifier(0, 1.0f, 0, 1.0f));
			mparticleSystem.addParticleModifier(new AlphaModifier(1.0f, 0, 5, 6));
			mparticleSystem.addParticleModifier(new ExpireModifier(1.0f, 1.0f));
			
			mparticleSystem.setVisible(true);
			scene.attachChild(mparticleSystem);
		}
	};
	
	/**
	 * The accelerometer callback posts this on every event that finds the car at an edge. The flag
	 * makes the crash sound play once per contact rather than on each event.
	 */
	private Runnable runnableCarCrash = new Runnable() {
		public void run() {
		    if (soundCarCrashFlag) {
		    	if (isSoundOn) {
					mSoundManager.playSound(SoundManager.CAR_CRASH, 1);
				}
				soundCarCrashFlag = false;
		    }
		}
	};
	
	/**
	 * Three-second window after an edge hit. onFinish clears b_Crashing, so the next edge contact
	 * counts as a new hit.
	 */
	CountDownTimer countDownCrashing = new CountDownTimer(3000, 1000) {
	     public void onTick(long millisUntilFinished) {
	     }
	     public void onFinish() {
	    	b_Crashing = false;
	     }
	 };
	
	/**
	 * Started by a crash or an empty tank. About once a second it adds an explosion while
	 * isCollide is set; after three seconds onFinish shows the lose dialog, unless the race has
	 * already been won. An empty tank leaves isCollide false, so in that case it only waits and
	 * then shows the dialog.
	 */
	CountDownTimer countDownCollision = new CountDownTimer(3000, 1000) {
	     public void onTick(long millisUntilFinished) {
	         if (isCollide) {
	 			runOnUpdateThread(runnableDie);
	 		}
	     }
	     public void onFinish() {
	    	if (!isStopGame) {
	    		showLoseGameDialog().show();	
	    	}
	     }
	 };
	 
	 
	
	int i = 0;
	
	/**
	 * Set by the pause button and the Back key, and cleared by the Resume and No buttons. While it
	 * is set, the frame handler does nothing and tilt input is ignored.
	 */
	private boolean b_pause_game = false;
	
	boolean restartGame = true;
	
	/** was sound is turn ON **/
	boolean isSoundOn = true;
	
	boolean vibrationDisabled = false;
	
	/** List of position X of obstacle **/
	private float[] listOfPosX = { 100, 180, 260, 340, 300 ,135, 270 };
	
	/** List of position Y of obstacle **/
	private float[] listOfPosY = { 80, 380, 680, 980 };
	
	/**
	 * Fourteen coin X slots and fourteen coin Y slots. Each Y is used as a negative offset above
	 * the top edge, and coins pick their X and Y indexes independently.
	 */
	protected float[] listOfCoinX = { 90, 100,  150, 200,  250, 270,   300, 340, 350, 370,   180, 120, 330, 120};
	protected float[] listOfCoinY = { 50, 100,  150, 200,  250, 300,   350, 400, 450, 500,   550, 600, 700, 750};
	
	/**
	 * Twelve X,Y pairs for the gas and healing bottles. The same index picks both values, so
	 * bottles appear only at these twelve spots, 120 to 790 pixels above the top edge.
	 */
	private float[] listOfGasX = { 130, 170, 220,  290,  320, 360,  300, 360,  200, 100,  360, 100 };
	private float[] listOfGasY = { 120, 170, 220,  320,  370, 420,  470, 520,  570, 620,  720, 790 };
	
	 /**
	  * Edge hits that have not been healed. An edge hit raises it, a healing bottle lowers it from
	  * 1 to 0, and reaching 2 ends the run.
	  */
	 protected int timesCollap = 0;
	 /**
	  * Horizontal shift that centres the mask over the car: half the width difference. For
	  * example, a 64-wide mask over the 48-wide car sits 8 pixels to its left.
	  */
	 protected float mask_offset = 0;
	 /**
	  * 1 when either the stone or the fence mask is equipped. Every use of spriteMask and
	  * mPhysicsHandler_Mask is guarded by this value, because those objects exist only then.
	  */
	 protected int mask_visible = 0;
	 private int fence_mask = 0;
	 /**
	  * 1 when the life equipment is held. The first obstacle hit spends it instead of ending the
	  * run.
	  */
	 protected int car_life = 0;
	 
	 /**
	  * Restores play two seconds after an extra life is spent. It hides every obstacle, which
	  * takes them out of the collision test until the next reset. It restarts music, hides the
	  * explosion and the spare-car icon, restores the flags, and re-enables the physics handlers
	  * that the accelerometer callback turned off.
	  */
	 private Runnable runnableRevive = new Runnable() {
		      public void run()

		      {
		    	  for(int i=0;i<listOfObstacle.size();++i){
		    		  listOfObstacle.get(i).setVisible(false);
		    	  }
		    	  
		    	  if (isSoundOn)
		    		  mSoundManager.playBGInGame();
		    	  mparticleSystem.setVisible(false);
		    	  sprite_carIcon.setVisible(false);
		    	  isCollide = false;
		    	  playingFlag = true;
		    	  mPhysicsHandler.setEnabled(true);
		    	  if(mask_visible == 1)
		    	  mPhysicsHandler_Mask.setEnabled(true);
		      }

	};
 
	   /**
	    * Equipment flags read from shared preferences in onLoadResources, where 1 means equipped.
	    * snow_tire changes how the car image is built.
	    */
	   protected int stone_mask = 0;
	   protected int animal_equipped = 0;
	   protected int snow_tire = 0;
	   
	   /**
	    * Sizes the camera from the display before the engine exists. Width is fixed at 480. Common
	    * phone heights map to fixed camera heights; tablet heights are scaled to a 480-wide view,
	    * minus an offset.
	    */
	   @Override
	   public Engine onLoadEngine()

	   {

			Display display = getWindowManager().getDefaultDisplay(); 
			Log.d(TAG, "width " +  display.getWidth() + " height " +  display.getHeight());
			// Correct height devices
			if (display.getHeight() == 480) {
				// A 480-high display gets a 640 camera height, 800 gets 720, and 854 gets 779. Any
				// other height keeps the current static value.
				CAMERA_HEIGHT = 640;
			} else if (display.getHeight() == 800) {
				CAMERA_HEIGHT = 720;
			} else if (display.getHeight() == 854) {
				CAMERA_HEIGHT = 779;
			}
			
		   // Detect tablet
			TelephonyManager manager = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
			int phoneType = manager.getPhoneType();
			// A device with no phone radio is treated as a tablet. If its height plus 48 is at
			// least 1024 and its width at least 600, it gets a computed height; smaller tablets
			// keep the earlier value but are still flagged.
			if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
				// It's a tablet
				// Correct height devices
				if (display.getHeight() + 48 >= 1024 && display.getWidth() >= 600) {
					if (display.getHeight() + 48 ==1024) {
						mHeightOffset = 45;
					} else {
						mHeightOffset = 36;
					}
					// Integer arithmetic. A 600 by 1024 display gives 1024 * 480 / 600 = 819
					// (truncated), minus offset 36, which is 783. A 600 by 976 display takes
					// offset 45 and gives 780 - 45 = 735.
					CAMERA_HEIGHT = display.getHeight() * 480 / display.getWidth() - mHeightOffset;
					if (display.getHeight() == 1280) {
						// For a height of exactly 1280, a further 26.666668 is subtracted after
						// the integer division. On an 800-wide display, 768 - 36 - 26.67 truncates
						// to 705.
						CAMERA_HEIGHT = (int) (display.getHeight() * 480 / display.getWidth() - mHeightOffset - 26.666668f);
					}
				}
				b_ad_tablet = true;
				Log.i(TAG, "The device is Tablet");
			} else {
				// It's a cell phone
				b_ad_tablet = false;
				Log.i(TAG, "The device is CellPhone");
			}
			// Debug builds force the tablet sizing for 800-wide displays that are 1280 or 1232
			// high, and for 600-wide displays that are 1024 or 976 high, whatever the radio
			// reports.
			if (Log.HAYABUSA_DEBUG_LOG) {
				// Debug builds treat 800x1280 and 600x1024 displays as tablets
				if ((display.getHeight() == 1280 || display.getHeight() + 48 == 1280) && display.getWidth() == 800) {
					b_ad_tablet = true;
					mHeightOffset = 36;
					CAMERA_HEIGHT = display.getHeight() * 480 / display.getWidth() - mHeightOffset;
					if (display.getHeight() == 1280) {
						CAMERA_HEIGHT = (int) (display.getHeight() * 480 / display.getWidth() - mHeightOffset - 26.666668f);
					}
				}
				if ((display.getHeight() == 1024 || display.getHeight() + 48 == 1024) && display.getWidth() == 600) {
					b_ad_tablet = true;
					mHeightOffset = 45;
					CAMERA_HEIGHT = display.getHeight() * 480 / display.getWidth() - mHeightOffset;
				}
			}
		   // The camera spans 0 to CAMERA_WIDTH by 0 to CAMERA_HEIGHT, with Y growing downward.
		   // That is why objects start at negative Y above the screen and move down as speed is
		   // added.
		   mCamera = new Camera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);
		
		   // Portrait, with a ratio policy that scales the surface to fit the screen while keeping
		   // the camera's aspect ratio. Music and sound are enabled for MusicFactory and
		   // SoundManager.
		   final EngineOptions engineOptions = new EngineOptions(true, ScreenOrientation.PORTRAIT, new RatioResolutionPolicy(CAMERA_WIDTH, CAMERA_HEIGHT), mCamera);
		
		   engineOptions.getRenderOptions().disableExtensionVertexBufferObjects();
		
		   engineOptions.setNeedsMusic(true);
		
		   engineOptions.setNeedsSound(true);

	  return new Engine(engineOptions);

	   }

  

	   @Override

	   protected void onResume()

	   {

		   super.onResume();
		   Log.d(TAG, "onResume start()");
		   Log.d(TAG, "onResume end()");

	   }
	   

	   /**
	    * Logs the locale and always returns the same layout. That layout must contain the view
	    * whose id getRenderSurfaceViewID returns.
	    */
	   @Override
	   protected int getLayoutID() {
		   String country = Locale.getDefault().getCountry();
		   Log.i(TAG, "JAPAN = " + Locale.JAPAN.getCountry());
		   Log.i(TAG, "country = " + country);
		   return R.layout.main_adlantis;
	   }
	   
	   @Override
	   protected int getRenderSurfaceViewID(){
		   return R.id.rendersurfaceview;
	   }

	  

	   /**
	    * Reads settings from default shared preferences, then creates every texture atlas, the car
	    * images, sounds and font, and loads the atlases. onLoadScene relies on every region set
	    * here. Which atlases exist depends on the course and equipment: course 4 has no flags,
	    * courses 4 and 7 have no enemy cars, and the mask exists only when equipped.
	    */
	   @Override

	   public void onLoadResources()

	   {
		   // Get all SharedPreferences for application
		   SharedPreferences sharePrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		   Log.i(TAG, "gas Bottles = " + gasBottles);

//// Get all variables from SharedPreferences

		   isSoundOn = sharePrefs.getBoolean("sound_is_on", true);
		   
		   // Equipment flags are stored as ints, with 1 meaning equipped. mask_visible follows
		   // from the two mask kinds.
		   fence_mask = sharePrefs.getInt("mask_equipment", 0);
		   car_life = sharePrefs.getInt("life_equipment", 0);
		   stone_mask = sharePrefs.getInt("rock_equipment", 0);
		   animal_equipped = sharePrefs.getInt("animal_equipment", 0);
		   snow_tire = sharePrefs.getInt("snow_equipment", 0);

		   if (stone_mask == 1 || fence_mask == 1) mask_visible = 1;
		   
		   // With the gasoline equipment the run starts with 10 bottles, the most the lives images
		   // show; otherwise the field default of 3 stays.
		   if(sharePrefs.getInt("gasoline_equipment", 0) == 1)
		   {
			   gasBottles = 10;
		   }
		   
///// Check if we have enough gas to accelerate (at least 1 bottle)

		   if (gasBottles > 0)

		   {

			   BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
			   PixelPerfectTextureRegionFactory.setAssetBasePath("gfx/");

			   mAutoParallaxBackgroundTexture = new BitmapTextureAtlas(512, 1024, TextureOptions.DEFAULT);

			   SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

			   // course_id is 1-based. It picks Const.mThumbOfStreetIds[courseId - 1] as the road
			   // image and switches the course-specific features below on or off.
			   courseId = sharedPrefs.getInt("course_id",1);
			   Log.d(TAG, "courseId = " + courseId);

			   mParallaxLayerBackground = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mAutoParallaxBackgroundTexture, getApplicationContext(), Const.mThumbOfStreetIds[courseId-1],0,0);

			   bitmapTextureAtlasLives = new BitmapTextureAtlas(128, 64,TextureOptions.BILINEAR_PREMULTIPLYALPHA);

			   // The lives image matches the starting fuel. Counts 2 to 10 have their own files;
			   // anything else falls back to lives_01.
			   switch (gasBottles) {
			   case 2:
				   textureRegionLives = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bitmapTextureAtlasLives, getApplicationContext(), "lives_02.png",0,0); 
				   break;
			   case 3:
				   textureRegionLives = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bitmapTextureAtlasLives, getApplicationContext(), "lives_03.png",0,0); 
				   break;
			   case 4:
				   textureRegionLives = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bitmapTextureAtlasLives, getApplicationContext(), "lives_04.png",0,0); 
				   break;
			   case 5:
				   textureRegionLives = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bitmapTextureAtlasLives, getApplicationContext(), "lives_05.png",0,0); 
				   break;
			   case 6:
				   textureRegionLives = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bitmapTextureAtlasLives, getApplicationContext(), "lives_06.png",0,0); 
				   break;
			   case 7:
				   textureRegionLives = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bitmapTextureAtlasLives, getApplicationContext(), "lives_07.png",0,0); 
				   break;
			   case 8:
				   textureRegionLives = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bitmapTextureAtlasLives, getApplicationContext(), "lives_08.png",0,0); 
				   break;
			   case 9:
				   textureRegionLives = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bitmapTextureAtlasLives, getApplicationContext(), "lives_09.png",0,0); 
				   break;
			   case 10:
				   textureRegionLives = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bitmapTextureAtlasLives, getApplicationContext(), "lives_10.png",0,0);				   
				   break;
			   default :
				   textureRegionLives = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bitmapTextureAtlasLives, getApplicationContext(), "lives_01.png",0,0); 
				   break;
			   }

////pauseButton

			   bitmapTextureAtlasButtonPause = new BitmapTextureAtlas(BUTTON_WIDTH,BUTTON_HEIGHT,TextureOptions.BILINEAR_PREMULTIPLYALPHA);

			   textureRegionButtonPause = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bitmapTextureAtlasButtonPause, getApplicationContext(), "pause_icon.png",0,0); 

			   
			   
////SpeedClock

			   bitmapTextureAtlasSpeedClock = new BitmapTextureAtlas(16,256,TextureOptions.BILINEAR_PREMULTIPLYALPHA);

			   textureRegionSpeedClock = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bitmapTextureAtlasSpeedClock, getApplicationContext(), "speedbar.png",0,0); 

				
			   
////Clock

			   bitmapTextureAtlasClock = new BitmapTextureAtlas(512,128,TextureOptions.BILINEAR_PREMULTIPLYALPHA);

			   textureRegionClock = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bitmapTextureAtlasClock, getApplicationContext(), "clock.png",0,0); 

////Shadow

			   bitmapTextureAtlasShadow = new BitmapTextureAtlas(512,128,TextureOptions.BILINEAR_PREMULTIPLYALPHA);

			   textureRegionShadow = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bitmapTextureAtlasShadow, getApplicationContext(), "shadow.png",0,0); 

////StartFlag
			   
			   if (courseId != 4) {

				   bitmapTextureAtlasStartFlag = new BitmapTextureAtlas(512,512,TextureOptions.BILINEAR_PREMULTIPLYALPHA);

				   textureRegionStartFlag = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bitmapTextureAtlasStartFlag, getApplicationContext(), "start.png",0,0); 

////FinishFlag

				   bitmapTextureAtlasFinishFlag = new BitmapTextureAtlas(512,512,TextureOptions.BILINEAR_PREMULTIPLYALPHA);

				   textureRegionFinishFlag = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bitmapTextureAtlasFinishFlag, getApplicationContext(), "finished.png", 0, 0); 

			   }

////Mask
			   if(mask_visible == 1){

				   bitmapTextureAtlasMask = new BitmapTextureAtlas(CAR_WIDTH,CAR_HEIGHT*2,TextureOptions.BILINEAR_PREMULTIPLYALPHA);
				   // With both masks equipped, mask_plus is used; with one, that mask's own image.
				   // mask_visible guarantees that one of the three branches is taken.
				   if(stone_mask == 1 && fence_mask == 1)
					   textureRegionMask = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bitmapTextureAtlasMask, getApplicationContext(), "mask_plus.png",0,0);		   
				   else if(stone_mask == 1)
					   textureRegionMask = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bitmapTextureAtlasMask, getApplicationContext(), "mask_stone.png",0,0);		   
				   else if(fence_mask == 1)
					   textureRegionMask = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bitmapTextureAtlasMask, getApplicationContext(), "mask.png",0,0);   

			   }
////Coins

			   bitmapTextureAtlasCoin = new BitmapTextureAtlas(64,64,TextureOptions.NEAREST_PREMULTIPLYALPHA);

			   textureCoin = PixelPerfectTextureRegionFactory.createFromAsset(bitmapTextureAtlasCoin, getApplicationContext(), "coin.png", 0, 0); 

//// Gas bottle

			   bitmapTextureAtlasGas = new BitmapTextureAtlas(64,64,TextureOptions.NEAREST_PREMULTIPLYALPHA);

			   textureGas = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bitmapTextureAtlasGas, getApplicationContext(), "gas.png", 0, 0); 

////Healing bottle

			   bitmapTextureAtlasHealing = new BitmapTextureAtlas(64,64,TextureOptions.NEAREST_PREMULTIPLYALPHA);

			   textureHealing = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bitmapTextureAtlasHealing, getApplicationContext(), "healing.png", 0, 0); 

////Car
		
		       mCarTexture = new BitmapTextureAtlas(128, 128, TextureOptions.NEAREST_PREMULTIPLYALPHA);

			   // current_car_tuneup_pos indexes Const.mListCar for the body image, with a default
			   // of 1.
			   int carBodyId = sharedPrefs.getInt("current_car_tuneup_pos", 1);
			   
			   Bitmap temp_car, copy_car,copy_car_body, temp_car_body;
			   
			   // With snow tires, the tire image is the base and the body is drawn over it, so the
			   // tires show only where the body leaves them uncovered. The copies are mutable
			   // ARGB_8888 so a Canvas can draw into them.
			   if(snow_tire == 1)
			   {
				  
				   temp_car = BitmapFactory.decodeResource(getResources(), R.drawable.tire_snow);

				   copy_car = temp_car.copy(Bitmap.Config.ARGB_8888, true);
		
				   temp_car_body = BitmapFactory.decodeResource(getResources(), Const.mListCar[carBodyId]);

				   copy_car_body = temp_car_body.copy(Bitmap.Config.ARGB_8888, true);
		
				   Canvas carTireCanvas = new Canvas(copy_car);

				   carTireCanvas.drawBitmap(copy_car_body, 0, 0, null);

				   // carBitmap is scaled from copy_car here, before the broken overlay is drawn
				   // onto copy_car below, so it holds the intact car.
				   carBitmap = Bitmap.createScaledBitmap(copy_car, CAR_WIDTH-16, CAR_HEIGHT*3/2, true);
	
			   }
			   else
			   {
				   carBitmap = BitmapFactory.decodeResource(getResources(), Const.mListCar[carBodyId]);

				   // copy_car is a mutable copy of the body, kept as the base for the broken
				   // image, while carBitmap is scaled from the original decode.
				   copy_car = carBitmap.copy(Bitmap.Config.ARGB_8888, true);

				   carBitmap = Bitmap.createScaledBitmap(carBitmap, CAR_WIDTH-16, CAR_HEIGHT*3/2, true);
			   }

			   carBodyBitmapTextureAtlasSource = new BitmapTextureSource(carBitmap);

			   Bitmap temp = BitmapFactory.decodeResource(getResources(), R.drawable.broken01);

			   Bitmap copy1 = temp.copy(Bitmap.Config.ARGB_8888, true);

		
			   // The broken overlay is drawn over copy_car, so the broken car keeps the same body
			   // and, with snow tires, the same tires. It is scaled to the same 48 by 96 as the
			   // intact car, so the two can swap in one atlas.
			   Canvas carBrokenCanvas = new Canvas(copy_car);

			   carBrokenCanvas.drawBitmap(copy1, 0, 0, null);

			   carBrokenBitmap = Bitmap.createScaledBitmap(copy_car, CAR_WIDTH-16, CAR_HEIGHT*3/2, true);

			   carBrokenBitmapTextureAtlasSource = new BitmapTextureSource(carBrokenBitmap);

			   // The car region starts with the intact image at (0, 0) of mCarTexture. Later swaps
			   // clear the atlas and place another source at the same spot, so this region, and
			   // mCar with it, shows the new image.
			   mCarTextureRegion = PixelPerfectTextureRegionFactory.createFromSource(mCarTexture, carBodyBitmapTextureAtlasSource,0, 0);
			   
////Cars

			   if (courseId != 4 && courseId != 7) {
				   
				   // Enemy car atlases are created only on courses other than 4 and 7; on those
				   // two courses the three car regions stay null.
				   bitmapTextureAtlasObstaclePurpleCar = new BitmapTextureAtlas(64, 128, TextureOptions.NEAREST_PREMULTIPLYALPHA);

				   textureRegionBlueCar = PixelPerfectTextureRegionFactory.createFromAsset(bitmapTextureAtlasObstaclePurpleCar, getApplicationContext(), "enemy_car01.png", 0, 0); 

				   bitmapTextureAtlasObstacleGreenCar = new BitmapTextureAtlas(64, 128, TextureOptions.NEAREST_PREMULTIPLYALPHA);

				   textureRegionWhiteCar = PixelPerfectTextureRegionFactory.createFromAsset(bitmapTextureAtlasObstacleGreenCar, getApplicationContext(), "enemy_car02.png", 0, 0); 

				   bitmapTextureAtlasObstacleYellowCar = new BitmapTextureAtlas(64, 128, TextureOptions.NEAREST_PREMULTIPLYALPHA);

				   textureRegionYellowCar = PixelPerfectTextureRegionFactory.createFromAsset(bitmapTextureAtlasObstacleYellowCar, getApplicationContext(), "enemy_car03.png", 0, 0); 

			   }
			   
			    
			   
////particle
		
			   particleBitmapTextureAtlas = new BitmapTextureAtlas(32, 32, TextureOptions.BILINEAR_PREMULTIPLYALPHA);

			   particleTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(particleBitmapTextureAtlas, this, "particle_fire.png", 0, 0); 

			   // The emitter starts at (240, 0) with a radius of 30. runnableDie moves it onto the
			   // car before each burst.
			   particleEmitter = new CircleOutlineParticleEmitter((CAMERA_WIDTH * 0.5f), 0, 30.0f);

							
////Sound
	
			   MusicFactory.setAssetBasePath("mfx/");

			   mSoundManager = new SoundManager();

			   SoundManager.getInstance();

			   mSoundManager.initSounds(this);

			   mSoundManager.loadSounds();

			   mSoundManager.initBGInGame();
			
////font

			   FontFactory.setAssetBasePath("font/");

			   fontTextureScore = new BitmapTextureAtlas(256, 64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);

			   mFont = FontFactory.createFromAsset(fontTextureScore, this, "electric.ttf", 30, true, Color.BLACK);

			   // Registers the font with the engine's font manager; mTextScore and mTextCoins draw
			   // with it.
			   mEngine.getFontManager().loadFont(mFont);

////Load Textures

			   mEngine.getTextureManager().loadTextures(mAutoParallaxBackgroundTexture, mCarTexture, particleBitmapTextureAtlas, fontTextureScore, bitmapTextureAtlasLives, bitmapTextureAtlasButtonPause, bitmapTextureAtlasClock, bitmapTextureAtlasSpeedClock, bitmapTextureAtlasShadow, bitmapTextureAtlasCoin, bitmapTextureAtlasGas, bitmapTextureAtlasHealing);
						

			   // These loads repeat the creation conditions above, so only atlases that were
			   // created are passed to the texture manager.
			   if (courseId != 4 && courseId != 7) {

				   mEngine.getTextureManager().loadTextures(bitmapTextureAtlasObstaclePurpleCar, bitmapTextureAtlasObstacleGreenCar, bitmapTextureAtlasObstacleYellowCar);

			   }
			   
			   if (courseId != 4) {

				   mEngine.getTextureManager().loadTextures(bitmapTextureAtlasStartFlag, bitmapTextureAtlasFinishFlag);

			   }

			   if(mask_visible == 1)
				   mEngine.getTextureManager().loadTextures(bitmapTextureAtlasMask);

		   }

	   }

  

	   /**
	    * Builds the scene in drawing order: children attached first are drawn underneath. The road
	    * goes first, then the car, then pickups and obstacles, and the HUD last. It also registers
	    * the per-frame handler that runs the start sequence, the race and the drive-off.
	    */
	   @Override

	   public Scene onLoadScene()

	   {

		   Log.i(TAG, "onLoadScene Start");
		   if (Log.HAYABUSA_DEBUG_LOG) mEngine.registerUpdateHandler(new FPSLogger());

		   this.scene = new Scene();
		   isCollide = false;

		   this.createBackground();

		   // Centres the car: 480 / 2 - 48 / 2 = 216. Its Y sits two car heights above the bottom,
		   // minus mHeightOffset; on a 720 camera that is 720 - 192 = 528. The edge clamps reuse
		   // mCarPosY.
		   mCarPosX = (((CAMERA_WIDTH * 0.5f) - mCarTextureRegion.getWidth() * 0.5f));
		   mCarPosY = CAMERA_HEIGHT - mCarTextureRegion.getHeight() * 2 - mHeightOffset;

		   mCar = new PixelPerfectSprite(mCarPosX, mCarPosY, mCarTextureRegion);

		   scene.attachChild(mCar);

		   // The physics handler moves the car by the velocity that the accelerometer callback
		   // sets. A second handler moves the mask the same way, so the two stay aligned.
		   mPhysicsHandler = new PhysicsHandler(mCar);
		   mCar.registerUpdateHandler(mPhysicsHandler);

		   this.scene.registerUpdateHandler(new IUpdateHandler() {

			   public void reset() {
			   }

			   @Override
			   public void onUpdate(float pSecondsElapsed) {
				   // runnableStart is built and posted only on the first frame. Its 2.5 s delay is
				   // the start countdown. Until it runs, tilt input is ignored and the start flag
				   // rises.
				   if (runnableStart == null) {
					   runnableStart = new Runnable(){
						   public void run() {
							   b_Start_prepared  = true;

							   if(isSoundOn){	
								   mSoundManager.playBGInGame();
							   }
						   }
					   };


					   handler.postDelayed(runnableStart, 2500);
				   }
				   // Frame routing. Paused frames do nothing. Before the start delay ends, or
				   // after the finish, the start sound is retried until playSound returns a
				   // nonzero id; after that, a finished race drives off through updateCarPosition
				   // until stageCleared is set. Otherwise updateSpritesPositions runs the race.
				   if (!b_pause_game) {
					   if ( isStopGame || !b_Start_prepared) {
						   if (!b_Start_Sound && isSoundOn) {
							   int temp_index = mSoundManager.playSound(SoundManager.CAR_START, 1);
							   if (temp_index != 0) {
								   b_Start_Sound = true;
							   }
						   } else {
							   if (isStopGame && !stageCleared) {
								   updateCarPosition();
							   }
						   }
					   } else  {
						   updateSpritesPositions();	
					   }

					   // The courseId test comes first, so course 4, which has no flag sprite,
					   // never reads it. The flag climbs 5 pixels a frame during the countdown and
					   // is hidden once the countdown ends.
					   if (courseId != 4 && spriteStartFlag.getY() > -CAMERA_HEIGHT) {
						   if (!b_Start_prepared) {
							   spriteStartFlag.setPosition(spriteStartFlag.getX(), spriteStartFlag.getY() - 5);
						   } else {
							   if (spriteStartFlag.isVisible()) {
								   spriteStartFlag.setVisible(false);
							   }
						   }
					   }
				   }
			   }
		   });

		   
		   // Coins are created, attached hidden, and then placed; ResetPositionCoins makes some of
		   // them visible at random slots above the screen.
		   this.createCoins();

		   this.loadCoins();

		   this.ResetPositionCoins();

		   
		   
		   this.loadGas();

		  
		   

		   this.loadHealings();

		   
		   
		   // The same three steps for the enemy cars; ResetPositionObstacles shows one to three of
		   // them.
		   this.createObstacles();

		   this.loadObstacles();

		   this.ResetPositionObstacles();

		   
		   // Pause button at the top right, two pixels from the edge. Touching it shows the resume
		   // dialog and sets b_pause_game; returning false reports the touch as not handled.
		   spriteButtonPause = new Sprite(CAMERA_WIDTH - (BUTTON_WIDTH + 2), 10, textureRegionButtonPause) {

			   @Override
			   public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY)

			   {
				   if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {

					   showResumeGameDialog().show();
					   b_pause_game = true;

				   }

				   return false;

			   }
		   };
		   
 		   
		   scene.attachChild(spriteButtonPause);

		   scene.registerTouchArea(spriteButtonPause);

		   spriteClock = new Sprite(0, CAMERA_HEIGHT - 74, textureRegionClock);

		   scene.attachChild(spriteClock);

		   	//// Set rotation

		   spriteSpeedClock = new Sprite((float)(CAMERA_WIDTH * 0.5 - 6), CAMERA_HEIGHT - 60, textureRegionSpeedClock);

		   // The needle starts at -89 degrees. Once the race starts, the accelerometer callback
		   // rotates it between -45 and 88.
		   angle = -89;

		   spriteSpeedClock.setRotation(angle);

		   scene.attachChild(spriteSpeedClock);
		   
		   mShadow = new Sprite(0, CAMERA_HEIGHT - 74, textureRegionShadow);

		   scene.attachChild(mShadow);

		   if (courseId != 4) {
		
			   // The start flag begins a third of the way down the screen and rises. The finish
			   // flag is placed above the screen but is attached only when the distance goal is
			   // reached.
			   spriteStartFlag = new Sprite(0, CAMERA_HEIGHT / 3, textureRegionStartFlag);

			   scene.attachChild(spriteStartFlag);
		
			   spriteFinishFlag = new Sprite(0, -CAMERA_HEIGHT / 3, textureRegionFinishFlag);
			   
		   }
		   
		   if(mask_visible == 1)
		   {
				mask_offset = (textureRegionMask.getWidth() - mCarTextureRegion.getWidth()) / 2;
				spriteMask = new Sprite(mCarPosX - mask_offset, mCarPosY, textureRegionMask);
				
				scene.attachChild(spriteMask);

				mPhysicsHandler_Mask = new PhysicsHandler(spriteMask);
				spriteMask.registerUpdateHandler(mPhysicsHandler_Mask);
		   }
		   
		   if(car_life == 1)
		   {
			   // Spare-car icon on the left at 70% size, shown while the extra life is unused;
			   // runnableRevive hides it.
			   sprite_carIcon = new Sprite(14, CAMERA_HEIGHT * 0.1f, mCarTextureRegion);
			   sprite_carIcon.setScale(0.7f);
			   scene.attachChild(sprite_carIcon);
		   }
		   

		   

		   spriteLives = new Sprite(CAMERA_WIDTH - 130, CAMERA_HEIGHT - 22, textureRegionLives);

		   scene.attachChild(spriteLives);
		   
		   spriteCoins = new Sprite(CAMERA_WIDTH / 20, CAMERA_HEIGHT - 33, textureCoin);
		   
		   spriteCoins.setScale(0.75f);

		   scene.attachChild(spriteCoins);
		   
		   SharedPreferences sharePrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		   mCoins = sharePrefs.getInt("total_coins", 0);
		   
		   final float offset = 2;
		   // The coin count starts from the saved total, so coins collected in this run add to it;
		   // onPauseGame writes mCoins back.
		   mTextCoins = new ChangeableText(CAMERA_WIDTH / 20 + spriteCoins.getWidth() + offset, CAMERA_HEIGHT - 31, this.mFont, Integer.toString(mCoins) , HorizontalAlign.CENTER, 10);
		   this.scene.attachChild(mTextCoins);
		
		   // The score text starts at the full distance, with room for 10 characters. mTextBG is
		   // attached before it, so it is drawn behind, and is sized 8 wider and 2 taller than the
		   // text.
		   mTextScore = new ChangeableText(3.0f + 2.0f, 25.6f, this.mFont, Integer.toString(Const.GAME_DISTANCE), HorizontalAlign.CENTER, 10);
		  
		   mTextBG = new Rectangle(3.0f,24.6f,mTextScore.getWidth()+8, mTextScore.getHeight()+2);
	
		   this.scene.attachChild(mTextBG);
		   
		   this.scene.attachChild(mTextScore);

		   this.scene.setOnSceneTouchListener(new IOnSceneTouchListener() {

			   @Override

			   public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent)
			   {
				   
				   switch (pSceneTouchEvent.getAction()) {

				   default:

					   break;

				   }

				   return false;
			   }

		   });

		   renderSurfaceView = (RenderSurfaceView) findViewById(R.id.rendersurfaceview);

		   renderSurfaceView.setOnLongClickListener(new View.OnLongClickListener() {

			   @Override
			   public boolean onLongClick(View v)
			   {
				   return false;
			   }

		   });
		   
		   // Scrolling stays still until the first accelerometer event after the start delay.
		   // Because mNextUpdate is the current time, the first score refresh can happen at once.
		   backgroundSpeed = 0;
		   mNextUpdate = System.currentTimeMillis() ;

		   return this.scene;

	   }

  

	   @Override

	   public void onLoadComplete()

	   {

	  

	   }
  

	   /**
	    * Acts only after the start delay and while the game is not paused. While the car is under
	    * control, sideways tilt sets horizontal velocity, the position is clamped to the road, and
	    * forward tilt sets the needle, mSpeedY and backgroundSpeed. Out of control, it disables
	    * the physics handlers so the car stops.
	    */
	   @Override
	   public void onAccelerometerChanged(AccelerometerData pAccelerometerData)
	   {

		   if (!b_pause_game && b_Start_prepared) {
			   if (playingFlag)
			   {
				   // Dead zone of ±0.3: a weaker tilt stops sideways motion. Moving right is
				   // allowed only while the car's X is at most 395, and moving left only while it
				   // is at least 85; otherwise no new velocity is set and the clamps below hold
				   // the car.
				   if (pAccelerometerData.getX() >= 0.3f) {

					   if (mCar.getX() <= CAMERA_WIDTH - RIGHT_MARGIN) {

						   mPhysicsHandler.setVelocity(pAccelerometerData.getX() * mSpeedX,0);
						   if(mask_visible == 1)
							   mPhysicsHandler_Mask.setVelocity(pAccelerometerData.getX() * mSpeedX,0);
						   

					   }

				   } else if (pAccelerometerData.getX() <= -0.3f) {

					   if (mCar.getX() >= LEFT_MARGIN) {

						   mPhysicsHandler.setVelocity(pAccelerometerData.getX() * mSpeedX ,0);
						   if(mask_visible == 1)
							   mPhysicsHandler_Mask.setVelocity(pAccelerometerData.getX() * mSpeedX,0);

					   }

				   } else {

					   mPhysicsHandler.setVelocity(0, 0);
					   if(mask_visible == 1)
						   mPhysicsHandler_Mask.setVelocity(0,0);

				   }

				   ////Check to see if we haven't left the street
				   // Not in the drive-off after the finish, where the car leaves upward.

				   if (!isStopGame && mCar.getX() <= LEFT_MARGIN) {

					   // Pins the car to the left edge at its fixed Y and posts the crash sound.
					   // The frame handler counts a hit only when it finds X below LEFT_MARGIN,
					   // which can happen when the physics handler moves the car between sensor
					   // events.
					   mCar.setPosition(LEFT_MARGIN,mCarPosY);
					   if(mask_visible == 1)
						   spriteMask.setPosition(mCar.getX()-mask_offset, mCar.getY());

					   handler.post(runnableCarCrash);

				   } else if (!isStopGame && mCar.getX() + mCar.getWidth() >= CAMERA_WIDTH - RIGHT_MARGIN) {

					   mCar.setPosition(CAMERA_WIDTH - RIGHT_MARGIN - mCar.getWidth(),	mCarPosY);
					   if(mask_visible == 1)
					   		spriteMask.setPosition(mCar.getX()-mask_offset, mCar.getY());

					   handler.post(runnableCarCrash);

				   } else {
					   soundCarCrashFlag = true;

				   }
				   
				   
				    // Forward tilt: tmp = 10 - Y, clamped to 0..8. A Y reading of 10 or more gives
				    // 0; a reading of 2 or less gives 8.
				    float tmp = pAccelerometerData.getY();
					tmp = 10.0f - tmp;
					if (tmp < 0) tmp = 0;
					if (tmp > 8.0f) tmp = 8.0f;

					// Worked numbers: tmp 0 gives -45 degrees, tmp 4 gives 22, and tmp 8 gives 90,
					// which the next line caps at 88.
					angle = (int) (-45.0  + tmp * 16.875);
					
					if (angle >= 89) angle = 88;

					spriteSpeedClock.setRotation(angle);
	
					// mSpeedY = offset + tmp * 0.9375. At offset 1, tmp 8 gives 8.5 and a
					// backgroundSpeed of 8.5 / 2 + 1 = 5.25. tmp 0 gives 1 and a background speed
					// of 1.5, which is raised to the floor of 3.
					mSpeedY = (float) (mSpeedY_OffSet + tmp * 1.875 / 2.0);
					backgroundSpeed = mSpeedY / 2 + 1;
					if (backgroundSpeed < 3) {
						backgroundSpeed = 3;
					}
					if (!playingFlag) {
						backgroundSpeed = 0;
					}
			   }

			   else
			   {

				   mPhysicsHandler.setEnabled(false);

				   if(mask_visible == 1)
					   mPhysicsHandler_Mask.setEnabled(false);

			   }
		   }


	   }
  

	   @Override

	   public void onResumeGame()

	   {

		   super.onResumeGame();

		   // The music restarts on resume only after the start countdown. Before that,
		   // runnableStart starts it.
		   if(isSoundOn && b_Start_prepared)

			   mSoundManager.playBGInGame();

		   this.enableAccelerometerSensor(this);
	  
	   }

  

	   /**
	    * Pauses music and the sensor, then saves the coin total so collected coins are kept when
	    * the activity goes to the background; commit writes synchronously.
	    */
	   @Override

	   public void onPauseGame()

	   {

		   super.onPauseGame();

		   if(isSoundOn)

			   mSoundManager.pauseBGInGame();
		   
		   this.disableAccelerometerSensor();

		   SharedPreferences sharePrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		   SharedPreferences.Editor editor = sharePrefs.edit();

		   editor.putInt("total_coins",mCoins);

		   editor.commit();

	   }

  

	   /**
	    * Tears down in order. First it removes pending handler callbacks and cancels the collision
	    * timer, so the lose dialog does not appear afterwards. Then it clears the scene's children
	    * and handlers, unloads textures and clears their sources, and recycles the car bitmaps.
	    * Finally it releases sound, empties the obstacle and coin lists, and unbinds the view
	    * hierarchy's drawables.
	    */
	   @Override
	   protected void onDestroy(){
		   super.onDestroy();
		

		   Log.d(TAG, "onDestroy");
		   
		   
		   handler.removeCallbacks(runnableStart);
		   handler.removeCallbacks(runnableDie);
		   handler.removeCallbacks(runnableCarCrash);
		   handler.removeCallbacks(runnableRevive);
		   


		   if(countDownCollision!=null) {
			   
			   countDownCollision.cancel();
			   
		   }
    	      
		 
		   
		   if(scene!=null){
			 
		    
			   scene.clearChildScene();
		    
		    
			   scene.clearUpdateHandlers();
		    
		    
			   scene.detachChildren();
		    
		    

		   }
		   
		   
			// Atlases are unloaded from the texture manager before their sources are cleared. The
			// flag atlases exist only when courseId is not 4.
			mEngine.getTextureManager().unloadTextures(mAutoParallaxBackgroundTexture);
			mEngine.getTextureManager().unloadTextures(mCarTexture);
			mEngine.getTextureManager().unloadTextures(bitmapTextureAtlasObstaclePurpleCar);
			mEngine.getTextureManager().unloadTextures(bitmapTextureAtlasObstacleGreenCar);
			mEngine.getTextureManager().unloadTextures(bitmapTextureAtlasObstacleYellowCar);
			mEngine.getTextureManager().unloadTextures(particleBitmapTextureAtlas);
			mEngine.getTextureManager().unloadTextures(fontTextureScore);
			mEngine.getTextureManager().unloadTextures(bitmapTextureAtlasLives);
			mEngine.getTextureManager().unloadTextures(bitmapTextureAtlasButtonPause);
			mEngine.getTextureManager().unloadTextures(bitmapTextureAtlasClock);
			mEngine.getTextureManager().unloadTextures(bitmapTextureAtlasSpeedClock);
			mEngine.getTextureManager().unloadTextures(bitmapTextureAtlasShadow);
			mEngine.getTextureManager().unloadTextures(bitmapTextureAtlasCoin);
			mEngine.getTextureManager().unloadTextures(bitmapTextureAtlasGas);
			mEngine.getTextureManager().unloadTextures(bitmapTextureAtlasHealing);


			if (courseId != 4) {
				mEngine.getTextureManager().unloadTextures(bitmapTextureAtlasStartFlag);
				mEngine.getTextureManager().unloadTextures(bitmapTextureAtlasFinishFlag);
			}

			if (mAutoParallaxBackgroundTexture != null) {
			mAutoParallaxBackgroundTexture.clearTextureAtlasSources();
			}
			if (mCarTexture != null) {
			mCarTexture.clearTextureAtlasSources();
			}
			if (bitmapTextureAtlasObstaclePurpleCar != null) {
			bitmapTextureAtlasObstaclePurpleCar.clearTextureAtlasSources();
			}
			if (bitmapTextureAtlasObstacleGreenCar != null) {
			bitmapTextureAtlasObstacleGreenCar.clearTextureAtlasSources();
			}
			if (bitmapTextureAtlasObstacleYellowCar != null) {
			bitmapTextureAtlasObstacleYellowCar.clearTextureAtlasSources();
			}
			if (particleBitmapTextureAtlas != null) {
			particleBitmapTextureAtlas.clearTextureAtlasSources();
			}
			if (fontTextureScore != null) {
			fontTextureScore.clearTextureAtlasSources();
			}
			if (bitmapTextureAtlasLives != null) {
			bitmapTextureAtlasLives.clearTextureAtlasSources();
			}
			if (bitmapTextureAtlasButtonPause != null) {
			bitmapTextureAtlasButtonPause.clearTextureAtlasSources();
			}
			if (bitmapTextureAtlasClock != null) {
			bitmapTextureAtlasClock.clearTextureAtlasSources();
			}
			if (bitmapTextureAtlasSpeedClock != null) {
			bitmapTextureAtlasSpeedClock.clearTextureAtlasSources();
			}
			if (bitmapTextureAtlasShadow != null) {
			bitmapTextureAtlasShadow.clearTextureAtlasSources();
			}
			if (bitmapTextureAtlasStartFlag != null) {
			bitmapTextureAtlasStartFlag.clearTextureAtlasSources();
			}
			if (bitmapTextureAtlasFinishFlag != null) {
			bitmapTextureAtlasFinishFlag.clearTextureAtlasSources();
			}
			if (bitmapTextureAtlasCoin != null) {
			bitmapTextureAtlasCoin.clearTextureAtlasSources();
			}
			if (bitmapTextureAtlasGas != null) {
			bitmapTextureAtlasGas.clearTextureAtlasSources();
			}
			if (bitmapTextureAtlasHealing != null) {
			bitmapTextureAtlasHealing.clearTextureAtlasSources();
			}

			// Recycles the scaled intact and broken car bitmaps that the texture sources hold, so
			// no car texture can be reloaded after this point.
			if (carBitmap != null) {
			carBitmap.recycle();
			}
			if (carBodyBitmapTextureAtlasSource.mBitmap != null) {
			carBodyBitmapTextureAtlasSource.mBitmap.recycle();
			}
			if (carBrokenBitmap != null) {
			carBrokenBitmap.recycle();
			}
			if (carBrokenBitmapTextureAtlasSource.mBitmap != null) {
			carBrokenBitmapTextureAtlasSource.mBitmap.recycle();
			}
		   
		   mSoundManager.stopBGInGame();

		   mSoundManager.cleanup();
		
		for (int j=0; j<listOfObstacle.size(); j++) {
			scene.detachChild(listOfObstacle.get(j));
		}
		listOfObstacle.clear();
		listOfCoins.clear();
		
		// Walks the activity's root layout and releases drawable callbacks and child views.
		unbindDrawables(findViewById(R.id.main_layout));
		
		System.gc();
		
	}



	   /**
	    * Works depth first: each child is processed before removeAllViews empties the group,
	    * because after that getChildCount would be 0 and the children would be skipped. Background
	    * drawables lose their callback, so they no longer refer back to their view.
	    */
	   private void unbindDrawables(View view){
	     if (view.getBackground() != null){
	       view.getBackground().setCallback(null);
	    
	     }
	    
	     if (view instanceof ViewGroup){
	       for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++){
	    	   unbindDrawables(((ViewGroup) view).getChildAt(i));
	   
	       }
	    
	       ((ViewGroup) view).removeAllViews();
	   
	     }
	    
	   }


    
	   /**
	    * MENU_TRACE is reported as handled without doing anything; other items go to the default
	    * handling.
	    */
	   @Override
	   public boolean onMenuItemSelected(int pFeatureId, MenuItem pItem)
	   {

		   switch(pItem.getItemId()) {
		   case MENU_TRACE:

			   return true;

		   default:

			   return super.onMenuItemSelected(pFeatureId, pItem);

		   }

	   }


	 /**
	  * Back pauses the game and shows the quit prompt. The answer buttons blink for half a second
	  * before acting: Yes then finishes the activity, and No dismisses the prompt and unpauses.
	  */
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		 if (keyCode == KeyEvent.KEYCODE_BACK) {
			 b_pause_game = true;

			
			 final Dialog dialog = new Dialog(this);
			 dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			 dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			 dialog.setContentView(R.layout.quit_game);
			 dialog.show();
		     
			 Typeface font = Typeface.createFromAsset(getAssets(), "font/electric.ttf");

			 TextView textViewDialogTitle = (TextView)dialog.findViewById(R.id.text_view_dialog_title);
			 textViewDialogTitle.setTypeface(font);
		     
			 TextView textViewDialogMessage = (TextView)dialog.findViewById(R.id.text_view_dialog_message);
			 textViewDialogMessage.setTypeface(font);
		     
			 final Button buttonYes = (Button)dialog.findViewById(R.id.button_yes);
			 buttonYes.setTypeface(font);
			 buttonYes.setOnClickListener(new View.OnClickListener() {
			     
				 public void onClick(View v) {
				    	 // CountDownTimer(500, 125) toggles the label between empty and the string
				    	 // roughly every 125 ms. onFinish restores the label whatever state the
				    	 // last tick left, so the dialog closes with the text shown.
				    	 CountDownTimer countDownTimerYes = new CountDownTimer(500, 125) {
						     public void onTick(long millisUntilFinished) {
						         if (buttonYes.getText().toString().equals("")) {
						         	buttonYes.setText(getResources().getString(R.string.yes));
						         } else {
						        	 buttonYes.setText("");
						         }
						     }
						     public void onFinish() {
				    		    buttonYes.setText(getResources().getString(R.string.yes));
						     	dialog.dismiss();
						        finish();
						     }
						  };
				         countDownTimerYes.start();
				     }   
			 });
		     
			 final Button buttonNo = (Button)dialog.findViewById(R.id.button_no);
			 buttonNo.setTypeface(font);
			 buttonNo.setOnClickListener(new View.OnClickListener() {
			     
				 public void onClick(View v) {
				      CountDownTimer countDownTimerNo = new CountDownTimer(500, 125) {
						     public void onTick(long millisUntilFinished) {
						         if (buttonNo.getText().toString().equals("")) {
						         	buttonNo.setText(getResources().getString(R.string.no));
						         } else {
						         	buttonNo.setText("");
						         }
						     }
						     public void onFinish() {
						    	buttonNo.setText(getResources().getString(R.string.no));
						     	dialog.dismiss();
						     	b_pause_game = false;
						     }
						  };
						  countDownTimerNo.start();
				     }   
			 });
			 // The prompt answers Back; it is not passed on to finish the activity.
			 return true;
			}
		 return super.onKeyDown(keyCode, event);
		}

  

	   private TextureRegion mParallaxLayerBackground;
  

	   /**
	    * Two sprites of the same road image are stacked, the second placed one image height minus
	    * one above the first. Together they cover twice the image height minus one row, and
	    * updateBackground cycles them.
	    */
	   private void createBackground()
	   {

		   /**
		    * 背景画像を設定する
		    */
		   Log.i(TAG, "mParallaxLayerBackground Height = " + mParallaxLayerBackground.getHeight());
		   
		   /**
		    * 背景を上下に挟む処理。画像を2枚繋ぎ変わりに用意する
		    */
		   sprite_bg1 = new Sprite(0, 0, mParallaxLayerBackground);

		   sprite_bg2 = new Sprite(0, -(mParallaxLayerBackground.getHeight() - 1), mParallaxLayerBackground);

		   scene.attachChild(sprite_bg1);

		   scene.attachChild(sprite_bg2);

	   }

  

	   /**
	    * Moves both copies down by backgroundSpeed. When one reaches the image height minus one,
	    * it goes back above the other, keeping the overshoot. With a 1024-high image, bg1 at 1020
	    * and bg2 at -3 step by 5 to 1025 and 2, and bg1 wraps to -1023 + 2 = -1021, exactly 1023
	    * above bg2. Nothing moves when the speed is 0 or less.
	    */
	   private void updateBackground()
	   {

		   if (!(backgroundSpeed <= 0)){

				sprite_bg1.setPosition(0, (sprite_bg1.getY() + backgroundSpeed));

				sprite_bg2.setPosition(0, (sprite_bg2.getY() + backgroundSpeed));

			   // Wrap a background sprite back above the other one once it scrolls past the bottom
			   if (sprite_bg1.getY() >= mParallaxLayerBackground.getHeight() - 1) {
				   sprite_bg1.setPosition(0, - (mParallaxLayerBackground.getHeight() - 1) + (sprite_bg1.getY() - (mParallaxLayerBackground.getHeight() - 1) ));
			   }

			   if (sprite_bg2.getY() >= mParallaxLayerBackground.getHeight() - 1){
				   sprite_bg2.setPosition(0, - (mParallaxLayerBackground.getHeight() - 1) + (sprite_bg2.getY()  - (mParallaxLayerBackground.getHeight() - 1)));
			   }

			   Log.i(TAG, "sprite_bg1.getY() = " + sprite_bg1.getY() + "sprite_bg2.getY() = " + sprite_bg2.getY() );
		   }
	   }
	   
	   /**
	    * Builds a new resume dialog on each call but does not show it; the caller shows it. The
	    * Resume button blinks for half a second, then dismisses the dialog and clears
	    * b_pause_game.
	    */
	   public Dialog showResumeGameDialog() {
			 final Dialog dialog = new Dialog(this);
			 dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			 dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			 dialog.setContentView(R.layout.resume_game);
		     
			 Typeface font = Typeface.createFromAsset(getAssets(), "font/electric.ttf");

			 TextView textViewDialogTitle = (TextView)dialog.findViewById(R.id.text_view_dialog_title);
			 textViewDialogTitle.setTypeface(font);
		     
			 final Button buttonResume = (Button)dialog.findViewById(R.id.button_resume_game);
			 buttonResume.setTypeface(font);
			 buttonResume.setOnClickListener(new View.OnClickListener() {
			     
				 public void onClick(View v) {
					 CountDownTimer countDownTimerResume = new CountDownTimer(500, 125) {
					     public void onTick(long millisUntilFinished) {
					         if (buttonResume.getText().toString().equals("")) {
					         	buttonResume.setText(getResources().getString(R.string.resume));
					         } else {
					        	 buttonResume.setText("");
					         }
					     }
					     public void onFinish() {
					    	buttonResume.setText(getResources().getString(R.string.resume));
					     	dialog.dismiss();
					     	b_pause_game = false;
					     }
					  };
					  countDownTimerResume.start();
				 }   
			 });
			 return dialog;
	   }
	   
	   /**
	    * Reuses the quit layout with the lose title and play-again message. Yes opens MenuTurnUp
	    * through playAgain and then finishes; No only finishes. countDownCollision's onFinish
	    * shows it.
	    */
	   public Dialog showLoseGameDialog() {
		   final Dialog dialog = new Dialog(this);
		   dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		   dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		   dialog.setContentView(R.layout.quit_game);
		     
		   Typeface font = Typeface.createFromAsset(getAssets(), "font/electric.ttf");

		   TextView textViewDialogTitle = (TextView)dialog.findViewById(R.id.text_view_dialog_title);
		   textViewDialogTitle.setTypeface(font);
		   textViewDialogTitle.setText(getString(R.string.gamne_lose));
		     
		   TextView textViewDialogMessage = (TextView)dialog.findViewById(R.id.text_view_dialog_message);
		   textViewDialogMessage.setTypeface(font);
		   textViewDialogMessage.setText(getString(R.string.play_again));
		     
		   final Button buttonYes = (Button)dialog.findViewById(R.id.button_yes);
		   buttonYes.setTypeface(font);
		   buttonYes.setOnClickListener(new View.OnClickListener() {
			     
				 public void onClick(View v) {
				    	 CountDownTimer countDownTimerYes = new CountDownTimer(500, 125) {
						     public void onTick(long millisUntilFinished) {
						         if (buttonYes.getText().toString().equals("")) {
						         	buttonYes.setText(getResources().getString(R.string.yes));
						         } else {
						        	 buttonYes.setText("");
						         }
						     }
						     public void onFinish() {
				    		    buttonYes.setText(getResources().getString(R.string.yes));
						     	dialog.dismiss();
						     	playAgain();
						        finish();
						     }
						  };
				         countDownTimerYes.start();
				     }   
			 });
		     
			 final Button buttonNo = (Button)dialog.findViewById(R.id.button_no);
			 buttonNo.setTypeface(font);
			 buttonNo.setOnClickListener(new View.OnClickListener() {
			     
				 public void onClick(View v) {
				      CountDownTimer countDownTimerNo = new CountDownTimer(500, 125) {
						     public void onTick(long millisUntilFinished) {
						         if (buttonNo.getText().toString().equals("")) {
						         	buttonNo.setText(getResources().getString(R.string.no));
						         } else {
						         	buttonNo.setText("");
						         }
						     }
						     public void onFinish() {
						    	buttonNo.setText(getResources().getString(R.string.no));
						     	dialog.dismiss();
						     	finish();
						     }
						  };
						  countDownTimerNo.start();
				     }   
			 });
			 
			 return dialog;
	   }
	   
	   /**
	    * Stage-clear dialog built on the quit layout. Yes finishes this activity and calls
	    * nextStage, which advances the course and opens MenuTurnUp; No and Back just finish. The
	    * Back listener returns false, so the key is not reported as handled.
	    */
	   public Dialog showDialogLevelClear() {

		   final Dialog dialog = new Dialog(this);
		     dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		     dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		     dialog.setContentView(R.layout.quit_game);
		     
			 Typeface font = Typeface.createFromAsset(getAssets(), "font/electric.ttf");

			 TextView textViewDialogTitle = (TextView)dialog.findViewById(R.id.text_view_dialog_title);
			 textViewDialogTitle.setTypeface(font);
			 textViewDialogTitle.setText(getString(R.string.stage_clear));
		     
			 TextView textViewDialogMessage = (TextView)dialog.findViewById(R.id.text_view_dialog_message);
			 textViewDialogMessage.setTypeface(font);
			 textViewDialogMessage.setText(getString(R.string.stage_clear_confirmation));
			 textViewDialogMessage.setTextSize(20);
		     
			 final Button buttonYes = (Button)dialog.findViewById(R.id.button_yes);
			 buttonYes.setTypeface(font);
			 buttonYes.setOnClickListener(new View.OnClickListener() {
			     
				 public void onClick(View v) {
				    	 CountDownTimer countDownTimerYes = new CountDownTimer(500, 125) {
						     public void onTick(long millisUntilFinished) {
						         if (buttonYes.getText().toString().equals("")) {
						         	buttonYes.setText(getResources().getString(R.string.yes));
						         } else {
						        	 buttonYes.setText("");
						         }
						     }
						     public void onFinish() {
				    		    buttonYes.setText(getResources().getString(R.string.yes));
						     	dialog.dismiss();
						        // finish only schedules the activity's end, so nextStage still
						        // runs afterwards and starts the next screen.
						        finish();
						        nextStage();
						     }
						  };
				         countDownTimerYes.start();
				     }   
			 });
		     
			 final Button buttonNo = (Button)dialog.findViewById(R.id.button_no);
			 buttonNo.setTypeface(font);
			 buttonNo.setOnClickListener(new View.OnClickListener() {
			     
				 public void onClick(View v) {
				      CountDownTimer countDownTimerNo = new CountDownTimer(500, 125) {
						     public void onTick(long millisUntilFinished) {
						         if (buttonNo.getText().toString().equals("")) {
						         	buttonNo.setText(getResources().getString(R.string.no));
						         } else {
						         	buttonNo.setText("");
						         }
						     }
						     public void onFinish() {
						    	buttonNo.setText(getResources().getString(R.string.no));
						     	dialog.dismiss();
						        finish();
						     }
						  };
						  countDownTimerNo.start();
				     }   
			 });
			 
			 dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
		         @Override
		         public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
		             if ((keyCode == KeyEvent.KEYCODE_BACK)) {
		            	 dialog.dismiss();
		            	 finish();
		             }
		             return false;
		         }
		     });

		     return dialog;
	   }
	   
	   /**
	    * Reads course_id again and adds one. Up to 8, it saves the new value and opens MenuTurnUp,
	    * so course 3 becomes 4. After course 8 the value would be 9, so nothing is saved or
	    * opened.
	    */
	   public void nextStage(){
		    Log.i(TAG, "nextStage start()");
			SharedPreferences sharePrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					
			int courseId = sharePrefs.getInt("course_id", 1);
			courseId ++;
			if (courseId <= 8) {
				SharedPreferences.Editor editor = sharePrefs.edit();
				editor.putInt("course_id", courseId);
				editor.commit();
				
					Intent intent = new Intent(getApplicationContext(), MenuTurnUp.class);
					startActivity(intent);
				Log.i(TAG, "nextStage end()");	
			}
	   }
	   
	   /**
	    * Opens MenuTurnUp without changing course_id; the caller finishes this activity
	    * afterwards.
	    */
	   public void playAgain() {
		   Log.d(TAG, "playAgain start()");

				Intent intent = new Intent(getApplicationContext(), MenuTurnUp.class);
				startActivity(intent);
				Log.d(TAG, "playAgain end()");
	   }
	   
	   /**
	    * Linear search; an empty array returns false.
	    */
	   public boolean isInList (int index, int listOfIndex []) {
		 	for (int i = 0; i < listOfIndex.length; i++) {
		 		if (listOfIndex[i] == index) {
		 			return true;
		 		}
		 	}
		 	return false;
		 }
	   
	/**
	 * Returns the index of the obstacle with the smallest Y, the one highest on screen. Ties keep
	 * the lower index, and an empty list returns 0. Once even this obstacle has passed a line,
	 * every obstacle has passed it.
	 */
	private int getLastObstacleIndex() {
		int lastObstacleIndex = 0;
		for (int i = 0; i < listOfObstacle.size(); i++) {
			if (listOfObstacle.get(i).getY() < listOfObstacle.get(lastObstacleIndex).getY()) {
				 lastObstacleIndex = i;
			}
		}
		return lastObstacleIndex;
	}
	
	/**
	 * Builds the three enemy cars. The list is emptied first, so the isEmpty test passes and
	 * exactly three obstacles are added, in blue, white, yellow order to match the index
	 * constants. ResetPositionObstacles sets the position of each car it shows.
	 */
	public void createObstacles() {
		Random random= new Random();
		int numberOfObstacle = 3;
		
		if(obstacleBlueCar!=null){
			listOfObstacle.remove(obstacleBlueCar);
		}
		
		if(obstacleWhiteCar!=null){
			listOfObstacle.remove(obstacleWhiteCar);
		}
		
		if(obstacleYellowCar!=null){
			listOfObstacle.remove(obstacleYellowCar);
		}
		
		listOfObstacle.clear();
		
		if(listOfObstacle.isEmpty()){
			
				for(int i = 0; i < numberOfObstacle; i++) {
				// nextInt(listOfPosX.length - 3) gives 0 to 3, so X is one of 100, 180, 260 or
				// 340.
				int indexX = random.nextInt(listOfPosX.length - 3);
				
				int indexY = random.nextInt(listOfPosY.length);
				
				switch(i){
				case 0:

						
						obstacleBlueCar = new Obstacle(listOfPosX[indexX], -listOfPosY[indexY] ,textureRegionBlueCar);

						obstacleBlueCar.setVisible(true);

						obstacleBlueCar.setBlendFunction(GLES10.GL_SRC_ALPHA, GLES10.GL_ONE_MINUS_SRC_ALPHA);

						listOfObstacle.add(obstacleBlueCar);

						break;
						
				case 1:

						
						obstacleWhiteCar = new Obstacle (listOfPosX[indexX] , -listOfPosY[indexY] , textureRegionWhiteCar);

						obstacleWhiteCar.setVisible(true);

						obstacleWhiteCar.setBlendFunction(GLES10.GL_SRC_ALPHA, GLES10.GL_ONE_MINUS_SRC_ALPHA);

						listOfObstacle.add(obstacleWhiteCar);

						
						break;
						
				case 2:

						
						obstacleYellowCar = new Obstacle(listOfPosX[indexX], -listOfPosY[indexY], textureRegionYellowCar);

						obstacleYellowCar.setVisible(true);

						obstacleYellowCar.setBlendFunction(GLES10.GL_SRC_ALPHA, GLES10.GL_ONE_MINUS_SRC_ALPHA);

						listOfObstacle.add(obstacleYellowCar);

						
						break;
				

				}
			}
		}
	}
	  

	  
	/**
	 * Attaches each obstacle to the scene with alpha blending and hides it; ResetPositionObstacles
	 * decides which ones become visible.
	 */
	public void loadObstacles()
	{   
		if (!listOfObstacle.isEmpty())
		
		{
			Log.d(TAG,listOfObstacle.size()+"");
			for(int i = 0 ; i < listOfObstacle.size() ; i++)
			{
				boolean isDuplicate = false;
				if (isDuplicate){
					listOfObstacle.remove(listOfObstacle.get(i)); 
					Log.i(TAG, "remove " + i);
				}else {
					listOfObstacle.get(i).setBlendFunction(GLES10.GL_SRC_ALPHA, GLES10.GL_ONE_MINUS_SRC_ALPHA);
			   		scene.attachChild(listOfObstacle.get(i));
					listOfObstacle.get(i).setVisible(false);   
					Log.d(TAG, "for loop in loadObstacles() "+ i);
				}
			}
		}
	}
		  
		 
	
	/**
	 * Places one to three enemy cars above the screen, each in a different row. Cars that are not
	 * picked keep their position and visibility. Because a car is picked independently for each
	 * slot, the same car can be picked twice, and the later placement wins.
	 */
	public void ResetPositionObstacles()
	{


		Random random= new Random();
		
		// nextInt(4) gives 0 to 3, and 0 is raised to 1. Beyond 20000 distance at least two cars
		// are placed, and beyond 30000, three.
		int numberOfObstacle = random.nextInt(4);
		
		if(numberOfObstacle==0)
			numberOfObstacle = 1;
		
		if (mScore >20000 && numberOfObstacle <2)
			numberOfObstacle = 2;
		
		if (mScore >30000 && numberOfObstacle <3)
			numberOfObstacle = 3;
		
		
		// Shuffle the Y slots so obstacles never share a row
        int random_pos[] = new int[listOfPosY.length];
		
		for(int i = 0; i < listOfPosY.length; ++i )
			random_pos[i] =  i;
		
		int pos;
	   
		// Swaps each slot with a random one, which gives a permutation of the four rows, so the
		// first numberOfObstacle entries are different rows.
		for( int i = 0; i < listOfPosY.length; ++i ){
			int temp = random_pos[i];
			pos = random.nextInt(listOfPosY.length);
			random_pos[i] = random_pos[pos];
			random_pos[pos] = temp;
		}

		if (!listOfObstacle.isEmpty())
		{	
			for (int i = 0; i < numberOfObstacle; i++) {
			int indexX = random.nextInt(listOfPosX.length - 3);
			int indexY = random_pos[i];
			 // nextInt(10) % 3 maps 0, 3, 6 and 9 to the blue car and three values each to white
			 // and yellow, so blue is picked 40% of the time.
			 int car_num = random.nextInt(10)%3;
			 Log.i(TAG, "indexY = " + indexY);
					  switch (car_num)
					{
					case 0:
					listOfObstacle.get(BLUE_CAR).setCurrentPositionX(listOfPosX[indexX]);
					listOfObstacle.get(BLUE_CAR).setCurrentPositionY(-listOfPosY[indexY]);
					listOfObstacle.get(BLUE_CAR).setPosition(listOfPosX[indexX], -listOfPosY[indexY]);
					listOfObstacle.get(BLUE_CAR).setVisible(true);
					break;
					case 1:
					listOfObstacle.get(WHITE_CAR).setCurrentPositionX(listOfPosX[indexX]);
					listOfObstacle.get(WHITE_CAR).setCurrentPositionY(-listOfPosY[indexY]);
					listOfObstacle.get(WHITE_CAR).setPosition(listOfPosX[indexX], -listOfPosY[indexY]);
					listOfObstacle.get(WHITE_CAR).setVisible(true);
					break;
					case 2:
					listOfObstacle.get(YELLOW_CAR).setCurrentPositionX(listOfPosX[indexX]);
					listOfObstacle.get(YELLOW_CAR).setCurrentPositionY(-listOfPosY[indexY]);
					listOfObstacle.get(YELLOW_CAR).setPosition(listOfPosX[indexX], -listOfPosY[indexY]);
					listOfObstacle.get(YELLOW_CAR).setVisible(true);
					break;
					}
			}
		}
			
	}
		  
				
	/**
	 * Drive-off after the distance goal. It moves the car up 5 pixels a frame while the road keeps
	 * scrolling, lowers the finish flag, and removes the enemy cars from the scene. Once the car
	 * is two heights above the top, it marks the stage cleared in preferences and shows the
	 * stage-clear dialog.
	 */
	public void updateCarPosition()
	{
		float carPosX = mCar.getX();
		float carPosY = mCar.getY();

		carPosY = carPosY - 5;
		mCar.setPosition(carPosX, carPosY);
		
		updateBackground();
		
		if(mask_visible == 1)
		spriteMask.setPosition(mCar.getX()-mask_offset, mCar.getY());
		if (courseId != 4 && spriteFinishFlag.getY() < CAMERA_HEIGHT - textureRegionFinishFlag.getHeight() / 1.5f) {
			spriteFinishFlag.setPosition(spriteFinishFlag.getX(), (spriteFinishFlag.getY() + 5));
		}

		// The cars are detached on every frame, so they stay out of the scene for the rest of the
		// drive-off.
		for (int i=0; i<listOfObstacle.size(); i++) {
			scene.detachChild(listOfObstacle.get(i));
		}
		
		
		// With a 96-high car, this fires once Y is below -192, and it keeps firing on every frame
		// until stageCleared is set. The posted runnable therefore checks stageCleared, so only
		// the first one saves and shows the dialog. Posting through handler runs it on the UI
		// thread, where the dialog is built.
		if (carPosY < -(2 * mCar.getHeight()))
			
		{
			handler.post(new Runnable() {
				public void run()
				{
					if (!stageCleared) {
						SharedPreferences sharePrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
						int courseId = sharePrefs.getInt("course_id",1);
						SharedPreferences.Editor editor = sharePrefs.edit();
						// Saves stage<id> = 1, using the course id read from preferences rather
						// than the field.
						editor.putInt("stage" + courseId, 1);
						editor.commit();
						showDialogLevelClear().show();
						stageCleared = true;			
					}
				}
			});
			
		}
		
	}
		   
	/**
	 * One race frame, which does nothing unless playingFlag is set. It scrolls the road and
	 * handles edge hits. Then it either ends the run on the second edge hit or advances distance,
	 * speed, fuel, obstacles, coins, gas and healing. When the distance goal is reached, it
	 * switches to the finish state instead.
	 */
	public void updateSpritesPositions()
	{   
		if (playingFlag)

		{
			updateBackground();
                    
			float carPosX = mCar.getX();

			float carPosY = mCar.getY();

 

			// Left edge hit. A hit inside the three-second b_Crashing window only clamps the car,
			// plays the crash sound and ends the frame. Otherwise, the car image swaps to the
			// broken one, the car is clamped, the window starts, and timesCollap rises.
			if (carPosX < LEFT_MARGIN)

			{
				
				if(b_Crashing == true)
				{
					carPosX = LEFT_MARGIN;
					mCar.setPosition(carPosX, carPosY);
					if(isSoundOn){
					mSoundManager.playSound(SoundManager.CAR_CRASH, 1);
					}
					return;
				}
				// With the fence mask, the edge hit is not counted, and the rest of this frame,
				// including distance, is skipped; the accelerometer clamps still hold the car.
				if(fence_mask == 1) return;
                              
				// Clears mCarTexture and loads the broken source at (0, 0), so mCarTextureRegion,
				// and mCar with it, now shows the broken car.
				mCarTexture.clearTextureAtlasSources();
				PixelPerfectTextureRegionFactory.createFromSource(mCarTexture, carBrokenBitmapTextureAtlasSource, 0,0);
				carPosX = LEFT_MARGIN;
				mCar.setPosition(carPosX, carPosY);
				b_Crashing = true;
				countDownCrashing.start();	
				timesCollap++;
				 
			}

			Log.d("COUNT", "count=?" +timesCollap);
			// Right edge hit, handled the same way. The car's X may be at most CAMERA_WIDTH -
			// RIGHT_MARGIN - width, which is 347 for the 48-wide car.
			if (carPosX > CAMERA_WIDTH - RIGHT_MARGIN - mCar.getWidth()){
			
				if(b_Crashing == true)
				{
					carPosX = CAMERA_WIDTH - RIGHT_MARGIN - mCar.getWidth();
					mCar.setPosition(carPosX, carPosY);
					if(isSoundOn){
					mSoundManager.playSound(SoundManager.CAR_CRASH, 1);
					}
					return;
				}

				if(fence_mask == 1) return;
				mCarTexture.clearTextureAtlasSources();
				PixelPerfectTextureRegionFactory.createFromSource(mCarTexture, carBrokenBitmapTextureAtlasSource, 0,0);
				carPosX = CAMERA_WIDTH - RIGHT_MARGIN - mCar.getWidth();
				mCar.setPosition(carPosX, carPosY);
				 b_Crashing = true;
				 countDownCrashing.start();
				 timesCollap++;
			}
		
			// The second unhealed edge hit ends the run like an obstacle crash: it plays sounds,
			// rotates the car -20 degrees except on course 4, and starts countDownCollision, which
			// shows the lose dialog.
			if(timesCollap ==2){
				
				   timesCollap = 0;
				   if(isSoundOn){
				   mSoundManager.playSound(SoundManager.CAR_COLLISION, 1);
				   mSoundManager.pauseBGInGame();
				   }
				   isCollide = true;
				   if (courseId != 4) {
					   mCar.setRotation(-20);
				   }
				   countDownCollision.start();
				   playingFlag = false;
				   backgroundSpeed = 0;
						   
			   }else{
			

				   // mScore is an int, so the compound add truncates: 100 plus 8.5 gives 108.
				   mScore += mSpeedY;
				   if (mScore < Const.GAME_DISTANCE) {

					   // Example: at offset 1, passing 5000 raises the offset to 2 and mSpeedX to
					   // 155, and the next step needs more than 10000. The new offset reaches
					   // mSpeedY on the next accelerometer event.
					   if (mScore > SPEED_INCREASE_BASE * mSpeedY_OffSet) {
						   mSpeedY_OffSet++;
						   mSpeedX = mSpeedX + 5;
						   Log.i(TAG, "SPEED_INCREASE_BASE");
					   }

					   long time = System.currentTimeMillis();
					   if(time > mNextUpdate){
							mNextUpdate = time + 41;
							float prevSize = mTextScore.getWidth();
							mTextScore.setText(Integer.toString(Const.GAME_DISTANCE - mScore));
							// The background only ever widens with the text; it does not shrink as
							// the number gets shorter.
							if (mTextScore.getWidth() > prevSize) {
								mTextBG.setWidth(mTextScore.getWidth() + 8);

							}
						}
					

					   mTextCoins.setText(Integer.toString(mCoins));

					   // Fuel burns by distance, not time. With tempScore at 1, the first bottle
					   // goes at MAX_ROAD_OF_GAS and the next at twice that.
					   if (mScore >= tempScore * Const.MAX_ROAD_OF_GAS){
						   gasBottles--;
						   tempScore++;
						   updateGasBottles(gasBottles);
						   // An empty tank stops the car without setting isCollide, so
						   // countDownCollision only waits and then shows the lose dialog.
						   if (gasBottles == 0)
						   {
							   
							   if(isSoundOn){	
										mSoundManager.playSound(SoundManager.CAR_NOGAS, 1);
										mSoundManager.pauseBGInGame();
							   }					 
							   countDownCollision.start();
							   playingFlag = false;
							   backgroundSpeed = 0;
							   	
						   }
					   }


					   for (int i = 0; i < listOfObstacle.size(); i++) {
						   float currentPositionX = listOfObstacle.get(i).getCurrentPositionX();
						   float currentPositionY = listOfObstacle.get(i).getCurrentPositionY();

						   // Obstacles more than twice the camera height down stop moving and wait
						   // there for the next reset.
						   if (currentPositionY <= CAMERA_HEIGHT * 2) {

							   // Obstacles move at least 5 per frame
							   if(mSpeedY>5)
								   listOfObstacle.get(i).setCurrentPositionY(mSpeedY + currentPositionY);
							   else
								   listOfObstacle.get(i).setCurrentPositionY(5 + currentPositionY);

							   // setPosition uses the Y read before this frame's step, so the
							   // drawn position trails the stored one by one step.
							   listOfObstacle.get(i).setPosition(currentPositionX, currentPositionY);
						   }

						   // Only visible obstacles count as hits. A hit stops scrolling, plays
						   // the crash sounds, and then either spends the extra life or crashes
						   // the car. A crash rotates the car (except on course 4) and the
						   // obstacle, starts countDownCollision, and ends the loop.
						   if (mCar.collidesWith(listOfObstacle.get(i)) && listOfObstacle.get(i).isVisible()) {

								   isCollide = true;

								   backgroundSpeed = 0;

								   if(isSoundOn){

											mSoundManager.playSound(SoundManager.CAR_CRASH, 1);
											mSoundManager.playSound(SoundManager.CAR_COLLISION, 1);
											mSoundManager.pauseBGInGame();

								   		}
								   
								   // The extra life absorbs this hit. It plays an explosion and
								   // revives the car after 2 s through runnableRevive, and the
								   // return skips the rest of this frame.
								   if(car_life == 1)
								   {	
									   Log.i(TAG,"use car_life");
									   runOnUpdateThread(runnableDie);
								       handler.postDelayed(runnableRevive, 2000);
								       car_life--;
									   playingFlag = false;
								       return;
								   }
								   if (courseId != 4) {
									   mCar.setRotation(-20);
								   }

								   listOfObstacle.get(i).setPosition(currentPositionX, currentPositionY);

								   listOfObstacle.get(i).setRotation(20);

							
								   countDownCollision.start();
								   playingFlag = false;

								   backgroundSpeed = 0;

								   break;
							   
						   	}
						   
						   // Checked after each obstacle in the loop. Once the topmost obstacle is
						   // past 1.5 camera heights (one camera height on course 7), all of them
						   // are off screen, so a new wave is placed and the loop ends for this
						   // frame.
						   int lastObstacleIndex = getLastObstacleIndex();
						   
						   if (courseId != 7) {
							   if (listOfObstacle.get(lastObstacleIndex).getY() >= CAMERA_HEIGHT * 1.5) {

								   ResetPositionObstacles();
	
								   break;
	
							   }
						   } else {
							   if (listOfObstacle.get(lastObstacleIndex).getY() >= CAMERA_HEIGHT) {

								   ResetPositionObstacles();
	
								   break;
	
							   }
						   }
					   }

					   // Coins scroll at backgroundSpeed, the road's speed, so they stay fixed on
					   // the road, and they stop moving once past 2.5 camera heights. Touching a
					   // visible coin hides it and adds it to mCoins.
					   for (int i = 0; i < listOfCoins.size(); i++) {

						   float currentPositionX = listOfCoins.get(i).getCurrentPositionX();
						   float currentPositionY = listOfCoins.get(i).getCurrentPositionY();

						   if (currentPositionY <= CAMERA_HEIGHT* 2.5) {

							   listOfCoins.get(i).setCurrentPositionY(backgroundSpeed + currentPositionY);

							   listOfCoins.get(i).setPosition(currentPositionX, currentPositionY);

						   }

						   if (mCar.collidesWith(listOfCoins.get(i)) && listOfCoins.get(i).isVisible()) {
						
							   if(isSoundOn)
							   {
								   mSoundManager.playSound(SoundManager.CAR_GETCOINS, 1);
							   }

							   listOfCoins.get(i).setVisible(false);
							   mCoins++;
						   }

						   // When even the topmost coin is more than two camera heights down, a
						   // new set is placed and the loop ends for this frame.
						   int lastCoinIndex = getLastItemIndex(listOfCoins);

						   if (listOfCoins.get(lastCoinIndex).getY() > CAMERA_HEIGHT * 2) {

							   ResetPositionCoins();

							   break;

						   }
					   }

					   // The gas bottle also moves with the road. It starts hidden, so it first
					   // appears after its first reset, when it is more than four camera heights
					   // down: 2880 on a 720 camera.
					   float currentPositionX = spriteGas.getX();
					   float currentPositionY = spriteGas.getY();

					   spriteGas.setPosition(currentPositionX, backgroundSpeed + currentPositionY);

					   if (mCar.collidesWith(spriteGas) && spriteGas.isVisible()) {

						   if(isSoundOn)
						   {
							   mSoundManager.playSound(SoundManager.CAR_GETGAS, 1);
						   }

						   spriteGas.setVisible(false);
						   // Fuel is capped at 10, matching the highest lives image; a pickup at
						   // 10 is hidden without adding fuel.
						   if (gasBottles < 10) {
							   gasBottles ++;
							   updateGasBottles(gasBottles);
						   }
					   }

					   if (spriteGas.getY() > CAMERA_HEIGHT + CAMERA_HEIGHT * 3) {

						   ResetPositionGas();


					   }
					   
				    currentPositionX = spriteHealing.getX();
				    currentPositionY = spriteHealing.getY();

					   spriteHealing.setPosition(currentPositionX, backgroundSpeed + currentPositionY);

					   if (mCar.collidesWith(spriteHealing) && spriteHealing.isVisible()) {

							spriteHealing.setVisible(false);

							if(isSoundOn)
							{
								mSoundManager.playSound(SoundManager.CAR_HEALING, 1);
							}
							
							// A healing bottle undoes an edge hit only when exactly one is
							// counted, and then loads the intact car back into mCarTexture. With
							// no hits counted, the bottle is just collected.
							if(timesCollap == 1){
								
								timesCollap--;
								mCarTexture.clearTextureAtlasSources();
								PixelPerfectTextureRegionFactory.createFromSource(mCarTexture, carBodyBitmapTextureAtlasSource, 0,0);
								
							}
							

					   }

					   // The healing bottle resets after three camera heights;
					   // ResetPositionHealings shows it only while one edge hit is counted.
					   if (spriteHealing.getY() > CAMERA_HEIGHT + CAMERA_HEIGHT * 2) {

						   ResetPositionHealings();								


					   }

				   } else {
					   // Distance goal reached. isStopGame switches the frame handler to the
					   // drive-off, the counter shows 0, and the finish flag is attached (except
					   // on course 4). The physics handlers stop, so tilt no longer moves the car.
					   isStopGame = true;
					   mTextScore.setText(Integer.toString(0));
					   if (courseId != 4) {
						   scene.attachChild(spriteFinishFlag);
					   }
					   mPhysicsHandler.setEnabled(false);
					   if(mask_visible == 1){
							mPhysicsHandler_Mask.setEnabled(false);
					   }
				
		 
				}

		}

	}}
		   
	/**
	 * Replaces the lives image in its atlas with the file for the given count; the existing region
	 * at (0, 0) of bitmapTextureAtlasLives then shows it. Counts 1 to 10 have files; 0 and
	 * anything else use lives_00.
	 */
	protected void updateGasBottles(int gasBottles) {
		bitmapTextureAtlasLives.clearTextureAtlasSources();
		   switch (gasBottles) {
		   case 1:
			   BitmapTextureAtlasTextureRegionFactory.createFromAsset(bitmapTextureAtlasLives, getApplicationContext(), "lives_01.png", 0, 0);
			   break;
		   case 2:
			   BitmapTextureAtlasTextureRegionFactory.createFromAsset(bitmapTextureAtlasLives, getApplicationContext(), "lives_02.png", 0, 0);
			   break;
		   case 3:
			   BitmapTextureAtlasTextureRegionFactory.createFromAsset(bitmapTextureAtlasLives, getApplicationContext(), "lives_03.png", 0, 0);
			   break;
		   case 4:
			   BitmapTextureAtlasTextureRegionFactory.createFromAsset(bitmapTextureAtlasLives, getApplicationContext(), "lives_04.png", 0, 0);
			   break;
		   case 5:
			   BitmapTextureAtlasTextureRegionFactory.createFromAsset(bitmapTextureAtlasLives, getApplicationContext(), "lives_05.png", 0, 0);
			   break;
		   case 6:
			   BitmapTextureAtlasTextureRegionFactory.createFromAsset(bitmapTextureAtlasLives, getApplicationContext(), "lives_06.png", 0, 0);
			   break;
		   case 7:
			   BitmapTextureAtlasTextureRegionFactory.createFromAsset(bitmapTextureAtlasLives, getApplicationContext(), "lives_07.png", 0, 0);
			   break;
		   case 8:
			   BitmapTextureAtlasTextureRegionFactory.createFromAsset(bitmapTextureAtlasLives, getApplicationContext(), "lives_08.png", 0, 0);
			   break;
		   case 9:
			   BitmapTextureAtlasTextureRegionFactory.createFromAsset(bitmapTextureAtlasLives, getApplicationContext(), "lives_09.png", 0, 0);
			   break;
		   case 10:
			   BitmapTextureAtlasTextureRegionFactory.createFromAsset(bitmapTextureAtlasLives, getApplicationContext(), "lives_10.png", 0, 0);				   
			   break;
			   default :
			   BitmapTextureAtlasTextureRegionFactory.createFromAsset(bitmapTextureAtlasLives, getApplicationContext(), "lives_00.png", 0, 0);
			
		   }
	}

	/**
	 * The same search as getLastObstacleIndex, for any list: it returns the index of the smallest
	 * Y, the lower index on ties, and 0 for an empty list.
	 */
	protected int getLastItemIndex(ArrayList<Obstacle> listOfCoins) {
		int lastCoinIndex = 0;
		for (int i = 0; i < listOfCoins.size(); i++) {
			if (listOfCoins.get(i).getY() < listOfCoins.get(lastCoinIndex).getY()) {
				lastCoinIndex = i;
			}
		}
		return lastCoinIndex;
	}
	
	
	/**
	 * Creates ten coin obstacles at random slots above the screen, choosing X and Y indexes
	 * separately from the 14-entry tables, and adds them to listOfCoins; loadCoins attaches them.
	 */
	protected void createCoins() {
		Random random = new Random();
		int numberOfCoins = 10;

		for (int i = 0; i < numberOfCoins; i++) {
			int indexX = random.nextInt(listOfCoinX.length);
			int indexY = random.nextInt(listOfCoinX.length);

			Obstacle obstacle = new Obstacle(listOfCoinX[indexX], -listOfCoinY[indexY], textureCoin);

			obstacle.setVisible(true);
			obstacle.setBlendFunction(GLES10.GL_SRC_ALPHA, GLES10.GL_ONE_MINUS_SRC_ALPHA);

			listOfCoins.add(obstacle);
		}
	}
	
	/**
	 * Attaches every coin, hidden; ResetPositionCoins later shows some of them.
	 */
	public void loadCoins() {
		if (!listOfCoins.isEmpty()) {
			Log.d(TAG, listOfCoins.size()+"");
			for (int i = 0; i < listOfCoins.size(); i++) {
		    		listOfCoins.get(i).setBlendFunction(GLES10.GL_SRC_ALPHA, GLES10.GL_ONE_MINUS_SRC_ALPHA);
				scene.attachChild(listOfCoins.get(i));
				listOfCoins.get(i).setVisible(false);
				Log.d(TAG, "for loop in loadCoins() " + i);
			}
		}
	}
	
	
	/**
	 * Shows coins at distinct Y rows, taken from a shuffle of the 14 rows, and at random X slots.
	 * With 10 coins, nextInt gives 0 to 9 and values below 3 become 3, so 3 to 9 coins are placed.
	 * Coins beyond that count are not touched and keep their last position and visibility.
	 */
	private void ResetPositionCoins()
	{


		Random random= new Random();
		
		int numberOfCoins = random.nextInt(listOfCoins.size());

		if(numberOfCoins<3)
			numberOfCoins = 3;

        int random_pos[] = new int[listOfCoinY.length];
		
		for(int i = 0; i < listOfCoinY.length; ++i )
			random_pos[i] =  i;
		
		int pos;
	   
		for( int i = 0; i < listOfCoinY.length; ++i ){
			int temp = random_pos[i];
			pos = random.nextInt(listOfCoinY.length);
			random_pos[i] = random_pos[pos];
			random_pos[pos] = temp;
		}
		
		if (!listOfCoins.isEmpty())
		{	
			for(int i = 0; i < numberOfCoins; i++)
			{
	
					int indexX = random.nextInt(listOfCoinX.length);

					int indexY = random_pos[i];
			
					listOfCoins.get(i).setCurrentPositionX(listOfCoinX[indexX]);

					listOfCoins.get(i).setCurrentPositionY(-listOfCoinY[indexY]);

					listOfCoins.get(i).setPosition(listOfCoinX[indexX], -listOfCoinY[indexY]);

					listOfCoins.get(i).setVisible(true);

			}

		}

	}
	
	/**
	 * Creates the gas bottle hidden at one of the twelve paired spots; it appears only after
	 * ResetPositionGas.
	 */
	public void loadGas() {
		
		Random random= new Random();
		
		int indexX = random.nextInt(listOfGasX.length);
		
		spriteGas = new Sprite(listOfGasX[indexX], -listOfGasY[indexX], textureGas);
		spriteGas.setPosition(listOfGasX[indexX], -listOfGasY[indexX]);
		spriteGas.setVisible(false);
		scene.attachChild(spriteGas);
	}
	
	/**
	 * Moves the bottle to a random paired spot above the screen and shows it again, even if it was
	 * already collected.
	 */
	private void ResetPositionGas() {
		Random random= new Random();
		
		int indexX = random.nextInt(listOfGasX.length);
		
		spriteGas.setPosition(listOfGasX[indexX], -listOfGasY[indexX]);
		
		spriteGas.setVisible(true);
		
	}
	
	/****X New Pos of Bottle Healing***/
	
	public void loadHealings() {
		
		Random random= new Random();
		
		int indexX = random.nextInt(listOfGasX.length);
		
		spriteHealing = new Sprite(listOfGasX[indexX], -listOfGasY[indexX], textureHealing);
		
		spriteHealing.setPosition(listOfGasX[indexX], -listOfGasY[indexX]);
		
		// The bottle is visible only while exactly one edge hit is counted. At load time
		// timesCollap is 0, so it starts hidden.
		if(timesCollap ==1)
		{
			spriteHealing.setVisible(true);
		}
		else
		{
			spriteHealing.setVisible(false);
		}
		scene.attachChild(spriteHealing);
	}
	
	/**
	 * Repositions the existing sprite the way loadHealings placed it, and decides visibility again
	 * from timesCollap at each reset.
	 */
	private void ResetPositionHealings() {
		Random random= new Random();
		
		int indexX = random.nextInt(listOfGasX.length);
		
		spriteHealing.setPosition(listOfGasX[indexX], -listOfGasY[indexX]);
		
		if(timesCollap ==1)
		{
			spriteHealing.setVisible(true);
		}
		else
		{
			spriteHealing.setVisible(false);
		}
		
	}
	
	
	/**
	 * Texture source over an in-memory Bitmap, placed at the atlas origin; the setters ignore new
	 * positions. onLoadBitmap gives the atlas an immutable ARGB_8888 copy, whatever config is
	 * requested, so the wrapped bitmap stays intact for later reloads and car-image swaps.
	 */
	public class BitmapTextureSource implements IBitmapTextureAtlasSource {

		private Bitmap mBitmap = null;

		public BitmapTextureSource(Bitmap bitmap) {
			super();
			this.mBitmap  = bitmap;
		}

		/**
		 * The clone wraps the same Bitmap object rather than a copy.
		 */
		@Override
		public BitmapTextureSource clone() {
			return new BitmapTextureSource(mBitmap);
		}

		@Override
		public int getTexturePositionX() {
			return 0;
		}

		@Override
		public int getTexturePositionY() {
			return 0;
		}

		@Override
		public void setTexturePositionX(int pTexturePositionX) {

		}

		@Override
		public void setTexturePositionY(int pTexturePositionY) {

		}

		@Override
		public int getWidth() {
			return mBitmap.getWidth();
		}

		@Override
		public int getHeight() {
			return mBitmap.getHeight();
		}

		@Override
		public Bitmap onLoadBitmap(Bitmap.Config pBitmapConfig) {
			return mBitmap.copy(Bitmap.Config.ARGB_8888, false);
		}

	}
	   /**
	    * Both callbacks are empty, so these events have no effect.
	    */
	   public void onFailedToReceiveAdMaker(String message) {
	    }
	   
	   public void onReceiveAdMaker() {
	    }
	   
	   
	
}
