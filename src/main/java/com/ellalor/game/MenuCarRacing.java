/*
 * Builds the game's portrait main menu with AndEngine and routes taps to the game, a sound toggle,
 * the online ranking and quitting. The engine calls onLoadEngine, then onLoadResources, then
 * onLoadScene: the first fixes a 480x800 camera, the second loads the textures, fonts and click
 * sound, and the third turns them into sprites and text. Each button is a Sprite subclass whose
 * onAreaTouched acts on ACTION_DOWN only and plays the click sound. Three of them write default
 * SharedPreferences that later screens read: Start resets game state, Settings flips sound_is_on,
 * and Ranking marks the visit as coming from the menu.
 */
package com.ellalor.game;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.IOException;

import org.anddev.andengine.audio.sound.Sound;
import org.anddev.andengine.audio.sound.SoundFactory;
import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.entity.util.FPSLogger;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.font.FontFactory;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.ui.activity.BaseGameActivity;
import org.anddev.andengine.util.Debug;
import org.anddev.andengine.util.HorizontalAlign;

/**
 * mMainScene is the single scene built by onLoadScene and kept for the activity's lifetime.
 */
public class MenuCarRacing extends BaseGameActivity {

	/** カメラ横幅 */
	private static final int CAMERA_WIDTH = 480;
	/** カメラ縦幅 */
	private static final int CAMERA_HEIGHT = 800;
	/** 車の台数 */
	private static final int CARS = 3;
	/** ボタンの横幅 */
	private static final int BUTTON_WIDTH = 256;
	/** ボタンの縦幅 */
	private static final int BUTTON_HEIGHT = 64;

	// ===========================================================
	// Fields
	// ===========================================================

	/** カメラ */
	private Camera mCamera;
	/** テクスチャ(背景) */
	private BitmapTextureAtlas bitmapTextureAtlasBackground;
	/** テクスチャリージョン(背景) */
	private TextureRegion textureRegionBackground;
	/** テクスチャ(ロゴ) */
	private BitmapTextureAtlas bitmapTextureAtlasLogo;
	/** テクスチャリージョン(ロゴ) */
	private TextureRegion textureRegionLogo;
	/** テクスチャ(ボタン) */
	private BitmapTextureAtlas bitmapTextureAtlasButton;
	/** テクスチャリージョン(START GAME) */
	private TextureRegion textureRegionButtonStartGame;
	/** テクスチャリージョン(Settings) */
	private TextureRegion textureRegionButtonSettings;
	/** テクスチャリージョン(High Scores) */
	private TextureRegion textureRegionButtonHighScores;
	/** テクスチャリージョン(Quit) */
	private TextureRegion textureRegionButtonQuitGame;
	/** テクスチャ(フォント) */
	private BitmapTextureAtlas fontTextureStartGame;
	/** フォント(START GAME) */
	private Font fontStartGame;
	/** テクスチャ(フォント) */
	private BitmapTextureAtlas fontTextureSettings;
	/** フォント(Settings) */
	private Font fontSettings;
	/** テクスチャ(フォント) */
	private BitmapTextureAtlas fontTextureHighScores;
	/** フォント(High Scores) */
	private Font fontHighScores;
	/** テクスチャ(フォント) */
	private BitmapTextureAtlas fontTextureQuitGame;
	/** フォント(Quit) */
	private Font fontQuitGame;
	/** SE */
	private Sound clickSound;
	/** メインメニュー画面シーン */
	protected Scene mMainScene;

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	public Engine onLoadEngine() {
		// The camera covers 480x800 scene units, and RatioResolutionPolicy scales that to the
		// display while keeping the 3:5 aspect ratio, so every sprite coordinate below is in these
		// units whatever the screen size.
		mCamera = new Camera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);
		// setNeedsSound(true) is what gives onLoadResources a usable SoundManager for the click
		// sound.
		return new Engine(new EngineOptions(true,
				EngineOptions.ScreenOrientation.PORTRAIT,
				new RatioResolutionPolicy(CAMERA_WIDTH, CAMERA_HEIGHT), mCamera)
				.setNeedsSound(true));
	}

	@Override
	public void onLoadResources() {
		// Asset paths below are relative to gfx/ in the assets folder; the base path is global, so
		// it must be set before the createFromAsset calls.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		// Background
		bitmapTextureAtlasBackground = new BitmapTextureAtlas(512, 1024,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// Atlas sides are powers of two, so the background gets a 512x1024 atlas, and its region
		// sits at the atlas's top-left corner.
		textureRegionBackground = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(bitmapTextureAtlasBackground,
						getApplicationContext(), "menu_background.png", 0, 0);
		// A region can be drawn only after its atlas has been loaded into the TextureManager.
		mEngine.getTextureManager()
				.loadTexture(bitmapTextureAtlasBackground);
		// Logo
		bitmapTextureAtlasLogo = new BitmapTextureAtlas(256, 256,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		textureRegionLogo = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(bitmapTextureAtlasLogo,
						getApplicationContext(), "icon.png", 0, 0);
		mEngine.getTextureManager().loadTexture(bitmapTextureAtlasLogo);
		// Button
		bitmapTextureAtlasButton = new BitmapTextureAtlas(
				BUTTON_WIDTH, BUTTON_HEIGHT,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// All four button regions come from the same image at (0,0) of one 256x64 atlas, so the
		// buttons look alike and differ only by the Text attached to each.
		textureRegionButtonStartGame = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(bitmapTextureAtlasButton,
						getApplicationContext(), "button_background.png", 0, 0);
		textureRegionButtonSettings = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(bitmapTextureAtlasButton,
						getApplicationContext(), "button_background.png", 0, 0);
		textureRegionButtonHighScores = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(bitmapTextureAtlasButton,
						getApplicationContext(), "button_background.png", 0, 0);
		textureRegionButtonQuitGame = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(bitmapTextureAtlasButton,
						getApplicationContext(), "button_background.png", 0, 0);
		mEngine.getTextureManager().loadTexture(bitmapTextureAtlasButton);
		// フォント
		FontFactory.setAssetBasePath("font/");
		// Each label gets its own 256x64 font atlas and Font, all using comicbd.ttf at size 35
		// with antialiasing and differing only in ARGB color.
		fontTextureStartGame = new BitmapTextureAtlas(256, 64,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// フォントの色を指定可能
		fontStartGame = FontFactory.createFromAsset(fontTextureStartGame, this,
				"comicbd.ttf", 35, true, 0xFFFF00FF);
		mEngine.getTextureManager().loadTexture(fontTextureStartGame);
		// Each font is paired this way: its atlas goes to the TextureManager and the Font itself
		// to the FontManager.
		mEngine.getFontManager().loadFont(fontStartGame);
		fontTextureSettings = new BitmapTextureAtlas(256, 64,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		fontSettings = FontFactory.createFromAsset(fontTextureSettings, this,
				"comicbd.ttf", 35, true, 0xFF0000FF);
		mEngine.getTextureManager().loadTexture(fontTextureSettings);
		mEngine.getFontManager().loadFont(fontSettings);
		fontTextureHighScores = new BitmapTextureAtlas(256,
				64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		fontHighScores = FontFactory.createFromAsset(fontTextureHighScores,
				this, "comicbd.ttf", 35, true, 0xFF444444);
		mEngine.getTextureManager().loadTexture(fontTextureHighScores);
		mEngine.getFontManager().loadFont(fontHighScores);
		fontTextureQuitGame = new BitmapTextureAtlas(256, 64,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		fontQuitGame = FontFactory.createFromAsset(fontTextureQuitGame, this,
				"comicbd.ttf", 35, true, 0xFFFF0000);
		mEngine.getTextureManager().loadTexture(fontTextureQuitGame);
		mEngine.getFontManager().loadFont(fontQuitGame);
		// SE
		SoundFactory.setAssetBasePath("mfx/");
		// If the MP3 cannot be read, the IOException is logged through Debug and resource loading
		// still finishes.
		try {
			clickSound = SoundFactory.createSoundFromAsset(
					mEngine.getSoundManager(), this, "button_click.mp3");
			clickSound.setVolume(0.5f);
		} catch (final IOException e) {
			Debug.e(e);
		}
	}

	@Override
	public Scene onLoadScene() {
		// FPSLogger is an update handler that periodically logs the frame rate.
		this.mEngine.registerUpdateHandler(new FPSLogger());
		// Positions are in camera units. x = 112 centres a 256-wide button, since (480 - 256) / 2
		// = 112, and the buttons sit at y = 350, 450, 550 and 650, leaving 36 units between
		// 64-high buttons.
		this.mMainScene = new Scene();
		// 背景
		final Sprite background = new Sprite(0, 0, textureRegionBackground);
		// ロゴ
		final Sprite logo = new Sprite(112, 50, textureRegionLogo);
		// START GAME
		final Sprite startGameButton = new Sprite(112, 350,
				textureRegionButtonStartGame) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				// One tap acts once, on its ACTION_DOWN; its move and up events pass.
				if (!pSceneTouchEvent.isActionDown())
					return true;
				clickSound.play();
				// Game start
				SharedPreferences sharePrefs = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());
				// The four values are committed before startActivity, so the game screen finds
				// them already stored. Resetting from_menu_high_score to false means a later
				// HighScoresScreenFromServer shows the name dialog, unless the Ranking button sets
				// the flag again.
				final SharedPreferences.Editor editor = sharePrefs.edit();
				editor.putInt("cars", CARS);
				// Game is just started so all values are default value but some
				// of them
				editor.putInt("score", 0);
				editor.putBoolean("from_menu_high_score", false);
				editor.putLong("current_position", 0);
				editor.commit();
				// Move to next screen
				Intent intentMainGame = new Intent(getApplicationContext(),
						MainCarRacing.class);
				startActivity(intentMainGame);
				return true;
			}
		};
		// A sprite receives onAreaTouched only once it is registered as a touch area; attaching it
		// to the scene at the end only makes it drawn.
		this.mMainScene.registerTouchArea(startGameButton);
		// ボタンの上に描くので親はボタン
		final Text textStartGame = new Text(30, 5, fontStartGame,
				"Start Game", HorizontalAlign.CENTER);
		// Settings
		final Text textSoundOff = new Text(30, 5, fontSettings,
				"Sound Off", HorizontalAlign.CENTER);
		// Both sound labels are built once and swapped in and out of the settings button by its
		// touch handler.
		final Text textSoundOn = new Text(30, 5, fontSettings,
				"Sound On", HorizontalAlign.CENTER);
		// High Scores
		final Text textHighScores = new Text(60, 5, fontHighScores,
				"Ranking", HorizontalAlign.CENTER);
		// Quit
		final Text textQuitGame = new Text(70, 5, fontQuitGame,
				"Quit", HorizontalAlign.CENTER);
		final Sprite settingsButton = new Sprite(112, 450,
				textureRegionButtonSettings) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				// Unlike Start and Ranking, this handler returns false for every event, including
				// the one it acts on.
				if (!pSceneTouchEvent.isActionDown())
					return false;
				clickSound.play();
				// The label names the action, not the state: "Sound On" is shown while sound is
				// off, so tapping it stores sound_is_on = true and shows "Sound Off". The check
				// compares the current first child by identity.
				if (textSoundOn == this.getFirstChild()) {
					// detachChildren removes the old label before the new one is attached, so the
					// button carries one label at a time.
					this.detachChildren();
					this.attachChild(textSoundOff);
					// sound setting
					SharedPreferences sharePrefs = PreferenceManager
							.getDefaultSharedPreferences(getApplicationContext());
					final SharedPreferences.Editor editor = sharePrefs.edit();
					editor.putBoolean("sound_is_on", true);
					editor.putBoolean("changed_sound", true);
					editor.commit();
				} else {
					this.detachChildren();
					this.attachChild(textSoundOn);
					// sound setting
					SharedPreferences sharePrefs = PreferenceManager
							.getDefaultSharedPreferences(getApplicationContext());
					final SharedPreferences.Editor editor = sharePrefs.edit();
					editor.putBoolean("sound_is_on", false);
					editor.putBoolean("changed_sound", true);
					editor.commit();
				}
				return false;
			}

		};
		this.mMainScene.registerTouchArea(settingsButton);
		final Sprite highScoresButton = new Sprite(112, 550,
				textureRegionButtonHighScores) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if (!pSceneTouchEvent.isActionDown())
					return true;
				clickSound.play();
				SharedPreferences sharePrefs = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());
				final SharedPreferences.Editor editor = sharePrefs.edit();
				// Setting from_menu_high_score to true and committing it before the activity
				// starts makes HighScoresScreenFromServer skip the name dialog and only show the
				// ranking.
				editor.putBoolean("from_menu_high_score", true);
				editor.commit();

				Intent intent = new Intent(getApplicationContext(),
						HighScoresScreenFromServer.class);
				startActivity(intent);
				return true;
			}
		};
		this.mMainScene.registerTouchArea(highScoresButton);
		final Sprite quitGameButton = new Sprite(112, 650,
				textureRegionButtonQuitGame) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if (!pSceneTouchEvent.isActionDown())
					return false;
				clickSound.play();
				// ダイアログ
				// Quit

				new AlertDialog.Builder(MenuCarRacing.this)
						.setTitle("Quick Game")
						.setMessage("Do You Want To Quick Game?")
						.setPositiveButton("YES",
								new DialogInterface.OnClickListener() {
									// YES calls finish() on the menu activity; NO only closes the
									// dialog and leaves the menu as it was.
									public void onClick(DialogInterface dialog,
											int which) {
										finish();
									}
								})
						.setNegativeButton("NO",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).show();
				return false;
			}
		};
		this.mMainScene.registerTouchArea(quitGameButton);
		startGameButton.attachChild(textStartGame);
		// Get sound setting
		SharedPreferences sharePrefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// The initial label follows the stored sound_is_on, which defaults to true, so on a first
		// run the button shows "Sound Off".
		if (sharePrefs.getBoolean("sound_is_on", true))
			settingsButton.attachChild(textSoundOff);
		else
			settingsButton.attachChild(textSoundOn);
		highScoresButton.attachChild(textHighScores);
		quitGameButton.attachChild(textQuitGame);
		// Children are drawn in attach order, so the background goes first to stay behind the logo
		// and the buttons.
		this.mMainScene.attachChild(background);
		this.mMainScene.attachChild(logo);
		this.mMainScene.attachChild(startGameButton);
		this.mMainScene.attachChild(settingsButton);
		this.mMainScene.attachChild(highScoresButton);
		this.mMainScene.attachChild(quitGameButton);
		return this.mMainScene;
	}

	@Override
	public void onLoadComplete() {
	}

}
