/*
 * Base for the game tests. Before each test it clears the static key flags and launches a Phone
 * with no surface, so frames advance only through phone.tick on the test thread. The helpers step
 * the game to the menu or into play, turn back-buffer coordinates into touches, and reach into
 * myCanvas's static actor pool to find, place or free actors.
 */
package com.galsaria.chronocash;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.galsaria.game.ArcadeCanvas;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Launches the game on the phone Startup runs on; frames come one at a time. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
	Phone phone;
	myCanvas canvas;

	@Before
	public void launch() {
		// These flags are static on ArcadeCanvas and outlive each activity, so a key left held by
		// one test would carry into the next.
		ArcadeCanvas.leftHeld = ArcadeCanvas.rightHeld = ArcadeCanvas.upHeld = ArcadeCanvas.fireHeld = false;
		ArcadeCanvas.jumpHeld = ArcadeCanvas.actionHeld = ArcadeCanvas.pauseHeld = false;
		ArcadeCanvas.leftPending = ArcadeCanvas.rightPending = ArcadeCanvas.upPending = ArcadeCanvas.firePending = false;
		ArcadeCanvas.jumpPending = ArcadeCanvas.actionPending = ArcadeCanvas.pausePending = false;
		ArcadeCanvas.inputReady = true;
		phone = Phone.launch();
		canvas = phone.canvas;
	}

	/** Ticks until the main menu has faded in. */
	void toMenu() {
		// At most 400 ticks; stops early once stageMode is 42, menuState 1 and fadeAlpha 255.
		for (int i = 0; i < 400 && !(canvas.stageMode == 42 && canvas.menuState == 1 && canvas.fadeAlpha == 255); i++)
			phone.tick(1);
	}

	/** Ticks until the condition holds, at most n ticks. */
	void tickUntil(int n, java.util.function.BooleanSupplier condition) {
		for (int i = 0; i < n && !condition.getAsBoolean(); i++)
			phone.tick(1);
	}

	/** From the menu into play, past the intro cutscene. */
	void startRun() {
		toMenu();
		tap(142, 80);
		// tap(142, 80) lands at surface (401, 241); then at most 600 ticks until stageMode reaches
		// 43.
		tickUntil(600, () -> canvas.stageMode == 43);
	}

	/** A touch at back-buffer pixels, held for a tick. */
	void tap(int x, int y) {
		hold(x, y);
		release(x, y);
	}

	void hold(int x, int y) {
		// 284 back-buffer columns span the 800-pixel surface, and each row is three surface
		// pixels, matching tick's 800×480 surface: x 142 becomes 401 and y 80 becomes 241.
		phone.touch(MotionEvent.ACTION_DOWN, x * 800f / 284 + 1, y * 3f + 1);
		phone.tick(1);
	}

	void release(int x, int y) {
		phone.touch(MotionEvent.ACTION_UP, x * 800f / 284 + 1, y * 3f + 1);
		phone.tick(1);
	}

	/** The first live bag in the pool, or null. */
	static EnemyAi firstBag() {
		for (EnemyAi actor : myCanvas.actors)
			if (!actor.enabled && actor.behavior == 1) return actor;
		return null;
	}

	/** How many slots of the pool hold an actor of this behaviour. */
	static int count(int behavior) {
		int n = 0;
		for (EnemyAi actor : myCanvas.actors)
			if (!actor.enabled && actor.behavior == behavior) n++;
		return n;
	}

	/** Drops a bag onto the hero, who takes it on the next frame. */
	void collect(EnemyAi bag) {
		// Timer 0 and the hero's position, ground line included.
		bag.timer = 0;
		bag.x = myCanvas.hero.x;
		bag.y = bag.groundY = myCanvas.hero.y;
		phone.tick(1);
	}

	/** Frees the slots of everything but the bags. */
	static void clearEnemies() {
		for (EnemyAi actor : myCanvas.actors)
			if (actor.behavior != 1) actor.enabled = true;
	}

	/**
	 * A tick after the down and another after the up, so the game sees the key held for one frame
	 * and released on the next.
	 */
	void press(int keyCode) {
		phone.key(KeyEvent.ACTION_DOWN, keyCode);
		phone.tick(1);
		phone.key(KeyEvent.ACTION_UP, keyCode);
		phone.tick(1);
	}
}
