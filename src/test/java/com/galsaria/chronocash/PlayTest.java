/*
 * Plays runs from the main menu by stepping the loop and reading or setting the game's state. That
 * state covers the hero's position, jumps and lives, the pool of actors whose behavior codes the
 * tests count and pick from, the level counters and back-buffer pixels. Each test starts its own
 * run with startRun. Statics such as ArcadeCanvas.random are swapped only inside try/finally, so
 * later tests see the real ones. One test drives Player alone on a tiny tile map.
 */
package com.galsaria.chronocash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.galsaria.game.ArcadeCanvas;

import java.util.Arrays;
import java.util.Random;

import org.junit.Test;

/** A run of play, from the main menu on. */
public class PlayTest extends GameTest {
	/**
	 * This is read once when the class loads, so the tests rely on the game keeping this same
	 * Player object across runs.
	 */
	static Player hero = myCanvas.hero;

	@Test
	public void keysMoveJumpAndDoubleJump() {
		startRun();
		phone.tick(30);
		int x = hero.x;
		phone.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
		phone.tick(5);
		phone.key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT);
		// Five ticks held right move the hero 15, three pixels a tick.
		assertEquals(x + 15, hero.x);
		int y = hero.y;
		// The first jump leaves one (jumpsLeft 1), the second in the air spends it, and the hero
		// lands within 60 ticks.
		press(KeyEvent.KEYCODE_DPAD_UP);
		assertTrue(hero.y < y);
		assertEquals(1, hero.jumpsLeft);
		press(KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(0, hero.jumpsLeft);
		tickUntil(60, () -> hero.grounded);
		assertTrue(hero.grounded);
	}

	@Test
	public void touchControlsMoveAndJump() {
		startRun();
		phone.tick(30);
		int x = hero.x;
		// Holding 100,140 moves right, 20,140 moves left, and a tap at 200,100 jumps.
		hold(100, 140);
		phone.tick(4);
		release(100, 140);
		assertTrue(hero.x > x);
		x = hero.x;
		hold(20, 140);
		release(20, 140);
		assertTrue(hero.x < x);
		int y = hero.y;
		tap(200, 100);
		assertTrue(hero.y < y);
	}

	@Test
	public void bagsPayAndTheTenThousandthPointGivesALife() {
		startRun();
		phone.tick(30);
		int bags = canvas.bagsLeft;
		// 9995 plus the bag's 10 gives 10005, which crosses 10000 and raises lives from 3 to 4.
		hero.score = 9995;
		collect(firstBag());
		assertEquals(bags - 1, canvas.bagsLeft);
		assertEquals(10005, hero.score);
		assertEquals(4, hero.lives);
		// taken out of order, a bag pays the single value and the level loses its bonus
		EnemyAi[] pool = myCanvas.actors;
		EnemyAi last = null;
		for (EnemyAi actor : pool)
			if (!actor.enabled && actor.behavior == 1) last = actor;
		collect(last);
		assertEquals(10006, hero.score);
		assertFalse(canvas.hasBonus);
	}

	@Test
	public void theCoinComesAfterAWhileAndPaysByItsValue() {
		startRun();
		clearEnemies();
		// The coin appears within 300 ticks. Placed on the hero, it is taken on the next tick,
		// paying 100, moving coinIndex to 2 and counting one drop.
		tickUntil(300, () -> canvas.coinPlaced);
		EnemyAi coin = null;
		for (EnemyAi actor : myCanvas.actors)
			if (!actor.enabled && actor.behavior == 9) coin = actor;
		int score = hero.score;
		coin.x = hero.x;
		coin.y = coin.groundY = hero.y;
		phone.tick(1);
		assertEquals(score + 100, hero.score);
		assertEquals(2, canvas.coinIndex);
		assertEquals(1, canvas.dropCount);
	}

	@Test
	public void aSpecialCoinIsPlacedOnlyOnce() {
		startRun();
		clearEnemies();
		Arrays.fill(canvas.unlockedFlags, true);
		Random random = ArcadeCanvas.random;
		// Every nextInt(64) returns 63, its top value, and other bounds draw normally. With all
		// unlockedFlags set, only one behavior-9 actor may appear.
		ArcadeCanvas.random = new Random() {
			@Override
			public int nextInt(int bound) {
				return bound == 64 ? 63 : super.nextInt(bound);
			}
		};
		try {
			tickUntil(300, () -> canvas.coinPlaced);
		} finally {
			// Restored even on failure, since random is static and later tests share it.
			ArcadeCanvas.random = random;
		}
		assertEquals(1, count(9));
	}

	@Test
	public void aFallAtTheRightEdgeOfTheBottomRowReadsNoTileOutsideTheRoom() {
		// The map is nine tiles, all 0, and x 14 sits at its right edge. The update must stay
		// inside the array and, finding no ground, leave grounded false.
		Player player = new Player();
		player.setPosition(0, 0);
		player.x = 14;
		player.update(new int[3 * 3], 3, 3, true);
		assertFalse(player.grounded);
	}

	@Test
	public void theFirstRoomAfterTheLastWorldAddsNoExtraEnemies() {
		startRun();
		// cycled plus state 51 makes the next tick build the room after the last world, which must
		// hold just two behavior-10 actors.
		canvas.cycled = true;
		canvas.stageMode = 51;
		phone.tick(1);
		assertEquals(2, count(10));
	}

	@Test
	public void theRisingFloorOfWorldFourCostsALifeAndTheHudShowsIt() {
		canvas.levelSelectEnabled = true;
		canvas.selectedLevel = 4;
		startRun();
		assertEquals(4, canvas.gameMode);
		phone.tick(2);
		// two spare lives: two icons, at x 2 and 11
		int background = myCanvas.backBuffer.getPixel(40, 20);
		assertNotEquals(background, myCanvas.backBuffer.getPixel(14, 20));
		tickUntil(400, () -> hero.dying);
		assertTrue(hero.dying);
		tickUntil(20, () -> !hero.dying);
		assertEquals(2, hero.lives);
		phone.tick(2);
		assertEquals(background, myCanvas.backBuffer.getPixel(14, 20));
	}

	@Test
	public void theCornerAndThePauseKeyPauseAndResumeGoesOn() {
		startRun();
		phone.tick(30);
		// 276,8 pauses (52), and 100,90 resumes to 43 with paused false and keys working again. P
		// pauses too, and 180,90 leaves the run (42).
		tap(276, 8);
		assertEquals(52, canvas.stageMode);
		phone.tick(5);
		tap(100, 90);
		assertEquals(43, canvas.stageMode);
		assertFalse(canvas.paused);
		int x = hero.x;
		press(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertTrue(hero.x > x);
		press(KeyEvent.KEYCODE_P);
		assertEquals(52, canvas.stageMode);
		tap(180, 90);
		assertEquals(42, canvas.stageMode);
	}

	@Test
	public void allBagsCompleteTheLevelAndTheLastLevelTheWorld() {
		startRun();
		clearEnemies();
		phone.tick(30);
		// Taking every bag completes the level: 500 is added, level 2 starts in play, and
		// collectedFlags[0] is set.
		for (EnemyAi bag; (bag = firstBag()) != null; )
			collect(bag);
		assertEquals(0, canvas.bagsLeft);
		int score = hero.score;
		tickUntil(200, () -> canvas.levelNumber == 2 && canvas.stageMode == 43);
		assertEquals(score + 500, hero.score);
		assertTrue(canvas.collectedFlags[0]);
		// Jumping to level 3 makes the next completion start world 2 at level 1, through the intro
		// (55) and then play.
		canvas.levelNumber = 3;
		clearEnemies();
		for (EnemyAi bag; (bag = firstBag()) != null; )
			collect(bag);
		tickUntil(200, () -> canvas.stageMode == 55);
		assertEquals(2, canvas.gameMode);
		assertEquals(1, canvas.levelNumber);
		tickUntil(600, () -> canvas.stageMode == 43);
		assertEquals(43, canvas.stageMode);
	}

	@Test
	public void everyIntroEndsInPlayInBothOrientations() {
		canvas.levelSelectEnabled = true;
		canvas.saveData.arcadeModeEnabled = true;
		for (int world = 1; world <= 5; world++) {
			canvas.selectedLevel = world;
			startRun();
			assertEquals(world, canvas.gameMode);
			assertEquals(20 * 30, canvas.tileMap.length);
			phone.tick(30);
			// P and then 180,90 end each run before the next startRun.
			press(KeyEvent.KEYCODE_P);
			tap(180, 90);
		}
		canvas.saveData.arcadeModeEnabled = false;
		canvas.selectedLevel = 5;
		startRun();
		assertEquals(30 * 20, canvas.tileMap.length);
	}

	@Test
	public void aTouchHeldThroughTheSkipPromptSkipsTheIntro() {
		toMenu();
		tap(142, 80);
		tickUntil(30, () -> canvas.stageMode == 55);
		// A touch held at 400,240 for 45 ticks through the prompt leaves the run past the intro,
		// in 51 or 43.
		phone.giveSurface();
		try {
			phone.touch(MotionEvent.ACTION_DOWN, 400, 240);
			phone.waitTicks(45);
			phone.touch(MotionEvent.ACTION_UP, 400, 240);
			assertTrue(canvas.stageMode == 51 || canvas.stageMode == 43);
		} finally {
			phone.removeSurface();
		}
	}

	@Test
	public void theUnlockIntroEndsOnCharacterSelect() {
		canvas.levelSelectEnabled = true;
		// Level 0 starts gameMode 99, which unlocks character 0 and ends on character select (8)
		// within 900 ticks.
		canvas.selectedLevel = 0;
		toMenu();
		tap(142, 80);
		tickUntil(30, () -> canvas.stageMode == 55);
		assertEquals(99, canvas.gameMode);
		assertTrue(canvas.saveData.characterUnlocked[0]);
		tickUntil(900, () -> canvas.menuState == 8);
		assertEquals(8, canvas.menuState);
	}

	@Test
	public void aLastDeathDuringTheRoomsCountdownStillEndsTheGame() {
		startRun();
		clearEnemies();
		phone.tick(30);
		hero.lives = 1;
		for (EnemyAi bag; (bag = firstBag()) != null; )
			collect(bag);
		phone.tick(5);
		hero.die();
		// Each tick checks that lives never go below zero, and the run must still end in 42.
		for (int i = 0; i < 200 && canvas.stageMode != 42; i++) {
			phone.tick(1);
			assertTrue(hero.lives >= 0);
		}
		assertEquals(42, canvas.stageMode);
	}

	@Test
	public void gameOverWithoutARecordEndsOnTheMenu() {
		startRun();
		// A game over with no record returns to menu 1 with the music playing.
		hero.lives = 1;
		hero.die();
		tickUntil(200, () -> canvas.stageMode == 42);
		assertEquals(1, canvas.menuState);
		assertTrue(myCanvas.musicPlayer.isPlaying());
	}
}
