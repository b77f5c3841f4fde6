package com.ellalor.game.carracing_plus.data;

/**
 * A player of the older screens' high score lists: a name and a score.
 */
public class Player {
	private String name;
	private int score;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}
}
