/* Stand-in for the AndEngine game engine (GLES1 API): not the engine, only what this game calls. */
package org.anddev.andengine.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.engine.options.EngineOptions.ScreenOrientation;
import org.anddev.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

/** Shows the splash image for the splash duration, then starts the follow-up activity and finishes. */
public abstract class BaseSplashActivity extends BaseGameActivity {
	private Camera mCamera;
	private IBitmapTextureAtlasSource mSplashSource;
	private TextureRegion mSplashRegion;

	protected abstract ScreenOrientation getScreenOrientation();

	protected abstract IBitmapTextureAtlasSource onGetSplashTextureAtlasSource();

	protected abstract float getSplashDuration();

	protected abstract Class<? extends Activity> getFollowUpActivity();

	protected float getSplashScaleFrom() {
		return 1;
	}

	protected float getSplashScaleTo() {
		return 1;
	}

	@Override
	public Engine onLoadEngine() {
		mSplashSource = onGetSplashTextureAtlasSource();
		int width = mSplashSource.getWidth();
		int height = mSplashSource.getHeight();
		mCamera = new Camera(0, 0, width, height);
		return new Engine(new EngineOptions(true, getScreenOrientation(), new RatioResolutionPolicy(width, height), mCamera));
	}

	@Override
	public void onLoadResources() {
		BitmapTextureAtlas atlas = new BitmapTextureAtlas(Integer.highestOneBit(mSplashSource.getWidth() * 2 - 1), Integer.highestOneBit(mSplashSource.getHeight() * 2 - 1));
		mSplashRegion = BitmapTextureAtlasTextureRegionFactory.createFromSource(atlas, mSplashSource, 0, 0);
		mEngine.getTextureManager().loadTexture(atlas);
	}

	@Override
	public Scene onLoadScene() {
		Scene scene = new Scene();
		Sprite splash = new Sprite(0, 0, mSplashRegion);
		// Only the start scale is set and kept, while AndEngine's splash scene scales to
		// getSplashScaleTo over the duration.
		splash.setScale(getSplashScaleFrom());
		scene.attachChild(splash);
		return scene;
	}

	@Override
	public void onLoadComplete() {
		// This Android timer keeps counting while the game is paused, unlike AndEngine's splash
		// timer, which runs on the engine's update loop.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				startActivity(new Intent(BaseSplashActivity.this, getFollowUpActivity()));
				finish();
			}
		}, (long) (getSplashDuration() * 1000));
	}
}
