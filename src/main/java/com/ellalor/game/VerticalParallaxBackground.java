/*
 * Draws a solid color, then draws each attached layer over it. Each layer repeats one shape down
 * the screen to fill the camera height, shifted by one shared parallax value scaled by that
 * layer's own factor. Layers are drawn in attach order, so later ones cover earlier ones. The
 * attach and detach methods keep a count equal to the list size, and onDraw loops up to that
 * count. mParallaxValue is protected so that subclasses can move it each frame.
 */
package com.ellalor.game;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.scene.background.ColorBackground;
import org.anddev.andengine.entity.shape.Shape;

public class VerticalParallaxBackground extends ColorBackground {
	// ===========================================================
	// Fields
	// ===========================================================

	private int mParallaxEntityCount;
	private final ArrayList<ParallaxEntity> mParallaxEntities = new ArrayList<ParallaxEntity>();
	protected float mParallaxValue;

	// ===========================================================
	// Constructors
	// ===========================================================

	public VerticalParallaxBackground(final float pRed, final float pGreen, final float pBlue) {
		super(pRed, pGreen, pBlue);
	}

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	public void setParallaxValue(final float pParallaxValue) {
		this.mParallaxValue = pParallaxValue;
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	public void onDraw(final GL10 pGL, final Camera pCamera) {
		super.onDraw(pGL, pCamera);
		final float parallaxValue = this.mParallaxValue;
		final ArrayList<ParallaxEntity> parallaxEntities = this.mParallaxEntities;
		// The loop bound comes from the cached count rather than from the list size, so the count
		// must track every add and remove.
		int parallaxEntityCount = this.mParallaxEntityCount;
		for (int i = 0; i < parallaxEntityCount; i++) {
			parallaxEntities.get(i).onDraw(pGL, parallaxValue, pCamera);
		}
	}

	// ===========================================================
	// Methods
	// ===========================================================

	public void attachParallaxEntity(final ParallaxEntity pParallaxEntity) {
		this.mParallaxEntities.add(pParallaxEntity);
		this.mParallaxEntityCount++;
	}

	public boolean detachParallaxEntity(final ParallaxEntity pParallaxEntity) {
		// The count is lowered first and restored if remove finds nothing, so it stays equal to
		// the list size. Only the first equal entry is removed.
		this.mParallaxEntityCount--;
		boolean res = this.mParallaxEntities.remove(pParallaxEntity);
		if (!res) {
			this.mParallaxEntityCount++;
		}
		return res;
	}

	// ===========================================================
	// Inner and Anonymous Classes
	// ===========================================================

	public static class ParallaxEntity {
		// ===========================================================
		// Fields
		// ===========================================================

		final float mParallaxFactor;
		final Shape mShape;

		// ===========================================================
		// Constructors
		// ===========================================================

		public ParallaxEntity(final float pParallaxFactor, final Shape pShape) {
			this.mParallaxFactor = pParallaxFactor;
			this.mShape = pShape;
		}

		public void onDraw(final GL10 pGL, final float pParallaxValue, final Camera pCamera) {
			// The push and the matching pop keep this layer's translations from reaching the other
			// layers or the shapes drawn after it.
			pGL.glPushMatrix();
			{
				final float cameraHeight = pCamera.getHeight();
				final float entityHeight = this.mShape.getHeightScaled();
				final float shapeOffset;

				{ // Calculate ShapeOffset:
					// Java's % keeps the sign of the dividend. Example: value 250, factor 1,
					// height 100 gives 50, which the loop below turns into -50. A value of -30
					// stays at -30.
					final float baseOffset = (pParallaxValue * this.mParallaxFactor) % entityHeight;
					/* Shift the offset down until it is no longer positive, so the first tile covers the top edge. */
					float tempShapeOffset = baseOffset;
					while (tempShapeOffset > 0) {
						tempShapeOffset -= entityHeight;
					}
					shapeOffset = tempShapeOffset;
				}

				/* Translate to shapeOffset. */
				pGL.glTranslatef(0, shapeOffset, 0);

				// The do-while draws the shape at least once. Example: offset -50, height 100,
				// camera 480. Tiles start at -50, 50, …, 450, so six draws cover -50 to 550 before
				// the running height of 550 ends the loop.
				float currentMaxHeight = shapeOffset;
				do {
					this.mShape.onDraw(pGL, pCamera);
					// Each translate adds to the previous one, so the next copy starts directly
					// below the last.
					pGL.glTranslatef(0, entityHeight, 0);
					currentMaxHeight += entityHeight;
				} while (currentMaxHeight < cameraHeight);
			}
			pGL.glPopMatrix();
		}
	}
}
