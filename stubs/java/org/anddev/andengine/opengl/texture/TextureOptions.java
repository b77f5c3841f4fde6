/* Stand-in for the AndEngine game engine (GLES1 API): not the engine, only what this game calls. */
package org.anddev.andengine.opengl.texture;

public class TextureOptions {
	public static final TextureOptions NEAREST = new TextureOptions(false, false, false);
	public static final TextureOptions BILINEAR = new TextureOptions(true, false, false);
	public static final TextureOptions REPEATING_NEAREST = new TextureOptions(false, true, false);
	public static final TextureOptions NEAREST_PREMULTIPLYALPHA = new TextureOptions(false, false, true);
	public static final TextureOptions BILINEAR_PREMULTIPLYALPHA = new TextureOptions(true, false, true);
	public static final TextureOptions DEFAULT = NEAREST_PREMULTIPLYALPHA;

	public final boolean mBilinear, mRepeating, mPreMultipyAlpha;

	/**
	 * The flags are only stored; AndEngine turns its options into GL filter and wrap settings on
	 * load.
	 */
	public TextureOptions(final boolean pBilinear, final boolean pRepeating, final boolean pPreMultipyAlpha) {
		mBilinear = pBilinear;
		mRepeating = pRepeating;
		mPreMultipyAlpha = pPreMultipyAlpha;
	}
}
