/*
 * Drives the main menu by tapping screen coordinates. It checks menuState, the options held in
 * saveData, the activity's requested orientation and the intents that links start. Every test
 * first reaches menu 1 with toMenu. open is used where a tap switches screens; plain tap is used
 * where it only changes a value or starts an intent.
 */
package com.galsaria.chronocash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;

import org.junit.Test;

/** The main menu, the options and the screens they open. */
public class MenuTest extends GameTest {
	/** Taps and lets the screen switch fade out and in. */
	void open(int x, int y) {
		tap(x, y);
		phone.tick(20);
	}

	@Test
	public void aTapOnTheMenuStartsARunWithTheIntro() {
		toMenu();
		// A start tap begins world 1 (gameMode) with three lives in state 55, which hands over to
		// play (43) within 600 ticks.
		open(142, 80);
		assertEquals(55, canvas.stageMode);
		assertEquals(1, canvas.gameMode);
		assertEquals(3, myCanvas.hero.lives);
		tickUntil(600, () -> canvas.stageMode == 43);
		assertEquals(43, canvas.stageMode);
	}

	@Test
	public void cornerButtonsOpenOptionsAndAchievements() {
		toMenu();
		// 10,155 opens options (3), 260,150 there returns to the menu (1), and 250,155 opens
		// achievements (5).
		open(10, 155);
		assertEquals(3, canvas.menuState);
		open(260, 150);
		assertEquals(1, canvas.menuState);
		open(250, 155);
		assertEquals(5, canvas.menuState);
	}

	@Test
	public void idleMenuFadesToHighScoresAndBack() {
		toMenu();
		// After 110 idle ticks the menu shows the high scores (2), and 180 more bring it back to
		// 1.
		phone.tick(110);
		assertEquals(2, canvas.menuState);
		phone.tick(180);
		assertEquals(1, canvas.menuState);
	}

	@Test
	public void backQuits() {
		toMenu();
		// Back on the main menu finishes the activity with no tick in between.
		press(KeyEvent.KEYCODE_BACK);
		assertTrue(phone.activity.isFinishing());
	}

	@Test
	public void levelSelectBarPicksTheWorld() {
		// The level bar answers only with levelSelectEnabled. Two taps at 196,8 reach level 3, one
		// at 156,8 goes back to 2, and the run then starts in world 2.
		canvas.levelSelectEnabled = true;
		toMenu();
		tap(196, 8);
		tap(196, 8);
		assertEquals(3, canvas.selectedLevel);
		tap(156, 8);
		assertEquals(2, canvas.selectedLevel);
		open(142, 80);
		assertEquals(2, canvas.gameMode);
	}

	@Test
	public void soundCyclesMusicEffectsSilent() {
		toMenu();
		open(10, 155);
		// Each tap at 130,40 moves one step: both on, music off, both off, both on again. The last
		// step restarts the music player.
		tap(130, 40);
		assertFalse(canvas.saveData.musicEnabled);
		assertTrue(canvas.saveData.sfxEnabled);
		tap(130, 40);
		assertFalse(canvas.saveData.sfxEnabled);
		tap(130, 40);
		assertTrue(canvas.saveData.musicEnabled && canvas.saveData.sfxEnabled);
		assertTrue(myCanvas.musicPlayer.isPlaying());
	}

	@Test
	public void arcadeModeTurnsThePhoneUpright() {
		toMenu();
		open(10, 155);
		// On, arcade mode requests portrait; off, it requests sensor landscape, not plain
		// landscape.
		tap(166, 40);
		assertTrue(canvas.saveData.arcadeModeEnabled);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, phone.activity.getRequestedOrientation());
		tap(166, 40);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, phone.activity.getRequestedOrientation());
	}

	@Test
	public void controlSettingsMoveTheButtonsWithinTheirRange() {
		toMenu();
		open(10, 155);
		// 94,76 in the options opens control settings (4). Runs of taps at 112,72 and 148,72 drive
		// buttonDistance to 64 and then to 0.
		open(94, 76);
		assertEquals(4, canvas.menuState);
		for (int i = 0; i < 8; i++)
			tap(112, 72);
		assertEquals(64, canvas.saveData.buttonDistance);
		for (int i = 0; i < 10; i++)
			tap(148, 72);
		assertEquals(0, canvas.saveData.buttonDistance);
	}

	@Test
	public void onlyUnlockedCharactersCanBeChosen() {
		toMenu();
		open(10, 155);
		// 94,40 opens character select (8). A tap at 110,36 moves the cursor to 1 but selects
		// character 1 only once characterUnlocked[1] is set.
		open(94, 40);
		assertEquals(8, canvas.menuState);
		tap(110, 36);
		assertEquals(1, canvas.cursor);
		assertEquals(0, canvas.saveData.currentCharacter);
		canvas.saveData.characterUnlocked[1] = true;
		tap(110, 36);
		assertEquals(1, canvas.saveData.currentCharacter);
		canvas.saveData.characterUnlocked[2] = true;
		canvas.cursor = 2;
		// With cursor 2, 142,112 opens a store page. The second tap fails to start it and must
		// leave the screen at 8.
		tap(142, 112);
		assertEquals("market://details?id=com.example.partnergame1", phone.nextStartedActivity().getDataString());
		// a phone without a store
		shadowOf(phone.activity.getApplication()).checkActivities(true);
		tap(142, 112);
		assertEquals(8, canvas.menuState);
	}

	@Test
	public void creditsAndLinksOpenTheirPages() {
		toMenu();
		open(10, 155);
		tap(105, 112);
		assertEquals("http://twitter.com/examplestudio", phone.nextStartedActivity().getDataString());
		tap(150, 112);
		assertEquals("http://facebook.com/examplestudio", phone.nextStartedActivity().getDataString());
		// 130,76 in the options opens credits (10). There, 170,48 starts exactly one page intent.
		open(130, 76);
		assertEquals(10, canvas.menuState);
		tap(170, 48);
		Intent page = phone.nextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://twitter.com/exampledeveloper", page.getDataString());
		assertNull(phone.nextStartedActivity());
	}

	@Test
	public void achievementsLeadToCollectedItems() {
		// A value of 100 counts as achieved for isAchieved(1). From achievements, 190,20 opens
		// collected items (11), and 150,48 picks item 2. One tick later tweetMessage names that
		// item.
		canvas.saveData.achievements[1] = 100;
		canvas.saveData.collectedItems[2] = true;
		toMenu();
		open(250, 155);
		assertTrue(canvas.saveData.isAchieved(1));
		tap(190, 20);
		assertEquals(11, canvas.menuState);
		tap(150, 48);
		assertEquals(2, canvas.cursor);
		phone.tick(1);
		assertTrue(canvas.tweetMessage.contains("Retro Ghost"));
	}
}
