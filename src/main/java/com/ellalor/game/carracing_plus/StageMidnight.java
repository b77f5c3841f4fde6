/*
 * Builds a dark night version of the street stage. It swaps the obstacle cars for ghost images,
 * scrolls a tree layer and lays a large darkness overlay with a light hole over the scene. The
 * light image is chosen from the "light_equipment" preference. onLoadScene places the car and the
 * overlay for the display height. It then re-attaches the HUD sprites so they draw above the
 * darkness. The accelerometer and car-update hooks keep the overlay centred on the car, and
 * onDestroy unloads the overlay texture before the superclass cleanup.
 */
package com.ellalor.game.carracing_plus;

import android.preference.PreferenceManager;
import android.view.Display;

import com.ellalor.game.carracing_plus.common.Log;
import com.qwerjk.andengine.opengl.texture.region.PixelPerfectTextureRegionFactory;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.sensor.accelerometer.AccelerometerData;

public class StageMidnight extends StageStreet {
	private static final String TAG = "StageTerrain";
	
	//木のテクスチャ
    private BitmapTextureAtlas bitmapTextureAtlasTree;
	private TextureRegion textureRegionTree;

	/**
	 * The darkness atlas is 1024×1024 so it can hold the full-screen light overlay. It is the only
	 * atlas this class unloads itself in onDestroy.
	 */
	private BitmapTextureAtlas bitmapTextureAtlasDarkness;
	private TextureRegion textureRegionDarkness;

	private Sprite spriteTree;
	private Sprite spriteDarkness;

    /* (非 Javadoc)
	 * @see com.ellalor.game.carracing_plus.StageStreet#onLoadResources()
	 */
	@Override
	public void onLoadResources(){
		super.onLoadResources();
		Log.d(TAG, "onLoadResources start()");
		// These are set after the superclass resources load, so they replace any margins set
		// there.
		LEFT_MARGIN = 70;
		RIGHT_MARGIN = 70;
		//ブラックカー///////////////////////////////
		bitmapTextureAtlasObstaclePurpleCar = new BitmapTextureAtlas(64, 128,
		TextureOptions.NEAREST_PREMULTIPLYALPHA);//テクスチャ64*128の領域を作る
		//ホワイトカー///////////////////////////////
		bitmapTextureAtlasObstacleGreenCar = new BitmapTextureAtlas(64, 128,
		TextureOptions.NEAREST_PREMULTIPLYALPHA);//テクスチャ識別が必要な場合は重複しないようにテクスチャ領域を追加する・・・多分
		//イエローカー///////////////////////////////
		bitmapTextureAtlasObstacleYellowCar = new BitmapTextureAtlas(64, 128,
		TextureOptions.NEAREST_PREMULTIPLYALPHA);//テクスチャ識別が必要な場合は重複しないようにテクスチャ領域を追加する・・・多分
							
		//ブルーカー用テクスチャの作成///////////////////////////////
		textureRegionBlueCar = PixelPerfectTextureRegionFactory.createFromAsset(
		bitmapTextureAtlasObstaclePurpleCar, this.getApplicationContext(),
		"ghost03.png",
		0, 0);
		//ホワイトカー用テクスチャの作成///////////////////////////////
		textureRegionWhiteCar = PixelPerfectTextureRegionFactory.createFromAsset(
		bitmapTextureAtlasObstacleGreenCar, this.getApplicationContext(),
		"ghost02.png",
		0, 0);
		//イエローカー用テクスチャの作成///////////////////////////////
		textureRegionYellowCar = PixelPerfectTextureRegionFactory.createFromAsset(
		bitmapTextureAtlasObstacleYellowCar, this.getApplicationContext(),
		"ghost04.png",
		0, 0);

		//木テクスチャの作成///////////////////////////////
		bitmapTextureAtlasTree = new BitmapTextureAtlas(512, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// The tree texture goes into its own 512×1024 atlas. All five atlases are loaded together
		// in one loadTextures call below.
		textureRegionTree = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				bitmapTextureAtlasTree, this.getApplicationContext(), "tree001.png", 0, 0);
		
		//ライトアイテムの選択
		//ライト装備Preferences
		int darkness_image = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("light_equipment", 0);

		//ライトアイテムテクスチャの作成///////////////////////////////
		bitmapTextureAtlasDarkness = new BitmapTextureAtlas(1024, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// A stored value of 1 selects the brighter light image. Any other value, including the
		// default 0 when nothing is stored, gives the standard dark layer.
		if (darkness_image == 1) {
			textureRegionDarkness = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
					bitmapTextureAtlasDarkness, this.getApplicationContext(), "dark_brighter.png", 0, 0);
		}else{
			textureRegionDarkness = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
					bitmapTextureAtlasDarkness, this.getApplicationContext(), "darklayer.png", 0, 0);
		}

		//テクスチャのマネージャーへのロード
		mEngine.getTextureManager().loadTextures(
				bitmapTextureAtlasObstaclePurpleCar,
				bitmapTextureAtlasObstacleGreenCar,
				bitmapTextureAtlasObstacleYellowCar,
				bitmapTextureAtlasTree,
				bitmapTextureAtlasDarkness);
				
		Log.d(TAG, "onLoadResources end()");
		
	}

	/* (非 Javadoc)
	 * @see com.ellalor.game.carracing_plus.StageStreet#onLoadScene()
	 */
	@Override
	public Scene onLoadScene() {
		super.onLoadScene();
		Log.d(TAG, "onLoadScene start()");
		
		// The tree layer starts one screen height above the view and is scrolled down by
		// updateSpritesPositions.
		spriteTree = new Sprite(0 , -CAMERA_HEIGHT , textureRegionTree);
		this.scene.attachChild(spriteTree);
		//////車体の位置調整
		mCarPosY = CAMERA_HEIGHT - mCarTextureRegion.getHeight() * 1.47f - mHeightOffset * 1.2f ;
		mCar.setPosition(mCarPosX, mCarPosY);
		// The mask follows the car's new Y but keeps its own X.
		if (mask_visible == 1){
			spriteMask.setPosition(spriteMask.getX(),mCarPosY);
		}
		/////画面当たりのライトの位置調整
		float Darkness_posY = 200f;
		Display display = getWindowManager().getDefaultDisplay();
		// The light's Y depends on the reported display height. For tablets: 1024 gives 199, 48
		// less than 1024 gives 166.4, 1280 gives 149, 48 less than 1280 gives 140, and any other
		// height gives 152.
		if (b_ad_tablet){
			//AD割れタブレットパターン
			if(display.getHeight() == 1024){
				Darkness_posY = 199f;
			}else{
				if(display.getHeight() + 48 == 1024){
					Darkness_posY = 166.4f;
				}else{
					if(display.getHeight() == 1280){
						Darkness_posY = 149f;
					}else{
						if(display.getHeight() + 48 == 1280){
							Darkness_posY = 140f;
						}else{
							Darkness_posY = 152f;
						}
					}
				}
			}
		}else{
			//スマホパターン
			if(display.getHeight() == 854){
				// On phones, 854 and 800 high screens move the car again. Only the 800 and 480
				// cases raise the light by half the car height; every other phone height keeps the
				// 200f default.
				mCarPosY = CAMERA_HEIGHT - mCarTextureRegion.getHeight() * 2.1f;
				mCar.setPosition(mCarPosX, mCarPosY);
			}else{
				if(display.getHeight()  == 800){
					mCarPosY = CAMERA_HEIGHT - mCarTextureRegion.getHeight() * 2.0f;
					mCar.setPosition(mCarPosX, mCarPosY);
					Darkness_posY = 200f - mCarTextureRegion.getHeight() * 0.5f;
				}else{
					if(display.getHeight()  == 480){
						Darkness_posY = 200f - mCarTextureRegion.getHeight() * 0.5f;
					}
				}
			}
		}
		// Centres the light on the car: car X minus half the light width plus half the car width,
		// minus 1. For example, a car at 200 that is 60 wide, with a 400 wide light, gives 200 −
		// 200 + 30 − 1 = 29.
		spriteDarkness = new Sprite(mCarPosX - textureRegionDarkness.getWidth() * 0.5f + mCar.getWidth()/2 -1,  Darkness_posY , textureRegionDarkness);
		//ライトを2倍に拡大
		spriteDarkness.setScale(2f);
		this.scene.attachChild(spriteDarkness);
		//描画順の関係上Sceneの最後に書き込む
		//タイム
		this.scene.detachChild(spriteClock);
		this.scene.attachChild(spriteClock);
		//スピード
		this.scene.detachChild(spriteSpeedClock);
		this.scene.attachChild(spriteSpeedClock);
		//影
		this.scene.detachChild(mShadow);
		this.scene.attachChild(mShadow);
		//ライフ
		this.scene.detachChild(spriteLives);
		this.scene.attachChild(spriteLives);
		//ライフコイン
		this.scene.detachChild(spriteCoins);
		this.scene.attachChild(spriteCoins);
		this.scene.detachChild(mTextCoins);
		this.scene.attachChild(mTextCoins);
		//背景
		this.scene.detachChild(mTextBG);
		this.scene.attachChild(mTextBG);
		//スコア
		this.scene.detachChild(mTextScore);
		this.scene.attachChild(mTextScore);
		//ポーズボタン
		this.scene.detachChild(spriteButtonPause);
		this.scene.attachChild(spriteButtonPause);
		//車アイコン
		if (car_life == 1){
			// The car icon is only re-attached when car_life is 1, matching the case where the
			// scene is expected to hold it.
			this.scene.detachChild(sprite_carIcon);
			this.scene.attachChild(sprite_carIcon);
		}
		
		return this.scene;
    }

	@Override
	public void onAccelerometerChanged(AccelerometerData pAccelerometerData) {
		// After the superclass tilt handling, the light's X is recomputed from the car's current X
		// so the light hole follows the tilt; its Y is left unchanged.
		super.onAccelerometerChanged(pAccelerometerData);

		// スプライトの移動
		spriteDarkness.setPosition(mCar.getX() - textureRegionDarkness.getWidth() * 0.5f + mCar.getWidth()/2 -1,  spriteDarkness.getY() );

	}
	@Override
		public void updateSpritesPositions(){
			super.updateSpritesPositions();

			// Pins the car back to the row chosen in onLoadScene, whatever Y the superclass update
			// set, while keeping its X.
			float carPosX = mCar.getX();
			mCar.setPosition(carPosX, mCarPosY);

			// Scrolls the trees down by backgroundSpeed each update. Once past twice the camera
			// height they jump back to −CAMERA_HEIGHT. For example, with a height of 800, they
			// reset after passing 1600.
			spriteTree.setPosition(0,spriteTree.getY() + backgroundSpeed);
			if(spriteTree.getY() > CAMERA_HEIGHT * 2){
				spriteTree.setPosition(0,-CAMERA_HEIGHT);
			}

		}


	@Override
	public void updateCarPosition(){
		super.updateCarPosition();


			// Recentres the light on the car's X after the superclass car update.
			float carPosX = mCar.getX();
			//ライトの追随設定
			spriteDarkness.setPosition(carPosX - textureRegionDarkness.getWidth() * 0.5f + mCar.getWidth()/2,  spriteDarkness.getY() -5);

	}

	@Override
	protected void onDestroy() {

		//ライト処理
		scene.detachChild(spriteDarkness);
		// The overlay is detached and its texture unloaded before super.onDestroy(), while the
		// engine is still available.
		mEngine.getTextureManager().unloadTextures(bitmapTextureAtlasDarkness);

		// The atlas sources are only cleared when a light region was created in onLoadResources.
		if ( textureRegionDarkness != null) {
			bitmapTextureAtlasDarkness.clearTextureAtlasSources();
		}
		
		super.onDestroy();
	}
}
