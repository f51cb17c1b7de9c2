package com.galsaria.chronocash;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.galsaria.game.ArcadeCanvas;
import com.galsaria.music.MusicPlayer;

public class myCanvas extends ArcadeCanvas implements SurfaceHolder.Callback {
	
	private void updateActors2() {		
		for (int f=0; f<actors.length; f++) {
			if (!actors[f].deleted) {
				// While trackballFlag is set, actors are frozen, but those already done are still
				// marked deleted.
				if (!trackballFlag) actors[f].update();
				if (actors[f].done) {
					actors[f].deleted			= true;
				}
			}
		}
	}	
	
	
	private void drawFrame2() {
		if (saveData.portrait) {
			// screenHeight is capped at 284, so this offset is 0 or negative and lines the
			// 284-pixel span up with the bottom edge.
			scratchY			= screenHeight-284;
			bb2.drawBitmap(sprites[2], 0, scratchY, paint);
		} else {
			// Centers a 284-pixel span. 284 matches the width cap in onResize, so at the cap the
			// image starts at x 0.
			scratchX			= (screenWidth>>1) - 142;
			bb2.drawBitmap(sprites[2], scratchX, 0, paint);
		}

		// Draw order sets depth. Layer 0 goes behind the hero, layers 1 and 2 and then effects go
		// in front.
		drawActors(0, bb2);
		hero.draw(sprites[0], cameraX, cameraY, bb2, paint);
		drawActors(1, bb2);
		drawActors(2, bb2);
		drawEffects(bb2);
					
		if (gameMode == 4) {
			scratchX		= (screenWidth>>1)-70;
			scratchY		= (((screenHeight>>1) - 56)>>3) << 3;
			
			// Same source and destination rects, so the floorY band of sprites[27] is blended
			// without scaling. floorY is set only by level mode 4.
			destRect.set(0, floorY, screenWidth, screenHeight);
			srcRect.set(0, floorY, screenWidth, screenHeight);
			paint.setAlpha(116);
			bb2.drawBitmap(sprites[27], srcRect, destRect, paint);
			paint.setAlpha(255);
		}

		paint.setAlpha(128);
		
		
		// LIVES
		scratchX			= 2;
		scratchY			= 17;
		// The pre-decrement draws lives-1 icons. With 3 lives, 2 icons show, and with 1 or 0 lives
		// none show.
		for (int f=hero.lives-1; --f>=0; ) {
			destRect.set(scratchX,scratchY, scratchX+8, scratchY+8);
			// Avatars above 6 use the second icon row at y 138. Avatar 9 reads x 111 to 119 there.
			if (saveData.avatar>6) {
				srcRect.set(95+((saveData.avatar-7)<<3), 138, 103+((saveData.avatar-7)<<3), 146);
			} else {
				srcRect.set(95+(saveData.avatar<<3), 130, 103+(saveData.avatar<<3), 138);
			}
			bb2.drawBitmap(sprites[5], srcRect, destRect, paint);
			scratchX		+= 9;
		}
				
		
			scratchX			= 2;
			scratchY 			= 1;
			destRect.set(scratchX,scratchY, scratchX+12, scratchY+6);
			srcRect.set(85, 74, 97, 80);
			bb2.drawBitmap(sprites[5], srcRect, destRect, paint);
	
			// Each of the 6 digits picks a 7-pixel-wide glyph at x digit*7, so digit 4 reads x 28
			// to 35.
			splitDigits(hero.score, digitBuf);
			int myIndex	= 0;
			scratchX	= 2;
			scratchY	= hero.hudOffset+8;
	
			while (myIndex<6) {
				srcRect.set(digitBuf[myIndex]*7, 65, (digitBuf[myIndex]*7)+7, 65+8);
				destRect.set(scratchX,scratchY, scratchX+7, scratchY+8);
			
				bb2.drawBitmap(sprites[5], srcRect, destRect, paint);
	
				scratchX		+= 7;
				myIndex++;
			}
	
	
			scratchX			= (screenWidth>>1)-16;
			scratchY 			= 1;
			destRect.set(scratchX,scratchY, scratchX+31, scratchY+6);
			srcRect.set(52, 74, 83, 80);
			bb2.drawBitmap(sprites[5], srcRect, destRect, paint);
			
			
			// digitBuf is only refilled when the stored best is higher. Otherwise it still holds
			// the current score, which is then shown as the best.
			if (hero.score<saveData.highScores[0]) splitDigits(saveData.highScores[0], digitBuf);
			myIndex		= 0;
			scratchX	= (screenWidth>>1)-24;
			scratchY	= 8;
			
			while (myIndex<6) {
				srcRect.set(digitBuf[myIndex]*7, 65, (digitBuf[myIndex]*7)+7, 65+8);
				destRect.set(scratchX,scratchY, scratchX+7, scratchY+8);
			
				bb2.drawBitmap(sprites[5], srcRect, destRect, paint);
	
				scratchX		+= 7;
				myIndex++;
			}
				
			paint.setAlpha(255);

			// joystick,actions,menu
			if (hideTouchControls == false) {
				paint.setAlpha(120);
				
				scratchX 	= 4;
				scratchY	= screenHeight-34;
				destRect.set(scratchX,scratchY, scratchX+30,scratchY+30);
				srcRect.set(0, 0, 30, 30);
				bb2.drawBitmap(sprites[4], srcRect, destRect, paint);

				
				scratchX	= saveData.buttonOffset+32;
				destRect.set(scratchX,scratchY, scratchX+30,scratchY+30);
				srcRect.set(30, 0, 60, 30);
				bb2.drawBitmap(sprites[4], srcRect, destRect, paint);
	
				scratchX	= screenWidth-36;
				// The right button sits 2 pixels higher than the other two.
				scratchY 	-= 2;
				destRect.set(scratchX,scratchY, scratchX+30,scratchY+30);
				srcRect.set(60, 0, 90, 30);
				bb2.drawBitmap(sprites[4], srcRect, destRect, paint);
	
				scratchX	= screenWidth-24;
				scratchY	= 4;
				destRect.set(scratchX,scratchY, scratchX+16,scratchY+16);
				srcRect.set(90, 0, 106, 16);
				bb2.drawBitmap(sprites[4], srcRect, destRect, paint);
				
				paint.setAlpha(255);
			}


			drawPanel();
			animateBanner();
	}
	

	private void animateBanner() {
		// Fade in by 14 per frame. For a target of 255 that takes 19 frames, since 266 is clamped
		// to 255. Then the banner holds for 64 frames.
		if (bannerAlpha<bannerTarget) {
			bannerAlpha	+= 14;
			if (bannerAlpha>=bannerTarget) {
				bannerAlpha		= bannerTarget;
				bannerHoldTicks	= (8*8);
			}
		} else {
			if (bannerHoldTicks>0) {
				bannerHoldTicks--;
				// When the hold ends, the target drops to 0, and later frames fade out by 14 per
				// frame.
				if (bannerHoldTicks==0) bannerTarget = 0;
			} else {
				if (bannerAlpha>bannerTarget) {
					bannerAlpha	-= 14;
					if (bannerAlpha<=bannerTarget) bannerAlpha = bannerTarget;
				}
			}
		}
		
		// Alpha 0 means the banner is fully faded, so skip the draw.
		if (bannerAlpha!=0) {
			paint.setAlpha(bannerAlpha);
			scratchX	= (screenWidth>>1) - 20;
			scratchY 	= screenHeight-24;
			destRect.set(scratchX,scratchY, scratchX+42, scratchY+11);			
			srcRect.set( 107, 16, 107+42, 16+11);
			bb2.drawBitmap(sprites[5], srcRect, destRect, paint);
			
			paint.setAlpha(255);
		}
	}
	
	
	
	private void drawPanel() {
		// slide the panel towards its target position
		if (bossHealth<panelTargetY) {
			// Panel slide: bossHealth holds the panel's y and closes half the gap each frame.
			// Going down from -22 to 8 it visits -7, 0, 4, 6, 7 and stays at 7, because a gap of 1
			// halves to 0.
			bossHealth		+= (panelTargetY-bossHealth)>>1;
			// Within 2 of the target, each frame spends one menuIndex tick as hold time. Once that
			// reaches 0, the target becomes -32 and the panel slides back up.
			if (bossHealth > panelTargetY-2) {
				if (menuIndex>0) {
					menuIndex--;
				} else {
					panelTargetY		= -32;
				}
			}
		} else if (bossHealth>panelTargetY) {
			bossHealth		-= (bossHealth-panelTargetY)>>1;
			// Going up, the halving alone stops short. It snaps once it is within 2 of the target.
			if (bossHealth < panelTargetY+2) bossHealth	= panelTargetY;
		}
		
		// The panel is drawn only while position and target differ. Once it snaps to its target it
		// disappears, so equal values mean hidden.
		if (bossHealth != panelTargetY) {
			scratchX	= 0;
			scratchY	= bossHealth;
			
			paint.setAlpha(120);
			destRect.set(scratchX, scratchY-3, scratchX+132, scratchY+19);			
			srcRect.set( 0, 186, 132, 186+22);
			bb2.drawBitmap(sprites[5], srcRect, destRect, paint);
			paint.setAlpha(255);

			if (lastDroppedIndex == -1) {
				destRect.set(scratchX,scratchY, scratchX+16,scratchY+16);
				srcRect.set(183, 0, 199, 16);
				bb2.drawBitmap(sprites[5], srcRect, destRect, paint);
				
				destRect.set(scratchX+20,scratchY+2, scratchX+98,scratchY+15);
				srcRect.set(0, 216, 78, 216+11);
				bb2.drawBitmap(sprites[5], srcRect, destRect, paint);
			} else {
				destRect.set(scratchX,scratchY, scratchX+16,scratchY+16);
				srcRect.set(51, 82, 67, 98);
				bb2.drawBitmap(sprites[5], srcRect, destRect, paint);
			
				
				destRect.set(scratchX+20,scratchY+2, scratchX+128,scratchY+13);
				// Each row in sprites[28] is 11 pixels tall. The table value picks the row, so
				// value 3 reads y 33 to 44.
				srcRect.set(0, 11*SaveData.getTableValue(lastDroppedIndex), 108, 11+(11*SaveData.getTableValue(lastDroppedIndex)));
				bb2.drawBitmap(sprites[28], srcRect, destRect, paint);
			}
		}
	}

	
	private static void releaseBitmaps() {
		sprites[31] = null;
		sprites[12] = null;
	}
	
	public int bgColor;
	public static int sfxSplash	= 1;
	
	public static int levelCodeFirst	= 20;
	public static int levelCodeSecond	= 21;
	public static int levelCodeThird	= 22;
	public static int levelCodeFourth	= 23;
	public static int levelCodeFifth	= 24;
	
	public static int levelCodeBonus	= 25;

	private void loadLevel2() {
		stageMode = 55;
		
		clearAll();
		
		// reset some variables
		trackballFlag 	= false;
		cameraX			= 0;
		cameraY			= 0;
		
		bonus			= 500;
		
		if (saveData.portrait) {
			mapWidth		= 28;
			mapHeight		= 30;
			// A fresh tile map is allocated on every load, sized 28x30 in portrait or 30x20 in
			// landscape.
			tileMap			= new int[mapWidth*mapHeight];
		} else {
			mapWidth		= 30;
			mapHeight		= 20;	
			tileMap			= new int[mapWidth*mapHeight];
		}
			
		
		// Each mode loads its own sprites[31] and sprites[12], which releaseBitmaps clears. A
		// gameMode without a case leaves them and the new map untouched.
		switch (gameMode) {
			case 1:
				sprites[31] 	= BitmapFactory.decodeResource(resources,R.drawable.anim01);
				sprites[12] 		= BitmapFactory.decodeResource(resources,R.drawable.m05);
				
				
				camX	= 1;
				
				auxIndex	= 0;
				tileY	= 0;
				tileX	= 0;
				
				// Turns pixel positions into 8-pixel tile units. A 284x160 screen gives column
				// (142-70)>>3 = 9 and row (80-56)>>3 = 3.
				scratchX		= ((screenWidth>>1) - 70)>>3;
				scratchY		= ((screenHeight>>1) - 56)>>3;
				
				startY			= scratchY+7;
				startX			= scratchX-1;
				
				fillCollision(0,startY+1,mapWidth);
				spawnRow(scratchX+6, scratchY+7, 3, false);
								
				hero.setPosition(startX,startY-1);
				hero.state	= 4;		
				
				bgColor = playSound(levelCodeFirst);
				break;				

			case 2:
				sprites[31] 	= BitmapFactory.decodeResource(resources,R.drawable.anim02);
				sprites[12] 		= BitmapFactory.decodeResource(resources,R.drawable.m07);

				
				camX	= 2;
				
				auxIndex	= 0;
				tileY	= 0;
				tileX	= 0;
				
				scratchX		= ((screenWidth>>1) - 70)>>3;
				scratchY		= ((screenHeight>>1) - 56)>>3;
				
				startY			= scratchY;
				startX			= scratchX-1;
				
				fillCollision(scratchX-5,scratchY + 3, 10);
				
				fillCollision(scratchX+11, scratchY + 3, 6);
				
				fillCollision(0,scratchY + 8, 30);

				spawnRow(scratchX+6, scratchY+7, 3, true);
				
				fillBlock(scratchX+6, scratchY+2, 4,1);
				
				hero.setPosition(startX,startY-1);
				hero.state	= 4;		
				
				bgColor = playSound(levelCodeSecond);
				break;

			case 3:
				sprites[31] 	= BitmapFactory.decodeResource(resources,R.drawable.anim03);
				sprites[12] 		= BitmapFactory.decodeResource(resources,R.drawable.m08);
				
				
				camX	= 3;
				
				auxIndex	= 0;
				tileY	= 0;
				tileX	= 0;
				
				scratchX		= ((screenWidth>>1) - 70)>>3;
				scratchY		= ((screenHeight>>1) - 56)>>3;
				
				startY			= scratchY;
				startX			= scratchX-1;
				
				fillCollision(scratchX,scratchY + 4, 3);

				fillCollision(scratchX+12, scratchY + 3, 6);

				fillCollision(0,scratchY + 8, 30);
				
				spawnRow(scratchX+11, scratchY+7, 3, false);
				
				hero.setPosition(startX,startY-1);
				hero.state	= 4;
				
				spawnActor(12, scratchX+13, (scratchY<<3)-22, 12,0);
				
				bgColor = playSound(levelCodeThird);
				break;

			case 4:
				sprites[31] 	= BitmapFactory.decodeResource(resources,R.drawable.anim04);
				sprites[12] 		= BitmapFactory.decodeResource(resources,R.drawable.m09);
				
				
				camX	= 4;
				
				auxIndex	= 0;
				tileY	= 0;
				tileX	= 0;
				
				scratchX		= ((screenWidth>>1) - 70)>>3;
				scratchY		= ((screenHeight>>1) - 56)>>3;
				
				startY			= scratchY+7;
				startX			= scratchX-1;
				floorY			= (scratchY+9)<<3;
				
				
				fillCollision(scratchX,scratchY + 4, 3);

				fillCollision(scratchX+6, scratchY + 4, 6);
				fillCollision(scratchX+15, scratchY + 4, 3);

				fillCollision(scratchX+11, scratchY - 1, 9);

				fillCollision(0,scratchY + 8, 30);
				
				spawnRow(scratchX+6, scratchY+3, 3, false);
				
				hero.setPosition(startX,startY-1);
				hero.state	= 4;
				
				bgColor = playSound(levelCodeFourth);
				break;
					
			case 5:
				sprites[31] 	= BitmapFactory.decodeResource(resources,R.drawable.anim05);
				sprites[12] 		= BitmapFactory.decodeResource(resources,R.drawable.m10);
				
				
				camX	= 5;
				
				scratchX		= ((screenWidth>>1) - 70)>>3;
				scratchY		= ((screenHeight>>1) - 56)>>3;
				
				startY			= scratchY+7;
				startX			= scratchX-1;
				
				// auxIndex briefly holds each spawned index so its timer can be set, and is reset
				// to 0 afterwards like in the other modes.
				auxIndex 		= spawnActor(14,scratchX, scratchY, 0,0);
				particles[auxIndex].timer	= 2;
				auxIndex 		= spawnActor(14,scratchX+15, scratchY+1, 1,0);
				particles[auxIndex].timer	= 2;
				auxIndex 		= spawnActor(14,scratchX, scratchY+4, 2,0);
				particles[auxIndex].timer	= 2;
				
				auxIndex	= 0;
				tileY	= 0;
				tileX	= 0;

				fillCollision(0,scratchY + 8, 30);
				
				spawnRow(scratchX+6, scratchY+7, 3, false);
				
				hero.setPosition(startX,startY-1);
				hero.state	= 4;

				bgColor = playSound(levelCodeFifth);
				break;


			case 99:
				sprites[31] 	= BitmapFactory.decodeResource(resources,R.drawable.anim00);
				sprites[12] 		= BitmapFactory.decodeResource(resources,R.drawable.m05);
				
				
				camX	= 99;
				
				auxIndex	= 0;
				tileY	= 16;
				tileX	= 0;
				
				scratchX		= ((screenWidth>>1) - 70)>>3;
				scratchY		= ((screenHeight>>1) - 56)>>3;
				
				startY			= scratchY+7;
				startX			= scratchX+20;
				
				fillCollision(0,startY+1,mapWidth);
								
				hero.setPosition(startX,startY-1);
				hero.state	= 4;		
				
				bgColor = playSound(levelCodeBonus);
				break;				
				
		}
		
		
	}
	
	
	

	private void syncAchievements() {
		// Sync runs only when the profile allows it and the engine exists and reports ready.
		if (saveData.syncEnabled) {
			if (gameEngine != null) {
				if (gameEngine.isReady()) {
					gameEngine.sync();
				}
			}
		}		
	}
	
	private void clearKeys() {
		for (int f=collectedFlags.length-1; f>=0; f--) collectedFlags[f] = false;
		// Equal position and target keep the panel hidden until a new target is set.
		bossHealth		= -22;
		panelTargetY	= -22;
	}
	
	// true as soon as any of the three flags of the current stage is set
	private boolean isStageDone() {
		// Each stage owns three consecutive flags. Stage 2 uses 3, 4 and 5, so stage must be at
		// least 1 and offset+2 must be inside collectedFlags.
		int offset		= ((saveData.stage-1)*3);

		if (!collectedFlags[offset] && !collectedFlags[offset+1]) {
			if (!collectedFlags[offset+2]) {
				return false;
			} 
		} 
		
		return true;
	}
	
	private void initLayout() {
		reelX1		= (screenWidth>>1)-63;
		// The second reel starts one and a half screens to the right, off-screen.
		reelX2		= screenWidth+(screenWidth>>1);
		animSpeed	= screenWidth<<1;
		halfWidthBound	= screenWidth;
		achievementsDone	= false;
		frameCount2		= 0;
	}

	int reelX1, reelX2, halfWidthBound, animSpeed;
	boolean achievementsDone;
	
	int frameCount2	= 0;
	
	private boolean anyKeyDown() {
		boolean result	= false;
		
		// Scans all 32 flags without stopping early, and returns true if any is set.
		for (int f=32; --f >= 0; ) if (achievedFlags[f]) result = true;
		return result;
	}
	
	
	private void startLevelSelect() {
		cursor	= 0;
		// Finds the first achieved entry. If none is set, the break stops at 32 before reading
		// past the array, and 32 is passed on.
		while (!achievedFlags[cursor]) {
			cursor++;
			if (cursor >= achievedFlags.length) break;
		}
		
		// mark every achieved one as unlocked in the profile
		for (int f=32; --f >= 0; ) if (achievedFlags[f]) saveData.unlocked[f]	= true;
		
		loadPlayerSprite(cursor);
		gameMode = 99;
		loadLevel2();
	}
	
	public static MusicPlayer gameEngine;
	
	@Override
	public final Bundle processBundle(Bundle parcel) {
		parcel.putInt("GameState", stageMode);
		parcel.putString("PROFILEID", "chronocash");

		// save tracking variables
		parcel.putBoolean("touchreleased", inputReady);
		
		// pause the engine
		if (gameEngine != null) gameEngine.pause();

		// store the profile
		if (saveData != null) saveData.save(getContext(), "chronocash");
		
		return parcel;
	}

	@Override	
	public final void onUpdate() {
		// All sprite slots, actors and particles are rebuilt. onResize must run before any bitmap
		// draws, because it creates the back buffer.
		sprites			= new Bitmap[32];
		
		final int total = actors.length - 1;
		for (int f=total;f>=0;f--) {
			actors[f]	= new Sprite();
		}

		final int totalF = particles.length - 1;
		for (int f=totalF;f>=0;f--) particles[f]	= new EnemyAi();
		
		onResize();

		powerBitmap			= BitmapFactory.decodeResource(resources,R.drawable.uipowera);

		sprites[1] 			= BitmapFactory.decodeResource(resources,R.drawable.fx);
		sprites[4] 			= BitmapFactory.decodeResource(resources,R.drawable.joystick);
		sprites[5] 			= BitmapFactory.decodeResource(resources,R.drawable.uigame);
		sprites[6] 			= BitmapFactory.decodeResource(resources,R.drawable.m01);
		sprites[7] 		    = BitmapFactory.decodeResource(resources,R.drawable.m02);
		sprites[8] 			= BitmapFactory.decodeResource(resources,R.drawable.uicaptions);
		sprites[9] 			= BitmapFactory.decodeResource(resources,R.drawable.m03);
		sprites[11] 		= BitmapFactory.decodeResource(resources,R.drawable.m00);
		sprites[13] 		= BitmapFactory.decodeResource(resources,R.drawable.m06);
		sprites[24] 		= BitmapFactory.decodeResource(resources,R.drawable.uicredz);
		sprites[25] 		= BitmapFactory.decodeResource(resources,R.drawable.uiunlock);
		sprites[26] 		= BitmapFactory.decodeResource(resources,R.drawable.uifont);
		
		// Stage 5 and later give an offset of 12 or more and use the second achievements sheet.
		if (((saveData.stage-1)*3) > 11) {
			sprites[28] 	= BitmapFactory.decodeResource(resources,R.drawable.uiachieves2);
		} else {
			sprites[28] 	= BitmapFactory.decodeResource(resources,R.drawable.uiachieves);
		}
		
		
		
		if (saveData.portrait) {
			sprites[29] 	= BitmapFactory.decodeResource(resources,R.drawable.logov);
			sprites[30] 	= BitmapFactory.decodeResource(resources,R.drawable.uiinterfacev);
			sprites[27] 	= BitmapFactory.decodeResource(resources,R.drawable.waterv);
		} else {
			sprites[29] 	= BitmapFactory.decodeResource(resources,R.drawable.logo);
			sprites[30] 	= BitmapFactory.decodeResource(resources,R.drawable.uiinterface);
			sprites[27] 	= BitmapFactory.decodeResource(resources,R.drawable.water);
		}
		
		
		// set HUD stuff
		bannerAlpha		= 0;
		bannerHoldTicks	= 0;
		bannerTarget	= 0;
		
		completedFirst	= false;
		
		playSound(sfxSplash);
		
		
		frameCount = 0;
		
		stageMode = 41;
	}

	
	@Override	
	public final void onResize() {
		if (surfaceWidth > surfaceHeight) {
			// Landscape uses half the surface width, capped at 284, with a fixed height of 160. An
			// 800x480 surface gives 284x160.
			screenWidth 	= surfaceWidth>>1;
			screenHeight	= 160;
			if (screenWidth>=284) screenWidth 	= 284;
		} else {
			screenWidth		= 160;
			screenHeight 	= surfaceHeight>>1;
			if (screenHeight>=284) screenHeight 	= 284;
		}
		
		// A surface dimension of 0 or 1 halves to 0. Then no buffer is made, and the previous
		// backBuffer and bb2 stay in use.
		if ((screenWidth > 0) && (screenHeight > 0)) {
			backBuffer 		= Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.RGB_565);
			bb2 			= new Canvas(backBuffer);
		}
	}

	
	static Bitmap backBuffer;
	static Canvas bb2;
	static Bitmap[] sprites;
	static Player hero 						= new Player();
	static Sprite[] actors 					= new Sprite[128];
	
	static int screenWidth;
	static int screenHeight;
	
	static EnemyAi[] particles	= new EnemyAi[256];

	static Rect destRect = new Rect();
	static Rect srcRect = new Rect();

	int auxIndex, tileX, tileY;
	static int scratchX, scratchY;
	
	int cursor, lastDroppedIndex, menuIndex;
	int mapWidth = 20;
	int mapHeight = 15;
	int cameraX, cameraY;		// map offset
	int[] tileMap;

	int panelTargetY;
	int bossHealth;

	boolean[] achievedFlags 	= new boolean[32];
	int[] digitBuf 				= new int[6];
	int bannerAlpha, bannerHoldTicks, bannerTarget;
	boolean completedFirst;
	
	int bonus, bonustimer, starTimer, photoCountdown, levelTimer;
	int camX, gameMode					= 0;
	boolean[] collectedFlags;
	
	int startX, startY;
	int fadeStep, fadePhase;
	
	int floorY;
	
	Bitmap powerBitmap;

	public AlertDialog dialog;
	SaveData saveData;
	
	
	final Handler handler = new Handler();
	final Runnable exitTask = new AppRaterTask(this);

}
