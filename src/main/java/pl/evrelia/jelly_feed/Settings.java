/*
 * Holds the game's settings as one process-wide instance backed by the libGDX preferences store
 * "prefs". Each flag and the level number sit in a boxed field where null means not yet read. A
 * getter loads the value once with a default, and a setter updates the field, writes the key and
 * flushes at once. Level lock flags are read straight from the store on every call.
 */
package pl.evrelia.jelly_feed;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

public class Settings {

	private static Settings instance;

	private Settings() {
	}

	public static Settings getInstance() {
		if (instance == null)
			instance = new Settings();
		return instance;
	}

	private Boolean exitRight;
	/**
	 * These initialisers run while the fields are still null, so both values come from the store;
	 * Gdx.app must exist before getInstance.
	 */
	private Boolean soundEnabled = isSoundEnabled();
	private Boolean userRated;
	private Integer levelIndex = getLevelIndex();

	private static Preferences getPreferences() {
		return Gdx.app.getPreferences("prefs");
	}

	public final void setExitRight(boolean bool) {
		exitRight = bool;
		getPreferences().putBoolean("EXIT_RIGHT", bool).flush();
	}

	public boolean isExitRight() {
		if (exitRight != null)
			return exitRight;
		exitRight = getPreferences().getBoolean("EXIT_RIGHT", true);
		return exitRight;
	}

	public final void setSoundEnabled(boolean bool) {
		soundEnabled = bool;
		getPreferences().putBoolean("SOUND", bool).flush();
	}

	public boolean isSoundEnabled() {
		if (soundEnabled != null)
			return soundEnabled;
		soundEnabled = getPreferences().getBoolean("SOUND", true);
		return soundEnabled;
	}

	public final void setHasUserRated(boolean bool) {
		userRated = bool;
		getPreferences().putBoolean("RATED", bool).flush();
	}

	public boolean hasUserRated() {
		if (userRated != null)
			return userRated;
		userRated = getPreferences().getBoolean("RATED", false);
		return userRated;
	}

	public final void setLevelIndex(int index) {
		System.out.println("setLevelIndex " + index);
		levelIndex = index;
		getPreferences().putInteger("LEVEL", index).flush();
	}

	public int getLevelIndex() {
		if (levelIndex != null) {
			System.out.println("getLevelIndex " + levelIndex);
			return levelIndex;
		}
		levelIndex = getPreferences().getInteger("LEVEL", 0);
		System.out.println("getLevelIndex " + levelIndex);
		return levelIndex;
	}

	public final void setLevelLocked(int index, boolean bool) {
		System.out.println("setLevelLocked " + index + " " + bool);
		// Keys are "LEVEL" plus the index, so level 3 uses "LEVEL3", apart from the plain "LEVEL"
		// key of the current level.
		getPreferences().putBoolean("LEVEL" + index, bool).flush();
	}

	public boolean isLevelLocked(int index) {
		// Levels never written count as locked.
		return getPreferences().getBoolean("LEVEL" + index, true);
	}

}
