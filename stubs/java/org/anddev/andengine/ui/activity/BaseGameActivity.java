/* Stand-in for the AndEngine game engine (GLES1 API): not the engine, only what this game calls. */
package org.anddev.andengine.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.opengl.view.RenderSurfaceView;
import org.anddev.andengine.sensor.accelerometer.IAccelerometerListener;

/**
 * The engine's life cycle: onLoadEngine when created; on the first resume onLoadResources,
 * onLoadScene and onLoadComplete; then onResumeGame on every resume and onPauseGame on every
 * pause, which start and stop the engine's update loop. The window losing focus, as when a
 * dialog shows, pauses the game too; regaining it resumes the game.
 */
public abstract class BaseGameActivity extends Activity {
	protected Engine mEngine;
	protected RenderSurfaceView mRenderSurfaceView;
	private boolean mGameLoaded;
	private boolean mPaused = true;

	public abstract Engine onLoadEngine();

	public abstract void onLoadResources();

	public abstract Scene onLoadScene();

	public abstract void onLoadComplete();

	@Override
	protected void onCreate(final Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		mEngine = onLoadEngine();
		onSetContentView();
	}

	protected void onSetContentView() {
		mRenderSurfaceView = new RenderSurfaceView(this);
		mRenderSurfaceView.setRenderer(mEngine);
		setContentView(mRenderSurfaceView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!mGameLoaded) {
			onLoadResources();
			mEngine.onLoadComplete(onLoadScene());
			onLoadComplete();
			mGameLoaded = true;
		}
		mPaused = false;
		onResumeGame();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (!mPaused) {
			mPaused = true;
			onPauseGame();
		}
	}

	@Override
	public void onWindowFocusChanged(final boolean pHasWindowFocus) {
		super.onWindowFocusChanged(pHasWindowFocus);
		if (!pHasWindowFocus && !mPaused) {
			mPaused = true;
			onPauseGame();
		} else if (pHasWindowFocus && mPaused && mGameLoaded) {
			mPaused = false;
			onResumeGame();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mEngine.stop();
	}

	public void onResumeGame() {
		mEngine.start();
	}

	public void onPauseGame() {
		mEngine.stop();
	}

	protected boolean enableAccelerometerSensor(final IAccelerometerListener pListener) {
		return mEngine.enableAccelerometerSensor(this, pListener);
	}

	protected boolean disableAccelerometerSensor() {
		return mEngine.disableAccelerometerSensor(this);
	}

	public void runOnUpdateThread(final Runnable pRunnable) {
		mEngine.runOnUpdateThread(pRunnable);
	}
}
