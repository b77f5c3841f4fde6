package com.ellalor.game.carracing_plus.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.ellalor.game.carracing_plus.data.Obstacle;

import java.time.Duration;
import java.util.List;

import org.anddev.andengine.entity.sprite.Sprite;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** Plays a race as a player would: tilts the device every frame and lets the frames run. */
class Driver {
	static final float BRAKE = 4;

	private final SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
			.getSystemService(Context.SENSOR_SERVICE);

	/** The device has an accelerometer, as phones do. */
	Driver() {
		if (sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
			shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		}
	}

	/** One frame with the device tilted by tilt to the right. */
	void frame(float tilt) {
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
				sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[] { -tilt, BRAKE, 9.8f }).build());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
	}

	void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Drives straight on until the race leaves the given state. */
	void straight(ActivityStory race, ActivityStory.STATE state, int maxFrames) {
		for (int i = 0; i < maxFrames && race.mState == state; i++) {
			frame(0);
		}
	}

	/** Steers into the nearest car it sees coming until the race leaves PLAYING. */
	void ram(ActivityStory race, int maxFrames) {
		for (int i = 0; i < maxFrames && race.mState == ActivityStory.STATE.PLAYING; i++) {
			frame(aim(race.mCar, race.listOfObstacle));
		}
	}

	/** The same in the endless race, from its start. */
	void ram(ActivityEndless race, int maxFrames) {
		for (int i = 0; i < maxFrames && race.mState != ActivityEndless.STATE.CRASHED; i++) {
			frame(aim(race.mCar, race.listOfObstacle));
		}
	}

	private static float aim(Sprite car, List<Obstacle> cars) {
		Obstacle nearest = null;
		for (Obstacle other : cars) {
			if (other.isVisible() && other.getY() < car.getY() + car.getHeight()
					&& (nearest == null || other.getY() > nearest.getY())) {
				nearest = other;
			}
		}
		return nearest == null ? 0 : Math.max(-10, Math.min(10, (nearest.getX() - car.getX()) / 5f));
	}

	/** Steers round the cars it sees coming until the race is neither starting nor playing. */
	void dodge(ActivityStory race, int maxFrames) {
		for (int i = 0; i < maxFrames && (race.mState == ActivityStory.STATE.START || race.mState == ActivityStory.STATE.PLAYING); i++) {
			frame(steer(race.mCar.getX(), race.mCar.getY(), race.mCar.getWidth(), race.mCar.getHeight(),
					race.backgroundSpeed * 1.2f, race.listOfObstacle));
		}
	}

	/** Tilts toward the place where the coming cars would hit the car latest, the nearest of those. */
	private static float steer(float carX, float carY, float w, float h, float fall, List<Obstacle> cars) {
		float best = carX;
		int bestHit = -1;
		for (float x = ActivityStory.LEFT_MARGIN + 2; x <= ActivityStory.CAMERA_WIDTH - ActivityStory.RIGHT_MARGIN - w - 2; x += 2) {
			int hit = 150;
			float cx = carX;
			for (int t = 0; t < 150 && hit == 150; t++) {
				cx += Math.max(-25, Math.min(25, (x - cx) / 2));
				for (Obstacle o : cars) {
					float oy = o.getY() + fall * t;
					if (o.isVisible() && o.getX() < cx + w + 4 && cx - 4 < o.getX() + o.getWidth()
							&& oy < carY + h && carY < oy + o.getHeight()) {
						hit = t;
					}
				}
			}
			if (hit > bestHit || hit == bestHit && Math.abs(x - carX) < Math.abs(best - carX)) {
				bestHit = hit;
				best = x;
			}
		}
		return Math.max(-10, Math.min(10, (best - carX) / 5f));
	}
}
