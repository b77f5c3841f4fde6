/* Stand-in for the AndEngine game engine (GLES1 API): not the engine, only what this game calls. */
package org.anddev.andengine.opengl.texture.atlas.bitmap.source;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/** An image in the assets; its size is read from the file, and a missing file fails at once. */
public class AssetBitmapTextureAtlasSource implements IBitmapTextureAtlasSource {
	private final Context mContext;
	private final String mAssetPath;
	private final int mWidth, mHeight;
	private int mTexturePositionX, mTexturePositionY;

	public AssetBitmapTextureAtlasSource(final Context pContext, final String pAssetPath) {
		mContext = pContext;
		mAssetPath = pAssetPath;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try {
			InputStream in = pContext.getAssets().open(pAssetPath);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
		} catch (IOException e) {
			// Throws on a missing or unreadable asset, while AndEngine only logs the error and
			// goes on.
			throw new IllegalArgumentException("Failed loading Bitmap in AssetBitmapTextureAtlasSource. AssetPath: " + pAssetPath, e);
		}
		mWidth = options.outWidth;
		mHeight = options.outHeight;
	}

	public AssetBitmapTextureAtlasSource clone() { return new AssetBitmapTextureAtlasSource(mContext, mAssetPath); }
	public int getTexturePositionX() { return mTexturePositionX; }
	public int getTexturePositionY() { return mTexturePositionY; }
	public void setTexturePositionX(final int pTexturePositionX) { mTexturePositionX = pTexturePositionX; }
	public void setTexturePositionY(final int pTexturePositionY) { mTexturePositionY = pTexturePositionY; }
	public int getWidth() { return mWidth; }
	public int getHeight() { return mHeight; }

	/**
	 * pBitmapConfig is ignored here; AndEngine decodes with it as the preferred config.
	 */
	public Bitmap onLoadBitmap(final Bitmap.Config pBitmapConfig) {
		try {
			InputStream in = mContext.getAssets().open(mAssetPath);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (IOException e) {
			return null;
		}
	}
}
