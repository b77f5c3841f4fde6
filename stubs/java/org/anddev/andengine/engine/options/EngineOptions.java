/* Stand-in for the AndEngine game engine (GLES1 API): not the engine, only what this game calls. */
package org.anddev.andengine.engine.options;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;

public class EngineOptions {
	public enum ScreenOrientation {
		LANDSCAPE, PORTRAIT
	}

	public static class RenderOptions {
		private boolean mVertexBufferObjects = true;

		public RenderOptions disableExtensionVertexBufferObjects() {
			mVertexBufferObjects = false;
			return this;
		}
	}

	private final boolean mFullscreen;
	private final ScreenOrientation mScreenOrientation;
	private final RatioResolutionPolicy mResolutionPolicy;
	private final Camera mCamera;
	private final RenderOptions mRenderOptions = new RenderOptions();
	/**
	 * These flags are stored but never read here, unlike the engine, which creates its sound and
	 * music managers only when they are set.
	 */
	private boolean mNeedsSound, mNeedsMusic;

	public EngineOptions(final boolean pFullscreen, final ScreenOrientation pScreenOrientation, final RatioResolutionPolicy pResolutionPolicy, final Camera pCamera) {
		mFullscreen = pFullscreen;
		mScreenOrientation = pScreenOrientation;
		mResolutionPolicy = pResolutionPolicy;
		mCamera = pCamera;
	}

	public Camera getCamera() { return mCamera; }
	public ScreenOrientation getScreenOrientation() { return mScreenOrientation; }
	public RenderOptions getRenderOptions() { return mRenderOptions; }
	public EngineOptions setNeedsSound(final boolean pNeedsSound) { mNeedsSound = pNeedsSound; return this; }
	public EngineOptions setNeedsMusic(final boolean pNeedsMusic) { mNeedsMusic = pNeedsMusic; return this; }
}
