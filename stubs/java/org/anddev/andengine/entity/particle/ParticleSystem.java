/* Stand-in for the AndEngine game engine (GLES1 API): not the engine, only what this game calls. */
package org.anddev.andengine.entity.particle;

import java.util.ArrayList;

import org.anddev.andengine.entity.particle.emitter.CircleOutlineParticleEmitter;
import org.anddev.andengine.entity.particle.initializer.IParticleInitializer;
import org.anddev.andengine.entity.particle.modifier.IParticleModifier;
import org.anddev.andengine.entity.shape.Shape;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

/** A particle burst that holds its settings; no particles are drawn. */
public class ParticleSystem extends Shape {
	private final CircleOutlineParticleEmitter mEmitter;
	private final float mRateMinimum, mRateMaximum;
	private final int mParticlesMaximum;
	private final TextureRegion mTextureRegion;
	private final ArrayList<IParticleInitializer> mInitializers = new ArrayList<IParticleInitializer>();
	private final ArrayList<IParticleModifier> mModifiers = new ArrayList<IParticleModifier>();

	public ParticleSystem(final CircleOutlineParticleEmitter pEmitter, final float pRateMinimum, final float pRateMaximum, final int pParticlesMaximum, final TextureRegion pTextureRegion) {
		super(pEmitter.getCenterX(), pEmitter.getCenterY(), 0, 0);
		mEmitter = pEmitter;
		mRateMinimum = pRateMinimum;
		mRateMaximum = pRateMaximum;
		mParticlesMaximum = pParticlesMaximum;
		mTextureRegion = pTextureRegion;
	}

	/**
	 * Initializers and modifiers are only collected in this stub, whereas the engine applies them
	 * to each particle as it spawns and on every frame.
	 */
	public void addParticleInitializer(final IParticleInitializer pInitializer) { mInitializers.add(pInitializer); }
	public void addParticleModifier(final IParticleModifier pModifier) { mModifiers.add(pModifier); }
}
