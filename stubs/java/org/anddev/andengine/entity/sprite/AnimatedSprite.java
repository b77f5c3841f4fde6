/* Stand-in for the AndEngine game engine (GLES1 API): not the engine, only what this game calls. */
package org.anddev.andengine.entity.sprite;

import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

/** A sprite over one tile of a tiled region; animate steps through the tiles as frames pass. */
public class AnimatedSprite extends Sprite {
	private long mFrameDurationMillis;
	private float mElapsed;
	private int mTileIndex;

	public AnimatedSprite(final float pX, final float pY, final TiledTextureRegion pTiledTextureRegion) {
		super(pX, pY, pTiledTextureRegion);
	}

	public int getCurrentTileIndex() { return mTileIndex; }
	public void setCurrentTileIndex(final int pTileIndex) { mTileIndex = pTileIndex; }
	public boolean isAnimationRunning() { return mFrameDurationMillis > 0; }
	public AnimatedSprite animate(final long pFrameDurationEach) {
		mFrameDurationMillis = pFrameDurationEach;
		mElapsed = 0;
		return this;
	}
	public void stopAnimation() { mFrameDurationMillis = 0; }

	@Override
	public void onUpdate(final float pSecondsElapsed) {
		if (mFrameDurationMillis > 0) {
			mElapsed += pSecondsElapsed * 1000;
			int tiles = ((TiledTextureRegion) mTextureRegion).getTileCount();
			mTileIndex = (int) (mElapsed / mFrameDurationMillis) % tiles;
		}
		super.onUpdate(pSecondsElapsed);
	}
}
