/*
 * Runs one racing stage as an AndEngine activity. It reads the chosen street, car body and
 * equipped items from PREFS, loads matching textures and sounds, and builds a scene with a looping
 * road, the player's car, pooled enemy cars and coins, gas and healing pickups, and a HUD. Tilting
 * the device steers and sets the speed in onAccelerometerChanged, while a scene update handler
 * switches on mState and, while PLAYING, scrolls everything, adds distance and tests collisions in
 * updateSpritesPositions. Crashes, revives and the finish are staged through Runnables on a
 * main-thread Handler and on the engine's update thread. Every dialog button runs a blink through
 * BlinkManager before onBlinkFinish stores the result and finishes the activity.
 */
package com.ellalor.game.carracing_plus.activity;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;

import com.ellalor.game.R;
import com.ellalor.game.carracing_plus.blink.Blink;
import com.ellalor.game.carracing_plus.blink.BlinkManager;
import com.ellalor.game.carracing_plus.blink.BlinkManager.OnBlinkListener;
import com.ellalor.game.carracing_plus.common.CarDialog;
import com.ellalor.game.carracing_plus.common.Const;
import com.ellalor.game.carracing_plus.common.Log;
import com.ellalor.game.carracing_plus.common.Utils;
import com.ellalor.game.carracing_plus.data.Obstacle;
import com.ellalor.game.carracing_plus.data.PREFS;
import com.ellalor.game.carracing_plus.data.SCREEN;
import com.ellalor.game.carracing_plus.sound.SoundManager;
import com.qwerjk.andengine.entity.sprite.PixelPerfectAnimatedSprite;
import com.qwerjk.andengine.entity.sprite.PixelPerfectSprite;
import com.qwerjk.andengine.opengl.texture.region.PixelPerfectTextureRegion;
import com.qwerjk.andengine.opengl.texture.region.PixelPerfectTextureRegionFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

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

/**
 * Serves three callback roles besides the game activity: device tilt (onAccelerometerChanged),
 * taps on dialog buttons (onClick) and the end of a button blink (onBlinkFinish). mState is shared
 * by all of them and by the scene update handler.
 */
public class ActivityStory extends LayoutGameActivity implements
		IAccelerometerListener, OnClickListener, OnBlinkListener {
	private static final String TAG = "StageStreet";

	/**
	 * In this class the car size only sizes the mask atlas (64 by 128). The car bitmaps themselves
	 * are scaled to 48 by 89.
	 */
	protected static final int CAR_WIDTH = 64;
	protected static final int CAR_HEIGHT = 64;
	/**
	 * Sizes the pause icon's atlas and places the button 2 px in from the right edge of the
	 * camera.
	 */
	private static final int BUTTON_WIDTH = 64;
	private static final int BUTTON_HEIGHT = 64;

	protected static final int BLUE_CAR = 0;
	protected static final int WHITE_CAR = 1;
	protected static final int YELLOW_CAR = 2;

	/**
	 * Road edges in camera pixels. The car's x is held between LEFT_MARGIN and CAMERA_WIDTH -
	 * RIGHT_MARGIN - car width, which is 85 to 347 for the 48 px car on a 480 px camera.
	 */
	protected static float LEFT_MARGIN = 85;
	protected static float RIGHT_MARGIN = LEFT_MARGIN;

	/**
	 * CAMERA_WIDTH stays 480, but CAMERA_HEIGHT is recomputed in onLoadEngine from the screen's
	 * aspect ratio. Both are static, so the value is shared by every instance.
	 */
	protected static float CAMERA_WIDTH = 480;
	protected static float CAMERA_HEIGHT = 800;

	/**
	 * Each time mScore passes SPEED_INCREASE_BASE * mSpeedY_OffSet, the offset grows by one and
	 * steering gets stronger. For example, passing 5000 raises the offset to 2, so the next bump
	 * comes after 10000.
	 */
	private static final int SPEED_INCREASE_BASE = 5000;

	/**
	 * The only menu id this activity consumes; onMenuItemSelected accepts it and does nothing
	 * more.
	 */
	private static final int MENU_TRACE = Menu.FIRST;

	private Camera mCamera;

	/**
	 * Index into Const's car tables. A few ids also carry perks: 4 ignores walls, 5 starts with a
	 * full tank, 6 gets a spare life and the ambulance flag, and 10 gets the animal item.
	 */
	protected int carBodyId;
	/**
	 * Tank level, from 0 to 10, used as an index into BOTTLE_IMAGE. It drops by one every 360
	 * PLAYING updates, and reaching 0 crashes the car.
	 */
	protected int gasBottles;
	/**
	 * Spare life. The first enemy-car hit consumes it and schedules runnableRevive instead of
	 * ending the run.
	 */
	protected boolean car_life;
	private Bitmap carBitmap;
	private Bitmap carBrokenBitmap;
	/**
	 * With the fence mask, wall contact never damages the car.
	 */
	private boolean fence_mask;

	private TextureRegion mParallaxLayerBackground;
	private BitmapTextureAtlas mAutoParallaxBackgroundTexture;

	protected Scene scene;

	/**
	 * Blocks further dialog taps from the first tap until onBlinkFinish runs.
	 */
	private boolean isClickable = true;

	private Dialog dialog;

	/**
	 * Eleven images, one per tank level from 0 to 10, so gasBottles must stay in that range.
	 */
	private static final String BOTTLE_IMAGE[] = { "lives_00.png",
			"lives_01.png", "lives_02.png", "lives_03.png", "lives_04.png",
			"lives_05.png", "lives_06.png", "lives_07.png", "lives_08.png",
			"lives_09.png", "lives_10.png" };
	protected Sprite mShadow;
	private BitmapTextureAtlas mCarTexture;
	private BitmapTextureAtlas fontTextureScore;
	private Font mFont;
	private BitmapTextureAtlas bitmapTextureAtlasLives;
	private TextureRegion textureRegionLives;
	private BitmapTextureAtlas bitmapTextureAtlasButtonPause;
	private TextureRegion textureRegionButtonPause;
	private BitmapTextureAtlas bitmapTextureAtlasSpeedClock;
	private TextureRegion textureRegionSpeedClock;
	private BitmapTextureAtlas bitmapTextureAtlasClock;
	private TextureRegion textureRegionClock;
	private BitmapTextureAtlas bitmapTextureAtlasShadow;
	private TextureRegion textureRegionShadow;
	private BitmapTextureAtlas bitmapTextureAtlasMask;
	private TextureRegion textureRegionMask;
	private BitmapTextureAtlas bitmapTextureAtlasStartFlag;
	private TextureRegion textureRegionStartFlag;
	private BitmapTextureAtlas bitmapTextureAtlasFinishFlag;
	private TextureRegion textureRegionFinishFlag;

	protected PixelPerfectSprite mCar;
	protected PixelPerfectTextureRegion mCarTextureRegion;
	/**
	 * mCarPosY is the fixed row of the car. The edge clamp in onAccelerometerChanged snaps the car
	 * back to it.
	 */
	protected float mCarPosX;
	protected float mCarPosY;

	// For Obstacles
	protected int mScore;
	/**
	 * Running coin total. It starts from the stored total in onLoadScene and is written back in
	 * onPauseGame.
	 */
	protected int mCoins;
	private PixelPerfectTextureRegion textureCoin;

	// For availability
	protected boolean isRecovering = false;

	/**
	 * Counts PLAYING updates since the last fuel use; it wraps at 360.
	 */
	private int timePeriod;
	boolean restartGame = true;

	// For the Sound
	boolean isSoundOn = true;
	boolean vibrationDisabled = false;

	private BitmapTextureAtlas bitmapTextureAtlasCoin;
	private BitmapTextureAtlas bitmapTextureAtlasGas;
	private TextureRegion textureGas;
	private BitmapTextureAtlas bitmapTextureAtlasHealing;
	private TextureRegion textureHealing;

	/**
	 * mSpeedY is the forward speed set by tilt. mSpeedY_OffSet counts speed bumps. mSpeedX scales
	 * the horizontal velocity derived from sideways tilt.
	 */
	private float mSpeedY = 0;
	protected float mSpeedY_OffSet = 1;
	private float mSpeedX = 150;

	private RenderSurfaceView renderSurfaceView;
	/**
	 * Pixels that the road, pickups and coins move down per update, set to mSpeedY / 2 + 1.
	 * Setting it to 0 freezes the scroll.
	 */
	protected float backgroundSpeed = 0;

	/**
	 * Fixed pools reused for the whole run: obstacles are created once in initObstacles and only
	 * moved and re-shown by resetObstacles.
	 */
	protected ArrayList<Obstacle> listOfObstacle = new ArrayList<Obstacle>();
	protected ArrayList<Obstacle> listOfStones = new ArrayList<Obstacle>();
	protected ArrayList<PixelPerfectAnimatedSprite> listOfAnimals = new ArrayList<PixelPerfectAnimatedSprite>();

	/**
	 * Wall damage state: 0 is intact, 1 shows the broken body, and a further hit outside the
	 * recovery window crashes the car.
	 */
	protected int hitWalls = 0;
	/**
	 * Speedometer needle rotation in degrees, kept between -89 and 89. -89 means standing still.
	 */
	private int angle = -89;

	/**
	 * Intact and broken car images. Swapping which one feeds mCarTexture changes how the car looks
	 * without touching the sprite.
	 */
	BitmapTextureSource carBodyBitmapTextureAtlasSource;
	BitmapTextureSource carBrokenBitmapTextureAtlasSource;

	private ArrayList<Obstacle> listOfCoins = new ArrayList<Obstacle>();

	protected ChangeableText mTextScore;
	protected ChangeableText mTextCoins;
	protected Rectangle mTextBG;
	protected Sprite spriteButtonPause;
	protected Sprite spriteClock;
	protected Sprite spriteSpeedClock;
	protected Sprite spriteMask;
	protected Sprite spriteCoins;
	private Sprite spriteGas;
	private Sprite spriteHealing;
	protected Sprite spriteLives;
	/**
	 * Earliest time, in milliseconds, at which updateTextValues may redraw the HUD text.
	 */
	private long mNextUpdate;

	// For particle
	private TextureRegion particleTextureRegion;

	private BitmapTextureAtlas particleBitmapTextureAtlas;
	protected ParticleSystem mparticleSystem;
	private CircleOutlineParticleEmitter particleEmitter;
	private PREFS prefs;

	/**
	 * mSoundManager stays null when sound is off, so every sound call is guarded by isSoundOn.
	 * b_bg_prepared further guards the background music calls.
	 */
	protected SoundManager mSoundManager = null;
	protected boolean b_bg_prepared = false;

	/**
	 * Selects the background and the block of six enemy images for this stage.
	 */
	private int streetId;

	/**
	 * One atlas and one region per enemy car of the current street; six per street.
	 */
	private BitmapTextureAtlas[] bitmapTextureAtlasObstacleCar = new BitmapTextureAtlas[6];
	private PixelPerfectTextureRegion[] textureRegionCar = new PixelPerfectTextureRegion[6];

	protected PhysicsHandler mPhysicsHandler;
	/**
	 * Driven with the same velocities as the car's handler so the mask sprite moves with the car.
	 */
	protected PhysicsHandler mPhysicsHandler_Mask;

	protected STATE mState = STATE.START;

	private Runnable pendingRunnable = null;

	/**
	 * Created during construction on the main thread, so posted Runnables run there. That is where
	 * dialogs are shown.
	 */
	protected Handler handler = new Handler();
	protected boolean b_ad_tablet = false;
	/**
	 * Extra pixels taken off the camera height on some tablets. The car's row is raised by the
	 * same amount.
	 */
	protected int mHeightOffset = 0;
	protected boolean animal_equipped = false;
	protected boolean b_car_ambulance = false;
	/**
	 * Obstacle slots. Both arrays are shuffled independently and drawn without repeats, so up to
	 * seven obstacles get distinct columns and distinct rows above the screen (Y is negated).
	 */
	private float[] listOfPosX = { 100, 180, 260, 340, 300, 135, 270 };
	private float[] listOfPosY = { 80, 230, 380, 530, 680, 830, 980 };
	/**
	 * Fourteen coin slots. With ten pooled coins, the shuffled index lists never run out.
	 */
	protected float[] listOfCoinX = { 90, 100, 150, 200, 250, 270, 300, 340,
			350, 370, 180, 120, 330, 120 };
	protected float[] listOfCoinY = { 50, 100, 150, 200, 250, 300, 350, 400,
			450, 500, 550, 600, 700, 750 };
	/**
	 * Twelve fixed (x, y) pairs shared by gas and healing spawns. One random index picks both
	 * values, so a pair always goes together.
	 */
	private float[] listOfGasX = { 130, 170, 220, 290, 320, 360, 300, 360, 200,
			100, 360, 100 };
	private float[] listOfGasY = { 120, 170, 220, 320, 370, 420, 470, 520, 570,
			620, 720, 790 };
	/**
	 * Remaining-distance target. It stays at the field default of 0 when streetId is 0.
	 */
	private int gamedistance;
	/**
	 * Horizontal shift that centres the mask over the car: (mask width - car width) / 2. For a 64
	 * px mask over the 48 px car this is 8.
	 */
	protected float mask_offset = 0.0f;
	/**
	 * 1 when either mask item is equipped; it gates every use of spriteMask and
	 * mPhysicsHandler_Mask.
	 */
	protected int mask_visible = 0;
	protected Sprite sprite_carIcon = null;
	protected boolean stone_mask = false;
	protected boolean snow_tire = false;
	private Sprite sprite_bg1;
	private Sprite sprite_bg2;
	private Sprite spriteFinishFlag;
	private Sprite spriteStartFlag;

	/**
	 * Ends the immunity window opened after a wall hit (2 s) or after a revive (4 s).
	 */
	protected Runnable runnableRecover = new Runnable() {
		public void run() {
			isRecovering = false;
		}
	};

	/**
	 * Builds a new particle burst at the car's current position and attaches it to the scene. It
	 * runs on the update thread, which is the one that walks the scene.
	 */
	protected Runnable runnableCrash = new Runnable() {
		// Sent through runOnUpdateThread, not the Handler. Each call builds a fresh ParticleSystem
		// and overwrites mparticleSystem, so runnableRevive hides only the latest burst.
		public void run() {
			particleEmitter.setCenter(mCar.getX(), mCar.getY());
			{
				// Emits 60 particles per second with at most 100 alive. The emitter is the 30 px
				// circle outline from onLoadResources, re-centred on the car above.
				mparticleSystem = new ParticleSystem(particleEmitter, 60, 60,
						100, particleTextureRegion);
				mparticleSystem.addParticleInitializer(new ColorInitializer(
						1.0f, 1.0f, 1.0f));
				mparticleSystem.addParticleInitializer(new AlphaInitializer(
						0.0f));
				// Source-alpha over one is additive blending, so overlapping particles brighten
				// each other.
				mparticleSystem.setBlendFunction(GL10.GL_SRC_ALPHA,
						GL10.GL_ONE);
				// Horizontal speed is between -2 and 2 and vertical speed between -20 and -10, so
				// the burst drifts upward.
				mparticleSystem.addParticleInitializer(new VelocityInitializer(
						-2, 2, -20, -10));
				mparticleSystem
						.addParticleInitializer(new RotationInitializer(0.0f,
								360.0f));
				// Modifier times are seconds of particle age. Scale stays 1 over 0 to 5 s. Green
				// rises 0 to 0.5 over 0 to 3 s, then green and blue rise to 1 over 4 to 6 s. Alpha
				// fades in over the first second and out over 5 to 6 s. ExpireModifier(1, 1) gives
				// each particle a fixed 1 s life.
				mparticleSystem
						.addParticleModifier(new ScaleModifier(1.0f, 1.0f,
								0.0f, 5.0f));
				mparticleSystem.addParticleModifier(new ColorModifier(1.0f,
						1.0f, 0.0f, 0.5f, 0.0f, 0.0f, 0.0f, 3.0f));
				mparticleSystem.addParticleModifier(new ColorModifier(1.0f,
						1.0f, 0.5f, 1.0f, 0.0f, 1.0f, 4.0f, 6.0f));
				mparticleSystem.addParticleModifier(new AlphaModifier(0.0f,
						1.0f, 0.0f, 1.0f));
				mparticleSystem.addParticleModifier(new AlphaModifier(1.0f,
						0.0f, 5.0f, 6.0f));
				mparticleSystem.addParticleModifier(new ExpireModifier(1.0f,
						1.0f));
				mparticleSystem.setVisible(true);
				scene.attachChild(mparticleSystem);
			}
		}
	};

	/**
	 * Posted 2 s after a crash. END matches no case in the update handler, so the scene stops
	 * changing while the retry dialog is up.
	 */
	protected Runnable runnableAfterCrash = new Runnable() {
		public void run() {
			mState = STATE.END;
			showRetryDialog();
		}
	};

	/**
	 * Posted 2 s after a spare life is used. It repairs the car, hides every obstacle, stone and
	 * animal so the car does not re-collide at once, and resumes play. Physics was disabled by
	 * onAccelerometerChanged during CRASHED, so both handlers are re-enabled here.
	 */
	protected Runnable runnableRevive = new Runnable() {
		public void run() {
			hitWalls = 0;
			// Replaces the atlas source with the intact body at (0, 0), where the car's region
			// reads, so the existing sprite shows the repaired car.
			mCarTexture.clearTextureAtlasSources();
			PixelPerfectTextureRegionFactory.createFromSource(mCarTexture,
					carBodyBitmapTextureAtlasSource, 0, 0);
			for (int i = 0; i < listOfObstacle.size(); i++) {
				listOfObstacle.get(i).setVisible(false);
			}
			for (int i = 0; i < listOfStones.size(); i++) {
				listOfStones.get(i).setVisible(false);
			}

			for (int i = 0; i < listOfAnimals.size(); i++) {
				listOfAnimals.get(i).setVisible(false);
			}

			// Sound playing on resume
			if (b_bg_prepared)
				mSoundManager.playBGInGame();
			mparticleSystem.setVisible(false);
			if (sprite_carIcon != null)
				sprite_carIcon.setVisible(false);
			mState = STATE.PLAYING;
			mPhysicsHandler.setEnabled(true);
			if (mask_visible == 1)
				mPhysicsHandler_Mask.setEnabled(true);
		}
	};

	/**
	 * prefs is read from onLoadResources onward, including the equipment flags and street id.
	 */
	@Override
	public void onCreate(final Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		prefs = PREFS.getInstance(this);
	}

	/**
	 * Fixes the camera at 480 px wide and scales its height to the screen's aspect ratio. For
	 * example, a 480x800 phone keeps 800, while a 720x1280 phone gets (int)(1280 * 480 / 720) =
	 * 853. A device whose telephony type is none is treated as a tablet.
	 */
	public Engine onLoadEngine() {
		Log.d(TAG, "width " + SCREEN.WIDTH + " height " + SCREEN.HEIGHT);
		CAMERA_HEIGHT = (int) ((SCREEN.HEIGHT * CAMERA_WIDTH) / SCREEN.WIDTH);
		TelephonyManager telephonyManager = (TelephonyManager) getApplicationContext()
				.getSystemService(TELEPHONY_SERVICE);
		// Tall, wide tablets lose mHeightOffset pixels. For an 800x1280 screen, 1280 + 48 ≥ 1024
		// and the height is not 1024, so the offset is 36; the camera becomes 768 - 36 = 732, and
		// the 1280 rule below then trims it to (int)705.33 = 705.
		if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
			if ((SCREEN.HEIGHT + 48) >= 1024) {
				if (SCREEN.WIDTH >= 600) {
					if ((SCREEN.HEIGHT + 48) == 1024
							|| SCREEN.HEIGHT == 1024) {
						mHeightOffset = 45;
					} else
						mHeightOffset = 36;

					CAMERA_HEIGHT = (int) ((SCREEN.HEIGHT * 480) / SCREEN.WIDTH)
							- mHeightOffset;
					if (SCREEN.HEIGHT == 1280) {
						CAMERA_HEIGHT = (int) ((SCREEN.HEIGHT * 480)
								/ SCREEN.WIDTH - mHeightOffset - 26.666668f);
					}
				}
			}
			b_ad_tablet = true;
			Log.i(TAG, "The device is Tablet");
		} else {
			b_ad_tablet = false;
			Log.i(TAG, "The device is CellPhone");
		}

		// With debug logging on, the two tablet layouts (800 wide at 1280, 600 wide at 1024) are
		// forced whatever the telephony type.
		if (Log.HAYABUSA_DEBUG_LOG) {
			if (SCREEN.HEIGHT == 1280 || (SCREEN.HEIGHT + 48) == 1280) {
				if (SCREEN.WIDTH == 800) {
					b_ad_tablet = true;
					mHeightOffset = 36;
					CAMERA_HEIGHT = (int) ((SCREEN.HEIGHT * 480) / SCREEN.WIDTH)
							- mHeightOffset;
					if (SCREEN.HEIGHT == 1280) {
						CAMERA_HEIGHT = (int) ((SCREEN.HEIGHT * 480)
								/ SCREEN.WIDTH - mHeightOffset - 26.666668f);
					}

				}
			}

			if (SCREEN.HEIGHT == 1024 || (SCREEN.HEIGHT + 48) == 1024) {
				if (SCREEN.WIDTH == 600) {
					b_ad_tablet = true;
					mHeightOffset = 45;
					CAMERA_HEIGHT = (int) ((SCREEN.HEIGHT * 480) / SCREEN.WIDTH)
							- mHeightOffset;
				}
			}
		}

		// RatioResolutionPolicy keeps the camera's aspect ratio on screen, so the computed height
		// also sets the letterboxing.
		this.mCamera = new Camera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);
		final EngineOptions eo = new EngineOptions(
				true,
				ScreenOrientation.PORTRAIT,
				new RatioResolutionPolicy(CAMERA_WIDTH, CAMERA_HEIGHT),
				this.mCamera);
		// Vertex buffer object extensions are turned off for rendering.
		eo.getRenderOptions().disableExtensionVertexBufferObjects();

		// Music and sound must be requested here, before the engine exists, for SoundManager and
		// MusicFactory to work.
		eo.setNeedsMusic(true);
		eo.setNeedsSound(true);

		return new Engine(eo);
	}

	/**
	 * Feeds an in-memory Bitmap to a texture atlas as a source. Its position is fixed at (0, 0)
	 * and the position setters do nothing, so it can only fill an atlas from the top-left corner.
	 */
	class BitmapTextureSource implements IBitmapTextureAtlasSource {
		private Bitmap mBitmap = null;

		public BitmapTextureSource(Bitmap p_img) {
			mBitmap = p_img;
		}

		/**
		 * The clone shares the same Bitmap object rather than copying it.
		 */
		public BitmapTextureSource clone() {
			return new BitmapTextureSource(mBitmap);
		}

		public int getTexturePositionX() {
			return 0;
		}

		public int getTexturePositionY() {
			return 0;
		}

		public void setTexturePositionX(int pTexturePositionX) {
		}

		public void setTexturePositionY(int pTexturePositionY) {
		}

		public int getWidth() {
			return mBitmap.getWidth();
		}

		public int getHeight() {
			return mBitmap.getHeight();
		}

		/**
		 * Ignores the requested config and hands the atlas a fresh immutable ARGB_8888 copy,
		 * leaving the cached bitmap in place.
		 */
		public Bitmap onLoadBitmap(Bitmap.Config pBitmapConfig) {
			return mBitmap.copy(Bitmap.Config.ARGB_8888, false);
		}
	}

	/**
	 * Order matters here. Preferences and equipment flags are read first because they choose
	 * assets: the mask image, snow tires and the tank level. gasBottles must be set before
	 * updateGasBottles indexes BOTTLE_IMAGE. All atlases are handed to the texture manager at the
	 * end.
	 */
	@Override
	public void onLoadResources() {
		// When sound is off, mSoundManager stays null and b_bg_prepared stays false.
		isSoundOn = prefs.getSound();
		if (isSoundOn) {
			mSoundManager = new SoundManager();
			SoundManager.getInstance();
			mSoundManager.initSounds(getApplicationContext());
			mSoundManager.loadSounds();
			b_bg_prepared = mSoundManager.initBGInGame();

		}

		streetId = prefs.getStreetId();
		carBodyId = prefs.getCarBodyId();

		// Ambulance Car
		car_life = prefs.getEquipLife() | (carBodyId == 6);

		// car_life, set just above with a non-short-circuit |, is true when the life item is
		// equipped or the body is car 6.
		animal_equipped = prefs.getEquipAnimal();
		snow_tire = prefs.getEquipSnow();

		// Car 10 always comes with the animal item. Car 6 also grants the spare life (car_life)
		// and counts as the ambulance.
		if (carBodyId == 10) {
			// Car 10 gets the animal item whatever the saved equipment says.
			animal_equipped = true;
		}

		if (carBodyId == 6) {
			b_car_ambulance = true;
		}

		fence_mask = prefs.getEquipMask();
		stone_mask = prefs.getEquipRock();

		// Either mask item is enough to create the mask sprite. The image is chosen further down.
		if (fence_mask || stone_mask) {
			mask_visible = 1;
		}

		// Equipped gas or car 5 starts with the full 10 bottles; otherwise the tank starts at 4.
		if (prefs.getEquipGas() || (carBodyId == 5)) {
			gasBottles = 10;
		} else {
			gasBottles = 4;
		}
		// Non-zero streets get Const.GAME_DISTANCE, and street 8 alone gets 50000. The same rule
		// sets the initial score text in onLoadScene.
		if (streetId != 0) {
			gamedistance = Const.GAME_DISTANCE;
			if (streetId == 8) {
				gamedistance = 50000;
			}
		}

		Log.i(TAG, "gas Bottles = " + gasBottles);
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		PixelPerfectTextureRegionFactory.setAssetBasePath("gfx/");

		mAutoParallaxBackgroundTexture = new BitmapTextureAtlas(512, 1024,
				TextureOptions.DEFAULT);

		Log.d(TAG, "streetId = " + streetId);
		this.mParallaxLayerBackground = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mAutoParallaxBackgroundTexture,
						getApplicationContext(), Const.STREET_BACKGROUND[streetId], 0, 0);


		// The lives atlas must exist before updateGasBottles, which clears and refills it with the
		// bottle image for the current level.
		this.bitmapTextureAtlasLives = new BitmapTextureAtlas(128, 64,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		updateGasBottles();
		this.bitmapTextureAtlasButtonPause = new BitmapTextureAtlas(BUTTON_WIDTH, BUTTON_HEIGHT,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.textureRegionButtonPause = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.bitmapTextureAtlasButtonPause,
						getApplicationContext(), "pause_icon.png", 0, 0);

		this.bitmapTextureAtlasSpeedClock = new BitmapTextureAtlas(16, 256,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.textureRegionSpeedClock = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.bitmapTextureAtlasSpeedClock,
						getApplicationContext(), "speedbar.png", 0, 0);

		this.bitmapTextureAtlasClock = new BitmapTextureAtlas(512, 128,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.textureRegionClock = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.bitmapTextureAtlasClock,
						getApplicationContext(), "clock.png", 0, 0);
		this.bitmapTextureAtlasShadow = new BitmapTextureAtlas(512, 128,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.textureRegionShadow = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.bitmapTextureAtlasShadow,
						getApplicationContext(), "shadow.png", 0, 0);
		this.bitmapTextureAtlasStartFlag = new BitmapTextureAtlas(512, 512,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.textureRegionStartFlag = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.bitmapTextureAtlasStartFlag,
						getApplicationContext(), "start.png", 0, 0);
		this.bitmapTextureAtlasFinishFlag = new BitmapTextureAtlas(512, 512,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.textureRegionFinishFlag = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.bitmapTextureAtlasFinishFlag,
						getApplicationContext(), "finished.png", 0, 0);

		// Both masks use mask_plus.png, the stone mask alone uses mask_stone.png, and the fence
		// mask alone uses mask.png.
		if (mask_visible == 1) {
			this.bitmapTextureAtlasMask = new BitmapTextureAtlas(CAR_WIDTH, CAR_HEIGHT * 2,
					TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			if (stone_mask && fence_mask) {
				this.textureRegionMask = BitmapTextureAtlasTextureRegionFactory
						.createFromAsset(this.bitmapTextureAtlasMask,
								getApplicationContext(), "mask_plus.png", 0, 0);
			} else if (stone_mask) {
				this.textureRegionMask = BitmapTextureAtlasTextureRegionFactory
						.createFromAsset(this.bitmapTextureAtlasMask,
								getApplicationContext(), "mask_stone.png", 0, 0);
			} else if (fence_mask) {
				this.textureRegionMask = BitmapTextureAtlasTextureRegionFactory
						.createFromAsset(this.bitmapTextureAtlasMask,
								getApplicationContext(), "mask.png", 0, 0);
			}
		}
		this.bitmapTextureAtlasCoin = new BitmapTextureAtlas(64, 64,
				TextureOptions.NEAREST_PREMULTIPLYALPHA);
		this.textureCoin = PixelPerfectTextureRegionFactory
				.createFromAsset(this.bitmapTextureAtlasCoin,
						getApplicationContext(), "coin.png", 0, 0);

		this.bitmapTextureAtlasGas = new BitmapTextureAtlas(64, 64,
				TextureOptions.NEAREST_PREMULTIPLYALPHA);
		this.textureGas = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.bitmapTextureAtlasGas,
						getApplicationContext(), "gas.png", 0, 0);

		this.bitmapTextureAtlasHealing = new BitmapTextureAtlas(64, 64,
				TextureOptions.NEAREST_PREMULTIPLYALPHA);
		this.textureHealing = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.bitmapTextureAtlasHealing,
						getApplicationContext(), "healing.png", 0, 0);

		this.mCarTexture = new BitmapTextureAtlas(128, 128,
				TextureOptions.NEAREST_PREMULTIPLYALPHA);
		// Snow tires: the tire image is copied into a mutable bitmap, the car body is drawn over
		// it at (0, 0) so the body sits on top, and the result is scaled to 48 by 89.
		if (snow_tire) {
			Bitmap tire_snow = Utils.getBitmapFromDrawableId(
					getApplicationContext(), R.drawable.tire_snow);
			Bitmap mutableBitmap_tire = tire_snow.copy(
					Bitmap.Config.ARGB_8888, true);

			// Utils.car_bitmap is a static cache. It is filled from Const.mListCar on first use,
			// so later stages reuse the decoded body.
			Bitmap temp_car_body = Utils.car_bitmap;
			if (temp_car_body == null) {
				Utils.car_bitmap = Utils.getBitmapFromDrawableId(
						getApplicationContext(), Const.mListCar[carBodyId]);
				carBitmap = Utils.car_bitmap;
				temp_car_body = Utils.car_bitmap;
			}
			Bitmap mutableBitmap_car = temp_car_body.copy(
					Bitmap.Config.ARGB_8888, true);
			Canvas canvas_car = new Canvas(mutableBitmap_tire);
			canvas_car.drawBitmap(mutableBitmap_car, 0, 0, null);

			carBitmap = Bitmap.createScaledBitmap(mutableBitmap_tire, 48, 89,
					true);
		} else {
			// Without snow tires, the cached body is scaled straight to 48 by 89. The scale makes
			// a new bitmap, so the cache keeps its original size.
			carBitmap = Utils.car_bitmap;
			if (carBitmap == null) {
				Utils.car_bitmap = Utils.getBitmapFromDrawableId(
						getApplicationContext(), Const.mListCar[carBodyId]);
				carBitmap = Utils.car_bitmap;
			}
			carBitmap = Bitmap.createScaledBitmap(carBitmap, 48, 89,
					true);
		}

		if (carBitmap != null) {
			this.carBodyBitmapTextureAtlasSource = new BitmapTextureSource(
					carBitmap);
		}

		// The broken body follows the same static-cache pattern, using Const.mListCar_Crack.
		carBrokenBitmap = Utils.car_broken_bitmap;

		if (carBrokenBitmap == null) {
			Utils.car_broken_bitmap = Utils.getBitmapFromDrawableId(
					getApplicationContext(), Const.mListCar_Crack[carBodyId]);
			carBrokenBitmap = Utils.car_broken_bitmap;
		}

		carBrokenBitmap = Bitmap.createScaledBitmap(carBrokenBitmap, 48, 89,
				true);
		if (carBrokenBitmap != null) {
			this.carBrokenBitmapTextureAtlasSource = new BitmapTextureSource(
					carBrokenBitmap);
		}

		// The car's only region is built from the intact source. Later damage and repair swap the
		// atlas source under this same region.
		this.mCarTextureRegion = PixelPerfectTextureRegionFactory
				.createFromSource(this.mCarTexture, carBodyBitmapTextureAtlasSource,
						0, 0);

		// Enemy images are taken in blocks of six per street at (streetId - 1) * 6 + i. Street 3,
		// for example, uses entries 12 to 17. The same formula gives each Obstacle its enemyId in
		// initObstacles.
		for (int i = 0; i < 6; i++) {
			this.bitmapTextureAtlasObstacleCar[i] = new BitmapTextureAtlas(64,
					128, TextureOptions.NEAREST_PREMULTIPLYALPHA);
			PixelPerfectTextureRegionFactory.setAssetBasePath("gfx/");
			this.textureRegionCar[i] = PixelPerfectTextureRegionFactory
					.createFromAsset(bitmapTextureAtlasObstacleCar[i],
							getApplicationContext(),
							Const.ENEMY_IMAGE[(streetId - 1) * 6 + i], 0, 0);
			mEngine.getTextureManager().loadTextures(
					bitmapTextureAtlasObstacleCar[i]);
		}

		// mParticle System
		this.particleBitmapTextureAtlas = new BitmapTextureAtlas(32, 32,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.particleTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.particleBitmapTextureAtlas, this,
						"particle_fire.png", 0, 0);
		// The emitter starts at the top centre; runnableCrash moves its centre onto the car before
		// each burst.
		particleEmitter = new CircleOutlineParticleEmitter(CAMERA_WIDTH * 0.5f,
				0, 30f);

		MusicFactory.setAssetBasePath("mfx/");
		FontFactory.setAssetBasePath("font/");
		this.fontTextureScore = new BitmapTextureAtlas(256, 64,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// 31 pt anti-aliased black font, shared by the score and coin texts.
		this.mFont = FontFactory.createFromAsset(this.fontTextureScore, this,
				"electric.ttf", 31, true, android.graphics.Color.BLACK);

		this.mEngine.getFontManager().loadFont(this.mFont);
		this.mEngine.getTextureManager().loadTextures(
				this.mAutoParallaxBackgroundTexture, this.mCarTexture,
				this.particleBitmapTextureAtlas, this.fontTextureScore,
				this.bitmapTextureAtlasLives, this.bitmapTextureAtlasButtonPause,
				this.bitmapTextureAtlasClock, this.bitmapTextureAtlasSpeedClock,
				this.bitmapTextureAtlasShadow, this.bitmapTextureAtlasCoin,
				this.bitmapTextureAtlasGas, this.bitmapTextureAtlasHealing);
		this.mEngine
				.getTextureManager()
				.loadTextures(this.bitmapTextureAtlasStartFlag,
						this.bitmapTextureAtlasFinishFlag);
		if (mask_visible == 1) {
			this.mEngine.getTextureManager().loadTextures(
					this.bitmapTextureAtlasMask);
		}
		// Background music and the engine-start sound begin as soon as resources are loaded.
		if (isSoundOn && b_bg_prepared)
			mSoundManager.playBGInGame();
		if (isSoundOn)
			mSoundManager.playSound(SoundManager.CAR_START, 1);

	}

	/**
	 * Children are attached in drawing order: road, car, obstacles, coins, pickups, then HUD,
	 * start flag, mask and car icon. Later children draw on top, so the mask covers the car. The
	 * finish flag is attached only when the distance is reached.
	 */
	@Override
	public Scene onLoadScene() {
		Log.i(TAG, "onLoadScene Start");
		if (Log.HAYABUSA_DEBUG_LOG) {
			this.mEngine.registerUpdateHandler(new FPSLogger());
		}
		this.scene = new Scene();

		this.createBackground();
		// Centres the car: 480 / 2 - 48 / 2 = 216. Its row is CAMERA_HEIGHT - 89 * 2 * 1.5 / 1.3 -
		// mHeightOffset, which is about 594.6 on an 800 px camera.
		this.mCarPosX = (CAMERA_WIDTH * 0.5f)
				- (this.mCarTextureRegion.getWidth() * 0.5f);
		this.mCarPosY = CAMERA_HEIGHT - mCarTextureRegion.getHeight() * 2
				* 1.5f / 1.3f - mHeightOffset;

		this.mCar = new PixelPerfectSprite(this.mCarPosX, this.mCarPosY,
				this.mCarTextureRegion);
		this.scene.attachChild(this.mCar);

		mPhysicsHandler = new PhysicsHandler(mCar);
		mCar.registerUpdateHandler(mPhysicsHandler);

		this.scene.registerUpdateHandler(new IUpdateHandler() {
			public void reset() {
			}

			// Runs every engine update on the update thread. END and PAUSED have no work, so the
			// scene freezes while a dialog is up.
			public void onUpdate(float pSecondsElapsed) {
				switch (mState) {
				case START:
					// The start flag rises 5 px per update from CAMERA_HEIGHT / 3 until it is
					// above -CAMERA_HEIGHT. On an 800 px camera that is (266.7 + 800) / 5, about
					// 214 updates, before play begins.
					if (spriteStartFlag.getY() > -CAMERA_HEIGHT) {
						spriteStartFlag.setPosition(spriteStartFlag.getX(),
								spriteStartFlag.getY() - 5);
					} else {
						spriteStartFlag.setVisible(false);
						mState = STATE.PLAYING;
					}
					break;
				case PLAYING:

					updateTextValues();
					updateSpritesPositions();
					break;
				case CRASHED:
					// Zeroing the throttle lets updateTextValues redraw on every update while
					// crashed.
					mNextUpdate = 0;
					updateTextValues();
					break;
				case FINISH:
					updateCarPosition();
					break;
				case PAUSED:
					break;
				}
			}
		});
		// The pools and pickup sprites must exist before the first PLAYING update, because
		// updateSpritesPositions reads spriteGas, spriteHealing and both lists without null
		// checks.
		initObstacles();
		initCoins();
		loadGas();
		loadHealings();
		resetCoins();
		resetObstacles();
		// Only a touch-down during PLAYING pauses. Returning false leaves the event unconsumed.
		this.spriteButtonPause = new Sprite(CAMERA_WIDTH - BUTTON_WIDTH - 2,
				10, this.textureRegionButtonPause) {
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
					final float touchAreaLocalX, final float touchAreaLocalY) {
				if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
					if (mState == STATE.PLAYING) {
						mState = STATE.PAUSED;
						showQuitDialog();
					}
				}
				return false;
			}
		};

		this.scene.attachChild(this.spriteButtonPause);
		// Without registering the touch area, onAreaTouched would never be called.
		this.scene.registerTouchArea(this.spriteButtonPause);

		// Clock
		this.spriteClock = new Sprite(0, CAMERA_HEIGHT - 74,
				this.textureRegionClock);
		this.scene.attachChild(this.spriteClock);

		// The needle starts at -89 degrees, the resting position that onAccelerometerChanged
		// returns to after a crash.
		this.spriteSpeedClock = new Sprite((float) (CAMERA_WIDTH * 0.5 - 6),
				CAMERA_HEIGHT - 60, this.textureRegionSpeedClock);
		angle = -89;

		spriteSpeedClock.setRotation(angle);
		this.scene.attachChild(this.spriteSpeedClock);

		this.mShadow = new Sprite(0, CAMERA_HEIGHT - 74, this.textureRegionShadow);
		this.scene.attachChild(this.mShadow);

		this.spriteStartFlag = new Sprite(0, (CAMERA_HEIGHT) / 3,
				this.textureRegionStartFlag);
		this.scene.attachChild(this.spriteStartFlag);

		// Placed a third of a screen above the top. updateCarPosition lowers it 5 px per update
		// once FINISH starts.
		this.spriteFinishFlag = new Sprite(0, (-CAMERA_HEIGHT) / 3,
				this.textureRegionFinishFlag);

		if (mask_visible == 1) {
			// The mask starts on the car's row, shifted left by mask_offset, and gets its own
			// physics handler so velocities can be mirrored.
			mask_offset = (this.textureRegionMask.getWidth() - this.mCarTextureRegion
					.getWidth()) / 2;
			this.spriteMask = new Sprite(this.mCarPosX - mask_offset,
					this.mCarPosY, this.textureRegionMask);
			this.scene.attachChild(this.spriteMask);
			this.mPhysicsHandler_Mask = new PhysicsHandler(spriteMask);
			this.spriteMask.registerUpdateHandler(this.mPhysicsHandler_Mask);
		}

		// The small car icon shows that the spare life is still available; it is detached when the
		// life is used.
		if (car_life) {
			this.sprite_carIcon = new Sprite(14,
					CAMERA_HEIGHT * 0.1f, this.mCarTextureRegion);
			this.sprite_carIcon.setScale(0.7f);
			this.scene.attachChild(this.sprite_carIcon);
		}

		this.spriteLives = new Sprite(CAMERA_WIDTH - 130,
				CAMERA_HEIGHT - 22,
				this.textureRegionLives);
		this.scene.attachChild(this.spriteLives);

		this.spriteCoins = new Sprite(CAMERA_WIDTH / 30,
				CAMERA_HEIGHT - 33,
				this.textureCoin);
		this.spriteCoins.setScale(0.75f);
		this.scene.attachChild(this.spriteCoins);

		// The coin counter continues from the stored total, so pickups add to it. The text has
		// room for five characters.
		mCoins = prefs.getTotalCoins();
		this.mTextCoins = new ChangeableText(CAMERA_WIDTH / 20
				+ this.spriteCoins.getWidth() + 2,
				CAMERA_HEIGHT - 32,
				this.mFont, Integer.toString(mCoins), HorizontalAlign.RIGHT, 5);
		this.scene.attachChild(this.mTextCoins);

		// The score text shows remaining distance, so it starts at the full distance and
		// updateTextValues counts it down.
		String str_score = "0";
		if (streetId != 0) {
			str_score = Integer.toString(Const.GAME_DISTANCE);
			if (streetId == 8) {
				str_score = Integer.toString(50000);
			}
		}

		this.mTextScore = new ChangeableText(5, 25.6f, this.mFont, str_score,
				HorizontalAlign.CENTER, 10);
		// The backing rectangle is 8 px wider and 2 px taller than the text. It only ever grows,
		// in updateTextValues.
		this.mTextBG = new Rectangle(3, 24.6f, mTextScore.getWidth() + 8,
				mTextScore.getHeight() + 2);
		this.scene.attachChild(this.mTextBG);
		this.scene.attachChild(this.mTextScore);

		// Every touch action falls through to false, so scene touches are not consumed.
		this.scene.setOnSceneTouchListener(new IOnSceneTouchListener() {

			public boolean onSceneTouchEvent(Scene pScene,
					TouchEvent pSceneTouchEvent) {
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					break;
				case TouchEvent.ACTION_UP:
					break;
				case TouchEvent.ACTION_MOVE:
					break;
				}
				return false;
			}
		});

		// Long clicks on the render surface return false and are not consumed.
		this.renderSurfaceView = (RenderSurfaceView) this
				.findViewById(R.id.rendersurfaceview);
		this.renderSurfaceView.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return false;
			}
		});

		backgroundSpeed = 0;
		mNextUpdate = System.currentTimeMillis();

		return this.scene;
	}

	@Override
	public void onLoadComplete() {
	}

	/**
	 * Steering and speed are updated per sensor event, not per frame. During CRASHED it stops both
	 * physics handlers, lowers the needle 5 degrees per event until it reaches -89, and zeroes the
	 * speed. During PLAYING, sideways tilt beyond ±0.3 sets a horizontal velocity of tilt *
	 * mSpeedX; for example, 2.0 * 150 = 300 px/s.
	 */
	public void onAccelerometerChanged(AccelerometerData pAccelerometerData) {
		if (mState == STATE.CRASHED) {
			mPhysicsHandler.setEnabled(false);
			if (mask_visible == 1) {
				mPhysicsHandler_Mask.setEnabled(false);
			}
			if (angle > -89)
				angle -= 5;
			if (angle < -89)
				angle = -89;

			spriteSpeedClock.setRotation(angle);
			mSpeedY = 0;
		} else if (mState == STATE.PLAYING) {
			if (pAccelerometerData.getX() >= 0.3f) {
				if (mCar.getX() <= CAMERA_WIDTH - RIGHT_MARGIN) {
					mPhysicsHandler.setVelocity(
							pAccelerometerData.getX() * mSpeedX, 0);
					if (mask_visible == 1) {
						mPhysicsHandler_Mask.setVelocity(
								pAccelerometerData.getX() * mSpeedX, 0);
					}
				}
			} else if (pAccelerometerData.getX() <= -0.3f) {
				if (mCar.getX() >= LEFT_MARGIN) {
					mPhysicsHandler.setVelocity(
							pAccelerometerData.getX() * mSpeedX, 0);
					if (mask_visible == 1) {
						mPhysicsHandler_Mask.setVelocity(
								pAccelerometerData.getX() * mSpeedX, 0);
					}
				}
			} else {
				mPhysicsHandler.setVelocity(0, 0);
				if (mask_visible == 1) {
					mPhysicsHandler_Mask.setVelocity(0, 0);
				}

			}
			// Ensure mCar is always within the camera_area
			if (mCar.getX() <= LEFT_MARGIN) {
				// The clamp puts the car back on its fixed row at the road edge and moves the mask
				// with it. This happens even at exact equality, so a car resting on the edge is
				// re-placed on each event.
				mCar.setPosition(LEFT_MARGIN, mCarPosY);
				if (mask_visible == 1) {
					spriteMask.setPosition(mCar.getX() - mask_offset,
							mCar.getY());
				}
			} else if ((mCar.getX() + mCar.getWidth()) >= (CAMERA_WIDTH - RIGHT_MARGIN)) {
				mCar.setPosition(CAMERA_WIDTH - RIGHT_MARGIN - mCar.getWidth(),
						mCarPosY);
				if (mask_visible == 1) {
					spriteMask.setPosition(mCar.getX() - mask_offset,
							mCar.getY());
				}
			}

			// Forward tilt (positive Y) lowers the speed caps; backward tilt is treated as 0. With
			// no tilt, speed climbs 0.2 per event to 12, then 0.1 to 24, and settles near 24. With
			// braking 3, the caps become 9 and 18.
			float braking = pAccelerometerData.getY();
			if (braking < 0) {
				braking = 0;
			}
			if (mSpeedY < 12 - braking)
				mSpeedY += 0.2f;
			else if (mSpeedY < 24 - braking * 2)
				mSpeedY += 0.1f;
			else
				mSpeedY -= 0.1f;

			// Maps speed to needle angle: 0 gives -90 (clamped to -89), 12 gives 0, and 24 gives
			// 90 (clamped to 89).
			angle = (int) ((mSpeedY - 12) * 7.5f);
			if (angle > 89)
				angle = 89;
			if (angle < -89)
				angle = -89;
			spriteSpeedClock.setRotation(angle);
			// Scroll speed is half the forward speed plus 1, so 24 gives 13 px per update.
			backgroundSpeed = mSpeedY / 2 + 1;
		}
	}

	/**
	 * The sensor is only registered while resumed, so the car cannot be steered while the activity
	 * is paused.
	 */
	@Override
	public void onResumeGame() {
		super.onResumeGame();
		if (isSoundOn && b_bg_prepared)
			mSoundManager.playBGInGame();
		this.enableAccelerometerSensor(this);
	}

	/**
	 * The coin total is saved on every pause, which also covers leaving through finish().
	 */
	@Override
	public void onPauseGame() {
		super.onPauseGame();
		if (isSoundOn && b_bg_prepared)
			mSoundManager.pauseBGInGame();
		this.disableAccelerometerSensor();
		prefs.putTotalCoins(mCoins);
	}

	/**
	 * Pending Handler tasks are removed so no delayed crash, revive or recovery step touches the
	 * torn-down scene. The engine's textures are then unloaded and their sources cleared.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
		handler.removeCallbacks(pendingRunnable);
		handler.removeCallbacks(runnableCrash);
		handler.removeCallbacks(runnableAfterCrash);
		handler.removeCallbacks(runnableRevive);
		handler.removeCallbacks(runnableRecover);
		if (this.scene != null) {
			this.scene.clearChildScene();
			this.scene.clearUpdateHandlers();
			this.scene.detachChildren();
		}
		this.mEngine.getTextureManager().unloadTextures(this.mAutoParallaxBackgroundTexture);
		this.mEngine.getTextureManager().unloadTextures(this.mCarTexture);
		this.mEngine.getTextureManager().unloadTextures(this.particleBitmapTextureAtlas);
		this.mEngine.getTextureManager().unloadTextures(this.fontTextureScore);
		this.mEngine.getTextureManager().unloadTextures(this.bitmapTextureAtlasLives);
		this.mEngine.getTextureManager().unloadTextures(this.bitmapTextureAtlasButtonPause);
		this.mEngine.getTextureManager().unloadTextures(this.bitmapTextureAtlasClock);
		this.mEngine.getTextureManager().unloadTextures(this.bitmapTextureAtlasSpeedClock);
		this.mEngine.getTextureManager().unloadTextures(this.bitmapTextureAtlasShadow);
		this.mEngine.getTextureManager().unloadTextures(this.bitmapTextureAtlasCoin);
		this.mEngine.getTextureManager().unloadTextures(this.bitmapTextureAtlasGas);
		this.mEngine.getTextureManager().unloadTextures(this.bitmapTextureAtlasHealing);
		this.mEngine.getTextureManager().unloadTextures(this.bitmapTextureAtlasStartFlag);
		this.mEngine.getTextureManager().unloadTextures(this.bitmapTextureAtlasFinishFlag);
		if (this.mAutoParallaxBackgroundTexture != null)
			this.mAutoParallaxBackgroundTexture.clearTextureAtlasSources();
		if (this.mCarTexture != null)
			this.mCarTexture.clearTextureAtlasSources();
		for (int i = 0; i < 6; i++) {
			if (this.bitmapTextureAtlasObstacleCar[i] != null) {
				this.mEngine.getTextureManager().unloadTextures(
						this.bitmapTextureAtlasObstacleCar[i]);
				this.bitmapTextureAtlasObstacleCar[i].clearTextureAtlasSources();
			}
		}
		if (this.particleBitmapTextureAtlas != null)
			this.particleBitmapTextureAtlas.clearTextureAtlasSources();
		if (this.fontTextureScore != null)
			this.fontTextureScore.clearTextureAtlasSources();
		if (this.bitmapTextureAtlasLives != null)
			this.bitmapTextureAtlasLives.clearTextureAtlasSources();
		if (this.bitmapTextureAtlasButtonPause != null)
			this.bitmapTextureAtlasButtonPause.clearTextureAtlasSources();
		if (this.bitmapTextureAtlasClock != null)
			this.bitmapTextureAtlasClock.clearTextureAtlasSources();
		if (this.bitmapTextureAtlasSpeedClock != null)
			this.bitmapTextureAtlasSpeedClock.clearTextureAtlasSources();
		if (this.bitmapTextureAtlasShadow != null)
			this.bitmapTextureAtlasShadow.clearTextureAtlasSources();
		if (this.bitmapTextureAtlasStartFlag != null)
			this.bitmapTextureAtlasStartFlag.clearTextureAtlasSources();
		if (this.bitmapTextureAtlasMask != null) {
			this.mEngine.getTextureManager().unloadTextures(this.bitmapTextureAtlasMask);
			this.bitmapTextureAtlasMask.clearTextureAtlasSources();
		}
		if (this.bitmapTextureAtlasFinishFlag != null)
			this.bitmapTextureAtlasFinishFlag.clearTextureAtlasSources();
		if (this.bitmapTextureAtlasCoin != null)
			this.bitmapTextureAtlasCoin.clearTextureAtlasSources();
		if (this.bitmapTextureAtlasGas != null)
			this.bitmapTextureAtlasGas.clearTextureAtlasSources();
		if (this.bitmapTextureAtlasHealing != null)
			this.bitmapTextureAtlasHealing.clearTextureAtlasSources();
		// Sound is released only when it was set up, mirroring the isSoundOn branch in
		// onLoadResources.
		if (isSoundOn) {
			if (b_bg_prepared)
				mSoundManager.releaseBGInGame();
			mSoundManager.cleanup();
		}
		for (int i = 0; i < listOfObstacle.size(); i++) {
			this.scene.detachChild(listOfObstacle.get(i));
		}
		listOfObstacle.clear();
		listOfCoins.clear();
		// Every equipment flag is cleared, so purchased items last for a single stage.
		prefs.putEquipMask(false);
		prefs.putEquipGas(false);
		prefs.putEquipLife(false);
		prefs.putEquipCloud(false);
		prefs.putEquipRock(false);
		prefs.putEquipLight(false);
		prefs.putEquipAnimal(false);
		prefs.putEquipSnow(false);
		System.gc();
	}

	/**
	 * START scrolls the start flag, PLAYING runs the game, PAUSED waits on a dialog, CRASHED waits
	 * for a scheduled follow-up, FINISH drives the car off, and END freezes the scene.
	 */
	protected enum STATE {
		START, PLAYING, PAUSED, CRASHED, FINISH, END;
	}

	/**
	 * Returns the index of the obstacle with the smallest Y, the one highest on screen, hidden
	 * ones included. When even it has passed the threshold, the whole wave has gone. For Ys of
	 * -80, -530 and 200 it returns the index of -530. An empty list gives 0.
	 */
	protected int getLastObstacleIndex() {
		int lastObstacleIndex = 0;
		for (int i = 0; i < listOfObstacle.size(); i++) {
			if (listOfObstacle.get(i).getY() < listOfObstacle
					.get(lastObstacleIndex).getY()) {
				lastObstacleIndex = i;
			}
		}
		return lastObstacleIndex;
	}

	/**
	 * Builds six hidden enemy cars for the current street, each tagged with the enemyId that crash
	 * counts are recorded under.
	 */
	protected void initObstacles() {
		for (int i = 0; i < 6; i++) {
			int enemyId = (streetId - 1) * 6 + i;
			Obstacle obstacleCar = new Obstacle(0, 0, this.textureRegionCar[i],
					enemyId);

			obstacleCar.setVisible(false);
			obstacleCar.setBlendFunction(GL10.GL_SRC_ALPHA,
					GL10.GL_ONE_MINUS_SRC_ALPHA);
			this.scene.attachChild(obstacleCar);
			listOfObstacle.add(obstacleCar);
		}
	}

	/**
	 * Builds a pool of ten hidden coins, placed later by resetCoins.
	 */
	protected void initCoins() {
		for (int i = 0; i < 10; i++) {
			Obstacle obstacle = new Obstacle(0, 0,this.textureCoin);
			obstacle.setVisible(false);
			obstacle.setBlendFunction(GL10.GL_SRC_ALPHA,
					GL10.GL_ONE_MINUS_SRC_ALPHA);
			this.scene.attachChild(obstacle);
			listOfCoins.add(obstacle);
		}
	}

	/**
	 * Places a new wave above the screen. The count is mScore / 10000 + 1, capped at the pool size
	 * of 6: a score of 0 gives 1 and 25000 gives 3. Obstacles not picked keep their current
	 * position and visibility.
	 */
	protected void resetObstacles() {
		int numberOfObstacle = (mScore / 10000) + 1;
		numberOfObstacle = Math.min(numberOfObstacle, listOfObstacle.size());
		Log.i("Number of Obstacle = ", String.valueOf(numberOfObstacle));

		// Randomly Select Obstacles
		ArrayList<Integer> oList = new ArrayList<Integer>(
				listOfObstacle.size());
		// Shuffled index lists pick distinct obstacles, columns and rows. Seven slots each is
		// enough for the six obstacles.
		for (int i = 0; i < listOfObstacle.size(); i++) {
			oList.add(i);
		}
		Collections.shuffle(oList);

		// Randomly Select PosX
		ArrayList<Integer> xList = new ArrayList<Integer>(listOfPosX.length);
		for (int i = 0; i < listOfPosX.length; i++) {
			xList.add(i);
		}
		Collections.shuffle(xList);

		// Randomly Select PosY
		ArrayList<Integer> yList = new ArrayList<Integer>(listOfPosY.length);
		for (int i = 0; i < listOfPosY.length; i++) {
			yList.add(i);
		}
		Collections.shuffle(yList);

		if (!listOfObstacle.isEmpty()) {
			for (int i = 0; i < numberOfObstacle; i++) {
				// Start Setting Obstacles in Random
				int oIndex = oList.get(i);
				// Y slots are negated so the wave starts above the top of the camera and scrolls
				// down into view.
				int xIndex = xList.get(i);
				int yIndex = yList.get(i);

				Obstacle obstacle = listOfObstacle.get(oIndex);
				float positionX = listOfPosX[xIndex];
				float positionY = -1 * listOfPosY[yIndex];
				obstacle.setCurrentPositionX(positionX);
				obstacle.setCurrentPositionY(positionY);
				obstacle.setPosition(positionX, positionY);
				obstacle.setVisible(true);
			}
		}
	}

	/**
	 * Same scheme as resetObstacles, with mScore / 5000 + 1 coins capped at ten. A score of 12000,
	 * for example, places 3 coins.
	 */
	protected void resetCoins() {
		int numberOfCoins = (mScore / 5000) + 1;
		numberOfCoins = Math.min(numberOfCoins, listOfCoins.size());
		Log.i("Number of Coins = ", String.valueOf(numberOfCoins));

		// Randomly Select Coins
		ArrayList<Integer> oList = new ArrayList<Integer>(listOfCoins.size());
		for (int i = 0; i < listOfCoins.size(); i++) {
			oList.add(i);
		}
		Collections.shuffle(oList);

		// Randomly Select PosX
		ArrayList<Integer> xList = new ArrayList<Integer>(listOfCoinX.length);
		for (int i = 0; i < listOfCoinX.length; i++) {
			xList.add(i);
		}
		Collections.shuffle(xList);

		// Randomly Select PosY
		ArrayList<Integer> yList = new ArrayList<Integer>(listOfCoinY.length);
		for (int i = 0; i < listOfCoinY.length; i++) {
			yList.add(i);
		}
		Collections.shuffle(yList);

		// Both the stored current position and the sprite position are set, because
		// updateSpritesPositions moves coins from the stored values.
		if (!listOfCoins.isEmpty()) {
			for (int i = 0; i < numberOfCoins; i++) {
				// Start Setting Coins in Random
				int oIndex = oList.get(i);
				int xIndex = xList.get(i);
				int yIndex = yList.get(i);

				Obstacle obstacle = listOfCoins.get(oIndex);
				float positionX = listOfCoinX[xIndex];
				float positionY = -1 * listOfCoinY[yIndex];
				obstacle.setCurrentPositionX(positionX);
				obstacle.setCurrentPositionY(positionY);
				obstacle.setPosition(positionX, positionY);
				obstacle.setVisible(true);
			}
		}
	}

	/**
	 * Runs each FINISH update. The car rises 5 px while the road keeps scrolling at its last
	 * speed, and the finish flag descends 5 px until its Y reaches CAMERA_HEIGHT minus two-thirds
	 * of its height.
	 */
	protected void updateCarPosition() {
		float carPosX = mCar.getX();
		float carPosY = mCar.getY();

		carPosY -= 5;
		mCar.setPosition(carPosX, carPosY);
		updateBackground();
		if (mask_visible == 1) {
			spriteMask.setPosition(mCar.getX() - mask_offset, mCar.getY());
		}
		if (this.spriteFinishFlag.getY() < CAMERA_HEIGHT
				- (textureRegionFinishFlag.getHeight() / 1.5f)) {
			spriteFinishFlag.setPosition(spriteFinishFlag.getX(),
					spriteFinishFlag.getY() + 5);
		} else {
			// END at once, so that later frames post no second end task.
			mState = STATE.END;
			// Dialogs must be shown on the main thread, so progress saving and the dialog go
			// through the Handler. Progress keeps the highest street cleared, and street 8 gets
			// the completion dialog.
			handler.post(new Runnable() {
				public void run() {
					// Code for update total progress
					int streetId = prefs.getStreetId();
					int progress = prefs.getProgress();
					prefs.putProgress(Math.max(streetId, progress));

					if (streetId == 8) {
						showCompleteDialog();
					} else {
						showClearDialog();
					}
				}
			});
		}
		// Obstacles are detached from the scene on each FINISH update.
		for (int i = 0; i < listOfObstacle.size(); i++) {
			this.scene.detachChild(listOfObstacle.get(i));
		}
	}

	/**
	 * Throttled to one redraw per 50 ms. For a non-zero street the score shows remaining distance;
	 * for example, 50000 - 1234 = 48766.
	 */
	protected void updateTextValues() {
		long time = System.currentTimeMillis();
		if (time > mNextUpdate) {
			mNextUpdate = time + 50;
			float oldWidth = mTextScore.getWidth();
			this.mTextCoins.setText(Integer.toString(mCoins));
			String str_score = Integer.toString(mScore);
			if (streetId != 0) {
				// remaining distance
				str_score = Integer.toString(gamedistance - mScore);
			}

			this.mTextScore.setText(str_score);
			// The backing rectangle widens only when the text grows. A shorter number leaves it at
			// its widest size.
			if (mTextScore.getWidth() > oldWidth) {
				mTextBG.setWidth(mTextScore.getWidth() + 8);
			}

		}
	}

	/**
	 * One PLAYING step, in order: scroll the road, maybe bump steering, add distance, then coins,
	 * gas, healing, wall contact, fuel and enemy cars. Any crash returns at once after switching
	 * to CRASHED. Once mScore reaches gamedistance, the step hands over to FINISH.
	 */
	protected void updateSpritesPositions() {
		float carPosX = mCar.getX();
		float carPosY = mCar.getY();

		updateBackground();

		// For Obstacles and CrashOrNot
		if (mScore < gamedistance) {
			// Checked before the score is added, so each threshold causes at most one bump.
			if (mScore > SPEED_INCREASE_BASE * mSpeedY_OffSet) {
				mSpeedY_OffSet++;
				mSpeedX += 5;
				Log.i(TAG, "SPEED_INCREASE_BASE");
			}

			// Distance grows by the truncated forward speed each update. At a speed of 24, 50000
			// takes about 2084 updates.
			mScore += (int) mSpeedY;

			for (int i = 0; i < listOfCoins.size(); i++) {
				float currentPosX = listOfCoins.get(i).getCurrentPositionX();
				float currentPosY = listOfCoins.get(i).getCurrentPositionY();
				// The stored Y is advanced, but the sprite is placed at the value read before the
				// increment, so the drawn coin trails its stored position by one step. Coins stop
				// moving past 2.5 camera heights.
				if (currentPosY <= 2.5 * CAMERA_HEIGHT) {
					listOfCoins.get(i).setCurrentPositionY(
							currentPosY + backgroundSpeed);

					listOfCoins.get(i).setPosition(currentPosX, currentPosY);
				}
				// Hidden coins are skipped, and a coin is hidden on pickup, so each one counts
				// once.
				if (mCar.collidesWith(listOfCoins.get(i))
						&& listOfCoins.get(i).isVisible()) {
					if (isSoundOn) {
						mSoundManager.playSound(SoundManager.CAR_GETCOINS, 1);
					}

					listOfCoins.get(i).setVisible(false);
					mCoins++;
				}

				// Checked for each coin in the loop. When even the highest coin has passed 2
				// camera heights, a new set is placed and the loop ends for this update.
				int lastItemIndex = getLastItemIndex(listOfCoins);
				if (listOfCoins.get(lastItemIndex).getY() > 2 * CAMERA_HEIGHT) {
					resetCoins();
					break;
				}
			}

			// For Gas
			float currentPosX = this.spriteGas.getX();
			// The gas can starts hidden from loadGas and first becomes visible after drifting past
			// 3 camera heights, when ResetPositionGas re-spawns it.
			float currentPosY = this.spriteGas.getY();
			this.spriteGas
					.setPosition(currentPosX, currentPosY + backgroundSpeed);

			if (this.mCar.collidesWith(this.spriteGas)
					&& this.spriteGas.isVisible()) {
				if (isSoundOn)
				{
					mSoundManager.playSound(SoundManager.CAR_GETGAS, 1);
				}

				this.spriteGas.setVisible(false);
				// Pickups stop adding at 10, which keeps the BOTTLE_IMAGE index in range.
				if (gasBottles < 10) {
					gasBottles++;
					updateGasBottles();
				}
			}
			if (this.spriteGas.getY() > CAMERA_HEIGHT * 3) {
				ResetPositionGas();
			}

			// For Healing
			currentPosX = this.spriteHealing.getX();
			// The healing pickup is visible only when it spawned while the car was damaged.
			// Collecting it while hitWalls is 1 restores the intact body.
			currentPosY = this.spriteHealing.getY();
			this.spriteHealing.setPosition(currentPosX, currentPosY
					+ backgroundSpeed);
			if (this.mCar.collidesWith(this.spriteHealing)
					&& this.spriteHealing.isVisible()) {
				this.spriteHealing.setVisible(false);
				if (isSoundOn) {
					mSoundManager.playSound(SoundManager.CAR_HEALING, 1);
				}
				if (hitWalls == 1) {
					hitWalls = 0;
					mCarTexture.clearTextureAtlasSources();
					PixelPerfectTextureRegionFactory.createFromSource(mCarTexture,
							carBodyBitmapTextureAtlasSource, 0, 0);
				}
			}
			if (this.spriteHealing.getY() > CAMERA_HEIGHT + CAMERA_HEIGHT * 2) {
				resetHealings();
			}

			// Wall hits
			float minLimit = LEFT_MARGIN;
			// Allowed x runs from LEFT_MARGIN to CAMERA_WIDTH - RIGHT_MARGIN - car width. Any
			// position outside is clamped first, then damage is applied.
			float maxLimit = CAMERA_WIDTH - RIGHT_MARGIN - mCar.getWidth();
			if (carPosX < minLimit || maxLimit < carPosX) {
				carPosX = Math.min(Math.max(carPosX, minLimit), maxLimit);
				mCar.setPosition(carPosX, carPosY);
				// The fence mask or car 4 make walls harmless and keep the damage count at 0.
				if ((fence_mask) || (carBodyId == 4)) {
					hitWalls = 0;
				} else {
					// During the 2 s recovery after the first hit, further contact does not count.
					if (!isRecovering) {
						hitWalls++;
						if (hitWalls == 1) {

							if (isSoundOn) {
								mSoundManager.playSound(9, 1);
							}

							// The first hit swaps in the broken body under the same region and
							// opens a 2 s recovery window.
							mCarTexture.clearTextureAtlasSources();
							PixelPerfectTextureRegionFactory.createFromSource(
									mCarTexture, carBrokenBitmapTextureAtlasSource, 0,
									0);

							isRecovering = true;
							handler.postDelayed(runnableRecover, 2000);
						} else if (hitWalls == 2) {
							// A second hit after recovery crashes the car: music pauses, the
							// scroll stops, the car tilts, a burst is queued on the update thread,
							// and END follows after 2 s.
							if (!isRecovering) {
								if (isSoundOn)
								{
									mSoundManager.playSound(SoundManager.CAR_CRASH, 1);
									mSoundManager.playSound(SoundManager.CAR_COLLISION, 1);
									if (b_bg_prepared)
										mSoundManager.pauseBGInGame();
								}

								backgroundSpeed = 0;
								mCar.setRotation(-20);

								runOnUpdateThread(runnableCrash);
								handler.postDelayed(runnableAfterCrash, 2000);
								mState = STATE.CRASHED;
								return;
							}
						}
					}
				}
			}

			// One bottle is used every 360 PLAYING updates. Starting with 4 and no pickups, the
			// tank empties after 1440 updates.
			timePeriod = timePeriod + 1;
			if (timePeriod == 360) {
				timePeriod = 0;
				gasBottles--;
				updateGasBottles();
				// An empty tank crashes without tilting the car. showRetryDialog sees 0 bottles
				// and shows the out-of-gas dialog.
				if (gasBottles == 0) {
					if (isSoundOn)
					{
						mSoundManager.playSound(SoundManager.CAR_NOGAS, 1);
						if (b_bg_prepared)
							mSoundManager.pauseBGInGame();
					}
					backgroundSpeed = 0;
					runOnUpdateThread(runnableCrash);
					handler.postDelayed(runnableAfterCrash, 2000);
					mState = STATE.CRASHED;
					return;
				}
			}
			// Crashed
			for (int i = 0; i < listOfObstacle.size(); i++) {

				// Obstacles move faster than the road by a per-street factor: 1.0 on street 0, 1.2
				// on street 1, 1.8 on street 8 and 1.5 otherwise. At a scroll of 13, street 8
				// moves them 23.4 px per update. They stop once past 2 camera heights.
				currentPosX = listOfObstacle.get(i).getCurrentPositionX();
				currentPosY = listOfObstacle.get(i).getCurrentPositionY();

				if (currentPosY <= 2 * CAMERA_HEIGHT) {
					// obstacle speed depends on the street
					switch (streetId) {
					case 0:
						listOfObstacle.get(i).setCurrentPositionY(
								currentPosY + backgroundSpeed * 1.0f);
						break;
					case 1:
						listOfObstacle.get(i).setCurrentPositionY(
								currentPosY + backgroundSpeed * 1.2f);
						break;
					case 8:
						listOfObstacle.get(i).setCurrentPositionY(
								currentPosY + backgroundSpeed * 1.8f);
						break;
					default:
						listOfObstacle.get(i).setCurrentPositionY(
								currentPosY + backgroundSpeed * 1.5f);
						break;
					}
					// As with coins, the sprite is placed at the pre-increment value.
					listOfObstacle.get(i).setPosition(currentPosX, currentPosY);
				}

				// Only visible obstacles collide, which is why runnableRevive hides them all.
				if (mCar.collidesWith(listOfObstacle.get(i))
						&& listOfObstacle.get(i).isVisible()) {
					if (isSoundOn)
					{
						mSoundManager.playSound(SoundManager.CAR_CRASH, 1);
						mSoundManager.playSound(SoundManager.CAR_COLLISION, 1);
						if (b_bg_prepared)
							mSoundManager.pauseBGInGame();
					}
					// For Status of car_life Here

					if (car_life) {
						// Using the spare life still enters CRASHED, so the accelerometer stops
						// the car. The revive follows after 2 s, with 4 s of wall immunity counted
						// from the hit.
						Log.i(TAG, "use car_life by enemycar");
						car_life = false;
						runOnUpdateThread(runnableCrash);
						handler.postDelayed(runnableRevive, 2000);
						isRecovering = true;
						handler.postDelayed(runnableRecover, 4000);
						if (sprite_carIcon != null) {
							this.scene.detachChild(sprite_carIcon);
						}
						mState = STATE.CRASHED;
						return;
					} 
					// Without a spare life, the hit obstacle is tilted and its enemyId's crash
					// count in prefs goes up by one before the run ends.
					listOfObstacle.get(i).setPosition(currentPosX, currentPosY);
					listOfObstacle.get(i).setRotation(20);
					
					// Recording the crash times for this enemy
					int enemyId = listOfObstacle.get(i).getEnemyId();
					int crashTimes = prefs.getCrashTimes(enemyId) + 1;
					prefs.putCrashTimes(enemyId, crashTimes);
					backgroundSpeed = 0;
					mCar.setRotation(-20);

					runOnUpdateThread(runnableCrash);
					handler.postDelayed(runnableAfterCrash, 2000);
					mState = STATE.CRASHED;
					return;
				}
				// The next wave is placed once the highest obstacle passes one camera height on
				// street 7, or 1.5 camera heights elsewhere. The loop then stops for this update.
				int lastObstacleIndex = this.getLastObstacleIndex();
				if (streetId == 7) {
					if (listOfObstacle.get(lastObstacleIndex).getY() >= CAMERA_HEIGHT) {
						resetObstacles();
						break;
					}
				} else {
					if (listOfObstacle.get(lastObstacleIndex).getY() >= CAMERA_HEIGHT
							* 1.5f) {
						resetObstacles();
						break;
					}
				}
			}
		} else {
			// Distance reached: the score shows 0, the finish flag joins the scene, and both
			// physics handlers stop so the car keeps its column while FINISH drives it up.
			this.mTextScore.setText(Integer.toString(0));
			this.scene.attachChild(this.spriteFinishFlag);
			mPhysicsHandler.setEnabled(false);
			if (mask_visible == 1) {
				mPhysicsHandler_Mask.setEnabled(false);
			}
			this.mState = STATE.FINISH;
		}
	}

	/**
	 * Reloads the lives atlas with the image for the current gasBottles. Callers keep the value
	 * between 0 and 10: pickups stop at 10, and the fuel timer crashes at 0.
	 */
	protected void updateGasBottles() {
		this.bitmapTextureAtlasLives.clearTextureAtlasSources();
		this.textureRegionLives = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.bitmapTextureAtlasLives,
						getApplicationContext(), BOTTLE_IMAGE[gasBottles], 0, 0);
	}

	/**
	 * Same search as getLastObstacleIndex but over any list; the parameter shadows the
	 * listOfObstacle field.
	 */
	protected int getLastItemIndex(ArrayList<Obstacle> listOfObstacle) {
		int lastObstacleIndex = 0;
		for (int i = 0; i < listOfObstacle.size(); i++) {
			if (listOfObstacle.get(i).getY() < listOfObstacle
					.get(lastObstacleIndex).getY()) {
				lastObstacleIndex = i;
			}
		}
		return lastObstacleIndex;
	}

	/**
	 * Spawns the single gas sprite at a random slot pair. For example, index 3 gives (290, -320).
	 * It stays hidden until its first reset.
	 */
	protected void loadGas() {
		Random rand = new Random();
		int indexX = rand.nextInt(listOfGasX.length);
		this.spriteGas = new Sprite(listOfGasX[indexX], -listOfGasY[indexX],
				this.textureGas);
		this.spriteGas.setPosition(listOfGasX[indexX], -listOfGasY[indexX]);
		this.spriteGas.setVisible(false);
		this.scene.attachChild(this.spriteGas);
	}

	/**
	 * Re-spawns the gas can at a fresh slot pair, visible.
	 */
	protected void ResetPositionGas() {
		Random rand = new Random();
		int indexX = rand.nextInt(listOfGasX.length);
		this.spriteGas.setPosition(listOfGasX[indexX], -listOfGasY[indexX]);
		this.spriteGas.setVisible(true);
	}

	/**
	 * Healing reuses the gas slot tables and is visible only if the car was already damaged when
	 * it spawns.
	 */
	protected void loadHealings() {
		Random rand = new Random();
		int indexX = rand.nextInt(listOfGasX.length);
		this.spriteHealing = new Sprite(listOfGasX[indexX],
				-listOfGasY[indexX], this.textureHealing);
		this.spriteHealing.setPosition(listOfGasX[indexX], -listOfGasY[indexX]);
		if (this.hitWalls == 1)
			this.spriteHealing.setVisible(true);
		else
			this.spriteHealing.setVisible(false);
		this.scene.attachChild(this.spriteHealing);
	}

	/**
	 * Re-spawns healing at a fresh slot pair; it is shown only while hitWalls is 1.
	 */
	protected void resetHealings() {
		Random rand = new Random();
		int indexX = rand.nextInt(listOfGasX.length);
		this.spriteHealing
				.setPosition(listOfGasX[indexX], -listOfGasY[indexX]);
		if (this.hitWalls == 1)
			this.spriteHealing.setVisible(true);
		else
			this.spriteHealing.setVisible(false);
	}

	/**
	 * Two copies of the road are stacked, with the second one image height minus 1 px above the
	 * first, so they overlap by 1 px.
	 */
	private void createBackground() {
		Log.i(TAG, "mParallaxLayerBackground Height = " + this.mParallaxLayerBackground.getHeight());
		sprite_bg1 = new Sprite(0, 0, this.mParallaxLayerBackground);
		sprite_bg2 = new Sprite(0, -(this.mParallaxLayerBackground.getHeight() - 1), this.mParallaxLayerBackground);
		this.scene.attachChild(sprite_bg1);
		this.scene.attachChild(sprite_bg2);

	}

	/**
	 * Scrolls both copies down and wraps any copy that reaches height - 1 back above the other,
	 * keeping the overshoot. For a 1000 px image, a copy at Y 1000 moves to -999 + 1 = -998.
	 * Nothing moves while the speed is 0 or less.
	 */
	private void updateBackground() {
		if (backgroundSpeed <= 0)
			return;
		sprite_bg1.setPosition(0, sprite_bg1.getY() + backgroundSpeed);
		sprite_bg2.setPosition(0, sprite_bg2.getY() + backgroundSpeed);
		if (sprite_bg1.getY() >= this.mParallaxLayerBackground.getHeight() - 1) {
			sprite_bg1
					.setPosition(
							0,
							-(this.mParallaxLayerBackground.getHeight() - 1)
									+ (sprite_bg1.getY() - (this.mParallaxLayerBackground
											.getHeight() - 1)));

		}
		if (sprite_bg2.getY() >= this.mParallaxLayerBackground.getHeight() - 1) {
			sprite_bg2
					.setPosition(
							0,
							-(this.mParallaxLayerBackground.getHeight() - 1)
									+ (sprite_bg2.getY() - (this.mParallaxLayerBackground
											.getHeight() - 1)));
		}
		Log.i(TAG, "sprite_bg1.getY() = " + sprite_bg1.getY() + "sprite_bg2.getY() = " + sprite_bg2.getY());
	}

	/**
	 * MENU_TRACE is accepted without further action; other items go to the default handling.
	 */
	@Override
	public boolean onMenuItemSelected(final int featureID,
			final MenuItem pItem) {
		boolean isMenuItemSelected = false;
		switch (pItem.getItemId()) {
		case MENU_TRACE:
			isMenuItemSelected = true;
			break;
		default:
			isMenuItemSelected = super.onMenuItemSelected(featureID, pItem);
		}
		return isMenuItemSelected;
	}

	@Override
	public boolean onKeyDown(final int pKeyCode, final KeyEvent pEvent) {
		// Back is swallowed in every state; in PLAYING it pauses and asks to quit, as the pause icon does.
		if (pKeyCode == KeyEvent.KEYCODE_BACK) {
			if (mState != STATE.PLAYING)
				return true;
			mState = STATE.PAUSED;
			showQuitDialog();
			return true;
		}
		// Keys other than Back get the activity's default handling.
		return super.onKeyDown(pKeyCode, pEvent);
	}

	@Override
	public int getLayoutID() {
		// The layout must contain the render surface with the id returned below; onLoadScene looks
		// up that same id.
		return R.layout.acrivity_endless;
	}

	@Override
	public int getRenderSurfaceViewID() {
		return R.id.rendersurfaceview;
	}

	/**
	 * Dialog type 1 is shown when play is paused from the pause icon or the Back key.
	 */
	private void showQuitDialog() {
		dialog = new CarDialog(this, this, 1);
		dialog.show();
	}

	/**
	 * Type 2 follows clearing any street but 8; type 3, below, follows street 8.
	 */
	private void showClearDialog() {
		dialog = new CarDialog(this, this, 2);
		dialog.show();
	}

	private void showCompleteDialog() {
		dialog = new CarDialog(this, this, 3);
		dialog.show();
	}

	/**
	 * After a crash, the dialog type depends on fuel: 4 while bottles remain, 5 when the tank is
	 * empty.
	 */
	private void showRetryDialog() {
		if (gasBottles > 0) {
			dialog = new CarDialog(this, this, 4);
			dialog.show();
		} else {
			dialog = new CarDialog(this, this, 5);
			dialog.show();
		}

	}

	/**
	 * synchronized together with isClickable drops repeated taps until onBlinkFinish. Quit, next
	 * and retry blink the yes text, resume and give-up blink no, and OK blinks ok.
	 */
	public synchronized void onClick(View v) {
		if (isClickable) {
			isClickable = false;
			switch (v.getId()) {
			case R.id.button_quit:
			case R.id.button_next:
			case R.id.button_retry:
				Blink blink1 = new Blink(R.string.yes, R.string.blank,
						R.string.yes);
				BlinkManager.setBlinkText(ActivityStory.this, blink1, v);
				break;
			case R.id.button_resume:
			case R.id.button_giveup:
				Blink blink2 = new Blink(R.string.no, R.string.blank,
						R.string.no);
				BlinkManager.setBlinkText(ActivityStory.this, blink2, v);
				break;
			case R.id.button_ok:
				Blink blink3 = new Blink(R.string.ok, R.string.blank,
						R.string.ok);
				BlinkManager.setBlinkText(ActivityStory.this, blink3, v);
				break;
			}
		}
	}

	/**
	 * Acts on the dialog button after its blink. Quit and retry finish with RESULT_OK. Resume
	 * returns to PLAYING with physics still enabled. Next advances the stored street, capped at 8,
	 * then finishes with RESULT_OK. Give-up and OK finish with RESULT_CANCELED.
	 */
	public void onBlinkFinish(View view) {
		switch (view.getId()) {
		case R.id.button_quit:
		case R.id.button_retry:
			dialog.dismiss();
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.button_resume:
			dialog.dismiss();
			mState = STATE.PLAYING;
			break;
		case R.id.button_next:
			dialog.dismiss();
			int streetId = prefs.getStreetId();
			streetId = Math.min(streetId + 1, 8);
			prefs.putStreetId(streetId);
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.button_giveup:
		case R.id.button_ok:
			dialog.dismiss();
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
		// Re-enables dialog taps for the next dialog.
		isClickable = true;
	}

}
