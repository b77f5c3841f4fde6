/* Stand-in for the AndEngine game engine (GLES1 API): not the engine, only what this game calls. */
package org.anddev.andengine.entity.particle.initializer;

/** Holds the settings a new particle starts with. */
public class AlphaInitializer implements IParticleInitializer {
	public final float[] mValues;

	public AlphaInitializer(final float pAlpha) {
		mValues = new float[] { pAlpha };
	}
}
