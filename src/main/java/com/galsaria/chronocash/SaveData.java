/*
 * Keeps the player's profile in fields with first-launch defaults and copies them to and from a
 * named private SharedPreferences file. load reads each key with the field's current value as its
 * default, so keys never written keep the defaults. save writes every field back and commits.
 * Achievements go three to a world, and isWorldComplete checks the three of worldProgress.
 */
package com.galsaria.chronocash;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The player's profile: settings, high scores and progress, kept in the private preferences file
 * of the given name. Defaults are a first launch's.
 */
public final class SaveData {
	/**
	 * Five entries. load and save go by this array's length for highNames too, so both must stay
	 * the same length.
	 */
	int[] highScores = { 5000, 4000, 3000, 2000, 1000 };
	String[] highNames = { "CAS", "HJO", "TIM", "PIX", "ROB" };
	int[] lastNameIndex = { -1, -1, -1 };
	boolean sfxEnabled = true, musicEnabled = true;
	boolean arcadeModeEnabled;
	int controlScheme;
	int buttonDistance = 16;
	int currentCharacter;
	/**
	 * characterUnlocked, achievements and collectedItems are read and written in one loop bounded
	 * by achievements.length, so all three must keep that length.
	 */
	boolean[] characterUnlocked = new boolean[32];
	/** Progress of each achievement in percent; 100 is achieved. */
	int[] achievements = new int[32];
	boolean[] collectedItems = new boolean[32];
	/** The world whose three achievements are shown, from 1. */
	int worldProgress = 1;
	int worldUnlocked;
	boolean controllerHintShown, shareAwesome;
	boolean syncEnabled = true;

	public SaveData() {
		// Character 0 starts unlocked; load can still overwrite it with a stored value.
		characterUnlocked[0] = true;
	}

	/** Row of an achievement's description in its sheet: twelve rows a sheet. */
	static int getTableValue(int index) {
		// Example: index 14 gives row 2.
		return index % 12;
	}

	boolean isAchieved(int index) {
		// Progress above 100 counts as achieved too.
		return achievements[index] >= 100;
	}

	boolean isWorldComplete() {
		// World n owns achievements 3(n−1) to 3(n−1)+2, so worldProgress 2 checks 3, 4 and 5.
		int first = (worldProgress - 1) * 3;
		return isAchieved(first) && isAchieved(first + 1) && isAchieved(first + 2);
	}

	void advanceWorld() {
		worldProgress++;
	}

	public void load(Context context, String name) {
		SharedPreferences p = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		for (int i = 0; i < highScores.length; i++) {
			// Falling back to the field keeps the default above for any key never saved.
			highScores[i] = p.getInt("highScore" + i, highScores[i]);
			highNames[i] = p.getString("highName" + i, highNames[i]);
		}
		for (int i = 0; i < lastNameIndex.length; i++)
			lastNameIndex[i] = p.getInt("lastName" + i, lastNameIndex[i]);
		for (int i = 0; i < achievements.length; i++) {
			characterUnlocked[i] = p.getBoolean("character" + i, characterUnlocked[i]);
			achievements[i] = p.getInt("achievement" + i, achievements[i]);
			collectedItems[i] = p.getBoolean("item" + i, collectedItems[i]);
		}
		sfxEnabled = p.getBoolean("sfx", sfxEnabled);
		musicEnabled = p.getBoolean("music", musicEnabled);
		arcadeModeEnabled = p.getBoolean("arcadeMode", arcadeModeEnabled);
		controlScheme = p.getInt("controlScheme", controlScheme);
		buttonDistance = p.getInt("buttonDistance", buttonDistance);
		// The key "character" with no index holds the selected character; character0 to
		// character31 hold the unlock flags.
		currentCharacter = p.getInt("character", currentCharacter);
		worldProgress = p.getInt("worldProgress", worldProgress);
		worldUnlocked = p.getInt("worldUnlocked", worldUnlocked);
		controllerHintShown = p.getBoolean("controllerHint", controllerHintShown);
		shareAwesome = p.getBoolean("share", shareAwesome);
		syncEnabled = p.getBoolean("sync", syncEnabled);
	}

	public void save(Context context, String name) {
		SharedPreferences.Editor e = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
		for (int i = 0; i < highScores.length; i++) {
			e.putInt("highScore" + i, highScores[i]);
			e.putString("highName" + i, highNames[i]);
		}
		for (int i = 0; i < lastNameIndex.length; i++)
			e.putInt("lastName" + i, lastNameIndex[i]);
		for (int i = 0; i < achievements.length; i++) {
			e.putBoolean("character" + i, characterUnlocked[i]);
			e.putInt("achievement" + i, achievements[i]);
			e.putBoolean("item" + i, collectedItems[i]);
		}
		e.putBoolean("sfx", sfxEnabled);
		e.putBoolean("music", musicEnabled);
		e.putBoolean("arcadeMode", arcadeModeEnabled);
		e.putInt("controlScheme", controlScheme);
		e.putInt("buttonDistance", buttonDistance);
		e.putInt("character", currentCharacter);
		e.putInt("worldProgress", worldProgress);
		e.putInt("worldUnlocked", worldUnlocked);
		e.putBoolean("controllerHint", controllerHintShown);
		e.putBoolean("share", shareAwesome);
		e.putBoolean("sync", syncEnabled);
		// commit writes all the edits at once and returns only after the write, on the calling
		// thread.
		e.commit();
	}
}
