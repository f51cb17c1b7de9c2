/*
 * Runs one short-lived effect: init picks the sheet rectangle, frame step, delay and motion by
 * type, and update, called once a tick, steps sheetX by sheetStep every frameDelay ticks and sets
 * finished when a type's last column is passed. Types with no end rule finish on their first step,
 * while types 2, 6 and 7 finish through their own motion. init must run before update, since it
 * sets frameTimer.
 */
package com.galsaria.chronocash;

public final class Sprite {

    public int x;
    public int y;
    public int variant;
    public int type;
    public int subtype;
    public int width;
    public int height;
    public int frameDelay;

    public boolean active;
    public boolean finished;
    public int counter;
    public int velocityY;
    public int frameTimer;
    public int alpha;
    public int flip;
    public int spare;
    boolean fresh = true;
    public int sheetX, sheetY, sheetStep, phase, speedX;

    /**
     * Three entries per type-6 subtype, sheetX, sheetY and width; subtype 1 reads indices 3 to 5,
     * giving 0, 85, 36.
     */
    final static int[] presets = { 0, 80, 109, 0, 85, 36, 38, 85, 87 };

    public void update() {

	frameTimer--;
	if (frameTimer == 0) {
	    frameTimer = frameDelay;
	    sheetX += sheetStep;
	    switch (type) {
	    // Type 3 example: a step of 16 every tick passes 112 on the eighth step.
	    case 3:
		if (sheetX > 112)
		    finished = true;
		break;

	    case 5:
		if (sheetX > 96)
		    finished = true;
		break;
	    case 8:
		if (sheetX > 32)
		    finished = true;
		break;
	    case 10:
		if (sheetX > 56)
		    finished = true;
		break;

	    case 12:
		if (sheetX > 64)
		    finished = true;
		break;
	    case 9:
		if (sheetX > 54)
		    finished = true;
		break;
	    case 11:
		// Starting at 0 or 48, either start ends after six 8-pixel steps.
		if (sheetX == 48 || sheetX == 96)
		    finished = true;
		break;
	    case 13:
		if (sheetX > 32)
		    finished = true;
		break;

	    default:

		finished = true;
		break;
	    }
	}

	switch (type) {
	case 9:
	    x += speedX;
	    break;
	case 3:
	    y += velocityY;

	    if (velocityY > -4)
		velocityY--;

	    break;

	case 6:
	    // x drops one pixel every other tick; alpha rises 32 a tick to 255, holds while counter
	    // runs down from 24, then falls 8 a tick to 0. Resetting frameTimer to 999 keeps the frame
	    // from stepping.
	    flip = 1 - flip;
	    if (flip == 1)
		x--;
	    if (phase == 0) {
		alpha += 32;
		if (alpha > 255) {
		    alpha = 255;
		    phase = 1;
		}
	    } else {
		if (phase == 1) {

		    if (counter > 0)
			counter--;
		    else
			phase = 2;
		} else {

		    alpha -= 8;
		    if (alpha <= 0) {
			alpha = 0;
			finished = true;
		    }
		}
	    }
	    frameTimer = 999;
	    break;
	case 2:

	    y = y + velocityY;

	    // Subtype 0 moves 2, 1, 0, -1, -2, then -3 a tick, and ends once counter, 16 at init, is
	    // also 0.
	    if (subtype == 0) {
		if (counter > 0)
		    counter--;

		if (velocityY > -3)
		    velocityY--;
		else if (counter == 0)
		    finished = true;

	    } else {
		// From velocity -4 it rises 4+3+2+1 pixels, pauses, drops 1 and ends; type 7 does the
		// same.
		if (velocityY <= 0)
		    velocityY++;
		else
		    finished = true;

	    }
	    break;
	case 7:

	    y = y + velocityY;

	    if (velocityY <= 0)
		velocityY++;
	    else
		finished = true;

	    break;

	}

    }

    /**
     * Shared fields are reset first and the type then overrides them; a type with no case keeps
     * its width, height and sheet position from earlier use. frameTimer gets frameDelay last, so
     * the first step comes frameDelay ticks later.
     */
    public void init(int startX, int startY, int t, int st) {

	fresh = false;
	variant = 1;
	x = startX;
	y = startY;
	type = t;
	subtype = st;
	velocityY = 0;
	speedX = 0;
	frameDelay = 2;
	sheetStep = 0;
	alpha = 255;
	spare = 0;
	active = true;

	switch (type) {
	case 10:
	    width = 8;
	    height = 8;
	    sheetX = 0;
	    sheetY = 56;
	    sheetStep = 8;
	    frameDelay = 1;
	    break;

	case 2:
	    velocityY = -4;
	    switch (subtype) {
	    case 0:
		width = 25;
		height = 18;
		y -= 8;
		sheetX = 68;
		sheetY = 12;
		velocityY = 2;
		counter = 16;

		break;
	    default:
		width = 5;
		height = 6;
		sheetX = 6;
		sheetY = 5;

		break;
	    }
	    // Centres on startX: subtype 0, width 25, shifts x left by 12.
	    x -= (width >> 1);
	    alpha = 255;
	    frameDelay = 999;
	    break;

	case 1:
	    width = 6;
	    height = 12;
	    sheetX = 0;
	    sheetY = 0;
	    frameDelay = 8;

	    break;
	case 5:
	    width = 24;
	    height = 24;
	    sheetX = 0;
	    sheetY = 32;
	    sheetStep = 24;
	    frameDelay = 2;
	    break;
	case 3:
	    width = 16;
	    height = 16;
	    sheetX = 0;
	    sheetStep = 16;
	    sheetY = 32;
	    frameDelay = 1;
	    variant = 0;
	    velocityY = 1;
	    break;

	case 8:

	    width = 16;
	    height = 8;
	    sheetX = 0;
	    sheetStep = 16;
	    sheetY = 64;
	    frameDelay = 2;

	    break;
	case 9:
	    width = 8;
	    height = 8;
	    sheetX = 21;
	    sheetY = 17;
	    frameDelay = 2;
	    sheetStep = 8;
	    speedX = subtype;
	    break;
	case 11:
	    width = 8;
	    height = 8;
	    if (myCanvas.randomInt(2) == 0)
		sheetX = 0;
	    else
		sheetX = 48;

	    sheetY = 64;
	    sheetStep = 8;
	    frameDelay = 1;

	    break;
	case 13:
	    width = 8;
	    height = 8;
	    sheetX = 0;
	    sheetY = 88;
	    sheetStep = 8;
	    frameDelay = 2;

	    break;
	case 12:
	    width = 16;
	    height = 16;
	    sheetX = 0;
	    sheetY = 72;
	    sheetStep = 16;
	    frameDelay = 1;
	    break;
	case 4:
	    width = 4;
	    height = 4;
	    sheetX = 14;
	    sheetY = 2;
	    frameDelay = 2;
	    break;
	case 6:
	    height = 5;
	    variant = 0x1F;
	    flip = 1;
	    alpha = 0;
	    counter = 24;
	    phase = 0;
	    frameDelay = 999;

	    sheetX = presets[subtype * 3];
	    sheetY = presets[subtype * 3 + 1];
	    width = presets[subtype * 3 + 2];

	    velocityY = -4;

	    break;
	case 7:
	    width = 11;
	    height = 5;
	    // Subtype 1 gives sheetX 21, subtype 2 gives 33.
	    sheetX = 21 + (subtype - 1) * 12;
	    sheetY = 12;
	    x -= (width >> 1);
	    velocityY = -4;
	    alpha = 255;
	    frameDelay = 999;
	    break;

	}
	frameTimer = frameDelay;
	finished = false;
    }

}
