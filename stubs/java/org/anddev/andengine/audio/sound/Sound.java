/* Stand-in for the AndEngine game engine (GLES1 API): not the engine, only what this game calls. */
package org.anddev.andengine.audio.sound;

/** A sound effect that keeps its volume; no sound is made. */
public class Sound {
	private float mVolume = 1;

	public void play() { }
	public void stop() { }
	public void setVolume(final float pVolume) { mVolume = pVolume; }
}
