package com.ellalor.game.carracing_plus.data;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

/**
 * A car, coin or stone on the road. The races move its current position each frame and draw it
 * there; enemyId tells the showroom which enemy car it is (-1 for anything else).
 */
public class Obstacle extends Sprite {
	private float currentPositionX;
	private float currentPositionY;
	private final int enemyId;

	public Obstacle(float x, float y, TextureRegion textureRegion) {
		this(x, y, textureRegion, -1);
	}

	public Obstacle(float x, float y, TextureRegion textureRegion, int enemyId) {
		super(x, y, textureRegion);
		this.currentPositionX = x;
		this.currentPositionY = y;
		this.enemyId = enemyId;
	}

	public float getCurrentPositionX() { return currentPositionX; }
	public void setCurrentPositionX(float x) { currentPositionX = x; }
	public float getCurrentPositionY() { return currentPositionY; }
	public void setCurrentPositionY(float y) { currentPositionY = y; }
	public int getEnemyId() { return enemyId; }
}
