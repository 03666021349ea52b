/*
 * Defines one game object whose kind is picked by an integer type code: init sets its size, frame
 * offsets, start position and speeds, update moves it by one game step against the player and the
 * TileMap, and hit applies a bullet's effect. Position is held twice, as whole pixels in x and y
 * and as sixteenths of a pixel in floatX and floatY. Moving kinds add their speeds to the float
 * pair and shift right by 4 to get pixels. Each kind runs a small state machine in aiState, with
 * aiCountDown as its timer, so init must run before update, and update relies on bounds such as
 * startX and targetX that init stores. Results reach the caller as flags: died, plus the doShoot
 * and sound request flags.
 */
package com.galsaria.spring;

public class Monster {
	
	/**
	 * Type codes stored in myType; init, update and hit branch on them, and a code with no case
	 * gets only the common setup in init and does nothing in update or hit.
	 */
	public static final int mPICKUP		= 0;
	public static final int mPLATFORM	= 1;
	public static final int mROCKETLAUNCH = 2;
	public static final int mROCKET		= 3;
	public static final int mBOMB		= 4;
	public static final int mSPIKES		= 5;
	public static final int mLASER		= 6;
	public static final int mSWITCH		= 7;
	public static final int mROBOT		= 8;
	public static final int mCHOPPER	= 9;
	public static final int mHOSTAGE	= 10;
	public static final int mSPIKEY		= 11;
	public static final int mRAZOR		= 12;
	public static final int mFAKEPLATFORM = 13;
	public static final int mMETEORITE	= 14;
	
	
	/**
	 * myType selects the behaviour and subType a variant within it; init may rewrite subType so
	 * update sees another variant (half-size platforms become 0, the upward spring becomes 5,
	 * rocket launchers store their side as -1 or 1).
	 */
	int myType;
	int subType;
	
	/**
	 * Pixel position of the top-left corner, compared with the player's x and y in every collision
	 * test.
	 */
	int x;
	int y;
	int startX, startY;
	int targetX, targetY;
	/**
	 * Same position in sixteenths of a pixel; speeds are added here and the sum shifted right by
	 * 4, so a speed of 64 moves 4 pixels per update and 60 moves 3.75.
	 */
	int floatX, floatY;
	int xSpeed, ySpeed;
	int energy, maxEnergy;
	int animSpeed, animDelay, animIncrease;
	int xOffset, yOffset;
	int xOffsetAdd;
	int w, h;
	int SpriteSet;
	
	int maxSpeed;
	int myDirection;
	int xIncrease, yIncrease;
	
	/**
	 * aiState is the current state of the per-type machine and aiCountDown its timer; where the
	 * reload happens on the update that finds it at zero, a countdown of N lasts N+1 updates.
	 */
	int aiState, aiCountDown;
	int playerTargetID;
	int hitCount;
	
	int rotation;
	int alpha;
	
	/**
	 * died is set by update or hit when the object should be removed, and only init clears it
	 * again.
	 */
	boolean died;
	boolean hasPlayer;
	
	/**
	 * Sound and shot requests; update and hit only ever set these to true, and init is where they
	 * are set back to false in this class.
	 */
	boolean doHitSound;
	boolean doShoot;
	boolean doMoveSound;
	boolean doExplodeSound;
	boolean doFallSound;
	
	/**
	 * Starts true and only init clears it, so a Monster that has not been initialised counts as
	 * deleted.
	 */
	boolean deleted = true;
	boolean firstpass;
	boolean visible;
	
	public Monster() {
	}
	
	
	/**
	 * Resets the shared fields, then fills in the per-type ones; the TileMap supplies screen size
	 * and scroll offset and takes lastBlockX, where placed platforms record their x so later small
	 * blocks can be placed near it (below zero means no previous block).
	 */
	public void init(int mType, int aX, int aY, int mSpriteSet, int mSubType, TileMap myWorld) {
		deleted = false;
		firstpass = true;
		
		myType = mType;
		subType = mSubType;
		
		x = aX;
		y = aY;
		startX = aX;
		startY = aY;
		targetX = x;
		targetY = y;
		rotation = 0;
		SpriteSet = mSpriteSet;
		visible = true;
		alpha = 255;
		aiState = 0;
		aiCountDown = 0;
		died = false; 
		hasPlayer = false;
		
		doHitSound = false;
		doShoot = false;
		doMoveSound = false;
		doExplodeSound = false;
		doFallSound = false;
		
		energy = 0;
		maxEnergy = 0;
		hitCount = 0;
		
		// Each case sets the box w by h and the frame offsets xOffset and yOffset; cases that move
		// also pick a start side and a speed in sixteenths of a pixel.
		switch (myType) {

			case mPICKUP:
				w = 16;
				h = 16;
				
				switch (subType) {
					case 0:	// points pickup
						xOffset = 32;
						yOffset = 0;
						break;
					case 1:	// jetpack pickup
						xOffset = 48;
						yOffset = 0;
						break;
					case 2:
						xOffset = 64;
						yOffset = 0;
						break;
				}
				// The pickup bobs: ySpeed and yIncrease both start at -4, and update swings ySpeed
				// between -20 and 20.
				xSpeed = 0;
				ySpeed = -4;
				yIncrease = -4;
				aiState = 0;
				break;

				
			case mHOSTAGE:
				w = 21;
				h = 24;
				xOffset = 144;
				yOffset = 0;
				
				aiState = 0;
				
				break;
				
			case mPLATFORM:
				switch (subType) {
					case 0:	// horizontal
						w = 40;
						h = 5;
						xOffset = 0;		
						yOffset = 16;
						
						// A negative aX asks for a random x that keeps the whole platform on
						// screen; the midpoint x + 20 is stored as lastBlockX.
						if (aX < 0) {
							x = myCanvas.getRandom(myWorld.displayW - w);
						} else {
							x = aX;
						}
						myWorld.lastBlockX = x + 20;
						y = aY;
						
						break;
					case 1:	// mobile side-to-side
						// Once worldOffsetY is below -900 the moving platform is 20 pixels wide
						// instead of 40.
						if (myWorld.worldOffsetY < -900) {
							w = 20;	// half as small
						} else {
							w = 40;
						}
						h = 5;
						
						xOffset = 0;		
						yOffset = 16;
						
						// Enters from just off the right or left edge with a speed pointing
						// inward; the shift by 2 scales the random value into sixteenths, and
						// lastBlockX is set to -1 so the next small block is placed without
						// reference to this one.
						if (myCanvas.getRandom(64) > 32) {
							x = myWorld.displayW;	// offscreen right
							xSpeed = -(myCanvas.getRandom(6) + 3) << 2;	// -xspeed
						} else {
							x = -w;			// offscreen left
							xSpeed = (myCanvas.getRandom(6) + 3) << 2;	// +xspeed
						}

						myWorld.lastBlockX = -1;
						
						y = aY;
						break;
					case 2:	// half-size
						w = 20;
						h = 5;
						
						xOffset = 0;		
						yOffset = 16;
						
						if (aX < 0) {
							x = myCanvas.getRandom(myWorld.displayW - w);
						}
						y = aY;
						
						myWorld.lastBlockX = x + 10;
						
						// Rewritten to 0 so update treats the half-size platform as an ordinary
						// static one.
						subType = 0;
						
						break;
					case 3:	// breakable
						w = 20;
						h = 5;
						
						xOffset = 0;		
						yOffset = 16;
						
						if (aX < 0) {
							x = myCanvas.getRandom(myWorld.displayW - w);
						}
						y = aY;
						
						myWorld.lastBlockX = x + 10;
						
						subType = 3;
						
						break;
					case 4:	// small block platform
						w = 16;
						h = 16;
						
						xOffset = 48;		
						yOffset = 16;
						
						// displayW >> 4 counts 16-pixel columns (10 for a 160-pixel display); with
						// no previous block x is chosen from that range, otherwise near
						// lastBlockX, then clamped.
						if (myWorld.lastBlockX < 0) {
							// completely random
							x = (myCanvas.getRandom(myWorld.displayW >> 4)) - 4 + 2;
							if (x < 0) {x = 0;}
							if (x > myWorld.displayW - 16) {x = myWorld.displayW - 16;}
							myWorld.lastBlockX = x;
							
							targetY = 5 + (myCanvas.getRandom(2));
							myWorld.lastBlockY = targetY;
						} else {
							// slightly leading
							x = myWorld.lastBlockX - 4 + (myCanvas.getRandom(8));
							if (x < 0) {x = (myCanvas.getRandom(myWorld.displayW >> 4)) - 4 + 2;}
							if (x > ((myWorld.displayW >> 4) - 1)) {x = (myCanvas.getRandom(myWorld.displayW >> 4)) - 4 + 2;}
							if (x < 0) {x = 0;}
							if (x > myWorld.displayW - 16) {x = myWorld.displayW - 16;}
							myWorld.lastBlockX = x;
							
							targetY = (myCanvas.getRandom(myWorld.displayH >> 4)) << 4;
							targetY += myWorld.worldOffsetY;
						}

						// x and targetY are scaled up by 16 only here, after all the clamps above.
						x = x << 4;
						targetY = targetY << 4;
						
						y = myWorld.worldOffsetY + myWorld.displayH;
						
						aiState = 0;
						aiCountDown = 32;
						ySpeed = 0;
						
						break;
					// Moves between startY at the top and targetY 82 pixels lower at 48
					// sixteenths, 3 pixels, per update; this variant starts at the top heading
					// down.
					case 5:	// spring
						w = 40;
						h = 5;
						xOffset = 0;		
						yOffset = 16;
						x = aX;
						y = aY;
						startY = y;
						targetY = y + 82;
						ySpeed = 48;
						break;
					// Mirror of subType 5: starts at the bottom heading up with the top 82 pixels
					// higher, then becomes subType 5 so update runs the same bounce code.
					case 6:	// spring
						w = 40;
						h = 5;
						xOffset = 0;		
						yOffset = 16;
						x = aX;
						y = aY;
						targetY = y;
						startY = y - 82;
						ySpeed = -48;
						subType = 5;
						break;
						
					case 7:	// trampoline
						w = 5;
						h = 40;
						xOffset = 41;		
						yOffset = 16;
						break;
						
					// x is chosen while w is 32 so the random spot fits, then w is widened to 160;
					// update narrows it again around targetX once the player comes near.
					case 8:	// roller
						w = 32;
						h = 32;
						xOffset = 0;
						yOffset = 56;
						aiState = 0;

						if (aX < 0) {
							x = myCanvas.getRandom(myWorld.displayW - w);
						} else {
							x = aX;
						}
						targetX = x;
						w = 160;
						myWorld.lastBlockX = x + 20;
						y = aY;
						break;
					case 9:
						w = 36;
						h = 5;
						
						xOffset = 0;		
						yOffset = 26;
						
						if (aX < 0) {
							x = myCanvas.getRandom(myWorld.displayW - w);
						}
						y = aY;
						
						myWorld.lastBlockX = x + 10;
						
						break;
						
				}
				
				break;
				
			// targetX keeps the spawn x the chopper will fly to; it starts off the edge opposite
			// to that point, so a target of 30 on a 160-wide display starts it at x 160.
			case mCHOPPER:
				w = 30;
				h = 29;
				xOffset = 0;		
				yOffset = 45;
				xOffsetAdd = 30;
				
				targetX = x;
				if (targetX < (myWorld.displayW >> 1)) {
					x = myWorld.displayW;
				} else {
					x = -w;
				}
				aiState = 0;
				break;
				
			case mLASER:
				w = 16;
				h = 20;
				xOffset = 56;		
				yOffset = 0;
				
				aiState = 0;
				break;
				
			// Raised 12 pixels and given a track from 80 pixels left of the spawn x to 80 pixels
			// right of it minus its width; it starts at 128 sixteenths, 8 pixels, per update in a
			// random direction.
			case mRAZOR:
				w = 27;
				h = 27;
				
				y = y - 12;
				xOffset = 0;		
				yOffset = 74;
				
				startX = x - 80;
				targetX = x + 80 - w;
				
				if (myCanvas.getRandom(64) > 32) {
					xSpeed = 8 << 4;
					myDirection = 1;
				} else {
					xSpeed = -8 << 4;
					myDirection = -1;
				}
				
				aiState = 0;
				break;
				
			case mFAKEPLATFORM:
				w = 20;
				h = 5;
				
				xOffset = 64;		
				yOffset = 16;
				
				if (aX < 0) {
					x = myCanvas.getRandom(myWorld.displayW - w);
				}
				y = aY;
				
				myWorld.lastBlockX = x + 10;
				break;
				
			// Starts off one edge flying inward at 60 and down at 40 sixteenths; startX and startY
			// keep this point so update can relaunch from it.
			case mMETEORITE:
				w = 16;
				h = 12;
				xOffset = 64;		
				yOffset = 21;
				
				if (myCanvas.getRandom(100) > 50) {
					x = myWorld.displayW + 4;
					xSpeed = -(60);
				} else {
					x = -20;
					xSpeed = 60;
				}
				ySpeed = 40;
				
				startX = x;
				startY = y;
				
				break;
				
			// Sits 8 pixels in from one edge facing inward; subType records the side, -1 for right
			// and 1 for left, and mROCKET reads a negative subType the same way.
			case mROCKETLAUNCH:
				
				w = 16;
				h = 20;
				
				if (myCanvas.getRandom(64) > 32) {
					x = myWorld.displayW - 8;
					xSpeed = -64;
					xOffset = 72;		
					yOffset = 0;
					subType = -1;
				} else {
					x = 0-w +8;
					xSpeed = 64;
					xOffset = 56;		
					yOffset = 0;
					subType = 1;
				}
				myWorld.lastBlockX = x;
				aiState = 0;
				
				y = aY;
				
				break;
				
			case mROCKET:
				
				w = 20;
				h = 16;
				
				if (subType < 0) {
					x = myWorld.displayW - 8;
					xSpeed = -64;
					xOffset = 0;		
					yOffset = 0;
				} else {
					x = 0-w + 8;
					xSpeed = 64;
					xOffset = 20;		
					yOffset = 0;
				}
				
				myWorld.lastBlockX = x;
				// Starting in state 1 means the rocket flies from its first update.
				aiState = 1;
				
				y = aY;
				
				break;
				
			case mBOMB:
				w = 16;
				h = 16;
				xOffset = 16;		
				yOffset = 0;
				
				switch (subType) {
					case 0:
						aiState = 0;
						
						break;
					// A tossed bomb: the sign of SpriteSet picks the horizontal direction before
					// it is reset to 0, and the bomb starts rising at 64 sixteenths per update.
					case 1:
						aiState = 1;
						if (SpriteSet > 0) {
							xSpeed = 64;
						} else {
							xSpeed = -64;
						}
						SpriteSet = 0;
						
						xOffset = 64;
						yOffset = 48;
						
						ySpeed = -64;
						break;
				}
				break;
				
			case mSPIKES:
				w = 20;
				h = 5;
				xOffset = 0;		
				yOffset = 21;
				
				// subType gives the starting phase, 0 hidden and 1 armed, and 96 sets the updates
				// before the first toggle.
				aiState = subType;
				
				aiCountDown = 96;
				break;
				
			case mSPIKEY:
				w = 12; 
				h = 12;
				xOffset = 34;		
				yOffset = 21;
				break;
				
			case mROBOT:
				w = 16;
				h = 16;

				xOffset = 0;		
				yOffset = 29;
				
				// targetX and targetY keep the spawn point as the left end of the patrol and the
				// floor; x is pushed right by a random amount and capped at 144, where it is made
				// to face left.
				targetY = y;
				targetX = x;
				x = targetX + myCanvas.getRandom(24);
				
				myDirection = myCanvas.getRandom(2);
				if (myDirection == 0) {
					myDirection = -1;
				}
				if (x > 144) {
					x = 144;
					myDirection = -1;
				}
				
				if (myDirection < 0) {
					xSpeed = -16;
					xOffset = 16;
				} else {
					xSpeed = 16;
					xOffset = 0;
				}
				break;
			
			case mSWITCH:
				w = 16;
				h = 9;
				xOffset = 0; 
				yOffset = 20;
				aiState = 0;
				break;
		}
		energy = maxEnergy;
		
		animDelay = animSpeed;
		
		// Copies the pixel position into the fixed-point pair after every case has settled x and
		// y, e.g. x 10 gives floatX 160; without it moving kinds would start from an earlier
		// value.
		floatX = x << 4;
		floatY = y << 4;
		
	}
	
	
	/**
	 * Advances one step. The common part marks the object dead once it is more than 16 pixels
	 * below the bottom of the view, and sets hitPlayer by treating the player as a 16 by 16 box
	 * whose right and bottom edges count as touching. The per-type code then moves it, acts on the
	 * player through bounce, bump, electrify, playDead and addScore, and raises the request flags.
	 */
	public void update(TileMap myWorld, GamePlayer myPlayer, int displayW) {
		if (y > myWorld.worldOffsetY + myWorld.displayH + 16) {
			died = true;
		}
		
		boolean hitPlayer = false;
		
		if (myPlayer.x + 16 >= x && myPlayer.x < x + w) {
			if (myPlayer.y + 16 >= y && myPlayer.y < y + h) {
				hitPlayer = true;
			}
		}

		if (hitCount > 0) {
			hitCount -= 1;
		}
		
		
		switch (myType) {
			case mPICKUP:
				// The speed is applied before it changes and yIncrease flips once ySpeed passes 16
				// either way, so ySpeed runs -8, -12, -16, -20, then climbs back up to 20.
				floatY = floatY + ySpeed;
				ySpeed = ySpeed + yIncrease;

				if (ySpeed < -16) {
					yIncrease = 4;
				} else if (ySpeed > 16) {
					yIncrease = -4;
				}
				
				y = floatY >> 4;
				
				if (hitPlayer) {
					died = true;
					
					doMoveSound = true;
					myCanvas.fxAdd(x, y-2, FX.fHINTS, 9);	// plus points
					
					// subType 0 gives 25 points and 1 launches the player upward at 180 sixteenths
					// per update with a 32-update flame; other subtypes only get the shared effect
					// and removal.
					switch (subType) {
						case 0:
							myPlayer.addScore(25);
							break;
							
						case 1:
							myPlayer.ySpeed = -180;
							myPlayer.flameCountdown = 32;
							break;
					}
					
				}				
				
				
				break;
				
			case mPLATFORM:
				switch (subType) {
					case 0 :
						if (hitPlayer) {	// on platform (sort of)
							// Landing test used throughout: the player's feet were at or above the
							// top edge on the previous update and are below it now, so only a drop
							// onto the platform counts. targetX records where along the platform
							// the player landed.
							if (myPlayer.prevY + 16 <= y && (myPlayer.y + 16 > y)) {
								targetX = myPlayer.x - x;
								myPlayer.bounce(y, 1);
							}
						}
						break;
					case 1:
						// Bounces off the screen edges by clamping x and reversing xSpeed.
						floatX = floatX + xSpeed;
						x = floatX >> 4;
						
						if (xSpeed < 0) {
							if (x <= 0) {
								x = 0;
								floatX = x;
								xSpeed = -xSpeed;
							}
						} else if (xSpeed > 0) {
							if (x > myWorld.displayW - w) {
								x = myWorld.displayW - w;
								floatX = x << 4;
								xSpeed = -xSpeed;
							}
						}
						
						if (hitPlayer) {	// on platform (sort of)
							if (myPlayer.prevY + 16 <= y && (myPlayer.y + 16 > y)) {
								targetX = myPlayer.x - x;
								myPlayer.bounce(y, 1);
							}
						}
						break;
					case 3:
						// Bounces the player once, then breaks into four debris pieces 4 pixels
						// apart and dies.
						if (hitPlayer) {	// on platform (sort of)
							if (myPlayer.prevY + 16 <= y && (myPlayer.y + 16 > y)) {
								targetX = myPlayer.x - x;
								myPlayer.bounce(y, 1);
								
								for (int i = 4; --i >= 0;) {
									myCanvas.fxAdd(x + (i << 2), y, FX.fBOUNCEDEBRI, 3);
								}
								doFallSound = true;
								
								died = true;
							}
						}
						break;
					case 5:
						// Same edge bounce as the moving platform, but vertical between startY and
						// targetY.
						floatY = floatY + ySpeed;
						y = floatY >> 4;
						
						if (ySpeed < 0) {
							if (y <= startY) {
								y = startY;
								floatY = startY << 4;
								ySpeed = -ySpeed;
							}
						} else if (ySpeed > 0) {
							if (y >= targetY) {
								y = targetY;
								floatY = y << 4;
								ySpeed = -ySpeed;
							}
						}

						// Uses its own overlap test rather than hitPlayer and lets the feet be up
						// to 6 pixels below the top edge on the previous update, since the spring
						// itself moves 3 pixels per update.
						if (myPlayer.x <= x + w && myPlayer.x + 16 >= x) {	// on platform (sort of)
							if (myPlayer.prevY + 16 <= y + 5 + 1 && (myPlayer.y + 16 >= y)) {
								myPlayer.bounce(y, 1);
							}
						}
						break;
						
					case 8:	// roller
						// While the player's y is less than y + 128, the width loses an eighth of
						// its excess over 32 each update and stays centred on targetX; 160 becomes
						// 144, then 130, and shrinking stops once the excess is under 8.
						if (myPlayer.y < y + 128) {
							if (w > 32) {
								w -= ((w - 32) >> 3);
							}
							x = targetX - (w >> 1);
						}
						
						// When the player is level with the roller, x is held between x and x + w
						// - 16 with xSpeed zeroed, so the player cannot walk off its ends.
						if (myPlayer.y + 6 >= y && myPlayer.y + 6 <= y + h - 2) { // on roller
							if (myPlayer.x + 16 >= x + w) {
								myPlayer.x = x + w - 16;
								myPlayer.floatX = myPlayer.x << 4;
								myPlayer.xSpeed = 0;
							}
							if (myPlayer.x <= x) {
								myPlayer.x = x;
								myPlayer.floatX = myPlayer.x << 4;
								myPlayer.xSpeed = 0;
							}
						}
						
						// Landing on top only counts outside a gap at the left end, where the
						// player's x is from x - 4 to x + 32; inside it the player passes through.
						if (myPlayer.prevY + 16 <= y && (myPlayer.y + 16 > y)) { // on roller
							if (myPlayer.x + 4 < x || myPlayer.x > x + 32) {
								myPlayer.bounce(y, 1);
							}
						}
						
						// Crossing the bottom edge upward outside the same gap stops the player
						// against the underside.
						if (myPlayer.prevY > y + h && (myPlayer.y < y + h)) { // under roller
							if (myPlayer.x + 4 < x || myPlayer.x > x + 32) {
								myPlayer.y = y + h;
								myPlayer.floatY = myPlayer.y << 4;
								myPlayer.ySpeed = 0;
							}
						}
						
						break;
						
					case 9:	// darker Roller
						// Steps yOffset through 26, 31, 36 and 41, one step every third update,
						// wrapping after 41.
						if (animDelay > 0) {
							animDelay -= 1;
						} else {
							animDelay = 2;
							yOffset += 5;
							if (yOffset > 41) {
								yOffset = 26;
							}
						}
						break;
						
				}
				break;

			case mROCKETLAUNCH:
				// State 0 waits until the launcher is no more than 16 pixels above the player;
				// state 1 then requests the move sound once every 33 updates. Both states die once
				// below the view.
				switch (aiState) {
					case 0:
						if (y >= myPlayer.y - 16) {
							aiState = 1;
							aiCountDown = 32;
							doMoveSound = true;
						}
						if (y > myWorld.worldOffsetY + myWorld.displayH) {
							died = true;
						}
						break;
						
					case 1:
						if (aiCountDown > 0) {
							aiCountDown -= 1;
						} else {
							aiCountDown = 32;
							doMoveSound = true;
						}
						
						if (y > myWorld.worldOffsetY + myWorld.displayH) {
							died = true;
						}
						break;
						
				}
				break;
				
			case mROCKET:
				switch (aiState) {
					case 0:
						if (y >= myPlayer.y + 16) {
							aiState = 1;
							doMoveSound = true;
						}
						break;
						
					case 1:
						// Flies 4 pixels per update and dies once past the far edge.
						floatX = floatX + xSpeed;
						x = floatX >> 4;
						
						if (x < -16 && xSpeed < 0) {
							died = true;
						} else if (x > myWorld.displayW && xSpeed > 0) {
							died = true;
						}
						
						if (hitPlayer) {
							// Stomped: the rocket takes the player's vertical speed from before
							// the bounce, scores 100 and switches to the fallen frame, which state
							// 2 drops at that fixed speed.
							if (myPlayer.prevY + 16 <= y && (myPlayer.y + 16 > y)) {
								
								ySpeed = myPlayer.ySpeed;
								myPlayer.bounce(y, 1);
								
								myPlayer.addScore(100);
								myCanvas.fxAdd(myPlayer.x, myPlayer.y, FX.fPOW, 0); // plus score type
								
								doFallSound = true;
								aiState = 2;
								
								xOffset = 40;
								w = 16;
								h = 20;
								xSpeed = 0;
							}
						}
						
						// Smoke on every even worldAge.
						if (myWorld.worldAge % 2 == 0) {
							myCanvas.fxAdd(x, y + myCanvas.getRandom(12), FX.fROCKETPUFF, 0);	// smokepuff
						}
						
						break;
					
					case 2:
						floatY = floatY + ySpeed;
						y = floatY >> 4;
						if (y > myWorld.worldOffsetY + myWorld.displayH) {
							died = true;
							
							for (int i = 4; --i >= 0; ) {
								myCanvas.fxAdd(x, y + myCanvas.getRandom(4) - 8, FX.fROCKETPUFF, 0);	// smokepuff
							}
						}
				}
				
				break;

			case mBOMB:
				switch (aiState) {
					case 0:	// on platform
						if (hitPlayer) {
							// A player already carrying a bomb cannot pick up another.
							if (!myPlayer.hasBomb) {
								myPlayer.hasBomb = true;
								died = true;
							}
						}
						break;
						
					case 1:	// tossed into air
						floatX = floatX + xSpeed;
						floatY = floatY + ySpeed;
				
						// Gravity of 16 sixteenths per update until the speed reaches 80; from the
						// toss speed of -64 that takes 9 updates.
						if (ySpeed < 80) {
							ySpeed = ySpeed + 16;
						}
				
						y = floatY >> 4;
						x = floatX >> 4;
						
						if (y > myWorld.worldOffsetY + myWorld.displayH) {
							died = true;
						}
				}
				
				break;
		
			case mSPIKES:
				// State 0 hides the spikes; state 1 shows them and kills a falling, living player
				// whose centre x + 8 is over them and whose feet cross the top edge.
				switch (aiState) {
					case 0:
						visible = false;
						break;
					
					case 1:
						visible = true;
						if (((myPlayer.x + 8) > x) && (myPlayer.x + 8 < x + w) && (!myPlayer.died)) {
							if (myPlayer.ySpeed > 0 && (myPlayer.prevY + 16 <= y) && (myPlayer.y + 16 > y)) {
								myPlayer.playDead(x, -myPlayer.myDirection);
							}
						}
						
						break;
				}
				
				// The phase flips every 97 updates: 96 down to 0, then the toggle and reload.
				if (aiCountDown > 0) {
					aiCountDown -= 1;
				} else {
					aiState = 1 - aiState;
					aiCountDown = 96;
				}
				break;
				
			case mLASER:
				if (aiCountDown > 0) {
					aiCountDown -= 1;
				}
				
				switch (aiState) {
					case 0:	// not yet on screen
						// Waits until y passes worldOffsetYLowest, then falls with a speed that
						// grows by 1 up to 24 sixteenths.
						if (y > myWorld.worldOffsetYLowest) {
							aiState = 1;
							ySpeed = 0;
						}
						break;
						
					case 1:
						floatY = floatY + ySpeed;
						if (ySpeed < 24) {
							ySpeed += 1;
						}
						y = floatY >> 4;
						
						myCanvas.fxAdd(x + 12 + myCanvas.getRandom(myWorld.displayW - 30), y + myCanvas.getRandom(24) - 4, FX.fROCKETPUFF, 1);	// laser

						if (myWorld.worldAge % 3 == 0) {
							doMoveSound = true;
						}
						
						// The hit band ignores x: any player whose rows y + 2 to y + 14 overlap
						// the laser's 16 rows is electrified, matching the effects spread across
						// the screen width.
						if (myPlayer.y + 14 > y && myPlayer.y + 2 < y + 16) {
							// check player laser hit
							myPlayer.electrify();
							
						}
						
						// Any invincibility on the player sends it to state 2, where it keeps
						// falling without harming.
						if (myPlayer.invincable > 0) {
							aiState = 2;
						}
						break;
						
					case 2:	// hit by bullet - flys away sadly
						floatY = floatY + ySpeed;
						if (ySpeed < 24) {
							ySpeed += 1;
						}
						y = floatY >> 4;
						break;

				}
				break;

			case mSWITCH:
				switch (aiState) {
					// Pressed only by a falling, living player crossing its top edge; it shows the
					// next frame, requests a shot and springs back after 65 updates.
					case 0:
						if (hitPlayer == true && !myPlayer.died) {
							if (myPlayer.ySpeed > 0 && (myPlayer.prevY + 16 <= y) && (myPlayer.y + 16 > y)) {
								aiState = 1;
								aiCountDown = 64;
								xOffset += 16;
								doShoot = true;
							}
						}
						break;
						
					case 1:
						if (aiCountDown > 0) {
							aiCountDown -= 1; 
						} else {
							aiState = 0;
							xOffset = 0;
						}
						break;
				}
				break;
				
			case mCHOPPER:
				// The frame offset walks 0, 30, 60, 90 and back, reversing at each end, and the
				// rotor sound is asked for on 30 and 90 once active. animDelay is not reloaded
				// here, so after it reaches zero the frame changes every update.
				if (animDelay > 0) {
					animDelay -= 1;
				} else {
					xOffset += xOffsetAdd;
					if (xOffset == 90 || xOffset == 0) {
						xOffsetAdd = -xOffsetAdd;
					}
					
					if (aiState > 0) {
						if (xOffset == 30 || xOffset == 90) {
							doMoveSound = true;	// play CHOPPER
						}
					}
				}
				
				switch (aiState) {
					case 0: // just offscreen
						// Becomes active once it is less than 164 pixels above the player.
						if (y > myPlayer.y - 164) {
							aiState = 1;
							aiCountDown = 0;
						}
						break;
						
					case 1:	// moving toward player
						// Every 8th worldAge adds a crack effect 48 pixels higher than the last,
						// with aiCountDown counting them.
						if (myWorld.worldAge % 8 == 0) {
							myCanvas.fxAdd(myCanvas.getRandom(48) + 4, myWorld.worldOffsetY + myWorld.displayH - (aiCountDown*48), FX.fHINTS, 5);	// deathcracks
							aiCountDown += 1;
						}
						
						// Horizontal chase: xSpeed is half the pixel gap, used as sixteenths and
						// capped at 96 either way, so a 100-pixel gap gives 50, about 3 pixels per
						// update, slowing as the gap closes.
						if (x < targetX) {
							xSpeed = (targetX - x) >> 1;
							if (xSpeed > 96) {
								xSpeed = 96;
							}
						} else if (x > targetX) {
							xSpeed = (targetX - x) >> 1;
							if (xSpeed < -96) {
								xSpeed = -96;
							}
						}
						
						floatX += xSpeed;
						x = floatX >> 4;
						
						// y does not change in state 1, so this waits until the chopper's bottom
						// is within 16 pixels of the player's top, then arms 9 shots.
						if (y + h > myPlayer.y - 16) {
							aiState = 2;
							aiCountDown = 8;
							xIncrease = 9;
						}
						
						break;
						
					case 2:	// at y-16 of player
						if (x < targetX) {
							xSpeed = (targetX - x) >> 1;
							if (xSpeed > 96) {
								xSpeed = 96;
							}
						} else if (x > targetX) {
							xSpeed = (targetX - x) >> 1;
							if (xSpeed < -96) {
								xSpeed = -96;
							}
						}
						
						floatX += xSpeed;
						x = floatX >> 4;
						
						// Climbs toward the top of the view, with ySpeed set to half the remaining
						// distance while below it.
						targetY = (myWorld.worldOffsetY);
						
						if (y > targetY) {
							ySpeed = (targetY - y) >> 1;
						}
						floatY += ySpeed;
						y = floatY >> 4;
						
						
						// The first shot comes after 9 updates and then one every 4; each drops a
						// vertical laser under the chopper, and after the 9th it heads for the
						// edge beyond the other half of the screen.
						if (aiCountDown > 0) {
							aiCountDown -= 1; 
						} else {
							aiCountDown = 3;
							myCanvas.bulletAdd(Bullets.OWNER_ANYONE, Bullets.bLASERV, x + 8 + (myCanvas.getRandom(10)), y + 24, 0, 0, 0);
							doShoot = true;
							xIncrease -= 1;
							
							if (xIncrease <= 0) {
								aiState = 3;
								if (x < (myWorld.displayW >> 1)) {
									targetX = myWorld.displayW + 64;
								} else {
									targetX = -w << 1;
								}
							}
						}
						break;
						
					case 3:	// move off-screen and delete
						if (x < targetX) {
							xSpeed = (targetX - x) >> 1;
							if (xSpeed > 96) {
								xSpeed = 96;
							}
						} else if (x > targetX) {
							xSpeed = (targetX - x) >> 1;
							if (xSpeed < -96) {
								xSpeed = -96;
							}
						}
						
						floatX += xSpeed;
						x = floatX >> 4;
						
						// Dies once it is wholly off either edge.
						if (x < -w || x > myWorld.displayW) {
							died = true;
						}
						break;
						
					// Set by hit when a bomb lands: picks the exit side away from its own half,
					// then state 999 takes over on the next update.
					case 998:	// blow up, manually
						if (x < (myWorld.displayW >> 1)) {
							targetX = myWorld.displayW + 64;
						} else {
							targetX = -w << 1;
						}
						xSpeed = 0;
						aiState = 999;
						break;

					case 999:	// blown up and still falling
						// Accelerates 16 sixteenths per update toward the chosen side, shaking the
						// world every update until off screen.
						if (targetX < 0) {
							xSpeed -= 16;
						} else {
							xSpeed += 16;
						}
						floatX += xSpeed;
						x = floatX >> 4;
						if (x < -w || x > myWorld.displayW) {
							died = true;
						}
						myWorld.shakeCountDown = 12;
						
						if (myWorld.worldAge % 2 == 0) {
							myCanvas.fxAdd(x + myCanvas.getRandom(12), y + myCanvas.getRandom(12), FX.fROCKETPUFF, 0);	// smokepuff
						}
						break;
				}
				
				// Tilts with horizontal speed, wrapped into 0 to 360: an xSpeed of -96 gives -24,
				// stored as 336.
				rotation = xSpeed >> 2;
				if (rotation < 0) {
					rotation += 360;
				}
				if (rotation > 360) {
					rotation -= 360;
				}
				
				break;
				
			case mHOSTAGE:
				switch (aiState) {
					case 0:	// is standing and waiting
						// The first touch breaks it: h drops from 24 to 10 and y moves down 14, so
						// the bottom edge stays where it was.
						if (hitPlayer) {
							aiState = 1;
							h = 10;
							yOffset = 14;
							xOffset = 165;
							y = y + 14;
							myWorld.shakeCountDown = 12;
							
							
							doExplodeSound = true;
							
							myCanvas.fxAdd(x, y, FX.fGLOBEDEBRI, 0);	// explode small
							myCanvas.fxAdd(x, y, FX.fGLOBEDEBRI, 1);	// explode small
							myCanvas.fxAdd(x, y, FX.fGLOBEDEBRI, 2);	// explode small
							myCanvas.fxAdd(x, y, FX.fGLOBEDEBRI, 3);	// explode small
							
							myCanvas.fxAdd(x - 20, y - 29, FX.fHINTS, 10);	// plus score type
							
						}
						break;
						
					case 1:	// is broken
						
						break;
						
				}
				break;
				
			case mSPIKEY:	// no moving
				// Uses a tighter test than hitPlayer: the player's span from 2 to 14 against the
				// spikey inset by 4 on each side.
				hitPlayer = false;
				
				if (myPlayer.x + 14 >= x + 4 && myPlayer.x + 2 < x + w - 4) {
					if (myPlayer.y + 14 >= y + 4 && myPlayer.y + 2 < y + h - 4) {
						hitPlayer = true;
					}
				}
				
				if (hitPlayer) {
					myPlayer.electrify();
				}
				
				break;
				
			case mRAZOR:
				switch (aiState) {
					// State 0 runs once to show the skull hint, then the razor slides.
					case 0:
						aiState = 1;
						
						myCanvas.fxAdd(x, y - 8, FX.fHINTS, 8);	// skulls
						
						break;
					case 1:	// slide to the side
						// Accelerates by 16 up to 96 in its direction; the starting 128 from init
						// stays until the first stop because the limit only blocks further growth.
						if (myDirection > 0) {
							if (xSpeed < (6 << 4)) {
								xSpeed += (1 << 4);
							}
						} else if (myDirection < 0) {
							if (xSpeed > (-6 << 4)) {
								xSpeed -= (1 << 4);
							}
						}
						
						floatX = floatX + xSpeed;
						x = floatX >> 4;

						
						// At either bound it is snapped there, stopped, and waits 33 updates
						// before reversing.
						if (myDirection > 0 && x >= targetX) {
							x = targetX;
							floatX = x << 4;
							xSpeed = 0;
							aiState = 2;
							aiCountDown = 32;
						} else if (myDirection < 0 && x <= startX) {
							x = startX;
							floatX = x << 4;
							xSpeed = 0;
							aiState = 2;
							aiCountDown = 32;
						}
						break;
					case 2:	// waiting a bit
						if (aiCountDown > 0) {
							aiCountDown -= 1;
						} else {
							aiState = 1;
							myDirection = -myDirection;
							doMoveSound = true;
						}
						break;
				}
				
				myCanvas.fxAdd(x + 8, y + 12, FX.fBOUNCEDEBRI, myCanvas.getRandom(2));	// explode medium type

				// Spins 16 degrees per update against its direction, wrapped into 0 to 360.
				if (myDirection < 0) {
					rotation += 16;
				} else {
					rotation -= 16;
				}
				if (rotation > 360) {
					rotation -= 360;
				} else if (rotation < 0) {
					rotation += 360;
				}
				
				hitPlayer = false;
				
				// Only a falling player whose lower span reaches the band from y + 4 to y + 9,
				// within the inset width, counts.
				if (myPlayer.x + 14 >= x + 4 && myPlayer.x + 2 < x + w - 4) {
					if (myPlayer.y + 14 >= y + 4 && myPlayer.y + 2 < y + 9) {
						if (myPlayer.ySpeed > 0) {
							
							hitPlayer = true;
						}
					}
				}
				
				if (hitPlayer) {	// landing on the razor kills the player
					myPlayer.playDead(x, 0);
				}
				
				break;
				
			case mFAKEPLATFORM:
				// Breaks like the breakable platform but without bouncing the player, so the
				// player drops through.
				if (hitPlayer) {	// on platform (sort of)
					if (myPlayer.prevY + 16 <= y && (myPlayer.y + 16 > y)) {
						
						for (int i = 4; --i >= 0;) {
							myCanvas.fxAdd(x + (i << 2), y, FX.fBOUNCEDEBRI, 3);
						}
						died = true;
						doFallSound = true;
					}
				}
				break;
				
			case mMETEORITE:
				switch (aiState) {
					case 0:	// dormant
						// Wakes within 64 pixels above the player, jumps to 32 pixels above the
						// player and shows a warning hint whose kind depends on the travel
						// direction.
						if (y > myPlayer.y - (64)) {
							
							aiState = 1;
							
							y = myPlayer.y - 32;
							floatY = y << 4;
							
							doMoveSound = true;
							if (xSpeed < 0) {
								myCanvas.fxAdd( (myWorld.displayW >> 1) - 25, y - 20, FX.fHINTS, 11);	// metorite type 1
							} else {
								myCanvas.fxAdd( (myWorld.displayW >> 1) - 25, y - 20, FX.fHINTS, 12);	// metorite type 2
							}
						}
						break;
						
					case 1:	// launch
						floatX = floatX + xSpeed;
						floatY = floatY + ySpeed;
						x = floatX>>4;
						y = floatY>>4;
						
						myWorld.shakeCountDown = 12;
						
						myCanvas.fxAdd(x + (myCanvas.getRandom(8)), y + (myCanvas.getRandom(10))-4, FX.fROCKETPUFF, 1);	// laser
						
						// Past the far edge it returns to the start point from init and flies
						// again, so it keeps crossing until stomped.
						if ((xSpeed > 0 && x > myWorld.displayW) ||
							(xSpeed < 0 && x < -w)) {
							x = startX;
							y = startY;
							floatX = x << 4;
							floatY = y << 4;
							
							doMoveSound = true;
						}
						
						// A stomp bounces the player and destroys the meteorite in four debris
						// pieces.
						if (hitPlayer) {
							if (myPlayer.prevY + 16 <= y && (myPlayer.y + 16 > y)) {
								myPlayer.bounce(y, 1);
								
								died = true;
								
								doExplodeSound = true;
								myCanvas.fxAdd(x, y, FX.fBOUNCEDEBRI, 4);			// METEORITE EXPLODE
								myCanvas.fxAdd(x + 8, y, FX.fBOUNCEDEBRI, 5);		// METEORITE EXPLODE
								myCanvas.fxAdd(x + 8, y + 6, FX.fBOUNCEDEBRI, 6);	// METEORITE EXPLODE
								myCanvas.fxAdd(x, y + 6, FX.fBOUNCEDEBRI, 7);		// METEORITE EXPLODE
								
								myCanvas.fxAdd(myPlayer.x, myPlayer.y, FX.fPOW, 0); // plus score type
							}
						}
						break;
						
				}
				break;
				
				
				
			case mROBOT:

				switch (aiState) {
					case 0:	// hop back and forth, shooting at the player
						// Hops: gravity of 8 per update up to 24, and on reaching the floor
						// targetY it is put back there with an upward speed of 16.
						floatY = floatY + ySpeed;
						y = floatY >> 4;
						if (ySpeed < 24) {
							ySpeed += 8;
						}
						if (y >= targetY) {
							y = targetY;
							floatY = y << 4;
							ySpeed = -16;
						}
						
						floatX = floatX + xSpeed;
						x = floatX >> 4;
						
						// Patrols from targetX to targetX + 64 and never past 146; hitting a bound
						// sets the facing, and the block below then sets speed and frame from the
						// facing.
						if (x <= targetX) {
							x = targetX;
							xSpeed = 16;
							myDirection = 1;
						} else if (x > targetX + 80 - 16) {
							x = targetX + 80 - 16;
							xSpeed = -16;
							myDirection = -1;
						} else if (x > 146) {
							x = 146;
							xSpeed = -16;
							myDirection = -1;
						}
						
						if (myDirection < 0) {
							xSpeed = -16;
							xOffset = 16;
						} else {
							xSpeed = 16;
							xOffset = 0;
						}
						
						// Checks every 9 updates and fires only at a player ahead of it and within
						// 32 pixels vertically.
						if (aiCountDown > 0) {
							aiCountDown -= 1;
						} else {
							aiCountDown = 8;
							// shoot when the player is in front and at about the same height
							if (myDirection > 0 && myPlayer.x > x && myPlayer.y > y - 32 && myPlayer.y < y + 32) {
								myCanvas.bulletAdd(Bullets.OWNER_MONSTER, Bullets.bLASER, x, y, 1, myPlayer.x, myPlayer.y);
								doShoot = true;
							} else if (myDirection < 0 && myPlayer.x < x && myPlayer.y > y - 32 && myPlayer.y < y + 32) {
								myCanvas.bulletAdd(Bullets.OWNER_MONSTER, Bullets.bLASER, x, y, -1, myPlayer.x, myPlayer.y);
								doShoot = true;
							}
						}
						
						if (hitPlayer) {
							// A stomp bumps the player off instead of harming the robot.
							if (myPlayer.prevY + 16 <= y && (myPlayer.y + 16 > y)) {
								myPlayer.bump(y);
							}
						}
						break;
						
					case 999:	// blown up
						// visible doubles as a guard so the debris is spawned only on the first
						// update of state 999; after that it shakes the world and dies after 17
						// updates.
						if (visible) {
							myCanvas.fxAdd(x, y, FX.fROBOTDEBRI, 0);
							myCanvas.fxAdd(x, y, FX.fROBOTDEBRI, 1);
							myCanvas.fxAdd(x, y, FX.fROBOTDEBRI, 2);
							myCanvas.fxAdd(x, y, FX.fROBOTDEBRI, 3);
							visible = false;
						}
						
						if (aiCountDown > 0) {
							aiCountDown -= 1;
						} else {
							died = true;
						}
						myWorld.shakeCountDown = 12;
						
						if (myWorld.worldAge % 2 == 0) {
							myCanvas.fxAdd(x + myCanvas.getRandom(12), y + myCanvas.getRandom(12), FX.fROCKETPUFF, 0);	// smokepuff
						}
						break;
							
				}
				
				break;
			
			default:

				break;
		}
	}
	
	
	/**
	 * Applies a bullet's effect according to this object's type; the bullet's type decides whether
	 * anything happens, and any pair not handled leaves both unchanged.
	 */
	public final boolean hit(Bullets bullet, GamePlayer myPlayer) {
		// DEFAULT ---AI--- reacts to a bullet hitting this object
		// RETURNS: TRUE - bullet DIES // FALSE - bullet still on
		
		switch (myType) {
			case mPLATFORM:
				
				if (bullet.myType == Bullets.bBOMB) {	// hit by a bomb
					// A falling bomb arriving from above is bounced back up from 16 pixels above
					// the platform at 2 pixels per update.
					if (bullet.ySpeed >= 0 && bullet.y < (y - 12)) {
						bullet.y = (y-16);
						bullet.ySpeed = -32;
						bullet.floatY = bullet.y << 4;
					}
				}
				
				// A chopper's vertical laser stops at the platform in a burst of debris and smoke.
				if (bullet.myType == Bullets.bLASERV) {	// hit by a chopper's laser
					int i;
					for (i = 8; --i >= 0;) {
						myCanvas.fxAdd(bullet.x, y, FX.fBOUNCEDEBRI, myCanvas.getRandom(2));	// explode type
					}
					for (i = 4; --i >= 0;) {
						myCanvas.fxAdd(bullet.x, y-16 + myCanvas.getRandom(4), FX.fROCKETPUFF, 0);	// smokepuff
					}
					return true;
				}

				break;
				
				
			case mLASER:
				// Reacts only to trigger bullets, and only when the 64 update cooldown has run out.
				// The sprite shifts just once, on entering state 2.
				if (bullet.myType == Bullets.bTRIGGER && aiCountDown == 0) {
					aiCountDown = 64;
					if (aiState != 2) {
						aiState = 2;
						xOffset += 32;
					}
				}
				break;
				
			case mROBOT:
				// Puts the robot in its blown-up state for 16 more updates and scores 100; the
				// hint goes 32 pixels toward x 80 from whichever side it is on, and at exactly 80
				// none is shown.
				if (bullet.myType == Bullets.bBOMB) {	// bomb BOOMS
					aiState = 999;
					aiCountDown = 16;
					myCanvas.fxAdd(myPlayer.x, myPlayer.y, FX.fPOW, 0); // plus score type
					if (x > 80) {
						myCanvas.fxAdd(x - 32, y - 16, FX.fHINTS, 7);	// plus score type
					} else if (x < 80) {
						myCanvas.fxAdd(x + 32, y - 16, FX.fHINTS, 7);	// plus score type
					}
					myPlayer.addScore(100);
					doFallSound = true;
					
					return true;
				}
				break;
			
			case mCHOPPER:
				// Only sets state 998; update then picks the exit side and runs the fall.
				if (bullet.myType == Bullets.bBOMB) {	// bomb BOOMS
					aiState = 998;
					aiCountDown = 16;
					myCanvas.fxAdd(myPlayer.x, myPlayer.y, FX.fPOW, 0); // plus score type
					doFallSound = true;
					
					return true;
				}
				break;
				
			default:
				break;
				
		}
		
		return false;
		
	}
}
