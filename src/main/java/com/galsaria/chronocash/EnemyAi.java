/*
 * Runs one enemy or pickup as a per-tick state machine on a tile grid. `behavior` picks the branch
 * of `update`, and `subPhase` picks the step inside that branch. The caller fills the fields such
 * as spawnX/spawnY, variant, width and height, calls `resetState` for behaviors 10, 13 and 14,
 * then calls `update` once per tick. `update` reads the level map and the Player, moves the
 * object, and reports outcomes only through flags such as finished, attackRequested,
 * shakeRequested, effectPending and effectPlayed. Behaviors 6 and 7 use 16-pixel tiles; 10, 12, 13
 * and 14 use 8-pixel tiles.
 */
package com.galsaria.chronocash;

import android.graphics.Paint;
import android.graphics.Rect;

public final class EnemyAi
{
	/**
	 * Cleared while a spawn countdown runs and set once the object appears; behavior 9 toggles it
	 * to blink.
	 */
	boolean visible;

	int x = 0;
	int y = 0;
    /**
     * Rises by 16 per tick during subPhase 1 of behaviors 10, 13 and 14, capped at 255, or at 180
     * for behavior 14.
     */
    int fade=0;

	/**
	 * resetState copies these back into x and y, so a respawn always returns to this point.
	 */
	int spawnX = 0;
	int spawnY = 0;

	/**
	 * Selects the branch of update; resetState only handles 10, 13 and 14.
	 */
	int behavior = 0;
	/**
	 * Per-behavior sub-rules: the score multiplier in 9, the spawn delay and jump rules in 10, the
	 * spawn delay in 13, and the vertical start direction in 14.
	 */
	int variant = 0;
    boolean dead;

	/**
	 * Set to true in several branches and never cleared by this class.
	 */
	boolean attackRequested = false;

	/**
	 * Set on hard landings: behavior 1 whenever velocityY exceeds 1, and behaviors 10, 13 and 14
	 * when velocityY exceeds 2.
	 */
	boolean shakeRequested = false;
	int difficulty = 0;
	/**
	 * Rotation in degrees used by behavior 12, wrapped to stay within 0..359.
	 */
	int angle = 0;
	/**
	 * General countdown whose meaning depends on the behavior and subPhase, such as spawn delay,
	 * hold time, lifetime or jump lockout.
	 */
	int timer = 0;
	/**
	 * In behavior 7 the ticks between attack requests; in behavior 12 any nonzero value turns off
	 * the kill check.
	 */
	int cooldown = 0;
	int targetX = 0;
	/**
	 * Floor height for behaviors 1 and 9; behaviors 10, 13 and 14 store y here when they kill the
	 * player.
	 */
	int groundY = 0;

	boolean finished = false;
	boolean enabled = true;

	/**
	 * In behaviors 1 and 9, the velocity taken on landing, stepped toward zero so each bounce is
	 * lower; in behavior 8, the vertical acceleration of +1 or -1.
	 */
	int bounce = 0;

	/**
	 * Pixel size of the object, used for bounds, centers and, in behavior 7, the animation step.
	 */
	int width;
	int height;

	int velocityY = 0;
	int velocityX = 0;
    int speed=0;

    /**
     * True only for the tick after ground contact, because each physics step clears it first.
     */
    boolean landed=false;
    /**
     * Set for a jump and cleared on landing; while set, the object keeps moving sideways in the
     * air.
     */
    boolean attacking=false;
    /**
     * Gate for the jump attacks of behavior 10; each variant re-arms it under its own rule.
     */
    boolean canSwing=false;

	boolean hurt = false;

	/**
	 * -1 for left and 1 for right; behavior 12 treats 0 as not yet chosen.
	 */
	int facing;
    boolean effectPending=false;
    boolean effectPlayed=false;

    /**
     * 0 while hidden or fading in, and 1 once the fade finishes.
     */
    int layer=0;
    int reserved=0;

	int subPhase = 0;

    /**
     * Horizontal offset into the sprite strip, stepped by 16 or by width.
     */
    int animFrame=0;
    /**
     * Selects a 32-pixel block of frames: frameIndex is animSet*32, plus 16 when facing left.
     */
    int animSet=0;
    int frameIndex=0;
    /**
     * Ticks left before the next animation step or phase change.
     */
    int frameTimer=0;

    int sheet =0;
    int spareE=0;

    Paint paint=new Paint();
    Rect bounds=new Rect();
    Rect scratchBounds=new Rect();

    /**
     * Returns behaviors 10, 13 and 14 to their spawn point, hidden, with a countdown before they
     * reappear; other behaviors are left unchanged. The delay grows with variant: behavior 10
     * variant 2 gets 24+160=184 ticks, while variant 3 is fixed at 24. Behaviors 13 and 14 variant
     * 2 get 24+64=88. subPhase 0 is reset so update restarts at the countdown, and speed 2 is the
     * walking speed used later when the object stops on ground.
     */
    public final void resetState()
    {
        switch(behavior)
        {
            case 10:
                layer=0;
                x=spawnX;
                y=spawnY;
                animFrame=0;
                velocityX=0;
                velocityY=0;
                subPhase=0;
                timer=24 + (80*variant);
                visible=false;
                if (variant==3) {
                    timer=24;
                }
                speed=2;
                attacking=false;
                canSwing=true;
                break;
            case 13:
                layer=0;
                x=spawnX;
                y=spawnY;
                animFrame=0;
                velocityX=0;
                velocityY=0;
                subPhase=0;
                timer=24 + (32*variant);
                visible=false;
                speed=2;
                attacking=false;
                canSwing=true;
                break;
            case 14:
                layer=0;
                x=spawnX;
                y=spawnY;
                animFrame=0;
                velocityX=0;
                velocityY=0;
                subPhase=0;
                timer=24 + (32*variant);
                visible=false;
                speed=2;
                attacking=false;
                canSwing=true;
                break;
        }
    }

	public EnemyAi( )
	{

	}

	/**
	 * Compares the player's center with this object's center and raises p.priority to the
	 * resulting closeness, never lowering it, so several enemies leave the highest value. The
	 * player's center is p.x+8, p.y+8, which treats the player as 16x16. Inside a 16-pixel
	 * vertical band the score is 5, rising to 10 within 64 horizontal pixels and to 20 within 32.
	 * For example, a vertical gap of 10 and a horizontal gap of 40 scores 10. Outside the band the
	 * score is 1.
	 */
	private void recalculatePriority(Player p) {
		int playerCenterY = p.y + 8;
		int centerY = (y + (height >> 1));

		int playerCenterX = p.x + 8;
		int centerX = (x + (width >> 1));

		int closeness = 1;

		if ( (playerCenterY >= (centerY - 16)) && (playerCenterY <= (centerY+16)) ) {
			closeness = 5;
			if ( (playerCenterX > (centerX-32)) && (playerCenterX < (centerX + 32)) ) {
				closeness = 20;
			} else {
				if ( (playerCenterX > (centerX - 64)) && (playerCenterX < (centerX + 64)) ) {
					closeness = 10;
				}
			}
		}

		if (closeness > p.priority) {
			p.priority = closeness;
		}

	}

	/**
	 * Box overlap between a 16x16 box at the target and this object's width by height, with
	 * inclusive edges, so touching counts. For example, with x=100 a target at x=84 reaches
	 * 84+16=100 and collides.
	 */
	private boolean isColliding(int targetX, int targetY) {
		if ((((targetX+16) >= x) && (targetX <= (x+width))) && (((targetY+16) >= y) && (targetY <= (y+height))) ) {
			return true;
		}
		return false;
	}

	/**
	 * Advances one tick. levelMap is row-major, with index = row * levelW + column.
	 * inCutscene and gameMode only change choices in some behaviors.
	 */
	public final void update(int[] levelMap, int levelW, int levelH, Player p, int screenW, boolean inCutscene, int gameMode) {
		// The label lets behavior 12 leave the whole switch early and skip its shared trail and
		// kill checks below.
		behaviorSwitch:
		switch (behavior) {
			// Stays hidden until timer runs out, then falls under gravity capped at 8 px per tick
			// onto groundY and finishes when it touches a player that is not dying.
			case 1 : {
				if (timer > 0) {
					timer--;
					visible=false;
				} else {
					visible=true;

					if (subPhase==2) {
						animFrame=12;
					} else {
						animFrame=0;
					}

					y+=velocityY;
					if (velocityY < 8) {
						velocityY++;
					}
					if (y >= groundY) {
						y = groundY;
						if (velocityY > 1) {
							shakeRequested=true;
						}
						// With bounce=-3 the first landing rebounds at 3 px per tick, the next at
						// 2, then 1, and from then on it rests because bounce stays 0.
						velocityY = bounce;
						if (bounce < 0) {
							bounce++;
						}
					}
					if (isColliding(p.x, p.y)) {
						if (!p.dying) {
							finished = true;
						}
					}
				}
			} break;

			// Moves horizontally until timer runs out and calls p.die on contact. The move is
			// split into two halves with a check after each, so a player between the start and end
			// points can still be hit.
			case 3 : {
				if (timer > 0) {
					timer-=1;
				} else {
					finished = true;
				}
				// The shift rounds toward negative infinity: velocityX=5 moves 2+2=4 pixels, and
				// velocityX=-5 moves -3-3=-6.
				x += velocityX >> 1;
				if (isColliding(p.x, p.y)) {
					int pushSpeed = velocityX;
					p.die();
					finished = true;
				}
				x += velocityX >> 1;
				if (isColliding(p.x, p.y)) {
					int pushSpeed = velocityX;
					p.die();
					finished = true;
				}
			} break;
			// Cycles through wait, extend, hold and retract. With frameTimer=1 the frame steps
			// every 2 ticks, so 0 to 48 in steps of 16 takes 6 ticks.
			case 4 : {
				switch (subPhase) {
					case 0:
						if (timer > 0) {
							timer-=1;
						} else {
							subPhase=1;
							frameTimer=1;
						}
						break;
					case 1 : {
						if (frameTimer > 0) {
							frameTimer--;
						} else {
							frameTimer=1;
							animFrame += 16;
							if (animFrame >= 48) {
								animFrame=48;
								subPhase=2;
								timer=32;
								// The hold starts with an attack request and lasts 33 ticks.
								attackRequested=true;
							}
						}
					} break;
					case 2 : {
						if (timer > 0) {
							timer--;
						} else {
							subPhase=3;
							frameTimer=1;
						}

						// The hurt zone is only the central 6x6 square from x+5 to x+11, checked
						// against the player's 16x16 box.
						if ((p.x+16) >= (x+5) && (p.x) <= (x+11)) {
						 if ((p.y+16) >= (y+5) && (p.y) <= (y+11)) {
							 p.die();
						 }
						}
					} break;
					// Retraction steps every 3 ticks, because frameTimer is reset to 2, and the
					// object stays deadly until animFrame drops below 32. It then rests for 64
					// ticks.
					case 3 : {
						if (frameTimer > 0) {
							frameTimer--;
						} else {
							frameTimer=2;
							animFrame -= 16;
							if (animFrame <= 0) {
								animFrame=0;
								subPhase=0;
								timer=64;
							}
						}
						if (animFrame >= 32) {
							if ((p.x+16) >= (x+5) && (p.x) <= (x+11)) {
								if ((p.y+16) >= (y+5) && (p.y) <= (y+11)) {
									p.die();
								}
							}
						}
					} break;
				}
			} break;

			// Requests an attack when the first countdown ends and then every 81 ticks, because
			// the reload value of 80 is counted down before the next request.
			case 5 : {
				if (timer > 0) {
					timer--;
				} else {
					attackRequested=true;
					timer=80;
				}
			} break;


			// Horizontal projectile that finishes on reaching 16 px from a screen edge while
			// moving outward, or on entering a tile of value 1. The tile is taken at the point
			// (x+8, y) on a 16-pixel grid: for x=40, y=32 and levelW=20 the index is 3+2*20=43.
			case 6: {
				x+=velocityX;
				if (x > (screenW-16) && velocityX > 0) {
                    finished=true;
				} else {
					if (x < 16 && velocityX < 0) {
                        finished=true;
					}
				}
				if (levelMap[ ( (x+8) >> 4) + ((y >> 4) * levelW)] == 1) {
                    finished=true;
				}

				if (isColliding(p.x, p.y)) {
					int pushSpeed = velocityX;
					p.die();
				}

			} break;

			// Patrolling guard that watches for the player ahead of it, then stops and requests a
			// burst of attacks.
			case 7: {
                recalculatePriority(p);
				// Detection only runs while idling or walking (subPhase 0 or 1), so a burst cannot
				// restart itself.
				if (subPhase < 2) {
					// The player's box must overlap the band from 12 px above the object down to
					// its bottom, and lie within 80 px ahead in the facing direction.
					if ((p.y + 16) > (y-12)) {
						if ((p.y) < (y+height)) {
							if (facing < 0 && p.x< x && (p.x+16) > (x-80) ) {
									subPhase=2;
									timer=3;
									velocityX=-2;
									cooldown=6;
									// The target is kept at least 8 px ahead of the object, on the
									// side it faces.
									targetX=(p.x + 24);
									if (targetX > (x-8)) {
										targetX=x-8;
									}
									myCanvas.spawnEffect(x,(y-14),1,0);
									effectPending=true;
							} else {
								if (facing >0 &&  p.x> (x+width) && (p.x < (x+80))) {
                                    subPhase=2;
                                    timer=3;
                                    velocityX=2;
                                    cooldown=6;
                                    targetX=(p.x-24);
									if (targetX< (x+8)) targetX=x+8;
                                    myCanvas.spawnEffect(x,(y-14),1,0);
                                    effectPending=true;
								}
							}
						}
					}
				}

				switch (subPhase) {
					// Idle look-around: every 7 ticks animFrame advances by width, and after 4
					// frames it loops and decrements timer. The facing is chosen from timer on
					// each frame. From timer=2 it looks left for one loop, then right for the
					// next; when timer hits 0 it walks at 1 px per tick in the last facing, for 81
					// ticks.
					case 0 : {
						if (frameTimer > 0) {
							frameTimer--;
						} else {
							frameTimer = 6;
							animFrame+=width;
							if (timer < 2) {
								frameIndex=0;
								facing=1;
							} else {
								frameIndex=height;
								facing=-1;
							}
							if (animFrame==width<<2) {
								animFrame=0;
								timer--;
								if (timer <= 0) {
									subPhase = 1;
									timer = 80;
									if (facing > 0) {
										velocityX = 1;
									} else {
										velocityX = -1;
									}
								}
							}
						}
					} break;
					// Walks and turns around at ledges or walls, using a 16-pixel grid at the row
					// containing its feet (y+height-4).
					case 1: {
						if (velocityX< 0) {
							frameIndex=height;
							facing=-1;
							x+=velocityX;
							int ty= (y + height-4) >> 4;
							int tx=x >> 4;
							// A non-solid tile below the leading foot means a ledge, so it
							// reverses.
							if (levelMap[ ((ty+1)*levelW)+tx] != 1) velocityX=+1;
							// Entering a solid tile pushes x out to that tile's right edge: x=47
							// gives tx=2 and x=48.
							if (levelMap[ (ty*levelW)+tx] == 1 ) { x = (tx<<4) + 16; velocityX =+1;}
						}
						else {
							frameIndex=0;
							facing=1;
							x+=velocityX;
							int ty= (y + height-4) >> 4;
							int tx=(x + width-1) >> 4;
							if (tx > levelW-1) velocityX=-1;
							else
								if (levelMap[ ((ty+1)*levelW)+tx] != 1) velocityX=-1;
							// Walking right, x is snapped so the right edge sits at the wall
							// tile's left side, at tx*16-width.
							if (tx < 0 || levelMap[ (ty*levelW)+tx] == 1) { x = (tx<<4) - width ; velocityX =-1;}
						}
						if (frameTimer > 0) {
							frameTimer--;
						} else {
							frameTimer=2;
							animFrame +=width;
							// After the first pass through frames 0 to 7, the walk loops over
							// frames 4 to 7 only.
							if (animFrame >= (width<<3)) {
								animFrame=(width<<2);
							}
						}
						if (timer > 0) {
							timer--;
						} else {
							subPhase = 0;
							timer = 2;
							frameTimer=6;
							animFrame=0;
						}
					} break;
					// Requests an attack every 13 ticks, the first after 7. Starting from timer=3
					// it makes four requests before moving to subPhase 3.
					case 2 : {
						if (cooldown > 0) {
							cooldown--;
						} else {
							attackRequested=true;
							cooldown=12;
							if (timer > 0) {
								timer--;
							} else {
								subPhase=3;
								timer=2;
								animFrame=0;
								frameTimer=2;
							}
						}
					} break;
					// Same look-around as subPhase 0 but starting from timer=2 without changing
					// the facing, then it resumes walking.
					case 3: {
						if (frameTimer > 0) {
							frameTimer--;
						} else {
							frameTimer = 6;
							animFrame+=width;
							if (animFrame==width<<2) {
								animFrame=0;
								timer--;
								if (timer <= 0) {
									subPhase = 1;
									timer = 80;
									if (facing > 0) {
										velocityX = 1;
									} else {
										velocityX = -1;
									}
								}
							}
						}
					} break;
				}

				// Body contact calls p.die in every subPhase.
				if (isColliding(p.x, p.y)) {
					int pushSpeed = velocityX;
					p.die();
				}
			} break;

			// Hovers by moving only on every other tick. velocityY accelerates by bounce, and
			// bounce flips once the speed passes 1 either way, so velocityY swings between -2 and
			// 2.
			case 8: {
				if (frameTimer > 0) {
					frameTimer--;
				} else {
					frameTimer=1;
					y+=velocityY;
					velocityY+=bounce;
					if (velocityY < -1) {
						bounce=1;
					} else {
						if (velocityY > 1) {
							bounce=-1;
						}
					}

					if (facing < 0) {
						// Fixed frame offsets by facing, unlike the animSet-based ones used
						// elsewhere.
						frameIndex=42;
					} else {
						frameIndex=32;
					}
				}
			} break;


			// Falling and bouncing pickup with the same gravity and bounce rules as behavior 1,
			// limited by timer.
			case 9: {
				y+=velocityY;
				if (velocityY < 8) {
					velocityY++;
				}
				if (y >= groundY) {
					y = groundY;
					velocityY = bounce;
					if (bounce < 0) {
						bounce++;
					}
				}

				// Collecting scores variant*100, and only outside a cutscene; variant 0 scores
				// nothing.
				if (isColliding(p.x, p.y)) {
					if (!p.dying) {
						finished = true;
                        subPhase=1;
                        if (!inCutscene) {
                            if (variant > 0) {
                                p.addScore(variant*100);
                            }
                        }
					}
				}

				// For the last 16 ticks of its life it blinks, hidden for 2 ticks out of every 4.
				if (timer <= 16) {
					if ((timer % 4) >= 2) {
						visible=false;
					} else {
						visible=true;
					}
				} else {
					visible=true;
				}

				if (timer > 0) {
					timer--;
				} else {
					finished = true;
				}
			} break;


            // Enemy that appears after a delay, fades in, walks and jumps toward the player, walks
            // off a level edge and then respawns from its spawn point.
            case 10 : {
			switch (subPhase) {
				case 0: {
					visible=false;
					if (timer > 0) {
						timer--;
						// The effect is requested 16 ticks before the object appears.
						if (timer==16) {
							myCanvas.spawnEffect(x,(y-14),1,0);
							effectPlayed=true;
						}
					} else {
                        // Variants 0 and 3 face away from the player, and 1 and 2 face toward it.
                        // Variants 2 and 3 flip when the player is more than 48 pixels below.
                        // In a cutscene all of them face the player.
                        switch (variant) {
                            case 0 : {
                                if (p.x > x) {
                                    facing=-1;
                                } else {
                                    facing=1;
                                }
                            } break;

                            case 1 : {
                                if (p.x < x) {
                                    facing=-1;
                                } else {
                                    facing=1;
                                }
                            } break;
							case 2 : {
								if (p.x < x) {
									facing=-1;
								} else {
									facing=1;
								}
								if (p.y > (y+48)) {
									facing=-facing;
								}
							} break;
							case 3 : {
								if (p.x> x) {
									facing=-1;
								} else {
									facing=1;
								}
								if (p.y > (y+48)) {
									facing=-facing;
								}
							} break;
                        }
						if (inCutscene) {
							if (p.x < x) {
								facing=-1;
							} else {
								facing=1;
							}
						}
                        subPhase=1;
						fade=0;
						visible=true;
					}
				} break;
				case 1 : {
					// Reaches 255 after 16 ticks, since 16*16=256 exceeds 255, then starts moving.
					fade+=16;
					if (fade > 255) {
						fade=255;
	                    subPhase = 2;
                        layer=1;
					}
				} break;
				// Main walk, fall and jump step. Frames loop through 16..64.
				case 2 : {
					if (frameTimer > 0) {
						frameTimer--;
					} else {
						frameTimer=2;
						animFrame+=16;
						if (animFrame >= 80) {
							animFrame=16;
						}
					}

					// Sideways motion only happens mid-jump or after standing on ground the
					// previous tick, so a plain fall drops straight down.
					if ((attacking) || (landed)) {
						x += velocityX;
					}
					y+=velocityY;
					landed=false;
					if (velocityY < 8) velocityY++;
					if (velocityY > 0) {
						// The probe column is at the trailing edge (x+14 when moving left, x+2
						// when moving right), so the object stays supported until its rear clears
						// the tile.
						int tx=(x+8) >> 3;
						if (velocityX < 0) {
							tx=(x+14) >> 3;
						} else {
							if (velocityX > 0) {
								tx=(x+2) >> 3;
							}
						}
						int ty=(y+16) >> 3;
						if (tx >= 0 && ty >=0) {
							if (tx < levelW && ty < levelH) {
								if (levelMap[(ty * levelW) + tx] == 1) {
									// Places the 16-pixel-tall body on top of the tile: y=45 gives
									// ty=(45+16)>>3=7 and y=40.
									y = (ty << 3) - 16;
									attacking = false;
									landed = true;
									if (velocityY > 2) {
										myCanvas.spawnEffect(x + 4, y + 8, 10, facing);
										shakeRequested = true;
									}
									velocityY = 0;
								}
							}
						}
						// Catches a fall past the bottom of the level and puts the object on the
						// lowest row.
						if (ty > levelH) {
							y = (((levelH-1)<<3)-16);
							attacking = false;
							landed = true;
							velocityY = 0;
						}
					}

					// Above the bottom row and outside a cutscene, it is kept inside the level and
					// turned back. On the bottom row, or in a cutscene, it may walk out, which switches
					// to the leave phase.
					if (x >= ((levelW<<3)-16)) {
						if (y < (((levelH-1)<<3)-16)) {
							if (!inCutscene) {
								x = (((levelW) << 3) - 16);
								if (velocityX > 0) {
									velocityX=-velocityX;
								}
								if (variant==0) {
									canSwing=true;
								}
							}
						}
					}
					if (x <= 0) {
						if (y < (((levelH-1)<<3)-16)) {
							if (!inCutscene) {
								x = 0;
								if (velocityX < 0) velocityX = -velocityX;
								if (variant==0) {
									canSwing=true;
								}
							}
						}
					}
					// Beyond the left edge, or landed past the right limit, it switches to the
					// leave phase instead of acting.
					if (x < 0 || ((x > ((levelW<<3)-16)) && landed)) {
						subPhase=3;
					} else {
						// A stop on ground restarts the walk at speed in the facing direction.
						if (landed && velocityX== 0) {
							if (facing < 0) {
								velocityX = -speed;
							} else {
								velocityX = speed;
							}
						}

						 // On ground, a gap ahead (tile value 0 below the next column) with the
						 // player between 64 px above and 8 px below may trigger a short hop of
						 // -4. Variant 0 needs canSwing, variant 1 always hops, variant 2 needs
						 // the player within 32 px ahead and more than 16 px above, and variant 3
						 // needs the player ahead.
						 if (landed) {
						 	//When grounded, check if should jump
								if (velocityX > 0) {
									int ty=(y+18) >> 3;
									int tx=((x >> 3)+1);
									if ((p.y < (y+8)) && (p.y > (y-64))) {
										if (tx >= 0 && ty >= 0 && tx < levelW && ty < levelH) {
											if (levelMap[(ty * levelW) + tx] == 0) {
												switch (variant) {
													case 0 : {
														if (canSwing) {
															velocityY = -4;
															attacking = true;
															effectPending = true;
														}
													} break;
													case 1 : {
														velocityY = -4;
														attacking = true;
														effectPending = true;
													} break;
													case 2 : {
														if (p.x < (x + 32) ) {
															if (p.y < (y - 16) ) {
																velocityY = -4;
																attacking = true;
																effectPending = true;
															}
														}
													} break;
													case 3 : {
														if (p.x> x ) {
															velocityY = -4;
															attacking = true;
															effectPending = true;
														}
													} break;

												}
											}
										}
									}
								} else {
									int ty=(y+18) >> 3;
									int tx=((x+16) >> 3)-1;
									if ((p.y < (y+8)) && (p.y > (y-64))) {
										if (tx >= 0 && ty >= 0 && tx < levelW && ty < levelH) {
											if (levelMap[(ty * levelW) + tx] == 0) {
												switch (variant) {
													case 0 : {
														if (canSwing) {
															velocityY = -4;
															attacking = true;
															effectPending = true;
														}
													} break;
													case 1 : {
														velocityY = -4;
														attacking = true;
														effectPending = true;
													} break;
													case 2 : {
														if (p.x > (x - 32) ) {
															if (p.y < (y - 16) ) {
																velocityY = -4;
																attacking = true;
																effectPending = true;
															}
														}
													} break;
													case 3 : {
														if (p.x< x ) {
															velocityY = -4;
															attacking = true;
															effectPending = true;
														}
													} break;
												}
											}
										}
									}
								}

								// High jump check. The probe tile is 3 rows above the object's top
								// row, two columns ahead: tx-2 moving left, tx+2 moving right. A
								// solid tile there, or one row below it, counts as a ledge
								// overhead to leap to with -9.
								int ty=y >> 3;
								int tx=x >> 3;
								int ty2=ty-3;
								int tx2=tx-1;
								if (velocityX < 0) tx2-=1;
								else tx2+=3;
							switch (variant) {
								case 0 : {
									// Variant 0 jumps only when armed, with its 24-tick lockout
									// expired, the player not rising and fully above it. Otherwise
									// a strong player jump (velocityY of -5 or less) re-arms it.
									if (canSwing && (timer==0) && (p.velocityY >= 0)) {
										if (ty2 >= 0 && ty2 < levelH && tx2 >= 0 && tx2 < levelW) {
											if (levelMap[(ty2 * levelW) + tx2] == 1 || levelMap[((ty2 + 1) * levelW) + tx2] == 1) {
												if (p.y+16 < y) {
													velocityY = -9;
													attacking = true;
													effectPending = true;
													canSwing = false;
													timer = 24;
												}
											}
										}
									} else {
										if (p.velocityY <= -5) {
											canSwing=true;
										}
									}
								} break;
								case 1 : {
									if (canSwing) {
										if (p.y < (y-16) && p.state== 2) {
											if (ty2 >=0 && ty2 < levelH && tx2 >=0 && tx2 < levelW) {
												if (levelMap[(ty2 * levelW) + tx2] == 1 || levelMap[((ty2+1) * levelW) + tx2] == 1) {
													// The tile four rows above the probe must be empty,
													// so there is headroom over the ledge; ty2>3 keeps
													// that row index from going negative.
													if (ty2> 3 && levelMap[((ty2-4) * levelW) + tx2] == 0) {
														velocityY = -9;
														attacking = true;
														effectPending = true;
														canSwing = false;
														timer = 64;
													}
												}
											}
										}
									}
								} break;
								case 2 : {
									if (canSwing) {
										if (p.stateTimer> 64) {
											if (ty2 >=0 && tx2 >=0 && tx2 < levelW && ty2 < levelH) {
												if (levelMap[(ty2 * levelW) + tx2] == 1 || levelMap[((ty2+1) * levelW) + tx2] == 1) {
													if (ty2 > 3 && levelMap[((ty2-4) * levelW) + tx2] == 0) {
														velocityY = -9;
														attacking = true;
														effectPending = true;
														canSwing = false;
														timer = 64;
													}
												}
											}
										}
									}
								} break;
								case 3 : {
										// Variant 3 ignores canSwing: it jumps whenever the player
										// is above it and in the direction it faces.
										if (p.y < y) {
											if ((p.x< x && facing < 0) || (p.x> x && facing >0)) {
												if (ty2 >= 0 && ty2 < levelH && tx2 >= 0 && tx2 < levelW) {
													if (levelMap[(ty2 * levelW) + tx2] == 1 || levelMap[((ty2 + 1) * levelW) + tx2] == 1) {
														if (p.y + 16 < y) {
															velocityY = -9;
															attacking = true;
															effectPending = true;
															canSwing = false;
															timer = 64;
														}
													}
												}
											}
										}
								} break;

							}
						 }
						// Re-arming runs every tick of this phase, not only on ground. Variant 1
						// re-arms when the player is within 32 px sideways, variant 2 when the
						// player stands more than 16 px below or when timer reaches 0, and variant
						// 3 always.
						if (variant==1 && (p.x> (x-32) && p.x <(x+32))) {
							canSwing=true;
						}

						if (variant==2) {
							if (p.grounded && p.y > (y+16)) {
								canSwing = true;
							}
						}

						if (variant==3) {
							canSwing=true;
						}

						if (timer > 0) {
							timer--;
						} else {
							if (variant==2) {
								canSwing=true;
							}
						}

						// Facing follows the sign of velocityX and is kept when velocityX is 0.
						if (velocityX < 0) {
							facing=-1;
						} else {
							if (velocityX > 0) {
								facing = 1;
							}
						}

						if (facing > 0) {
							frameIndex=(animSet<<5)+ 0;
						} else {
							frameIndex=(animSet<<5)+ 16;
						}

						//kill player
						if (facing< 0) {
							// Only the front half of the body kills: facing left, the span x to
							// x+width/2; facing right, the other half. After a kill it turns
							// toward the player, moves to subPhase 4 with animFrame 96, and in
							// gameMode 3 adds a small upward hop.
							if ( (p.x + 16) >= (x) && (p.x) <= (x + (width>>1))) {
								if ((p.y + 16) >= (y) && (p.y) <= (y + height)) {
                                    int pushSpeed = velocityX;
                                    p.die();
                                    if (p.x < x) {
                                        facing = -1;
                                    } else {
                                        facing = 1;
                                    }
                                    subPhase = 4;
                                    timer = 2;
                                    animFrame = 96;
                                    velocityX = 0;
                                    groundY = y;
									frameTimer=6;
									switch (gameMode) {
										case 3 : {
											velocityY=-3;

										} break;
									}

                                    attackRequested = true;

								}
							}
						} else {
							if ( (p.x + 16) >= (x + (width>>1)) && (p.x) <= (x + (width))) {
								if ((p.y + 16) >= (y) && (p.y) <= (y + height)) {
                                    int pushSpeed = velocityX;
                                    p.die();
                                    if (p.x < x) {
                                        facing = -1;
                                    } else {
                                        facing = 1;
                                    }
                                    subPhase = 4;
                                    timer = 2;
                                    animFrame = 96;
                                    velocityX = 0;
                                    groundY = y;
									frameTimer=6;
									switch (gameMode) {
										case 3 : {
											velocityY=-3;
										} break;
									}
                                    attackRequested = true;

								}
							}
						}

					}
				} break;

				// Leaves under its last velocity, kept off the bottom row. Once 48 px past either
				// side it respawns at its spawn point.
				case 3 : {
					x+=velocityX;
					y+=velocityY;
					if (y > (((levelH-1)<<3)-16)) {
						y=(((levelH-1)<<3)-16);
						landed=true;
						velocityY=0;
					}

                    if (x < -48 || x > ((levelW<<3)+48) ) {
                        resetState();
						// The countdown check in subPhase 0 runs after decrementing, so it never
						// sees 16 when starting from 16. The appear effect is therefore requested
						// here, at the spawn position already restored by resetState.
						timer=16;
						myCanvas.spawnEffect(x, (y - 14), 1, 0);
						effectPlayed = true;
                    }

				} break;

                // Post-kill pause: it falls and lands without walking, variant 2 turns around on
                // landing, and after 7 ticks it returns to subPhase 2.
                case 4 : {
					if (facing > 0) {
						frameIndex = (animSet << 5) +0;
					} else {
						frameIndex = (animSet << 5) +16;
					}
					y += velocityY;
					landed = false;
					if (velocityY < 8) {
						velocityY++;
					}
					if (velocityY > 0) {
						int tx = (x + 8) >> 3;
						int ty = (y + 16) >> 3;
						if (tx >= 0 && ty >= 0) {
							if (tx < levelW && ty < levelH) {
								if (levelMap[(ty * levelW) + tx] == 1) {
									y = (ty << 3) - 16;
									attacking = false;
									landed = true;
									if (velocityY > 2) {
										if (facing > 0) {
											myCanvas.spawnEffect(x + 4, y + 8, 9, -2);
										} else {
											myCanvas.spawnEffect(x + 8, y + 8, 9, 2);
										}
										shakeRequested = true;
									}
									if (variant==2) {
										facing=-facing;
									}
									velocityY = 0;
								}
							}
						}
						if (ty > levelH) {
							y = (((levelH - 1) << 3) - 16);
							attacking = false;
							landed = true;
							velocityY = 0;
						}
					}

					if (frameTimer > 0) {
						frameTimer--;
					} else {
						subPhase = 2;
					}
				} break;
			}
		} break;



		// Rolling object that bounces along the floor, reverses at walls and leaves the level,
		// then drifts away until it finishes.
		case 12 : {
				switch (subPhase) {
					case 0 : {
		                // Once the player is dying, cooldown becomes 1; nothing here clears it, so
		                // the kill check below stays off.
		                if (p.dying) {
		                    cooldown=1;
		                }
						if (x >= 0) {
							// It keeps moving while inside the level, or while airborne even if
							// past the right limit.
							if (x <= ((levelW << 3)-16) || !landed) {
								landed=false;

								//move vertically
								y+= velocityY;
								if (velocityY < 8) {
									velocityY++;
								}

								int tx=(x+10) >> 3;
								int ty=(y+20) >> 3;
								if (tx >= 0 && ty >= 0) {
									if (tx < levelW && ty < levelH) {
										// Any nonzero tile counts as ground here, unlike the ==1
										// test of other behaviors. The body is treated as 20 px
										// tall.
										if (levelMap[(ty * levelW) + tx] != 0) {
											//On the ground
											y = (ty << 3) - 20;
											landed = true;
											// The first landing with no facing yet picks the
											// direction toward the player.
											if (facing == 0) {
												if (p.x < x) {
													facing = -1;
												} else {
													facing = 1;
												}
											}

											if (velocityY > 2) {
												myCanvas.spawnEffect(x, y + height, 9, -2);
												myCanvas.spawnEffect(x + width - 8, y + height, 9, 2);
											}

											// Landing faster than 4 px per tick bounces it up at
											// -2. Slower landings stop it, and the horizontal
											// speed is reset to 2.
											if (velocityY > 4) {
												velocityY = -2;
												effectPending = true;
											} else {
												velocityY = 0;
											}

											if (facing > 0) {
												velocityX = 2;
											} else {
												velocityX = -2;
											}

											timer = 4;
										}
									}
								}

								if (landed) {
									x += velocityX;
								}


								//bounce off walls
								ty=(y + 16) >> 3;
								if (velocityX < 0) {
									// The turn rate doubles with speed: at velocityX=-2 the angle
									// drops by 2<<2=8 degrees per tick.
									angle-=2 << (-velocityX);
									if (angle < 0) {
										angle+=360;
									}

									tx=(x >> 3);
									if (tx >= 0 && ty >=0) {
										if (tx < levelW && ty < levelH) {
											if (levelMap[(ty * levelW) + tx] != 0) {
												x = (tx << 3);
												velocityX = -velocityX;
											}
										}
									}
								} else {
									angle+=2 << (velocityX);
									if (angle > 359) {
										angle-=360;
									}

									// Moving right, the wall probe is at x+20, and a hit puts x at
									// 20 px left of the tile.
									tx=((x+20) >> 3);
									if (tx >= 0 && ty >=0) {
										if (tx < levelW && ty < levelH) {
											if (levelMap[(ty * levelW) + tx] != 0) {
												x = ((tx << 3)-20);
												velocityX = -velocityX;
											}
										}
									}
								}
							} else {
								// leaving the level: no trail effect or player check this frame
								subPhase =2;
								// Skips the trail effect and the kill check this tick.
								break behaviorSwitch;
							}
						} else {
							subPhase =2;
							break behaviorSwitch;
						}
					} break;
                    // Drifts 2 px per tick in its facing direction until it is 64 px beyond either
                    // side of the level.
                    case 2 : {
						if (facing < 0) {
							x-=2;
						} else {
							x+=2;
						}
						if (x< -64 || x > ((levelW<<3)+64)) {
							finished=true;
						}
					} break;

				}
            // On ground at speed 2, x hits a multiple of 8 every 4 ticks, giving a trail effect at
            // that rate.
            if ( ((x % 8) == 0) && landed) {
                myCanvas.spawnEffect(x + 4, y + 12, 10, facing);
            }

            //kill player
            if ((cooldown == 0) && ((p.x + 16) >= (x + 4)) && ((p.x) <= (x + (width >> 1) - 4))) {
                if (((p.y + 16) >= (y)) && ((p.y) <= (y + height))) {
                    int pushSpeed = velocityX;
                    p.die();
                }
            }

			} break;


			// Same appear, fade, leave and post-kill phases as behavior 10. In subPhase 2 it never
			// jumps: it only walks, drops off ledges, turns at level edges and kills on front-half
			// contact.
			case 13: {
				switch (subPhase) {
					case 0: {
						visible=false;
						if (timer > 0) {
							timer--;
							if (timer==16) {
								myCanvas.spawnEffect(x, (y - 14), 1, 0);
								effectPlayed=true;
							}
						} else {
							switch (variant) {
								case 0 : {
									if (p.x > x) {
										facing=-1;
									} else {
										facing=1;
									}
								} break;

								case 1 : {
									if (p.x < x) {
										facing=-1;
									} else {
										facing=1;
									}
								} break;
								case 2 : {
									if (p.x < x) {
										facing=-1;
									} else {
										facing=1;
									}
									if (p.y > (y+48)) {
										facing=-facing;
									}
								} break;
								case 3 : {
									if (p.x> x) {
										facing=-1;
									} else {
										facing=1;
									}
									if (p.y > (y+48)) {
										facing=-facing;
									}
								} break;
							}
							if (inCutscene) {
								if (p.x < x) {
									facing=-1;
								} else {
									facing=1;
								}
							}
							subPhase=1;
							fade=0;
							visible=true;
						}
					} break;
					case 1 : {
						fade+=16;
						if (fade > 255) {
							fade=255;
							subPhase = 2;
							layer=1;
						}
					} break;
					case 2 : {
						if (frameTimer > 0) {
							frameTimer--;
						} else {
							frameTimer=2;
							animFrame+=16;
							if (animFrame >= 80) {
								animFrame=16;
							}
						}

						if ((attacking) || (landed)) {
							x += velocityX;
						}
						y+=velocityY;
						landed=false;
						if (velocityY < 8) velocityY++;
						if (velocityY > 0) {
							int tx=(x+8) >> 3;
							if (velocityX < 0) {
								tx=(x+14) >> 3;
							} else {
								if (velocityX > 0) {
									tx=(x+2) >> 3;
								}
							}
							int ty=(y+16) >> 3;
							if (tx >= 0 && ty >=0) {
								if (tx < levelW && ty < levelH) {
									if (levelMap[(ty * levelW) + tx] == 1) {
										y = (ty << 3) - 16;
										attacking = false;
										landed = true;
										if (velocityY > 2) {
											myCanvas.spawnEffect(x + 4, y + 8, 10, facing);
											shakeRequested = true;
										}
										velocityY = 0;
									}
								}
							}
							if (ty > levelH) {
								y = (((levelH-1)<<3)-16);
								attacking = false;
								landed = true;
								velocityY = 0;
							}
						}

						if (x >= ((levelW<<3)-16)) {
							if (y < (((levelH-1)<<3)-16)) {
								if (!inCutscene) {
									x = (((levelW) << 3) - 16);
									if (velocityX > 0) {
										velocityX=-velocityX;
									}
								}
							}
						}
						if (x <= 0) {
							if (y < (((levelH-1)<<3)-16)) {
								if (!inCutscene) {
									x = 0;
									if (velocityX < 0) velocityX = -velocityX;
								}
							}
						}
						if (x < 0 || ((x > ((levelW<<3)-16)) && landed)) {
							subPhase=3;
						} else {
							if (landed && velocityX== 0) {
								if (facing < 0) {
									velocityX = -speed;
								} else {
									velocityX = speed;
								}
							}

							if (velocityX < 0) {
								facing=-1;
							} else {
								if (velocityX > 0) {
									facing = 1;
								}
							}

							if (facing > 0) {
								frameIndex=(animSet<<5)+ 0;
							} else {
								frameIndex=(animSet<<5)+ 16;
							}

							//kill player
							if (facing< 0) {
								if ( (p.x + 16) >= (x) && (p.x) <= (x + (width>>1))) {
									if ((p.y + 16) >= (y) && (p.y) <= (y + height)) {
                                        int pushSpeed = velocityX;
                                        p.die();
                                        if (p.x < x) {
                                            facing = -1;
                                        } else {
                                            facing = 1;
                                        }
                                        subPhase = 4;
                                        timer = 2;
                                        animFrame = 96;
                                        velocityX = 0;
                                        groundY = y;
										frameTimer=6;
										switch (gameMode) {
											case 3 : {
												velocityY=-3;
											} break;
										}
                                        attackRequested = true;
									}
								}
							} else {
								if ( (p.x + 16) >= (x + (width>>1)) && (p.x) <= (x + (width))) {
									if ((p.y + 16) >= (y) && (p.y) <= (y + height)) {
                                        int pushSpeed = velocityX;
                                        p.die();
                                        if (p.x < x) {
                                            facing = -1;
                                        } else {
                                            facing = 1;
                                        }
                                        subPhase = 4;
                                        timer = 2;
                                        animFrame = 96;
                                        velocityX = 0;
                                        groundY = y;
										frameTimer=6;
										switch (gameMode) {
											case 3 : {
												velocityY=-3;
											} break;
										}
                                        attackRequested = true;
									}
								}
							}
						}
					} break;

					case 3 : {
						x+=velocityX;
						y+=velocityY;
						if (y > (((levelH-1)<<3)-16)) {
							y=(((levelH-1)<<3)-16);
							landed=true;
							velocityY=0;
						}

						if (x < -48 || x > ((levelW<<3)+48) ) {
							resetState();
							timer=16;
							myCanvas.spawnEffect(x, (y - 14), 1, 0);
							effectPlayed = true;
						}

					} break;

					case 4: {
						if (facing > 0) {
							frameIndex = (animSet << 5) +0;
						} else {
							frameIndex = (animSet << 5) +16;
						}
						y += velocityY;
						landed = false;
						if (velocityY < 8) {
							velocityY++;
						}
						if (velocityY > 0) {
							int tx = (x + 8) >> 3;
							int ty = (y + 16) >> 3;
							if (tx >= 0 && ty >= 0) {
								if (tx < levelW && ty < levelH) {
									if (levelMap[(ty * levelW) + tx] == 1) {
										y = (ty << 3) - 16;
										attacking = false;
										landed = true;
										if (velocityY > 2) {
											if (facing > 0) {
												myCanvas.spawnEffect(x + 4, y + 8, 9, -2);
											} else {
												myCanvas.spawnEffect(x + 8, y + 8, 9, 2);
											}
											shakeRequested = true;
										}
										if (variant==2) {
											facing=-facing;
										}
										velocityY = 0;
									}
								}
							}
							if (ty > levelH) {
								y = (((levelH - 1) << 3) - 16);
								attacking = false;
								landed = true;
								velocityY = 0;
							}
						}

						if (frameTimer > 0) {
							frameTimer--;
						} else {
							subPhase = 2;
						}
					} break;
				}
			} break;

			// Same spawn and leave cycle, but in the main phase it reacts to the player's movement
			// and rises toward a player just above it.
			case 14: {
				switch (subPhase) {
					case 0: {
						visible=false;
						if (timer > 0) {
							timer--;
							if (timer==16) {
								myCanvas.spawnEffect(x, (y - 14), 1, 0);
								effectPlayed=true;
							}
						} else {
							switch (variant) {
								case 0 : {
									if (p.x > x) {
										facing=-1;
									} else {
										facing=1;
									}
									// Variant 0 starts moving toward the player vertically and
									// variant 1 away. Variants 2 and 3 use the level's middle,
									// levelH*4 pixels, in opposite senses.
									if (p.y<= y) {
										velocityY = -1;
									} else {
										velocityY = 1;
									}
								} break;

								case 1 : {
									if (p.x < x) {
										facing=-1;
									} else {
										facing=1;
									}
									if (p.y > y) {
										velocityY = -1;
									} else {
										velocityY = 1;
									}
								} break;
								case 2 : {
									if (p.x < x) {
										facing=-1;
									} else {
										facing=1;
									}
									if (p.y > (y+48)) {
										facing=-facing;
									}
									if (p.y<= (levelH<<2)) {
										velocityY=-1;
									} else {
										velocityY =1;
									}
								} break;
								case 3 : {
									if (p.x> x) {
										facing=-1;
									} else {
										facing=1;
									}
									if (p.y> (y+48)) {
										facing=-facing;
									}
									if (p.y > (levelH<<2)) {
										velocityY=-1;
									} else {
										velocityY =1;
									}
								} break;
							}
							if (inCutscene) {
								if (p.x < x) {
									facing=-1;
								} else {
									facing=1;
								}
							}
							subPhase=1;
							fade=0;
							visible=true;
						}
					} break;
					case 1 : {
						fade+=16;
						// The fade stops at 180 instead of 255.
						if (fade > 180) {
							fade=180;
							subPhase = 2;
							layer=1;
						}
					} break;
					case 2 : {
						if (frameTimer > 0) {
							frameTimer--;
						} else {
							frameTimer=2;
							animFrame+=16;
							if (animFrame >= 80) {
								animFrame=16;
							}
						}

						// When the player is at its height or below, it steps its speed by 1 per
						// tick toward a player who is moving away on that side. Otherwise it
						// stops. When the player is higher, it moves at 2 px per tick in its
						// facing direction.
						if (p.y >= (y-6)) {
							if (p.x < x && p.velocityX < 0) {
								if (velocityX >= 0) {
									velocityX--;
								}
							} else if (p.x > x && p.velocityX > 0) {
								if (velocityX <= 0) {
									velocityX++;
								}
							} else {
								velocityX=0;
								velocityY=0;
							}
						} else {
							if (facing > 0) {
								velocityX = 2;
							} else {
								velocityX = -2;
							}
						}

						if (velocityX < 0) {
							facing=-1;
						} else {
							if (velocityX > 0) {
								facing = 1;
							}
						}

						if (facing > 0) {
							frameIndex = (animSet<<5) +0;
						} else {
							frameIndex = (animSet<<5) +16;
						}

						if ((attacking) || (landed)) {
							x += velocityX;
						}
						// It rises while an alive player is within 24 px above it, with velocityY
						// stepped down only while it is at least 0. Otherwise it sinks, gaining at
						// most up to 2.
						if (p.y < y && p.y>(y-24) && !p.dying) {
							if (velocityY>= 0) {
								velocityY--;
							}
						} else {
							if (velocityY< 2) {
								velocityY++;
							}
						}

						y += velocityY;
						landed = false;
						if (velocityY > 0) {
							int tx = (x + 8) >> 3;
							if (velocityX < 0) {
								tx = (x + 14) >> 3;
							} else {
								if (velocityX > 0) {
									tx = (x + 2) >> 3;
								}
							}
							int ty = (y + 16) >> 3;
							if (tx >= 0 && ty >= 0) {
								if (tx < levelW && ty < levelH) {
									if (levelMap[(ty * levelW) + tx] == 1) {
										y = (ty << 3) - 16;
										attacking = false;
										landed = true;
										// On landing it heads 1 px per tick toward a player near
										// its height, or along its facing otherwise.
										if (p.y > (y - 6)) {
											if (p.x>= x) {
												velocityX = 1;
											} else {
												velocityX = -1;
											}
										} else {
											if (facing > 0) {
												velocityX = 1;
											} else {
												velocityX = -1;
											}
										}
										velocityY = 0;
									}
								}
							}
							if (ty > levelH) {
								y = (((levelH - 1) << 3) - 16);
								attacking = false;
								landed = true;
								velocityY = 0;
							}
						}

						if (x >= ((levelW<<3)-16)) {
							if (y < (((levelH-1)<<3)-16)) {
								if (!inCutscene) {
									x=(((levelW<<3)-16));
									// At the right limit velocityX is negated whatever its sign;
									// the left limit only reflects leftward motion.
									velocityX=-velocityX;
								}
							}
						}
						if (x <= 0 && velocityX < 0) {
							if (y < (((levelH-1)<<3)-16)) {
								if (!inCutscene) {
									x = 0;
									velocityX = -velocityX;
								}
							}
						}


						if (x < 0 || ((x > ((levelW<<3)-16)) && landed)) {
							subPhase=3;
						} else {
							if (landed && velocityX == 0) {
								if (facing < 0) {
									velocityX = -speed;
								} else {
									velocityX = speed;
								}
							}

							if (velocityX < 0) {
								facing=-1;
							} else {
								if (velocityX > 0) {
									facing = 1;
								}
							}

							if (facing > 0) {
								frameIndex = (animSet<<5) +0;
							} else {
								frameIndex = (animSet<<5) +16;
							}

							//kill player
							if (facing< 0) {
								if ( (p.x + 16) >= (x) && (p.x) <= (x + (width>>1))) {
									if ((p.y + 16) >= (y) && (p.y) <= (y + height)) {
                                        int pushSpeed = velocityX;
                                        p.die();
                                        if (p.x < x) {
                                            facing = -1;
                                        } else {
                                            facing = 1;
                                        }
                                        subPhase = 4;
                                        timer = 2;
                                        animFrame = 96;
                                        velocityX = 0;
                                        groundY = y;
										frameTimer=6;
                                        attackRequested = true;
									}
								}
							} else {
								if ( (p.x + 16) >= (x + (width>>1)) && (p.x) <= (x + (width))) {
									if ((p.y + 16) >= (y) && (p.y) <= (y + height)) {
                                        int pushSpeed = velocityX;
                                        p.die();
                                        if (p.x < x) {
                                            facing = -1;
                                        } else {
                                            facing = 1;
                                        }
                                        subPhase = 4;
                                        timer = 2;
                                        animFrame = 96;
                                        velocityX = 0;
                                        groundY = y;
										frameTimer=6;
                                        attackRequested = true;
									}
								}
							}
						}
					} break;

					case 3 : {
						x+=velocityX;
						y+=velocityY;
						if (y > (((levelH-1)<<3)-16)) {
							y=(((levelH-1)<<3)-16);
							landed=true;
							velocityY=0;
						}

						if (x < -48 || x > ((levelW<<3)+48) ) {
							resetState();
							timer=16;
							myCanvas.spawnEffect(x, (y - 14), 1, 0);
							effectPlayed = true;
						}

					} break;

					case 4: {
						if (facing > 0) {
							frameIndex = (animSet << 5) +0;
						} else {
							frameIndex = (animSet << 5) +16;
						}
						y += velocityY;
						landed = false;
						if (velocityY < 8) {
							velocityY++;
						}
						if (velocityY > 0) {
							int tx = (x + 8) >> 3;
							int ty = (y + 16) >> 3;
							if (tx >= 0 && ty >= 0) {
								if (tx < levelW && ty < levelH) {
									if (levelMap[(ty * levelW) + tx] == 1) {
										y = (ty << 3) - 16;
										attacking = false;
										landed = true;
										if (velocityY > 2) {
											if (facing > 0) {
												myCanvas.spawnEffect(x + 4, y + 8, 9, -2);
											} else {
												myCanvas.spawnEffect(x + 8, y + 8, 9, 2);
											}
											shakeRequested = true;
										}
										if (variant==2) {
											facing=-facing;
										}
										velocityY = 0;
									}
								}
							}
							if (ty > levelH) {
								y = (((levelH - 1) << 3) - 16);
								attacking = false;
								landed = true;
								velocityY = 0;
							}
						}

						if (frameTimer > 0) {
							frameTimer--;
						} else {
							subPhase = 2;
						}
					} break;
				}
			} break;
		}
	}

}
