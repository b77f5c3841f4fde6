/*
 * Holds settings the whole game shares as static fields: race tuning numbers, key and table names
 * for stored data, query fragments and paths for the score server, and image lists indexed by car
 * or street. Most are final constants, but SHOW_INPUT_NAME_DIALOG, SCREEN_WIDTH, SCREEN_HEIGHT,
 * isBought and every array reference are non-final. Any class can reassign them, so they act as
 * shared mutable state. Several arrays are read by one shared index, so their order matters as
 * much as their contents.
 */
package com.ellalor.game.carracing_plus.common;

import com.ellalor.game.R;

public class Const {
	/**
	 * A mutable switch that starts true; whatever value was last assigned is what every reader
	 * sees.
	 */
	public static boolean SHOW_INPUT_NAME_DIALOG = true;
	
	public static final int BANNER_HEIGHT = 48;
	
	/**
	 * These start at zero and, being non-final, hold whatever size was last stored, so a read
	 * before any assignment sees zero.
	 */
	public static int  SCREEN_WIDTH = 0;
	public static int  SCREEN_HEIGHT = 0;
	
	//game
	public final static int GAME_DISTANCE = 40000;
	public static final int MAX_ROAD_OF_GAS = 5000;
	public final static int ENEMY_CAR_NUMBER = 5;
	
	public final static int CARS_STABLE = 10;
	public final static int CARS_NORMAL = 1;
			
	//DB
	public final static String ID = "_id";
	/**
	 * The string values, not the constant names, are what gets written and looked up, so changing
	 * a value stops it matching data stored under the old string.
	 */
	public final static String HIGH_SCORE = "_hight_score";
	public final static String USER_NAME = "_user_name";
	public final static String SOUND_IS_ON = "sound_is_on";
	public final static String COURSE_ID = "course_id"; 
	public final static String COINS_TO_BUY = "coins_buy";
	
	public final static String COURSE_IS_UPDATE = "course_is_update";
	
	/**
	 * Holds the same string as CURRENT_TUNEUP_POS, so both constants address one stored value.
	 */
	public final static String CAR_BODY_ID = "current_car_tuneup_pos";
	
	public final static String TOTAL_COINS = "total_coins";
	public final static String COURSES_TABLE = "Courses";
	public final static String COURSE_STREETS_TABLE = "CourseStreets";
	
	public final static String CAR_BODIES_TABLE = "CarBodies";
	public final static String SHOWROOM_TABLE = "showroom";
	
	public final static String CAR_TIRE_ID = "car_tire_id";
	public final static String CAR_ENGINE_ID = "car_engine_id";
	
	public final static String CURRENT_TUNEUP_POS = "current_car_tuneup_pos";
	public final static String CURRENT_STREET_POS = "current_street_pos";
	
	/**
	 * These strings differ from those of COURSE_ID, CAR_ENGINE_ID and CAR_BODY_ID, so values under
	 * these keys are kept apart from those.
	 */
	public final static String COURSE_ID_TEMP = "course_id_temp";
	public final static String CAR_ENGINE_ID_TEMP = "car_engine_id_temp";
	public final static String CAR_BODY_ID_TEMP = "car_body_id_temp";
	
	
	
	
	public final static String HIGH_SCORE_NAME = "_key_2";
	public final static String PUBLIC_KEY_NAME = "_key_1";

    //PRIVATE
	public final static String PRIVATE_KEY="0000";
	
	public final static String GASOLINE_EQUIPMENT = "gasoline_equipment";	
	public final static String MASK_EQUIPMENT = "mask_equipment";
	public final static String LIFE_EQUIPMENT = "life_equipment";
	public final static String LIGHT_EQUIPMENT = "light_equipment";	
	
	public final static String SNOW_EQUIPMENT = "snow_equipment";
	public final static String CLOUD_EQUIPMENT = "cloud_equipment";
	public final static String ROCK_EQUIPMENT =	"rock_equipment";
	public final static String ANIMAL_EQUIPMENT = "animal_equipment";	
	
	public final static String LOCALE = "_locale";
	
	public final static String JAPAN = "japan";
	public final static String OTHERS = "others";
	
	/**
	 * A one-character string holding the ASCII group separator control character.
	 */
	public final static String GS = new Character ((char)29).toString();
	
	/**
	 * Each fragment but LAST_VISIT ends in '=', so a value is appended directly to form a
	 * key=value pair; LAST_VISIT is already a whole pair, and AND joins pairs.
	 */
	public final static String ALL_PLAYER =  "_all_player=";
	public final static String START  = "_start=";
	public final static String NUMBER = "_number=";
	public final static String LAST_VISIT  = "_last_visit=true";
	
	public final static String AND  = "&";
	public final static String OR  = "OR";
	
	/**
	 * Paths start with '/' so they can follow a base address; TOP_HIGH_SCORE and TOP_ONE_SCORE end
	 * with '?', so a query made from the fragments above can follow them directly.
	 */
	public final static String SERVER_DATE  = "/day_server";
	public final static String TOP_HIGH_SCORE  = "/top_high_score?";
	public final static String TOP_ONE_SCORE  = "/top_one_score?";
	

	public final static String RECEIVE_SCORE  = "/receive_score";
	
	public final static String PERSONAL_BEST_SCORE  = "personal_best_score";
	public final static String POINTS  = "points";
	public final static String DOLLAR  = "$";
	
	public final static String PLAY_TIMES  = "play times";;
	
	public final static String ID_ADMEDIBA ="000000";
	
	public static final String TRUE = "true";
	
	public final static String ROW_PLAYER = "/row_player";
	
	public final static String UPDATE_POSITION = "/update_position";
	
	
	/**
	 * A mutable flag that starts false and is shared by every reader.
	 */
	public static boolean isBought = false;
	
	public final static String URL_SERVER = "http://game-server.example/game/car_racing_plus";
	
	/**
	 * Eight entries matching STREET_BACKGROUND shifted by one: entry i here equals
	 * STREET_BACKGROUND[i + 1], for example index 7 here and index 8 there are both highway.png,
	 * so this list has no image for street 0.
	 */
	public static String[] mThumbOfStreetIds = {"street01.png", "street02.png", "street03.png", "street04.png", "street05.png", "street06.png", "street01.png", "highway.png"};
	/**
	 * mListCar, mCarName and mListCar_Crack hold eleven entries each and are read by one car
	 * index, for example index 3 gives chuoi, car_green and broken04; adding a car means inserting
	 * it at the same position in all three.
	 */
	public static Integer[] mListCar = {R.drawable.white, R.drawable.blue, R.drawable.blue_line, R.drawable.chuoi, R.drawable.chuoi_line, R.drawable.purple, R.drawable.purple_line, R.drawable.red, R.drawable.red_line, R.drawable.yellow, R.drawable.yellow_line};
	public static Integer[] mCarName = {R.string.car_white, R.string.car_blue, R.string.car_blue_line, R.string.car_green, R.string.car_green_line, R.string.car_purple, R.string.car_purple_line, R.string.car_red, R.string.car_red_line, R.string.car_yellow, R.string.car_yellow_line};
	public static Integer[] mListCar_Crack = {R.drawable.broken01, R.drawable.broken02, R.drawable.broken03, R.drawable.broken04, R.drawable.broken05, R.drawable.broken06, R.drawable.broken07, R.drawable.broken08, R.drawable.broken09, R.drawable.broken10, R.drawable.broken11};
	/** Road images in assets/gfx, indexed by street: 0 is the endless road, 1 to 8 the story streets. */
	public static String[] STREET_BACKGROUND = {"endless.png", "street01.png", "street02.png", "street03.png", "street04.png", "street05.png", "street06.png", "street01.png", "highway.png"};
	/** Enemy cars in assets/gfx, six a street: street s uses (s - 1) * 6 to (s - 1) * 6 + 5. */
	public static String[] ENEMY_IMAGE = {"enemy_street01_1.png", "enemy_street01_2.png", "enemy_street01_3.png", "enemy_street01_4.png", "enemy_street01_5.png", "enemy_street01_6.png",
		"enemy_street02_1.png", "enemy_street02_2.png", "enemy_street02_3.png", "enemy_street02_4.png", "enemy_street02_5.png", "enemy_street02_6.png",
		"enemy_street03_1.png", "enemy_street03_2.png", "enemy_street03_3.png", "enemy_street03_4.png", "enemy_street03_5.png", "enemy_street03_6.png",
		"enemy_street04_1.png", "enemy_street04_2.png", "enemy_street04_3.png", "enemy_street04_4.png", "enemy_street04_5.png", "enemy_street04_6.png",
		"enemy_street05_1.png", "enemy_street05_2.png", "enemy_street05_3.png", "enemy_street05_4.png", "enemy_street05_5.png", "enemy_street05_6.png",
		"enemy_street06_1.png", "enemy_street06_2.png", "enemy_street06_3.png", "enemy_street06_4.png", "enemy_street06_5.png", "enemy_street06_6.png",
		"enemy_street07_1.png", "enemy_street07_2.png", "enemy_street07_3.png", "enemy_street07_4.png", "enemy_street07_5.png", "enemy_street07_6.png",
		"enemy_street08_1.png", "enemy_street08_2.png", "enemy_street08_3.png", "enemy_street08_4.png", "enemy_street08_5.png", "enemy_street08_6.png"};
	/** Obstacles of the endless road in assets/gfx. */
	public static String[] STONE_IMAGE = {"stone_01.png", "stone_02.png", "stone_03.png", "stone_04.png", "stone_05.png", "stone_06.png", "stone_07.png", "stone_08.png", "stone_09.png", "stone_10.png", "stone_11.png", "stone_12.png"};
	/**
	 * Ten showroom images, a different count from mListCar, so the two lists do not share an
	 * index.
	 */
	public static Integer[] mListCarShowRoom = {R.drawable.enemy_01, R.drawable.enemy_02, R.drawable.enemy_03, R.drawable.enemy_04, R.drawable.enemy_05, 
		R.drawable.ghost01, R.drawable.ghost02, R.drawable.ghost03, R.drawable.ghost04, R.drawable.ghost05};
	
	
}
