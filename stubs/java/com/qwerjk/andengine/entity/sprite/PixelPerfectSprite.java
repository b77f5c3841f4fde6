/* Stand-in for the pixel-perfect collision extension of AndEngine: here collision is by bounds. */
package com.qwerjk.andengine.entity.sprite;

import com.qwerjk.andengine.opengl.texture.region.PixelPerfectTextureRegion;

import org.anddev.andengine.entity.sprite.Sprite;

public class PixelPerfectSprite extends Sprite {
	public PixelPerfectSprite(final float pX, final float pY, final PixelPerfectTextureRegion pTextureRegion) {
		super(pX, pY, pTextureRegion);
	}
}
