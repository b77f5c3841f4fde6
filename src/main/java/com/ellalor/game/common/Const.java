/*
 * Holds the server base URL and the path and parameter fragments used to build request URLs, along
 * with placeholder ad identifiers and a distance constant.
 */
package com.ellalor.game.common;

public class Const {

	// Car Racing
	public static final String URL_SERVER = "http://game-server.example/game/car-racing";
	public static final String RECEIVE_SCORE = "/receive_score";
	public static final String USER_NAME = "_user_name";
	public static final String HIGH_SCORE = "_hight_score";
	public static final String TRUE = "true";
	public static final String UPDATE_POSITION = "/update_position";
	public static final String TOP_HIGH_SCORE = "/top_hight_score?";
	public static final String ALL_PLAYER = "_all_player=";
	public static final String AND = "&";
	/**
	 * A single ASCII group-separator control character.
	 */
	public static final String GS = "\u001d";
	// Ad
	public static final String SITE_ID = "YOUR_SITE_ID";
	public static final String ZONE_ID = "YOUR_ZONE_ID";
	public static final String AD_URL = "http://images.ad-maker.info/apps/YOUR_APP_ID.html";
	public static final long DISTANCE = 100000;
	
}
