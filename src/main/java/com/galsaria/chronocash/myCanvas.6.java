package com.galsaria.chronocash;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.heyzap.sdk.y;
import com.galsaria.game.ArcadeCanvas;
import com.galsaria.music.MusicPlayer;

/**
 * Game screen whose onRender runs one whole frame in order: input, world rules, hero, coin
 * placement, sounds, actors, drawing, death and game over, the clock, level completion, overlays,
 * and finally scaling the back buffer onto the surface.
 */
public class myCanvas extends ArcadeCanvas implements SurfaceHolder.Callback {
    static int scratchX, scratchY, screenWidth, screenHeight;
    static boolean drewDigit;

    //-- music, audio
    public static MusicPlayer gameEngine2;

    /**
     * Everything is drawn into backBuffer at screenWidth x screenHeight through drawCanvas2, then
     * scaled onto the surface once at the end of onRender.
     */
    static Bitmap[] sprites;
    static Bitmap backBuffer;
    static Canvas drawCanvas2;

    static Player hero = new Player();

    // particles, and there will be a lot
    static EnemyAi[] particles = new EnemyAi[256];

    static Rect destRect = new Rect();
    static Rect srcRect = new Rect();
    static Matrix scaleMatrix = new Matrix();

    // sound effect ids
    public static int sfxJumpA=2;
    public static int sfxJumpB=3;
    public static int sfxLand=7;
    public static int sfxDie=9;
    public static int sfxFlash=10;
    public static int sfxCoin=17;
    public static int sfx1Up=18;
    public static int sfxCoin2=27;

    int coinsRemaining, levelDoneTimer, endTimer, frameCount2, timeLeft, timeTick, floorY, coinType;
    boolean cycled, introDone, hasBonus, bonusLevel1, bonusLevel2, bonusLevel3, bonusCollected;
    int bonus, respawnX, respawnY;
    boolean achievementsDone;
    int hudA;
    boolean completedFirst;
    int menuState, lastState, cursor;
    int[] tileMap;
    int fadeAlpha, alpha, bobOffset, dataD, gameMode, levelNumber, cursorX, cursorY, startX, startY;

    final Handler handler = new Handler();
    final Runnable updateRunnable = new CanvasRunnable(this);

    int mapWidth = 20, mapHeight = 15;
    boolean[] specialCoins = new boolean[32];
    int[] counters = new int[8];
    boolean[] achievedFlags = new boolean[32];
    /**
     * Six entries are enough for bonus values up to 999999.
     */
    int[] digitBuf = new int[6];
    int[] levelDigits = new int[2];
    int[] equipped;
    public AlertDialog dialog;
    Runnable pendingRunnable;
    SaveData saveData;
    int highlightIndex;

    @Override
    public final void onRender()
    {
        int loopB;
        int loopC;
        int loopD;

        if (homeReleased) {
            if (homeHeld) {
                resetState();
            }

            if (startPressed) {
                resetState();
            }
        }


        //-- input handler
        if (frameCount2>=24 && !hero.frozen) {
            hero.leftPressed=false;
            hero.rightPressed=false;
            hero.jumpPressed=false;
            hero.actionPressed=false;

            // Only scheme 0 maps touches to movement. Any other value leaves movement to the keys
            // below.
            switch (saveData.controlScheme) {
                case 0:
                    loopB=pointerSlotA.length;
                    while (--loopB>=0) {
                        // Maps surface pixels to back-buffer pixels through a percentage. With
                        // surfaceWidth 1280 and screenWidth 320, a touch at x 640 is 50% across
                        // and becomes x 160.
                        float translatedY=screenHeight/100.0F*(100.0F/surfaceHeight*pointerSlotB[loopB]);
                        float translatedX=screenWidth/100.0F*(100.0F/surfaceWidth*pointerSlotA[loopB]);

                        // right half of the screen
                        if (translatedX>(screenWidth>>1)+16 && translatedY>0) {
                            hero.jumpPressed=true;
                        }

                        // bottom 128 pixels
                        if (translatedY>screenHeight-128) {
                            // bottom left?
                            if (translatedX>=0 && translatedX<saveData.buttonDistance+32) {
                                hero.leftPressed=true;
                            }

                            if (translatedX>saveData.buttonDistance+32 && translatedX<(screenWidth>>1)) {
                                hero.rightPressed=true;

                            }
                        }
                    }
                    break;

            }
            // toggle button in the top-right corner
            scratchX=screenWidth-24;
            scratchY=4;

            loopB=pointerSlotA.length;
            while (--loopB>=0) {
                float translatedY=screenHeight/100.0F*(100.0F/surfaceHeight*pointerSlotB[loopB]);
                float translatedX=screenWidth/100.0F*(100.0F/surfaceWidth*pointerSlotA[loopB]);

                // Corner zone is the rightmost 24 pixels and the top 24 pixels (scratchY 4 + 20).
                if (translatedX>=scratchX && translatedY>0 && translatedY<scratchY+20) {
                    if (trackballFlag) {
                        trackballFlag=false;

                    } else {
                        trackballFlag=true;

                    }
                    resetState();
                }
            }
            // The pending flag is set along with the toggle, so the same held key is not taken
            // again while its flag stays set.
            if (pauseHeld && !pausePending  || (jumpHeld && !jumpPending))  {
                if (jumpHeld) {
                    jumpPending=true;
                } else {
                    pausePending=true;
                }

                if (trackballFlag) {
                    trackballFlag=false;

                } else {
                    trackballFlag=true;

                }
                resetState();
            }

            if (leftHeld) {
                hero.leftPressed=true;
                leftPending=true;
            }

            if (rightHeld) {
                hero.rightPressed=true;
                rightPending=true;
            }

            // Up and fire both jump; fire takes precedence for which pending flag is set.
            if (upHeld || fireHeld) {
                hero.jumpPressed=true;

                if (fireHeld) {
                    firePending=true;

                } else {
                    if (upHeld) {
                        upPending=true;
                    }
                }
            }

            if (actionHeld && !actionPending) {
                actionPending=true;
                hero.actionPressed=true;
            }
        }



        //-- end input handler





        // world 3: spawn a falling actor every 200 frames
        if (gameMode==3) {
            // Spawns first at frame 224, then every 200 frames. With mapWidth 20 the column is
            // nextInt(14)+3, so 3 to 16, which keeps it away from both edges.
            if ((frameCount2 - 24)%200==0) {
                if (frameCount2>24) {
                    int range=mapWidth-6;
                    spawnActor(12,ArcadeCanvas.random.nextInt(range)+3,-22,12,0);
                }
            }
        }








        // world 4: rising floor
        if (gameMode==4) {
            // After death the floor sinks back one pixel per frame to the bottom. Otherwise it
            // rises one pixel every second frame, starting after frame 72 in arcade mode or 116
            // otherwise, and never above y 8.
            if (hero.dead && (floorY<screenHeight)) {
                floorY++;

            } else {
                if (saveData.arcadeModeEnabled) {
                    if (frameCount2>72) {
                        if (frameCount2%2==0) {
                            if (floorY>8) {
                                floorY--;
                            }
                        }
                    }
                } else {
                    if (frameCount2>116) {
                        if (frameCount2%2==0) {
                            if (floorY>8) {
                                floorY--;
                            }
                        }
                    }
                }
            }
            // Touching within 2 pixels of the floor kills the hero.
            if (hero.y+2>=floorY) {
                hero.die();

            }
        }

        //---
        if (!trackballFlag) {
            // update hero
            hero.update(tileMap,mapWidth,mapHeight, false);

        }

        // place a coin on a free tile
        if ((!introDone) && (frameCount2>128)) {
            // Up to 256 random tries. A spot needs an empty tile with a solid tile under it.
            // Bounds of mapWidth-1 and mapHeight-1 keep the row below inside tileMap.
            loopC = 0;
            loopD = 256;
            while (loopC == 0 && loopD > 0) {
                scratchX = ArcadeCanvas.random.nextInt(mapWidth - 1);
                scratchY = ArcadeCanvas.random.nextInt(mapHeight - 1);

                if ((tileMap[scratchX + scratchY * mapWidth] == 0) && (tileMap[scratchX + (scratchY + 1) * mapWidth] > 0)) {
                    loopC = 1;
                    loopB = 0;
                    while (loopB < particles.length) {
                        if (particles[loopB].enabled == false && particles[loopB].behavior == 1) {
                            // Tiles are 8 pixels (<<3). Spots closer than 12 pixels on both axes
                            // count as overlapping.
                            if ((particles[loopB].x + 12 >= (scratchX << 3)) && (particles[loopB].x <= (scratchX << 3) + 12)) {
                                if (((particles[loopB].y + 12 >= (scratchY << 3)) && (particles[loopB].y <= (scratchY << 3) + 12))) {
                                    // invalid location, it's already occupied by a coin
                                    loopC = 0;
                                }
                            }
                        }
                        loopB++;
                    }
                    // any chance we're under a player?
                    if (hero.x + 12>=(scratchX<<3) && hero.x<=(scratchX<<3)+12) {
                        if (hero.y + 12>=(scratchY<<3) && hero.y<=(scratchY<<3)+12) {
                            // dont place under a player
                            loopC=0;
                        }
                    }
                }
                loopD--;
            }

            if (loopC != 0) {

                // nextInt(64)>24 is true for 39 of 64 values, about 61%, and only until a special
                // coin has been placed.
                if (!bonusCollected && ArcadeCanvas.random.nextInt(64)>24) {
                    // specific coin
                    loopC=ArcadeCanvas.random.nextInt(4);
                    loopD=5;
                    while (--loopD>=0) {
                        if (specialCoins[loopC]) {
                            spawnActor(9,scratchX, scratchY,11,-(loopC+1));

                            bonusCollected=true;
                            introDone=true;


                        } else {
                            loopC++;
                            if (loopC>5) {
                                loopC=5;
                            }
                        }
                    }
                }

                // no actor/coin spawned yet, make normal one
                if (!introDone) {
                    spawnActor(9, scratchX, scratchY,11, coinType);
                }

                introDone=true;



                spawnEffect(scratchX << 3, scratchY << 3,3,0);
            }
            playSound(sfxFlash);


        }

        // play sounds requested by the player
        if (hero.soundCoin2) {
            hero.soundCoin2=false;
            playSound(sfxCoin2);
        }

        if (hero.soundJumpA) {
            hero.soundJumpA=false;
            playSound(sfxJumpA);
        }

        if (hero.soundJumpB) {
            hero.soundJumpB=false;
            playSound(sfxJumpB);
        }

        if (hero.soundLand) {
            hero.soundLand=false;
            playSound(sfxLand);
        }
        if (hero.soundDie) {
            hero.soundDie=false;
            playSound(sfxDie);
        }
        if (hero.soundFlash) {
            hero.soundFlash=false;
            playSound(sfxFlash);
        }
        if (hero.sound1Up) {
            hero.sound1Up=false;
            playSound(sfx1Up);
        }


        //-- actors on screen
        updateActors();
        updateActors2();

        drawFrame2();


        // player dies?
        if (hero.dead && hero.deathTimer==0) {
            hero.lives--;

            if (hero.lives>0) {
                // place player on last-known targettile
                hero.setPosition(respawnX,respawnY);
                levelDoneTimer=0;
                timeLeft=100;
                timeTick=0;
                frameCount2=0;
                floorY=screenHeight;

                spawnEffect(hero.x,hero.y,3,0);

                // reset actors
                loopC=0;
                while (loopC<particles.length) {
                    if (particles[loopC].enabled==false) {
                        particles[loopC].reset();
                    }
                    loopC++;
                }
            }
        }

        // last life lost: start game over
        if (hero.dead && hero.lives==1) {
            // endTimer below zero means no game over is running. This starts it only once.
            if (endTimer<0) {
                endTimer = 0;
            }
        }

        // The game stays frozen for 96 frames of game over before scores and achievements are
        // tallied.
        if (endTimer>=0) {
            // freeze game
            hero.dead=true;
            hero.frozen=true;

            endTimer++;
            if (endTimer>96) {
                // tally up achievements
                if (gameMode==1) {
                    completedFirst=true;
                }
                if (hero.score>=5000) {
                    markCollected(4);
                }
                if (hero.score>=8000) {
                    if (!saveData.characterUnlocked[3]) {
                        achievedFlags[3]=true;
                    }
                }

                if (hero.score>=10000) {
                    markCollected(7);
                }
                if (hero.score>=15000) {
                    markCollected(10);
                }
                if (counters[2]>=20) {
                    markCollected(5);
                }
                if (counters[3]>=32) {
                    markCollected(11);
                }
                // reset game
                resetGame(false);

                // check if higher than top score!
                loopC=0;
                // Finds the first slot the score reaches. A tie places the new score above the old
                // one.
                while (loopC<5) {
                    if (hero.score>=saveData.highScores[loopC]) {
                        break;
                    }
                    loopC++;
                }

                // Shifts lower entries down and drops the fifth. For 900,700,500,300,100 and a
                // score of 600, loopC is 2, 500 and 300 move to slots 3 and 4, and 100 is dropped.
                if (loopC<5) {
                    loopD=5;
                    while (--loopD>loopC) {
                        saveData.highScores[loopD]=saveData.highScores[loopD-1];
                        saveData.highNames[loopD]=saveData.highNames[loopD-1];
                    }
                    saveData.highScores[loopC]=hero.score;

                    highlightIndex=loopC;
                    // name this score!
                    menuState=6;

                    y.a(getContext(),Integer.toString(hero.score), Integer.toString(hero.score)+" points","uo");

                    // restore the last used name
                    hudA=0;
                    // Restores the last name; hudA ends as the count of non-negative entries.
                    loopC=equipped.length-1;

                    while (loopC>=0) {
                        equipped[loopC]=saveData.lastNameIndex[loopC];
                        if (equipped[loopC]>=0) {
                            hudA++;
                        }

                        loopC--;
                    }
                    // From here loopC only flags whether a new high score was entered (1) or not
                    // (0).
                    loopC=1;

                } else {
                    loopC=0;
                }
                if (loopC==0) {
                    // we're done if not yet in hi score

                    if (isStageDone()) {

                        menuState=7;

                        achievementsDone=false;

                        initLayout();
                    } else {
                        if (anyKeyDown()) {
                            startLevelSelect();

                        } else {
                            releaseSound();
                        }
                    }
                }
                // Returning skips the clock, the overlays and the copy to the surface for this
                // frame.
                return;
            }
        }


        // timeLeft drops by one every 17 frames, because timeTick counts 16 down to 0 before
        // reloading.
        if (timeTick>0) {
            timeTick--;
        } else {
            timeTick=16;
            timeLeft--;
        }

        if (coinsRemaining==0) {
            hero.frozen=true;

            // hero.levelDone() and the alpha reset run only on the first frame after the last
            // coin.
            if (levelDoneTimer==0) {
                alpha=255;
                hero.levelDone();
            }

            levelDoneTimer++;

            // Waits 32 frames, or 96 when a bonus is shown, so the bonus rows below have time to
            // appear.
            if ((levelDoneTimer>32 && !hasBonus) || (hasBonus && levelDoneTimer>96)) {
                if (hero.lives==3) {
                    markCollected(0);
                }
                // bonus added?
                if (hasBonus) {
                    hero.addScore(bonus);
                    // Doubling stops once bonus reaches 8000 or more. From 5000 it goes to 10000
                    // and stays there.
                    if (bonus<8000) {
                        bonus=bonus<<1;
                    }

                    if (levelNumber==1) {
                        bonusLevel1=true;
                    }

                    if (gameMode==3 && levelNumber==1) {
                        markCollected(15);
                    }

                    if (levelNumber==2) {
                        bonusLevel2=true;
                    }
                    if (levelNumber==3) {
                        bonusLevel3=true;

                        if (bonusLevel1 && bonusLevel2) {
                            if (gameMode==1) {
                                markCollected(6);

                            }

                            if (gameMode==3) {
                                if (!saveData.characterUnlocked[7]) {
                                    achievedFlags[7]=true;
                                }
                            }

                            if (gameMode==2) {
                                markCollected(14);

                            }
                        }
                    }

                    if (gameMode==1 && levelNumber==1) {
                        markCollected(2);
                    }

                    if (gameMode==2 && levelNumber==1) {
                        markCollected(8);
                    }

                    // Needs at least two of the three bonus levels in this world.
                    if (gameMode==4 && levelNumber>1) {
                        scratchX=0;
                        if (bonusLevel1) {
                            scratchX++;
                        }
                        if (bonusLevel2) {
                            scratchX++;
                        }
                        if (bonusLevel3) {
                            scratchX++;
                        }
                        if (scratchX>=2) {
                            markCollected(16);
                        }
                    }

                    hasBonus = false;
                }

                stageMode = 51;

                if (gameMode==5) {
                    markCollected(17);
                }

                levelNumber++;

                if (hero.score>=40000) {
                    flagPending(1);
                }

                if (levelNumber > 3) {
                    // world completed
                    sprites[12]=null;

                    sprites[2]=null;
                    levelNumber = 1;

                    if (gameMode==1) {
                        markCollected(1);
                        if (!saveData.characterUnlocked[1]) {
                            achievedFlags[1]=true;
                        }
                        if (!hero.wasHurt) {
                            markCollected(12);
                        }
                        if (cycled) {
                            flagPending(3);
                        }
                    }
                    if (gameMode==2) {
                        markCollected(9);
                        if (!saveData.characterUnlocked[2]) {
                            achievedFlags[2]=true;
                        }
                    }
                    if (gameMode==3) {
                        if (!saveData.characterUnlocked[4]) {
                            achievedFlags[4]=true;
                        }
                        flagPending(0);
                    }
                    if (gameMode==4) {
                        if (!saveData.characterUnlocked[6]) {
                            achievedFlags[6]=true;
                        }
                    }
                    if (gameMode==5) {
                        flagPending(2);
                    }

                    // worldUnlocked keeps the highest world completed.
                    if (gameMode>saveData.worldUnlocked) {
                        saveData.worldUnlocked = gameMode;
                    }

                    // next world

                    gameMode++;

                    if (gameMode>5) {
                        if (!saveData.characterUnlocked[8]) {
                            achievedFlags[8]=true;
                        }
                    }
                    // Finishing world 5 wraps back to world 1, marks the game as cycled, and
                    // clears the per-world bonus flags.
                    if (gameMode>5) {
                        gameMode=1;
                        cycled=true;
                        bonusLevel1=false;
                        bonusLevel2=false;
                        bonusLevel3=false;
                    }

                    loadLevel2();
                }
            }
        }

        // fade this to alpha value
        if (fadeAlpha < alpha) {
            fadeAlpha += 16;
            if (fadeAlpha > alpha) {
                fadeAlpha = alpha;
            }
        } else {
            if (fadeAlpha > alpha) {
                fadeAlpha -= 16;

                if (fadeAlpha < alpha) {
                    fadeAlpha = alpha;
                }
            }
        }


        // level complete banner
        if (coinsRemaining==0) {
            // Fades in for 16 frames, then out.
            if (levelDoneTimer < 32) {
                if (levelDoneTimer < 16) {
                    alpha = 255;
                } else {
                    alpha = 0;
                }

                paint.setAlpha(fadeAlpha);
                drawCanvas2.save();
                scratchY=screenHeight>>1;

                if (levelDoneTimer < 16) {
                    // 0.0208333 is 1/48, so the scale is levelDoneTimer*4/48. It grows to 1.25 at
                    // frame 15.
                    scaleMatrix.setScale(0.02083333333f*(levelDoneTimer << 2), 0.02083333333f*(levelDoneTimer << 2), screenWidth>>1, scratchY);
                } else {
                    // Shift binds looser than minus, so this is (32-levelDoneTimer)*4. At 16 that
                    // gives 64/48, about 1.33, and the scale shrinks to 1/12 at frame 31.
                    scaleMatrix.setScale(0.02083333333f*(32 - levelDoneTimer << 2), 0.02083333333f*(32 - levelDoneTimer << 2), screenWidth>>1, scratchY);
                }


                drawCanvas2.concat(scaleMatrix);
                scratchX = (screenWidth>>1)-71;
                scratchY = (screenHeight>>1)-35;

                // 142x35 piece of the banner sheet, centered horizontally and placed just above
                // the middle.
                destRect.set(scratchX, scratchY, scratchX+142, scratchY + 35);
                srcRect.set(0, 35, 142, 70);

                drawCanvas2.drawBitmap(sprites[8], srcRect, destRect, paint);

                drawCanvas2.restore();
                paint.setAlpha(255);
            }

            if (hasBonus) {
                if (levelDoneTimer > 20) {
                    // Each row sounds only on its first frame, so the sound plays once.
                    if (levelDoneTimer==21) {
                        playSound(sfxCoin);
                    }


                    scratchX = (screenWidth >> 1) - 24;
                    scratchY = (screenHeight >> 1) + 8;
                    destRect.set(scratchX, scratchY, scratchX + 48, scratchY + 8);
                    srcRect.set(67, 82, 115, 90);
                    drawCanvas2.drawBitmap(sprites[5], srcRect, destRect, paint);
                }
                // The second row sits 16 pixels below the first. It is drawn only after frame 28,
                // when the first row has already set scratchY.
                scratchY+=16;

                if (levelDoneTimer > 28) {
                    if (levelDoneTimer==29) {
                        playSound(sfxCoin);
                    }
                    scratchX = screenWidth >> 1;
                    // Larger bonuses start 4 pixels further left to make room for the extra digit.
                    if (bonus>500) {
                        scratchX-=38;
                    } else {
                        scratchX-=34;
                    }

                    destRect.set(scratchX, scratchY, scratchX + 35, scratchY + 8);
                    srcRect.set(67, 90, 102, 98);
                    drawCanvas2.drawBitmap(sprites[5], srcRect, destRect, paint);
                }

                if (levelDoneTimer>36) {
                    if (levelDoneTimer==37) {
                        playSound(sfxCoin);
                    }

                    splitDigits(bonus, digitBuf);

                    scratchX+=43;
                    // digits are 7 pixels wide, leading zeros are skipped
                    drewDigit=false;

                    loopC = 0;
                    while (loopC < 6) {
                        // Entries are drawn left to right from index 0 and leading zeros are
                        // skipped. 1000 split as 0,0,1,0,0,0 draws "1000". If every entry is 0,
                        // nothing is drawn.
                        if (!(digitBuf[loopC]==0 && !drewDigit)) {
                            drewDigit = true;

                            srcRect.set(digitBuf[loopC] * 7, 65, digitBuf[loopC] * 7 + 7, 73);
                            destRect.set(scratchX, scratchY, scratchX + 7, scratchY + 8);
                            drawCanvas2.drawBitmap(sprites[5], srcRect, destRect, paint);
                            scratchX += 7;
                        }
                        loopC++;
                    }
                }

            }
        }

        // level indicator
        if (frameCount2 < 24) {
            scratchX = (screenWidth >> 1) - 22;
            // Two-digit levels shift 4 pixels left so the label and digits stay centered.
            // levelDigits[0] is drawn only above 9.
            if (levelNumber > 9) {
                scratchX -= 4;
            }
            scratchY = (screenHeight >> 1) + 24;
            destRect.set(scratchX, scratchY, scratchX + 34, scratchY + 16);
            srcRect.set(0, 82, 34, 98);
            drawCanvas2.drawBitmap(sprites[5], srcRect, destRect, paint);

            splitDigits(levelNumber, levelDigits);

            scratchX += 44;
            if (levelNumber > 9) {
                destRect.set(scratchX, scratchY, scratchX + 8, scratchY + 16);
                srcRect.set(levelDigits[0] << 3, 0, (levelDigits[0] << 3) + 8, 16);
                drawCanvas2.drawBitmap(sprites[5], srcRect, destRect, paint);

                scratchX += 8;
            }
            destRect.set(scratchX, scratchY, scratchX + 8, scratchY + 16);
            srcRect.set(levelDigits[1] << 3, 0, (levelDigits[1] << 3) + 8, 16);
            drawCanvas2.drawBitmap(sprites[5], srcRect, destRect, paint);
        }


        // level banner zooms in and out
        if (frameCount2 > 24 && frameCount2 < 56) {
            // This extra step makes frameCount2 advance two per frame while the banner runs, so
            // the zoom takes about 16 frames.
            frameCount2++;

            if (frameCount2 - 24 < 16) {
                alpha = 255;
            } else {
                alpha = 0;
            }

            drawCanvas2.save();

            scratchY=screenHeight >> 1;

            if (frameCount2 - 24 < 16) {
                // Same 1/48 scale as the level-complete banner, measured from frame 24 and
                // mirrored around 56.
                scaleMatrix.setScale(0.02083333333f*((frameCount2 - 24) << 2), 0.02083333333f*((frameCount2 - 24) << 2), screenWidth>>1, scratchY);
            } else {
                scaleMatrix.setScale(0.02083333333f*(56 - frameCount2<< 2), 0.02083333333f*(56 - frameCount2<< 2), screenWidth>>1, scratchY);
            }


            drawCanvas2.concat(scaleMatrix);
            scratchX = (screenWidth >> 1) - 45;
            scratchY = (screenHeight >> 1) - 35;
            destRect.set(scratchX, scratchY, scratchX + 89, scratchY + 35);
            srcRect.set(0, 0, 89, 35);
            drawCanvas2.drawBitmap(sprites[8], srcRect, destRect, paint);

            drawCanvas2.restore();
        }

        // game over banner
        if (endTimer > 0) {
            if (endTimer < 16) {
                alpha = 255;
            } else {
                alpha = 0;
            }
            // Skipped once the fade-out has reached 0.
            if (fadeAlpha > 0) {
                paint.setAlpha(fadeAlpha);
                drawCanvas2.save();
                scratchY=screenHeight >> 1;

                if (endTimer < 16) {
                    scaleMatrix.setScale(0.02083333333f*(endTimer << 2), 0.02083333333f*(endTimer << 2), screenWidth>>1, scratchY);
                } else {
                    scaleMatrix.setScale(0.02083333333f*(32 - endTimer<< 2), 0.02083333333f*(32 - endTimer << 2), screenWidth>>1, scratchY);
                }
                drawCanvas2.concat(scaleMatrix);

                scratchX = (screenWidth >> 1) - 64;
                scratchY = (screenHeight >> 1) - 48;
                destRect.set(scratchX, scratchY, scratchX + 128, scratchY + 64);
                srcRect.set(0, 105, 128, 169);
                drawCanvas2.drawBitmap(sprites[8], srcRect, destRect, paint);

                drawCanvas2.restore();
            }
        }


        // Resets the shared paint so drawing next frame starts opaque.
        paint.setAlpha(255);


        //-- frame delivery
        frameCount2++;
        // Scales the whole back buffer onto the full surface.
        if (backBuffer != null) {
            if (drawCanvas != null) {
                destRect.set(0, 0, surfaceWidth, surfaceHeight);
                srcRect.set(0, 0, screenWidth, screenHeight);
                drawCanvas.drawBitmap(backBuffer, srcRect, destRect, paint);
            }
        }
    }

    /**
     * Sets stageMode 52, returns the menu to its first state with no cursor and full alpha, then
     * syncs achievements.
     */
    public final void resetState() {
        stageMode=52;

        lastState=-1;
        menuState=0;
        cursor=-1;
        alpha=255;
        bobOffset=0;
        dataD=0;

        syncAchievements();
    }

    /**
     * Stops and releases the player only while music is enabled.
     */
    public final void releaseSound() {
        if (saveData.musicEnabled) {
            gameEngine2.stop();

            gameEngine2.release();
        }
    }

    /**
     * Creates a new player each call.
     */
    public final void initSound() {
        gameEngine2 = new MusicPlayer(getContext());
    }
}
