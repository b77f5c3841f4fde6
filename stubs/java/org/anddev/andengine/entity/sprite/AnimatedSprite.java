/* Stand-in for the AndEngine game engine (GLES1 API): not the engine, only what this game calls. */
package org.anddev.andengine.entity.sprite;

import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

/** A sprite the size of one tile of a tiled region, which it may animate. */
public class AnimatedSprite extends Sprite {
	private long mFrameDurationMillis;

	public AnimatedSprite(final float pX, final float pY, final TiledTextureRegion pTiledTextureRegion) {
		super(pX, pY, pTiledTextureRegion.getTileWidth(), pTiledTextureRegion.getTileHeight(), pTiledTextureRegion);
	}

	public AnimatedSprite animate(final long pFrameDurationEach) {
		mFrameDurationMillis = pFrameDurationEach;
		return this;
	}

	public void stopAnimation() {
		mFrameDurationMillis = 0;
	}
}
