/* Stand-in for the AndEngine game engine (GLES1 API): not the engine, only what this game calls. */
package org.anddev.andengine.entity.particle.modifier;

/** Holds how a particle changes over its life. */
public class ExpireModifier implements IParticleModifier {
	public final float[] mValues;

	public ExpireModifier(final float pMinLifeTime, final float pMaxLifeTime) {
		mValues = new float[] { pMinLifeTime, pMaxLifeTime };
	}
}
