/*
 * Holds one score entry as strings, as filled by GetRequest.parseJSONScore from the name,
 * score_easy, flag, date_update and isowner keys.
 */
package com.ellalor.game.carracing_plus.data;

public class User {
	private String user_name;
	private String user_score;
	private String user_update;
	private String user_national;
	/**
	 * Kept as the server's text rather than as a boolean, so callers compare strings.
	 */
	private String isOwner;

	public User() {
	}

	/**
	 * The arguments run name, score, national, update, isOwner, which differs from the order of
	 * the fields and accessors.
	 */
	public User(String name, String score, String national,String update,String isOwner) {
		this.user_name = name;
		this.user_score = score;
		this.user_national = national;
		this.user_update = update;
		this.isOwner = isOwner;

	}

	public String getUser_update() {
		return user_update;
	}

	public void setUser_update(String user_update) {
		this.user_update = user_update;
	}

	public String getUser_national() {
		return user_national;
	}

	public void setUser_national(String user_national) {
		this.user_national = user_national;
	}

	public String getUser_score() {
		return user_score;
	}

	public void setUser_score(String user_score) {
		this.user_score = user_score;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	public String getIsOwner() {
		return isOwner;
	}
	public void setIsOwner(String isOwner) {
		this.isOwner = isOwner;
	}

}
