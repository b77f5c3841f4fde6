/*
 * Plays the game's audio: short effects go through a SoundPool keyed by small integer indices, and
 * background music through one looping MediaPlayer. getInstance returns a shared singleton.
 * initSounds must run before loadSounds, addSound or playSound, because it creates the pool, the
 * index map and the AudioManager they use. loadSounds registers the effects and creates the music
 * player, initBGInGame sets its looping and volume, and playBGInGame starts it. cleanup releases
 * everything and drops the singleton, so the next getInstance returns a new, uninitialised object.
 */
package com.ellalor.game.carracing_plus.sound;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.ellalor.game.R;
import com.ellalor.game.carracing_plus.common.Log;

import java.util.HashMap;

public class SoundManager {
	private static final String TAG = "SoundManagerd";

	public static final int CAR_START = 1;
	public static final int CAR_COLLISION = 2;
	public static final int CAR_CRASH = 3;
	public static final int CAR_GETCOINS = 4;
	public static final int CAR_GETGAS = 5;
	public static final int CAR_NOGAS = 6;
	public static final int CAR_HEALING = 7;
	public static final int CAR_HITANIMAL = 8;
	
	private static final String DB_SOUND		= "db_sound";
	private static final String OFF_SOUND_BG	= "off_sound_bg";
	private static final float BGM_MAX_VOL		= 0.90f;
	
	private static SoundManager _instance;

	private SoundPool 				mSoundPool;
	private HashMap<Integer, Integer> mSoundPoolMap;
	private MediaPlayer				mBGInGame;
	private AudioManager 			mAudioManager;
	private Context 				mContext;

	public static synchronized  SoundManager getInstance()
	{
		if(_instance == null)
		{
			_instance = new SoundManager();
		}
		 return _instance;
	}

	public void initSounds(Context theContext) {
		mContext = theContext;
		// Allows at most four effect streams at once, all on the music stream, so the device's
		// media volume controls them.
		mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		mSoundPoolMap = new HashMap<Integer, Integer>();
		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
	}

	public void addSound(int index,int soundId) {
		// SoundPool.load returns a sample id, which is stored under the caller's index and
		// replaces any earlier entry with the same index.
		mSoundPoolMap.put(index, mSoundPool.load(mContext, soundId, 1));
	}

	public void loadSounds() {
		
        SharedPreferences preferences = mContext.getSharedPreferences(DB_SOUND, Context.MODE_PRIVATE);
		boolean isOnSound = preferences.getBoolean(OFF_SOUND_BG, false);
		int[] raw_se_id_tbl = {
    		R.raw.start_car,
    		R.raw.explosion,
    		R.raw.car_crash,
    		R.raw.gold,
    		R.raw.gas,
    		R.raw.nogas,
    		R.raw.healing,
    		R.raw.animal_died
    		};
		// Pre-incrementing gives the first resource index 1. The table order then lines up with
		// CAR_START = 1 through CAR_HITANIMAL = 8.
		int index = 0;
		
		for(int id: raw_se_id_tbl){
			mSoundPoolMap.put(++index, mSoundPool.load(mContext, id, 1));
		}
		mBGInGame = MediaPlayer.create(mContext.getApplicationContext(), R.raw.game_music);
	}

	public int playSound(int index, float speed) 
	{
		Log.d(TAG,"playSound start");
		// \~english Plays a sound, with some defaults
		// \~japanese サウンドをいくつかのデフォルトで再生する。
		int id = 0;
		// Returns 0 after cleanup has nulled the pool, or when nothing is loaded under this index.
		if (mSoundPool != null && mSoundPoolMap.get(index) != null)
		{
			float streamVolumeCurrent = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			float streamVolumeMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// Scales the effect to the user's media volume. For example, a level of 6 out of 15
			// gives 0.4 on both channels.
			float streamVolume = streamVolumeCurrent / streamVolumeMax;
			// Priority 1, loop 0 plays the effect once, and speed sets the playback rate.
			id = mSoundPool.play(mSoundPoolMap.get(index), streamVolume, streamVolume, 1, 0, speed);
			Log.d(TAG,"playSound end result = " + id);
		}
		else
		{
			Log.d(TAG,"playSound end result = 0");
		}
		// A non-zero stream id is what stopSound expects.
		return id;
	}

	/** Stops the stream that playSound returned. */
	public void stopSound(int streamId)
	{
		mSoundPool.stop(streamId);
	}

	public void cleanup() 
	{
		if(_instance != null)
		{
			if (mSoundPool != null) {
				mSoundPool.release();
				mSoundPool = null;
			}
			if(mSoundPoolMap != null)
			{
				mSoundPoolMap.clear();
			}
			if(mAudioManager != null)
			{
				mAudioManager.unloadSoundEffects();
			}
			releaseBGInGame();
			// Clearing the singleton makes the next getInstance build a fresh manager that needs
			// initSounds again.
			_instance = null;
		}
	}
	//
	//BG sound does not use SoundPool
	//
	/**
	 * Returns whether the background music is ready to play.
	 */
	public boolean initBGInGame()
	{
		Log.d(TAG,"initBGInGame start");
		if(mBGInGame != null && mBGInGame.isPlaying() == false)
		{
			float streamVolumeCurrent = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			float streamVolumeMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			float streamVolume = streamVolumeCurrent / streamVolumeMax;
			mBGInGame.setLooping(true);
			// With a stream volume of 0.4, the music plays at 0.9 × 0.4 = 0.36.
			mBGInGame.setVolume(BGM_MAX_VOL * streamVolume,BGM_MAX_VOL * streamVolume);		
		}
		Log.d(TAG,"initBGInGame end");
		// Returns true whenever a player exists, even if it was already playing and its settings
		// were left unchanged.
		return mBGInGame != null;
	}
	public void playBGInGame()
    { 
		Log.d(TAG,"playBGInGame start");
		
		if(mBGInGame != null && mBGInGame.isPlaying() == false)
		{
			mBGInGame.start();
		}
		Log.d(TAG,"playBGInGame end");
    }   

    public void pauseBGInGame()
    { 
    	if(mBGInGame != null && mBGInGame.isPlaying())
        	mBGInGame.pause();    
    }    

    public void releaseBGInGame()
    {
    	if(mBGInGame != null)
    	{
    		mBGInGame.release();
    		// Nulling the player turns the later play, pause and stop calls into no-ops until
    		// loadSounds creates a new one.
    		mBGInGame = null;
    	}
    }

    public void stopBGInGame()
    { 
    	// Pauses and rewinds: a stopped MediaPlayer would need prepare before start could run again.
    	if(mBGInGame != null && mBGInGame.isPlaying()) {
        	mBGInGame.pause();
        	mBGInGame.seekTo(0);
    	}
    } 
}
