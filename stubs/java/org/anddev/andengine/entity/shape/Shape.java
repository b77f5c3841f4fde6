/* Stand-in for the AndEngine game engine (GLES1 API): not the engine, only what this game calls. */
package org.anddev.andengine.entity.shape;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.input.touch.TouchEvent;

/** An entity with a size; collision and touch are tested on its bounds. */
public abstract class Shape extends Entity {
	protected float mWidth, mHeight;
	protected int mSourceBlendFunction, mDestinationBlendFunction;

	public Shape(final float pX, final float pY, final float pWidth, final float pHeight) {
		super(pX, pY);
		mWidth = pWidth;
		mHeight = pHeight;
	}

	public float getWidth() { return mWidth; }
	public float getHeight() { return mHeight; }
	public float getHeightScaled() { return mHeight * mScale; }
	public void setWidth(final float pWidth) { mWidth = pWidth; }
	public void setHeight(final float pHeight) { mHeight = pHeight; }
	public void setSize(final float pWidth, final float pHeight) { mWidth = pWidth; mHeight = pHeight; }
	public void setBlendFunction(final int pSource, final int pDestination) {
		mSourceBlendFunction = pSource;
		mDestinationBlendFunction = pDestination;
	}

	/** Whether the two shapes' bounds overlap. */
	public boolean collidesWith(final Shape pOther) {
		return mX < pOther.mX + pOther.mWidth && pOther.mX < mX + mWidth
				&& mY < pOther.mY + pOther.mHeight && pOther.mY < mY + mHeight;
	}

	public boolean contains(final float pX, final float pY) {
		return pX >= mX && pX < mX + mWidth && pY >= mY && pY < mY + mHeight;
	}

	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
		return false;
	}
}
