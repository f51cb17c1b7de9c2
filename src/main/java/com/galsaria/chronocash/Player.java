/*
 * Simulates and draws the hero on a map of 8-pixel tiles, one update call per tick. setPosition
 * must run before update, as it sets the per-life counters and flags that update reads; reset
 * covers only lives and score. update follows the death sequence while dying, the stun sequence
 * while stunTimer is above zero, and otherwise input, jumping, animation, movement and landing.
 * stun, die and addScore switch state and raise the Fx flags, which only setPosition clears here.
 */
package com.galsaria.chronocash;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public final class Player {
    int x;
    int y;
    int velocityX;
    int velocityY;
    int facing;
    int moved;
    int animCol;
    int animRow;
    int frameTimer;
    /**
     * Set to 4 on landing and counted down each normal tick; while above zero it allows a jump
     * even when grounded is false.
     */
    int landCooldown;
    boolean dying;
    boolean skipInput;
    boolean visible;
    boolean spare;
    boolean canJump;
    /**
     * addScore sets fallSpeed to -2; update adds it to fallDelta and lets it grow by 1 a tick, so
     * fallDelta goes -2, -3, -3, -2, 0 and is then held at 0.
     */
    int fallSpeed;
    int fallDelta;
    int score;
    int lives;

    boolean leftHeld;
    boolean rightHeld;

    boolean jumpHeld;

    /**
     * 2 after landing or setPosition; the jump that leaves 1 gets velocity -7, the one that leaves
     * 0 gets -5.
     */
    int jumpsLeft;
    int speed;

    /**
     * stun sets stunTimer to 48; stunned stays true after the timer runs out and only setPosition
     * clears it, so the normal branch of update stays off until then.
     */
    boolean stunned;
    boolean hurtPending;
    int stunTimer;

    int limit;
    int blinkTimer;
    boolean stillFrame;
    static Rect destRect = new Rect(), srcRect = new Rect();

    boolean hitFx;
    boolean singleJumpFx;
    boolean doubleJumpFx;
    boolean turnFx;
    boolean landFx;
    boolean extraLifeFx;

    boolean grounded, deathFx;

    // read by the game and the enemies: a pressed action, the hero's mode and time in it, the
    // closest enemy's threat, and the ticks left of the death sequence
    boolean actionPressed;
    int state, stateTimer, priority, deathTimer;

    // sets up lives and score for a new game
    public void reset() {
	lives = 3;
	limit = 8;
	score = 0;
	fallDelta = 0;
	fallSpeed = 0;
	hurtPending = false;
    }

    public void setPosition(int gridX, int gridY) {
	x = gridX * 8;
	y = gridY * 8;

	animCol = 0;
	animRow = 0;
	velocityX = velocityY = 0;
	facing = 1;
	frameTimer = 0;
	stunTimer = 0;
	stunned = false;

	hitFx = false;
	singleJumpFx = false;
	doubleJumpFx = false;
	landFx = false;
	deathFx = false;
	extraLifeFx = false;
	turnFx = false;

	leftHeld = false;
	rightHeld = false;

	jumpHeld = false;
	canJump = true;
	spare = false;
	visible = true;
	skipInput = false;
	landCooldown = 0;
	grounded = true;
	jumpsLeft = 2;
	dying = false;
	speed = 3;

	stillFrame = false;
	blinkTimer = 0;

    }

    public void addScore(int extra) {
	int previousScore = score;
	score += extra;
	fallSpeed = -2;
	// One life per call however many multiples of 10000 (up to 90000) are crossed, and none at 4
	// lives; 9500 plus 1000 crosses 10000 and adds one.
	if ((previousScore < 10000 && score >= 10000)
		|| (previousScore < 20000 && score >= 20000)
		|| (previousScore < 30000 && score >= 30000)
		|| (previousScore < 40000 && score >= 40000)
		|| (previousScore < 50000 && score >= 50000)
		|| (previousScore < 60000 && score >= 60000)
		|| (previousScore < 70000 && score >= 70000)
		|| (previousScore < 80000 && score >= 80000)
		|| (previousScore < 90000 && score >= 90000))
	    if (lives < 4) {
		lives++;
		myCanvas.spawnEffect(x + 8, y - 2, 2, 0);
		extraLifeFx = true;
	    }

    }

    public void draw(Bitmap source, int ax, int ay, Canvas window, Paint paint) {
	int xx = (x - ax), yy = (y - ay);
	if (yy < 0)
	    yy = 0;

	destRect.set(xx, yy, xx + 16, yy + 16);

	srcRect.set(animCol, animRow, animCol + 16, animRow + 16);
	window.drawBitmap(source, srcRect, destRect, paint);
    }

    public void update(int[] map, int width, int height,  boolean inCutscene) {
	stillFrame = false;

	if (blinkTimer > 0)
	    blinkTimer--;
	else if (myCanvas.randomInt(48) < 8) {
	    blinkTimer = 16;
	}

	fallDelta += fallSpeed;
	if (fallDelta > 0) {
	    fallDelta = 0;
	    fallSpeed = 0;
	}
	if (fallSpeed < 4)
	    fallSpeed++;

	if (dying) {
	    // reaches 0 on one tick only: the tick the death sequence ends
	    deathTimer--;

	    if (frameTimer > 0)
		frameTimer--;
	    else {
		// Death frames advance every 2 ticks from column 0; the eighth advance passes 0x70 and
		// moves the sprite to -256, -256 to hide it. velocityY starts at 2 from die, so the sprite
		// drops briefly, then rises.
		frameTimer = 1;
		animCol += 16;
		if (animCol > 0x70) {
		    animCol = 0x70;
		    x = -256;
		    y = -256;
		}
	    }

	    y += velocityY;
	    if (velocityY > -8)
		velocityY--;

	} else {
	    if (stunTimer > 0) {
		// hurtPending is set on any stun tick outside a cutscene.
		if (inCutscene == false) {
		    hurtPending = true;
		}
		stunTimer--;

		if (frameTimer > 0)
		    frameTimer--;
		else {
		    // Starting from stun's column 128, the fourth advance, on tick 12, passes 0xB0 and
		    // hides the sprite, while y keeps decreasing by 1 each tick.
		    frameTimer = 2;
		    animCol += 16;
		    if (animCol > 0xB0) {
			animCol = 0xB0;
			x = -256;
			y = -256;
		    }
		}

		y -= 1;

	    } else {
		if (stunned == false) {

		    if (skipInput == false) {
			if (leftHeld) {
			    if (facing > 0)
				turnFx = true;
			    facing = -1;
			    animRow = 16;
			    velocityX = -speed;
			} else if (rightHeld) {
			    if (facing < 0)
				turnFx = true;
			    facing = 1;
			    animRow = 0;
			    velocityX = speed;
			} else {
			    velocityX = 0;
			}
			// check jump
			if (jumpHeld && canJump) {
			    if (landCooldown > 0 || grounded || jumpsLeft > 0) {
				canJump = false;

				--jumpsLeft;
				myCanvas.spawnEffect(x + 4, y + 8, 13, 0);
				if (jumpsLeft == 1) {
				    velocityY = -7;
				    singleJumpFx = true;
				} else {
				    velocityY = -5;
				    doubleJumpFx = true;
				}

				landCooldown = 0;
				grounded = false;
			    }
			} else {
			    if (jumpHeld == false)
				canJump = true;
			}
		    } // end skip input

		    skipInput = false;

		    // In the air, after the second jump the columns cycle 128, 144, 160 every 4 ticks;
		    // otherwise column 80 is held, also when walking off a ledge.
		    if (grounded == false) {

			if (jumpsLeft == 0) {
			    if (animCol < 128) {
				animCol = 128;
				frameTimer = 3;
			    }

			    if (frameTimer > 0)
				frameTimer--;
			    else {
				animCol += 16;
				if (animCol > 160)
				    animCol = 128;

				frameTimer = 3;
			    }
			} else
			    animCol = 80;
		    } else {
			// On the ground, idle cycles columns 0 to 32 and walking cycles 48 to 112; entering
			// either cycle jumps to its first column.
			if (velocityX == 0) {
			    if ((frameTimer > 6) || (animCol > 32)) {
				frameTimer = 6;
				animCol = 0;
			    }

			    if (frameTimer > 0)
				frameTimer--;
			    else {
				animCol += 16;
				if (animCol > 32)
				    animCol = 0;

				frameTimer = 3;
			    }
			} else {
			    if (animCol < 48) {
				frameTimer = 0;
				animCol = 48;
			    }

			    if (frameTimer > 0)
				frameTimer--;
			    else {
				animCol += 16;
				if (animCol > 112)
				    animCol = 48;

				frameTimer = 1;
			    }
			}
		    }

		    if (facing > 0)
			animRow = 0;
		    else
			animRow = 16;

		    x += velocityX;
		    y += velocityY;

		    if (inCutscene == false) {

			// Keeps the 16-pixel sprite inside width*8. This is skipped in a cutscene.
			if (x <= 0)
			    x = 0;
			if (x >= (width * 8) - 16)
			    x = (width * 8) - 16;

		    }

		    if (landCooldown > 0)
			landCooldown--;

		    // Gravity: a jump at -7 moves 7+6+...+1 = 28 pixels up before velocity turns positive;
		    // falling speed caps at 8.
		    if (velocityY < 8)
			velocityY++;

		    if (y > ((height) * 8) - 8)
			y = ((height) * 8) - 8;

		    if (velocityY >= 0) {
			// Probes two tiles under the feet, at x+2 and x+12. down is the tile row just below
			// the sprite. Past the right edge (x is not clamped in a cutscene) the right probe
			// reads no tile.
			int left = (x + 2) >> 3, right = (x + 12) >> 3, down = (y + 16) >> 3;

			if (down >= 0 && down < height && left >= 0
				&& left < width) {

			    if (map[left + (down * width)] != 0
				    || (right < width && map[right + (down * width)] != 0)) {
				// hit land!

				y = (down * 8) - 16;
				if (velocityY > 4) {
				    landFx = true;
				    myCanvas.spawnEffect(x + 4, y + 8, 10,
					    facing);
				}

				velocityY = 0;

				grounded = true;
				landCooldown = 4;
				jumpsLeft = 2;
			    } else
				grounded = false;

			} else
			    grounded = false;
		    }
		    moved = 1;
		}
	    }
	}

    }

    /**
     * Lets go of every input and stands still.
     */
    public void stopMoving() {
	leftHeld = false;
	rightHeld = false;
	jumpHeld = false;
	velocityX = 0;
    }

    public void stun() {
		// Ignored while already stunned or dying, so a second hit cannot restart the 48-tick stun.
		if (!stunned && !dying) {
			stunTimer = 48;
			stunned = true;
			hitFx = true;
			if (facing > 0) {
				animRow = 32;
				animCol = 128;
			} else {
				animRow = 48;
				animCol = 128;
			}
			frameTimer = 2;
			velocityY = 2;
		}
    }

    public void die() {
	if (!dying)
	    deathTimer = 16;
	dying = true;
	animCol = 0;
	if (facing < 0)
	    animRow = 48;
	else
	    animRow = 32;
	frameTimer = 2;
	skipInput = true;
	velocityY = 2;
	deathFx = true;
    }

}
