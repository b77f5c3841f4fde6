/* Stand-in for the AndEngine game engine (GLES1 API): not the engine, only what this game calls. */
package org.anddev.andengine.entity.particle.modifier;

/** Holds how a particle changes over its life. */
public class ScaleModifier implements IParticleModifier {
	public final float[] mValues;

	public ScaleModifier(final float pFromScale, final float pToScale, final float pFromTime, final float pToTime) {
		mValues = new float[] { pFromScale, pToScale, pFromTime, pToTime };
	}
}
