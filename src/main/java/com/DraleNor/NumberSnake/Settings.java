/*
 * Shows the preference screen from R.xml.settings and keeps background music in step with it.
 * Static getters read the music switch, hint switch and track choice from the default shared
 * preferences, falling back to music on, hints off and track 1. Change listeners start or stop
 * music when the switch flips, and play the chosen track while music is on. The continueMusic
 * flag, set by a first Back press and cleared in onResume, decides whether onPause pauses the
 * music.
 */
package com.DraleNor.NumberSnake;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

public class Settings extends PreferenceActivity {

	private static final String OPT_MUSIC = "music";
	private static final boolean OPT_MUSIC_DEF = true;
	private static final String OPT_MUSIC_CHOICE = "musicTrack";
	private static final int OPT_MUSIC_CHOICE_DEF = 1;
	private static final String OPT_HINTS = "hints";
	private static final boolean OPT_HINTS_DEF = false;
	private Boolean continueMusic = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
		
		Preference playMusic = findPreference(OPT_MUSIC);
		
		playMusic
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						// newValue is the proposed value before it is stored; returning true lets
						// it be saved.
						boolean val = (Boolean) newValue;
						if (val) {

							if (!Music.isPlaying()) {
								Music.play(Settings.this.getApplicationContext(),
										getMusicChoice(getApplicationContext()));
							}
						} else {
							Music.stop();
						}
						return true;
					}
				});
		
		Preference musicChoice = findPreference(OPT_MUSIC_CHOICE);
		musicChoice
		.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				// The list value arrives as a string: "2" plays R.raw.game and any other number
				// plays R.raw.main.
				int musicID = Integer.parseInt(newValue.toString());
				if (getMusic(Settings.this)) {
					if (musicID==2) {
							Music.play(Settings.this.getApplicationContext(),R.raw.game);						
						} else {
							Music.play(Settings.this.getApplicationContext(),R.raw.main);						
						}
				}
				return true;
			}
		});
		
		
	}
	public static boolean getMusic(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		return prefs.getBoolean(OPT_MUSIC, OPT_MUSIC_DEF); 
	}
	public static boolean getHints(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		return prefs.getBoolean(OPT_HINTS, OPT_HINTS_DEF); 
	}
	public static int getMusicChoice(Context context) {
		SharedPreferences prefs = PreferenceManager
		.getDefaultSharedPreferences(context);
		// Stays R.raw.main when the stored text is not a number, since the parse exception is
		// swallowed; "2" gives R.raw.game, the default "1" gives R.raw.main.
		int val = R.raw.main;
		try {
			String vals = prefs.getString(OPT_MUSIC_CHOICE, ""+OPT_MUSIC_CHOICE_DEF);
			if (Integer.parseInt(vals)==2) val = R.raw.game; else val = R.raw.main;
		} catch (Exception e) {
			
		}
		return val;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// Was it the "back" key?
		if (keyCode == KeyEvent.KEYCODE_BACK && msg.getRepeatCount() == 0) {

			// Leaving by Back makes onPause skip pausing, so the music keeps playing.
			continueMusic = true;
			
		} 
		return super.onKeyDown(keyCode, msg);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (!continueMusic)  Music.pause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Cleared so a later pause not caused by Back pauses the music.
		continueMusic = false;
		if (!Music.isPlaying()) {
			Music.play(getApplicationContext(),getMusicChoice(getApplicationContext()));
		}
	}
	
}
