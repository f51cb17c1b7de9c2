package com.galsaria.chronocash;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.SoundPool;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.galsaria.game.ArcadeCanvas;
import com.galsaria.music.MusicPlayer;

public class myCanvas extends ArcadeCanvas implements SurfaceHolder.Callback {
    static int scratchX;
    static int scratchY;
    static int screenWidth;
    static int screenHeight;
    static boolean drewDigit;
    public static MusicPlayer gameEngine;
    public static SoundPool soundPool;
    static Bitmap[] sprites;
    static Handler uiHandler = new Handler();
    static Player hero = new Player();
    /**
     * Fixed pools whose slots are reused through their free and enabled flags.
     */
    static Sprite[] actors = new Sprite[128];
    static EnemyAi[] particles = new EnemyAi[256];
    static Rect destRect = new Rect();
    static Rect srcRect = new Rect();
    static Matrix scaleMatrix = new Matrix();
    public static int sfxHitA = 4;
    public static int sfxClick = 5;
    public static int sfxHitB = 6;
    public static int sfxExplode = 8;

    public static int sfxCollect = 15;
    public static int sfxBounce = 16;
    public static int sfxCoin = 17;
    public static int sfxSpecial = 19;
    public static int sfxAchieve = 26;
    public static int sfxBagLand = 28;
    int cursorX;
    int cursorY;
    int playerY;
    int bobOffset;
    int coinIndex;
    boolean introDone;
    boolean cycled;
    boolean bonusRound;
    boolean ended;
    int dropCount;
    int menuState;
    int lastChoice;
    int lastState;
    int idleTimer;
    int cursor;
    int lastDroppedIndex;
    int bossHealth;
    int panelTargetY;
    int[] tileMap;
    int fadeAlpha;
    int alpha;
    int endTimer;
    int gameMode;
    int cameraX;
    int cameraY;
    final Handler handler = new Handler();
    final Runnable exitTask = new AppRaterTask(this);
    int mapWidth = 20;
    int mapHeight = 15;
    boolean gameOver = false;
    int lives = 1;
    boolean[] unlockedFlags = new boolean[32];
    int[] counters = new int[8];
    boolean[] achievedFlags = new boolean[32];
    int[] digitBuffer = new int[3];
    public int[] soundIds;
    boolean[] collectedFlags;
    int menuIndex;

    public AlertDialog diag;
    Runnable runOnComplete;
    SaveData saveData;

    private int spawnActor(int type, int x, int y, int dir, int variation) {
        // find the first free slot
        int slot;
        // A particle slot is free while enabled is true. Claiming it clears the flag, and the draw
        // and update loops only handle slots where it is false.
        for (slot = 0; slot < particles.length; ++slot) {
            if (particles[slot].enabled) {
                break;
            }
        }
        if (slot < particles.length) {
            particles[slot].enabled = false;
            // phaseDone doubles as the draw layer that drawActors matches. It is 1 unless the type
            // overrides it: 2 for types 1 and 9, 0 for types 4 and 11.
            particles[slot].phaseDone = 1;
            particles[slot].behavior = type;
            particles[slot].variant = variation;
            // Arguments are in 8-pixel tiles: tile (5, 3) becomes pixel (40, 24). Types 3, 6 and
            // 12 later overwrite this with the raw arguments as pixels (type 12 only for y).
            particles[slot].x = x << 3;
            particles[slot].y = y << 3;
            particles[slot].spawnX = particles[slot].x;
            particles[slot].spawnY = particles[slot].y;
            particles[slot].targetX = particles[slot].x;
            particles[slot].groundY = particles[slot].y;
            particles[slot].angle = 0;
            // hasTarget picks the sprite sheet drawActors draws from, so dir is a sheet index.
            // Types 10, 13 and 14 move it to animSet and draw from sheet 12 instead.
            particles[slot].hasTarget = dir;
            particles[slot].visible = true;
            particles[slot].fade = 255;
            particles[slot].subPhase = 0;
            particles[slot].finished = false;
            particles[slot].hurt = false;
            particles[slot].dead = false;
            particles[slot].attackRequested = false;
            particles[slot].effectPlayed = false;
            particles[slot].effectPending = false;
            particles[slot].shakeRequested = false;
            particles[slot].difficulty = 0;
            particles[slot].spareE = 0;
            particles[slot].cooldown = 0;
            switch (particles[slot].behavior) {
                default:

                    break;
                case 1:
                    particles[slot].width = 12;
                    particles[slot].height = 12;
                    particles[slot].animFrame = 0;
                    // Each variant uses its own 12-pixel row of the sheet.
                    particles[slot].frameIndex = (particles[slot].variant * 12);
                    particles[slot].x += 2;
                    // Bottom-aligns the 12-pixel sprite with the bottom of its 8-pixel tile: y =
                    // 40 gives groundY = 36.
                    particles[slot].groundY = (particles[slot].y + 8 - particles[slot].height);
                    particles[slot].subPhase = 0;
                    particles[slot].velocityY = -2;
                    particles[slot].phaseDone = 2;
                    particles[slot].bounce = -2;
                    break;
                case 3:
                    particles[slot].width = 8;
                    particles[slot].height = 4;
                    particles[slot].animFrame = 6;
                    particles[slot].frameIndex = 0;
                    particles[slot].velocityX = (particles[slot].variant << 2);
                    particles[slot].timer = 12;
                    particles[slot].x = x;
                    particles[slot].y = y;

                    break;
                case 4:

                    particles[slot].width = 16;
                    particles[slot].height = 16;
                    particles[slot].animFrame = 0;
                    particles[slot].frameIndex = 0;
                    particles[slot].subPhase = 0;
                    particles[slot].timer = 16;
                    particles[slot].phaseDone = 0;
                    break;
                case 5:
                    particles[slot].visible = false;
                    particles[slot].subPhase = 0;
                    // Variant 3 gives a timer of 48.
                    particles[slot].timer = (particles[slot].variant << 4);
                    // x is already in pixels here. Spawns left of x = 80 face 1, the rest face -1.
                    if (particles[slot].x < 80) particles[slot].facing = 1;
                    else particles[slot].facing = -1;
                    break;
                case 6:
                    particles[slot].x = x;
                    particles[slot].y = y;
                    particles[slot].width = 12;
                    particles[slot].height = 5;
                    particles[slot].frameIndex = 16;
                    // Moves at 8 pixels toward the side of x = 80 it did not spawn on, with the
                    // matching frame column.
                    if (particles[slot].x < 80) {
                        particles[slot].velocityX = 8;
                        particles[slot].animFrame = 12;
                    }
                    else {
                        particles[slot].velocityX = -8;
                        particles[slot].animFrame = 0;
                    }
                    break;
                case 7:
                    particles[slot].width = 16;
                    particles[slot].height = 20;
                    particles[slot].y -= 4;
                    particles[slot].subPhase = 0;
                    particles[slot].facing = random.nextInt(8);
                    if (particles[slot].facing < 4) {
                        particles[slot].facing = -1;
                        particles[slot].frameIndex = particles[slot].height;
                    } else {
                        particles[slot].facing = 1;
                        particles[slot].frameIndex = 0;
                    }
                    // The timer is 1 to 3.
                    particles[slot].timer = random.nextInt(3) + 1;
                    particles[slot].animFrame = 0;
                    particles[slot].frameIndex = 0;
                    break;
                case 8:
                    particles[slot].width = 10;
                    particles[slot].height = 10;
                    particles[slot].animFrame = 192;
                    particles[slot].frameIndex = 32;
                    particles[slot].subPhase = 0;
                    particles[slot].velocityY = 0;
                    particles[slot].bounce = -1;
                    break;
                case 9:
                    particles[slot].phaseDone = 2;
                    particles[slot].width = 12;
                    particles[slot].height = 12;
                    // Positive variants pick column (variant - 1) * 12 on row 0. Zero and negative
                    // variants pick column -variant * 12 on row 12, so variant 1 and variant 0
                    // both start at column 0 but on different rows.
                    if (particles[slot].variant > 0) {
                        particles[slot].animFrame = ((particles[slot].variant - 1) * 12);
                        particles[slot].frameIndex = 0;
                    } else {
                        particles[slot].animFrame = ((0 - particles[slot].variant) * 12);
                        particles[slot].frameIndex = 12;
                    }
                    particles[slot].timer = 184;
                    particles[slot].x += 2;
                    particles[slot].groundY = (particles[slot].y + 8 - particles[slot].height);
                    particles[slot].subPhase = 0;
                    particles[slot].velocityY = -2;
                    particles[slot].bounce = -2;
                    break;
                case 10:
                    particles[slot].width = 16;
                    particles[slot].height = 16;
                    particles[slot].y -= 8;
                    particles[slot].spawnY = particles[slot].y;
                    particles[slot].spawnX = particles[slot].x;
                    particles[slot].animSet = particles[slot].hasTarget;
                    particles[slot].hasTarget = 12;
                    particles[slot].resetState();
                    break;
                case 11:
                    particles[slot].phaseDone = 0;
                    particles[slot].width = 21;
                    particles[slot].height = 24;
                    particles[slot].animFrame = (particles[slot].variant * 21);
                    particles[slot].frameIndex = 0;
                    particles[slot].x -= 2;
                    particles[slot].y -= 16;
                    break;
                case 12:
                    particles[slot].width = 20;
                    particles[slot].height = 20;
                    particles[slot].y = y;
                    particles[slot].animFrame = 112;
                    particles[slot].frameIndex = 0;
                    particles[slot].angle = 0;
                    particles[slot].velocityX = 0;
                    particles[slot].subPhase = 0;
                    particles[slot].facing = 0;
                    particles[slot].cooldown = 0;
                    break;
                case 13:
                    particles[slot].width = 16;
                    particles[slot].height = 16;
                    particles[slot].y -= 8;
                    particles[slot].spawnY = particles[slot].y;
                    particles[slot].spawnX = particles[slot].x;
                    particles[slot].animSet = particles[slot].hasTarget;
                    particles[slot].hasTarget = 12;
                    particles[slot].resetState();
                    break;
                case 14:
                    particles[slot].width = 16;
                    particles[slot].height = 16;
                    particles[slot].y -= 8;
                    particles[slot].spawnY = particles[slot].y;
                    particles[slot].spawnX = particles[slot].x;
                    particles[slot].animSet = particles[slot].hasTarget;
                    particles[slot].hasTarget = 12;
                    particles[slot].resetState();
                    break;
            }

            particles[slot].frameTimer = particles[slot].reserved;
        } else {
            // When all 256 slots are taken, no particle is created and -1 is returned, so callers
            // must check the result before indexing particles.
            slot = -1;
        }
        return slot;
    }

    /**
     * Marks length tiles of row y, starting at column x, as solid in the row-major map. With x =
     * 3, y = 2, length 4 and mapWidth 20, cells 43 to 46 are set. A run past the end of the row
     * continues into the next row.
     */
    private void fillCollision(int x, int y, int length) {
        for (int index = x; index < (x + length); ++index) {
            tileMap[(y * mapWidth) + index] = 1;
        }
    }

    /**
     * Takes the first free effect slot. When all 128 are used, the effect is dropped without
     * notice.
     */
    public static void spawnEffect(int x, int y, int type, int frame) {
        int slot;
        for (slot = 0; slot < actors.length; ++slot) {
            if (actors[slot].free) break;
        }
        // 128 equals actors.length; the two must change together.
        if (slot < 128) {
            actors[slot].init(x, y, type, frame);
        }

    }

    /**
     * Spawns count bags (type 1, sheet 6, variant gameMode - 1) two tiles apart, each with timer
     * step * 4, so step 2 gets 8. direction only reverses spawn order. That can change which slots
     * the bags take, and so which one updateActors reaches first.
     */
    private void spawnRow(int tileX, int tileY, int count, boolean direction) {
        if (direction) {
            for (int step = (count - 1); step >= 0; --step) {
                int spawned = spawnActor(1, (tileX + (step << 1)), tileY, 6, gameMode - 1);
                particles[spawned].timer = (step << 2);
            }
            return;
        }
        for (int step = 0; step < count; ++step) {
            int spawned = spawnActor(1, (tileX + (step << 1)), tileY, 6, gameMode - 1);
            particles[spawned].timer = (step << 2);
        }
    }

    /**
     * Draws in-use particles whose phaseDone equals layer, so each call renders one layer. The
     * shared paint alpha is reset to 255 afterwards because other draws reuse it.
     */
    private void drawActors(int layer, Canvas canvas) {

        for (int index = 0; index < particles.length; ++index) {
            if (!particles[index].enabled && (particles[index].phaseDone == layer) && particles[index].visible) {
                scratchX = particles[index].x - cameraX;
                scratchY = particles[index].y - cameraY;
                paint.setAlpha(particles[index].fade);

                // Rotation is about the sprite centre, and the canvas is only saved when rotating.
                // The save and the restore must stay under the same test to remain paired.
                if (particles[index].angle != 0) {
                    scaleMatrix.setRotate(particles[index].angle, scratchX + (particles[index].width >> 1), scratchY + (particles[index].height >> 1));

                    canvas.save();
                    canvas.concat(scaleMatrix);
                }

                srcRect.set(particles[index].animFrame, particles[index].frameIndex, particles[index].animFrame + particles[index].width, particles[index].frameIndex + particles[index].height);
                destRect.set(scratchX, scratchY, scratchX + particles[index].width, scratchY + particles[index].height);
                canvas.drawBitmap(sprites[particles[index].hasTarget], srcRect, destRect, paint);
                if (particles[index].angle != 0) {
                    canvas.restore();
                }

            }
        }

        paint.setAlpha(255);

    }

    /**
     * Only the lowest target.length digits survive, so 1234 gives [2,3,4] and 0 gives all zeros.
     * Expects value >= 0; a negative value yields negative digits.
     */
    private static void splitDigits(int value, int[] target) {
        // Prepares the number for a sprite based value: decimal digits, right-aligned.
        for (int index = 0; index < target.length; ++index)
            target[index] = 0;

        int lookupIndex = target.length - 1;

        while (lookupIndex >= 0) {
            target[lookupIndex] = value % 10;
            value = value / 10;
            if (value == 0) {
                lookupIndex = -1;
                continue;
            }

            --lookupIndex;
        }

    }


    private void drawEffects(Canvas canvas) {
        for (int index = 0; index < actors.length; ++index) {
            if (!actors[index].free) {
                scratchX = actors[index].x - cameraX;
                scratchY = actors[index].y - cameraY;
                // Effects more than 24 pixels off the top or left edge, or at or past the surface
                // edge, are not drawn.
                if (scratchY >= -24 && scratchY < surfaceHeight) {
                    if (scratchX > -24 && scratchX < surfaceWidth) {
                        paint.setAlpha(actors[index].alpha);
                        destRect.set(scratchX, scratchY, scratchX + actors[index].width, scratchY + actors[index].height);
                        srcRect.set(actors[index].srcX, actors[index].srcY, actors[index].srcX + actors[index].width, actors[index].srcY + actors[index].height);
                        canvas.drawBitmap(sprites[actors[index].image], srcRect, destRect, paint);


                        // These are value popups: kind 2 with a non-zero value. Values up to
                        // worldProgress use the small 7x8 digits and larger ones the 9x18 digits.
                        // With worldProgress 3, a payout of 3 draws small and 30 draws large.
                        if ((actors[index].kind == 2) && (actors[index].value != 0)) {
                            if (actors[index].value <= (saveData.worldProgress * 1)) {
                                scratchX += 5;
                                scratchY -= 1;
                                drewDigit = false;
                                splitDigits(actors[index].value, digitBuffer);

                                for (int digitIndex = 0; digitIndex < 3; digitIndex++) {
                                    // Leading zeros are skipped until the first non-zero digit: 40
                                    // splits to [0,4,0] and draws "40". Each glyph advances 6
                                    // pixels for a 7-pixel-wide digit, overlapping by one.
                                    if (drewDigit || (digitBuffer[digitIndex] != 0)) {
                                        drewDigit = true;
                                        destRect.set(scratchX, scratchY, scratchX + 7, scratchY + 8);
                                        srcRect.set((digitBuffer[digitIndex] * 7), 6 + 24, (digitBuffer[digitIndex] * 7) + 7, 6 + 32);
                                        canvas.drawBitmap(sprites[1], srcRect, destRect, paint);

                                        scratchX += 6;
                                    }
                                }
                            } else {
                                scratchX += 5;
                                scratchY -= 6;

                                drewDigit = false;

                                splitDigits(actors[index].value, digitBuffer);

                                for (int digitIndex = 0; digitIndex < 3; digitIndex++) {
                                    if (drewDigit || (digitBuffer[digitIndex] != 0)) {
                                        drewDigit = true;
                                        destRect.set(scratchX, scratchY, scratchX + 9, scratchY + 18);
                                        srcRect.set((digitBuffer[digitIndex] * 9), 38, (digitBuffer[digitIndex] * 9) + 9, 56);
                                        canvas.drawBitmap(sprites[1], srcRect, destRect, paint);

                                        // The 9-wide digits advance 8 pixels, also overlapping by
                                        // one.
                                        scratchX += 8;
                                    }
                                }
                            }
                        }


                    }
                }
            }
        }
        paint.setAlpha(255);
    }

    private void resetGame(boolean stopMusic) {
        trackballFlag = false;
        menuState = 1;
        lastChoice = -1;
        lastState = -1;
        cursor = -1;
        fadeAlpha = 0;
        alpha = 255;

        // Progress is written under the name "chronocash" on every reset.
        saveData.save(myCanvas.this.getContext(), "chronocash");

        stageMode = 42;
        idleTimer = 0;

        trackballFlag = false;

        initSound();
        if (stopMusic) releaseSound();
    }

    /**
     * Returns the SoundPool stream id, or 0 when effects are off. index is a position in soundIds,
     * such as sfxClick. Plays at left volume 0.6 and right volume 1, with no loop and normal rate.
     */
    private int playSound(int index) {
        if (saveData.sfxEnabled) {
            return soundPool.play(soundIds[index], 0.6f, 1, 1, 0, 1);
        }
        return 0;
    }

    private void fillBlock(int x, int y, int xSize, int ySize) {
        for (int column = 0; column < xSize; ++column) {
            for (int row = 0; row < ySize; ++row) {
                spawnActor(4, x + column, y + row, 9, 0);
            }
        }
    }

    private static void stopSound(int soundId) {
        soundPool.stop(soundId);
    }

    /**
     * Only the three indices of the current world count: worldProgress 2 accepts 3, 4 and 5. So
     * the fixed calls with 3 and 13 only take effect in worlds 2 and 5. The popup is raised only
     * the first time, while the entry is below 100, and only if the panel is idle.
     */
    private void markCollected(int index) {
        int firstIndex = (saveData.worldProgress - 1) * 3;
        if ((index == firstIndex) || (index == firstIndex + 1) || (index == firstIndex + 2)) {
            if (saveData.achievements[index] < 100) {
                collectedFlags[index] = true;
                if ((panelTargetY < 0) && (bossHealth == panelTargetY)) {
                    lastDroppedIndex = index;
                    panelTargetY = 2;
                    menuIndex = 64;
                    playSound(sfxAchieve);
                }
            }
            saveData.achievements[index] = 100;
        }
    }


    /**
     * Only items not yet in collectedItems are flagged.
     */
    private void flagPending(int index) {
        if (!saveData.collectedItems[index]) {
            unlockedFlags[index] = true;
        }

    }

    /**
     * Styles outside 0..8 leave sheet 0 unchanged.
     */
    private void loadPlayerSprite(int style) {
        switch (style) {
            case 0: sprites[0] = BitmapFactory.decodeResource(resources, R.drawable.player); break;
            case 1: sprites[0] = BitmapFactory.decodeResource(resources, R.drawable.plsmooth); break;
            case 2: sprites[0] = BitmapFactory.decodeResource(resources, R.drawable.pladventurer); break;
            case 3: sprites[0] = BitmapFactory.decodeResource(resources, R.drawable.plpixman); break;
            case 4: sprites[0] = BitmapFactory.decodeResource(resources, R.drawable.plscorched); break;
            case 5: sprites[0] = BitmapFactory.decodeResource(resources, R.drawable.plcavorite); break;
            case 6: sprites[0] = BitmapFactory.decodeResource(resources, R.drawable.plthor); break;
            case 7: sprites[0] = BitmapFactory.decodeResource(resources, R.drawable.plpastry); break;
            case 8: sprites[0] = BitmapFactory.decodeResource(resources, R.drawable.plknight); break;
        }
    }

    /**
     * Leaves gameEngine null, so calling this again before it is reassigned throws.
     */
    public static void releaseMusic() {
        gameEngine.release();
        gameEngine = null;
    }

    /**
     * Frees every effect and particle slot; System.gc only requests a collection.
     */
    static private void clearAll() {

        for (int index = (actors.length - 1); index >= 0; --index) {
            actors[index].free = true;
        }

        for (int index = (particles.length - 1); index >= 0; --index) {
            particles[index].enabled = true;
        }

        System.gc();
    }

    private void updateActors() {

        cursorX = 0;
        boolean landedSendDrop = false;

        // landedSendDrop records whether an unfinished bag (type 1) has been met yet in this pass.
        // Only the first one in array order is given subPhase 2, and cursorX ends up counting all
        // unfinished bags.
        for (int pIndex = 0; pIndex < particles.length; pIndex++) {
            if (!particles[pIndex].enabled) {
                // While trackballFlag is set, particles are frozen and their event flags stay
                // pending. Finished particles below are still released.
                if (!trackballFlag) {
                    particles[pIndex].update(tileMap, mapWidth, mapHeight, hero, screenWidth, stageMode == 55, gameMode);

                    if (particles[pIndex].shakeRequested) {
                        particles[pIndex].shakeRequested = false;
                        if ((particles[pIndex].behavior == 10) || (particles[pIndex].behavior == 13)) {
                            playSound(sfxBounce);
                        }
                        if (particles[pIndex].behavior == 1) {
                            playSound(sfxBagLand);
                        }
                    }

                    if (particles[pIndex].dead) {
                        particles[pIndex].dead = false;
                    }

                    if (particles[pIndex].effectPlayed) {
                        particles[pIndex].effectPlayed = false;
                        switch (particles[pIndex].behavior) {
                            case 10:
                                playSound(sfxHitA);

                                break;
                            case 12:
                                playSound(sfxCollect);
                                break;
                            case 13:
                                playSound(sfxHitA);
                                break;
                            default:
                                playSound(sfxHitB);
                        }
                    }



                    if (particles[pIndex].effectPending) {

                        particles[pIndex].effectPending = false;
                        if ((particles[pIndex].behavior == 10) || (particles[pIndex].behavior == 13)) {
                            playSound(sfxHitB);
                        }
                    }

                    if (particles[pIndex].attackRequested) {
                        particles[pIndex].attackRequested = false;
                        switch (particles[pIndex].behavior) {
                            default:
                                // Every type except 4 answers an attack request with an explosion
                                // sound, one type-12 effect and four type-11 effects scattered
                                // over the hero's 16-pixel box.
                                playSound(sfxExplode);
                                spawnEffect(hero.x + random.nextInt(16), hero.y + random.nextInt(16), 12, 0);
                                for (int count = 4; --count >= 0; ) {
                                    spawnEffect(hero.x + random.nextInt(16), hero.y + random.nextInt(16), 11, 0);
                                }
                                break;

                            case 4:
                                playSound(sfxSpecial);
                                break;
                        }

                    }
                }



                // The slot is released here, but the payout below still reads its fields in the
                // same pass.
                if (particles[pIndex].finished) {
                    particles[pIndex].enabled = true;

                    if ((particles[pIndex].behavior == 1)) {
                        // A bag that finishes before any unfinished bag is met in this pass is
                        // forced to subPhase 2. subPhase 2 pays ten times the world value;
                        // anything else pays the single value.
                        if ((particles[pIndex].behavior == 1) && (!landedSendDrop)) {
                            particles[pIndex].subPhase = 2;
                        }

                        if (particles[pIndex].subPhase == 2) {
                            spawnEffect(particles[pIndex].x + random.nextInt(16), particles[pIndex].y + random.nextInt(16) - 8, 11, 0);
                            spawnEffect(particles[pIndex].x + 8, particles[pIndex].y - 2, 2, saveData.worldProgress * 10);
                            // Coins are only credited in stageMode 43, but the popup number shows
                            // either way. With worldProgress 3 a bag shows 30 here, or 3 in the
                            // other branch.
                            if (stageMode == 43) hero.addCoins(saveData.worldProgress * 10);
                        } else {
                            spawnEffect(particles[pIndex].x + 8, particles[pIndex].y - 2, 2, saveData.worldProgress * 1);
                            if (stageMode == 43) hero.addCoins(saveData.worldProgress * 1);
                            bonusRound = false;
                        }


                        // gameMode indexes an 8-entry array, so it must stay within 0..7.
                        if (stageMode != 55) counters[gameMode]++;
                        playSound(sfxClick);

                    }

                    if ((particles[pIndex].behavior == 9) && (particles[pIndex].subPhase == 1)) {
                        playSound(sfxCoin);
                        // coinIndex cycles 1, 2, 3, 4, 1.
                        coinIndex++;
                        if (coinIndex > 4) coinIndex = 1;

                        spawnEffect(particles[pIndex].x + random.nextInt(16), particles[pIndex].y + random.nextInt(16) - 8, 11, 0);

                        // A negative variant names a collectible by index 1 - variant, so variant
                        // -2 is item 3. That index must fit unlockedFlags (32 entries) and
                        // collectedItems.
                        if (particles[pIndex].variant < 0) {
                            unlockedFlags[-(particles[pIndex].variant - 1)] = false;
                            saveData.collectedItems[0-(particles[pIndex].variant - 1)] = true;
                            // The panel only opens when it is idle; otherwise the pickup is saved
                            // without the popup.
                            if ((panelTargetY < 0) && (bossHealth == panelTargetY)) {
                                lastDroppedIndex = -1;
                                panelTargetY = 2;
                                menuIndex = 64;
                                playSound(sfxAchieve);
                            }
                        } else {
                            spawnEffect(particles[pIndex].x + 8, particles[pIndex].y - 2, 7, particles[pIndex].variant);
                        }

                        dropCount++;

                        // These tests use ==, so each dropCount threshold fires once as the count
                        // passes 3, 6 and 9.
                        if (dropCount == 3) {
                            markCollected(3);
                        }

                        if ((dropCount == 6) && (!saveData.characterUnlocked[5])) achievedFlags[5] = true;
                        if (dropCount == 9) markCollected(13);
                    }
                }
                else {
                    if ((particles[pIndex].behavior == 1) && (!landedSendDrop)) {
                        particles[pIndex].subPhase = 2;
                        landedSendDrop = true;
                    }

                    if (particles[pIndex].behavior == 1) {
                        cursorX++;
                    }
                }
            }

        }
    }

}
