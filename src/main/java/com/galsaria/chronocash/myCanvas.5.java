package com.galsaria.chronocash;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Region;
import android.net.Uri;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.galsaria.game.ArcadeCanvas;
import com.galsaria.music.MusicPlayer;

/**
 * Game surface driven one frame at a time by onTick, which switches on stageMode. All drawing goes
 * into backBuffer through drawCanvas2, and the result is scaled onto the surface at the end of
 * each tick.
 */
public class myCanvas extends ArcadeCanvas implements SurfaceHolder.Callback {
	/**
	 * Shared layout cursor for every draw and hit test. A value is meaningful only until the next
	 * step sets it.
	 */
	static int scratchX;
	static int scratchY;
	static int screenWidth;
	static int screenHeight;
	static boolean drewDigit;
	public static MusicPlayer gameEngine;
	static Bitmap splashBitmap;
	static Bitmap[] sprites;
	static Bitmap backBuffer;
	static Canvas drawCanvas2;
	static Handler uiHandler = new Handler();
	static Player hero = new Player();
	/**
	 * Fixed pool of 256 actor slots. spawnActor returns an index into it.
	 */
	static Actor[] actors = new Actor[256];
	static Rect destRect = new Rect();
	static Rect srcRect = new Rect();
	static Matrix scaleMatrix = new Matrix();
	public static int sfxClick = 5;
	public static int sfxCoin = 17;
	public static int sfxCoin2 = 27;
	int levelTimer;
	int levelProgress;
	int checkpoint;
	int frameCount2;
	int energy;
	int energyDrain;
	int waterLevel;
	int coinIndex;
	boolean cycled;
	boolean moving;
	boolean firstFrame;
	boolean ended;
	boolean dead;
	boolean hitThree;
	int stepCount;
	boolean bonusCollected;
	int reelX2;
	int flashTime;
	int animFrame;
	int delayTime;
	int reelDelay;
	int animSpeed;
	boolean achievementsDone;
	/**
	 * On name entry this counts the initials entered; on the results screen it holds the world's
	 * first achievement index.
	 */
	int hudAlpha;
	boolean confirmFlag;
	int cutscene;
	int cutsceneStep;
	int cutsceneDelay;
	boolean showSkip;
	/**
	 * The current menu screen. While paused it is reused as a tick counter.
	 */
	int menuState;
	/**
	 * -1 means no change is pending. A screen sets it together with alpha 0 to fade out and
	 * switch.
	 */
	int lastState;
	int idleTimer;
	int visibleRows;
	int pageStart;
	int rowIndex;
	/**
	 * -1 means nothing is selected by keys.
	 */
	int cursor;
	float scrollVelocity;
	/**
	 * reelX1, reelX2 and flashTime are the x positions of the three result rows, and animSpeed is
	 * their target. animFrame, delayTime and reelDelay are the per-row speeds.
	 */
	int reelX1;
	public int loopSound;
	/**
	 * Also holds the text passed to shareTweet.
	 */
	String levelName;
	Bitmap powerBitmap;
	int[] tileMap;
	/**
	 * fadeAlpha is the alpha currently drawn; alpha is the value it moves toward.
	 */
	int fadeAlpha;
	int alpha;
	int pauseSlide;
	int menuTimer;
	int gameMode;
	int stage;
	int subStage;
	int scrollX;
	int scrollY;
	int scrollSpeed;
	int cameraX;
	int cameraY;
	final Handler handler = new Handler();
	final Runnable exitTask = new AppRaterTask(this);
	int mapWidth = 20;
	int mapHeight = 15;
	boolean levelSelectEnabled = false;
	boolean unlockAll = false;
	/**
	 * Range 0..5. Value 0 opens level select instead of picking a level.
	 */
	int selectedLevel = 1;
	boolean[] unlockedFlags = new boolean[32];
	int[] counters = new int[8];
	boolean[] achievedFlags = new boolean[32];
	/**
	 * Six digits filled by splitDigits for score and number drawing.
	 */
	int[] digitBuf = new int[6];
	/**
	 * Initial slots for name entry; -1 marks an empty slot.
	 */
	int[] equipped;
	boolean[] collectedFlags;
	public AlertDialog dialog;
	Runnable dialogAction;
	int fadeStep;
	boolean fadeDone;
	int fadeAlphaIn;
	int logoOffset;
	int scrollOffset;
	SaveData saveData;
	int highlightIndex;

	/**
	 * One frame: maps touch input, runs the stageMode state machine, then draws the panel and
	 * scales the back buffer. stageMode 41 is the splash, 42 the menus, 51 level start, 52 pause
	 * and 55 the intro cutscene.
	 */
	@Override
	public final void onTick() {
		// -1 marks "no touch this tick". Hit tests written as > 0 reject it.
		lastTouchY = lastTouchX = -1;
		if (pointerSlotA[0] > 0 && pointerSlotB[0] > 0) {
			// Maps the raw pointer from surface pixels to back-buffer pixels, which works out to y
			// * screenHeight / surfaceHeight. A 640-pixel-high surface with a 160-pixel buffer
			// turns a touch at 320 into 80. Both pointer slots must be positive, so a touch
			// exactly on row or column 0 is ignored.
			lastTouchY = ((float) screenHeight / 100) * (100 / (float) surfaceHeight * (float) pointerSlotB[0]);
			lastTouchX = ((float) screenWidth / 100) * (100 / (float) surfaceWidth * (float) pointerSlotA[0]);
		}
		// The label lets each menu screen leave both switches at once with "break frame". Every
		// menu case must end that way or return. Falling out of the inner switch runs straight
		// into case 51 and reloads the level.
		frame: switch (stageMode) {
		case 40:
			onUpdate();
			break;
		case 41:
			paint.setARGB(255, 255, 255, 255);
			drawCanvas.drawPaint(paint);
			paint.setAlpha(fadeAlphaIn);
			// fadeAlphaIn rises 0x20 per tick and clamps at 0xff: 0, 32, ... 224, then 255.
			if (!fadeDone || fadeAlphaIn < 0xff) {
				fadeAlphaIn += 0x20;
				if (fadeAlphaIn > 0xff) {
					fadeAlphaIn = 0xff;
				}
			}
			if (!fadeDone) {
				// fadeStep is the source x of a 16-pixel animation cell. It steps through 16 ...
				// 80, and on reaching 96 wraps to 0 and sets fadeDone. The strip plays once
				// through six cells, then rests on the first.
				fadeStep += 16;
				if (fadeStep == 96) {
					fadeStep = 0;
					fadeDone = true;
				}
			}
			// Bounce: scrollOffset is the downward speed, growing by 1 per tick up to 6. When the
			// logo reaches offset 0 it is pinned there and the speed is reversed and halved, so 6
			// becomes -3. Each bounce is lower than the last.
			if (scrollOffset < 6) {
				scrollOffset++;
			}
			logoOffset += scrollOffset;
			if (logoOffset >= 0) {
				logoOffset = 0;
				scrollOffset = -(scrollOffset >> 1);
			}
			scratchX = (surfaceWidth >> 1) - 72;
			scratchY = (surfaceHeight >> 1) - 96 + logoOffset;
			// A 16x16 source cell is drawn into 144x144, a 9x scale. The caption below draws
			// 122x26 into 244x52, a 2x scale.
			destRect.set(scratchX, scratchY, scratchX + 144, scratchY + 144);
			srcRect.set(fadeStep, 0, fadeStep + 16, 16);
			drawCanvas.drawBitmap(splashBitmap, srcRect, destRect, paint);
			scratchX = (surfaceWidth >> 1) - 122;
			scratchY = (surfaceHeight >> 1) + 60;
			destRect.set(scratchX, scratchY, scratchX + 244, scratchY + 52);
			srcRect.set(0, 16, 122, 42);
			drawCanvas.drawBitmap(splashBitmap, srcRect, destRect, paint);
			// After this point stageMode must no longer be 41. splashBitmap is recycled below, and
			// drawing a recycled Bitmap throws.
			if (frameCount > 48 && fadeDone) {
				hero.reset();
				fadeAlpha = 0;
				alpha = 255;
				gotoMenu(true);
				splashBitmap.recycle();
				handler.post(exitTask);
			}
			break;
		case 42:
			// fade towards the target alpha, switch to the next screen once faded out
			if (fadeAlpha < alpha) {
				// In steps of 32, a fade from 0 reaches 255 in 8 ticks; the last step clamps 256
				// down to 255.
				fadeAlpha += 32;
				if (fadeAlpha >= alpha) {
					fadeAlpha = alpha;
				}
			} else if (fadeAlpha > alpha) {
				// A fade-out always ends at 0 rather than at the target. Only on the tick it lands
				// is the screen waiting in lastState applied.
				fadeAlpha -= 32;
				if (fadeAlpha <= alpha) {
					fadeAlpha = 0;
					switch (lastState) {
					case 1:
						if (!gameEngine.isPlaying()) {
							releaseSound();
						}
						idleTimer = 0;
						menuState = lastState;
						alpha = 255;
						// Returning to the main menu is where settings and progress are saved
						// under the "chronocash" name.
						saveData.save(this.getContext(), "chronocash");
						break;
					case 2:
						idleTimer = 0;
						menuState = lastState;
						alpha = 255;
						break;
					case 3:
						idleTimer = 0;
						menuState = lastState;
						cursor = -1;
						alpha = 0xff;
						break;
					case 4:
						menuState = lastState;
						cursor = -1;
						alpha = 255;
						break;
					case 5:
						idleTimer = 0;
						menuState = lastState;
						alpha = 255;
						// Rows are 21 pixels tall below a 62-pixel header. A 240-pixel-high screen
						// gives (240 - 62) / 21 = 8 rows.
						visibleRows = (screenHeight - 62) / 21;
						pageStart = 0;
						rowIndex = 0;
						scrollVelocity = -1;
						break;
					case 6:
						menuState = 6;
						alpha = 255;
						hudAlpha = 0;
						// Loads the saved initials into the entry slots. hudAlpha ends up as the
						// number of filled slots. Name entry then uses it as the next slot to
						// write, so filled slots are expected to come first.
						for (int i = equipped.length - 1; i >= 0; i--) {
							equipped[i] = saveData.lastNameIndex[i];
							if (equipped[i] >= 0) {
								hudAlpha++;
							}
						}
						confirmFlag = false;
						cursor = -1;
						break;
					case 7:
						initLayout();
						menuState = 7;
						alpha = 255;
						break;
					case 8:
						frameCount2 = 0;
						cursor = saveData.currentCharacter;
						loadPlayerSprite(cursor);
						menuState = lastState;
						alpha = 0xff;
						break;
					case 9:
						startLevelSelect();
						break;
					case 10:
						menuState = lastState;
						cursor = -1;
						alpha = 255;
						break;
					case 51:
						stopMusic();
						coinIndex = 1;
						stepCount = 0;
						clearKeys();
						// Counting down from 0x20 with a pre-decrement visits 31 to 0, covering
						// all 32 entries of each flag array.
						for (int i = 0x20; --i >= 0; ) {
							achievedFlags[i] = false;
						}
						for (int i = 0x20; --i >= 0; ) {
							unlockedFlags[i] = false;
						}
						bonusCollected = false;
						hero.reset();
						cycled = false;
						for (int i = counters.length; --i >= 0; ) {
							counters[i] = 0x00;
						}
						stage = 1;
						subStage = 1;
						ended = false;
						dead = false;
						hitThree = false;

						stageMode = 43;
						// Level select value 0 is not a level. Only values 1 to 5 override
						// gameMode.
						if (levelSelectEnabled && selectedLevel > 0) {
							gameMode = selectedLevel;
						}

						loadPlayerSprite(this.saveData.currentCharacter);

						// The hint is shown once per save: the flag is set now, and the break
						// skips startLevel. Menu 12 calls startLevel when a button is pressed. The
						// break leaves only the lastState switch, so lastState still resets and
						// the tick returns.
						if (controllerConnected && !this.saveData.controllerHintShown) {
							stageMode = 42;
							menuState = 12;
							fadeAlpha = 0;
							alpha = 0xff;
							this.saveData.controllerHintShown = true;
							break;
						}
						startLevel();
						break;
					// Any lastState that is not a menu screen is taken as a stageMode to enter.
					// This is how a menu hands control to the rest of the game.
					default:
						idleTimer = 0;
						stageMode = lastState;
						break;
					}
					// lastState goes back to -1 and the tick returns early. The tick that switches
					// screens therefore skips drawPanel, the banner and the back-buffer blit. The
					// new screen is first drawn on the next tick, at fadeAlpha 0.
					lastState = -1;
					return;
				}
			}
			paint.setARGB(0xff, 0, 0, 0);
			drawCanvas2.drawPaint(paint);
			switch (menuState) {

			// Main Menu
			case 1:
				paint.setAlpha(fadeAlpha);

				scratchY = 0;
				scratchX = 0;

				// In arcade (portrait) layout the logo is drawn at the origin. Otherwise its left
				// edge sits 142 pixels left of centre.
				if (this.saveData.arcadeModeEnabled) {
					scratchY = 0;
				} else {
					scratchX = (screenWidth >> 1) - 142;
				}

				drawCanvas2.drawBitmap(sprites[29], scratchX, scratchY, paint);

				paint.setAlpha(fadeAlpha >> 1);
				scratchX = (screenWidth >> 1) - 59;
				if (this.saveData.arcadeModeEnabled) {
					scratchY = screenHeight - 24;
				} else {
					scratchY = screenHeight - 16;
				}
				destRect.set(scratchX, scratchY, scratchX + 118, scratchY + 12);
				srcRect.set(0, 27, 118, 39);
				drawCanvas2.drawBitmap(sprites[5], srcRect, destRect, paint);
				paint.setAlpha(fadeAlpha);
				// Blinks on a 24-tick period, visible for the first 12 ticks.
				if (frameCount % 24 < 12) {
					scratchX = (screenWidth >> 1) - 45;
					if (this.saveData.arcadeModeEnabled) {
						scratchY = screenHeight - 46;
					} else {
						scratchY = screenHeight - 38;
					}
					destRect.set(scratchX, scratchY, scratchX + 90, scratchY + 8);
					srcRect.set(0, 39, 90, 47);
					drawCanvas2.drawBitmap(sprites[5], srcRect, destRect, paint);
				}

				if (levelSelectEnabled) {
					paint.setARGB(0x78, 0, 0, 0);
					// The clip is replaced for the bar and then restored to the whole screen.
					// Leaving it narrowed would clip every later draw on this canvas.
					drawCanvas2.clipRect(0, 0, screenWidth, 20, Region.Op.REPLACE);
					drawCanvas2.drawPaint(paint);
					drawCanvas2.clipRect(0, 0, screenWidth, screenHeight, Region.Op.REPLACE);
					paint.setAlpha(0xff);

					scratchX = (screenWidth >> 1) - 30;
					scratchY = 4;
					destRect.set(scratchX, scratchY, scratchX + 19, scratchY + 5);
					srcRect.set(131, 0, 150, 5);
					drawCanvas2.drawBitmap(sprites[5], srcRect, destRect, paint);
					scratchX = (screenWidth >> 1) + 10;
					destRect.set(scratchX, scratchY, scratchX + 8, scratchY + 8);
					srcRect.set(126, 57, 0x86, 65);
					drawCanvas2.drawBitmap(sprites[5], srcRect, destRect, paint);
					// The 8-pixel arrow accepts touches in a 16-pixel square, with 4 pixels of
					// slack on each side.
					if (inputReady && lastTouchX >= (scratchX - 4) && lastTouchY >= (scratchY - 4) && lastTouchX <= (scratchX + 12) && lastTouchY <= (scratchY + 12)) {
						inputReady = false;
						if (selectedLevel > 0) {
							selectedLevel--;
						}
						playSound(sfxClick);
						idleTimer = 0;
					}

					scratchX += 20;
					destRect.set(scratchX, scratchY - 2, scratchX + 7, scratchY + 6);
					// Digit glyphs are 7 pixels wide in the row starting at y 0x41 (65), so value
					// 3 samples x 21 to 28.
					srcRect.set(selectedLevel * 7, 0x41, (selectedLevel * 7) + 7, 0x49);
					drawCanvas2.drawBitmap(sprites[5], srcRect, destRect, paint);

					scratchX += 20;
					destRect.set(scratchX, scratchY, scratchX + 8, scratchY + 8);
					srcRect.set(117, 57, 125, 65);
					drawCanvas2.drawBitmap(sprites[5], srcRect, destRect, paint);
					if (inputReady && lastTouchX >= (scratchX - 4) && lastTouchY >= (scratchY - 4) && lastTouchX <= (scratchX + 12) && lastTouchY <= (scratchY + 12)) {
						inputReady = false;
						if (selectedLevel < 5) {
							selectedLevel++;
						}
						playSound(sfxClick);
						idleTimer = 0;
					}
				}

				scratchX = 1;
				scratchY = (screenHeight - 6);
				destRect.set(scratchX, scratchY, scratchX + 27, scratchY + 5);
				srcRect.set(0, 47, 27, 52);
				paint.setAlpha(fadeAlpha);

				drawCanvas2.drawBitmap(sprites[5], srcRect, destRect, paint);
				// && binds tighter than ||, so this fires on a touch in the bottom-left corner or
				// on a fresh left press. A key sets its pending flag instead of clearing
				// inputReady, so a held key acts only once.
				if (inputReady && lastTouchX >= scratchX && lastTouchY >= (screenHeight - 16) && lastTouchX <= (scratchX + 32) || leftHeld && !leftPending) {
					if (leftHeld) {
						leftPending = true;
					} else {
						inputReady = false;
					}
					playSound(sfxClick);
					lastState = 3;
					alpha = 0;
				}

				scratchX = screenWidth - 40;
				scratchY = (screenHeight - 6);
				destRect.set(scratchX, scratchY, (scratchX + 39), (scratchY + 5));
				srcRect.set(46, 47, 85, 52);
				drawCanvas2.drawBitmap(sprites[5], srcRect, destRect, paint);
				if (inputReady && lastTouchX >= scratchX && lastTouchY >= (screenHeight - 16) && lastTouchX <= scratchX + 32 || rightHeld && !rightPending) {
					if (rightHeld) {
						rightPending = true;
					} else {
						inputReady = false;
					}
					playSound(sfxClick);
					lastState = 5;
					alpha = 0;
				}

				// After 100 idle ticks the menu fades to the high-score table, which returns here
				// after 166 ticks of its own.
				idleTimer++;
				if (idleTimer > 99) {
					alpha = 0;
					lastState = 2;
					idleTimer = 0;
				}
				paint.setAlpha(255);

				// A touch anywhere outside the top and bottom 32-pixel bands starts a game, as do
				// fire and select. Those bands hold the level select bar and the corner buttons.
				if (inputReady && lastTouchX > 0 && lastTouchY > 32 && lastTouchY < (screenHeight - 32) || fireHeld && !firePending || selectHeld && !selectPending) {
					if (fireHeld) {
						firePending = true;
					} else if (selectHeld) {
						selectPending = true;
					} else {
						inputReady = false;
					}

					playSound(sfxClick);
					gameMode = 1;
					alpha = 0;
					lastState = 51;

					// Level select value 0 sets achievement flag 0 and goes to the level select
					// screen (state 9) instead of starting a run.
					if (levelSelectEnabled && selectedLevel == 0) {
						achievedFlags[0] = true;
						lastState = 9;
					}
				}

				// Jump acts as "back" on the main menu and quits. The return skips the rest of the
				// frame.
				if (jumpHeld && !jumpPending) {
					jumpPending = true;
					quitGame();
					return;
				}
				break frame;

			// High scores
			case 2:
				paint.setAlpha(fadeAlpha);
				scratchX = 142 - (screenWidth >> 1);
				if (scratchX < 0) {
					scratchX = 0;
				}
				scratchY = 0;
				destRect.set(0, 0, screenWidth, screenHeight);
				srcRect.set(0, 0, screenWidth, screenHeight);
				drawCanvas2.drawBitmap(sprites[30], srcRect, destRect, paint);

				scratchX = (screenWidth >> 1) - 30;
				scratchY = 24;
				destRect.set(scratchX, scratchY, scratchX + 59, scratchY + 8);
				srcRect.set(23, 98, 82, 106);
				drawCanvas2.drawBitmap(sprites[5], srcRect, destRect, paint);
				scratchY = 42;
				for (int i = 0; i < 5; i++) {
					// highlightIndex marks one row that blinks on a 24-tick cycle. At -1, as set
					// at level start, every row stays steady.
					if (i != this.highlightIndex || frameCount % 24 < 12) {

						scratchX = (screenWidth >> 1) - 64;
						destRect.set(scratchX, scratchY, scratchX + 7, scratchY + 8);
						srcRect.set((i + 1) * 7, 65, ((i + 1) * 7) + 7, 0x49);
						drawCanvas2.drawBitmap(sprites[5], srcRect, destRect, paint);
						scratchX += 8;

						// Each rank has its own suffix glyphs from sprites[26]. The first uses a
						// single 14-pixel glyph; the others use two 7-pixel glyphs.
						if (i == 0) {
							destRect.set(scratchX, scratchY, scratchX + 14, scratchY + 8);
							srcRect.set(126, 0x00, (126 + 14), 8);
							drawCanvas2.drawBitmap(sprites[26], srcRect, destRect, paint);
							scratchX += 14;
						} else if (i == 1) {
							destRect.set(scratchX, scratchY, scratchX + 7, scratchY + 8);
							srcRect.set(91, 0, 98, 8);
							drawCanvas2.drawBitmap(sprites[26], srcRect, destRect, paint);
							scratchX += 7;

							destRect.set(scratchX, scratchY, scratchX + 7, scratchY + 8);
							srcRect.set(21, 0, 28, 8);
							drawCanvas2.drawBitmap(sprites[26], srcRect, destRect, paint);
							scratchX += 7;
						} else if (i == 2) {
							destRect.set(scratchX, scratchY, scratchX + 7, scratchY + 8);
							srcRect.set(119, 0, 126, 8);
							drawCanvas2.drawBitmap(sprites[26], srcRect, destRect, paint);
							scratchX += 7;

							destRect.set(scratchX, scratchY, scratchX + 7, scratchY + 8);
							srcRect.set(21, 0, 28, 8);
							drawCanvas2.drawBitmap(sprites[26], srcRect, destRect, paint);
							scratchX += 7;
						} else {
							destRect.set(scratchX, scratchY, scratchX + 7, scratchY + 8);
							srcRect.set(133, 0, 140, 8);
							drawCanvas2.drawBitmap(sprites[26], srcRect, destRect, paint);
							scratchX += 7;

							destRect.set(scratchX, scratchY, scratchX + 7, scratchY + 8);
							srcRect.set(49, 0, 56, 8);
							drawCanvas2.drawBitmap(sprites[26], srcRect, destRect, paint);
							scratchX += 7;
						}

						scratchX += 12;

						// Scores are drawn as six fixed digits with leading zeros, so digitBuf
						// must hold six entries.
						splitDigits(saveData.highScores[i], digitBuf);
						for (int j = 0; j < 6; j++) {
							srcRect.set(digitBuf[j] * 7, 0x41, (digitBuf[j] * 7) + 7, 0x49);
							destRect.set(scratchX, scratchY, scratchX + 7, scratchY + 8);
							drawCanvas2.drawBitmap(sprites[5], srcRect, destRect, paint);
							scratchX += 7;
						}

						scratchX += 28;
						for (int j = 0; j < saveData.highNames[i].length(); j++) {
							if (saveData.highNames[i].charAt(j) >= 0) {
								destRect.set(scratchX, scratchY, scratchX + 7, scratchY + 8);
								// Letters map by character code: 'A' (65) is glyph 0 and each
								// glyph is 7 wide, so 'C' samples x 14 to 21. Only characters from
								// 'A' upward land inside the strip.
								srcRect.set((saveData.highNames[i].charAt(j) - 65) * 7, 0, (saveData.highNames[i].charAt(j) - 65) * 7 + 7, 8);
								drawCanvas2.drawBitmap(sprites[26], srcRect, destRect, paint);
							}
							scratchX += 7;
						}
					}
					scratchY += 10;
				}
				idleTimer++;

				if (idleTimer > 165) {
					alpha = 0;
					lastState = 1;
				}

				scratchX = screenWidth - 24;
				scratchY = 8;
				paint.setAlpha(fadeAlpha);

				// Any touch below the top 32 pixels, or fire, returns to the main menu.
				if (inputReady && lastTouchX > 0 && lastTouchY > 32 || fireHeld && !firePending) {
					if (fireHeld) {
						firePending = true;
					} else {
						inputReady = false;
					}
					playSound(sfxClick);
					alpha = 0;
					lastState = 1;
				}
				paint.setAlpha(255);
				break frame;

			// Options
			case 3:
				paint.setAlpha(fadeAlpha);
				// The cursor covers a 3x2 grid: 0..2 on the top row and 3..5 below. Sideways moves
				// by 1 and vertical by 3, clamped to 0..5. From -1, right selects 0 and down
				// selects 2.
				if (leftHeld && !leftPending && cursor > 0) {
					leftPending = true;
					cursor--;
					playSound(sfxClick);
				}
				if (rightHeld && !rightPending && cursor < 5) {
					rightPending = true;
					cursor++;
					playSound(sfxClick);
				}
				if (upHeld && !upPending && cursor > 0) {
					upPending = true;
					cursor -= 3;
					if (cursor < 0) {
						cursor = 0;
					}
					playSound(sfxClick);
				}
				if (downHeld && !downPending && cursor < 5) {
					downPending = true;
					cursor += 3;
					if (cursor > 5) {
						cursor = 5;
					}
					playSound(sfxClick);
				}

				scratchX = 142 - (screenWidth >> 1);
				if (scratchX < 0) {
					scratchX = 0;
				}
				scratchY = 0;
				destRect.set(0, 0, screenWidth, screenHeight);
				srcRect.set(0, 0, screenWidth, screenHeight);
				drawCanvas2.drawBitmap(sprites[30], srcRect, destRect, paint);

				scratchX = (screenWidth >> 1) - 25;
				scratchY = 24;
				destRect.set(scratchX, scratchY, scratchX + 49, scratchY + 8);
				srcRect.set(0, 106, 49, 114);
				drawCanvas2.drawBitmap(sprites[5], srcRect, destRect, paint);

				scratchX = (screenWidth >> 1) - 54;
				scratchY = 34;
				if (cursor == 0) {
					// The highlighted icon grows by one pixel on each side.
					destRect.set(scratchX - 1, scratchY - 1, scratchX + 26, scratchY + 30);
				} else {
					destRect.set(scratchX, scratchY, scratchX + 24, scratchY + 28);
				}
				srcRect.set(48, 142, 72, 170);
				drawCanvas2.drawBitmap(sprites[5], srcRect, destRect, paint);
				// Each item answers a touch on its icon, or fire while the cursor is on it. Items
				// are tested before the back button, and the item sets firePending, so one fire
				// press triggers only the item. With cursor at -1 the press reaches the back
				// button instead.
				if ((inputReady && lastTouchX >= (scratchX) && lastTouchY >= (scratchY) && lastTouchX <= (scratchX + 22) && lastTouchY <= (scratchY + 28)) || (cursor == 0 && fireHeld && !firePending)) {
					if (fireHeld) {
						firePending = true;
					} else {
						inputReady = false;
					}
					playSound(sfxClick);
					loadPlayerSprite(saveData.currentCharacter);
					lastState = 8;
					alpha = 0;
				}

				scratchX += 36;
				if (cursor == 1) {
					destRect.set(scratchX - 1, scratchY - 1, scratchX + 26, scratchY + 30);
				} else {
					destRect.set(scratchX, scratchY, scratchX + 24, scratchY + 28);
				}
				if (this.saveData.musicEnabled) {
					srcRect.set(0, 114, 24, 142);
				} else if (this.saveData.sfxEnabled) {
					srcRect.set(155, 186, 179, 214);
				} else {
					srcRect.set(24, 114, 48, 142);
				}

				drawCanvas2.drawBitmap(sprites[5], srcRect, destRect, paint);

				if ((inputReady && lastTouchX >= (scratchX) && lastTouchY >= (scratchY) && lastTouchX <= (scratchX + 22) && lastTouchY <= (scratchY + 28)) || (cursor == 1 && fireHeld && !firePending)) {
					playSound(sfxClick);
					if (fireHeld) {
						firePending = true;
					} else {
						inputReady = false;
					}
					// Music is stopped while it is still flagged as on, before the flags change.
					if (this.saveData.musicEnabled) {
						stopMusic();
					}
					// cycles music+sound -> sound only -> silent
					if (this.saveData.musicEnabled) {
						this.saveData.musicEnabled = false;
					} else if (this.saveData.sfxEnabled) {
						this.saveData.sfxEnabled = false;
					} else {
						this.saveData.sfxEnabled = true;
						this.saveData.musicEnabled = true;
					}

					// musicEnabled is true after the change only when the cycle has wrapped from
					// silent back to full sound.
					if (this.saveData.musicEnabled) {
						releaseSound();
					}
				}

				scratchX += 36;
				if (cursor == 2) {
					destRect.set(scratchX - 1, scratchY - 1, scratchX + 26, scratchY + 30);
				} else {
					destRect.set(scratchX, scratchY, scratchX + 24, scratchY + 28);
				}
				if (this.saveData.arcadeModeEnabled) {
					srcRect.set(0, 142, 24, 170);
				} else {
					srcRect.set(48, 114, 72, 142);
				}

				drawCanvas2.drawBitmap(sprites[5], srcRect, destRect, paint);
				if ((inputReady && lastTouchX >= (scratchX) && lastTouchY >= (scratchY) && lastTouchX <= (scratchX + 22) && lastTouchY <= (scratchY + 28)) || (cursor == 2 && fireHeld && !firePending)) {
					if (fireHeld) {
						firePending = true;
					} else {
						inputReady = false;
					}
					playSound(sfxClick);
					this.saveData.arcadeModeEnabled = !this.saveData.arcadeModeEnabled;

					// Switching layout also reloads the logo, interface and water bitmaps into
					// slots 29, 30 and 27 in the matching orientation.
					if (this.saveData.arcadeModeEnabled) {
						setPortrait();
						sprites[29] = BitmapFactory.decodeResource(resources, R.drawable.logov);
						sprites[30] = BitmapFactory.decodeResource(resources, R.drawable.uiinterfacev);
						sprites[27] = BitmapFactory.decodeResource(resources, R.drawable.waterv);
					} else {
						setLandscape();
						sprites[29] = BitmapFactory.decodeResource(resources, R.drawable.logo);
						sprites[30] = BitmapFactory.decodeResource(resources, R.drawable.uiinterface);
						sprites[27] = BitmapFactory.decodeResource(resources, R.drawable.water);
					}
				}

				scratchY += 36;
				scratchX = (screenWidth >> 1) - 54;
				if (cursor == 3) {
					destRect.set(scratchX - 1, scratchY - 1, scratchX + 26, scratchY + 30);
				} else {
					destRect.set(scratchX, scratchY, scratchX + 24, scratchY + 28);
				}
				srcRect.set(24, 142, 48, 170);
				drawCanvas2.drawBitmap(sprites[5], srcRect, destRect, paint);

				if ((inputReady && lastTouchX >= (scratchX) && lastTouchY >= (scratchY) && lastTouchX <= (scratchX + 22) && lastTouchY <= (scratchY + 28)) || (cursor == 3 && fireHeld && !firePending)) {
					if (fireHeld) {
						firePending = true;
					} else {
						inputReady = false;
					}
					playSound(sfxClick);
					lastState = 4;
					alpha = 0;
				}

				scratchX += 36;
				if (cursor == 4) {
					destRect.set(scratchX - 1, scratchY - 1, scratchX + 24, scratchY + 32);
				} else {
					destRect.set(scratchX, scratchY, scratchX + 22, scratchY + 30);
				}
				srcRect.set(132, 186, 154, 216);
				drawCanvas2.drawBitmap(sprites[5], srcRect, destRect, paint);
				if ((inputReady && lastTouchX >= (scratchX) && lastTouchY >= (scratchY) && lastTouchX <= (scratchX + 22) && lastTouchY <= (scratchY + 28)) || (cursor == 4 && fireHeld && !firePending)) {
					if (fireHeld) {
						firePending = true;
					} else {
						inputReady = false;
					}
					playSound(sfxClick);
					lastState = 10;
					alpha = 0;
				}

				scratchX += 36;
				if (cursor == 5) {
					destRect.set(scratchX - 1, scratchY - 1, scratchX + 25, scratchY + 31);
				} else {
					destRect.set(scratchX, scratchY, scratchX + 23, scratchY + 29);
				}
				srcRect.set(156, 157, 179, 186);
				drawCanvas2.drawBitmap(sprites[5], srcRect, destRect, paint);
				if (inputReady && lastTouchX >= (scratchX) && lastTouchY >= (scratchY) && lastTouchX <= (scratchX + 22) && lastTouchY <= (scratchY + 28) || (cursor == 5 && fireHeld && !firePending)) {
					if (fireHeld) {
						firePending = true;
					} else {
						inputReady = false;
					}
					playSound(sfxClick);
					lastState = 10;
					alpha = 0;
				}

				scratchX = (screenWidth >> 1) - 33;
				scratchY = scratchY + 32;
				destRect.set(scratchX, scratchY, scratchX + 66, scratchY + 5);
				srcRect.set(0, 170, 66, 175);
				drawCanvas2.drawBitmap(sprites[5], srcRect, destRect, paint);

				scratchX = (screenWidth >> 1) - 41;
				scratchY = scratchY + 8;
				destRect.set(scratchX, scratchY, scratchX + 38, scratchY + 8);
				srcRect.set(80, 0, 118, 8);
				drawCanvas2.drawBitmap(sprites[5], srcRect, destRect, paint);
				// The two link buttons open external pages through an ACTION_VIEW intent and
				// respond only to touch.
				if (inputReady && lastTouchX >= (scratchX) && lastTouchY >= (scratchY) && lastTouchX <= (scratchX + 40) && lastTouchY <= (scratchY + 28)) {
					inputReady = false;
					playSound(sfxClick);
					final Intent tintent = new Intent(Intent.ACTION_VIEW);
					tintent.setData(Uri.parse("http://twitter.com/examplestudio"));
					getActivity().startActivity(tintent);
				}

				scratchX += 41;
				destRect.set(scratchX, scratchY, scratchX + 41, scratchY + 8);
				srcRect.set(80, 8, 0x79, 0x10);
				drawCanvas2.drawBitmap(sprites[5], srcRect, destRect, paint);
				if (inputReady && lastTouchX >= (scratchX) && lastTouchY >= (scratchY) && lastTouchX <= (scratchX + 40) && lastTouchY <= (scratchY + 28)) {
					inputReady = false;
					playSound(sfxClick);
					final Intent fintent = new Intent(Intent.ACTION_VIEW);
					fintent.setData(Uri.parse("http://facebook.com/examplestudio"));
					getActivity().startActivity(fintent);
				}

				scratchX = screenWidth - 16;
				scratchY = screenHeight - 6;
				destRect.set(scratchX, scratchY, scratchX + 15, scratchY + 5);
				srcRect.set(0x1d, 0x2f, 0x2c, 0x34);
				drawCanvas2.drawBitmap(sprites[5], srcRect, destRect, paint);

				// Back accepts jump, action, fire, or a touch in the bottom-right 32x24 area. A
				// fire press already used by a selected item does not reach here.
				if (jumpHeld && !jumpPending || actionHeld && !actionPending || fireHeld && !firePending || inputReady && lastTouchX >= screenWidth - 32 && lastTouchY >= screenHeight - 24) {
					if (jumpHeld) {
						jumpPending = true;
					} else if (actionHeld) {
						actionPending = true;
					} else if (fireHeld) {
						firePending = true;
					} else {
						inputReady = false;
					}
					playSound(sfxClick);
					lastState = 1;
					alpha = 0;
					idleTimer = 0;
				}
				break frame;

			// Control settings
			case 4:
				paint.setAlpha(fadeAlpha);
				scratchX = 142 - (screenWidth >> 1);
				if (scratchX < 0) {
					scratchX = 0;
				}
				scratchY = 0;
				destRect.set(0, 0, screenWidth, screenHeight);
				srcRect.set(0, 0, screenWidth, screenHeight);
				drawCanvas2.drawBitmap(sprites[30], srcRect, destRect, paint);

				scratchX = (screenWidth >> 1) - 46;
				scratchY = 24;
				destRect.set(scratchX, scratchY, scratchX + 92, scratchY + 8);
				srcRect.set(50, 106, 142, 114);
				drawCanvas2.drawBitmap(sprites[5], srcRect, destRect, paint);
				scratchX = (screenWidth >> 1) - 33;
				scratchY = (screenHeight >> 1) - 11;
				// buttonDistance moves in steps of 8 between 0 and 64. Each arrow is dimmed when
				// its step is impossible: above 56 for increase, at 0 for decrease.
				if (this.saveData.buttonDistance > 56) {
					paint.setAlpha(128);
				}
				destRect.set(scratchX, scratchY, scratchX + 23, scratchY + 28);
				srcRect.set(72, 114, 72 + 23, 142);
				drawCanvas2.drawBitmap(sprites[5], srcRect, destRect, paint);
				paint.setAlpha(255);
				if ((inputReady && lastTouchX >= (scratchX) && lastTouchY >= (scratchY) && lastTouchX <= (scratchX + 22) && lastTouchY <= (scratchY + 28)) || (cursor == 0 && fireHeld && !firePending)) {
					if (fireHeld) {
						firePending = true;
					} else {
						inputReady = false;
					}
					playSound(sfxClick);
					if (this.saveData.buttonDistance < 64) {
						this.saveData.buttonDistance += 8;
					}
				}

				scratchX += 36;
				if (this.saveData.buttonDistance == 0) {
					paint.setAlpha(128);
				}
				destRect.set(scratchX, scratchY, scratchX + 24, scratchY + 28);

				srcRect.set(72, 142, 96, 170);
				drawCanvas2.drawBitmap(sprites[5], srcRect, destRect, paint);
				paint.setAlpha(255);
				if ((inputReady && lastTouchX >= (scratchX) && lastTouchY >= (scratchY) && lastTouchX <= (scratchX + 22) && lastTouchY <= (scratchY + 28)) || (cursor == 1 && fireHeld && !firePending)) {
					if (fireHeld) {
						firePending = true;
					} else {
						inputReady = false;
					}
					playSound(sfxClick);
					if (this.saveData.buttonDistance > 0) {
						this.saveData.buttonDistance -= 8;
					}
					if (this.saveData.buttonDistance < 0) {
						this.saveData.buttonDistance = 0;
					}
				}

				scratchX = 4;
				scratchY = (screenHeight - 34);
				destRect.set(scratchX, scratchY, scratchX + 30, scratchY + 30);
				srcRect.set(0, 0, 30, 30);
				drawCanvas2.drawBitmap(sprites[4], srcRect, destRect, paint);

				// The preview puts the first control at x 4 and the second at buttonDistance + 32,
				// so a distance of 16 places it at 48.
				scratchX = this.saveData.buttonDistance + 32;
				destRect.set(scratchX, scratchY, scratchX + 30, scratchY + 30);
				srcRect.set(30, 0, 60, 30);
				drawCanvas2.drawBitmap(sprites[4], srcRect, destRect, paint);

				scratchX = screenWidth - 16;
				scratchY = screenHeight - 6;
				destRect.set(scratchX, scratchY, scratchX + 15, scratchY + 5);
				srcRect.set(0x1d, 0x2f, 0x2c, 0x34);
				drawCanvas2.drawBitmap(sprites[5], srcRect, destRect, paint);

				if ((jumpHeld && !jumpPending) || (inputReady && lastTouchX >= (screenWidth - 32) && lastTouchY >= (screenHeight - 24))) {
					if (jumpHeld) {
						jumpPending = true;
					} else {
						inputReady = false;
					}
					playSound(sfxClick);
					lastState = 3;
					alpha = 0;
					idleTimer = 0;
				}
				break frame;

			// Achievements
			case 5:
				paint.setAlpha(fadeAlpha);
				scratchX = 142 - (screenWidth >> 1);
				if (scratchX < 0) {
					scratchX = 0;
				}
				scratchY = 0;
				destRect.set(0, 0, screenWidth, screenHeight);
				srcRect.set(0, 0, screenWidth, screenHeight);
				drawCanvas2.drawBitmap(sprites[30], srcRect, destRect, paint);

				scratchX = (screenWidth >> 1) - 35;
				scratchY = 24;
				destRect.set(scratchX, scratchY, scratchX + 70, scratchY + 8);
				srcRect.set(0, 178, 70, 186);
				drawCanvas2.drawBitmap(sprites[5], srcRect, destRect, paint);

				scratchX = (screenWidth >> 1) + 40;

				destRect.set(scratchX, scratchY, scratchX + 7, scratchY + 7);
				srcRect.set(87, 57, 0x5e, 0x40);
				drawCanvas2.drawBitmap(sprites[5], srcRect, destRect, paint);

				// The arrow's touch area reaches 8 pixels left, 24 up and 64 right of it. It
				// switches to the collected items screen at once, without a fade.
				if (inputReady && lastTouchX >= (scratchX - 8) && lastTouchY >= (scratchY - 24) && lastTouchX <= (scratchX + 64) && lastTouchY <= (scratchY + 8)) {
					inputReady = false;
					playSound(sfxClick);
					menuState = 11;
					cursor = -1;
				}

				scratchX = (screenWidth >> 1) - 63;
				scratchY = 42;
				// Three achievements per world: world 1 shows 0..2 and world 2 shows 3..5. Indexes
				// from 19 upward are not drawn.
				pageStart = (saveData.worldProgress - 1) * 3;

				for (int i = 0; i < 3; i++) {
					if (pageStart + i < 19) {
						destRect.set(scratchX, scratchY, scratchX + 16, scratchY + 16);
						if (saveData.isAchieved(pageStart + i)) {
							srcRect.set(51, 82, 51 + 16, 98);
						} else {
							srcRect.set(35, 82, 51, 98);
						}
						drawCanvas2.drawBitmap(sprites[5], srcRect, destRect, paint);

						if (!saveData.isAchieved(pageStart + i)) {
							paint.setAlpha(128);
						}
						destRect.set(scratchX + 20, scratchY + 2, scratchX + 128, scratchY + 13);
						// Each description is an 11-pixel strip in sprites[28] chosen by
						// getTableValue. A value of 4 samples y 44 to 55.
						srcRect.set(0, SaveData.getTableValue(pageStart + i) * 11, 108, (SaveData.getTableValue(pageStart + i) * 11) + 11);
						drawCanvas2.drawBitmap(sprites[28], srcRect, destRect, paint);
						paint.setAlpha(255);
						scratchY += 21;
					}
				}

				scratchX = (screenWidth >> 1) - 35;
				// Two-digit world numbers shift the label 4 more pixels left to keep it centred.
				if (this.saveData.worldProgress > 9) {
					scratchX -= 8;
				} else {
					scratchX -= 4;
				}
				scratchY = 105;
				destRect.set(scratchX, scratchY, scratchX + 71, scratchY + 8);
				srcRect.set(71, 170, 0x8e, 0xb2);
				drawCanvas2.drawBitmap(sprites[5], srcRect, destRect, paint);
				scratchX += 71 + 1;

				splitDigits(saveData.worldProgress, digitBuf);
				drewDigit = false;

				for (int i = digitBuf.length; --i >= 0; ) {
					if (!drewDigit && digitBuf[i] == 0) {
						continue;
					}
					destRect.set(scratchX, scratchY, scratchX + 7, scratchY + 8);
					srcRect.set(digitBuf[i] * 7, 208, (digitBuf[i] * 7) + 7, 0xd8);
					drawCanvas2.drawBitmap(sprites[5], srcRect, destRect, paint);
					scratchX += 8;
				}

				scratchX = screenWidth - 16;
				scratchY = screenHeight - 6;
				destRect.set(scratchX, scratchY, scratchX + 15, scratchY + 5);
				srcRect.set(0x1d, 0x2f, 0x2c, 0x34);
				paint.setAlpha(fadeAlpha);
				drawCanvas2.drawBitmap(sprites[5], srcRect, destRect, paint);

				if (inputReady && lastTouchX >= (scratchX) && lastTouchY >= (screenHeight - 16 - 32) && lastTouchX <= (scratchX + 32) || (actionHeld && !actionPending) || (jumpHeld && !jumpPending)) {
					if (jumpHeld) {
						jumpPending = true;
					} else if (actionHeld) {
						actionPending = true;
					} else {
						inputReady = false;
					}
					playSound(sfxClick);
					lastState = 1;
					alpha = 0;
				}
				break frame;

			// Enter name for a new high score
			case 6:
				paint.setAlpha(fadeAlpha);
				scratchX = 142 - (screenWidth >> 1);
				if (scratchX < 0) {
					scratchX = 0;
				}
				scratchY = 0;
				destRect.set(0, 0, screenWidth, screenHeight);
				srcRect.set(0, 0, screenWidth, screenHeight);
				drawCanvas2.drawBitmap(sprites[30], srcRect, destRect, paint);

				paint.setAlpha(255);

				// Cursor layout: 0..25 are letters, 26 is delete, 27 is done, and 28 is the share
				// toggle below the grid. Up and down move one row of 8. Up from the toggle lands
				// on 27, and down from -1 lands on 0.
				if (leftHeld && !leftPending) {
					leftPending = true;
					cursor--;
					if (cursor < 0) {
						cursor = 0;
					}
				}
				if (rightHeld && !rightPending) {
					rightPending = true;
					cursor++;
					if (cursor > 0x1c) {
						cursor = 0x1c;
					}
				}
				if (upHeld && !upPending) {
					upPending = true;
					if (cursor == 28) {
						cursor--;
					} else {
						cursor -= 8;
					}
					if (cursor < 0) {
						cursor = 0;
					}
				}
				if (downHeld && !downPending) {
					downPending = true;
					if (cursor < 0) {
						cursor = 0;
					} else {
						cursor += 8;
					}
					if (cursor > 0x1c) {
						cursor = 0x1c;
					}
				}

				// The new score blinks on a 24-tick cycle, six digits at hero.scoreY + 8.
				if ((frameCount % 24) < 12) {
					splitDigits(hero.score, digitBuf);
					scratchX = (screenWidth >> 1) - 24;
					scratchY = hero.scoreY + 8;
					for (int i = 0; i < 6; i++) {
						srcRect.set(digitBuf[i] * 7, 65, (digitBuf[i] * 7) + 7, 73);
						destRect.set(scratchX, scratchY, scratchX + 7, scratchY + 8);
						drawCanvas2.drawBitmap(sprites[5], srcRect, destRect, paint);
						scratchX += 7;
					}
				}

				scratchX = (screenWidth >> 1) - 38;
				scratchY = 24;
				destRect.set(scratchX, scratchY, scratchX + 75, scratchY + 8);
				srcRect.set(0, 98, 75, 106);
				drawCanvas2.drawBitmap(sprites[5], srcRect, destRect, paint);

				scratchX = (screenWidth >> 1) - 12;
				scratchY += 15;
				// Three initial slots are shown. An empty slot (-1) shows a short underline
				// instead of a letter.
				for (int i = 0; i < 3; i++) {
					if (equipped[i] >= 0) {
						destRect.set(scratchX, scratchY, scratchX + 7, scratchY + 8);
						srcRect.set(equipped[i] * 7, 0, (equipped[i] * 7) + 7, 8);
						drawCanvas2.drawBitmap(sprites[26], srcRect, destRect, paint);
					} else {
						destRect.set(scratchX + 2, scratchY + 6, scratchX + 5, scratchY + 8);
						srcRect.set(116, 6, 119, 8);
						drawCanvas2.drawBitmap(sprites[26], srcRect, destRect, paint);
					}
					scratchX += 8;
				}

				// letter grid: 26 = delete, 27 = done
				scratchX = (screenWidth >> 1) - 80;
				scratchY += 12;
				// Cells are 20 pixels wide starting 80 left of centre. They wrap once past 63
				// right of centre, so offsets -80 to +60 give 8 per row. This matches the ±8 step
				// of up and down.
				for (int i = 0; i < 28; i++) {

					// Fire and touch are handled inside the loop for the cell being visited. A
					// letter goes into slot hudAlpha only while hudAlpha is below equipped.length.
					// Delete clears the last filled slot.
					if (fireHeld && !firePending && i == cursor) {
						firePending = true;
						if (i == 0x1a) {
							if (hudAlpha > 0) {
								hudAlpha--;
								equipped[hudAlpha] = -1;
								playSound(sfxClick);
							}
						} else if (i == 0x1b) {
							// Done only raises confirmFlag. The confirm block below acts on it,
							// and only when at least one initial is entered.
							confirmFlag = true;
						} else if (hudAlpha < equipped.length) {
							equipped[hudAlpha] = i;
							hudAlpha++;
							playSound(sfxClick);
						}
					}

					if (inputReady && lastTouchX >= (scratchX) && lastTouchY >= (scratchY) && lastTouchX <= (scratchX + 20) && lastTouchY <= (scratchY + 20)) {
						inputReady = false;
						if (i == 0x1a) {
							if (hudAlpha > 0) {
								hudAlpha--;
								equipped[hudAlpha] = -1;
								playSound(sfxClick);
							}
						} else if (i == 0x1b) {
							confirmFlag = true;
						} else if (hudAlpha < equipped.length) {
							equipped[hudAlpha] = i;
							hudAlpha++;
							playSound(sfxClick);
						}
					}

					destRect.set(scratchX + 7, scratchY + 6, scratchX + 14, scratchY + 14);
					srcRect.set(i * 7, 0, (i * 7) + 7, 8);
					drawCanvas2.drawBitmap(sprites[26], srcRect, destRect, paint);

					if (cursor == i) {
						destRect.set(scratchX, scratchY, scratchX + 3, scratchY + 3);
						srcRect.set(123, 0, 126, 3);
						drawCanvas2.drawBitmap(sprites[5], srcRect, destRect, paint);
						destRect.set(scratchX + 19, scratchY, scratchX + 22, scratchY + 3);
						srcRect.set(127, 0, 130, 3);
						drawCanvas2.drawBitmap(sprites[5], srcRect, destRect, paint);
						destRect.set(scratchX, scratchY + 19, scratchX + 3, scratchY + 22);
						srcRect.set(123, 5, 126, 8);
						drawCanvas2.drawBitmap(sprites[5], srcRect, destRect, paint);
						destRect.set(scratchX + 19, scratchY + 19, scratchX + 22, scratchY + 22);
						srcRect.set(127, 5, 130, 8);
						drawCanvas2.drawBitmap(sprites[5], srcRect, destRect, paint);
					}

					scratchX += 20;
					if (scratchX > ((screenWidth >> 1) + 63)) {
						scratchX = (screenWidth >> 1) - 80;
						scratchY += 20;
					}
				}

				scratchX = (screenWidth >> 1) - 73;
				scratchY += 24;
				if (!saveData.shareAwesome) {
					paint.setAlpha(164);
				}
				destRect.set(scratchX, scratchY, scratchX + 8, scratchY + 8);
				if (saveData.shareAwesome) {
					srcRect.set(70, 65, 70 + 8, 73);
				} else {
					srcRect.set(70, 57, 78, 65);
				}
				drawCanvas2.drawBitmap(sprites[5], srcRect, destRect, paint);
				paint.setAlpha(255);

				scratchY += 3;
				scratchX += 9;
				destRect.set(scratchX, scratchY, scratchX + 60, scratchY + 5);
				srcRect.set(79, 66, 79 + 60, 71);
				drawCanvas2.drawBitmap(sprites[5], srcRect, destRect, paint);

				if (cursor == 28) {
					scratchX = (screenWidth >> 1) - 73;
					scratchY -= 6;
					destRect.set(scratchX, scratchY, scratchX + 3, scratchY + 3);
					srcRect.set(123, 0, 126, 3);
					drawCanvas2.drawBitmap(sprites[5], srcRect, destRect, paint);

					destRect.set(scratchX + 70, scratchY, scratchX + 73, scratchY + 3);
					srcRect.set(127, 0, 130, 3);
					drawCanvas2.drawBitmap(sprites[5], srcRect, destRect, paint);

					destRect.set(scratchX, scratchY + 13, scratchX + 3, scratchY + 16);
					srcRect.set(123, 5, 126, 8);
					drawCanvas2.drawBitmap(sprites[5], srcRect, destRect, paint);

					destRect.set(scratchX + 70, scratchY + 13, scratchX + 73, scratchY + 16);
					srcRect.set(127, 5, 130, 8);
					drawCanvas2.drawBitmap(sprites[5], srcRect, destRect, paint);
				}
				if (inputReady && lastTouchX >= (scratchX - 10) && lastTouchY >= scratchY && lastTouchX <= (scratchX + 76) && lastTouchY <= (scratchY + 16) || (fireHeld && !firePending && cursor == 28)) {

					if (fireHeld) {
						firePending = true;
					} else {
						inputReady = false;
					}
					this.saveData.shareAwesome = !this.saveData.shareAwesome;

					playSound(sfxClick);
				}

				scratchX = screenWidth - 20;
				scratchY = screenHeight - 7;
				destRect.set(scratchX, scratchY, scratchX + 15, scratchY + 5);
				srcRect.set(100, 60, 100 + 15, 0x41);
				drawCanvas2.drawBitmap(sprites[5], srcRect, destRect, paint);

				// hudAlpha > 0 is required, so a name with no initials is never confirmed. The
				// next screen is chosen in order: new achievements, then level select, then high
				// scores.
				if ((hudAlpha > 0) && ((confirmFlag) || (inputReady && lastTouchX >= (scratchX - 10) && lastTouchY >= (scratchY - 16) && lastTouchX <= (scratchX + 76) && lastTouchY <= (scratchY + 16)) || (actionHeld && !actionPending))) {
					if (actionHeld) {
						actionPending = true;
					} else if (!confirmFlag) {
						inputReady = false;
					}

					playSound(sfxClick);
					confirmFlag = false;
					if (hasNewAchievements()) {
						lastState = 7;
						alpha = 0;
					} else if (levelSelectUnlocked()) {
						lastState = 9;
						alpha = 0;
					} else {
						lastState = 2;
						alpha = 0;
						releaseSound();
					}
					// saveInitials runs in the same tick the next screen is chosen, before the
					// fade begins.
					saveInitials();
					if (saveData.shareAwesome) {
						// The share text is picked by gameMode and stage. A stage outside 1..3
						// leaves levelName unchanged, so the previous text is the one formatted.
						if (gameMode == 2) {
							switch (stage) {
							case 1:
								levelName = "Got mummified in a temple and scored %,d, try and beat that! http://studio.example/chronocash #ChronoCash";
								break;
							case 2:
								levelName = "Was raiding tombs and scored %,d, try and beat that! http://studio.example/chronocash #ChronoCash";
								break;
							case 3:
								levelName = "Thugs with swords chased me and I scored %,d, try and beat that! http://studio.example/chronocash #ChronoCash";
								break;
							default:
								break;
							}
						} else if (gameMode == 3) {
							switch (stage) {
							case 1:
								levelName = "Tried to steal Dino eggs from some Cavemen, and scored %d , try and beat that! http://studio.example/chronocash #ChronoCash";
								break;
							case 2:
								levelName = "Rocked, rolled and scored %d , try and beat that! http://studio.example/chronocash #ChronoCash";
								break;
							case 3:
								levelName = "Boulders chased me while I scored %d , try and beat that! http://studio.example/chronocash #ChronoCash";
								break;
							default:
								break;
							}
						} else if (gameMode == 4) {
							levelName = "I vaulted over vikings and scored %d , try and beat that! http://studio.example/chronocash #ChronoCash";
						} else if (gameMode == 5) {
							switch (stage) {
							case 1:
								levelName = "Boohoo! ghosts took my life but I scored %d , try and beat that! http://studio.example/chronocash #ChronoCash";
								break;
							case 2:
								levelName = "Became a true Castle Crusher and scored %d , try and beat that! http://studio.example/chronocash #ChronoCash";
								break;
							case 3:
								levelName = "Ghosts! Who you gonna call? not me! but I scored %d , try and beat that! http://studio.example/chronocash #ChronoCash";
								break;
							default:
								break;
							}
						} else {
							switch (stage) {
							case 1:
								levelName = "In 1932 I robbed the mob and scored %d , try and beat that! http://studio.example/chronocash #ChronoCash";
								break;
							case 2:
								levelName = "Grabbed money from mobsters and scored %d , try and beat that! http://studio.example/chronocash #ChronoCash";
								break;
							case 3:
								levelName = "Guess I was no Untouchable, but I did score %d , try and beat that! http://studio.example/chronocash #ChronoCash";
								break;
							default:
								break;
							}
						}

						// String.format uses the default locale, so %,d inserts that locale's
						// grouping separator and %d does not. shareTweet then works from
						// levelName.
						levelName = String.format(levelName, Integer.valueOf(hero.score));
						shareTweet();
					}
				}
				break frame;

			// Newly earned achievements
			case 7:
				paint.setAlpha(fadeAlpha);
				scratchX = 142 - (screenWidth >> 1);
				if (scratchX < 0) {
					scratchX = 0;
				}
				scratchY = 0;
				destRect.set(0, 0, screenWidth, screenHeight);
				srcRect.set(0, 0, screenWidth, screenHeight);
				drawCanvas2.drawBitmap(sprites[30], srcRect, destRect, paint);
				paint.setAlpha(255);

				if (achievementsDone) {
					scratchX = (screenWidth >> 1) - 46;
					scratchY = 24;
					destRect.set(scratchX, scratchY, scratchX + 21, scratchY + 8);
					srcRect.set(0, 98, 21, 106);
					drawCanvas2.drawBitmap(sprites[5], srcRect, destRect, paint);
					scratchX += 21 + 2;
					destRect.set(scratchX, scratchY, scratchX + 70, scratchY + 8);
					srcRect.set(0, 178, 70, 186);
					drawCanvas2.drawBitmap(sprites[5], srcRect, destRect, paint);
				} else {
					scratchX = (screenWidth >> 1) - 35;
					scratchY = 24;
					destRect.set(scratchX, scratchY, scratchX + 70, scratchY + 8);
					srcRect.set(0, 178, 70, 186);
					drawCanvas2.drawBitmap(sprites[5], srcRect, destRect, paint);
				}
				scratchX = (screenWidth >> 1) - 63;
				scratchY = 42;

				// hudAlpha is reused here as the first achievement index of the current world,
				// (worldProgress - 1) * 3. On the name entry screen the same field counts entered
				// initials.
				hudAlpha = (saveData.worldProgress - 1) * 3;

				for (int i = 0; i < 3; i++) {
					if (hudAlpha + i < 19) {
						if (i == 0) {
							scratchX = reelX1;
						} else if (i == 1) {
							scratchX = reelX2;
						} else if (i == 2) {
							scratchX = flashTime;
						}
						// Reveal timing: row i is checked when frameCount2 reaches i * 24 + 12,
						// that is 12, 36 and 60. A row earned in this run plays the coin sound.
						// Otherwise frameCount2 jumps 24 ahead, skipping that row's wait.
						if (frameCount2 == i * 24 + 12) {
							if (collectedFlags[hudAlpha + i]) {
								playSound(sfxCoin);
							} else {
								frameCount2 += 24;
							}
						}
						destRect.set(scratchX, scratchY, scratchX + 16, scratchY + 16);
						// A row shows as earned once its reveal tick has passed and it was
						// collected this run. It also shows as earned when it was achieved earlier
						// and is not part of this run.
						if ((frameCount2 >= 12 + (i * 24) && collectedFlags[hudAlpha + i]) || (saveData.isAchieved(hudAlpha + i) && !collectedFlags[hudAlpha + i])) {
							srcRect.set(51, 82, 67, 98);
							drawCanvas2.drawBitmap(sprites[5], srcRect, destRect, paint);
							paint.setAlpha(255);
						} else {
							srcRect.set(35, 82, 51, 98);
							drawCanvas2.drawBitmap(sprites[5], srcRect, destRect, paint);
							paint.setAlpha(128);
						}
						destRect.set(scratchX + 20, scratchY + 2, scratchX + 128, scratchY + 13);
						srcRect.set(0, SaveData.getTableValue(hudAlpha + i) * 11, 108, (SaveData.getTableValue(hudAlpha + i) * 11) + 11);
						drawCanvas2.drawBitmap(sprites[28], srcRect, destRect, paint);
						paint.setAlpha(255);
					}
					scratchY += 22;
				}

				scratchX = (screenWidth >> 1) - 35;
				if (this.saveData.worldProgress > 9) {
					scratchX -= 8;
				} else {
					scratchX -= 4;
				}
				destRect.set(scratchX, scratchY, scratchX + 71, scratchY + 8);
				srcRect.set(71, 170, 0x8e, 0xb2);
				drawCanvas2.drawBitmap(sprites[5], srcRect, destRect, paint);
				scratchX += 71 + 1;

				splitDigits(saveData.worldProgress, digitBuf);
				drewDigit = false;
				for (int i = digitBuf.length; --i >= 0; ) {
					if (!drewDigit && digitBuf[i] == 0) {
						continue;
					}
					destRect.set(scratchX, scratchY, scratchX + 7, scratchY + 8);
					srcRect.set(digitBuf[i] * 7, 208, (digitBuf[i] * 7) + 7, 0xd8);
					drawCanvas2.drawBitmap(sprites[5], srcRect, destRect, paint);
					scratchX += 8;
				}

				// slide the three rows in towards animSpeed
				if (animSpeed > 0) {
					if (reelX1 > animSpeed) {
						// Each row moves half its remaining distance per tick, at most 32, and
						// snaps once within 4. From 100 away it goes 68, 36, 18, 9, 5, then snaps.
						animFrame = (reelX1 - animSpeed) >> 1;
						if (animFrame > 32) {
							animFrame = 32;
						}
						reelX1 -= animFrame;
						if (reelX1 <= (animSpeed + 4)) {
							reelX1 = animSpeed;
						}
					}

					if (reelX2 > animSpeed) {
						delayTime = (reelX2 - animSpeed) >> 1;
						if (delayTime > 32) {
							delayTime = 32;
						}
						reelX2 -= delayTime;
						if (reelX2 <= (animSpeed + 4)) {
							reelX2 = animSpeed;
						}
					}

					if (flashTime > animSpeed) {
						reelDelay = (flashTime - animSpeed) >> 1;
						if (reelDelay > 32) {
							reelDelay = 32;
						}
						flashTime -= reelDelay;
						if (flashTime <= (animSpeed + 4)) {
							flashTime = animSpeed;
						}
					}
				}

				// frameCount2 counts only while all three rows are at rest, so reveal timing
				// starts after the slide-in.
				if (reelX1 == animSpeed && reelX2 == animSpeed && flashTime == animSpeed) {
					frameCount2++;
				}

				// After 96 resting ticks there are two outcomes. If the world is complete, the
				// rows slide away. Otherwise frameCount2 is pinned at 128 and the screen waits for
				// input.
				if (frameCount2 > 96) {
					if (animSpeed < 0) {
						// rows slide out one after the other
						animFrame += animFrame;
						// Each speed doubles per tick starting from 1. The second row starts once
						// the first is past 8 (at 16), and the third once the second is. The rows
						// leave in a cascade, each with a coin sound as it starts.
						if (animFrame > 8) {
							if (delayTime == 1) {
								playSound(sfxCoin2);
							}
							delayTime += delayTime;
						}
						if (delayTime > 8) {
							if (reelDelay == 1) {
								playSound(sfxCoin2);
							}
							reelDelay += reelDelay;
						}

						reelX1 -= animFrame;
						reelX2 -= delayTime;
						flashTime -= reelDelay;

						if (reelX1 <= animSpeed) {
							reelX1 = animSpeed;
						}
						if (reelX2 <= animSpeed) {
							reelX2 = animSpeed;
						}
						// The world advances when the third row reaches the target. The strip
						// sheet changes once the new world's first index passes 11; world 5 starts
						// at index 12.
						if (flashTime <= animSpeed) {
							flashTime = animSpeed;
							saveData.advanceWorld();
							initLayout();
							achievementsDone = true;
							if ((saveData.worldProgress - 1) * 3 > 11) {
								sprites[28] = BitmapFactory.decodeResource(resources, R.drawable.uiachieves2);
							} else {
								sprites[28] = BitmapFactory.decodeResource(resources, R.drawable.uiachieves);
							}
						}
					} else if (saveData.isWorldComplete()) {
						// -200 becomes the slide target. Being negative, it also selects the
						// slide-out branch above on later ticks.
						animSpeed = -200;
						animFrame = 1;
						delayTime = 1;
						reelDelay = 1;
						playSound(sfxCoin2);
					} else {
						frameCount2 = 128;
						scratchX = screenWidth - 16;
						scratchY = screenHeight - 6;
						destRect.set(scratchX, scratchY, scratchX + 15, scratchY + 5);
						srcRect.set(100, 60, 100 + 15, 0x41);
						drawCanvas2.drawBitmap(sprites[5], srcRect, destRect, paint);

						if ((inputReady && lastTouchX > screenWidth - 32 && lastTouchY > screenHeight - 20) || (actionHeld && !actionPending) || (jumpHeld && !jumpPending)) {
							if (jumpHeld) {
								jumpPending = true;
							} else if (actionHeld) {
								actionPending = true;
							} else {
								inputReady = false;
							}
							playSound(sfxClick);
							alpha = 0;
							if (levelSelectUnlocked()) {
								lastState = 9;
							} else {
								lastState = 1;
								releaseSound();
							}
						}
					}
				}
				break frame;

			// Character select
			case 8:
				paint.setAlpha(fadeAlpha);
				// Keys move the cursor within 0..7: ±1 sideways and ±4 vertically. Landing on a
				// locked character still previews its sprite, but only an unlocked one becomes
				// currentCharacter.
				if (leftHeld && !leftPending && cursor > 0) {
					leftPending = true;
					playSound(sfxClick);
					cursor--;
					if (saveData.characterUnlocked[cursor]) {
						saveData.currentCharacter = cursor;
					}
					loadPlayerSprite(cursor);
				}

				if (rightHeld && !rightPending && cursor < 7) {
					rightPending = true;
					playSound(sfxClick);
					cursor++;
					if (saveData.characterUnlocked[cursor]) {
						saveData.currentCharacter = cursor;
					}
					loadPlayerSprite(cursor);
				}

				if (upHeld && !upPending) {
					upPending = true;
					playSound(sfxClick);
					cursor -= 4;
					if (cursor < 0) {
						cursor = 0;
					}
					if (saveData.characterUnlocked[cursor]) {
						saveData.currentCharacter = cursor;
					}
					loadPlayerSprite(cursor);
				}

				if (downHeld && !downPending) {
					downPending = true;
					playSound(sfxClick);
					cursor += 4;
					if (cursor > 7) {
						cursor = 7;
					}
					if (saveData.characterUnlocked[cursor]) {
						saveData.currentCharacter = cursor;
					}
					loadPlayerSprite(cursor);
				}

				scratchX = 142 - (screenWidth >> 1);
				if (scratchX < 0) {
					scratchX = 0;
				}
				scratchY = 0;
				destRect.set(0, 0, screenWidth, screenHeight);
				srcRect.set(0, 0, screenWidth, screenHeight);
				drawCanvas2.drawBitmap(sprites[30], srcRect, destRect, paint);

				scratchX = (screenWidth >> 1) - 30;
				scratchY = 24;
				destRect.set(scratchX, scratchY, scratchX + 61, scratchY + 8);
				srcRect.set(82, 98, 82 + 60, 106);
				drawCanvas2.drawBitmap(sprites[5], srcRect, destRect, paint);

				scratchX = (screenWidth >> 1) - 60;
				scratchY = 32;
				if (this.saveData.arcadeModeEnabled) {
					scratchY += 8;
				}

				frameCount2++;
				// Nine cells, 24 pixels apart, starting 60 left of centre and wrapping once past
				// 48 right of centre. Offsets -60, -36, -12, 12, 36 give five per row.
				for (int i = 0; i < 9; i++) {
					destRect.set(scratchX + 4, scratchY + 4, scratchX + 20, scratchY + 20);
					// Locked cells draw from the second 16-pixel row of sprites[25] unless
					// unlockAll is set. Cell i samples x = i * 16.
					if (!saveData.characterUnlocked[i] && !unlockAll) {
						srcRect.set(i << 4, 16, (i << 4) + 16, 32);
						drawCanvas2.drawBitmap(sprites[25], srcRect, destRect, paint);
					} else if (i == cursor) {
						// Preview animation: each frame lasts 3 ticks, since the delay of 2 counts
						// down before the next advance. Frames step 16 pixels. Reaching 128 loops
						// back to 32 unless randomInt(8) returns 4. Past 160 it restarts at 0.
						if (hero.animDelay > 0 && hero.animFrame < 160) {
							hero.animDelay--;
						} else {
							hero.animDelay = 2;
							hero.animFrame += 16;
							if (hero.animFrame == 128 && randomInt(8) != 4) {
								hero.animFrame = 32;
							}
							if (hero.animFrame > 160) {
								hero.animFrame = 0;
							}
						}

						srcRect.set(hero.animFrame, 0, hero.animFrame + 16, 16);
						drawCanvas2.drawBitmap(sprites[0], srcRect, destRect, paint);
					} else {
						srcRect.set(i << 4, 0, (i << 4) + 16, 16);
						drawCanvas2.drawBitmap(sprites[25], srcRect, destRect, paint);
					}
					if (inputReady && lastTouchX >= (scratchX) && lastTouchY >= (scratchY) && lastTouchX <= ((scratchX) + 24) && lastTouchY <= ((scratchY) + 24)) {
						inputReady = false;
						if (saveData.characterUnlocked[i]) {
							saveData.currentCharacter = i;
						}
						loadPlayerSprite(i);
						playSound(sfxClick);
						cursor = i;
					}

					if (i == cursor) {
						destRect.set(scratchX, scratchY, scratchX + 3, scratchY + 3);
						srcRect.set(123, 0, 126, 3);
						drawCanvas2.drawBitmap(sprites[5], srcRect, destRect, paint);
						destRect.set(scratchX + 21, scratchY, scratchX + 24, scratchY + 3);
						srcRect.set(127, 0, 130, 3);
						drawCanvas2.drawBitmap(sprites[5], srcRect, destRect, paint);
						destRect.set(scratchX, scratchY + 21, scratchX + 3, scratchY + 24);
						srcRect.set(123, 5, 126, 8);
						drawCanvas2.drawBitmap(sprites[5], srcRect, destRect, paint);
						destRect.set(scratchX + 21, scratchY + 21, scratchX + 24, scratchY + 24);
						srcRect.set(127, 5, 130, 8);
						drawCanvas2.drawBitmap(sprites[5], srcRect, destRect, paint);
					}

					scratchX += 24;
					if (scratchX > ((screenWidth >> 1) + 48)) {
						scratchX = (screenWidth >> 1) - 60;
						scratchY += 24;
					}
				}

				scratchX = (screenWidth >> 1) - 66;
				scratchY = 104;

				if (this.saveData.arcadeModeEnabled) {
					scratchY += 8;
				}
				paint.setAlpha(120);
				destRect.set(scratchX, scratchY, scratchX + 132, scratchY + 22);
				srcRect.set(0, 186, 132, 186 + 22);
				drawCanvas2.drawBitmap(sprites[5], srcRect, destRect, paint);
				paint.setAlpha(255);
				// A locked character shows its unlock hint and an unlocked one shows its name. At
				// cursor -1 the name branch runs and draws nothing.
				if (cursor >= 0 && !saveData.characterUnlocked[cursor]) {
					scratchX = (screenWidth >> 1) - 21;
					scratchY += 3;
					destRect.set(scratchX, scratchY, scratchX + 42, scratchY + 8);
					srcRect.set(70, 208, 70 + 42, 216);
					drawCanvas2.drawBitmap(sprites[5], srcRect, destRect, paint);

					scratchY += 12;
					switch (cursor) {
					case 1:
						scratchX = (screenWidth >> 1) - 29;
						destRect.set(scratchX, scratchY, scratchX + 58, scratchY + 5);
						srcRect.set(0, 72, 0 + 58, 77);
						drawCanvas2.drawBitmap(sprites[25], srcRect, destRect, paint);
						break;
					case 2:
						scratchX = (screenWidth >> 1) - 29;
						destRect.set(scratchX, scratchY, scratchX + 58, scratchY + 5);
						srcRect.set(0, 77, 58, 82);
						drawCanvas2.drawBitmap(sprites[25], srcRect, destRect, paint);
						break;
					case 3:
						scratchX = (screenWidth >> 1) - 19;
						destRect.set(scratchX, scratchY, scratchX + 37, scratchY + 5);
						srcRect.set(58, 77, 58 + 37, 82);
						drawCanvas2.drawBitmap(sprites[25], srcRect, destRect, paint);
						break;
					case 4:
						scratchX = (screenWidth >> 1) - 29;
						destRect.set(scratchX, scratchY, scratchX + 58, scratchY + 5);
						srcRect.set(0, 82, 58, 87);
						drawCanvas2.drawBitmap(sprites[25], srcRect, destRect, paint);
						break;
					case 5:
						scratchX = (screenWidth >> 1) - 12;
						destRect.set(scratchX, scratchY, scratchX + 23, scratchY + 5);
						srcRect.set(59, 72, 82, 77);
						drawCanvas2.drawBitmap(sprites[25], srcRect, destRect, paint);
						break;
					case 6:
						scratchX = (screenWidth >> 1) - 12;
						destRect.set(scratchX, scratchY, scratchX + 23, scratchY + 5);
						srcRect.set(59, 72, 82, 77);
						drawCanvas2.drawBitmap(sprites[25], srcRect, destRect, paint);
						break;
					case 7:
						scratchX = (screenWidth >> 1) - 26;
						destRect.set(scratchX, scratchY, scratchX + 53, scratchY + 5);
						srcRect.set(59, 82, 59 + 53, 87);
						drawCanvas2.drawBitmap(sprites[25], srcRect, destRect, paint);
						break;
					case 8:
						scratchX = (screenWidth >> 1) - 26;
						destRect.set(scratchX, scratchY, scratchX + 58, scratchY + 5);
						srcRect.set(84, 72, 84 + 58, 0x4d);
						drawCanvas2.drawBitmap(sprites[25], srcRect, destRect, paint);
						break;
					default:
						break;
					}
				} else {
					scratchY += 3;
					switch (cursor) {
					case 0:
						scratchX = (screenWidth >> 1) - 14;
						destRect.set(scratchX, scratchY, scratchX + 28, scratchY + 8);
						srcRect.set(0, 32, 28, 0x28);
						drawCanvas2.drawBitmap(sprites[25], srcRect, destRect, paint);
						break;
					case 1:
						scratchX = (screenWidth >> 1) - 49;
						destRect.set(scratchX, scratchY, scratchX + 98, scratchY + 8);
						srcRect.set(0, 40, 98, 48);
						drawCanvas2.drawBitmap(sprites[25], srcRect, destRect, paint);
						break;
					case 2:
						scratchX = (screenWidth >> 1) - 35;
						destRect.set(scratchX, scratchY, scratchX + 70, scratchY + 8);
						srcRect.set(28, 32, 28 + 70, 40);
						drawCanvas2.drawBitmap(sprites[25], srcRect, destRect, paint);
						break;
					case 3:
						scratchX = (screenWidth >> 1) - 54;
						destRect.set(scratchX, scratchY, scratchX + 108, scratchY + 8);
						srcRect.set(0, 48, 108, 56);
						drawCanvas2.drawBitmap(sprites[25], srcRect, destRect, paint);
						break;
					case 4:
						scratchX = (screenWidth >> 1) - 21;
						destRect.set(scratchX, scratchY, scratchX + 42, scratchY + 8);
						srcRect.set(0, 56, 42, 64);
						drawCanvas2.drawBitmap(sprites[25], srcRect, destRect, paint);
						break;
					case 5:
						scratchX = (screenWidth >> 1) - 25;
						destRect.set(scratchX, scratchY, scratchX + 51, scratchY + 8);
						srcRect.set(42, 56, 42 + 51, 64);
						drawCanvas2.drawBitmap(sprites[25], srcRect, destRect, paint);
						break;
					case 6:
						scratchX = (screenWidth >> 1) - 14;
						destRect.set(scratchX, scratchY, scratchX + 28, scratchY + 8);
						srcRect.set(56, 64, 84, 72);
						drawCanvas2.drawBitmap(sprites[25], srcRect, destRect, paint);
						break;
					case 7:
						scratchX = (screenWidth >> 1) - 14;
						destRect.set(scratchX, scratchY, scratchX + 28, scratchY + 8);
						srcRect.set(99, 32, 0x7f, 40);
						drawCanvas2.drawBitmap(sprites[25], srcRect, destRect, paint);
						break;
					case 8:
						scratchX = (screenWidth >> 1) - 32;
						destRect.set(scratchX, scratchY, scratchX + 65, scratchY + 8);
						srcRect.set(84, 64, 0x95, 72);
						drawCanvas2.drawBitmap(sprites[25], srcRect, destRect, paint);
						break;
					case 9:
						scratchX = (screenWidth >> 1) - 28;
						destRect.set(scratchX, scratchY, scratchX + 51, scratchY + 8);
						srcRect.set(0, 64, 56, 72);
						drawCanvas2.drawBitmap(sprites[25], srcRect, destRect, paint);
						break;
					default:
						break;
					}

					// guest characters link to their games' store pages
					if (cursor == 2 || cursor == 3 || cursor == 4) {
						scratchX = (screenWidth >> 1) - 32;
						scratchY += 12;
						destRect.set(scratchX, scratchY, scratchX + 65, scratchY + 5);
						srcRect.set(86, 47, 0x97, 0x34);
						drawCanvas2.drawBitmap(sprites[5], srcRect, destRect, paint);

						scratchX = (screenWidth >> 1) - 66;
						scratchY = 104;
						if (this.saveData.arcadeModeEnabled) {
							scratchY += 8;
						}
						// Touching the info panel while one of these characters is selected opens
						// its store page through an ACTION_VIEW intent.
						if (inputReady && lastTouchX >= scratchX && lastTouchX <= (scratchX + 132) && lastTouchY >= scratchY && lastTouchY <= (scratchY + 22)) {
							inputReady = false;
							switch (cursor) {
							case 2: {
								final Intent intent2 = new Intent(Intent.ACTION_VIEW);
								intent2.setData(Uri.parse("market://details?id=com.example.partnergame1"));
								getActivity().startActivity(intent2);
								break;
							}
							case 3: {
								final Intent referralIntent = new Intent(Intent.ACTION_VIEW);
								referralIntent.setData(Uri.parse("market://details?id=com.example.partnergame2"));
								getActivity().startActivity(referralIntent);
								break;
							}
							case 4: {
								final Intent lastIntent = new Intent(Intent.ACTION_VIEW);
								lastIntent.setData(Uri.parse("market://details?id=com.example.partnergame3"));
								getActivity().startActivity(lastIntent);
								break;
							}
							default:
								break;
							}
						}
					}
				}

				scratchX = screenWidth - 16;
				scratchY = screenHeight - 6;
				destRect.set(scratchX, scratchY, scratchX + 15, scratchY + 5);
				srcRect.set(0x1d, 0x2f, 0x2c, 0x34);
				drawCanvas2.drawBitmap(sprites[5], srcRect, destRect, paint);

				if ((jumpHeld && !jumpPending) || (actionHeld && !actionPending) || (inputReady && lastTouchX >= (screenWidth - 32) && lastTouchY >= (screenHeight - 24))) {
					if (jumpHeld) {
						jumpPending = true;
					} else if (actionHeld) {
						actionPending = true;
					} else {
						inputReady = false;
					}
					playSound(sfxClick);
					lastState = 3;
					alpha = 0;
					idleTimer = 0;
				}
				break frame;

			// Credits
			case 10:
				paint.setAlpha(fadeAlpha);

				if (leftHeld && !leftPending && cursor > 0) {
					leftPending = true;
					cursor--;
					playSound(sfxClick);
				}
				if (rightHeld && !rightPending && cursor < 3) {
					rightPending = true;
					cursor++;
					playSound(sfxClick);
				}

				scratchX = 142 - (screenWidth >> 1);
				if (scratchX < 0) {
					scratchX = 0;
				}
				scratchY = 0;
				destRect.set(0, 0, screenWidth, screenHeight);
				srcRect.set(0, 0, screenWidth, screenHeight);
				drawCanvas2.drawBitmap(sprites[30], srcRect, destRect, paint);

				scratchX = (screenWidth >> 1) - 24;
				scratchY = 24;
				destRect.set(scratchX, scratchY, scratchX + 47, scratchY + 8);
				srcRect.set(107, 90, 107 + 47, 98);
				drawCanvas2.drawBitmap(sprites[5], srcRect, destRect, paint);

				scratchX = (screenWidth >> 1) - 59;
				scratchY = (screenHeight >> 1) - 43;

				drawCanvas2.drawBitmap(sprites[24], scratchX, scratchY, paint);

				if (inputReady && lastTouchX >= (scratchX + 82) && lastTouchX <= (scratchX + 82 + 30) && lastTouchY >= (scratchY + 7) && lastTouchY <= (scratchY + 7 + 13)) {
					inputReady = false;
					playSound(sfxClick);
					final Intent tintent = new Intent(Intent.ACTION_VIEW);
					tintent.setData(Uri.parse("http://twitter.com/exampledeveloper"));
					getActivity().startActivity(tintent);
				}
				if (inputReady && lastTouchX >= (scratchX + 73) && lastTouchX <= (scratchX + 73 + 30) && lastTouchY >= (scratchY + 32) && lastTouchY <= (scratchY + 32 + 13)) {
					inputReady = false;
					playSound(sfxClick);
					final Intent tintent = new Intent(Intent.ACTION_VIEW);
					tintent.setData(Uri.parse("http://twitter.com/examplecomposer"));
					getActivity().startActivity(tintent);
				}

				scratchX = screenWidth - 16;
				scratchY = screenHeight - 6;
				destRect.set(scratchX, scratchY, scratchX + 15, scratchY + 5);
				srcRect.set(0x1d, 0x2f, 0x2c, 0x34);
				drawCanvas2.drawBitmap(sprites[5], srcRect, destRect, paint);

				if ((jumpHeld && !jumpPending) || (actionHeld && !actionPending) || (inputReady && lastTouchX >= (screenWidth - 32) && lastTouchY >= (screenHeight - 24))) {
					if (jumpHeld) {
						jumpPending = true;
					} else if (actionHeld) {
						actionPending = true;
					} else {
						inputReady = false;
					}
					playSound(sfxClick);
					lastState = 3;
					alpha = 0;
					idleTimer = 0;
				}
				break frame;

			// Collected items
			case 11:
				paint.setAlpha(fadeAlpha);
				scratchX = 142 - (screenWidth >> 1);
				if (scratchX < 0) {
					scratchX = 0;
				}
				scratchY = 0;
				destRect.set(0, 0, screenWidth, screenHeight);
				srcRect.set(0, 0, screenWidth, screenHeight);
				drawCanvas2.drawBitmap(sprites[30], srcRect, destRect, paint);

				scratchX = (screenWidth >> 1) - 42;
				scratchY = 24;
				destRect.set(scratchX, scratchY, scratchX + 84, scratchY + 8);
				srcRect.set(118, 29, 118 + 84, 37);
				drawCanvas2.drawBitmap(sprites[5], srcRect, destRect, paint);

				scratchX = (screenWidth >> 1) - 54;

				destRect.set(scratchX, scratchY, scratchX + 7, scratchY + 7);
				srcRect.set(78 + 1, 57, 0x56, 0x40);
				drawCanvas2.drawBitmap(sprites[5], srcRect, destRect, paint);

				if (inputReady && lastTouchX >= (scratchX - 64) && lastTouchY >= (scratchY - 24) && lastTouchX <= (scratchX + 8) && lastTouchY <= (scratchY + 8)) {
					inputReady = false;
					playSound(sfxClick);
					menuState = 5;
				}
				scratchX = (screenWidth >> 1) - 63;
				scratchX = (screenWidth >> 1) - 24 * 2;
				scratchY = 42;

				if (this.saveData.arcadeModeEnabled) {
					scratchY += 8;
				}
				// Four item slots, 24 pixels apart from 48 left of centre, so all fit in one row.
				for (int i = 0; i < 4; i++) {
					if (this.saveData.collectedItems[i]) {
						destRect.set(scratchX, scratchY, scratchX + 12, scratchY + 12);
						srcRect.set(i * 12, 12, (i * 12) + 12, 0x18);
						drawCanvas2.drawBitmap(sprites[11], srcRect, destRect, paint);
					}

					destRect.set(scratchX - 3, scratchY - 5, scratchX + 12 + 3, scratchY + 12 + 7);
					srcRect.set(0xa5, 0, 0xb7, 0x18);
					drawCanvas2.drawBitmap(sprites[5], srcRect, destRect, paint);

					if (inputReady && lastTouchX >= (scratchX - 4) && lastTouchY >= (scratchY - 5) && lastTouchX <= (scratchX + 24) && lastTouchY <= (scratchY + 19)) {
						inputReady = false;
						playSound(sfxClick);
						cursor = i;
					}

					scratchX += 24;
					if (scratchX > ((screenWidth >> 1) + 48)) {
						scratchX = (screenWidth >> 1) - 24 * 2;
						scratchY += 24;
					}
				}

				scratchX = (screenWidth >> 1) - 66;
				scratchY = 114;

				if (this.saveData.arcadeModeEnabled) {
					scratchY += 8;
				}
				paint.setAlpha(120);
				destRect.set(scratchX, scratchY, scratchX + 132, scratchY + 22);
				srcRect.set(0, 186, 132, 186 + 22);
				drawCanvas2.drawBitmap(sprites[5], srcRect, destRect, paint);
				paint.setAlpha(255);

				// Only a collected item shows its name. levelName is set to that item's share text
				// on every frame it is shown, and a touch on the panel shares it.
				if (cursor >= 0 && this.saveData.collectedItems[cursor]) {
					scratchY += 3;
					switch (cursor) {
					case 0:
						scratchX = (screenWidth >> 1) - 28;
						destRect.set(scratchX, scratchY, scratchX + 57, scratchY + 8);
						srcRect.set(0, 0, 0 + 57, 8);
						drawCanvas2.drawBitmap(sprites[7], srcRect, destRect, paint);
						levelName = "I collected the Goldenegg in Chrono&Cash! did you? http://studio.example/chronocash #ChronoCash http://twitpic.com/a8wnt8";
						break;
					case 1:
						scratchX = (screenWidth >> 1) - 57;
						destRect.set(scratchX, scratchY, scratchX + 114, scratchY + 8);
						srcRect.set(0, 8, 114, 0x10);
						drawCanvas2.drawBitmap(sprites[7], srcRect, destRect, paint);
						levelName = "I collected the Cash Actionfigure in Chrono&Cash! did you? http://studio.example/chronocash #ChronoCash http://twitpic.com/a8wo9p";
						break;
					case 2:
						scratchX = (screenWidth >> 1) - 30;
						destRect.set(scratchX, scratchY, scratchX + 59, scratchY + 8);
						srcRect.set(50, 0, 50 + 59, 8);
						drawCanvas2.drawBitmap(sprites[7], srcRect, destRect, paint);
						levelName = "I collected a Retro Ghost figure in Chrono&Cash! did you? http://studio.example/chronocash #ChronoCash http://twitpic.com/a8wofy";
						break;
					case 3:
						scratchX = (screenWidth >> 1) - 50;
						destRect.set(scratchX, scratchY, scratchX + 100, scratchY + 8);
						srcRect.set(0, 0x10, 100, 0x18);
						drawCanvas2.drawBitmap(sprites[7], srcRect, destRect, paint);
						levelName = "I collected the Golden Meganoid statue in Chrono&Cash! did you? http://studio.example/chronocash #ChronoCash http://twitpic.com/a8wol2";
						break;
					default:
						break;
					}

					scratchY += 10;
					scratchX = (screenWidth >> 1) - 10;
					destRect.set(scratchX, scratchY, scratchX + 20, scratchY + 5);
					srcRect.set(79, 66, 79 + 20, 71);
					drawCanvas2.drawBitmap(sprites[5], srcRect, destRect, paint);
					scratchX = (screenWidth >> 1) - 66;
					scratchY = 114;
					if (inputReady && lastTouchX >= scratchX && lastTouchY >= scratchY && lastTouchX <= (scratchX + 132) && lastTouchY <= (scratchY + 32)) {
						inputReady = false;
						playSound(sfxClick);
						shareTweet();
					}
				}

				scratchX = screenWidth - 16;
				scratchY = screenHeight - 6;
				destRect.set(scratchX, scratchY, scratchX + 15, scratchY + 5);
				srcRect.set(0x1d, 0x2f, 0x2c, 0x34);
				paint.setAlpha(fadeAlpha);
				drawCanvas2.drawBitmap(sprites[5], srcRect, destRect, paint);

				if ((inputReady && lastTouchX >= (scratchX) && lastTouchY >= (screenHeight - 16 - 32) && lastTouchX <= (scratchX + 32)) || (actionHeld && !actionPending) || (jumpHeld && !jumpPending)) {
					if (jumpHeld) {
						jumpPending = true;
					} else if (actionHeld) {
						actionPending = true;
					} else {
						inputReady = false;
					}
					playSound(sfxClick);
					lastState = 1;
					alpha = 0;
				}
				break frame;

			// Controller hint
			case 12:
				paint.setAlpha(255);
				scratchX = 142 - (screenWidth >> 1);
				if (scratchX < 0) {
					scratchX = 0;
				}
				scratchY = 0;
				destRect.set(0, 0, screenWidth, screenHeight);
				srcRect.set(0, 0, screenWidth, screenHeight);
				drawCanvas2.drawBitmap(sprites[30], srcRect, destRect, paint);

				scratchX = (screenWidth >> 1) - 120;
				scratchY = (screenHeight >> 1) - 60;
				destRect.set(scratchX, scratchY, scratchX + 240, scratchY + 100);
				srcRect.set(0, 24, 240, 24 + 100);
				drawCanvas2.drawBitmap(powerBitmap, srcRect, destRect, paint);

				// Only action, fire or select start the level; a touch does not.
				if ((actionHeld && !actionPending) || (fireHeld && !firePending) || (selectHeld && !selectPending)) {
					if (actionHeld) {
						actionPending = true;
					} else if (fireHeld) {
						firePending = true;
					} else {
						selectPending = true;
					}
					playSound(sfxClick);
					startLevel();
				}
				break frame;

			default:
				break frame;
			}
		// Reached only as its own stageMode, never by falling through from case 42, because every
		// menu branch breaks out of the label or returns first. Resets per-attempt state and hands
		// over to stageMode 43.
		case 51:
			paused = false;
			loadLevel();
			highlightIndex = -1;
			levelProgress = 0;
			// In portrait (arcade) layout the camera shifts so the bottom of a 240-pixel-high area
			// meets the screen bottom; a height of 320 gives cameraY -80. In landscape it centres
			// a 240-pixel-wide area; a width of 400 gives cameraX -80. The shift binds after the
			// subtraction.
			if (this.saveData.arcadeModeEnabled) {
				cameraX = 0;
				cameraY = 240 - screenHeight;
			} else {
				cameraX = -(screenWidth - 240 >> 1);
				cameraY = 0;
			}
			energy = 100;
			energyDrain = 0;
			frameCount2 = 0;
			checkpoint = -1;
			moving = false;
			firstFrame = true;
			stageMode = 43;
			// The water starts at the screen bottom, out of view.
			waterLevel = screenHeight;
			spawnEffect(hero.x, hero.y, 3, 0);
			break;
		case 52:
			// pause menu
			paused = true;
			// The game is redrawn underneath on every paused tick.
			drawGame();
			if (controllerConnected) {
				if (controllerPaired) {
					// Controller status text blinks 4 ticks on, 4 off.
					if (frameCount % 8 < 4) {
						scratchX = (screenWidth >> 1) - 33;
						scratchY = 4;
						destRect.set(scratchX, scratchY, scratchX + 67, scratchY + 6);
						srcRect.set(0, 7, 67, 13);
						drawCanvas2.drawBitmap(powerBitmap, srcRect, destRect, paint);
					}
				} else if (controllerSearching && frameCount % 8 < 4) {
					scratchX = (screenWidth >> 1) - 31;
					scratchY = 4;
					destRect.set(scratchX, scratchY, scratchX + 63, scratchY + 6);
					srcRect.set(0, 0, 63, 6);
					drawCanvas2.drawBitmap(powerBitmap, srcRect, destRect, paint);
				}
			}
			if (leftHeld && !leftPending) {
				leftPending = true;
				cursor--;
				if (cursor < 0) {
					cursor = 0;
				}
			}
			if (rightHeld && !rightPending) {
				rightPending = true;
				// From no selection, right jumps straight to 1. The cursor stays within 0..1.
				if (cursor == -1) {
					cursor = 1;
				} else {
					cursor++;
				}
				if (cursor > 1) {
					cursor = 1;
				}
			}
			if (fadeAlpha < alpha) {
				fadeAlpha += 16;
				if (fadeAlpha > alpha) {
					fadeAlpha = alpha;
				}
			} else if (fadeAlpha > alpha) {
				fadeAlpha -= 16;
				if (fadeAlpha < alpha) {
					fadeAlpha = alpha;
				}
			}
			// While paused, menuState is reused as a tick counter since the pause began, capped at
			// 100. It is not a menu screen here.
			if (menuState < 100) {
				menuState++;
			}
			if (fadeAlpha != 0) {
				if (menuState < 16) {
					alpha = 255;
				} else {
					alpha = 0;
				}
				paint.setAlpha(fadeAlpha);
				// save and restore keep the scale matrix from affecting anything drawn after the
				// title.
				drawCanvas2.save();
				scratchY = (screenHeight >> 1) - 16;
				if (menuState < 16) {
					// 0.020833334 is 1/48, so the scale is menuState * 4 / 48: 1.0 at tick 12 and
					// about 1.25 at tick 15. From tick 16 the factor is (32 - menuState) * 4 / 48,
					// which is 1.33 at 16 and then shrinks while alpha falls to 0. The subtraction
					// binds before the shift.
					scaleMatrix.setScale(0.020833334F * (menuState << 2), 0.020833334F * (menuState << 2), screenWidth >> 1, scratchY);
				} else {
					scaleMatrix.setScale(0.020833334F * (32 - menuState << 2), 0.020833334F * (32 - menuState << 2), screenWidth >> 1, scratchY);
				}
				drawCanvas2.concat(scaleMatrix);
				scratchX = (screenWidth >> 1) - 75;
				scratchY = (screenHeight >> 1) - 35;
				destRect.set(scratchX, scratchY, scratchX + 149, scratchY + 36);
				srcRect.set(0, 69, 149, 105);
				drawCanvas2.drawBitmap(sprites[8], srcRect, destRect, paint);
				drawCanvas2.restore();
			}
			paint.setAlpha(255);
			scratchY = (screenHeight >> 1) - 4 + pauseSlide;
			paint.setARGB(128, 255, 255, 255);
			// A 30-pixel translucent band behind the buttons. The clip is narrowed to the band and
			// restored to the full screen at the end of the case.
			drawCanvas2.clipRect(0.0F, scratchY, screenWidth, scratchY + 30, Region.Op.REPLACE);
			drawCanvas2.drawPaint(paint);
			paint.setAlpha(255);
			if (this.saveData.arcadeModeEnabled) {
				scratchX = (screenWidth >> 1) - 71;
			} else {
				scratchX = (screenWidth >> 1) - 64;
			}
			scratchY = (screenHeight >> 1) + pauseSlide;
			if (cursor == 0) {
				destRect.set(scratchX - 2, scratchY - 2, scratchX + 66, scratchY + 26);
			} else {
				destRect.set(scratchX, scratchY, scratchX + 62, scratchY + 22);
			}
			srcRect.set(27, 16, 58, 27);
			drawCanvas2.drawBitmap(sprites[5], srcRect, destRect, paint);
			// Resume clears paused and returns to stageMode 43.
			if (inputReady && lastTouchX >= scratchX && lastTouchY >= scratchY && lastTouchX <= scratchX + 62 && lastTouchY <= scratchY + 22 || fireHeld && !firePending && cursor == 0) {
				if (fireHeld) {
					firePending = true;
				} else {
					inputReady = false;
				}
				playSound(sfxClick);
				paused = false;
				stageMode = 43;
			}
			if (this.saveData.arcadeModeEnabled) {
				scratchX = (screenWidth >> 1) + 5;
			} else {
				scratchX = (screenWidth >> 1) + 15;
			}
			scratchY = screenHeight >> 1;
			if (cursor == 1) {
				destRect.set(scratchX - 2, scratchY - 2, scratchX + 58, scratchY + 26);
			} else {
				destRect.set(scratchX, scratchY, scratchX + 54, scratchY + 22);
			}
			srcRect.set(30, 54, 57, 65);
			drawCanvas2.drawBitmap(sprites[5], srcRect, destRect, paint);
			if (inputReady && lastTouchX >= scratchX && lastTouchY >= scratchY && lastTouchX <= scratchX + 62 && lastTouchY <= scratchY + 22 || fireHeld && !firePending && cursor == 1) {
				if (fireHeld) {
					firePending = true;
				} else {
					inputReady = false;
				}
				playSound(sfxClick);
				paused = false;
				gotoMenu(true);
			}
			drawCanvas2.clipRect(0.0F, 0.0F, screenWidth, screenHeight, Region.Op.REPLACE);
			// Jump acts as quit and leaves for the menu.
			if (jumpHeld && !jumpPending) {
				jumpPending = true;
				paused = false;
				gotoMenu(true);
			}
			break;
		case 55:
			// level intro cutscene
			hero.moveLeft = false;
			hero.moveRight = false;
			hero.jump = false;
			paint.setARGB(255, 0, 0, 0);
			drawCanvas2.drawPaint(paint);
			scratchX = (screenWidth >> 1) - 70;
			// The frame top is (screenHeight / 2 - 56) rounded down to a multiple of 8; the
			// subtraction binds before the shifts. A height of 240 gives 64, and a height of 250
			// gives 69, rounded to 64.
			scratchY = (screenHeight >> 1) - 56 >> 3 << 3;
			destRect.set(scratchX, scratchY, scratchX + 140, scratchY + 80);
			srcRect.set(0, 0, 140, 80);
			drawCanvas2.drawBitmap(sprites[31], srcRect, destRect, paint);
			switch (gameMode) {
			case 1:
				// The caption sits 86 below the rounded frame top. Modes 3 to 5 and 99 base it on
				// -34 instead of -56, which puts it about 22 pixels lower.
				scratchY = ((screenHeight >> 1) - 56 >> 3 << 3) + 86;
				if (cycled) {
					scratchX = (screenWidth >> 1) - 68;
					destRect.set(scratchX, scratchY, scratchX + 136, scratchY + 17);
					srcRect.set(0, 80, 136, 97);
					drawCanvas2.drawBitmap(sprites[31], srcRect, destRect, paint);
					break;
				}
				scratchX = (screenWidth >> 1) - 60;
				destRect.set(scratchX, scratchY, scratchX + 121, scratchY + 17);
				srcRect.set(0, 80, 121, 97);
				drawCanvas2.drawBitmap(sprites[31], srcRect, destRect, paint);
				break;
			case 2:
				scratchY = ((screenHeight >> 1) - 56 >> 3 << 3) + 86;
				if (cycled) {
					scratchX = (screenWidth >> 1) - 55;
					destRect.set(scratchX, scratchY, scratchX + 110, scratchY + 17);
					srcRect.set(0, 80, 110, 97);
					drawCanvas2.drawBitmap(sprites[31], srcRect, destRect, paint);
					break;
				}
				scratchX = (screenWidth >> 1) - 47;
				destRect.set(scratchX, scratchY, scratchX + 94, scratchY + 17);
				srcRect.set(0, 80, 94, 97);
				drawCanvas2.drawBitmap(sprites[31], srcRect, destRect, paint);
				break;
			case 3:
				scratchY = ((screenHeight >> 1) - 34 >> 3 << 3) + 86;
				if (cycled) {
					scratchX = (screenWidth >> 1) - 45;
					destRect.set(scratchX, scratchY, scratchX + 90, scratchY + 17);
					srcRect.set(0, 80, 90, 97);
					drawCanvas2.drawBitmap(sprites[31], srcRect, destRect, paint);
					break;
				}
				scratchX = (screenWidth >> 1) - 38;
				destRect.set(scratchX, scratchY, scratchX + 76, scratchY + 17);
				srcRect.set(0, 80, 76, 97);
				drawCanvas2.drawBitmap(sprites[31], srcRect, destRect, paint);
				break;
			case 4:
				scratchY = ((screenHeight >> 1) - 34 >> 3 << 3) + 86;
				if (cycled) {
					scratchX = (screenWidth >> 1) - 60;
					destRect.set(scratchX, scratchY, scratchX + 120, scratchY + 17);
					srcRect.set(0, 80, 120, 97);
					drawCanvas2.drawBitmap(sprites[31], srcRect, destRect, paint);
					break;
				}
				scratchX = (screenWidth >> 1) - 52;
				destRect.set(scratchX, scratchY, scratchX + 103, scratchY + 17);
				srcRect.set(0, 80, 103, 97);
				drawCanvas2.drawBitmap(sprites[31], srcRect, destRect, paint);
				break;
			case 5:
				scratchY = ((screenHeight >> 1) - 34 >> 3 << 3) + 86;
				if (cycled) {
					scratchX = (screenWidth >> 1) - 52;
					destRect.set(scratchX, scratchY, scratchX + 104, scratchY + 17);
					srcRect.set(0, 80, 104, 97);
					drawCanvas2.drawBitmap(sprites[31], srcRect, destRect, paint);
					break;
				}
				scratchX = (screenWidth >> 1) - 45;
				destRect.set(scratchX, scratchY, scratchX + 90, scratchY + 17);
				srcRect.set(0, 80, 90, 97);
				drawCanvas2.drawBitmap(sprites[31], srcRect, destRect, paint);
				break;
			case 99:
				scratchX = (screenWidth >> 1) - 41;
				scratchY = ((screenHeight >> 1) - 34 >> 3 << 3) + 86;
				destRect.set(scratchX, scratchY, scratchX + 82, scratchY + 17);
				srcRect.set(0, 80, 82, 97);
				drawCanvas2.drawBitmap(sprites[31], srcRect, destRect, paint);
				break;
			default:
				break;
			}
			// scratchX and scratchY are reset to the frame's top-left corner. The scripts and the
			// clip below measure from them.
			scratchX = (screenWidth >> 1) - 70;
			scratchY = (screenHeight >> 1) - 56 >> 3 << 3;
			// Every cutscene's inner switch ends in a labelled break or a return, so one cutscene
			// never runs into the next case.
			cutsceneSwitch: switch (cutscene) {
			case 1:
				switch (cutsceneStep) {
				case 0:
					if (hero.x < scratchX + 140) {
						hero.moveRight = true;
						break cutsceneSwitch;
					}
					cutsceneStep = 1;
					cutsceneDelay = 24;
					hero.moveRight = false;
					break cutsceneSwitch;
				case 1:
					if (cutsceneDelay > 0) {
						cutsceneDelay--;
						break cutsceneSwitch;
					}
					hero.state = 6;
					// Spawns three type-10 actors on the tile row under the hero, one per column;
					// tiles are 8 pixels, hence the >> 3. cutsceneStep briefly holds each spawn
					// index and is set to 2 afterwards.
					cutsceneStep = spawnActor(10, hero.x >> 3, (hero.y >> 3) + 1, 0, 0);
					actors[cutsceneStep].mode = 4;
					cutsceneStep = spawnActor(10, (hero.x >> 3) + 1, (hero.y >> 3) + 1, 1, 0);
					actors[cutsceneStep].mode = 4;
					cutsceneStep = spawnActor(10, (hero.x >> 3) + 2, (hero.y >> 3) + 1, 2, 0);
					actors[cutsceneStep].mode = 4;
					cutsceneStep = 2;
					break cutsceneSwitch;
				case 2:
					if (hero.x > scratchX - 32) {
						hero.moveLeft = true;
						break cutsceneSwitch;
					}
					cutsceneStep = 3;
					cutsceneDelay = 64;
					break cutsceneSwitch;
				case 3:
					if (cutsceneDelay > 0) {
						cutsceneDelay--;
						break cutsceneSwitch;
					}
					releaseBitmaps();
					stageMode = 51;
					return;
				default:
					break cutsceneSwitch;
				}
			case 2:
				switch (cutsceneStep) {
				case 0:
					if (hero.x < scratchX + 140) {
						hero.moveRight = true;
					} else {
						cutsceneStep = 1;
						cutsceneDelay = 24;
					}
					hero.jump = false;
					// Two jump windows relative to the frame. The first fires only from the
					// ground; the second holds jump for as long as the hero is inside it.
					if (hero.x > scratchX + 22 && hero.x < scratchX + 40 && hero.onGround) {
						hero.jump = true;
						break cutsceneSwitch;
					}
					if (hero.x > scratchX + 48 && hero.x < scratchX + 80) {
						hero.jump = true;
					}
					break cutsceneSwitch;
				case 1:
					if (cutsceneDelay > 0) {
						cutsceneDelay--;
						break cutsceneSwitch;
					}
					cutsceneStep = 2;
					break cutsceneSwitch;
				case 2:
					if (hero.x > scratchX - 16) {
						hero.moveLeft = true;
						break cutsceneSwitch;
					}
					cutsceneStep = 3;
					cutsceneDelay = 40;
					break cutsceneSwitch;
				case 3:
					if (cutsceneDelay > 0) {
						cutsceneDelay--;
						break cutsceneSwitch;
					}
					releaseBitmaps();
					stageMode = 51;
					return;
				default:
					break cutsceneSwitch;
				}
			case 3:
				switch (cutsceneStep) {
				case 0:
					if (hero.x < scratchX + 32) {
						hero.moveRight = true;
						break cutsceneSwitch;
					}
					hero.moveRight = false;
					cutsceneStep = 1;
					cutsceneDelay = 24;
					break cutsceneSwitch;
				case 1:
					if (cutsceneDelay > 0) {
						cutsceneDelay--;
						break cutsceneSwitch;
					}
					cutsceneStep = 2;
					hero.jump = true;
					break cutsceneSwitch;
				case 2:
					if (hero.x < scratchX + 140) {
						hero.moveRight = true;
					} else {
						cutsceneStep = 3;
						cutsceneDelay = 40;
					}
					hero.jump = false;
					if (hero.x > scratchX + 48 && hero.x < scratchX + 64 && hero.onGround) {
						hero.jump = true;
					}
					break cutsceneSwitch;
				case 3:
					if (cutsceneDelay > 0) {
						cutsceneDelay--;
						break cutsceneSwitch;
					}
					releaseBitmaps();
					stageMode = 51;
					return;
				default:
					break cutsceneSwitch;
				}
			case 4:
				switch (cutsceneStep) {
				case 0:
					if (hero.x < scratchX + 140) {
						hero.moveRight = true;
					} else {
						cutsceneStep = 1;
						cutsceneDelay = 24;
					}
					// These jump windows use absolute x values, not offsets from the frame.
					if (hero.x > 28 && hero.x < 38) {
						hero.jump = true;
					}
					if (hero.x > 79 && hero.x < 92) {
						hero.jump = true;
					}
					break;
				default:
					break;
				}
				// the water rises until it reaches the top of the frame
				if (waterLevel > scratchY + 8) {
					// The water rises one pixel per tick from screenHeight. The cutscene ends once
					// it is within 8 pixels of the frame top, whatever cutsceneStep is.
					waterLevel--;
					// This plain break is outside the inner switch, so it leaves cutsceneSwitch
					// and the world update below still runs.
					break;
				}
				releaseBitmaps();
				stageMode = 51;
				return;
			case 5:
				switch (cutsceneStep) {
				case 0:
					if (hero.x < scratchX + 84) {
						hero.moveRight = true;
						break cutsceneSwitch;
					}
					cutsceneStep = 1;
					cutsceneDelay = 24;
					break cutsceneSwitch;
				case 1:
					if (cutsceneDelay > 0) {
						cutsceneDelay--;
						// During the 24-tick pause the hero turns around when the remaining count
						// hits 16, 8 and 0.
						if (cutsceneDelay % 8 == 0) {
							if (hero.direction > 0) {
								hero.moveLeft = true;
							} else {
								hero.moveRight = true;
							}
						}
						break cutsceneSwitch;
					}
					cutsceneStep = 2;
					hero.stopMoving();
					cutsceneDelay = 44;
					break cutsceneSwitch;
				case 2:
					if (cutsceneDelay > 0) {
						cutsceneDelay--;
						break cutsceneSwitch;
					}
					releaseBitmaps();
					stageMode = 51;
					return;
				default:
					break cutsceneSwitch;
				}
			case 99:
				switch (cutsceneStep) {
				case 0:
					if (cutsceneDelay > 0) {
						cutsceneDelay--;
						break cutsceneSwitch;
					}
					cutsceneStep = 1;
					break cutsceneSwitch;
				case 1:
					if (hero.x > scratchX + 50) {
						hero.moveLeft = true;
						break cutsceneSwitch;
					}
					cutsceneStep = 2;
					cutsceneDelay = 48;
					hero.jump = true;
					break cutsceneSwitch;
				case 2:
					if (cutsceneDelay > 0) {
						cutsceneDelay--;
						break cutsceneSwitch;
					}
					cutsceneStep = 3;
					break cutsceneSwitch;
				case 3:
					if (hero.x < scratchX + 140) {
						hero.moveRight = true;
						break cutsceneSwitch;
					}
					// Cutscene 99 ends on the character select screen instead of starting a level.
					releaseBitmaps();
					gotoMenu(true);
					menuState = 8;
					cursor = saveData.currentCharacter;
					loadPlayerSprite(cursor);
					return;
				default:
					break cutsceneSwitch;
				}
			default:
				break;
			}
			// The world update runs on every cutscene tick, including ticks where the script only
			// waited.
			hero.update(tileMap, mapWidth, mapHeight, true);
			updateActors();
			updateEffects();
			scratchY = (screenHeight >> 1) - 56 >> 3 << 3;
			// Drawing is clipped to the 140x80 frame. Layer order is actors 0, the hero, actors 1
			// and 2, then effects.
			drawCanvas2.clipRect(scratchX, scratchY, scratchX + 140, scratchY + 80, Region.Op.REPLACE);
			drawActors(0, drawCanvas2);
			hero.draw(sprites[0], cameraX, cameraY, drawCanvas2, paint);
			drawActors(1, drawCanvas2);
			drawActors(2, drawCanvas2);
			drawEffects(drawCanvas2);
			if (cutscene == 4) {
				scratchX = (screenWidth >> 1) - 70;
				scratchY = (screenHeight >> 1) - 56 >> 3 << 3;
				// The water overlay is drawn at alpha 116 from waterLevel down to the frame
				// bottom, sampled at the same screen coordinates. The corner pieces are drawn
				// afterwards so they sit above it.
				destRect.set(scratchX, waterLevel, scratchX + 140, scratchY + 80);
				srcRect.set(scratchX, waterLevel, scratchX + 140, scratchY + 80);
				paint.setAlpha(116);
				drawCanvas2.drawBitmap(sprites[27], srcRect, destRect, paint);
				paint.setAlpha(255);
				destRect.set(scratchX, scratchY + 75, scratchX + 5, scratchY + 80);
				srcRect.set(127, 82, 132, 87);
				drawCanvas2.drawBitmap(sprites[31], srcRect, destRect, paint);
				destRect.set(scratchX + 135, scratchY + 75, scratchX + 140, scratchY + 80);
				srcRect.set(135, 82, 140, 87);
				drawCanvas2.drawBitmap(sprites[31], srcRect, destRect, paint);
				destRect.set(scratchX, scratchY, scratchX + 5, scratchY + 5);
				srcRect.set(127, 87, 132, 93);
				drawCanvas2.drawBitmap(sprites[31], srcRect, destRect, paint);
				destRect.set(scratchX + 135, scratchY, scratchX + 140, scratchY + 5);
				srcRect.set(135, 87, 140, 93);
				drawCanvas2.drawBitmap(sprites[31], srcRect, destRect, paint);
			}
			drawCanvas2.clipRect(0.0F, 0.0F, screenWidth, screenHeight, Region.Op.REPLACE);
			// The prompt is drawn only on a tick where showSkip was set, and the flag is cleared
			// at once. A touch counts only on that same tick. Skipping stops the looping sound and
			// starts the level directly.
			if (showSkip) {
				showSkip = false;
				scratchX = screenWidth - 47;
				scratchY = screenHeight - 7;
				destRect.set(scratchX, scratchY, scratchX + 45, scratchY + 5);
				srcRect.set(98, 74, 143, 79);
				drawCanvas2.drawBitmap(sprites[5], srcRect, destRect, paint);
				if (inputReady && lastTouchX > 0.0F && lastTouchY > 0.0F) {
					inputReady = false;
					releaseBitmaps();
					stopSound(loopSound);
					loopSound = 0;
					stageMode = 51;
					return;
				}
			}
			break;
		default:
			break;
		}
		// Reached only by cases that did not return early; a tick that ends a cutscene or a screen
		// fade skips these.
		drawPanel();
		animateBanner();
		// scale the finished frame onto the surface
		if (stageMode != 41 && backBuffer != null && drawCanvas != null) {
			destRect.set(0, 0, surfaceWidth, surfaceHeight);
			srcRect.set(0, 0, screenWidth, screenHeight);
			drawCanvas.drawBitmap(backBuffer, srcRect, destRect, paint);
		}
	}
}
