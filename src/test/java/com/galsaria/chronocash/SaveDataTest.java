/*
 * Checks what the profile keeps across a full restart. gameOver ends a run with a chosen score by
 * killing the hero's last life. restart destroys the activity and launches again, so values read
 * afterwards come from storage. On a fresh launch the table's top four are 5000, 4000, 3000 and
 * 2000, as the assertions show.
 */
package com.galsaria.chronocash;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;

import com.heyzap.sdk.y;

import org.junit.Test;

/** What the profile keeps: high scores, options and progress, across launches. */
public class SaveDataTest extends GameTest {
	/** Ends a run with this score: the last life is lost. */
	void gameOver(int score) {
		startRun();
		clearEnemies();
		myCanvas.hero.score = score;
		myCanvas.hero.lives = 1;
		myCanvas.hero.die();
		tickUntil(200, () -> canvas.stageMode == 42);
		phone.tick(10);
	}

	void restart() {
		phone.controller.pause().stop().destroy();
		launch();
	}

	@Test
	public void aNewHighScoreTakesInitialsThatStayAfterARestart() {
		gameOver(6000);
		assertEquals(6, canvas.menuState);
		// y records "levelId score text", so the score 6000 is sent with the text "6000 points".
		assertTrue(y.submitted.contains("uo 6000 6000 points"));
		// Three letter taps and a confirm enter the initials. lastNameIndex then holds the chosen
		// letters' indexes, {1, 14, 1}.
		tap(85, 55);
		tap(185, 75);
		tap(85, 55);
		tap(125, 115);
		phone.tick(20);
		assertEquals(2, canvas.menuState);
		restart();
		assertEquals(6000, canvas.saveData.highScores[0]);
		assertEquals("BOB", canvas.saveData.highNames[0]);
		assertEquals(5000, canvas.saveData.highScores[1]);
		assertArrayEquals(new int[] { 1, 14, 1 }, canvas.saveData.lastNameIndex);
	}

	@Test
	public void aScoreEntersAboveItsTieAndTheLastIsDropped() {
		// 3000 is placed above the 3000 already there, at index 2 (highlightIndex). The old entry
		// moves to 3 and the last score is dropped. After a restart, 900 makes no entry and ends
		// on menu 1.
		gameOver(3000);
		assertEquals(6, canvas.menuState);
		assertArrayEquals(new int[] { 5000, 4000, 3000, 3000, 2000 }, canvas.saveData.highScores);
		assertEquals(2, canvas.highlightIndex);
		assertEquals("TIM", canvas.saveData.highNames[3]);
		restart();
		gameOver(900);
		assertEquals(1, canvas.menuState);
	}

	@Test
	public void optionsStayAfterARestartAndSetTheOrientation() {
		toMenu();
		tap(10, 155);
		phone.tick(20);
		// Music goes off and arcade mode on, then the menu is left before restarting. The loaded
		// profile requests portrait again.
		tap(130, 40);
		tap(166, 40);
		tap(260, 150);
		phone.tick(20);
		restart();
		assertTrue(canvas.saveData.arcadeModeEnabled);
		assertTrue(!canvas.saveData.musicEnabled && canvas.saveData.sfxEnabled);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, phone.activity.getRequestedOrientation());
	}

	@Test
	public void achievementsOfTheWorldStayEarnedAndCompleteIt() {
		// With achievements 1 and 2 preset, completing level 1 earns achievement 0, which
		// completes the world. After the game over, state 7 shows and worldProgress reaches 2.
		canvas.saveData.achievements[1] = 100;
		canvas.saveData.achievements[2] = 100;
		startRun();
		clearEnemies();
		phone.tick(30);
		for (EnemyAi bag; (bag = firstBag()) != null; )
			collect(bag);
		tickUntil(200, () -> canvas.levelNumber == 2);
		assertTrue(canvas.saveData.isAchieved(0));
		assertTrue(canvas.saveData.isWorldComplete());
		myCanvas.hero.lives = 1;
		myCanvas.hero.die();
		tickUntil(200, () -> canvas.menuState == 7);
		tickUntil(400, () -> canvas.saveData.worldProgress == 2);
		assertEquals(2, canvas.saveData.worldProgress);
		restart();
		assertTrue(canvas.saveData.isAchieved(0));
	}
}
