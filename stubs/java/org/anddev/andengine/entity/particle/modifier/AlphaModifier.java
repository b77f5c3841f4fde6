/* Stand-in for the AndEngine game engine (GLES1 API): not the engine, only what this game calls. */
package org.anddev.andengine.entity.particle.modifier;

/** Holds how a particle changes over its life. */
public class AlphaModifier implements IParticleModifier {
	public final float[] mValues;

	public AlphaModifier(final float pFromAlpha, final float pToAlpha, final float pFromTime, final float pToTime) {
		mValues = new float[] { pFromAlpha, pToAlpha, pFromTime, pToTime };
	}
}
