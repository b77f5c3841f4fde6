/*
 * Runs one life of a vertically scrolling car race on AndEngine, reading lives, score and distance
 * from default shared preferences when resources load and writing them back after a crash. The
 * engine calls onLoadEngine, onLoadResources, onLoadScene and onLoadComplete in turn, and the
 * sprites built in onLoadScene use the textures, sounds and font loaded in onLoadResources. Each
 * frame the registered update handler calls updateSpritesPositions, which scrolls obstacles,
 * raises score and speed, and detects collisions, while accelerometer tilt steers the player car
 * sideways between the road margins. The speed buttons, a long press on the render view and two
 * countdown timers all change the shared mSpeedY and the background scroll rate. A crash clears
 * playingFlag, which stops updates and steering, and after a three second countdown the activity
 * either restarts itself for the next life or opens the high score screen.
 */
package com.ellalor.game;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.opengl.GLES20;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.ellalor.game.carracing_plus.data.Obstacle;
import com.ellalor.game.common.Const;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import jp.co.nobot.libAdMaker.AdMakerListener;
import jp.co.nobot.libAdMaker.libAdMaker;

import org.anddev.andengine.audio.music.Music;
import org.anddev.andengine.audio.music.MusicFactory;
import org.anddev.andengine.audio.sound.Sound;
import org.anddev.andengine.audio.sound.SoundFactory;
import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.engine.handler.physics.PhysicsHandler;
import org.anddev.andengine.engine.options.EngineOptions;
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
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.view.RenderSurfaceView;
import org.anddev.andengine.sensor.accelerometer.AccelerometerData;
import org.anddev.andengine.sensor.accelerometer.IAccelerometerListener;
import org.anddev.andengine.ui.activity.LayoutGameActivity;
import org.anddev.andengine.util.Debug;
import org.anddev.andengine.util.HorizontalAlign;

public class MainCarRacing extends LayoutGameActivity implements IAccelerometerListener, AdMakerListener{

	/**
	 * Button and car sizes double as the sizes of their texture atlases, so each of those images
	 * has to fit in 64 by 64 pixels.
	 */
	private static final int BUTTON_HEIGHT = 64;
	private static final int BUTTON_WIDTH = 64;
	private static final int CAR_HEIGHT = 64;
	private static final int CAR_WIDTH = 64;
	/**
	 * The camera is a fixed 480 by 720 portrait space, and every position in the scene, including
	 * the lanes and margins, is in these units.
	 */
	private static final int CAMERA_HEIGHT = 720;
	private static final int CAMERA_WIDTH = 480;
	
	/**
	 * Id of the only options menu item.
	 */
	private static final int MENU_TRACE = 1;
	private static final String TAG = "MainCarRacing";
	
	// Margin values
	private static final int LEFT_MARGIN = 80;
	/**
	 * Road edges for the player car: with a 480 wide camera, x from 80 up to 400 is drivable.
	 */
	private static final int RIGHT_MARGIN = 80;
	
	// Base value to increase speed
	private static final int SPEED_INCREASE_BASE = 5000;

	// Position coordinate X of car sprite
	private float mCarPosX;
	
	// Position coordinate Y of car sprite
	private float mCarPosY;
	
	// Scene of game
	private Scene scene;
	
	// Define new font to show score in
	private Font mFont;
	
	// Define new text to show score
	private ChangeableText mTextScore;
	
	// Camera of game
	private Camera mCamera;
	
	// Parallax background
	private VerticalAutoParallaxBackground mVerticalAutoParallaxBackground;
	
	// Texture, texture region of background, color
	private BitmapTextureAtlas mAutoParallaxBackgroundTexture;
	private BitmapTextureAtlas mBitmapTextureAtlas;
	
	/**
	 * Regions for the scrolling background (a full image plus left, middle and right bands), all
	 * taken from mAutoParallaxBackgroundTexture.
	 */
	private TextureRegion mParallaxLayerBackground;
	private TextureRegion mParallaxLayerLeftBand;
	private TextureRegion mParallaxLayerMidBand;
	private TextureRegion mParallaxLayerRightBand;
	
	// Car sprite
	private Sprite mCar;
	
	// Texture, texture region of mCar sprite
	private TextureRegion mCarTextureRegion;
	private BitmapTextureAtlas mCarTexture;
	
	// Texture, texture region of button increase speed
	private BitmapTextureAtlas bitmapTextureAtlasButtonIncreaseSpeed;
	private TextureRegion textureRegionButtonIncreaseSpeed;
	
	// Texture, texture region of button decrease speed
	private BitmapTextureAtlas bitmapTextureAtlasButtonDecreaseSpeed;
	private TextureRegion textureRegionButtonDecreaseSpeed;
	
	// Texture, texture region, position of red car obstacle, green car obstacle, yellow car obstacle
	private BitmapTextureAtlas bitmapTextureAtlasObstacleRedCar;
	/**
	 * Three obstacle colours, each with its own 64 by 64 atlas; createObstacles picks one of these
	 * regions for each obstacle.
	 */
	private TextureRegion textureRegionRedCar;
	private BitmapTextureAtlas bitmapTextureAtlasObstacleGreenCar;
	private TextureRegion textureRegionGreenCar;
	private BitmapTextureAtlas bitmapTextureAtlasObstacleYellowCar;
	private TextureRegion textureRegionYellowCar;
	
	// Button increase speed of car.
	private Sprite mButtonIncreaseSpeed;
	private Button buttonIncreaseSpeed;
	
	// Button decrease speed of car.
	private Sprite mButtonDecreaseSpeed;
	
	// Speed y-axis
	private float mSpeedY = 5;
	
	// Speed on x-axis
	private float mSpeedX = 200;
	
	// Control motion of character
	private PhysicsHandler mPhysicsHandler;
	
	// Offset y-axis to simulate jumping effect
	private float mOffset = 2;
	
	private BitmapTextureAtlas fontTextureScore;
	private TextureRegion textureRegionScore;
	
	/**
	 * Lives icon; onLoadResources chooses its image once, from the saved life count.
	 */
	private BitmapTextureAtlas bitmapTextureAtlasLives;
	private TextureRegion textureRegionLives;
	private Sprite spriteLives;
	
	// Score
	private static int mScore;
	
	// Store lives of car
	private int cars;
	
	/**
	 * Current obstacle wave. createObstacles detaches the old entries and refills the list, and
	 * updateSpritesPositions moves the entries each frame.
	 */
	private ArrayList<Obstacle> listOfObstacle = new ArrayList<Obstacle>();
	
	/**
	 * mSound plays only on a collision with an obstacle; mSoundCarCrash plays on collisions, on
	 * wall contact and on the decrease button.
	 */
	private Sound mSound;
	private Sound mSoundCarCrash;
	private Music mMusic;
	
	// Update Handler
	private IUpdateHandler updateHandler;
	
	/**
	 * Texture and emitter for the fire burst shown after a crash.
	 */
	private BitmapTextureAtlas particleBitmapTextureAtlas;
	private TextureRegion particleTextureRegion;
	
	private ParticleSystem particleSystem;
	
	private CircleOutlineParticleEmitter particleEmitter;
	
	/**
	 * Distance travelled, raised by mSpeedY every frame and saved together with the lives so the
	 * next life continues from it.
	 */
	private long currentPosition = 0;
	
	// Store state of sound car crash
	private boolean soundCarCrashFlag = true;
	// Store state of game
	private boolean playingFlag = true;
	
	// Handler used to create particle
	private Handler handler = new Handler();
	
	// Bitmap for icon of car on left corner screen
	private Sprite mCarIcon;
	
	//layout
	private RenderSurfaceView renderSurfaceView;
	/**
	 * rectangle is a green speed gauge drawn over backgroundRectangle, a white track 100 pixels
	 * wide; the long-press timers grow and shrink its width between 0 and about 100.
	 */
	private Rectangle rectangle;
	private Rectangle backgroundRectangle;
	/**
	 * Handle on CarCrash
	 */
	private Runnable runnableDie = new Runnable() {
		// Builds one fire burst at the car's current position and attaches it to the scene.
		// countDownCollision runs this on the update thread on each tick, so several bursts stack
		// up.
		@Override
		public void run() {
			// The emitter is shared, so its centre is moved to the car before each new particle
			// system is made.
			particleEmitter.setCenter(mCar.getX(), mCar.getY());

			// A new system on each call, spawning 60 particles per second and holding at most 100.
			particleSystem = new ParticleSystem(particleEmitter, 60, 60, 100, particleTextureRegion);
            
            
            particleSystem.addParticleInitializer(new ColorInitializer(1, 1, 1));
            particleSystem.addParticleInitializer(new AlphaInitializer(0));
            // Additive blending, so overlapping particles brighten.
            particleSystem.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
            // Horizontal velocity from -2 to 2 and vertical from -20 to -10, so the particles
            // drift upward.
            particleSystem.addParticleInitializer(new VelocityInitializer(-2, 2, -20, -10));
            particleSystem.addParticleInitializer(new RotationInitializer(0.0f, 360.0f));

            particleSystem.addParticleModifier(new ScaleModifier(1, 1, 0, 5));
            particleSystem.addParticleModifier(new ColorModifier(1, 1, 0, 0.5f, 0, 0, 0, 3));
            particleSystem.addParticleModifier(new ColorModifier(1, 1, 0.5f, 1, 0, 1, 4, 6));
            particleSystem.addParticleModifier(new AlphaModifier(0, 1, 0, 1));
            particleSystem.addParticleModifier(new AlphaModifier(1, 0, 5, 6));
			// Each particle expires one second after it spawns.
			particleSystem.addParticleModifier(new ExpireModifier(1, 1));
			
			scene.attachChild(particleSystem);
		}
	};
	
	/**
	 * Handle on CarCrash
	 */
	private Runnable runnableCarCrash = new Runnable() {
		@Override
		public void run() {
			// Wall feedback plays once per contact: soundCarCrashFlag is cleared here and set
			// again only when onAccelerometerChanged sees the car away from both margins.
			if (soundCarCrashFlag == true) {
				if (isSoundOn)
					mSoundCarCrash.play();

				if (vibrationDisabled == false) {
					Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(100);
				}
				soundCarCrashFlag = false;
			}
		}
	};
	
	/**
	 * Three second countdown after a crash, ticking every second; each tick adds one more fire
	 * burst.
	 */
	CountDownTimer countDownCollision = new CountDownTimer(3000, 1000) {
		public void onTick(long millisUntilFinished) {
			runOnUpdateThread(runnableDie);
		}
		public void onFinish() {
			// restartGame is still true while lives remain. The activity then finishes and starts
			// a fresh copy, which reloads the lives, score and position just saved. On the last
			// life it opens the high score screen instead, passing the final score as the "score"
			// extra.
			if(restartGame){
				finish();
				Intent restartIntent = new Intent(getApplicationContext(), MainCarRacing.class);
				startActivity(restartIntent);
			} else {
				finish();
				Intent intent = new Intent(getApplicationContext(), HighScoresScreenFromServer.class);
				intent.putExtra("score", mScore);
				startActivity(intent);
			}
		}
	};
	/**
	 * Counter used only by the long-press log lines.
	 */
	int tickCount = 0;
	
	/**
	 * Runs for two seconds after a long press, ticking every 100 ms. Each tick, while the gauge is
	 * at most 100 wide, adds 0.5 to mSpeedY and 5 to the gauge width, so one full press adds about
	 * 10 to the speed, and it sets the background to four times mSpeedY.
	 */
	CountDownTimer countDownLongClick = new CountDownTimer(2000, 100) {
		public void onTick(long millisUntilFinished) {
			Log.e(TAG, rectangle.getWidth()+" times "+ tickCount++);
			// The width is checked before it grows, so a width of exactly 100 still grows once
			// more, to 105.
			if(rectangle.getWidth() <= 100.0f)
			{
				mSpeedY += 0.5;
				rectangle.setWidth(rectangle.getWidth()+5);
				mVerticalAutoParallaxBackground.setParallaxChangePerSecond(mSpeedY*4);
			}
		}
		public void onFinish() {
		}
	};
	
/**
 * Counterpart started when the finger lifts. Each tick, while the gauge has any width, takes 0.5
 * off mSpeedY and 5 off the width, and sets the background to the lower rate of mSpeedY times 2.
 */
CountDownTimer countDownLongClickRelease = new CountDownTimer(2000, 100) {
		public void onTick(long millisUntilFinished) {
			Log.e(TAG, rectangle.getWidth()+" times "+ tickCount++);
			// The width only moves in steps of 5 from 0, so it lands exactly on 0, where shrinking
			// stops.
			if(rectangle.getWidth() > 0.0f)
			{
				mSpeedY -= 0.5;
				rectangle.setWidth(rectangle.getWidth()-5);
				mVerticalAutoParallaxBackground.setParallaxChangePerSecond(mSpeedY*2);
			}
		}
		public void onFinish() {
		}
	};
	
	/**
	 * Ad view looked up in the layout and started in onLoadComplete.
	 */
	private libAdMaker adMaker;
	
	//Allow that player have 3 cars to play, if lost all cars then finish the game.
	boolean restartGame = true;
	/**
	 * The sound setting is read from preferences in onLoadResources; it gates the music and every
	 * sound effect.
	 */
	boolean isSoundOn = true;
	boolean vibrationDisabled = false;
	
	/**
	 * Set the properties of the game camera. Notice:
	 * 	Views related to camera are shown inside the band of camera
	 */
	@Override
	public Engine onLoadEngine() {
		this.mCamera = new Camera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);
		
		// Portrait engine with a ratio policy, so the 480 by 720 view keeps its aspect ratio on
		// any screen. Music and sound must be enabled here for the factories in onLoadResources to
		// work.
		return new Engine(new EngineOptions(true, EngineOptions.ScreenOrientation.PORTRAIT,
				new RatioResolutionPolicy(CAMERA_WIDTH, CAMERA_HEIGHT), this.mCamera).setNeedsMusic(true)
					.setNeedsSound(true));
	}

	@Override
	public void onLoadResources() {
		
	    // Lives, score, sound setting and distance persist between activity instances; a missing
	    // "cars" value reads as 0.
	    SharedPreferences sharePrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		cars = sharePrefs.getInt("cars", 0);
		mScore = sharePrefs.getInt("score", 0);
		isSoundOn = sharePrefs.getBoolean("sound_is_on", true);
		currentPosition = sharePrefs.getLong("current_position", 0);
		
		// Nothing is loaded when the saved life count is 0 or less. onLoadScene uses these regions
		// without checking them, so "cars" must be positive before this activity starts.
		if (cars > 0) {
			/* Load Textures. */
			BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
			
			mBitmapTextureAtlas = new BitmapTextureAtlas(256, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			
			mAutoParallaxBackgroundTexture = new BitmapTextureAtlas(512, 1024, TextureOptions.DEFAULT);
			
			mParallaxLayerBackground = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mAutoParallaxBackgroundTexture, this, "game_background.png", 0, 0);
			mParallaxLayerLeftBand = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mAutoParallaxBackgroundTexture, this, "band.png", 0, 0);
			mParallaxLayerMidBand = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mAutoParallaxBackgroundTexture, this, "mid_band.png", 0, 0);
			mParallaxLayerRightBand = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mAutoParallaxBackgroundTexture, this, "band.png", 0, 0);

			// Display icon that show the lives number
			bitmapTextureAtlasLives = new BitmapTextureAtlas(64, 64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			// 3 and 2 each get their own icon; any other value, such as 1 or 4, shows the one-life
			// icon.
			if(cars == 3)
				this.textureRegionLives = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bitmapTextureAtlasLives, this.getApplicationContext(), "lives_3.png", 0, 0);
			else if(cars == 2)
				this.textureRegionLives = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bitmapTextureAtlasLives, this.getApplicationContext(), "lives_2.png", 0, 0);
			else
				this.textureRegionLives = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bitmapTextureAtlasLives, this.getApplicationContext(), "lives_1.png", 0, 0);
			
			bitmapTextureAtlasButtonIncreaseSpeed = new BitmapTextureAtlas(BUTTON_WIDTH, BUTTON_HEIGHT, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			textureRegionButtonIncreaseSpeed = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bitmapTextureAtlasButtonIncreaseSpeed, this.getApplicationContext(), "increase_speed.png", 0, 0);
			
			bitmapTextureAtlasButtonDecreaseSpeed = new BitmapTextureAtlas(BUTTON_WIDTH, BUTTON_HEIGHT, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			textureRegionButtonDecreaseSpeed = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bitmapTextureAtlasButtonDecreaseSpeed, this.getApplicationContext(), "decrease_speed.png", 0, 0);

			mCarTexture = new BitmapTextureAtlas(CAR_WIDTH, CAR_HEIGHT, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			mCarTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mCarTexture, this, "blue_car.png", 0, 0);
			
			bitmapTextureAtlasObstacleRedCar = new BitmapTextureAtlas(CAR_WIDTH, CAR_HEIGHT, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			textureRegionRedCar = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bitmapTextureAtlasObstacleRedCar, this.getApplicationContext(), "red_car.png", 0, 0);

			bitmapTextureAtlasObstacleGreenCar = new BitmapTextureAtlas(CAR_WIDTH, CAR_HEIGHT, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			textureRegionGreenCar = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bitmapTextureAtlasObstacleGreenCar, this.getApplicationContext(), "green_car.png", 0, 0);
			
			bitmapTextureAtlasObstacleYellowCar = new BitmapTextureAtlas(CAR_WIDTH, CAR_HEIGHT, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			textureRegionYellowCar = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bitmapTextureAtlasObstacleYellowCar, this.getApplicationContext(), "yellow_car.png", 0, 0);
			
			particleBitmapTextureAtlas = new BitmapTextureAtlas(32, 32, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			particleTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(particleBitmapTextureAtlas, this, "particle_fire.png", 0, 0);

			// The centre is only a starting value; runnableDie moves it to the car before each
			// burst.
			particleEmitter = new CircleOutlineParticleEmitter(CAMERA_WIDTH/2, 0, 30);
		
			// The music loops for the whole life. If loading fails, the error is logged and mMusic
			// stays null.
			MusicFactory.setAssetBasePath("mfx/");
	        try {
	        	mMusic = MusicFactory.createMusicFromAsset(mEngine.getMusicManager(), this, "game_music.mp3");
	        	mMusic.setVolume(1);
	        	mMusic.setLooping(true);
	        } catch (final IOException e) {
	        	Debug.e(e);
	        }
	       
			SoundFactory.setAssetBasePath("mfx/");
	        // If either sound fails to load, the exception is logged and that sound field may stay
	        // null.
	        try {
	            mSound = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "explosion.mp3");
	            mSoundCarCrash = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "car_crash.wav");
	        } catch (final IOException e) {
	            Debug.e(e);
	        }
	        
			FontFactory.setAssetBasePath("font/");
			this.fontTextureScore = new BitmapTextureAtlas(256, 64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			this.textureRegionScore = BitmapTextureAtlasTextureRegionFactory.createFromAsset(fontTextureScore, this.getApplicationContext(), "button_background.png", 0, 0);
			this.mFont = FontFactory.createFromAsset(fontTextureScore, this, "comicbd.ttf", 25, true, 0xFFFF00FF);
			// The font has to be loaded into the font manager before the score text can render
			// with it.
			mEngine.getFontManager().loadFont(this.mFont);
	
			/* Load all the textures this System will render. */
	        mEngine.getTextureManager().loadTextures(mAutoParallaxBackgroundTexture, mCarTexture, bitmapTextureAtlasButtonIncreaseSpeed, bitmapTextureAtlasButtonDecreaseSpeed, 
	        		bitmapTextureAtlasObstacleRedCar, bitmapTextureAtlasObstacleGreenCar, bitmapTextureAtlasObstacleYellowCar, 
	        		particleBitmapTextureAtlas, fontTextureScore, bitmapTextureAtlasLives);
		}
	}

	@Override
	public Scene onLoadScene() {
		this.mEngine.registerUpdateHandler(new FPSLogger());

        this.scene = new Scene();
        
		/* Attach parallax entities to the ParallaxBackground. */
        mVerticalAutoParallaxBackground = new VerticalAutoParallaxBackground(0,0,0,80);
        // A parallax factor of 0 keeps the full background still. The three band sprites, at the
        // left edge, at x 235 and at the right edge, scroll with factor 10.
        mVerticalAutoParallaxBackground.attachParallaxEntity(new VerticalParallaxBackground.ParallaxEntity(0.0f, new Sprite(0, CAMERA_HEIGHT - mParallaxLayerBackground.getHeight(), this.mParallaxLayerBackground)));
        mVerticalAutoParallaxBackground.attachParallaxEntity(new VerticalParallaxBackground.ParallaxEntity(10.0f, new Sprite(0, 0, this.mParallaxLayerLeftBand)));
        mVerticalAutoParallaxBackground.attachParallaxEntity(new VerticalParallaxBackground.ParallaxEntity(10.0f, new Sprite(235, 0, this.mParallaxLayerMidBand)));
        mVerticalAutoParallaxBackground.attachParallaxEntity(new VerticalParallaxBackground.ParallaxEntity(10.0f, new Sprite(CAMERA_WIDTH - this.mParallaxLayerRightBand.getWidth(), 0, this.mParallaxLayerRightBand)));
        
        scene.setBackground(mVerticalAutoParallaxBackground);
        
        // Lives icon at x 2, a quarter of the way down the screen (y 180), with a small car icon
        // placed above it at y 108.
        this.spriteLives = new Sprite(2, CAMERA_HEIGHT/4, this.textureRegionLives);
        scene.attachChild(spriteLives);
        
        this.mCarIcon  = new Sprite(14, 108.00001f, mCarTextureRegion);
        this.scene.attachChild(mCarIcon);
        
        // The start position centres the car: 480/2 - 64*0.5 = 208 for x, and 720 - 64*3 = 528 for
        // y.
        mCarPosX = (CAMERA_WIDTH/2) - (mCarTextureRegion.getWidth()*0.5f);
    	mCarPosY = CAMERA_HEIGHT - mCarTextureRegion.getHeight()*3;
    	/* Create the sprite and add it to the scene. */
        this.mCar = new Sprite(mCarPosX, mCarPosY, this.mCarTextureRegion);
        // The car is drawn at 1.5 times its size, the same scale loadObstacles gives each
        // obstacle.
        this.mCar.setScale(1.5f);
        scene.attachChild(this.mCar);
        
        // The physics handler moves the car by its velocity each frame; onAccelerometerChanged
        // only sets that velocity.
        mPhysicsHandler = new PhysicsHandler(mCar);
		mCar.registerUpdateHandler(mPhysicsHandler);

		// Right-hand button at x 480-64-2 = 414 and y 720-66 = 654. Each press adds 2 to mSpeedY
		// and scrolls the background at four times the speed.
		mButtonIncreaseSpeed = new Sprite(CAMERA_WIDTH - BUTTON_WIDTH - 2, CAMERA_HEIGHT - 66, this.textureRegionButtonIncreaseSpeed)
		{
			@Override
		    public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, 
		    		final float pTouchAreaLocalX, final float pTouchAreaLocalY) 
		    {
				if(pSceneTouchEvent.isActionDown())
				{
					mSpeedY = mSpeedY + 2;
					mVerticalAutoParallaxBackground.setParallaxChangePerSecond(mSpeedY*4);
				}
				// Returning true consumes the touch for this area.
				return true;
		    }
		};
	    /* Register the buttons' touch areas. */
        this.scene.registerTouchArea(this.mButtonIncreaseSpeed);
        
        // Left-hand button at x 2 and y 654. Each press plays the crash sound and, while mSpeedY
        // is above 2, takes 1 off it.
        mButtonDecreaseSpeed = new Sprite(2, CAMERA_HEIGHT - BUTTON_HEIGHT - 2, this.textureRegionButtonDecreaseSpeed)
		{
			@Override
		    public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, 
		    		final float pTouchAreaLocalX, final float pTouchAreaLocalY) 
		    {
				if(pSceneTouchEvent.isActionDown())
				{
					if (isSoundOn) {
						mSoundCarCrash.play();
					}
					// minimum of Y speed is 2
					if(mSpeedY > 2)
						mSpeedY = mSpeedY - 1;
					mVerticalAutoParallaxBackground.setParallaxChangePerSecond(mSpeedY*4);
				}
				return true;
		    }
		};
	    /* Register the buttons' touch areas. */
        this.scene.registerTouchArea(this.mButtonDecreaseSpeed);
                
		if (isSoundOn)
			mMusic.play();
	
        this.mEngine.registerUpdateHandler(new FPSLogger());
        
		/* Create updateHandler for handling messages when new obstacles have been create */
        updateHandler = new IUpdateHandler() {
			@Override
			public void onUpdate(float pSecondsElapsed) {
				updateSpritesPositions();
			}
			@Override
			public void reset() {}
        };
        
        // Registered on the engine, so updateSpritesPositions runs once per frame while the engine
        // runs.
        mEngine.registerUpdateHandler(updateHandler);
        
        // Create and load obstacles
		createObstacles();
		// The first wave is created and attached before the first update runs.
		loadObstacles();
		
		// The starting scroll rate is twice mSpeedY, which is 10 at the initial speed of 5; the
		// speed buttons later switch it to four times mSpeedY.
		mVerticalAutoParallaxBackground.setParallaxChangePerSecond(mSpeedY*2);
		
		// Score label near the top left, with room for up to 10 characters.
		mTextScore = new ChangeableText(0, 32, this.mFont, "0", 
			HorizontalAlign.CENTER, 10);
		// Attach the finished text to the scene
		scene.attachChild(mTextScore);
		
		// Only a finger lift does anything here: it stops the grow timer and starts the shrink
		// timer, so the gauge and speed fall back once a long press ends. Returning false does not
		// consume the event.
		this.scene.setOnSceneTouchListener(new Scene.IOnSceneTouchListener() {
            @Override
            public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
                    switch(pSceneTouchEvent.getAction()) {
                    case TouchEvent.ACTION_DOWN:
                    	Log.e("test", "down");
                            return false;
                    case TouchEvent.ACTION_UP:
                    	Log.e("test", "up");  
                    	countDownLongClick.cancel();
                    	countDownLongClickRelease.start();
                            return false;
                    default:
                            return false;
                    }
            }
		});
		
		
		renderSurfaceView = (RenderSurfaceView)findViewById(R.id.rendersurfaceview);
		// A long press on the GL view starts the grow timer and cancels any shrink in progress.
		renderSurfaceView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				Log.e(TAG, "long click");
				countDownLongClick.start();
				countDownLongClickRelease.cancel();
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
		// White track and green gauge share the position x 190, y 690; the gauge starts at width
		// 0.
		backgroundRectangle = new Rectangle(190, CAMERA_HEIGHT - 30, 100, 20);
		backgroundRectangle.setColor(1, 1, 1);
		scene.attachChild(backgroundRectangle);
		
		rectangle = new Rectangle(190, CAMERA_HEIGHT - 30, 0, 20);
		rectangle.setColor(0, 1, 0);
		scene.attachChild(rectangle);
		return scene;
	}
	
	@Override
	public void onLoadComplete() {
		// The ad view takes its site id, zone id and URL from Const before it starts; both
		// listener callbacks below are empty.
		adMaker = (libAdMaker)findViewById(R.id.admakerview);
		adMaker.setAdMakerListener(this);

		adMaker.siteId = Const.SITE_ID;
		adMaker.zoneId = Const.ZONE_ID;
		
		adMaker.setUrl(Const.AD_URL);
		adMaker.start();
	}
	
	///////////////////////////////////// System Call //////////////////////////////
	@Override
	public void onAccelerometerChanged(final AccelerometerData pAccelerometerData) {
		// Steering: a tilt beyond 0.3 either way sets the horizontal velocity to the tilt times
		// mSpeedX, so a tilt of 1.5 gives 300 pixels per second. That velocity is set only while
		// the car is inside the margin on that side; a smaller tilt stops the car.
		if (playingFlag) {
			if (pAccelerometerData.getX() > 0.3f) {
				if(mCar.getX() <= CAMERA_WIDTH - RIGHT_MARGIN)
					mPhysicsHandler.setVelocity(pAccelerometerData.getX() * mSpeedX, 0f);
			} else if (pAccelerometerData.getX() < -0.3f) {
				if (mCar.getX() >= LEFT_MARGIN)
					mPhysicsHandler.setVelocity(pAccelerometerData.getX() * mSpeedX, 0f);
			} else {
				mPhysicsHandler.setVelocity(0f, 0f);
			}
	
			// Clamp after moving: touching either margin snaps the car back to the edge, at its
			// starting row, and posts the wall feedback through handler.
			if (mCar.getX() <=  LEFT_MARGIN) {
				mCar.setPosition(LEFT_MARGIN, CAMERA_HEIGHT - mCar.getHeight()*3);
				handler.post(runnableCarCrash);
			} else if (mCar.getX() + mCar.getWidth() >= (CAMERA_WIDTH - LEFT_MARGIN)) {
				mCar.setPosition((CAMERA_WIDTH - RIGHT_MARGIN) - mCar.getWidth(), CAMERA_HEIGHT - mCar.getHeight()*3);
				handler.post(runnableCarCrash);
			} else {
				soundCarCrashFlag = true;
			}
		} else {
			// After a crash the physics handler is disabled, so the car stays where it stopped.
			mPhysicsHandler.setEnabled(false);
		}
	}

    @Override
    public void onResumeGame() {
            super.onResumeGame();
            // mMusic is null when loading it failed, hence the check.
            if (mMusic != null && isSoundOn == true) {
                    mMusic.resume();
            }
            // The listener is registered on resume and removed on pause, so tilt input arrives
            // only while the game is running.
            this.enableAccelerometerSensor(this);
    }

    @Override
    public void onPauseGame() {
            super.onPauseGame();
            if (isSoundOn)
                    mMusic.pause();
            this.disableAccelerometerSensor();
    }
    /////////////////////// Menu ///////////////////////////////////////
    @Override
    public boolean onCreateOptionsMenu(Menu pMenu) {
            // The menu has one item, and selecting it is consumed with no further action.
            pMenu.add(0, MENU_TRACE, 0, "Sound ");
            return super.onCreateOptionsMenu(pMenu);
    }

	@Override
	public boolean onMenuItemSelected(int pFeatureId, MenuItem pItem) {
		switch (pItem.getItemId()) {
		case MENU_TRACE:
			return true;
		default:
			return super.onMenuItemSelected(pFeatureId, pItem);
		}
	}
	/*---------------------------- OBSTACLES -------------------------------------*/
	float[] listOfPosX = { 76.0f, 164.0f, 252.0f, 340.0f };  
	
	/**
	 * Y positions for the wave being built; createObstacles makes at most three obstacles, which
	 * matches this length.
	 */
	float[] listOfPosY = {0, 0, 0};

	/**
	 * Method used to initialize new obstacles
	 */
	public void createObstacles()
	{
		int numberOfElement;
		
		Random random = new Random();
		numberOfElement = random.nextInt(4); // from 0 to 3
		
		// A 0 is bumped up to 1, so a wave holds 1 to 3 cars, and a single car is twice as likely
		// as two or three.
		if (numberOfElement == 0) {
			numberOfElement = 1;
		}

		// Replaces the previous wave in the list and on the scene.
		for (int i = 0; i < listOfObstacle.size(); i++) {
			scene.detachChild(listOfObstacle.get(i));
		}
		listOfObstacle.clear();
		
		for (int i=0; i<numberOfElement; i++) {
			
			// Lane index into listOfPosX; two cars can end up in the same lane.
			int index = random.nextInt(4);
			// Each car starts somewhere up to one screen height above the top edge, at a y from 0
			// down to -719.
			listOfPosY[i] = -random.nextInt(CAMERA_HEIGHT);
			
			for(int j=0; j<i; j++){
				// Spacing rule: a y within 96 of an earlier car is pushed 192 further up, and the
				// check starts again from the first car. Example: first car at -300, second at
				// -350, which lies in -396..-204, so it moves to -542, and no earlier car is
				// within 96 of that.
				if(listOfPosY[i] >= (listOfPosY[j] - CAR_HEIGHT*1.5)  && listOfPosY[i] <= (listOfPosY[j] + CAR_HEIGHT*1.5))
				{
					listOfPosY[i] = listOfPosY[i] - CAR_HEIGHT*3;
					// Restart the check from the first obstacle
					j=-1;
				}
			}
            
			// nextInt(10)%3 sends 0, 3, 6 and 9 to red and the other six values evenly to green
			// and yellow, so red comes up 4 times in 10 and the default case is not reached.
			int carColor = random.nextInt(10) % 3;
			switch (carColor) {
			case 0:
				Obstacle obstacleRedCar = new Obstacle(listOfPosX[index], listOfPosY[i], this.textureRegionRedCar);
				listOfObstacle.add(obstacleRedCar);
				break;
			case 1:
				Obstacle obstacleGreenCar = new Obstacle(listOfPosX[index], listOfPosY[i], this.textureRegionGreenCar);
				listOfObstacle.add(obstacleGreenCar);
				break;
			case 2:
				Obstacle obstacleYellowCar = new Obstacle(listOfPosX[index], listOfPosY[i], this.textureRegionYellowCar);
				listOfObstacle.add(obstacleYellowCar);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Check the x-coordinate so as to avoid a collision between two objects.
	 * @param currentPosX
	 * @param numberOfElement
	 */
	void checkPosX(float currentPosX, int numberOfElement){
		for(int i=0; i<numberOfElement; i++)
			if(currentPosX > listOfPosX[i] - CAR_WIDTH - 3)
				if(currentPosX < listOfPosX[i] + CAR_WIDTH + 3);
	}

	/**
	 * Method used to load obstacles on scene
	 */
	public void loadObstacles()
	{
		// Each obstacle is scaled 1.5, like the player car, before it is attached.
		if(!listOfObstacle.isEmpty()){
			for(int i=0; i<listOfObstacle.size(); i++){
				listOfObstacle.get(i).setScale(1.5f);
				scene.attachChild(listOfObstacle.get(i));
				Log.e(TAG, "for loop in loadObstacles()");
			}
		}
	}
	
	/**
	 * Method used to update positions of Sprites on scene
	 */
	public void updateSpritesPositions()
	{
		float currentPosX, currentPosY;
		
		if(playingFlag == true){
			// Increase game time
			currentPosition += mSpeedY;
			
			// Get the car position
			float carPosX = mCar.getX();
			float carPosY = mCar.getY();
			
			// The sign flips every frame, so the car moves 2 pixels down, then 2 up, shaking with
			// no net drift.
			mOffset = -mOffset;
			mCar.setPosition(carPosX, carPosY + mOffset);
			
			// Calculte score
			int lastScore = mScore;
			// The sum is truncated to an int. Example: lastScore 4998 at speed 5 gives 5003;
			// 5003/5000 = 1 is more than 4998/5000 = 0, so mSpeedY goes up by 1 once per 5000
			// points.
			mScore = (int) (mScore + mSpeedY);
			
			/* Increase speed of car each time the score passes a multiple of the base */
			if(mScore / SPEED_INCREASE_BASE > lastScore / SPEED_INCREASE_BASE)
				mSpeedY++;
			
			// The one score label shows the current score.
			mTextScore.setText(Integer.toString(mScore));
			
			for (int i=0; i<listOfObstacle.size(); i++)
			{
				// Get current position of Obstacle
				currentPosX = listOfObstacle.get(i).getCurrentPositionX();
				currentPosY = listOfObstacle.get(i).getCurrentPositionY();
				
				// An obstacle more than 1440 pixels down stops moving. A new wave replaces the
				// list only when the last car in the list passes that line, so earlier cars of the
				// wave wait below the screen.
				if(currentPosY > CAMERA_HEIGHT*2)
				{
					if(i == listOfObstacle.size() - 1){
						// Create and load new obstacles
						createObstacles();
						loadObstacles();
					}
				}
				else 
				{
					// Set new position of Obstacle base on current position
					listOfObstacle.get(i).setCurrentPositionY(currentPosY + mSpeedY);
					// The sprite goes to the position read before the update, so it is drawn one
					// step behind its stored y.
					listOfObstacle.get(i).setPosition(currentPosX, currentPosY);
					
					if(mCar.collidesWith(listOfObstacle.get(i)))
					{
						// Crash: the grow timer and the background stop, and the speed buttons are
						// unregistered, so the speed cannot change during the countdown.
						countDownLongClick.cancel();
						// Stop background
						mVerticalAutoParallaxBackground.setParallaxChangePerSecond(0);
						scene.unregisterTouchArea(mButtonIncreaseSpeed);
						scene.unregisterTouchArea(mButtonDecreaseSpeed);
						if(isSoundOn){
							mSoundCarCrash.play();
							mSound.play();
						}
						Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
						vibrator.vibrate(1000);
						// Make car lean 
						mCar.setRotation(-20);
						// Make the obstacle lean
						listOfObstacle.get(i).setPosition(currentPosX, currentPosY);
						listOfObstacle.get(i).setRotation(20);
												
						// Last life: restartGame is cleared so that countDownCollision opens the
						// high scores with the current mScore, and the saved score is set back to
						// 0. "cars" and the position are not written in this branch.
						if(cars == 1)
						{
							// Car collided with obstacle.
							cars--;
							restartGame = false;
							
							SharedPreferences sharePrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
							SharedPreferences.Editor editor = sharePrefs.edit();
							editor.putInt("score", 0);
			    			editor.commit();			    			
							countDownCollision.start();
						}
						else
						{
							// Car collided with obstacle.
							cars--;
							// With lives left, the lowered life count, the score and the distance
							// are saved before the countdown, so the restarted activity resumes
							// from them.
							SharedPreferences sharePrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
							SharedPreferences.Editor editor = sharePrefs.edit();
							editor.putInt("cars", cars);
							editor.putInt("score", mScore);
			    			editor.putLong("current_position", currentPosition);
			    			editor.commit();			    			
							countDownCollision.start();
						}
						// Clearing playingFlag ends the updates above and disables steering on the
						// next accelerometer event.
						playingFlag = false;
						mVerticalAutoParallaxBackground.setParallaxChangePerSecond(0);
					}
				}
			}
		}
	}

	@Override
	protected int getLayoutID() {
		// The layout has to contain the render surface view and the ad view that this activity
		// looks up by id.
		return R.layout.main;
	}

	@Override
	protected int getRenderSurfaceViewID() {
		return R.id.rendersurfaceview;
	}
	
	@Override
	public void onFailedToReceiveAdMaker( String message ) {
		
	}

	@Override
	public void onReceiveAdMaker() {
		
	}
}
