/* Stand-in for the AndEngine game engine (GLES1 API): not the engine, only what this game calls. */
package org.anddev.andengine.sensor.accelerometer;

/**
 * One accelerometer reading, turned for a portrait screen so that X grows as the device tilts
 * to the right (Android's raw X grows as it tilts to the left).
 */
public class AccelerometerData {
	private final float mX, mY;

	public AccelerometerData(final float[] pValues) {
		mX = -pValues[0];
		mY = pValues[1];
	}

	public float getX() { return mX; }
	public float getY() { return mY; }
}
