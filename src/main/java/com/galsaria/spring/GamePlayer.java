/*
 * Player state and per-tick simulation. gameReset prepares a spawn, update runs one tick of normal
 * movement, the electrified freeze or the dying knockback, and Paint draws the 16x16 cell chosen
 * by xOffset/yOffset. Hits arrive through hitByMonster, die, electrify and playDead; each checks
 * died, isElectrified and invincable before switching state for update to continue. Event flags
 * such as doHitSound are raised here, and inside this class only gameReset clears them.
 */
package com.galsaria.spring;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class GamePlayer {

	
    int plLevel;
    int plScore;
    int plHealth;
    
    /**
     * gameReset fills these with -1; a non-negative first entry shortens the death countdown in
     * update.
     */
    int[] extraChars = new int[32];
    
    int x;
    int y;
    
    int myDirection;
    
    int xOffset;
    int yOffset;
    
    int floatX;
    int floatY;
    
    int xSpeed;
    int ySpeed;
    
    int maxSpeed;
    
    int spriteIndex;
    int FrameDelay; // to calculate the frame rate for the animation
    boolean died;
    int diedCountDown;
    boolean doHitSound;
    boolean doShootSound;
    boolean doTeleportSound;
    boolean doPickupSound;
    boolean doLevelUp;
    boolean doJumpSound;
    
    boolean isElectrified;
    
    boolean actionPressed;
    boolean actionReleased;
    int actionDelay;
    
    int prevX;
    int prevY;
    int targetX;
    int targetY;
    
    boolean isPushed;
    
    int invincable;
    
    boolean hasBomb;
    int flameCountdown;
    
   	/**
   	 * Every instance shares these rectangles, and each Paint call overwrites them.
   	 */
   	static Rect dest = new Rect();
  	static Rect src  = new Rect();
    
    
    boolean blockPlayerMovement;
    
    
    public final void newLife() {
    	
    	plScore = 0;
    	plLevel = 1;
    	plHealth = 100;
    	    	
    }
    
    
    /**
     * Copies only position, animation cell and the flame counter; speeds and state are left as
     * they are.
     */
    public final void clonePlayer(GamePlayer source) {
    	xOffset = source.xOffset;
    	yOffset =source.yOffset;
    	x = source.x;
    	y = source.y;
    	flameCountdown = source.flameCountdown;
    }
    
    
    
    public final void gameReset(int startX, int startY) {
    	x = startX;
    	y = startY;
    	// A spawn starts with an upward hop of -80, which is 5 pixels per update.
    	ySpeed = -80;
    	
    	floatX = x<<4;
    	floatY = y<<4;
    	
    	xOffset = 0;
    	yOffset = 0;
    	FrameDelay = 0;
    	doShootSound = false;
    	doHitSound = false;
    	doTeleportSound = true;
    	doPickupSound = false;
        doLevelUp= false;
        
        actionPressed = false;
        actionReleased = true;
        
        blockPlayerMovement = false;
        
    	actionDelay = 0;
	
    	flameCountdown = 0;
    	myDirection = 0;
        died = false;
        isElectrified = false;
        
	    isPushed = false;
	    hasBomb = false;
    	
	    spriteIndex = 7;
        invincable = 0;

	    int i = 32;
	    while (--i>=0) {
	    	extraChars[i]=-1;
	    }
    }
    
    
    public final void addScore(int value) {
    	
    	plScore+=value;
    	
    }

    public final void update(TileMap myWorld) {
    	

  	  	// While invincable counts down, a puff is spawned below the player on each update.
  	  	if (invincable > 0 ) { invincable--; myCanvas.fxAdd(x+myCanvas.getRandom(8), y+12, FX.fROCKETPUFF, 1); }
  	  	
		if (died) {
			// Knockback from playDead: the frame moves by 16 every fifth update up to 112,
			// friction of 4 brings xSpeed to zero (96 stops after 24 updates), and gravity adds 8
			// up to 128.
			if (isPushed) {
				if (FrameDelay > 0) {
					FrameDelay--;
				}
				else {
					xOffset+=16;
					if (xOffset>= (7<<4)) {
						xOffset = (7<<4);
					}
					FrameDelay = 4 ;					
				}

				if (xSpeed > 0) {
					xSpeed-=4;
					if (xSpeed <= 0) xSpeed = 0;
				}					
				else if (xSpeed < 0) {
					xSpeed+=4;
					if (xSpeed >= 0) xSpeed = 0;
				}

				if (ySpeed < 128) {
					ySpeed+=8;
				}

	            floatX+=xSpeed;
	            floatY+=ySpeed;
	            x = (floatX>>4);
	            y = (floatY>>4);

			}
			
			
			  // Once extraChars[0] holds a value, the death countdown is capped at 16 instead of
			  // 48.
			  if ((extraChars[0] >= 0)&&(diedCountDown > 16)) {
				  diedCountDown = 16;
			  }
			  
			  if (diedCountDown > 0) {
				  diedCountDown--;
			  }
		}
		else {

	      // An electrified player does not move. FrameDelay runs down from 48 and death follows
	      // with no countdown, while the sprite flips between two cells every two updates.
	      if (isElectrified) {
		        if (FrameDelay > 0) {
		        	FrameDelay--;
		        }
		        else {
		        	died = true;
		        	diedCountDown = 0;
		        	
		        }
		        
		        if ((FrameDelay % 4)<2) {
		        	xOffset = 96;
		        	if (myDirection < 0) {
		        		yOffset = 48;		        		
		        	}
		        	else {
		        		yOffset = 32;		        		
		        	}		        	
		        }
		        else {
		        	xOffset = 32;		        	
		        	if (myDirection < 0) {
		        		yOffset = 16;		        		
		        	}
		        	else {
		        		yOffset = 0;		        		
		        	}
		        }
	
	      }
	      else {  
	    	  
	  	      if (flameCountdown > 0) {
		    		flameCountdown--;
		    		myCanvas.fxAdd(x+myCanvas.getRandom(8) , y+12, FX.fROCKETPUFF, 1);  	  		    
	  	      }

		  	  // Rising cycles cells 0 and 16 and falling cycles 32 and 48, each holding for 4 plus
		  	  // a random number of updates.
		  	  if (ySpeed<0) {
		  		  if (xOffset > 16) {
		  			  xOffset=0;
		  		  }
		  		  if (FrameDelay > 0) {
		  			  FrameDelay--;
		  		  }
		  		  else {
		  			  FrameDelay = 4+myCanvas.getRandom(4);
		  			  xOffset+=16;
		  			  if (xOffset > 16) {
		  				  xOffset=0;
		  			  }
		  		  }
		  	  }
		  	  else {
		  		  if ((xOffset < 32)||(xOffset > 48) ) {
		  			  xOffset=32;
		  		  }
		  		  if (FrameDelay > 0) {
		  			  FrameDelay--;
		  		  }
		  		  else {
		  			  FrameDelay = 4+myCanvas.getRandom(4);
		  			  xOffset+=16;
		  			  if (xOffset > 48) {
		  				  xOffset=32;
		  			  }
		  		  }
		  	  }
		  	  
		  	  prevY = y;
		  	  
		  	  floatY+=ySpeed;
		  	  y = floatY>>4;
		  	  // Gravity adds 8 per update, capped at 160, which is 10 pixels per update.
		  	  if (ySpeed < 160) ySpeed+=8;
	
		  	  // Falling below the visible bottom kills the player, with the caption placed 16
		  	  // pixels above that edge.
		  	  if (y > (myWorld.worldOffsetY+myWorld.displayH)) {
		  		if (!died) {
		  			myCanvas.fxAdd(x, myWorld.worldOffsetY+myWorld.displayH-16, FX.fOUCH, 0);
		  			died = true;
		  			diedCountDown = 48;
		  			doHitSound = true;
		  		}
		  	  }
		  	  
		  	  prevX = x;
		  	  floatX+=xSpeed;
		  	  x = floatX>>4;
			  // x is clamped to 0..displayW-16 so the 16-pixel sprite stays on screen, and floatX
			  // is rewritten to match, which drops any sub-pixel remainder.
			  if (x<0) {
				  x = 0;
				  xSpeed = 0;
				  floatX = (x<<4);
			  }
		  	  if (x > (myWorld.displayW-16)) {
		  		  x = (myWorld.displayW-16);
		  		  floatX = (x<<4);
		  		  xSpeed = 0;
		  	  }
	
		  	  if (myDirection > 0) {
		  		  yOffset = 0;
		  	  }
		  	  else {
		  		  yOffset = 16;
		  	  }

		  	  // Each press is consumed once; if a bomb is held, it is released and doShootSound is
		  	  // raised.
		  	  if (actionPressed) {
		  		  if (hasBomb) {
		  			  doShootSound = true;
		  			  hasBomb = false;
		  		  }
		  		  actionPressed = false;
		  	  }
	      }
		}

    }

	/**
	 * Stands the 16-pixel sprite on floor and launches it at -160 per unit of strength (strength 2
	 * gives 20 pixels per update), with eight debris particles.
	 */
	public final void bounce(int floor, int strength) {
	  	  y = floor-16;
		  floatY = y<<4;

		  ySpeed = -160*strength;
		  
		  doJumpSound = true;

		  for (int i=8;--i >=0;) {
			  myCanvas.fxAdd(x+8, floor, FX.fBOUNCEDEBRI, (myCanvas.getRandom(2)));
		  }

	}
	
	/**
	 * Works like bounce but always launches at -96, which is 6 pixels per update.
	 */
	public final void bump(int floor) {
	  	  y = floor-16;
		  floatY = y<<4;

		  ySpeed = -96;
		  
		  doJumpSound = true;
		  
		  for (int i=8;--i >=0;) {
			  myCanvas.fxAdd(x+8, floor, FX.fBOUNCEDEBRI, (myCanvas.getRandom(2)));
		  }
		  
	
	}

    public final void hitByMonster(Monster monster) {
    	
    	// Invincibility and electrification both block this death; an electrified player dies by
    	// its own timer instead.
    	if ((!died)&&(!isElectrified)) {
	    	if (invincable <= 0) {
				myCanvas.fxAdd(x, y-16, FX.fOUCH, 0);
				died = true;
				diedCountDown = 48;
	    		doHitSound = true;
	    	}

    	}
    }

    
    public final void die(final Bullets bullet, final TileMap myWorld) {

    	if ((!died)&&(invincable <= 0)) {

	    	if (!isElectrified) {
				myCanvas.fxAdd(x, y-16, FX.fOUCH, 0);
				died = true;
				diedCountDown = 48;
	    		doHitSound = true;

	    	}
    	}

    }

    public final void electrify() {
    	if ((!isElectrified) && (!died) && (invincable <= 0)) {
    		doHitSound = true;
        	xOffset = 96;
        	if (myDirection < 0) {
        		yOffset = 48;		        		
        	}
        	else {
        		yOffset = 32;		        		
        	}		        	
			myCanvas.fxAdd(x, y-16, FX.fZAP, 0);
			isElectrified = true;
	        // The 48 updates of FrameDelay pass before update turns the shock into death.
	        FrameDelay = 16*3;
	        ySpeed = 0;
	        xSpeed = 0;
	        
    	}
    }

    
    public final void playDead(final int mx, final int mDirection) {
    	if ((!died) && (invincable <= 0)){
    		
    		if (!isElectrified) {
    			doHitSound = true;

    			myCanvas.fxAdd(x, y-16, FX.fOUCH, 0);
    			died = true;
    			diedCountDown = 48;
    			xOffset = 64;
    	        FrameDelay = 4;
    	        
    	        if (mDirection!=0) {
    	        	if (mDirection > 0) { 
    	        		xSpeed = 96;
    	        		yOffset = 0;
    	        	}
    	        	else  {
    	        		xSpeed = -96;
    	        		yOffset = 4<<2;
    	        	}
    	        }
    	        else {
    	        	// With no direction given, the push goes away from mx, and an equal x pushes
    	        	// left.
    	        	if (mx < x) {
    	        		xSpeed = 96;
        	        	yOffset = 0;
    	        	}
    	        	else {
    	        		xSpeed = -96;
        	        	yOffset = 4<<2;
    	        	}
    	        }
    	        ySpeed = -32;
    	        isPushed = true;    			    			
    		}
    		
    	}
    }
    
    
    public final void Paint(final Bitmap sprite, final TileMap myWorld, final Canvas theCanvas, final Paint myPaint) {
    	
    	// Only y is converted to screen space through worldOffsetY; x is drawn unchanged.
    	int ty = (y-myWorld.worldOffsetY);
    	
    	int moffsetAdd = 0;
    	
    	// Holding a bomb picks sprite rows 32 pixels lower and draws the bomb cell at (64,48) 15
    	// pixels above the player.
    	if (hasBomb) {
    		moffsetAdd = 32;
    	}
		dest.set(x, ty, x+16, ty+16);
		src.set(xOffset, yOffset+moffsetAdd, xOffset+16, yOffset+16+moffsetAdd);
		theCanvas.drawBitmap(sprite, src, dest, myPaint);

		if (hasBomb) {
			ty = ty-15;
			dest.set(x, ty, x+16, ty+16);
			src.set(32<<1, 24<<1, (32<<1)+16, (24<<1)+16);
			theCanvas.drawBitmap(sprite, src, dest, myPaint);
		}
	    
    }
	
}
