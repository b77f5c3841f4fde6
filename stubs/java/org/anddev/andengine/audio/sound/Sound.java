/* Stand-in for the AndEngine game engine (GLES1 API): not the engine, only what this game calls. */
package org.anddev.andengine.audio.sound;

/** A sound effect that counts its plays; no sound is made. */
public class Sound {
	private int mPlayCount;
	private float mVolume = 1;

	public void play() { mPlayCount++; }
	public void stop() { }
	public void setVolume(final float pVolume) { mVolume = pVolume; }
	public int getPlayCount() { return mPlayCount; }
}
