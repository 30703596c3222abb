/*
 * Loads every clip through libGDX on the first getInstance, so the audio system must be ready by
 * then. The constructor lays the clips into one list whose positions match the public constants,
 * which play uses as indexes, while the playRandom methods pick from their own groups. Every play
 * method checks the sound setting at call time, so turning sound off takes effect at once.
 */
package pl.evrelia.jelly_feed;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;

import java.util.Collections;
import java.util.Random;
import java.util.Vector;

public class Sounds {

	public static final int SMACKING = 0;
	public static final int SLURPING = 1;
	public static final int CRUNCHING1 = 2;
	public static final int CRUNCHING2 = 3;
	public static final int CRUNCHING3 = 4;
	public static final int BURK = 5;
	public static final int FAIL = 6;
	public static final int SCREAM = 7;
	public static final int READY1 = 8;
	public static final int BOUNCE1 = 9;
	public static final int BOUNCE2 = 10;
	public static final int FAIL_ELECTRICITY = 11;

	Vector<Sound> sounds;

	Sound eatingSounds[] = {
			Gdx.audio.newSound(Gdx.files.internal("smacking.ogg")),
			Gdx.audio.newSound(Gdx.files.internal("slurp.ogg")),
			Gdx.audio.newSound(Gdx.files.internal("crunch1.ogg")),
			Gdx.audio.newSound(Gdx.files.internal("crunch2.ogg")),
			Gdx.audio.newSound(Gdx.files.internal("crunch3.ogg")) };

	Sound finishedSound = Gdx.audio.newSound(Gdx.files.internal("burk.ogg"));
	private static Sounds instance;
	Sound failSound = Gdx.audio.newSound(Gdx.files.internal("fail.ogg"));
	Sound dieSound = Gdx.audio.newSound(Gdx.files.internal("scream.ogg"));
	Sound readySounds[] = {
			Gdx.audio.newSound(Gdx.files.internal("ready.ogg")) };
	Sound bounceSounds[] = {
			Gdx.audio.newSound(Gdx.files.internal("boink1.ogg")),
			Gdx.audio.newSound(Gdx.files.internal("boink2.ogg")) };

	public static Sounds getInstance() {
		if (instance == null)
			instance = new Sounds();
		return instance;
	}

	Random random = new Random();

	// the order here matches the index constants above
	private Sounds() {
		sounds = new Vector<>();
		Collections.addAll(sounds, eatingSounds);
		sounds.add(finishedSound);
		sounds.add(failSound);
		sounds.add(dieSound);
		Collections.addAll(sounds, readySounds);
		Collections.addAll(sounds, bounceSounds);
		// Field initialisers run before this body wherever they are written, so
		// failElectricitySound is already loaded; it lands at index 11, FAIL_ELECTRICITY.
		sounds.add(failElectricitySound);
	}

	public void play(int sound) {
		if (Settings.getInstance().isSoundEnabled())
			sounds.get(sound).play();
	}

	public void playRandomEatingSound() {
		if (Settings.getInstance().isSoundEnabled())
			eatingSounds[random.nextInt(eatingSounds.length)].play();
	}

	public void playRandomReadySound() {
		// With a single ready clip, this always plays the same one.
		if (Settings.getInstance().isSoundEnabled())
			readySounds[random.nextInt(readySounds.length)].play();
	}

	public void playRandomBounceSound() {
		if (Settings.getInstance().isSoundEnabled())
			bounceSounds[random.nextInt(bounceSounds.length)].play();
	}

	Sound failElectricitySound = Gdx.audio.newSound(Gdx.files.internal("ready2.ogg"));
}
