/*
 * Shows two checkboxes that mirror the "sound_disalbe" and "vibration_disalbe" flags in the
 * default SharedPreferences. onCreate first sets each box from its stored flag and only then
 * attaches the listeners, so restoring the boxes does not write anything back. After that, each
 * toggle commits the new value at once.
 */
package com.ellalor.game;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;

public class SettingScreen extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		
		final CheckBox checkBoxSound = (CheckBox) findViewById(R.id.disable_sound);
		final CheckBox checkBoxVibration = (CheckBox) findViewById(R.id.disable_vibration);
		
		// Get Preference
		SharedPreferences sharePrefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// These keys are not the sound_is_on key that the menu's sound button writes; the two are
		// stored independently.
		boolean soundDisabled =	sharePrefs.getBoolean("sound_disalbe", false);
		boolean vibrationDisabled = sharePrefs.getBoolean("vibration_disalbe", false);
		
		// A missing key reads as false, so on a first visit both boxes are unchecked.
		if (soundDisabled)
			checkBoxSound.setChecked(true);
		else
			checkBoxSound.setChecked(false);
		
		if (vibrationDisabled)
			checkBoxVibration.setChecked(true);
		else
			checkBoxVibration.setChecked(false);
		
		// In either branch the stored flag ends up equal to isChecked, and commit writes it
		// synchronously before the handler returns.
		checkBoxSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked){
					SharedPreferences sharePrefs = PreferenceManager
							.getDefaultSharedPreferences(getApplicationContext());
					final SharedPreferences.Editor editor = sharePrefs.edit();
					editor.putBoolean("sound_disalbe", true);
					editor.commit();
				} else {
					SharedPreferences sharePrefs = PreferenceManager
							.getDefaultSharedPreferences(getApplicationContext());
					final SharedPreferences.Editor editor = sharePrefs.edit();
					editor.putBoolean("sound_disalbe", false);
					editor.commit();
				}
			}
		});
		// Works the same way as the sound box but for the vibration flag only; the two keys are
		// written independently.
		checkBoxVibration.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {				
				if (isChecked){
					SharedPreferences sharePrefs = PreferenceManager
							.getDefaultSharedPreferences(getApplicationContext());
					final SharedPreferences.Editor editor = sharePrefs.edit();
					editor.putBoolean("vibration_disalbe", true);
					editor.commit();
				}
				else{
					SharedPreferences sharePrefs = PreferenceManager
							.getDefaultSharedPreferences(getApplicationContext());
					final SharedPreferences.Editor editor = sharePrefs.edit();
					editor.putBoolean("vibration_disalbe", false);
					editor.commit();
				}
			}
		});
	}
}
