/*
 * Runs one endless-road driving round on AndEngine: the player's car is steered by tilting left
 * and right, speed comes from forward tilt, and oncoming obstacle cars scroll down the screen.
 * Every frame the scene update handler calls updateSpritesPositions, which scrolls the background,
 * moves the obstacles, adds to the score, applies wall and obstacle crashes, and respawns
 * obstacles. The remaining car count, score and road position live in default SharedPreferences. A
 * crash saves them and relaunches the activity, or, on the last car, ends the round. The end of a
 * round shows a name-entry dialog that submits a new personal best to a score server, or else a
 * lose dialog.
 */
package com.ellalor.game.carracing_plus;

import com.ellalor.game.carracing_plus.data.Obstacle;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ellalor.game.R;
import com.ellalor.game.carracing_plus.common.Const;
import com.ellalor.game.carracing_plus.common.Log;
import com.ellalor.game.carracing_plus.common.Utils;
import com.ellalor.game.carracing_plus.connect.ConnectPointServer;
import com.ellalor.game.carracing_plus.data.Player;
import com.ellalor.game.carracing_plus.sound.SoundManager;
import com.qwerjk.andengine.entity.sprite.PixelPerfectSprite;
import com.qwerjk.andengine.opengl.texture.region.PixelPerfectTextureRegion;
import com.qwerjk.andengine.opengl.texture.region.PixelPerfectTextureRegionFactory;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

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
 * The engine calls its hooks in this order: onLoadEngine, onLoadResources, then onLoadScene, which
 * depends on textures created in onLoadResources. Game state is held in fields shared by the
 * update handler, the accelerometer callback, the timers and the dialogs.
 */
public class MainCarRacingFree extends LayoutGameActivity implements IAccelerometerListener {
	// ===========================================================
	// Constants
	// ===========================================================

	private static final String TAG = "MainCarRacing";

	/**
	 * Only the height is rewritten, in onLoadEngine. Both sizes are static and not final, so a
	 * value set by one instance carries over to the next launch in the same process.
	 */
	private static int CAMERA_WIDTH = 480;
	/**
	 * Default camera height, kept when onLoadEngine finds none of the device heights it knows.
	 */
	private static int CAMERA_HEIGHT = 720;

	/**
	 * The distance from the screen's side to the rectangle's side.
	 */
	private static final int LEFT_MARGIN = 67;
	/**
	 * Both margins are 67, so the drivable strip is 67..413 in the 480-wide camera. The
	 * accelerometer clamp uses RIGHT_MARGIN on the left side too, and that gives the same bound
	 * only because the two values are equal.
	 */
	private static final int RIGHT_MARGIN = 67;

	// Offset to resize car position
	private int mHeightOffset = 0;

	// Variables of size car
	private static final int CAR_WIDTH = 64;
	private static final int CAR_HEIGHT = 64;

	// Variables of size button
	private static final int BUTTON_WIDTH = 64;
	private static final int BUTTON_HEIGHT = 64;

	private static final int RED_CAR = 0;
	private static final int GREEN_CAR = 1;
	private static final int YELLOW_CAR = 2;

	/**
	 * Vertical speed in pixels per frame, recomputed from forward tilt on each accelerometer
	 * event. It drives the obstacles, the road position and the score, and obstacles never move
	 * slower than 5.0 per frame.
	 */
	private float mSpeedY = 5.0f;

	/**
	 * Background scroll step in pixels per frame, derived from mSpeedY and zeroed when play stops.
	 */
	private int backgroundSpeed = 0;

	/**
	 * Base added to the tilt-derived speed. It grows by 0.5 each time the score passes
	 * SPEED_INCREASE_BASE times its current value.
	 */
	private float mSpeedY_OffSet = 1.0f;

	/**
	 * Multiplier turning horizontal tilt into car velocity. It rises by 5 together with each
	 * mSpeedY_OffSet step.
	 */
	private float mSpeedX = 150.0f;

	/**
	 * Score step for difficulty. With the offset starting at 1.0, speed rises when the score
	 * passes 5000, then 7500, then 10000, and so on, since each step lifts the next threshold by
	 * 2500.
	 */
	private static final int SPEED_INCREASE_BASE = 5000;

	private final static int MENU_TRACE = Menu.FIRST;

	// ===========================================================
	// Fields
	// ===========================================================

	private Camera mCamera;

	// ///////////////////////////////////////////////////////////
	// Texture
	private BitmapTextureAtlas mAutoParallaxBackgroundTexture;

	/* Texture car */
	private BitmapTextureAtlas mCarTexture;
	/**
	 * Player car scaled to 48x96, used for the normal texture.
	 */
	private Bitmap carBitmap;
	/**
	 * The same car with the broken overlay drawn on it, also 48x96, swapped in after a wall hit.
	 */
	private Bitmap carBrokenBitmap;

	/**
	 * Source currently backing mCarTexture. Wall hits replace it with one that wraps
	 * carBrokenBitmap.
	 */
	BitmapTextureSource carBodyBitmapTextureAtlasSource;

	private TextureRegion mParallaxLayerBackground;

	/* Car texture region */
	private PixelPerfectTextureRegion mCarTextureRegion;

	/* Button Pause texture */
	private BitmapTextureAtlas bitmapTextureAtlasButtonPause;
	private TextureRegion textureRegionButtonPause;

	/**
	 * One atlas and one region per obstacle car, five each, indexed the same way as
	 * listOfObstacle.
	 */
	private BitmapTextureAtlas[] bitmapTextureAtlasObstacleCar = new BitmapTextureAtlas[5];
	private PixelPerfectTextureRegion[] textureRegionCar = new PixelPerfectTextureRegion[5];

	/* Texture for font */
	private BitmapTextureAtlas fontTextureScore;



	/* Texture for particles */
	private BitmapTextureAtlas particleBitmapTextureAtlas;
	private TextureRegion particleTextureRegion;
	/**
	 * Created at the top centre of the camera in onLoadResources, then moved onto the player car
	 * each time runnableDie runs.
	 */
	private CircleOutlineParticleEmitter particleEmitter;
	private ParticleSystem particleSystem;

	// ///////////////////////////////////////////////////////////
	// Sprite

	private Sprite spriteButtonPause;

	private Scene scene;

	/* Car move position X/Y */
	private float mCarPosX;
	private float mCarPosY;

	/* Background */
	private Sprite sprite_bg1;
	private Sprite sprite_bg2;

	/* Cars */
	private PixelPerfectSprite mCar;
	/**
	 * Holds the five obstacle sprites. Each one keeps its logical position through
	 * setCurrentPositionX/Y, apart from the drawn sprite position.
	 */
	private ArrayList<Obstacle> listOfObstacle = new ArrayList<Obstacle>();


	// Speed bar
	private Rectangle rectangle;
	/**
	 * White 100-pixel track of the speed bar. The green rectangle drawn over it grows to at most
	 * the same 100 pixels.
	 */
	private Rectangle backgroundRectangle;

	/**
	 * Display score.
	 */
	private Rectangle mTextBG;
	private ChangeableText mTextScore;

	private Font mFont;

	/* The next timer in ms */
	private long mNextUpdate;

	/**
	 * Road distance travelled, accumulated from mSpeedY and saved with the score when a car is
	 * lost.
	 */
	private long currentPosition = 0;
	/**
	 * game score
	 */
	private int mScore;
	/**
	 * Lets the wall-scrape sound play once per contact. runnableCarCrash clears it, and the
	 * accelerometer callback sets it again once the car is back inside the margins.
	 */
	private boolean soundCarCrashFlag = true;
	private SoundManager mSoundManager;
	/**
	 * False once a crash has ended play. The frame update then does nothing, and the accelerometer
	 * callback disables the physics handler.
	 */
	private boolean playingFlag = true;

	private PhysicsHandler mPhysicsHandler;

	private RenderSurfaceView renderSurfaceView;

	/**
	 * Cars left, read from preferences. At 0, no resources are loaded, and obstacle respawning
	 * stops.
	 */
	private int cars;
	private Handler handler = new Handler();
	/**
	 * Created lazily on the first scene update, so the 2.5 s start delay is counted from the first
	 * frame, not from activity creation.
	 */
	private Runnable runnableStart = null;
	/**
	 * Set by runnableStart. Until then the frame update only tries to play the start sound, and
	 * accelerometer input is ignored.
	 */
	private boolean b_Start_prepared = false;
	/**
	 * Becomes true once playSound returns a nonzero result for the start sound, so the sound is
	 * requested on each frame until that happens.
	 */
	private boolean b_Start_Sound = false;
	/**
	 * True for the 3 s of countDownCrashing after a wall hit. During that time further wall
	 * contact only snaps the car back and plays a crash sound.
	 */
	private boolean b_Crashing = false;

	private String playerName = "";
	private String publicKey = "";
	private String encryptScore = "0";
	private ProgressDialog progressDialog;
	private ConnectPointServer connectServer;
	private String strUrl = "";

	/**
	 * Adds a new fire-burst particle system at the player car. countDownCollision posts it once
	 * per tick, so several bursts pile up during the 3 s before the round ends or restarts.
	 */
	private Runnable runnableDie = new Runnable() {

		public void run() {
			// The emitter is a circle outline of radius 30 around the car's top-left corner.
			particleEmitter
			.setCenter(mCar.getX(), mCar.getY());

			// A fixed rate of 60 particles per second, capped at 100 alive at once.
			particleSystem = new ParticleSystem(particleEmitter, 60,
					60, 100, particleTextureRegion);

			particleSystem.addParticleInitializer(new ColorInitializer(1, 1, 1));
			particleSystem.addParticleInitializer(new AlphaInitializer(0));
			// Additive blending (source alpha, one), so overlapping particles brighten instead of
			// covering each other.
			particleSystem
			.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
			// Horizontal drift of -2..2 and vertical speed of -20..-10, so particles rise up the
			// screen.
			particleSystem
			.addParticleInitializer(new VelocityInitializer(-2, 2,
					-20, -10));
			particleSystem.addParticleInitializer(new RotationInitializer(
					0.0f, 360.0f));

			particleSystem.addParticleModifier(new ScaleModifier(1f,
					1f, 0, 5));
			// Arguments run from-red, to-red, from-green, to-green, from-blue, to-blue, then the
			// start and end particle age in seconds. This one moves green from 0 to 0.5 over the
			// first 3 s.
			particleSystem.addParticleModifier(new ColorModifier(1,
					1, 0, 0.5f, 0, 0, 0, 3));
			particleSystem.addParticleModifier(new ColorModifier(1,
					1, 0.5f, 1, 0, 1, 4, 6));

			// Fades each particle in over its first second of age. The second modifier fades it
			// out between 5 and 6 s.
			particleSystem.addParticleModifier(new AlphaModifier(
					0, 1, 0, 1));
			particleSystem.addParticleModifier(new AlphaModifier(
					1, 0, 5, 6));

			// Minimum and maximum lifetime are both 1 second.
			particleSystem.addParticleModifier(new ExpireModifier(1,
					1));

			scene.attachChild(particleSystem);
		}
	};
	/**
	 * Posted from the accelerometer callback whenever the car is pushed back from a side margin.
	 */
	private Runnable runnableCarCrash = new Runnable() {

		public void run() {
			// The flag is cleared even with sound off, so muting still follows the
			// once-per-contact rule.
			if (soundCarCrashFlag){
				if (isSoundOn){
					mSoundManager.playSound(SoundManager.CAR_CRASH, 1.0f);
				}
				soundCarCrashFlag =false;
			}
		}
	};

	/**
	 * Guards the window after a wall hit. When it finishes, the next wall contact counts as a new
	 * collision.
	 */
	CountDownTimer countDownCrashing = new CountDownTimer(3000, 1000) {

		public void onTick(long millisUntilFinished) {

		}

		public void onFinish() {
			b_Crashing = false;
		}

	};
	/**
	 * Runs for 3 s after a fatal crash, posting a particle burst each second. Its finish decides
	 * what follows from restartGame.
	 */
	CountDownTimer countDownCollision = new CountDownTimer(3000, 1000) {

		public void onTick(long millisUntilFinished) {

			// Ticks are 1 s apart, and CountDownTimer fires the first tick right after start, so
			// about three bursts appear.
			handler.post(runnableDie);
		}

		public void onFinish() {

			// True when a car was lost but others remain. A new instance of this activity is
			// started, reloads cars, score and position from preferences, and this one is
			// finished.
			if (restartGame) {
				Intent intent = new Intent(getApplicationContext(),
						MainCarRacingFree.class);
				startActivity(intent);
				finish();
			}

			else{
				// Get the score.
				SharedPreferences sharePrefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
				// Last car gone: a score above the stored personal best opens the name-entry
				// dialog; otherwise the lose dialog opens.
				if (mScore > sharePrefs.getInt("personal_best_score", 0)) {

					dialog();

				} else
					showLoseGameDialog().show();


			}
		}

	};

	CountDownTimer countDownCollisionWall = new CountDownTimer(1000, 500) {

		public void onTick(long millisUntilFinished) {

			handler.post(runnableDie);
		}

		public void onFinish() {

			if (restartGame) {
				Intent intent = new Intent(getApplicationContext(),
						MainCarRacingFree.class);
				startActivity(intent);
				finish();
			}

			else{

				Intent intent = new Intent(getApplicationContext(),
						Ranking.class);
				intent.putExtra("score", mScore);
				startActivity(intent);
				finish();
			}
		}

	};



	int counter = 0;

	CountDownTimer countDownLongClick = new CountDownTimer(2000, 100) {

		public void onTick(long millisUntilFinished) {

		}

		public void onFinish() {

		}

	};

	CountDownTimer countDownLongClickRelease = new CountDownTimer(2000, 100) {

		public void onTick(long millisUntilFinished) {

		}

		public void onFinish() {

		}

	};




	/**
	 * Set by the pause button and the Back key, and cleared by the resume dialog or Back's No
	 * button. While set, the frame update returns early and tilt is ignored.
	 */
	private boolean b_pause_game = false;

	/**
	 * Chooses what countDownCollision does when it finishes: relaunch the activity (true) or end
	 * the round (false). It starts true and is set false on the last car or on the second wall
	 * hit.
	 */
	boolean restartGame = true;

	boolean isSoundOn = true;
	boolean vibrationDisabled = false;
	/**
	 * Obstacle lane x positions. Spawning only picks among the first four, with index drawn by
	 * nextInt(4).
	 */
	float[] listOfPosX = new float[] {100,180,260,340,200};
	/**
	 * Obstacle start depths, negated so obstacles begin above the screen. Respawning shuffles all
	 * five indices.
	 */
	float[] listOfPosY = new float[] {80,380,680,980,200};

	/**
	 * Wall hits this round. The second one ends the game.
	 */
	private int timesCollap = 0;

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	public Engine onLoadEngine() {
		// Portrait camera height is chosen from the device's longer side. For example, a 480x800
		// phone gives device_height 800, and so CAMERA_HEIGHT 720.
		System.gc();
		Display display = getWindowManager().getDefaultDisplay();
		Log.i(TAG, "Device Width = " + display.getWidth() + "Device Height = " + display.getHeight());
		/** Set camera width and height in portrait screen */
		int device_width = display.getWidth(), device_height = display.getHeight();
		// If the display reports landscape, the width is taken as the height so that the mapping
		// below stays portrait.
		if (device_height < device_width){
			device_height = display.getWidth();
		}
		// init dynamic camera with various devices
		if (device_height == 480){
			// 480-high screens get a 640-high camera. Heights not listed keep the current value.
			CAMERA_HEIGHT = 640;
		}else if (device_height == 800){
			CAMERA_HEIGHT = 720;
		}else if (device_height == 854) {
			CAMERA_HEIGHT = 779;
		}
		//Check phone type
		TelephonyManager manager = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);

		// Devices without telephony are treated as tablets, and for large ones the height is
		// scaled to the 480-wide camera.
		if (manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) { 
			// The +48 allows for a system bar taken off the reported height. For example, 976 + 48
			// = 1024 selects the 45-pixel offset.
			if (device_height + 48 >= 1024 && display.getWidth() >= 600) {
				// Screens of 1024*600 and larger
				if (device_height + 48 == 1024) {
					mHeightOffset = 45;
				} else
					mHeightOffset = 36;

				// Integer arithmetic. For a 600x976 tablet: 976 * 480 / 600 = 780, minus 45 gives
				// 735.
				CAMERA_HEIGHT = device_height * (480) / display.getWidth() - mHeightOffset;

				// Device 1280 * 800
				if (display.getHeight() == 1280) {
					// The division stays integer before the float subtraction. For 800x1280: 1280
					// * 480 / 800 = 768, minus 36 is 732, minus 26.666668 is 705.33, and the cast
					// gives 705.
					CAMERA_HEIGHT = (int) (display.getHeight() * (480) / display.getWidth() - mHeightOffset - 26.666668f);
				}

			}
			Log.i(TAG, "The device is Tablet");
		} else {
			Log.i(TAG, "The device is CellPhone");
		}


		// Debug-only overrides that apply the tablet heights by resolution alone, without the
		// telephony check.
		if (Log.HAYABUSA_DEBUG_LOG){
			// Device 1280 * 800
			if ((device_height == 1280 || device_height + 48 == 1280) && display.getWidth() == 800){
				mHeightOffset = 36;

				CAMERA_HEIGHT = device_height * (480) / display.getWidth() - mHeightOffset;

				// Device 1280 * 800
				if (display.getHeight() == 1280) {
					CAMERA_HEIGHT = (int) (display.getHeight() * (480) / display.getWidth() - mHeightOffset - 26.666668f);
				}

			}
			// Device 1024 * 600
			if ((device_height == 1024 || device_height+48 == 1024) && display.getWidth() == 600){
				mHeightOffset = 45;

				CAMERA_HEIGHT = device_height * (480) / display.getWidth() - mHeightOffset;


			}

		}

		// The camera is always 480 wide, and only its height adapts. RatioResolutionPolicy then
		// fits that aspect ratio onto the screen.
		mCamera = new Camera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);

		EngineOptions eo = new EngineOptions(true, ScreenOrientation.PORTRAIT,
				new RatioResolutionPolicy(CAMERA_WIDTH, CAMERA_HEIGHT), mCamera);

		// Vertex buffer object extensions are turned off, so the renderer does not use them.
		eo.getRenderOptions().disableExtensionVertexBufferObjects();

		eo.setNeedsMusic(true);
		eo.setNeedsSound(true);

		// Music and sound must be enabled here, before the engine is built, or SoundManager's
		// engine sounds cannot be used.
		return new Engine(eo);
	}

	/**
	 * Restores the saved round and loads every texture, font and sound the scene needs, but only
	 * while at least one car remains.
	 */
	@Override
	public void onLoadResources() {

		/*
		 * Get the number of remaining cars and the saved game state.
		 */
		SharedPreferences sharePrefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// Remaining cars. Each crash that leaves cars writes the reduced count back here.
		cars = sharePrefs.getInt("cars", 0);

		Log.i(TAG, "cars times = " + cars);

		// Restore the saved score, sound setting and road position
		mScore = sharePrefs.getInt("score", 0);
		// Sound on by default. A stored false mutes every playSound and background music call in
		// this class.
		isSoundOn = sharePrefs.getBoolean("sound_is_on", true);
		// Road distance saved by the last crash. It is carried on and saved again, not used for
		// placement.
		currentPosition = sharePrefs.getLong("current_position", 0);
		// All the textures that onLoadScene and onDestroy use are created inside this branch.
		if (cars > 0) {

			/*********************** Var for car************************/

			// 1 - Set up bitmap textures
			BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
			PixelPerfectTextureRegionFactory.setAssetBasePath("gfx/");
			// Repeating texture 512x1024 for the endless road image.
			this.mAutoParallaxBackgroundTexture = new BitmapTextureAtlas(512, 1024, TextureOptions.REPEATING_NEAREST);

			// init car resource
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			this.mParallaxLayerBackground = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mAutoParallaxBackgroundTexture, this.getApplicationContext(),"endless.png", 0, 0);
			// 128x128 atlas holding the 48x96 car region at its origin. Wall hits later reload it
			// from the broken bitmap.
			this.mCarTexture = new BitmapTextureAtlas(128, 128, TextureOptions.NEAREST_PREMULTIPLYALPHA);
			// Selected car body
			int carBodyId = sharedPrefs.getInt("current_car_tuneup_pos", 0);
			// The car is picked by the tune-up position saved in preferences, used as an index
			// into Const.mListCar.
			carBitmap = BitmapFactory.decodeResource(getResources(), Const.mListCar[carBodyId]);
			/* Draw the broken overlay onto a copy of the car */
			Bitmap bitmap = carBitmap.copy(Bitmap.Config.ARGB_8888, true);
			// The mutable copy made above stays at full size for the overlay, and only this normal
			// version is scaled.
			carBitmap = Bitmap.createScaledBitmap(carBitmap, 48, 96,	true);
			Bitmap brokenBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.broken01);
			brokenBitmap = brokenBitmap.copy(Bitmap.Config.ARGB_8888, true);
			// Drawing onto the mutable copy puts the broken overlay at (0,0) at the full
			// resolution, before the result is scaled to 48x96.
			Canvas canvas = new Canvas(bitmap);
			canvas.drawBitmap(brokenBitmap, 0, 0, null);
			// Scaling after drawing keeps the overlay aligned with the car at the final 48x96
			// size.
			carBrokenBitmap = Bitmap.createScaledBitmap(bitmap, 48, 96, true);
			// Layout for car
			carBodyBitmapTextureAtlasSource = new BitmapTextureSource(carBitmap);
			// A pixel-perfect region, so collidesWith against obstacles tests actual pixels rather
			// than bounding boxes.
			this.mCarTextureRegion = PixelPerfectTextureRegionFactory.createFromSource(this.mCarTexture,
					carBodyBitmapTextureAtlasSource, 0, 0);

			// Pause button resource
			this.bitmapTextureAtlasButtonPause = new BitmapTextureAtlas(BUTTON_WIDTH, BUTTON_HEIGHT, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			this.textureRegionButtonPause = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.bitmapTextureAtlasButtonPause, this.getApplicationContext(), "pause_icon.png", 0, 0);			

			// Obstacle car textures
			for (int obstacleIndex = 0; obstacleIndex < 5; obstacleIndex++){
				// One 64x128 atlas per obstacle. The loop loads assets enemy_car01.png through
				// enemy_car05.png.
				this.bitmapTextureAtlasObstacleCar[obstacleIndex] = new BitmapTextureAtlas(64, 128, TextureOptions.NEAREST_PREMULTIPLYALPHA);

				PixelPerfectTextureRegionFactory.setAssetBasePath("gfx/");
				// Obstacle regions are also pixel-perfect, matching the player car's collision
				// test.
				this.textureRegionCar[obstacleIndex] = PixelPerfectTextureRegionFactory
						.createFromAsset(this.bitmapTextureAtlasObstacleCar[obstacleIndex], this.getApplicationContext(),
								"enemy_car0"+(obstacleIndex+1)+".png", 0, 0);
				mEngine.getTextureManager().loadTextures(this.bitmapTextureAtlasObstacleCar[obstacleIndex]);

			}


			// 32x32 atlas for the fire particle used by runnableDie.
			this.particleBitmapTextureAtlas = new BitmapTextureAtlas(32, 32,
					TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			this.particleTextureRegion = BitmapTextureAtlasTextureRegionFactory
					.createFromAsset(particleBitmapTextureAtlas, this,
							"particle_fire.png", 0, 0);
			// Emitter starts at the camera's horizontal centre, y 0, radius 30. runnableDie
			// recentres it on the car before each burst.
			this.particleEmitter = new CircleOutlineParticleEmitter(
					CAMERA_WIDTH * 0.5f, 0,
					30.0f);

			/*********************** Var for sounds************************/
			// Load sounds
			mSoundManager = new SoundManager();
			// The return value is not kept. All sound calls in this class go through the
			// mSoundManager instance created above.
			SoundManager.getInstance();
			// Sound setup order: initialise with this context, load effects, then prepare the
			// in-game background music.
			mSoundManager.initSounds(this);
			mSoundManager.loadSounds();
			mSoundManager.initBGInGame();

			/********************Create Dynamic String**************************************************/

			FontFactory.setAssetBasePath("font/");	
			// 256x64 atlas for the score digits, which are 30 px antialiased black text from
			// electric.ttf.
			this.fontTextureScore = new BitmapTextureAtlas(256, 64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);

			// The font's glyphs are drawn into fontTextureScore, so both the font and the atlas
			// must be loaded.
			this.mFont = FontFactory.createFromAsset(this.fontTextureScore, this, "electric.ttf", 30, true, Color.BLACK);


			// Load Font/Textures into the Engine.
			this.mEngine.getFontManager().loadFont(this.mFont);

			// The obstacle atlases were loaded inside their loop, and the rest are loaded here in
			// one call.
			this.mEngine.getTextureManager().loadTextures(
					mAutoParallaxBackgroundTexture, this.mCarTexture,
					particleBitmapTextureAtlas, this.fontTextureScore, bitmapTextureAtlasButtonPause);
		}
	}

	/**
	 * Builds the scene: background, player car, pause button, the per-frame update, obstacles,
	 * score label, touch hooks and the speed bar.
	 */
	@Override
	public Scene onLoadScene() {
		/* Log frames per second. */		
		if (Log.HAYABUSA_DEBUG_LOG) this.mEngine.registerUpdateHandler(new FPSLogger());
		this.scene = new Scene();


		this.createBackground();


		// Centres the car. With the 48-wide region: 240 - 24 = 216.
		this.mCarPosX = CAMERA_WIDTH * 0.5f - this.mCarTextureRegion.getWidth() * 0.5f;
		// Puts the car above the bottom edge. A 96-high region gives 96 * 2.5 / 1.5 = 160, so on a
		// 720 camera with no offset y = 560.
		this.mCarPosY = CAMERA_HEIGHT - this.mCarTextureRegion.getHeight() * 2.5f / 1.5f
				- mHeightOffset;
		this.mCar = new PixelPerfectSprite(this.mCarPosX, this.mCarPosY,
				this.mCarTextureRegion);
		this.scene.attachChild(this.mCar);

		// Pause button
		this.spriteButtonPause = new Sprite(CAMERA_WIDTH- BUTTON_WIDTH - 2, 16, this.textureRegionButtonPause){

			// Pause button at x = 480 - 64 - 2 = 414, y 16. A touch down opens the resume dialog
			// and freezes the update.
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				// Only ACTION_DOWN reacts, so one tap opens one dialog.
				if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN){
					showResumeGameDialog().show();

					b_pause_game = true;


				}
				// Returning false lets the touch also reach the scene's touch listener.
				return false;
			}};
			scene.attachChild(spriteButtonPause);
			// Without registering the touch area, onAreaTouched would never be called.
			scene.registerTouchArea(this.spriteButtonPause);

			// The car moves horizontally by the velocity this handler gets from
			// onAccelerometerChanged.
			this.mPhysicsHandler = new PhysicsHandler(this.mCar);

			this.mCar.registerUpdateHandler(this.mPhysicsHandler);
			// support to pause game
			scene.registerUpdateHandler(new IUpdateHandler() {

				public void reset() {

				}

				// Runs every engine frame. It schedules the delayed start once, then does nothing
				// while paused, and then either waits for the start or advances the game.
				public void onUpdate(final float pSecondsElapsed) {

					// Scheduling happens before the pause check, so the 2.5 s start countdown runs
					// even if the game is paused right away.
					if (runnableStart == null){
						runnableStart = new Runnable() {

							public void run() {
								b_Start_prepared = true;
								if (isSoundOn){

									mSoundManager.playBGInGame();
								}

							}
						};
						// After 2.5 s the game becomes active and, with sound on, the background
						// music starts.
						handler.postDelayed(runnableStart, 2500);
					}

					// While paused, the road, obstacles and score freeze, because
					// updateSpritesPositions is skipped.
					if (b_pause_game)
						return;

					// Before the start delay ends, only the engine start sound is attempted.
					if (b_Start_prepared){

						updateSpritesPositions();
					}
					else{
						// Retried on each frame until playSound returns nonzero, which lets a
						// sound that is not yet loaded play once it is ready.
						if (!b_Start_Sound)
							if (isSoundOn)
								if (mSoundManager.playSound(SoundManager.CAR_START, 1.0f) != 0){
									b_Start_Sound = true;
								}


					}
				}
			});

			// Order matters: build the five obstacles, attach them hidden, then position and show
			// a random subset.
			this.createObstacles();
			this.loadObstacles();
			this.ResetPositionObstacles();
			backgroundSpeed = 0;
			// Score label with space for up to 10 characters.
			this.mTextScore = new ChangeableText(5, 25.6f, this.mFont,
					Integer.toString(0), HorizontalAlign.CENTER, 10);
			// Background for mTextScore (calculated: 4 + 4)
			this.mTextBG = new Rectangle(3, 24.6f,
					this.mTextScore.getWidth() + 8,
					this.mTextScore.getHeight() + 2);
			// White box behind the score. The update only ever widens it as the number grows.
			this.mTextBG.setColor(1.0f, 1.0f, 1.0f);
			this.scene.attachChild(this.mTextBG);
			this.scene.attachChild(this.mTextScore);
			// The first score refresh happens on the first active frame.
			mNextUpdate = System.currentTimeMillis();


			this.scene.setOnSceneTouchListener(new Scene.IOnSceneTouchListener() {

				public boolean onSceneTouchEvent(Scene pScene,
						TouchEvent pSceneTouchEvent) {

					switch(pSceneTouchEvent.getAction()) {
					case TouchEvent.ACTION_DOWN:
						Log.i("test","down");
						break;
					case TouchEvent.ACTION_UP:
						Log.i("test","up");
						countDownLongClick.cancel();
						countDownLongClickRelease.start();
						break;
					}
					return false;
				}


			});

			// The surface view comes from the layout given by getLayoutID, under the id that
			// getRenderSurfaceViewID returns.
			this.renderSurfaceView = (RenderSurfaceView) findViewById(R.id.rendersurfaceview);

			this.renderSurfaceView.setOnLongClickListener(new View.OnLongClickListener() {

				public boolean onLongClick(View v) {
					Log.i(TAG, "long click");
					countDownLongClick.start();
					countDownLongClickRelease.cancel();

					return false;
				}
			});
			// Speed bar track, 100 wide, centred horizontally and 30 pixels above the bottom,
			// raised by a third of the height offset.
			backgroundRectangle = new Rectangle(CAMERA_WIDTH/2-50,
					CAMERA_HEIGHT - 30 - mHeightOffset/3, 100, 20);
			backgroundRectangle.setColor(1.0f, 1.0f, 1.0f);
			scene.attachChild(backgroundRectangle);

			// Green fill starting at width 0. onAccelerometerChanged sets it to the tilt value
			// times 12.5, which is 100 at most.
			this.rectangle = new Rectangle(CAMERA_WIDTH/2-50,
					CAMERA_HEIGHT - 30 - mHeightOffset/3, 0, 20);

			this.rectangle.setColor(0.0f, 1.0f, 0.0f);
			scene.attachChild(rectangle);
			return this.scene;
	}



	/**
	 * Builds the pause dialog. Its Resume button blinks for half a second, then dismisses the
	 * dialog and clears b_pause_game. The caller must call show().
	 */
	public Dialog showResumeGameDialog() {

		Dialog dialog = new Dialog(this);
		// Remove ALL border dialog
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.resume_game);

		// The dialog texts use the same electric.ttf as the in-game score.
		Typeface font = Typeface.createFromAsset(getAssets(), "font/electric.ttf");
		TextView textViewDialogTitle = (TextView) dialog.findViewById(R.id.text_view_dialog_title);
		textViewDialogTitle.setTypeface(font);

		final Button buttonResume = (Button) dialog.findViewById(R.id.button_resume_game);
		buttonResume.setTypeface(font);
		buttonResume.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Ticks every 125 ms over 500 ms, toggling the label between empty and "resume" as
				// a blink before the dialog closes.
				CountDownTimer countDownTimerResume = new CountDownTimer(500, 125) {

					public void onTick(long millisUntilFinished) {
						// Empty text means the label is hidden, so the next tick shows it again.
						if (buttonResume.getText().toString().equals(""))
							buttonResume.setText(getResources().getString(R.string.resume));
						else
							buttonResume.setText("");
					}

					// The label is put back in case the last tick left it empty, and only then
					// does play resume.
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


	public void onLoadComplete() {

	}

	// ===========================================================
	// Methods
	// ===========================================================

	public void onAccelerometerChanged(AccelerometerData pAccelerometerData) {

		// Tilt is ignored while paused or before the start delay ends, so the car cannot move
		// during the countdown.
		if (b_pause_game || !b_Start_prepared)  return;
		// While playing, tilt sets horizontal velocity and speed. Otherwise the physics handler is
		// switched off and the car stops.
		if (playingFlag == true) {

			// Dead zone of ±0.3 on the x axis. For example, x = 1.0 with mSpeedX 150 gives
			// velocity 150 px/s to the right.
			if (pAccelerometerData.getX() > 0.3f) {

				// Velocity is only changed while the car is inside that margin. If it is outside,
				// the previous velocity stays and the clamp below catches the car.
				if (this.mCar.getX() <= CAMERA_WIDTH - RIGHT_MARGIN)
					this.mPhysicsHandler.setVelocity(
							pAccelerometerData.getX() * mSpeedX, 0);
			} else if (pAccelerometerData.getX() < -0.3f) {

				if (this.mCar.getX() >= LEFT_MARGIN)
					this.mPhysicsHandler.setVelocity(
							pAccelerometerData.getX() * mSpeedX, 0);
			}else{

				// Inside the dead zone the car stops sideways.
				this.mPhysicsHandler.setVelocity(0, 0);
			}

			/*
			 * Make sure that the car is back on screen after the physics
			 * handler will set the object in the last position.
			 */
			if (this.mCar.getX() < RIGHT_MARGIN){
				// Snaps the car back to the left margin at its starting y and posts the
				// once-per-contact scrape sound.
				this.mCar.setPosition(RIGHT_MARGIN, this.mCarPosY);
				handler.post(runnableCarCrash);

			}
			else if (this.mCar.getX() + this.mCar.getWidth() > CAMERA_WIDTH
					- RIGHT_MARGIN){
				// Right-edge clamp. With the 48-wide car: 480 - 67 - 48 = 365.
				this.mCar.setPosition(CAMERA_WIDTH - RIGHT_MARGIN
						- this.mCar.getWidth(), this.mCarPosY);
				handler.post(runnableCarCrash);
			}

			else
				soundCarCrashFlag = true;

			Log.i(TAG, "pAccelerometerData.getY() = "+pAccelerometerData.getY());
			Log.i(TAG, "mSpeedY = "+mSpeedY);
			
			// Tilt towards the player maps to speed, clamped to 0..8
			float acceleroY = 10 - pAccelerometerData.getY();

			// Example: y = 6 gives 4. y = 11 gives -1, which becomes 0. y = 1 gives 9, which
			// becomes 8.
			if (acceleroY < 0)
				acceleroY = 0;
			if (acceleroY > 8) {
				acceleroY = 8;
			}

			// At 4, the fill is 50 of the 100-pixel track. At 8 it is full.
			rectangle.setWidth((float) (acceleroY * 12.5));

			// Example: offset 1.0 and tilt 4 give 1.0 + 4 * 1.875 / 1.8 = 5.17. Full tilt gives
			// 1.0 + 8.33 = 9.33.
			mSpeedY = (float) (mSpeedY_OffSet + acceleroY * 1.875 / 1.8);
			// The cast applies before the division. 5.17 gives 5 / 2 + 1 = 3, and 9.33 gives 9 / 2
			// + 1 = 5.
			backgroundSpeed = (int)mSpeedY/2+1;
			
			// Floor of 3, so the road keeps scrolling even with no forward tilt.
			if (backgroundSpeed <3)
				backgroundSpeed = 3;
			if (!playingFlag){
				backgroundSpeed = 0;
			}
		} else {
			// Once play has ended, the physics handler is disabled so the car stays where it
			// crashed.
			this.mPhysicsHandler.setEnabled(false);
		}


	}

	/**
	 * Background music resumes only if the start delay already ran, so it does not start early.
	 * Tilt listening comes back here.
	 */
	@Override
	public void onResumeGame() {

		super.onResumeGame();
		if (isSoundOn){
			if (b_Start_prepared)
				mSoundManager.playBGInGame();
		}
		// Tilt listening is turned on here and off in onPauseGame, so the sensor only runs while
		// the game is in front.
		this.enableAccelerometerSensor(this);
	}

	/**
	 * Pauses the music and stops tilt events while the activity is in the background.
	 */
	@Override
	public void onPauseGame() {
		super.onPauseGame();
		if (isSoundOn)
			mSoundManager.pauseBGInGame();
		this.disableAccelerometerSensor();

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		Log.d(TAG, "onDestroy");
		// Drops pending start, particle and scrape callbacks so none of them runs after teardown.
		handler.removeCallbacks(runnableStart);
		handler.removeCallbacks(runnableDie);
		handler.removeCallbacks(runnableCarCrash);

		if (countDownCollision != null)
			countDownCollision.cancel();

		if (countDownLongClick != null)
			countDownLongClick.cancel();

		if (countDownLongClickRelease != null)
			countDownLongClickRelease.cancel();

		// Clear Scene
		if (scene!=null){
			// The scene is emptied before its textures are unloaded below.
			this.scene.clearChildScene();
			this.scene.clearUpdateHandlers();
			this.scene.detachChildren();
		}

		// Clear texture
		this.mEngine.getTextureManager().unloadTextures(mAutoParallaxBackgroundTexture);
		// Each atlas is unloaded from the engine and then has its sources cleared, so the bitmaps
		// they refer to can be freed.
		this.mEngine.getTextureManager().unloadTextures(this.mCarTexture);
		this.mEngine.getTextureManager().unloadTextures(this.bitmapTextureAtlasObstacleCar);
		this.mEngine.getTextureManager().unloadTextures(this.particleBitmapTextureAtlas);
		this.mEngine.getTextureManager().unloadTextures(this.fontTextureScore);

		// Destroy texture object
		if (mAutoParallaxBackgroundTexture != null)
			mAutoParallaxBackgroundTexture.clearTextureAtlasSources();

		if (mCarTexture != null)
			mCarTexture.clearTextureAtlasSources();

		for (int i = 0; i < bitmapTextureAtlasObstacleCar.length; i++) {
			if (bitmapTextureAtlasObstacleCar[i] != null)
				bitmapTextureAtlasObstacleCar[i].clearTextureAtlasSources();

		}


		if (particleBitmapTextureAtlas != null)
			particleBitmapTextureAtlas.clearTextureAtlasSources();

		if (fontTextureScore != null)
			fontTextureScore.clearTextureAtlasSources();

		// Recycle bitmap for car
		if (carBitmap != null)
			carBitmap.recycle();

		// Both car bitmaps are recycled, since they were decoded here rather than loaded by the
		// engine.
		if (carBrokenBitmap != null)
			carBrokenBitmap.recycle();

		// The source's bitmap is recycled too, because wall hits can replace the source with one
		// around carBrokenBitmap.
		if (carBodyBitmapTextureAtlasSource.mBitmap != null)
			carBodyBitmapTextureAtlasSource.mBitmap.recycle();

		// Release sound resource
		mSoundManager.stopBGInGame();
		// Sound teardown follows stopBGInGame: the manager's resources are released after the
		// music stops.
		mSoundManager.cleanup();

		// The obstacles are detached one by one and the list is emptied, releasing the sprites
		// this activity created.
		for (int j=0;j<listOfObstacle.size();j++){
			scene.detachChild(listOfObstacle.get(j));				
		}		

		listOfObstacle.clear();	

		// Manually kick off the garbage collection
		System.gc();
	}

	/**
	 * The trace menu item is consumed and does nothing. Every other item goes to the default
	 * handling.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {

		case MENU_TRACE:
			return true;
		}

		return super.onMenuItemSelected(featureId, item);
	}

	// ===========================================================
	// Inner and Anonymous Classes
	// ===========================================================

	public class BitmapTextureSource implements IBitmapTextureAtlasSource {

		/**
		 * Bitmap served to the engine. The source reads only its size and copies, and it is
		 * recycled in onDestroy.
		 */
		private Bitmap mBitmap = null;

		/**
		 * Wraps an already decoded Bitmap, so a texture can come from a bitmap made in code rather
		 * than from an asset file.
		 */
		public BitmapTextureSource(Bitmap bitmap) {
			this.mBitmap = bitmap;
		}

		/**
		 * The clone shares the same Bitmap object, so recycling it affects every clone.
		 */
		public BitmapTextureSource clone() {
			return new BitmapTextureSource(this.mBitmap);
		}

		/**
		 * The texture position is fixed at the atlas origin. The setters below ignore what they
		 * are given.
		 */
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

		/**
		 * Size comes straight from the bitmap, so a 48x96 car yields a 48x96 region.
		 */
		public int getWidth() {
			return this.mBitmap.getWidth();
		}

		public int getHeight() {
			return this.mBitmap.getHeight();
		}

		/**
		 * Hands the engine an immutable ARGB_8888 copy whatever config is asked for, so the
		 * engine's upload never consumes the wrapped bitmap.
		 */
		public Bitmap onLoadBitmap(Bitmap.Config pBitmapConfig) {
			return this.mBitmap.copy(Bitmap.Config.ARGB_8888, false);
		}
	}

	/**
	 * Create background for scene
	 */

	private void createBackground() {

		// Two copies of the road are stacked to form a loop that updateBackground scrolls.
		Log.i(TAG, "mParallaxLayerBackground Height = "+mParallaxLayerBackground.getHeight());
		// The first copy covers the camera from y 0.
		sprite_bg1 = new Sprite(0, 0, mParallaxLayerBackground);
		// The second sits one region height minus 1 above the first, so the two overlap by one
		// pixel and leave no gap at the seam.
		sprite_bg2 = new Sprite(0,
				-(mParallaxLayerBackground.getHeight() - 1), mParallaxLayerBackground);

		this.scene.attachChild(sprite_bg1);
		this.scene.attachChild(sprite_bg2);

	}

	/**
	 * Scrolls both road copies down by backgroundSpeed and sends any copy that passed the bottom
	 * back to the top.
	 */
	private void updateBackground() {
		if (backgroundSpeed > 0) {			

			// Both copies move by the same amount, so the one-pixel overlap between them is kept.
			sprite_bg1.setPosition(0, sprite_bg1.getY() +  backgroundSpeed);
			sprite_bg2.setPosition(0, sprite_bg2.getY() +  backgroundSpeed);

			// Wrapping keeps the overshoot. With a 1024-high region, y 1026 becomes -1023 + (1026
			// - 1023) = -1020.
			if (sprite_bg1.getY() >= mParallaxLayerBackground.getHeight() - 1) {
				sprite_bg1
				.setPosition(0, -(mParallaxLayerBackground.getHeight() - 1)
						+ (sprite_bg1.getY() - (mParallaxLayerBackground
								.getHeight() - 1)));
			}

			// Same wrap for the second copy, so the two keep their spacing of one region height
			// minus 1.
			if (sprite_bg2.getY() >= mParallaxLayerBackground.getHeight() - 1) {
				sprite_bg2
				.setPosition(0, -(mParallaxLayerBackground.getHeight() - 1)
						+ (sprite_bg2.getY() - (mParallaxLayerBackground
								.getHeight() - 1)));
			}
			Log.i(TAG, "sprite_bg1.getY() = "+sprite_bg1.getY()+ "sprite_bg2.getY() = " + sprite_bg2.getY());
		}
	}

	/**
	 * Builds five obstacle sprites, one per obstacle texture, each at a random lane and start
	 * depth above the screen.
	 */
	public void createObstacles(){

		Obstacle obstacleCar;
		Random random = new Random();
		int numberOfObstacle = 5;
		// Clearing first makes the empty check below always pass, so each call rebuilds the whole
		// list.
		listOfObstacle.clear();

		int indexY= 0;
		int indexX = 0;
		if (listOfObstacle.isEmpty()){

			for (int i=0;i<numberOfObstacle;i++){
				// Lane and depth come from the first four entries only, so x is 100, 180, 260 or
				// 340 and y is -80, -380, -680 or -980.
				indexX = random.nextInt(4);
				indexY = random.nextInt(4);

				// Obstacle i always uses texture region i, which ties each slot to one car image.
				obstacleCar = new Obstacle(listOfPosX[indexX], -listOfPosY[indexY], textureRegionCar[i]);
				// loadObstacles hides every obstacle again right after this, so it is
				// ResetPositionObstacles that decides which ones appear.
				obstacleCar.setVisible(true);

				obstacleCar.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);		

				listOfObstacle.add(obstacleCar);	
			}


		}



	}

	void checkPosX( float currentPosX, int numberOfElement){

		for (int i=0; i<numberOfElement;i++){

			if (currentPosX > listOfPosX[i]-CAR_WIDTH-3){

				float posX = listOfPosX[i];

			}
		}
	}

	/**
	 * Attaches each obstacle to the scene in its hidden state. Hidden obstacles still move but
	 * cannot collide, because the collision test also requires isVisible.
	 */
	public void loadObstacles(){		

		if (!listOfObstacle.isEmpty()){

			Log.d("MainCarRacing", ""+listOfObstacle.size());

			for(int i=0;i<listOfObstacle.size();i++){

				boolean isDuplicate = false;

				if (isDuplicate){

					listOfObstacle.remove(listOfObstacle.get(i));
					Log.i(TAG, "remove " + i);

				} else{

					this.listOfObstacle.get(i).setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
					// Attaching here, once, lets ResetPositionObstacles only move sprites and
					// change their visibility.
					this.scene.attachChild(this.listOfObstacle.get(i));
					// Hidden until ResetPositionObstacles picks it.
					listOfObstacle.get(i).setVisible(false);
					Log.d("MainCarRacing", "for loop in loadObstacles() " + i);
				}			
			}
		}
	}

	/**
	 * Places a new wave of obstacles above the screen. The wave size depends on the score, and the
	 * depths are shuffled so that each pick in a wave takes a different row.
	 */
	private void ResetPositionObstacles(){

		Random random = new Random();
		int indexY= 0;
		int indexX = 0;
		int carIndex;

		// This draw is always replaced by the score ladder below.
		int numbersOfCar = random.nextInt(6);

		// Generate cars at lower level of score
		
		if (mScore<10000){
			// Under 10000 points, a wave picks 0 to 2 times. A zero is raised to 1 below.
			numbersOfCar = random.nextInt(3);
		}

		else if (mScore<20000){
			// The ladder: 10000..19999 gives 3 picks, 20000..39999 gives 4, and 40000 or more
			// gives 5.
			numbersOfCar = 3;
		}
		else if (mScore<40000){

			numbersOfCar = 4;
		}else{
			numbersOfCar = 5;
		}


		// Every wave places at least one obstacle.
		if (numbersOfCar==0)numbersOfCar = 1;

		// Shuffle the vertical positions
		int random_pos[] = new int[listOfPosY.length];

		// Starts from the identity order 0..4 before shuffling.
		for (int i = 0; i < listOfPosY.length; i++) {
			random_pos[i] = i;
		}

		// Each slot swaps with a random slot, giving a permutation of the five depth indices.
		// Taking the first numbersOfCar entries means no depth repeats within a wave.
		for (int count = 0; count < listOfPosY.length; count++) {

			int countPos = random_pos[count];
			// Any index 0..4 can be drawn, including the slot itself, so the 200 depth can also
			// appear here.
			int pos = random.nextInt(listOfPosY.length);
			random_pos[count] = random_pos[pos];
			random_pos [pos] = countPos;
		}

		// Set new position for cars
		if (!listOfObstacle.isEmpty()){

			// Each pick gets a random lane from the first four and the next shuffled depth.
			for (int i=0;i<numbersOfCar;i++){
				indexX = random.nextInt(4);		
				// With shuffled order [3,0,4,...], the first pick goes to y -980, the second to
				// -80 and the third to -200.
				indexY = random_pos[i];

				Log.i(TAG, "indexY = "+indexY);
				// Values 0..9 mod 3 give 0 four times in ten and 1 or 2 three times each. Only the
				// first three obstacles are chosen, and a repeat choice overwrites the earlier
				// placement.
				carIndex = random.nextInt(10)%3;

				switch (carIndex){

				case 0:
					listOfObstacle.get(0).setCurrentPositionX(listOfPosX[indexX]);
					listOfObstacle.get(0).setCurrentPositionY(-listOfPosY[indexY]);
					listOfObstacle.get(0).setPosition(listOfPosX[indexX], -listOfPosY[indexY]);
					listOfObstacle.get(0).setVisible(true);

					break;
				case 1:
					listOfObstacle.get(1).setCurrentPositionX(listOfPosX[indexX]);
					listOfObstacle.get(1).setCurrentPositionY(-listOfPosY[indexY]);
					listOfObstacle.get(1).setPosition(listOfPosX[indexX], -listOfPosY[indexY]);
					listOfObstacle.get(1).setVisible(true);

					break;
				case 2:
					listOfObstacle.get(2).setCurrentPositionX(listOfPosX[indexX]);
					listOfObstacle.get(2).setCurrentPositionY(-listOfPosY[indexY]);
					listOfObstacle.get(2).setPosition(listOfPosX[indexX], -listOfPosY[indexY]);
					listOfObstacle.get(2).setVisible(true);

					break;

				}
			}
		}

	}

	/**
	 * One game step: scroll the road, handle wall hits, add to the score, raise difficulty,
	 * refresh the label, move obstacles, test for crashes, and respawn obstacles.
	 */
	public void updateSpritesPositions(){		

		// After play ends, nothing moves and the score stays fixed.
		if (playingFlag == true) {
			updateBackground();

			// The distance grows by the current speed each frame, for example about 5.17 per frame
			// at half tilt.
			currentPosition+=mSpeedY;


			Log.d(TAG, "carPosX = "+mCar.getX());
			float carPosX = mCar.getX();
			float carPosY = mCar.getY();			
			


			/*
			 * Scene boundaries.
			 */

			if (carPosX < LEFT_MARGIN){
				// Within the 3 s after a wall hit, contact only pins the car and plays a crash
				// sound. The early return skips scoring and obstacle movement for this frame.
				if (b_Crashing){
					carPosX = LEFT_MARGIN;
					mCar.setPosition(carPosX, carPosY);
					if(isSoundOn){
						mSoundManager.playSound(SoundManager.CAR_CRASH, 1.0f);
					}
					return;
				}
				// Set texture for broken car
				carBodyBitmapTextureAtlasSource = new BitmapTextureSource(
						carBrokenBitmap);

				// The atlas is cleared so that the region built next holds only the broken image
				// at the origin.
				mCarTexture.clearTextureAtlasSources();


				// Loads the broken car into the same atlas position, so the player's sprite shows
				// it from then on.
				PixelPerfectTextureRegionFactory.createFromSource(this.mCarTexture,
						carBodyBitmapTextureAtlasSource, 0, 0);	

				// The car is pinned at the left margin at its current y.
				carPosX = LEFT_MARGIN;				
				mCar.setPosition(carPosX, carPosY);


				// Opens the 3 s grace window and counts one collision.
				b_Crashing = true;
				// When the timer ends, b_Crashing clears, so a later wall contact counts as the
				// next collision.
				countDownCrashing.start();
				timesCollap ++;
			}
			Log.d("COUNT", "count=?" + timesCollap);


			// Right wall. The car's left edge may not pass 480 - 67 - 48 = 365.
			if (carPosX > CAMERA_WIDTH - RIGHT_MARGIN - this.mCar.getWidth()){

				// During the grace window the right wall behaves like the left one: pin, sound,
				// skip the rest of the frame.
				if (b_Crashing){
					carPosX = CAMERA_WIDTH - RIGHT_MARGIN - this.mCar.getWidth();
					mCar.setPosition(carPosX, carPosY);	
					if(isSoundOn){
						mSoundManager.playSound(SoundManager.CAR_CRASH, 1.0f);
					}
					return;

				}

				// Set texture for broken car
				carBodyBitmapTextureAtlasSource = new BitmapTextureSource(
						carBrokenBitmap);

				// Swaps in the broken car texture for the right wall hit.
				mCarTextureRegion = PixelPerfectTextureRegionFactory.createFromSource(
						this.mCarTexture,carBodyBitmapTextureAtlasSource, 0, 0);	

				carPosX = CAMERA_WIDTH - RIGHT_MARGIN - this.mCar.getWidth();


				mCar.setPosition(carPosX, carPosY);	

				b_Crashing = true;
				countDownCrashing.start();
				timesCollap ++;
			}

			// Two wall hits end the game whatever cars remain. The loss goes through
			// countDownCollision with restartGame false.
			if ( timesCollap == 2) {
				// sound car crash

				if (isSoundOn){
					mSoundManager.playSound(SoundManager.CAR_COLLISION, 1.0f);
					mSoundManager.pauseBGInGame();
				}
				timesCollap = 0;
				// False sends countDownCollision's finish to the high-score or lose dialog rather
				// than a relaunch.
				restartGame = false;
				playingFlag = false;
				backgroundSpeed = 0;
				// Starts the 3 s particle sequence. Returning skips the rest, and playingFlag
				// being false stops later frames.
				countDownCollision.start();

				return;
			}

			// Compound assignment truncates: 100 + 5.17 stores 105, so speeds below 1 would add
			// nothing.
			mScore += mSpeedY;
			// Each crossing raises both speeds once and moves the next threshold up by 2500.
			if (mScore > SPEED_INCREASE_BASE * mSpeedY_OffSet) {
				mSpeedY_OffSet += 0.5;
				mSpeedX += 5;
				Log.i(TAG, "SPEED_INCREASE_BASE");
			}


			// Limits label updates to one every 41 ms rather than one per frame.
			long time = System.currentTimeMillis();
			// The next allowed refresh is stored as an absolute time, so frames within the 41 ms
			// skip the text rebuild.
			if (time > this.mNextUpdate) {
				// 25 fps ~ 1000ms/25fps = 40ms, let's add +1 so we make sure the score is updated.
				this.mNextUpdate = time + 41;
				// Update the score but save the old width for future use.
				float width = this.mTextScore.getWidth();
				this.mTextScore.setText(Integer.toString(mScore));

				// Widen the background when the text grew.
				if(this.mTextScore.getWidth() > width) {
					// Keeps 4 pixels of padding on each side of the text. The box never shrinks.
					this.mTextBG.setWidth(this.mTextScore.getWidth() + 8);
				}
			}

			// Variable for collision check
			float currentPosX;
			float currentPosY;			


			/*
			 * Move the obstacles down the road and check for collisions.
			 */
			for ( int i = 0; i < listOfObstacle.size(); i++){

				// Reads each obstacle's logical position, which is stored in Obstacle apart from
				// the drawn sprite.
				currentPosX = listOfObstacle.get(i).getCurrentPositionX();
				currentPosY = listOfObstacle.get(i).getCurrentPositionY();

				// Obstacles stop moving once their logical y passes 2.5 camera heights, for
				// example 1800 on a 720 camera, until a respawn moves them.
				if (currentPosY <= CAMERA_HEIGHT * 2.5){

					// Obstacles move at mSpeedY but never slower than 5 per frame.
					if (mSpeedY>5.0f)
						listOfObstacle.get(i).setCurrentPositionY(currentPosY+mSpeedY);
					else
						listOfObstacle.get(i).setCurrentPositionY(currentPosY+5.0f);

					// The sprite is placed at the y read before this frame's step, so the drawn
					// obstacle trails its stored position by one step.
					listOfObstacle.get(i).setPosition(currentPosX, currentPosY);
				}

				/* Check if car collide with one of the obstacles. */
				if(this.mCar.collidesWith(listOfObstacle.get(i)) && listOfObstacle.get(i).isVisible()){

					// A hit cancels any running long-press timer.
					countDownLongClick.cancel();
					//Start sound crash red car
					if (isSoundOn){
						Log.i("J.DOE", "Test");
						mSoundManager.playSound(SoundManager.CAR_CRASH, 1.0f);
						mSoundManager.playSound(SoundManager.CAR_COLLISION, 1.0f);
					}


					// Tilt the crashed cars
					mCar.setRotation(-20);

					// Freezes the hit obstacle where it is drawn and tilts it opposite to the
					// player's car.
					listOfObstacle.get(i).setPosition(currentPosX, currentPosY);
					listOfObstacle.get(i).setRotation(20);
					// Spend one car
					if (cars == 1) {
						// Last car: the count drops to 0, which also stops obstacle respawning
						// below.
						cars--;

						// Ends the round instead of relaunching. Resetting the stored score means
						// the next round starts from 0.
						restartGame = false;
						SharedPreferences sharePrefs = PreferenceManager
								.getDefaultSharedPreferences(getApplicationContext());
						SharedPreferences.Editor editor = sharePrefs.edit();
						// Only the score is written here.
						editor.putInt("score", 0);
						editor.commit();
						countDownCollision.start();


					} else {
						// Cars remain: count, score and distance are saved so the relaunched
						// activity continues from them.
						cars--;

						SharedPreferences sharePrefs = PreferenceManager
								.getDefaultSharedPreferences(getApplicationContext());
						SharedPreferences.Editor editor = sharePrefs.edit();

						// onLoadResources reads these three keys back on the relaunch that
						// countDownCollision starts.
						editor.putInt("cars", cars);
						editor.putInt("score", mScore);
						editor.putLong("current_position", currentPosition);
						editor.commit();
						// restartGame is still true here, so the timer ends in a relaunch.
						countDownCollision.start();	
					}

					// Stops later frames and scrolling at once. The break leaves the remaining
					// obstacles unchecked.
					playingFlag = false;
					backgroundSpeed = 0;

					break;
				}

			}		



			/*
			 * Reset the obstacles once the topmost one has moved far
			 * enough down.
			 */




			if (cars != 0) {

				// The topmost obstacle is the last to reach the bottom, so a wave is finished when
				// it is far enough down.
				int lastObstacleIndex = this.getLastObstacleIndex();
				// A new wave starts once the topmost obstacle reaches 1.7 camera heights, for
				// example 1224 on a 720 camera.
				if (listOfObstacle.get(lastObstacleIndex).getY() >= CAMERA_HEIGHT * 1.7f) {					

					ResetPositionObstacles();

				}

			} 

		}

	}

	/**
	 * Returns the index of the obstacle with the smallest y, which is the one highest up. The
	 * first one wins a tie, and an empty list gives 0.
	 */
	private int getLastObstacleIndex() {
		int lastObstacleIndex = 0;
		for ( int i = 0; i < listOfObstacle.size(); i++) {
			// Strict less-than keeps the earlier index when two obstacles share the same y.
			if (listOfObstacle.get(i).getY() < listOfObstacle.get(lastObstacleIndex).getY() ) 
				lastObstacleIndex = i;
		}
		return lastObstacleIndex;
	}

	/**
	 * The locale's country is only logged. The same layout id is returned for every locale.
	 */
	@Override
	protected int getLayoutID() {
		String country  = Locale.getDefault().getCountry();
		Log.i(TAG, "JAPAN = "+Locale.JAPAN.getCountry());
		Log.i(TAG, "country = "+country);
		// This layout must contain the rendersurfaceview id that onLoadScene and
		// getRenderSurfaceViewID use.
		return R.layout.main_adlantis;


	}



	/**
	 * Builds the end-of-round dialog. Yes starts a new round, and No closes the game screen. The
	 * caller must call show().
	 */
	public Dialog showLoseGameDialog() {

		Dialog dialog = new Dialog(this);
		// Remove ALL border dialog
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.quit_game);

		Typeface font = Typeface.createFromAsset(getAssets(), "font/electric.ttf");
		TextView textViewDialogTitle = (TextView) dialog.findViewById(R.id.text_view_dialog_title);
		textViewDialogTitle.setTypeface(font);
		textViewDialogTitle.setText(getString(R.string.gamne_lose));
		TextView textViewDialogMessage = (TextView) dialog.findViewById(R.id.text_view_dialog_message);
		textViewDialogMessage.setTypeface(font);
		textViewDialogMessage.setText(getString(R.string.play_again));

		final Button buttonYes = (Button) dialog.findViewById(R.id.button_yes);
		buttonYes.setTypeface(font);
		buttonYes.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Same 500 ms blink as the resume button before the choice takes effect.
				CountDownTimer countDownTimerYes = new CountDownTimer(500, 125) {

					public void onTick(long millisUntilFinished) {
						if (buttonYes.getText().toString().equals(""))
							buttonYes.setText(getResources().getString(R.string.yes));
						else
							buttonYes.setText("");
					}

					// finish comes before playAgain, but a fresh instance still starts because
					// playAgain only issues an Intent.
					public void onFinish() {
						buttonYes.setText(getResources().getString(R.string.yes));
						dialog.dismiss();
						System.gc();
						finish();
						// The new instance reads the stored cars and score, which the last-car
						// path reset to 0.
						playAgain();
					}
				};
				countDownTimerYes.start();


			}


		});

		Button buttonNo = (Button) dialog.findViewById(R.id.button_no);
		buttonNo.setTypeface(font);
		buttonNo.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				CountDownTimer countDownTimerNo = new CountDownTimer(500, 125) {
					public void onTick(long millisUntilFinished) {
						if (buttonNo.getText().toString().equals(""))
							buttonNo.setText(getResources().getString(R.string.no));
						else
							buttonNo.setText("");
					}

					public void onFinish() {
						buttonNo.setText(getResources().getString(R.string.no));
						dialog.dismiss();
						System.gc();
						finish();			
					}
				};
				countDownTimerNo.start();

			}
		});

		return dialog;
	}


	/**
	 * Shows the name-entry dialog for a new personal best. OK submits the score and opens Ranking,
	 * and Cancel falls back to the lose dialog.
	 */
	public void dialog(){

		final Dialog dialog = new Dialog(this);

		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.player_name_input);

		// The dialog is shown before its views are filled, and the fields are set right after.
		dialog.show();

		Typeface font = Typeface.createFromAsset(getAssets(), "font/electric.ttf");

		TextView textViewPlayerScore = (TextView) dialog.findViewById(R.id.text_view_player_score);
		textViewPlayerScore.setTypeface(font);
		String strPlayScore = "Your Score : " + mScore;
		textViewPlayerScore.setText(strPlayScore);
		TextView textViewYourName = (TextView) dialog.findViewById(R.id.text_view_your_name);
		textViewYourName.setTypeface(font);

		final EditText editTextPlayerName = (EditText) dialog.findViewById(R.id.edittext_playername);
		editTextPlayerName.setTypeface(font);

		// The last submitted name is prefilled so a returning player can just press OK.
		String user_name = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext())
				.getString("_user_name", "");

		// onPostExecute saves the name under the same key after a submission.
		editTextPlayerName.setText(user_name);

		Button buttonCancel = (Button) dialog.findViewById(R.id.button_cancel);
		buttonCancel.setTypeface(font);
		buttonCancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {


				// Cancel blinks, then closes this dialog and offers play again or quit instead of
				// submitting.
				CountDownTimer countDownTimerCancel = new CountDownTimer(500, 125) {
					public void onTick(long millisUntilFinished) {
						if (buttonCancel.getText().toString().equals(""))
							buttonCancel.setText(getResources().getString(R.string.cancel));
						else
							buttonCancel.setText("");
					}

					public void onFinish() {
						buttonCancel.setText(getResources().getString(R.string.cancel));
						dialog.dismiss();
						// The shared flag is cleared on both Cancel and a successful OK.
						Const.SHOW_INPUT_NAME_DIALOG = false;
						showLoseGameDialog().show();
					}
				};
				countDownTimerCancel.start();


			}
		});

		Button buttonOK = (Button) dialog.findViewById(R.id.button_ok);
		buttonOK.setTypeface(font);
		buttonOK.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// OK blinks first, and the name is read only when the blink ends.
				CountDownTimer countDownTimerButtonOK = new CountDownTimer(500, 125) {

					public void onTick(long millisUntilFinished) {
						if (buttonOK.getText().toString().equals(""))
							buttonOK.setText(getResources().getString(R.string.ok));
						else
							buttonOK.setText("");
					}

					public void onFinish() {
						buttonOK.setText(getResources().getString(R.string.ok));
						// Get username when user ok
						playerName = editTextPlayerName.getText().toString();
						// Submission goes ahead only when Utils.checkNullOrEmpty reports false for
						// the typed name. Otherwise a toast asks for a name and the dialog stays
						// open.
						if (!Utils.checkNullOrEmpty(playerName)) {

							Const.SHOW_INPUT_NAME_DIALOG = false;
							dialog.dismiss();

							Player player = new Player();
							player.setName(playerName);
							player.setScore(mScore);
													

							// The key starts from Utils.getCurrentTime and is sent along with the
							// encrypted score.
							publicKey = Utils.getCurrentTime();
					        // The two getAllPositioinEven results, first for true and then for
					        // false, are concatenated in that order.
					        publicKey = Utils.getAllPositioinEven(publicKey, true) + Utils.getAllPositioinEven(publicKey, false);
					        // The concatenation is reversed before use. The same key both encrypts
					        // the score and is sent with it.
					        publicKey = Utils.reverseString(publicKey);
					        
					        
					        
					        // Only the encrypted form of the score is sent to the server.
					        encryptScore = Utils.encryptionScore(mScore+"", publicKey, "YOUR_PRIVATE_KEY");

							// Runs the upload through Utils.LoadData: onPreExecute shows a
							// progress dialog, doInBackground sends the data, and onPostExecute
							// saves the best score and opens Ranking.
							new Utils.LoadData() {			

								// Show/hide the progress dialog
								protected void initDialog() {
									// The ProgressDialog is built on the UI thread through
									// runOnUiThread.
									MainCarRacingFree.this.runOnUiThread(new Runnable() {

										public void run() {
											progressDialog = new ProgressDialog(MainCarRacingFree.this);
										}

									});

								}

								@Override
								protected void onPreExecute() {
									// The message and show call are applied only if progressDialog
									// already exists at this check.
									initDialog();
									if (progressDialog != null) {
										progressDialog.setMessage(getResources().getString(R.string.loading_ranking));
										MainCarRacingFree.this.runOnUiThread(new Runnable() {

											public void run() {
												progressDialog.show();
											}
										});
									}
								}

								@Override
								protected void onPostExecute(Void result) {
									// The spinner is dismissed only if it exists and is showing.
									if (progressDialog != null && progressDialog.isShowing())
										progressDialog.dismiss();

									// Saves the new best score and name, and flags that Ranking is
									// opened from a high score.
									SharedPreferences sharePrefs = PreferenceManager
											.getDefaultSharedPreferences(getApplicationContext());
									SharedPreferences.Editor editor = sharePrefs.edit();
									editor.putBoolean("from_menu_high_score", true);
									editor.putInt("personal_best_score", mScore);
									editor.putString("_user_name", playerName);
									editor.commit();

									// Opens the ranking screen and finishes this activity, which
									// ends the round.
									Intent intentRanking=new Intent(getApplicationContext(),Ranking.class);
									startActivity(intentRanking);
									finish();
								}

								// Sends the player name, encrypted score and key with the column
								// names to the score endpoint through ConnectPointServer.
								@Override
								protected Void doInBackground(String... params) {
									// Send data to server
									String[] cols = { "_user_name", "_key_2", "_key_1"};

									// A fresh connection object is made for each submission.
									connectServer = new ConnectPointServer();
									if (Utils.checkNullOrEmpty(playerName)) {
										playerName = playerName.replace("\n", "%0A");
										playerName = playerName.replace(" ", "%20");
									}

									strUrl = "http://scores.example/game/car_racing_plus";
									strUrl += "/receive_score";

									if (!strUrl.contains("/receive_score")) {

										strUrl = "http://scores.example/game/car_racing_plus";
										strUrl += "/receive_score";
										connectServer.connectServer(strUrl, cols, playerName, encryptScore, publicKey);	
										Log.e("test", strUrl);

									} else {

										connectServer
										.connectServer(strUrl, cols, playerName, encryptScore, publicKey);
									}

									// No value is returned, and the result is not checked before
									// onPostExecute runs.
									return null;
								}

							}.execute();

						} else {
							Toast.makeText(getApplicationContext(),
									"Please input player name",
									Toast.LENGTH_SHORT).show();
						}

					}
				};
				countDownTimerButtonOK.start();
			}
		});

	}

	/**
	 * Starts a fresh instance of this same activity, which loads its state from preferences in
	 * onLoadResources.
	 */
	public void playAgain() {
		Log.d(TAG, "playAgain start()");
		// getClass() restarts whatever activity class this object actually is.
		Intent intent = new Intent(getApplicationContext(), getClass());
		startActivity(intent);
		Log.d(TAG, "playAgain end()");

	}

	/**
	 * The id must match the surface view in the layout that getLayoutID returns, where the engine
	 * renders.
	 */
	@Override
	protected int getRenderSurfaceViewID() {

		return R.id.rendersurfaceview;
	}

	/**
	 * Back pauses the game and asks whether to quit. Yes finishes the activity, and No resumes
	 * play.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only Back is intercepted. Other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK ) {

			// The game freezes before the dialog appears, so nothing moves while the player
			// decides.
			b_pause_game = true;

			final Dialog dialog = new Dialog(this);

			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.quit_game);
			dialog.show();
			Typeface font = Typeface.createFromAsset(getAssets(), "font/electric.ttf");
			TextView textViewDialogTitle = (TextView) dialog.findViewById(R.id.text_view_dialog_title);
			textViewDialogTitle.setTypeface(font);
			TextView textViewDialogMessage = (TextView) dialog.findViewById(R.id.text_view_dialog_message);
			textViewDialogMessage.setTypeface(font);

			// Same blink pattern as the other dialogs before the quit takes effect.
			final Button buttonYes = (Button) dialog.findViewById(R.id.button_yes);
			buttonYes.setTypeface(font);
			buttonYes.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					CountDownTimer countDownTimerYes = new CountDownTimer(500, 125) {

						public void onTick(long millisUntilFinished) {
							if (buttonYes.getText().toString().equals(""))
								buttonYes.setText(getResources().getString(R.string.yes));
							else
								buttonYes.setText("");
						}

						// Quitting just finishes the activity. Cars and score stay in preferences
						// as last saved.
						public void onFinish() {
							buttonYes.setText(getResources().getString(R.string.yes));
							dialog.dismiss();
							System.gc();
							finish();
						}
					};
					countDownTimerYes.start();
				}

			});

			Button buttonNo = (Button) dialog.findViewById(R.id.button_no);
			buttonNo.setTypeface(font);
			buttonNo.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					CountDownTimer countDownTimerNo = new CountDownTimer(500, 125) {

						public void onTick(long millisUntilFinished) {
							if (buttonNo.getText().toString().equals(""))
								buttonNo.setText(getResources().getString(R.string.no));
							else
								buttonNo.setText("");
						}

						// No closes the dialog and clears the pause, so play continues where it
						// stopped.
						public void onFinish() {
							buttonNo.setText(getResources().getString(R.string.no));
							dialog.dismiss();
							b_pause_game = false;
						}
					};
					countDownTimerNo.start();
				}
			});

			// The dialog answers Back; it is not passed on to finish the activity.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

}
