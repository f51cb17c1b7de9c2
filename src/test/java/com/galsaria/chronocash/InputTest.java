/*
 * Drives the game's input paths end to end through the GameTest fixture. Hand-built touch events
 * are dispatched to the canvas view, key presses go through press and phone.key, the gamepad is
 * set up through ArcadeCanvas's static flags, and the activity controller pauses, saves and
 * resumes. Most tests step the loop with phone.tick. The idle test instead gives the view a
 * surface and waits on ticks and wall time, so it hands the surface back in finally. Static flags
 * a test changes are reset in finally so they don't carry into later tests.
 */
package com.galsaria.chronocash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.galsaria.game.ArcadeCanvas;
import com.galsaria.game.TouchHandlersTest;

import org.junit.Test;

/** Touch, keys, the gamepad, idling and the activity's lifecycle, through the game. */
public class InputTest extends GameTest {
	@Test
	public void twoFingersMoveAndJumpAtOnce() {
		startRun();
		clearEnemies();
		phone.tick(30);
		int x = myCanvas.hero.x, y = myCanvas.hero.y;
		canvas.dispatchTouchEvent(TouchHandlersTest.event(MotionEvent.ACTION_DOWN, 280, 420));
		// The action carries pointer index 1 in its index bits (8 is MotionEvent's pointer-index
		// shift), and the event lists both fingers with the first still at 280,420, so one finger
		// moves while the second jumps.
		canvas.dispatchTouchEvent(TouchHandlersTest.event(MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 280, 420, 600, 300));
		phone.tick(3);
		assertTrue(myCanvas.hero.x > x);
		assertTrue(myCanvas.hero.y < y);
		canvas.dispatchTouchEvent(TouchHandlersTest.event(MotionEvent.ACTION_UP, 280, 420));
	}

	@Test
	public void keysDriveTheMenus() {
		toMenu();
		// Left on the main menu opens menu state 3, the same state the options corner opens in
		// MenuTest.
		press(KeyEvent.KEYCODE_DPAD_LEFT);
		phone.tick(20);
		assertEquals(3, canvas.menuState);
		press(KeyEvent.KEYCODE_DPAD_RIGHT);
		press(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(1, canvas.cursor);
		// Center activates the entry under cursor 1, which turns music off like the tap at 130,40
		// in MenuTest.
		press(KeyEvent.KEYCODE_DPAD_CENTER);
		assertFalse(canvas.saveData.musicEnabled);
		// Back from state 3 returns to menu 1 instead of finishing the activity as it does on the
		// main menu.
		press(KeyEvent.KEYCODE_BACK);
		phone.tick(20);
		assertEquals(1, canvas.menuState);
		// Enter starts a run: 55 is the state a start tap reaches in MenuTest.
		press(KeyEvent.KEYCODE_ENTER);
		phone.tick(20);
		assertEquals(55, canvas.stageMode);
	}

	@Test
	public void nobodyTouchingForAWhilePausesNeitherMenusNorPlay() {
		phone.giveSurface();
		try {
			// From here the test waits with waitTicks and waitFor instead of stepping with tick.
			phone.waitTicks(300);
			assertEquals(42, canvas.stageMode);
			assertNotEquals(0, canvas.menuState);
			// Pressing only once fadeAlpha is 255 gives the key a fully faded-in menu.
			Phone.waitFor(() -> canvas.menuState == 1 && canvas.fadeAlpha == 255);
			phone.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);
			phone.waitTicks(3);
			phone.key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER);
			Phone.waitFor(() -> canvas.stageMode == 43);
			clearEnemies();
			// Six seconds with no input must leave play running, still in state 43.
			Phone.sleep(6000);
			phone.waitTicks(2);
			assertEquals(43, canvas.stageMode);
		} finally {
			phone.removeSurface();
		}
	}

	@Test
	public void aGamepadGetsItsHintOnceAndItsStatusOnPause() {
		// Both flags are set before the menu opens, so the game sees a paired pad from the start.
		ArcadeCanvas.controllerConnected = ArcadeCanvas.controllerPaired = true;
		try {
			toMenu();
			// With a pad, the first start tap opens menu state 12 before the run, and button A
			// then starts it (55).
			tap(142, 80);
			phone.tick(20);
			assertEquals(12, canvas.menuState);
			press(KeyEvent.KEYCODE_BUTTON_A);
			assertEquals(55, canvas.stageMode);
			tickUntil(600, () -> canvas.stageMode == 43);
			phone.tick(30);
			press(KeyEvent.KEYCODE_P);
			// The pixel is read on a frame count that is a multiple of 8, and read again 8 ticks
			// later after the pad drops, so both reads fall on the same phase.
			tickUntil(8, () -> ArcadeCanvas.frameCount % 8 == 0);
			int paired = myCanvas.backBuffer.getPixel(142, 6);
			ArcadeCanvas.controllerConnected = false;
			phone.tick(8);
			assertNotEquals(paired, myCanvas.backBuffer.getPixel(142, 6));
			// From the pause, 180,90 leaves the run, as in PlayTest.
			tap(180, 90);
			// The second start tap goes straight to 55, so state 12 is not shown again.
			tap(142, 80);
			phone.tick(20);
			assertEquals(55, canvas.stageMode);
		} finally {
			ArcadeCanvas.controllerConnected = ArcadeCanvas.controllerPaired = false;
		}
	}

	@Test
	public void pauseAndResumeOfTheActivity() {
		startRun();
		// Pausing the activity pauses the run (52) and writes the profile to the chronocash
		// preferences.
		phone.controller.pause();
		assertEquals(52, canvas.stageMode);
		assertFalse(canvas.getContext().getSharedPreferences("chronocash", 0).getAll().isEmpty());
		Bundle state = new Bundle();
		phone.controller.saveInstanceState(state);
		assertEquals(52, state.getInt("GameState"));
		assertTrue(state.containsKey("touchreleased"));
		// From the pause state, 180,90 leaves the run for state 42.
		tap(180, 90);
		assertEquals(42, canvas.stageMode);
		phone.controller.pause();
		assertFalse(myCanvas.musicPlayer.isPlaying());
		phone.controller.resume();
		assertTrue(myCanvas.musicPlayer.isPlaying());
	}
}
