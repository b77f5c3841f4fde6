/*
 * Reads and writes the player's coins, chosen car and street, progress, owned cars, crash counts,
 * sound, best score, name and race equipment in the default SharedPreferences. Each getter
 * supplies its own default for a key not yet written. Each put commits synchronously, so the value
 * is stored when the call returns. Per-car and per-enemy values use one key per index, made by
 * appending the number to a prefix.
 */
package com.ellalor.game.carracing_plus.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ellalor.game.carracing_plus.common.Const;

/**
 * The player's saved state, in the default SharedPreferences under the key names of Const.
 */
public class PREFS {
	/**
	 * Prefixes get an index appended: UNLOCKED with position 3 gives the key "unlocked_3", and
	 * CRASH_TIMES with enemy 2 gives "crash_times_2".
	 */
	private static final String PROGRESS = "progress";
	private static final String UNLOCKED = "unlocked_";
	private static final String CRASH_TIMES = "crash_times_";

	private final SharedPreferences prefs;

	private PREFS(Context context) {
		// Only the application context is kept, so a PREFS held for a long time does not hold on
		// to an activity.
		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
	}

	/** Android keeps one SharedPreferences per file, so every instance sees the same values. */
	public static PREFS getInstance(Context context) {
		return new PREFS(context);
	}

	private int getInt(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}

	private void putInt(String key, int value) {
		// commit writes before returning, unlike apply, and its boolean result is ignored here.
		prefs.edit().putInt(key, value).commit();
	}

	private boolean getBoolean(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	private void putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	/**
	 * A new player starts with 0 coins.
	 */
	public int getTotalCoins() { return getInt(Const.TOTAL_COINS, 0); }
	public void putTotalCoins(int coins) { putInt(Const.TOTAL_COINS, coins); }

	/** The chosen car, an index of Const.mListCar. */
	public int getCarBodyId() { return getInt(Const.CAR_BODY_ID, 0); }
	public void putCarBodyId(int id) { putInt(Const.CAR_BODY_ID, id); }

	/** The chosen street, 1 to 8. */
	public int getStreetId() { return getInt(Const.CURRENT_STREET_POS, 0); }
	public void putStreetId(int id) { putInt(Const.CURRENT_STREET_POS, id); }

	/** The highest street cleared; streets up to one past it are playable. */
	public int getProgress() { return getInt(PROGRESS, 0); }
	public void putProgress(int progress) { putInt(PROGRESS, progress); }

	/** Whether the car at this position is owned; the first car always is. */
	public boolean getUnlocked(int position) { return getBoolean(UNLOCKED + position, position == 0); }
	public void putUnlocked(int position, boolean unlocked) { putBoolean(UNLOCKED + position, unlocked); }

	/**
	 * Counts the player's crashes into the enemy car with this id, staying 0 until the first
	 * crash. The showroom reads it to show a car and its count.
	 */
	public int getCrashTimes(int enemyId) { return getInt(CRASH_TIMES + enemyId, 0); }
	public void putCrashTimes(int enemyId, int times) { putInt(CRASH_TIMES + enemyId, times); }

	/**
	 * Sound stays on until the player turns it off.
	 */
	public boolean getSound() { return getBoolean(Const.SOUND_IS_ON, true); }

	public int getBestScore() { return getInt(Const.PERSONAL_BEST_SCORE, 0); }

	public String getUserName() { return prefs.getString(Const.USER_NAME, ""); }
	public void putUserName(String name) { prefs.edit().putString(Const.USER_NAME, name).commit(); }

	/**
	 * Each equipment flag is false until the player buys that item for a race. The vending screen
	 * writes these flags when Go is pressed.
	 */
	public boolean getEquipMask() { return getBoolean(Const.MASK_EQUIPMENT, false); }
	public void putEquipMask(boolean equip) { putBoolean(Const.MASK_EQUIPMENT, equip); }
	public boolean getEquipGas() { return getBoolean(Const.GASOLINE_EQUIPMENT, false); }
	public void putEquipGas(boolean equip) { putBoolean(Const.GASOLINE_EQUIPMENT, equip); }
	public boolean getEquipLife() { return getBoolean(Const.LIFE_EQUIPMENT, false); }
	public void putEquipLife(boolean equip) { putBoolean(Const.LIFE_EQUIPMENT, equip); }
	public boolean getEquipLight() { return getBoolean(Const.LIGHT_EQUIPMENT, false); }
	public void putEquipLight(boolean equip) { putBoolean(Const.LIGHT_EQUIPMENT, equip); }
	public boolean getEquipSnow() { return getBoolean(Const.SNOW_EQUIPMENT, false); }
	public void putEquipSnow(boolean equip) { putBoolean(Const.SNOW_EQUIPMENT, equip); }
	public boolean getEquipCloud() { return getBoolean(Const.CLOUD_EQUIPMENT, false); }
	public void putEquipCloud(boolean equip) { putBoolean(Const.CLOUD_EQUIPMENT, equip); }
	public boolean getEquipRock() { return getBoolean(Const.ROCK_EQUIPMENT, false); }
	public void putEquipRock(boolean equip) { putBoolean(Const.ROCK_EQUIPMENT, equip); }
	public boolean getEquipAnimal() { return getBoolean(Const.ANIMAL_EQUIPMENT, false); }
	public void putEquipAnimal(boolean equip) { putBoolean(Const.ANIMAL_EQUIPMENT, equip); }
}
