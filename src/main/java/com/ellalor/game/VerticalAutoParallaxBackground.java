/*
 * Scrolls a vertical parallax background on its own. Each frame update adds the change rate times
 * the elapsed seconds to the inherited parallax value, and the parent's draw turns that value into
 * per-layer offsets.
 */
package com.ellalor.game;

public class VerticalAutoParallaxBackground extends VerticalParallaxBackground {
	// ===========================================================
	// Fields
	// ===========================================================

	private float mParallaxChangePerSecond;

	// ===========================================================
	// Constructors
	// ===========================================================

	public VerticalAutoParallaxBackground(final float pRed, final float pGreen, final float pBlue,
			final float pParallaxChangePerSecond) {
		super(pRed, pGreen, pBlue);
		this.mParallaxChangePerSecond = pParallaxChangePerSecond;
	}

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	public void setParallaxChangePerSecond(final float pParallaxChangePerSecond) {
		this.mParallaxChangePerSecond = pParallaxChangePerSecond;
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	public void onUpdate(final float pSecondsElapsed) {
		super.onUpdate(pSecondsElapsed);
		// Example: a rate of 50 with 0.02 s elapsed raises the value by 1; a negative rate moves
		// it the other way. The parent's draw reduces it modulo each layer's height, so it may
		// grow without bound.
		this.mParallaxValue += this.mParallaxChangePerSecond * pSecondsElapsed;
	}
}
