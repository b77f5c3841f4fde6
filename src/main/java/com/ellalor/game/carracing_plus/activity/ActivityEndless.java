/*
 * Runs an endless, tilt-steered driving mode on AndEngine in which the road scrolls down past a
 * player car while obstacles, coins, gas cans and a repair item are recycled from fixed position
 * tables. onLoadEngine sizes the camera, onLoadResources loads the textures, sounds and car
 * bitmaps, and onLoadScene builds the sprites and registers a per-frame handler that branches on
 * mState. Accelerometer events steer the car and set mSpeedY, which becomes backgroundSpeed, the
 * number of pixels every scrolling item moves per frame in updateSpritesPositions. A collision, a
 * second wall hit or running out of gas switches the state to CRASHED and posts delayed dialogs on
 * the Handler. Dialog buttons go through onClick and BlinkManager to onBlinkFinish, which
 * continues, retries or closes the run.
 */
package com.ellalor.game.carracing_plus.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.StrictMode;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ellalor.game.R;
import com.ellalor.game.carracing_plus.blink.Blink;
import com.ellalor.game.carracing_plus.blink.BlinkManager;
import com.ellalor.game.carracing_plus.common.CarDialog;
import com.ellalor.game.carracing_plus.common.Const;
import com.ellalor.game.carracing_plus.common.Log;
import com.ellalor.game.carracing_plus.common.Utils;
import com.ellalor.game.carracing_plus.data.GetRequest;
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
 * The game activity itself: it is the accelerometer listener, the click listener for dialog
 * buttons and the blink listener that receives the finished button animation.
 */
public class ActivityEndless extends LayoutGameActivity implements IAccelerometerListener, View.OnClickListener, BlinkManager.OnBlinkListener {
    // ===========================================================
    // Constants
    // ===========================================================
    private static final String TAG = "StageStreet";
    /**
     * This menu id is only consumed in onMenuItemSelected, which returns true without doing
     * anything else.
     */
    private static final int MENU_TRACE = 1;

    private static final int BUTTON_WIDTH = 64;
    private static final int BUTTON_HEIGHT = 64;

    protected static final int CAR_WIDTH = 64;
    protected static final int CAR_HEIGHT = 64;

    /**
     * Left and right road edges in camera pixels; the car is clamped between LEFT_MARGIN and
     * CAMERA_WIDTH - RIGHT_MARGIN - car width, so 67 to 365 for the 48 px wide car.
     */
    protected static float LEFT_MARGIN = 67.0f;
    protected static float RIGHT_MARGIN = 67.0f;

    protected static final int BLUE_CAR = 0;
    protected static final int WHITE_CAR = 1;
    protected static final int YELLOW_CAR = 2;
    private static final int SPEED_INCREASE_BASE = 5000;

    /**
     * The camera is always 480 wide, and onLoadEngine overwrites CAMERA_HEIGHT so the aspect ratio
     * matches the screen.
     */
    protected static float CAMERA_WIDTH = 480;
    protected static float CAMERA_HEIGHT = 800;

    /**
     * One image per gas level, indexed directly by gasBottles, so gasBottles must stay within
     * 0..10; entry 10 is the full tank set at the start of each run.
     */
    private static final String[] BOTTLE_IMAGE = {
            "lives_00.png",
            "lives_01.png",
            "lives_02.png",
            "lives_03.png",
            "lives_04.png",
            "lives_05.png",
            "lives_06.png",
            "lives_07.png",
            "lives_08.png",
            "lives_09.png",
            "lives_10.png"
    };
    // ===========================================================
    // Fields
    // ===========================================================

    private BitmapTextureAtlas bitmapTextureAtlasLives;
    private BitmapTextureAtlas bitmapTextureAtlasButtonPause;
    private BitmapTextureAtlas bitmapTextureAtlasClock;
    private BitmapTextureAtlas bitmapTextureAtlasSpeedClock;
    private BitmapTextureAtlas bitmapTextureAtlasShadow;
    private BitmapTextureAtlas bitmapTextureAtlasCoin;
    private BitmapTextureAtlas bitmapTextureAtlasGas;
    private BitmapTextureAtlas bitmapTextureAtlasHealing;
    private BitmapTextureAtlas bitmapTextureAtlasMask;
    private BitmapTextureAtlas bitmapTextureAtlasStartFlag;
    private BitmapTextureAtlas bitmapTextureAtlasFinishFlag;

    private TextureRegion textureRegionLives;
    private TextureRegion textureRegionButtonPause;
    private TextureRegion textureRegionClock;
    private TextureRegion textureRegionSpeedClock;
    private TextureRegion textureRegionShadow;
    private PixelPerfectTextureRegion textureCoin;
    private TextureRegion textureGas;
    private TextureRegion textureHealing;
    private TextureRegion textureRegionStartFlag;
    private TextureRegion textureRegionFinishFlag;
    private TextureRegion textureRegionMask;

    /**
     * Gate for dialog buttons: onClick sets it false, and only onBlinkFinish sets it back to true,
     * so further taps are ignored while a button blinks.
     */
    private boolean isClickable = true;

    private Dialog dialog;

    private Camera mCamera;

    private BitmapTextureAtlas mAutoParallaxBackgroundTexture;

    private BitmapTextureAtlas mCarTexture;

    /**
     * Region of the player car inside mCarTexture; the sprite keeps sampling that atlas, so
     * swapping the atlas source switches between the intact and broken car.
     */
    protected PixelPerfectTextureRegion mCarTextureRegion;

    // car handler
    protected PixelPerfectSprite mCar;

    //car position

    protected float mCarPosX;

    protected float mCarPosY;

    protected PhysicsHandler mPhysicsHandler;

    protected PhysicsHandler mPhysicsHandler_Mask;

    /**
     * Forward speed, changed only in onAccelerometerChanged; it drives the score per frame, the
     * speedometer needle and backgroundSpeed.
     */
    private float mSpeedY = 0;
    protected float mSpeedY_OffSet = 4;
    /**
     * Sideways speed factor, multiplied by the accelerometer X value to get the car's horizontal
     * velocity in pixels per second.
     */
    private float mSpeedX = 150f;

    protected int mHeightOffset = 0;

    protected int mScore;
    protected int mCoins;

    private long mNextUpdate;
    private Context mContext;

    private TextureRegion mParallaxLayerBackground;

    protected Scene scene;

    /**
     * Pixels per frame that the road and every item move down; 0 stops both the scrolling and
     * updateBackground.
     */
    protected float backgroundSpeed = 0;

    protected ArrayList<Obstacle> listOfObstacle = new ArrayList<>();

    protected ArrayList<Obstacle> listOfStones = new ArrayList<>();

    protected ArrayList<PixelPerfectAnimatedSprite> listOfAnimals = new ArrayList<>();

    /**
     * Counts wall hits since the last repair: 1 means the car is damaged, and 2, reached once the
     * recovery window is over, ends the run.
     */
    protected int hitWalls = 0;

    /**
     * Number of the next paid continue; the price is tries * 10 coins, and more than 5 tries
     * selects a different dialog.
     */
    private int tries = 1;

    /**
     * Rotation of the speedometer needle in degrees, kept between -89 and 89.
     */
    private int angle = -89;

    private ArrayList<Obstacle> listOfCoins = new ArrayList<>();

    private Font mFont;

    protected ParticleSystem mparticleSystem;

    private CircleOutlineParticleEmitter particleEmitter;

    private BitmapTextureAtlas particleBitmapTextureAtlas;

    private TextureRegion particleTextureRegion;

    protected ChangeableText mTextScore;

    protected Rectangle mTextBG;

    protected ChangeableText mTextCoins;

    protected Sprite mShadow;

    protected SoundManager mSoundManager = null;

    protected boolean b_bg_prepared = false;

    private int streetId;

    private BitmapTextureAtlas fontTextureScore;

    private RenderSurfaceView renderSurfaceView;

    /**
     * Twelve atlases and regions, one per obstacle image in Const.STONE_IMAGE, matched one to one
     * with the twelve Obstacle sprites created in initObstacles.
     */
    private BitmapTextureAtlas[] bitmapTextureAtlasObstacleCar = new BitmapTextureAtlas[12];

    private PixelPerfectTextureRegion[] textureRegionCar = new PixelPerfectTextureRegion[12];

    private Runnable runnable = null;

    /**
     * Runs the recovery, crash effect and dialog runnables on the UI thread after their delays;
     * onDestroy removes all of them.
     */
    protected Handler handler = new Handler();

    protected boolean b_ad_tablet = false;

    /**
     * True during the 2000 ms grace period after a wall hit or a continue, during which further
     * wall hits are not counted.
     */
    protected boolean isRecovering = false;

    private String playerName = "";

    boolean restartGame = true;

    private PREFS prefs;

    boolean isSoundOn = true;

    boolean vibrationDisabled = false;

    /**
     * Candidate obstacle X positions; obstacles are placed at the negated Y values, above the
     * visible screen, and each table has 16 entries, which covers the at most 12 obstacles.
     */
    float[] listOfPosX = {60, 100, 200, 280, 340, 380, 420, 80, 160, 100, 220, 280, 340, 160, 380, 440};

    float[] listOfPosY = {40, 80, 280, 580, 780, 980, 1180, 1380, 1580, 40, 80, 280, 580, 780, 980, 1180};

    /**
     * Coin spawn tables with 14 entries each, enough distinct shuffled picks for the 10 coins.
     */
    protected float[] listOfCoinX = {90.f, 100.f, 150.f, 200.f, 250.f, 270.f, 300.f, 340.f, 350.f, 370.f, 180.f, 120.f, 330.f, 120.f};

    protected float[] listOfCoinY = {50.f, 100.f, 150.f, 200.f, 250.f, 300.f, 350.f, 400.f, 450.f, 500.f, 550.f, 600.f, 700.f, 750.f};

    /**
     * Gas and repair-item spawn tables; one shared random index picks both X and Y, so each X is
     * always paired with the same Y.
     */
    private float[] listOfGasX = {130.0f, 170.0f, 220.0f, 290.0f, 320.0f, 360.0f, 300.0f, 360.0f, 200.0f, 100.0f, 360.0f, 100.0f};

    private float[] listOfGasY = {120.0f, 170.0f, 220.0f, 320.0f, 370.0f, 420.0f, 470.0f, 520.0f, 570.0f, 620.0f, 720.0f, 790.0f};

    protected Sprite spriteLives;

    protected Sprite spriteButtonPause;

    protected Sprite spriteClock;

    protected Sprite spriteSpeedClock;

    private Sprite spriteGas;

    protected Sprite spriteMask;

    /**
     * Horizontal shift that keeps the mask sprite centred over the car; it is half the width
     * difference between the mask and car textures.
     */
    protected float mask_offset = 0;

    /**
     * Set to 1 when a fence or stone mask is equipped; every mask sprite or mask physics access is
     * guarded by this flag.
     */
    protected int mask_visible = 0;

    protected Sprite sprite_carIcon = null;

    private boolean fence_mask;

    protected boolean stone_mask = false;

    protected boolean animal_equipped = false;

    protected boolean snow_tire = false;

    protected boolean b_car_ambulance =false;

    private Sprite spriteHealing;

    protected Sprite spriteCoins;

    private Sprite spriteStartFlag;

    private Sprite spriteFinishFlag;

    /**
     * Current gas level, 0..10; it drops by one every 320 PLAYING frames and rises by one for each
     * gas can picked up.
     */
    protected int gasBottles;

    protected boolean car_life;

    private Sprite sprite_bg1;

    private Sprite sprite_bg2;

    /**
     * Frames counted in PLAYING since the last gas decrement; it is reset to 0 on a continue.
     */
    private int timePeriod;

    /**
     * States read by the per-frame handler and the accelerometer callback: START scrolls the start
     * flag away, PLAYING runs the game, CRASHED freezes it, and FINISH drives the car off the top.
     */
    protected enum STATE {
        START,
        PLAYING,
        PAUSED,
        CRASHED,
        FINISH,
        END
    }

    protected STATE mState = STATE.START;

    /**
     * Scaled 48x89 bitmaps of the intact and broken car, each wrapped in a BitmapTextureSource so
     * it can be placed in mCarTexture.
     */
    private Bitmap carBitmap;
    private Bitmap carBrokenBitmap;
    BitmapTextureSource carBodyBitmapTextureAtlasSource;
    BitmapTextureSource carBrokenBitmapTextureAtlasSource;

    protected int carBodyId;

    /**
     * Ends the wall-hit grace period; it is posted 2000 ms after a wall hit or a continue.
     */
    protected Runnable runnableRecover = new Runnable() {
        @Override
        public void run() {
            isRecovering = false;
        }
    };

    /**
     * Builds and attaches a new burst of particles at the car's position; it goes through
     * runOnUpdateThread because it changes the scene graph.
     */
    protected Runnable runnableCrash = new Runnable() {
        @Override
        public void run() {

            particleEmitter.setCenter(mCar.getX(), mCar.getY());
            // The emitter is shared, and each crash creates a new system that emits 60 particles
            // per second with at most 100 alive at once.
            mparticleSystem = new ParticleSystem(particleEmitter, 60.0f, 60.0f, 100,
                    particleTextureRegion);

            mparticleSystem.addParticleInitializer(new ColorInitializer(1.0f, 1.0f, 1.0f));
            mparticleSystem.addParticleInitializer(new AlphaInitializer(0));
            // Additive blending (source alpha plus destination) so overlapping particles brighten
            // the area behind them.
            mparticleSystem.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
            mparticleSystem.addParticleInitializer(new VelocityInitializer(-2, 2, -20, -10));
            mparticleSystem.addParticleInitializer(new RotationInitializer(0.0f, 360.0f));
            mparticleSystem.addParticleModifier(new ScaleModifier(1.0f, 1.0f, 0, 5));
            mparticleSystem.addParticleModifier(new ColorModifier(1.0f, 1.0f, 0.0f, 0.5f, 0.0f, 0.0f, 0, 3));
            mparticleSystem.addParticleModifier(new ColorModifier(1.0f, 1.0f, 0.5f, 1.0f, 0.0f, 1.0f, 4, 6));
            mparticleSystem.addParticleModifier(new AlphaModifier(0.0f, 1.0f, 0, 1));
            mparticleSystem.addParticleModifier(new AlphaModifier(1.0f, 0.0f, 5, 6));
            // Each particle lives for exactly one second.
            mparticleSystem.addParticleModifier(new ExpireModifier(1.0f, 1.0f));
            mparticleSystem.setVisible(true);
            scene.attachChild(mparticleSystem);
        }
    };

    /**
     * Posted 2000 ms after running out of gas, so the burst plays before the paid-continue dialog
     * opens.
     */
    protected Runnable runnableAfterCrash = new Runnable() {
        @Override
        public void run() {
            showContinueDialog();
        }
    };

    /**
     * Posted 2000 ms after a fatal wall or obstacle crash; this path goes straight to the score
     * dialog with no option to continue.
     */
    protected Runnable runnableRankingAfterCrash = new Runnable() {
        @Override
        public void run() {
            showRankingDialog();
        }
    };

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================
    @Override
    public void onCreate(final Bundle pSavedInstanceState) {
        // The PREFS instance is fetched before the engine callbacks run, because onLoadResources
        // reads sound and equipment flags from it.
        super.onCreate(pSavedInstanceState);
        prefs = PREFS.getInstance(this);
        // Allows every thread operation, so disk or network work done on the UI thread, such as
        // the score and register requests, is not flagged by StrictMode.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

    }

    @Override
    public Engine onLoadEngine() {

        Log.d(TAG, "width " + SCREEN.WIDTH + " height " + SCREEN.HEIGHT);

        // Keeps the screen's aspect ratio at a fixed width of 480; for example, a 1080x1920 screen
        // gives 1920 * 480 / 1080 = 853.3, which the int cast turns into 853.
        CAMERA_HEIGHT = (int) (SCREEN.HEIGHT * CAMERA_WIDTH / SCREEN.WIDTH);

        this.mCamera = new Camera(0f, 0f, CAMERA_WIDTH, CAMERA_HEIGHT);

        final EngineOptions eo = new EngineOptions(true, EngineOptions.ScreenOrientation.PORTRAIT, new RatioResolutionPolicy(CAMERA_WIDTH, CAMERA_HEIGHT), this.mCamera);
        // Vertex buffer object extensions are turned off, so the renderer uses plain vertex
        // arrays.
        eo.getRenderOptions().disableExtensionVertexBufferObjects();
        eo.setNeedsMusic(true);
        eo.setNeedsSound(true);
        return new Engine(eo);
    }

    @Override
    public void onLoadResources() {
        // isSoundOn is read once per run; when it is false, mSoundManager stays null and every
        // sound call below checks this flag first.
        isSoundOn = prefs.getSound();
        mContext = this;

        if (isSoundOn) {
            mSoundManager = new SoundManager();
            SoundManager.getInstance();
            mSoundManager.initSounds(getApplicationContext());
            mSoundManager.loadSounds();
            // b_bg_prepared records whether the in-game background music loaded, and every play,
            // pause or release of it checks this flag.
            b_bg_prepared = mSoundManager.initBGInGame();
        }

        streetId = 0;

        carBodyId = 0;

        car_life = false;

        animal_equipped = prefs.getEquipAnimal();

        snow_tire = prefs.getEquipSnow();

        // carBodyId is fixed at 0 just above, so the body-specific equipment checks here only
        // change the outcome if that value changes.
        if (carBodyId == 10)
            animal_equipped = true;

        if (carBodyId == 6) b_car_ambulance =true;

        fence_mask = prefs.getEquipMask();

        stone_mask = prefs.getEquipRock();

        // Either mask type creates one mask sprite; the texture chosen below depends on which
        // masks are equipped.
        if (fence_mask || stone_mask)
            mask_visible = 1;

        // Each run starts with a full tank, and updateGasBottles loads the matching bottle image
        // before the lives atlas is loaded below.
        gasBottles = 10;

        Log.i(TAG, "gas Bottles = " + gasBottles);

        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");

        PixelPerfectTextureRegionFactory.setAssetBasePath("gfx/");

        //Street background

        this.mAutoParallaxBackgroundTexture = new BitmapTextureAtlas(512, 1024, TextureOptions.DEFAULT);

        Log.d(TAG, "streetId = " + streetId);
        this.mParallaxLayerBackground = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mAutoParallaxBackgroundTexture,
                this.getApplicationContext(), Const.STREET_BACKGROUND[streetId], 0, 0);

        bitmapTextureAtlasLives = new BitmapTextureAtlas(128, 64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);

        updateGasBottles();

        bitmapTextureAtlasButtonPause = new BitmapTextureAtlas(BUTTON_WIDTH, BUTTON_HEIGHT, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        this.textureRegionButtonPause = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.bitmapTextureAtlasButtonPause, this.getApplicationContext(), "pause_icon.png", 0, 0);

        bitmapTextureAtlasSpeedClock = new BitmapTextureAtlas(16, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        this.textureRegionSpeedClock = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.bitmapTextureAtlasSpeedClock, this.getApplicationContext(), "speedbar.png", 0, 0);

        bitmapTextureAtlasClock = new BitmapTextureAtlas(512, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        this.textureRegionClock = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.bitmapTextureAtlasClock, this.getApplicationContext(), "clock.png", 0, 0);

        bitmapTextureAtlasShadow = new BitmapTextureAtlas(512, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        this.textureRegionShadow = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.bitmapTextureAtlasShadow, this.getApplicationContext(), "shadow.png", 0, 0);

        bitmapTextureAtlasStartFlag = new BitmapTextureAtlas(512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        this.textureRegionStartFlag = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.bitmapTextureAtlasStartFlag, this.getApplicationContext(), "start.png", 0, 0);

        bitmapTextureAtlasFinishFlag = new BitmapTextureAtlas(512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        this.textureRegionFinishFlag = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.bitmapTextureAtlasFinishFlag, this.getApplicationContext(), "finished.png", 0, 0);

        if (mask_visible == 1) {
            // The mask atlas is one car wide and two cars tall, so the mask image must fit within
            // 64x128.
            bitmapTextureAtlasMask = new BitmapTextureAtlas(CAR_WIDTH, CAR_HEIGHT * 2, TextureOptions.BILINEAR_PREMULTIPLYALPHA);

            if (stone_mask && fence_mask) {
                this.textureRegionMask = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.bitmapTextureAtlasMask, this.getApplicationContext(), "mask_plus.png", 0, 0);
            } else if (stone_mask) {
                this.textureRegionMask = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.bitmapTextureAtlasMask, this.getApplicationContext(), "mask_stone.png", 0, 0);
            } else if (fence_mask) {
                this.textureRegionMask = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.bitmapTextureAtlasMask, this.getApplicationContext(), "mask.png", 0, 0);
            }
        }

        bitmapTextureAtlasCoin = new BitmapTextureAtlas(64, 64, TextureOptions.NEAREST_PREMULTIPLYALPHA);
        this.textureCoin = PixelPerfectTextureRegionFactory.createFromAsset(this.bitmapTextureAtlasCoin, this.getApplicationContext(), "coin.png", 0, 0);

        bitmapTextureAtlasGas = new BitmapTextureAtlas(64, 64, TextureOptions.NEAREST_PREMULTIPLYALPHA);
        this.textureGas = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.bitmapTextureAtlasGas, this.getApplicationContext(), "gas.png", 0, 0);

        bitmapTextureAtlasHealing = new BitmapTextureAtlas(64, 64, TextureOptions.NEAREST_PREMULTIPLYALPHA);
        this.textureHealing = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.bitmapTextureAtlasHealing,
                this.getApplicationContext(), "healing.png", 0, 0);

        //Car
        mCarTexture = new BitmapTextureAtlas(128, 128, TextureOptions.NEAREST_PREMULTIPLYALPHA);

        // With snow tires the body is drawn on top of a mutable copy of the tire bitmap, so the
        // tires show only where the body is transparent, and the result is scaled to 48x89.
        if (snow_tire) {
            Bitmap temp_tire = Utils.getBitmapFromDrawableId(getApplicationContext(), R.drawable.tire_snow);
            Bitmap copy_tire = temp_tire.copy(Bitmap.Config.ARGB_8888, true);

            Bitmap temp_car_body = Utils.car_bitmap;
            // Utils.car_bitmap works as a shared cache and is decoded from Const.mListCar only
            // when it is still null.
            if (temp_car_body == null) {
                Utils.car_bitmap = Utils.getBitmapFromDrawableId(getApplicationContext(), Const.mListCar[carBodyId]);
                carBitmap = Utils.car_bitmap;
                temp_car_body = Utils.car_bitmap;
            }

            Bitmap copy_car_body = temp_car_body.copy(Bitmap.Config.ARGB_8888, true);
            Canvas comboImage = new Canvas(copy_tire);
            comboImage.drawBitmap(copy_car_body, 0f, 0f, null);
            carBitmap = Bitmap.createScaledBitmap(copy_tire, 48, 89, true);
        } else {
            carBitmap = Utils.car_bitmap;
            if (carBitmap == null) {
                Utils.car_bitmap = Utils.getBitmapFromDrawableId(getApplicationContext(), Const.mListCar[carBodyId]);
                carBitmap = Utils.car_bitmap;
            }

            // Both branches end with a 48x89 bitmap, and that size sets the car region's size and
            // with it the car's start position and wall limits.
            carBitmap = Bitmap.createScaledBitmap(carBitmap, 48, 89, true);
        }

        if (carBitmap != null)
            carBodyBitmapTextureAtlasSource = new BitmapTextureSource(carBitmap);

        carBrokenBitmap = Utils.car_broken_bitmap;

        // The broken-car bitmap is cached in Utils in the same way as the intact one and is scaled
        // to the same 48x89, so swapping textures does not change the car's size.
        if (carBrokenBitmap == null) {
            Utils.car_broken_bitmap = Utils.getBitmapFromDrawableId(this.getApplicationContext(),
                    Const.mListCar_Crack[carBodyId]);
            carBrokenBitmap = Utils.car_broken_bitmap;
        }
        carBrokenBitmap = Bitmap.createScaledBitmap(
                carBrokenBitmap, 48, 89, true);

        if (carBrokenBitmap != null)
            carBrokenBitmapTextureAtlasSource = new BitmapTextureSource(carBrokenBitmap);


        // Only the intact body goes into the atlas now; the broken body is swapped in on the first
        // wall hit.
        mCarTextureRegion = PixelPerfectTextureRegionFactory.createFromSource(mCarTexture, carBodyBitmapTextureAtlasSource, 0, 0);

        // Each obstacle image gets its own 128x128 atlas, which is loaded immediately inside the
        // loop.
        for (int i = 0; i < 12; i++) {
            bitmapTextureAtlasObstacleCar[i] = new BitmapTextureAtlas(128, 128, TextureOptions.NEAREST_PREMULTIPLYALPHA);
            PixelPerfectTextureRegionFactory.setAssetBasePath("gfx/");
            textureRegionCar[i] = PixelPerfectTextureRegionFactory.createFromAsset(bitmapTextureAtlasObstacleCar[i], this.getApplicationContext(), Const.STONE_IMAGE[i], 0, 0);

            mEngine.getTextureManager().loadTextures(bitmapTextureAtlasObstacleCar[i]);
        }

        particleBitmapTextureAtlas = new BitmapTextureAtlas(32, 32, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        particleTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(particleBitmapTextureAtlas, this,
                "particle_fire.png", 0, 0);
        // The emitter starts at the top centre, and runnableCrash moves it to the car before each
        // burst.
        particleEmitter = new CircleOutlineParticleEmitter(CAMERA_WIDTH * 0.5f, 0, 30);

        //Sound effect
        MusicFactory.setAssetBasePath("mfx/");

        FontFactory.setAssetBasePath("font/");
        this.fontTextureScore = new BitmapTextureAtlas(256, 64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        // The score and coin texts use a 31 px black electric.ttf font, and the font must be
        // loaded into the engine's font manager before the ChangeableTexts are built in
        // onLoadScene.
        this.mFont = FontFactory.createFromAsset(this.fontTextureScore, this, "electric.ttf", 31.0f, true, Color.BLACK);

        this.mEngine.getFontManager().loadFont(this.mFont);

        this.mEngine.getTextureManager().loadTextures(this.mAutoParallaxBackgroundTexture, this.mCarTexture,
                this.particleBitmapTextureAtlas, this.fontTextureScore, this.bitmapTextureAtlasLives,
                this.bitmapTextureAtlasButtonPause, this.bitmapTextureAtlasClock, this.bitmapTextureAtlasSpeedClock,
                this.bitmapTextureAtlasShadow, this.bitmapTextureAtlasCoin, this.bitmapTextureAtlasGas, this.bitmapTextureAtlasHealing
        );

        this.mEngine.getTextureManager().loadTextures(bitmapTextureAtlasStartFlag, bitmapTextureAtlasFinishFlag);

        // The mask atlas exists only when mask_visible is 1, so it is loaded separately under the
        // same check.
        if (mask_visible == 1)
            this.mEngine.getTextureManager().loadTextures(bitmapTextureAtlasMask);

        // Background music and the engine-start sound begin as soon as the resources are loaded,
        // before the scene is shown.
        if (isSoundOn) {
            if (b_bg_prepared) mSoundManager.playBGInGame();
            mSoundManager.playSound(SoundManager.CAR_START, 1.0f);
        }
    }

    @Override
    public Scene onLoadScene() {
        Log.i(TAG, "onLoadScene Start");

        if (Log.HAYABUSA_DEBUG_LOG)
            this.mEngine.registerUpdateHandler(new FPSLogger());

        this.scene = new Scene();

        // Attach order sets draw order, so the road is attached first and is drawn behind the car
        // and all later sprites.
        createBackground();
        // Centres the car horizontally and puts it in the lower part of the screen; for a 48x89
        // car on an 800-high camera, X = 240 - 24 = 216 and Y = 800 - 178 * 1.5 / 1.3 - 0, about
        // 594.6.
        mCarPosX = (CAMERA_WIDTH * 0.5f) - (mCarTextureRegion.getWidth() * 0.5f);
        mCarPosY = CAMERA_HEIGHT - (mCarTextureRegion.getHeight() * 2) * 1.5f / 1.3f - mHeightOffset;

        mCar = new PixelPerfectSprite(mCarPosX, mCarPosY, this.mCarTextureRegion);
        scene.attachChild(mCar);
        // The physics handler moves the car by the velocity that onAccelerometerChanged sets; it
        // handles only horizontal motion.
        mPhysicsHandler = new PhysicsHandler(mCar);
        mCar.registerUpdateHandler(mPhysicsHandler);

        // The per-frame game loop; all item movement, scoring and collision checks run here, and
        // only while the state is PLAYING.
        scene.registerUpdateHandler(new IUpdateHandler() {

            @Override
            public void reset() {
            }

            @Override
            public void onUpdate(final float pSecondsElapsed) {
                switch (mState) {
                    case START:
                        // The start flag rises 5 px per frame until it has moved a full screen
                        // height above the top, and only then does play begin.
                        if (spriteStartFlag.getY() > -CAMERA_HEIGHT) {
                            spriteStartFlag.setPosition(spriteStartFlag.getX(), spriteStartFlag.getY() - 5.0f);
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
                        // A zero deadline makes updateTextValues refresh on every frame while
                        // crashed, so the final score and coin count are shown.
                        ActivityEndless.this.mNextUpdate = 0;
                        updateTextValues();
                        break;

                    case FINISH:
                        updateCarPosition();
                        break;
                }
            }

        });

        // The pools are built before their first placement, because resetCoins and resetObstacles
        // only reposition sprites that are already in the lists.
        initObstacles();

        initCoins();

        loadGas();

        loadHealings();

        resetCoins();

        resetObstacles();

        // Pause button in the top-right corner; a touch pauses only during PLAYING and opens the
        // quit dialog, which can resume.
        this.spriteButtonPause = new Sprite(CAMERA_WIDTH - BUTTON_WIDTH - 2, 10, this.textureRegionButtonPause) {

            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {

                if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
                    if (mState == STATE.PLAYING) {
                        mState = STATE.PAUSED;
                        showQuitDialog();
                    }
                }
                return false;
            }
        };

        scene.attachChild(this.spriteButtonPause);
        scene.registerTouchArea(this.spriteButtonPause);

        this.spriteClock = new Sprite(0,
                CAMERA_HEIGHT - 74,
                this.textureRegionClock);
        scene.attachChild(this.spriteClock);

        this.spriteSpeedClock = new Sprite((float) (CAMERA_WIDTH * 0.5 - 6),
                CAMERA_HEIGHT - 60,
                this.textureRegionSpeedClock);
        // The needle starts at -89 degrees, which is the reading for zero speed.
        angle = -89;
        spriteSpeedClock.setRotation(angle);
        scene.attachChild(this.spriteSpeedClock);

        this.mShadow = new Sprite(0,
                CAMERA_HEIGHT - 74,
                this.textureRegionShadow);
        scene.attachChild(this.mShadow);

        spriteStartFlag = new Sprite(0,
                CAMERA_HEIGHT / 3,
                this.textureRegionStartFlag);
        scene.attachChild(spriteStartFlag);

        // The finish flag starts one third of the screen height above the top and is not attached
        // here; updateCarPosition only moves it down.
        spriteFinishFlag = new Sprite(0,
                -CAMERA_HEIGHT / 3,
                this.textureRegionFinishFlag);

        if (mask_visible == 1) {
            mask_offset = (this.textureRegionMask.getWidth() - this.mCarTextureRegion.getWidth())/2;
            // The mask starts at the car's position and gets its own physics handler, which is
            // always given the same velocity as the car so the two move together.
            this.spriteMask = new Sprite(mCarPosX - mask_offset, mCarPosY, this.textureRegionMask);
            scene.attachChild(spriteMask);

            mPhysicsHandler_Mask = new PhysicsHandler(spriteMask);
            spriteMask.registerUpdateHandler(mPhysicsHandler_Mask);

        }

        this.spriteLives = new Sprite(CAMERA_WIDTH - 130,
                CAMERA_HEIGHT - 22,
                this.textureRegionLives);
        scene.attachChild(this.spriteLives);

        this.spriteCoins = new Sprite(CAMERA_WIDTH / 30,
                CAMERA_HEIGHT - 33,
                this.textureCoin);
        spriteCoins.setScale(0.75f);
        scene.attachChild(spriteCoins);

        // The coin counter continues from the saved total, and onPauseGame writes it back.
        mCoins = prefs.getTotalCoins();

        this.mTextCoins = new ChangeableText((CAMERA_WIDTH / 20) + this.spriteCoins.getWidth() + 2, CAMERA_HEIGHT - 32, this.mFont, Integer.toString(mCoins), HorizontalAlign.RIGHT, 5);
        scene.attachChild(mTextCoins);

        String str = "0";

        this.mTextScore = new ChangeableText(5, 25.6f, this.mFont, str, HorizontalAlign.CENTER, 10);

        // The score text gets a background rectangle 8 px wider and 2 px taller than the text;
        // updateTextValues widens it as the score gets more digits.
        this.mTextBG = new Rectangle(3, 24.6f, this.mTextScore.getWidth() + 8, this.mTextScore.getHeight() + 2);
        scene.attachChild(this.mTextBG);
        scene.attachChild(this.mTextScore);

        // Scene touches are seen but all return false, so steering comes only from the
        // accelerometer.
        scene.setOnSceneTouchListener(new Scene.IOnSceneTouchListener() {
            @Override
            public boolean onSceneTouchEvent(final Scene pScene, final TouchEvent pSceneTouchEvent) {
                switch (pSceneTouchEvent.getAction()) {
                    case TouchEvent.ACTION_DOWN:
                        break;
                    case TouchEvent.ACTION_MOVE:

                        break;
                    case TouchEvent.ACTION_CANCEL:
                        break;
                }
                return false;
            }
        });

        renderSurfaceView = (RenderSurfaceView) this
                .findViewById(R.id.rendersurfaceview);

        renderSurfaceView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });

        backgroundSpeed = 0;

        // The first text refresh waits until this timestamp has passed.
        mNextUpdate = System.currentTimeMillis();

        return this.scene;
    }

    @Override
    public void onLoadComplete() {
    }

    @Override
    public void onAccelerometerChanged(final AccelerometerData pAccelerometerData) {

        // While crashed, both physics handlers stop, the needle falls 5 degrees per sensor event
        // until it reaches -89, and the speed is zeroed.
        if (mState == STATE.CRASHED) {
            mPhysicsHandler.setEnabled(false);
            if (mask_visible == 1)
                mPhysicsHandler_Mask.setEnabled(false);

            if (angle > -89)
                angle = angle - 5;
            if (angle < -89)
                angle = -89;
            spriteSpeedClock.setRotation(angle);
            mSpeedY = 0;
        } else if (mState == STATE.PLAYING) {
            // Tilts smaller than 0.3 in either direction stop sideways motion; larger ones set
            // velocity = X * 150, so X = 0.5 moves the car 75 px per second to the right.
            if (pAccelerometerData.getX() >= 0.3f) {
                // A push is only applied while the car has not passed the edge it is moving
                // toward; the clamp below pulls it back if it overshoots.
                if (mCar.getX() <= (CAMERA_WIDTH - RIGHT_MARGIN)) {
                    mPhysicsHandler.setVelocity(pAccelerometerData.getX() * mSpeedX, 0);
                    if (mask_visible == 1)
                        mPhysicsHandler_Mask.setVelocity(pAccelerometerData.getX() * mSpeedX, 0);
                }
            } else if (pAccelerometerData.getX() <= -0.3f) {
                if (mCar.getX() >= LEFT_MARGIN) {
                    mPhysicsHandler.setVelocity(pAccelerometerData.getX() * mSpeedX, 0);
                    if (mask_visible == 1)
                        mPhysicsHandler_Mask.setVelocity(pAccelerometerData.getX() * mSpeedX, 0);
                }
            } else {
                mPhysicsHandler.setVelocity(0, 0);
                if (mask_visible == 1)
                    mPhysicsHandler_Mask.setVelocity(0, 0);
            }

            // Hard clamp to the road edges; this also resets the car's Y to mCarPosY, and the mask
            // is moved with the car.
            if (mCar.getX() <= LEFT_MARGIN) {
                mCar.setPosition(LEFT_MARGIN, mCarPosY);
                if (mask_visible == 1)
                    spriteMask.setPosition(mCar.getX() - mask_offset, mCar.getY());
            } else if (mCar.getX() + mCar.getWidth() >= CAMERA_WIDTH - RIGHT_MARGIN) {
                mCar.setPosition((CAMERA_WIDTH - RIGHT_MARGIN) - mCar.getWidth(), mCarPosY);
                if (mask_visible == 1)
                    spriteMask.setPosition(mCar.getX() - mask_offset, mCar.getY());
            }

            // Only positive Y tilt counts as braking, and it lowers both speed thresholds.
            float braking = pAccelerometerData.getY();
            braking = Math.max(braking, 0);

            // Without braking the speed climbs 0.2 per event up to 12, then 0.1 per event up to
            // 24, and then hovers around 24; with braking = 2 the limits become 10 and 20.
            if (mSpeedY < 12.0f - braking)
                mSpeedY += 0.2f;
            else if (mSpeedY < 24.0f - braking * 2.0f)
                mSpeedY += 0.1f;
            else
                mSpeedY -= 0.1f;

            // Maps speed to the needle: speed 0 gives -90, clamped to -89; speed 12 gives 0; speed
            // 24 gives 90, clamped to 89.
            angle = (int) ((mSpeedY - 12.0f) * 7.5f);
            angle = Math.min(angle, 89);
            angle = Math.max(angle, -89);
            spriteSpeedClock.setRotation(angle);

            // Road scroll rate per frame; the cruising speed of 24 gives 13 px per frame.
            backgroundSpeed = (mSpeedY / 2.0f) + 1;
        }
    }

    @Override
    public void onResumeGame() {
        super.onResumeGame();

        if (isSoundOn && b_bg_prepared)
            mSoundManager.playBGInGame();

        // The accelerometer is only active while the game is resumed, and onPauseGame turns it off
        // again.
        this.enableAccelerometerSensor(this);
    }

    @Override
    public void onPauseGame() {
        super.onPauseGame();

        if (isSoundOn && b_bg_prepared)
            mSoundManager.pauseBGInGame();

        this.disableAccelerometerSensor();

        // Pausing saves the coin total, so coins collected or spent survive the activity being
        // killed.
        prefs.putTotalCoins(mCoins);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        // Removes every pending delayed runnable, so none of them can open a dialog or touch the
        // scene after the activity is gone.
        this.handler.removeCallbacks(runnable);
        this.handler.removeCallbacks(runnableCrash);
        this.handler.removeCallbacks(runnableAfterCrash);
        this.handler.removeCallbacks(runnableRankingAfterCrash);
        this.handler.removeCallbacks(runnableRecover);

        if (this.scene != null) {
            scene.clearChildScene();
            scene.clearUpdateHandlers();
            scene.detachChildren();
        }

        // Each atlas is unloaded from the texture manager and then has its sources cleared; the
        // obstacle atlases and the optional mask are handled in the null-checked blocks below.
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


        if (this.mAutoParallaxBackgroundTexture != null) {
            this.mAutoParallaxBackgroundTexture.clearTextureAtlasSources();

        }

        if (this.mCarTexture != null) {
            this.mCarTexture.clearTextureAtlasSources();
        }
        for (int i = 0; i < 12; i++) {
            if (this.bitmapTextureAtlasObstacleCar[i] != null) {
                this.mEngine.getTextureManager().unloadTextures(this.bitmapTextureAtlasObstacleCar[i]);
                this.bitmapTextureAtlasObstacleCar[i].clearTextureAtlasSources();
            }
        }

        if (this.particleBitmapTextureAtlas != null) {
            this.particleBitmapTextureAtlas.clearTextureAtlasSources();
        }

        if (this.fontTextureScore != null) {
            this.fontTextureScore.clearTextureAtlasSources();
        }

        if (this.bitmapTextureAtlasLives != null) {
            this.bitmapTextureAtlasLives.clearTextureAtlasSources();
        }

        if (this.bitmapTextureAtlasButtonPause != null) {
            this.bitmapTextureAtlasButtonPause.clearTextureAtlasSources();
        }
        if (this.bitmapTextureAtlasClock != null) {
            this.bitmapTextureAtlasClock.clearTextureAtlasSources();
        }
        if (this.bitmapTextureAtlasSpeedClock != null) {
            this.bitmapTextureAtlasSpeedClock.clearTextureAtlasSources();
        }

        if (this.bitmapTextureAtlasShadow != null) {
            this.bitmapTextureAtlasShadow.clearTextureAtlasSources();
        }

        if (this.bitmapTextureAtlasStartFlag != null) {
            this.bitmapTextureAtlasStartFlag.clearTextureAtlasSources();
        }

        if (this.bitmapTextureAtlasMask != null) {
            this.mEngine.getTextureManager().unloadTextures(this.bitmapTextureAtlasMask);
            this.bitmapTextureAtlasMask.clearTextureAtlasSources();
        }

        if (this.bitmapTextureAtlasFinishFlag != null) {
            this.bitmapTextureAtlasFinishFlag.clearTextureAtlasSources();
        }

        if (this.bitmapTextureAtlasCoin != null) {
            this.bitmapTextureAtlasCoin.clearTextureAtlasSources();
        }

        if (this.bitmapTextureAtlasGas != null) {
            this.bitmapTextureAtlasGas.clearTextureAtlasSources();
        }

        if (this.bitmapTextureAtlasHealing != null) {
            this.bitmapTextureAtlasHealing.clearTextureAtlasSources();
        }

        if (isSoundOn) {
            if (b_bg_prepared) mSoundManager.releaseBGInGame();
            mSoundManager.cleanup();
        }

        for (int j = 0; j < listOfObstacle.size(); j++) {
            scene.detachChild(listOfObstacle.get(j));
        }

        listOfObstacle.clear();

        listOfCoins.clear();

        // Clears every equipment flag, so the next run starts with no equipment unless it is set
        // again before that run.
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

    @Override
    public boolean onKeyDown(final int pKeyCode, final KeyEvent pEvent) {
        // Back pauses and opens the quit dialog only during PLAYING, and it is always consumed, so
        // Back never leaves the activity directly.
        if (pKeyCode == KeyEvent.KEYCODE_BACK) {
            if (mState == STATE.PLAYING) {
                mState = STATE.PAUSED;
                showQuitDialog();
            }
            return true;
        }
        return super.onKeyDown(pKeyCode, pEvent);
    }

    @Override
    public boolean onMenuItemSelected(final int pFeatureId, final MenuItem pItem) {
        switch (pItem.getItemId()) {
            case MENU_TRACE:
                return true;
            default:
                return super.onMenuItemSelected(pFeatureId, pItem);
        }
    }

    // ===========================================================
    // Methods
    // ===========================================================

    @Override
    public int getLayoutID() {
        return R.layout.acrivity_endless;
    }

    @Override
    public int getRenderSurfaceViewID() {
        return R.id.rendersurfaceview;
    }

    /**
     * synchronized together with isClickable, so only one blink animation starts at a time; the
     * chosen Blink alternates the button's label with a blank string before onBlinkFinish is
     * called with the same view.
     */
    @Override
    synchronized public void onClick(View v) {
        if (isClickable) {
            isClickable = false;
            Blink blinkButton = null;
            switch (v.getId()) {
                case R.id.button_yes:
                case R.id.button_quit:
                case R.id.button_retry:
                    blinkButton = new Blink(R.string.yes, R.string.blank, R.string.yes);
                    BlinkManager.setBlinkText(this, blinkButton, v);
                    break;
                case R.id.button_no:
                case R.id.button_resume:
                case R.id.button_giveup:
                    blinkButton = new Blink(R.string.no, R.string.blank, R.string.no);
                    BlinkManager.setBlinkText(this, blinkButton, v);
                    break;
                case R.id.button_ok:
                    blinkButton = new Blink(R.string.ok, R.string.blank, R.string.ok);
                    BlinkManager.setBlinkText(this, blinkButton, v);
                    break;
            }
        }
    }


    /**
     * Carries out the dialog action once the button blink has finished, and re-enables clicks at
     * the end whatever the button was.
     */
    @Override
    public void onBlinkFinish(View v) {
        switch (v.getId()) {
            case R.id.button_yes:
                dialog.dismiss();

                updateGasBottles();

                // Pays for the continue: the first costs 10 coins, the second 20, and so on,
                // because tries is increased right after.
                mCoins = mCoins -  (tries * 10);

                tries++;

                this.mTextCoins.setText(Integer.toString(mCoins));

                // Puts the intact car back into the atlas in case it was showing the broken
                // texture.
                mCarTexture.clearTextureAtlasSources();
                carBodyBitmapTextureAtlasSource = new BitmapTextureSource(carBitmap);
                mCarTextureRegion = PixelPerfectTextureRegionFactory.createFromSource(mCarTexture, carBodyBitmapTextureAtlasSource, 0, 0);

                mCar.setRotation(0);

                // Hides every obstacle so the car does not restart inside one; coins and gas are
                // left untouched.
                for (int i = 0; i < listOfObstacle.size(); i++)
                    listOfObstacle.get(i).setVisible(false);

                spriteHealing.setVisible(false);


                if (b_bg_prepared) mSoundManager.playBGInGame();

                // The burst from the crash is hidden; it is never detached, and the next crash
                // creates a new one.
                mparticleSystem.setVisible(false);

                mState = STATE.PLAYING;

                hitWalls = 0;

                timePeriod = 0;

                mPhysicsHandler.setEnabled(true);
                if (mask_visible == 1)
                    mPhysicsHandler_Mask.setEnabled(true);

                // Gives 2000 ms of immunity to wall hits after continuing, using the same runnable
                // as a first wall hit.
                isRecovering = true;

                handler.postDelayed(runnableRecover, 2000);

                break;
            case R.id.button_quit:
            case R.id.button_giveup:
                dialog.dismiss();
                this.finish();
                break;
            case R.id.button_resume:
                dialog.dismiss();
                mState = STATE.PLAYING;
                break;
            case R.id.button_no:
            case R.id.button_ok:
                dialog.dismiss();
                // Beating the stored best score opens the ranking dialog; otherwise the retry
                // dialog opens.
                if (prefs.getBestScore() < mScore) {
                    showRankingDialog();
                } else {
                    showRetryDialog();
                }
                break;
            case R.id.button_retry:
                dialog.dismiss();
                // Retry starts a new instance of this activity and finishes the current one, so
                // all run state is built again from scratch.
                Intent intentRetry = new Intent(getApplicationContext(), this.getClass());
                startActivity(intentRetry);
                this.finish();
                break;
        }
        isClickable = true;
    }

    /**
     * Returns the index of the obstacle with the smallest Y, which is the one highest on screen;
     * it returns 0 for an empty list, so callers need at least one element.
     */
    protected int getLastObstacleIndex() {
        int pos = 0;
        for (int i = 0; i < listOfObstacle.size(); i++) {
            if (listOfObstacle.get(i).getY() < listOfObstacle.get(pos).getY()) {
                pos = i;
            }
        }
        return pos;
    }

    /**
     * Builds the fixed pool of 12 hidden obstacle sprites, one per obstacle texture; they are
     * reused from then on and never recreated.
     */
    protected void initObstacles() {

        for (int i = 0; i < 12; i++) {
            Obstacle tempObstacleCar = new Obstacle(0, 0, textureRegionCar[i]);

            tempObstacleCar.setVisible(false);

            // Standard alpha blending for the obstacles, unlike the additive blending of the crash
            // particles.
            tempObstacleCar.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

            scene.attachChild(tempObstacleCar);
            listOfObstacle.add(tempObstacleCar);
        }
    }

    /**
     * Builds the fixed pool of 10 hidden coin sprites that share one coin texture.
     */
    protected void initCoins() {

        for (int i = 0; i < 10; i++) {
            Obstacle tempObstacle = new Obstacle(0, 0, textureCoin);
            tempObstacle.setVisible(false);
            tempObstacle.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
            scene.attachChild(tempObstacle);
            listOfCoins.add(tempObstacle);
        }
    }

    /**
     * The number of obstacles placed grows with the score: 0 to 9999 gives 1, 25000 gives 3, and
     * the count is capped at the pool size of 12.
     */
    protected void resetObstacles() {
        int limit = (mScore / 10000) + 1;

        limit = Math.min(limit, listOfObstacle.size());

        Log.i("Number of Obstacle = ", String.valueOf(limit));

        // Three independent shuffles pick which obstacles are used and which X and which Y each
        // one gets, so no obstacle, X or Y is used twice in one placement.
        ArrayList<Integer> oList = new ArrayList<>(listOfObstacle.size());

        for (int i = 0; i < listOfObstacle.size(); i++)
            oList.add(i);

        Collections.shuffle(oList);

        ArrayList<Integer> xList = new ArrayList<>(listOfPosX.length);

        for (int i = 0; i < listOfPosX.length; i++)
            xList.add(i);

        Collections.shuffle(xList);

        ArrayList<Integer> yList = new ArrayList<>(listOfPosY.length);

        for (int i = 0; i < listOfPosY.length; i++)
            yList.add(i);

        Collections.shuffle(yList);

        Obstacle car;

        float posX;
        float posY;

        if (!listOfObstacle.isEmpty()) {
            for (int i = 0; i < limit; i++) {
                int oListIdx = oList.get(i);
                int xListIdx = xList.get(i);
                int yListIdx = yList.get(i);

                car = listOfObstacle.get(oListIdx);

                posX = listOfPosX[xListIdx];

                // Y is negated so the obstacle starts above the screen and scrolls into view.
                posY = listOfPosY[yListIdx] * (-1);

                // The Obstacle keeps its own current position alongside the sprite position;
                // updateSpritesPositions moves the stored one and copies it into the sprite.
                car.setCurrentPositionX(posX);

                car.setCurrentPositionY(posY);

                car.setPosition(posX, posY);

                car.setVisible(true);
            }
        }
    }

    /**
     * Same placement scheme as resetObstacles, with one more coin for every 5000 points: 12000
     * gives 3, capped at the 10 coins.
     */
    protected void resetCoins() {
        int limit = (mScore / 5000) + 1;

        limit = Math.min(limit, listOfCoins.size());

        Log.i("Number of Coins = ", String.valueOf(limit));

        ArrayList<Integer> oList = new ArrayList<>(listOfCoins.size());

        for (int i = 0; i < listOfCoins.size(); i++)
            oList.add(i);

        Collections.shuffle(oList);

        ArrayList<Integer> xList = new ArrayList<>(listOfCoinX.length);

        for (int i = 0; i < listOfCoinX.length; i++)
            xList.add(i);

        Collections.shuffle(xList);

        ArrayList<Integer> yList = new ArrayList<>(listOfCoinY.length);

        for (int i = 0; i < listOfCoinY.length; i++)
            yList.add(i);

        Collections.shuffle(yList);

        Obstacle car;

        float posX;
        float posY;

        if (!listOfCoins.isEmpty()) {
            for (int i = 0; i < limit; i++) {
                int oListIdx = oList.get(i);
                int xListIdx = xList.get(i);
                int yListIdx = yList.get(i);

                car = listOfCoins.get(oListIdx);

                posX = listOfCoinX[xListIdx];

                posY = listOfCoinY[yListIdx] * (-1);

                car.setCurrentPositionX(posX);

                car.setCurrentPositionY(posY);

                car.setPosition(posX, posY);

                car.setVisible(true);
            }
        }
    }

    /**
     * FINISH-state step: the car drives up 5 px per frame, the road keeps scrolling at the last
     * speed, and the finish flag slides down until its top reaches CAMERA_HEIGHT minus two thirds
     * of its height.
     */
    protected void updateCarPosition() {
        float carPosX = mCar.getX();
        float carPosY = mCar.getY();

        carPosY -= 5.f;

        mCar.setPosition(carPosX, carPosY);

        updateBackground();

        if (mask_visible == 1)
            spriteMask.setPosition(mCar.getX() - mask_offset, mCar.getY());

        if (spriteFinishFlag.getY() < CAMERA_HEIGHT - textureRegionFinishFlag.getHeight() / 1.5f) {
            spriteFinishFlag.setPosition(spriteFinishFlag.getX(), spriteFinishFlag.getY() + 5.f);
        }

        // Obstacles are detached on every FINISH frame; detaching a child that is no longer
        // attached has no further effect.
        for (int i = 0; i < listOfObstacle.size(); i++) {
            scene.detachChild(listOfObstacle.get(i));
        }
    }

    /**
     * Refreshes the HUD texts at most once every 50 ms instead of on every frame.
     */
    protected void updateTextValues() {
        final long now = System.currentTimeMillis();

        if (now > this.mNextUpdate) {
            this.mNextUpdate = 50L + now;

            float old_width = this.mTextScore.getWidth();

            this.mTextCoins.setText(Integer.toString(mCoins));

            String str = Integer.toString(mScore);

            this.mTextScore.setText(str);

            // The background only ever grows, so it never gets narrower than the widest score
            // shown so far.
            if (mTextScore.getWidth() > old_width) {
                this.mTextBG.setWidth(mTextScore.getWidth() + 8);
            }
        }
    }

    /**
     * One PLAYING frame: it scrolls the road and every item by backgroundSpeed, applies pickups
     * and collisions, checks the walls and gas, and recycles items that have scrolled off; a crash
     * returns or breaks out early, leaving the rest of the frame undone.
     */
    protected void updateSpritesPositions() {
        float currentPosX;
        float currentPosY;

        float carPosX = mCar.getX();
        float carPosY = mCar.getY();

        updateBackground();

        // The score grows by the whole-number part of the speed each frame, so cruising at 24 adds
        // 24 points per frame.
        mScore += (int) mSpeedY;

        /////////// coin initial ////////////////////

        for (int i = 0; i < listOfCoins.size(); i++) {
            currentPosX = listOfCoins.get(i).getCurrentPositionX();

            currentPosY = listOfCoins.get(i).getCurrentPositionY();

            // Coins move only while their stored Y is at most 2.5 camera heights; the sprite is
            // set to the Y from before this frame's step, so drawn coins trail their stored
            // position by one frame.
            if (currentPosY <= CAMERA_HEIGHT * 2.5) {
                listOfCoins.get(i).setCurrentPositionY(backgroundSpeed + currentPosY);
                listOfCoins.get(i).setPosition(currentPosX, currentPosY);
            }

            // A pickup counts only while the coin is visible, and the coin is hidden at once, so
            // each coin pays one coin once.
            if (mCar.collidesWith(listOfCoins.get(i)) && listOfCoins.get(i).isVisible()) {

                if (isSoundOn) mSoundManager.playSound(SoundManager.CAR_GETCOINS, 1.0f);

                listOfCoins.get(i).setVisible(false);

                mCoins++;
            }

            // Once even the highest coin, visible or not, is more than two screen heights down,
            // the whole set is placed again and the loop stops for this frame.
            int pos = getLastItemIndex(listOfCoins);

            if (listOfCoins.get(pos).getY() > CAMERA_HEIGHT * 2) {
                resetCoins();
                break;
            }
        }

        ///////////// coin end /////////////////////

        /////////////// gas initial ///////////////
        currentPosX = spriteGas.getX();
        currentPosY = spriteGas.getY();

        spriteGas.setPosition(currentPosX, backgroundSpeed + currentPosY);

        // The gas can starts hidden and becomes visible only after ResetPositionGas, which runs
        // once the can has scrolled four screen heights down; each pickup adds one bottle, up to
        // 10.
        if (mCar.collidesWith(spriteGas) && spriteGas.isVisible()) {

            if (isSoundOn) mSoundManager.playSound(SoundManager.CAR_GETGAS, 1.0f);

            spriteGas.setVisible(false);
            if (gasBottles < 10) {
                gasBottles++;
                updateGasBottles();
            }
        }

        if (spriteGas.getY() > CAMERA_HEIGHT + CAMERA_HEIGHT * 3) {
            ResetPositionGas();
        }

        /////////////// gas end ////////////////
        // healing
        currentPosX = spriteHealing.getX();
        currentPosY = spriteHealing.getY();

        spriteHealing.setPosition(currentPosX, backgroundSpeed + currentPosY);

        // The repair item only clears damage when exactly one wall hit is counted; it puts the
        // intact body back into the car atlas.
        if (mCar.collidesWith(spriteHealing) && spriteHealing.isVisible()) {
            spriteHealing.setVisible(false);

            if (isSoundOn) mSoundManager.playSound(SoundManager.CAR_HEALING, 1.0f);
            if (this.hitWalls == 1) {
                this.hitWalls = 0;
                mCarTexture.clearTextureAtlasSources();
                PixelPerfectTextureRegionFactory.createFromSource(mCarTexture, carBodyBitmapTextureAtlasSource, 0, 0);
            }
        }

        if (spriteHealing.getY() > CAMERA_HEIGHT + CAMERA_HEIGHT * 2) {
            resetHealings();
        }

        /////////// check hit walls /////////////
        float minX = LEFT_MARGIN;
        float maxX = (CAMERA_WIDTH - RIGHT_MARGIN) - mCar.getWidth();
        // A car outside the road is pulled back in, and whether the hit counts depends on
        // equipment and the recovery window.
        if (carPosX < minX || maxX < carPosX) {

            carPosX = Math.min(Math.max(carPosX, minX), maxX);

            mCar.setPosition(carPosX, carPosY);

            // A fence mask or car body 4 makes wall contact harmless and keeps the damage count at
            // 0.
            if (fence_mask || carBodyId == 4) {

                hitWalls = 0;

            } else if (!isRecovering) {
                hitWalls = hitWalls + 1;

                // The first counted hit swaps in the broken texture and starts a 2000 ms window in
                // which further contact is not counted.
                if (hitWalls == 1) {

                    if (isSoundOn) mSoundManager.playSound(9, 1.0f);

                    mCarTexture.clearTextureAtlasSources();
                    PixelPerfectTextureRegionFactory.createFromSource(mCarTexture, carBrokenBitmapTextureAtlasSource, 0, 0);

                    isRecovering = true;

                    handler.postDelayed(runnableRecover, 2000);

                } else {
                    // A hit after the window ends the run: the score and a device id go to
                    // GetRequest.postScore, the road stops, the car is tilted, and the score
                    // dialog follows after 2000 ms.
                    if (hitWalls == 2 && !isRecovering) {

                        if (isSoundOn) {
                            mSoundManager.playSound(SoundManager.CAR_CRASH, 1.0f);
                            mSoundManager.playSound(SoundManager.CAR_COLLISION, 1.0f);
                            if (b_bg_prepared) mSoundManager.pauseBGInGame();
                        }

                        String imei = GetRequest.ReadPhoneID(mContext);

                        GetRequest.postScore("https://game-server.example/scoreeasy", "" + mScore, "Authorization",
                                imei);

                        backgroundSpeed = 0;

                        mCar.setRotation(-20);

                        runOnUpdateThread(runnableCrash);

                        handler.postDelayed(runnableRankingAfterCrash, 2000);

                        mState = STATE.CRASHED;

                        return;
                    }
                }
            }
        }

        timePeriod += 1;

        // Gas drops one bottle every 320 frames, so a full tank of 10 lasts 3200 PLAYING frames if
        // no gas is picked up.
        if (timePeriod == 320) {
            timePeriod = 0;

            gasBottles--;

            updateGasBottles();

            // An empty tank stops the run without posting a score and opens the paid-continue
            // dialog after 2000 ms.
            if (gasBottles == 0) {

                if (isSoundOn) {
                    mSoundManager.playSound(SoundManager.CAR_NOGAS, 1.0f);
                    if (b_bg_prepared) mSoundManager.pauseBGInGame();
                }

                backgroundSpeed = 0;

                runOnUpdateThread(runnableCrash);

                handler.postDelayed(runnableAfterCrash, 2000);

                mState = STATE.CRASHED;
                return;
            }
        }

        ////////////// obstacle start ///////////////////////////////////////

        for (int i = 0; i < listOfObstacle.size(); i++) {
            currentPosX = listOfObstacle.get(i).getCurrentPositionX();
            currentPosY = listOfObstacle.get(i).getCurrentPositionY();

            // Obstacles move only while their stored Y is at most two screen heights, and the
            // street id sets their speed relative to the road: 1.0 for street 0, 1.2 for street 1,
            // 1.8 for street 8 and 1.5 for all others.
            if (currentPosY <= CAMERA_HEIGHT * 2) {

                switch (streetId) {

                    case 0:
                        listOfObstacle.get(i).setCurrentPositionY(
                                backgroundSpeed * 1.0f + currentPosY);
                        break;

                    case 1:
                        listOfObstacle.get(i).setCurrentPositionY(
                                backgroundSpeed * 1.2f + currentPosY);
                        break;

                    case 8:
                        listOfObstacle.get(i).setCurrentPositionY(
                                backgroundSpeed * 1.8f + currentPosY);
                        break;

                    default:
                        listOfObstacle.get(i).setCurrentPositionY(
                                backgroundSpeed * 1.5f + currentPosY);
                }


                listOfObstacle.get(i).setPosition(currentPosX, currentPosY);
            }

            // Touching a visible obstacle crashes the run unless car_life is set; with car_life
            // set only the crash sounds play and the road music pauses.
            if (mCar.collidesWith(listOfObstacle.get(i)) && listOfObstacle.get(i).isVisible()) {

                if (isSoundOn) {
                    mSoundManager.playSound(SoundManager.CAR_CRASH, 1.0f);
                    mSoundManager.playSound(SoundManager.CAR_COLLISION, 1.0f);
                    if (b_bg_prepared) mSoundManager.pauseBGInGame();
                }


                if (!car_life) {

                    String imei = GetRequest.ReadPhoneID(mContext);

                    GetRequest.postScore("https://game-server.example/scoreeasy", "" + mScore, "Authorization", imei);

                    backgroundSpeed = 0;

                    mCar.setRotation(-20);

                    runOnUpdateThread(runnableCrash);

                    handler.postDelayed(runnableRankingAfterCrash, 2000);

                    mState = STATE.CRASHED;

                    break;
                }
            }

            // Once the highest obstacle has passed the reset line (one screen height on street 7,
            // 1.5 heights elsewhere), all obstacles have left the screen and are placed again.
            int pos = getLastObstacleIndex();

            if (streetId == 7) {
                if (listOfObstacle.get(pos).getY() >= CAMERA_HEIGHT) {
                    // move to start position
                    resetObstacles();
                    break;
                }
            } else {
                if (listOfObstacle.get(pos).getY() >= CAMERA_HEIGHT * 1.5f) {
                    // move to start position
                    resetObstacles();
                    break;
                }
            }
        }
        //////////////// obstacle end ///////////////////////////////////////
    }

    /**
     * Reloads the lives atlas with the image for the current gas level; gasBottles must be within
     * 0..10 to index BOTTLE_IMAGE.
     */
    protected void updateGasBottles() {
        this.bitmapTextureAtlasLives.clearTextureAtlasSources();
        this.textureRegionLives = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.bitmapTextureAtlasLives,
                this.getApplicationContext(), BOTTLE_IMAGE[gasBottles], 0, 0);
    }

    /**
     * Same smallest-Y search as getLastObstacleIndex, applied to any list passed in; it also
     * returns 0 for an empty list.
     */
    protected int getLastItemIndex(ArrayList<Obstacle> listOfObstacle) {
        int pos = 0;
        for (int i = 0; i < listOfObstacle.size(); i++) {
            if (listOfObstacle.get(i).getY() < listOfObstacle.get(pos).getY()) {
                pos = i;
            }
        }
        return pos;
    }

    /**
     * Creates the single gas sprite hidden at a random table slot above the screen; it first
     * appears only after its first reset.
     */
    protected void loadGas() {
        Random r = new Random();
        int xPos = r.nextInt(listOfGasX.length);

        spriteGas = new Sprite(listOfGasX[xPos], -listOfGasY[xPos], this.textureGas);
        spriteGas.setPosition(listOfGasX[xPos], -listOfGasY[xPos]);
        spriteGas.setVisible(false);
        scene.attachChild(spriteGas);
    }

    /**
     * Recycles the gas can to a random slot above the screen and shows it again, even if the last
     * one was missed.
     */
    protected void ResetPositionGas() {
        Random r = new Random();

        int xPos = r.nextInt(listOfGasX.length);

        spriteGas.setPosition(listOfGasX[xPos], -listOfGasY[xPos]);
        spriteGas.setVisible(true);
    }

    /**
     * Creates the single repair sprite at a random slot; it is visible only if the car is already
     * damaged.
     */
    protected void loadHealings() {
        Random r = new Random();
        int xPos = r.nextInt(listOfGasX.length);

        spriteHealing = new Sprite(listOfGasX[xPos], -listOfGasY[xPos], this.textureHealing);
        spriteHealing.setPosition(listOfGasX[xPos], -listOfGasY[xPos]);

        if (this.hitWalls == 1)
            spriteHealing.setVisible(true);
        else
            spriteHealing.setVisible(false);

        scene.attachChild(spriteHealing);
    }

    /**
     * Recycles the repair item, showing it only while hitWalls is 1, so an undamaged car never
     * meets one.
     */
    protected void resetHealings() {
        Random r = new Random();

        int xPos = r.nextInt(listOfGasX.length);

        spriteHealing.setPosition(listOfGasX[xPos], -listOfGasY[xPos]);

        if (this.hitWalls == 1)
            spriteHealing.setVisible(true);
        else
            spriteHealing.setVisible(false);
    }

    /**
     * Two copies of the road image stacked with a 1 px overlap form one seamless strip that
     * updateBackground cycles.
     */
    private void createBackground() {
        Log.i(TAG, "mParallaxLayerBackground Height = " + mParallaxLayerBackground.getHeight());
        sprite_bg1 = new Sprite(0, 0, mParallaxLayerBackground);
        sprite_bg2 = new Sprite(0, -(mParallaxLayerBackground.getHeight() - 1), mParallaxLayerBackground);

        scene.attachChild(sprite_bg1);
        scene.attachChild(sprite_bg2);
    }

    /**
     * Moves both road copies down, and any copy that has moved a full image height (minus the 1 px
     * overlap) is put back on top with its overshoot kept; for a height of h and a position of h -
     * 1 + 3 the new Y is -(h - 1) + 3.
     */
    private void updateBackground() {
        if (backgroundSpeed <= 0)
            return;

        sprite_bg1.setPosition(0, sprite_bg1.getY() + backgroundSpeed);
        sprite_bg2.setPosition(0, sprite_bg2.getY() + backgroundSpeed);

        if (sprite_bg1.getY() >= mParallaxLayerBackground.getHeight() - 1) {
            sprite_bg1.setPosition(
                    0,
                    -(mParallaxLayerBackground.getHeight() - 1)
                            + (sprite_bg1.getY() - (mParallaxLayerBackground.getHeight() - 1)));
        }
        if (sprite_bg2.getY() >= mParallaxLayerBackground.getHeight() - 1) {
            sprite_bg2.setPosition(
                    0,
                    -(mParallaxLayerBackground.getHeight() - 1)
                            + (sprite_bg2.getY() - (mParallaxLayerBackground.getHeight() - 1)));
        }

        Log.i(TAG, "sprite_bg1.getY() = " + sprite_bg1.getY() + "sprite_bg2.getY() = " + sprite_bg2.getY());
    }

    /**
     * Every dialog is kept in the shared dialog field, which onBlinkFinish dismisses; CarDialog
     * receives this activity as both context and click listener.
     */
    private void showQuitDialog() {
        dialog = new CarDialog(this, this, 1);
        dialog.show();
    }

    /**
     * Chooses the continue dialog: more than 5 tries, an empty tank and too few coins each get
     * their own variant, and only the remaining case shows the price, tries * 10 coins, added to
     * its message.
     */
    protected void showContinueDialog() {
        if (5 < tries) {
            dialog = new CarDialog(this, this, 6);
        } else if (gasBottles == 0) {
            dialog = new CarDialog(this, this, 7);
        } else if (mCoins < tries * 10) {
            dialog = new CarDialog(this, this, 8);
        } else {
            dialog = new CarDialog(this, this, 9);
            TextView dialog_message = (TextView) dialog.findViewById(R.id.dialog_message);
            String message = dialog_message.getText().toString() + " " + String.valueOf(tries * 10) + " " + getString(R.string.coins);
            dialog_message.setText(message);
        }
        dialog.show();
    }

    private void showRetryDialog() {
        dialog = new CarDialog(this, this, 10);
        dialog.show();
    }

    /**
     * Name entry dialog before the ranking screen: it consumes every key, including Back, and
     * cannot be closed by touching outside it, so only the OK button leaves it.
     */
    protected void showDialogInputName() {
        dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.player_name_input);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                return true;
            }
        });

        Typeface font = Typeface.createFromAsset(getAssets(),
                "font/electric.ttf");

        TextView textViewPlayerScore = (TextView) dialog
                .findViewById(R.id.text_view_player_score);
        textViewPlayerScore.setTypeface(font);
        String strPlayScore = getResources().getString(R.string.your_score)
                + " " + mScore;
        textViewPlayerScore.setText(strPlayScore);

        TextView textViewYourName = (TextView) dialog
                .findViewById(R.id.text_view_your_name);
        textViewYourName.setTypeface(font);

        final EditText editTextPlayerName = (EditText) dialog
                .findViewById(R.id.edittext_playername);
        InputFilter[] inputFilter = new InputFilter[1];
        // Player names are limited to 10 characters.
        inputFilter[0] = new InputFilter.LengthFilter(10);
        editTextPlayerName.setTypeface(font);
        editTextPlayerName.setFilters(inputFilter);

        String userName = prefs.getUserName();
        editTextPlayerName.setText(userName);

        final Button buttonOK = (Button) dialog.findViewById(R.id.button_ok);
        buttonOK.setTypeface(font);
        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blinks the OK label for 500 ms at 125 ms steps and then acts on the name: an
                // empty name shows a toast and keeps the dialog open, and any other name is saved,
                // registered with a device id and followed by the ranking screen.
                CountDownTimer countDownTimerButtonOK = new CountDownTimer(
                        500L, 125L) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (buttonOK.getText().toString().equals("")) {
                            buttonOK.setText(getResources().getString(
                                    R.string.ok));
                        } else {
                            buttonOK.setText("");
                        }
                    }

                    @Override
                    public void onFinish() {
                        buttonOK.setText(getResources().getString(R.string.ok));
                        playerName = editTextPlayerName.getText().toString();
                        if (Utils.checkNullOrEmpty(playerName)) {
                            Toast.makeText(getApplicationContext(),
                                    "Please input player name",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            dialog.dismiss();
                            prefs.putUserName(
                                    playerName);

                            String imei = GetRequest.ReadPhoneID(mContext);

                            GetRequest.register("https://game-server.example/register",
                                    playerName, imei);
                            Intent intent = new Intent(getApplicationContext(),
                                    ActivityRanking.class);
                            startActivity(intent);
                        }
                    }
                };
                countDownTimerButtonOK.start();
            }
        });
        dialog.show();
    }

    /**
     * Score dialog shown after a fatal crash or a new best score; like the name dialog it consumes
     * all keys and ignores outside touches, and each of its three buttons blinks for 500 ms before
     * acting.
     */
    protected void showRankingDialog() {
        dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_ranking);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                return true;
            }
        });

        Typeface font = Typeface.createFromAsset(getAssets(),
                "font/electric.ttf");

        TextView textViewPlayerScore = (TextView) dialog
                .findViewById(R.id.text_view_player_score);
        textViewPlayerScore.setTypeface(font);
        String strPlayScore = getResources().getString(R.string.your_score)
                + " " + mScore;
        textViewPlayerScore.setText(strPlayScore);

        final Button buttonranking = (Button) dialog
                .findViewById(R.id.buttonranking);
        buttonranking.setTypeface(font);

        // The stored user name is read once, when the dialog opens, and the ranking button uses
        // this value to decide whether to ask for a name first.
        String userName = prefs.getUserName();

        Log.d("Acitivity Endless", "user_name: " + userName);

        final Button buttonExit = (Button) dialog.findViewById(R.id.button_exit);
        buttonExit.setTypeface(font);
        buttonExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CountDownTimer countDownTimerCancel = new CountDownTimer(
                        500L, 125L) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (buttonExit.getText().toString().equals("")) {
                            buttonExit.setText(getResources().getString(
                                    R.string.exit));
                        } else {
                            buttonExit.setText("");
                        }
                    }

                    @Override
                    public void onFinish() {
                        buttonExit.setText(getResources().getString(R.string.exit));
                        dialog.dismiss();
                        finish();
                    }
                };
                countDownTimerCancel.start();
            }
        });

        final Button buttonAgain = (Button) dialog.findViewById(R.id.button_again);
        buttonAgain.setTypeface(font);
        buttonAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CountDownTimer countDownTimerButtonAgain = new CountDownTimer(
                        500L, 125L) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (buttonAgain.getText().toString().equals("")) {
                            buttonAgain.setText(getResources().getString(
                                    R.string.again));
                        } else {
                            buttonAgain.setText("");
                        }
                    }

                    @Override
                    public void onFinish() {
                        buttonAgain.setText(getResources().getString(R.string.again));
                        dialog.dismiss();
                        finish();
                        // Again finishes this activity and starts a new ActivityEndless, so the
                        // next run begins from a fresh load.
                        Intent intent = new Intent(getApplicationContext(),
                                ActivityEndless.class);
                        startActivity(intent);
                    }
                };
                countDownTimerButtonAgain.start();
            }
        });

        buttonranking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CountDownTimer countDownTimerButtonRanking = new CountDownTimer(
                        500L, 125L) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (buttonranking.getText().toString().equals("")) {
                            buttonranking.setText(getResources().getString(
                                    R.string.ranking));
                        } else {
                            buttonranking.setText("");
                        }
                    }

                    @Override
                    public void onFinish() {
                        buttonranking.setText(getResources().getString(R.string.ranking));
                        // With no stored name the player is asked for one first; otherwise the
                        // ranking screen opens at once, leaving this activity underneath.
                        if (userName.isEmpty()) {
                            showDialogInputName();
                        } else {
                            Intent intent = new Intent(getApplicationContext(),
                                    ActivityRanking.class);
                            startActivity(intent);
                        }
                    }
                };
                countDownTimerButtonRanking.start();
            }
        });
        dialog.show();
    }

    // for pixel perfect
    class BitmapTextureSource implements IBitmapTextureAtlasSource {

        /**
         * Adapts an in-memory Bitmap to AndEngine's atlas source interface so the scaled car
         * bitmaps can be put into mCarTexture, which loads them at the fixed atlas position 0,0.
         */
        private Bitmap mBitmap = null;

        public BitmapTextureSource(Bitmap pBitmap) {
            this.mBitmap = pBitmap;
        }

        @Override
        public BitmapTextureSource clone() {
            // A clone shares the same Bitmap instead of copying its pixels.
            return new BitmapTextureSource(this.mBitmap);
        }

        @Override
        public int getTexturePositionX() {
            return 0;
        }

        @Override
        public int getTexturePositionY() {
            return 0;
        }

        /**
         * Position setters are ignored, so the source always reports 0,0 whatever placement the
         * atlas asks for.
         */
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
            // The atlas receives an immutable ARGB_8888 copy, whatever config is requested, so the
            // cached car bitmap is never handed to it directly.
            return mBitmap.copy(Bitmap.Config.ARGB_8888, false);
        }
    }

}
