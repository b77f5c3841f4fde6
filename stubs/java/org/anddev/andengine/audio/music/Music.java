/* Stand-in for the AndEngine game engine (GLES1 API): not the engine, only what this game calls. */
package org.anddev.andengine.audio.music;

/** A music track that keeps its state (playing, looping, volume); no sound is made. */
public class Music {
	private boolean mPlaying, mLooping, mReleased;
	private float mVolume = 1;

	public void play() { mPlaying = !mReleased; }
	public void resume() { play(); }
	public void pause() { mPlaying = false; }
	public void stop() { mPlaying = false; }
	public boolean isPlaying() { return mPlaying; }
	public void setLooping(final boolean pLooping) { mLooping = pLooping; }
	public void setVolume(final float pVolume) { mVolume = pVolume; }
	public void release() { mPlaying = false; mReleased = true; }
}
