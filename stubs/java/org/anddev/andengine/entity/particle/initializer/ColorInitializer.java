/* Stand-in for the AndEngine game engine (GLES1 API): not the engine, only what this game calls. */
package org.anddev.andengine.entity.particle.initializer;

/** Holds the settings a new particle starts with. */
public class ColorInitializer implements IParticleInitializer {
	public final float[] mValues;

	public ColorInitializer(final float pRed, final float pGreen, final float pBlue) {
		mValues = new float[] { pRed, pGreen, pBlue };
	}
}
