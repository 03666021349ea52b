/*
 * Pooled projectiles and trigger zones. init sets a size, sprite offsets and starting speed for
 * each type, and update advances one tick in 1/16-pixel fixed point, setting died when the object
 * expires or leaves play. Bullets not owned by the player test overlap with the GamePlayer each
 * tick, and only the two laser types act on a hit by calling electrify. init must run before
 * update, since objects start deleted and keep old field values.
 */
package com.galsaria.spring;

public class Bullets {

  public static final int OWNER_PLAYER = 0;
  public static final int OWNER_MONSTER = 1;
  public static final int OWNER_ANYONE = 2;


  public static final int bTRIGGER = 1;
  public static final int bLASER = 2;
  public static final int bBOMB = 3;
  public static final int bLASERV = 4;



  boolean visible;
  boolean deleted = true;
  
  int SpriteSet;
  
  int myType;
  int subType;
  
  int bOwner;
  
  int floatX;
  int floatY;
  
  int x;
  int y;
  int xOffset;  // offset in the sprite set
  int yOffset;  // for image offset
  int h;
  int w;
  int targetX;
  int targetY;
  
  
 
  int rotation;

  int xSpeed;
  int ySpeed;
  int xSpeedInc;
  int ySpeedInc;
  int alpha;
  
  int aiCountDown;
  int aiState;
  int animDelay;
  
  int energy;

  boolean died;




    public final void init(int sOwner, int sx, int sy, int sType, int sSubType, int mtargetX, int mtargetY) {
	  
      deleted = false;
      died = false;
      SpriteSet = 1;
      bOwner = sOwner;
      rotation = 0;
      x = sx;
      y = sy;
      xSpeed = 0;
      ySpeed = 0;
      energy = 1;
      myType = sType;
      subType = sSubType;
      visible = true;
      alpha = 255;
      

	  switch (myType) {
	  case bTRIGGER:
		  w = 160;
		  h = (248);
		  visible = false;
          // Moving y up by half the height centres the 248-pixel box on sy; for example, sy 200
          // gives a top edge at 76.
          y -= (h >> 1);
          aiCountDown = 4;
          energy = subType + 1;
		  break;
	  case bLASER:
		  w = 11;
		  h = 5;
		  xOffset = 22;
		  yOffset = 0;
		  if (subType > 0) {
			  xSpeed = 48;
		  }
		  else {
			xSpeed = -48;  		  
		  }
		  break;
	  case bBOMB:
		w = 16;
	 	h = 16;
	 	aiState = 1;
	 	// Only the sign of mtargetX is used: a positive value throws right at 4 pixels per update,
	 	// and zero or negative throws left.
	 	if (mtargetX > 0) {
	 		xSpeed = 64;
	 	}
	 	else {
	 		xSpeed = -64;
	 	}
	 	SpriteSet = 0;
	 	xOffset = 32 << 1;
	 	yOffset = 24 << 1;
	 	ySpeed = -96;
	 	break;
	  case bLASERV:
		  w = 5;
		  h = 11;
		  xOffset = 23;
		  yOffset = 5;
		  ySpeed = 64;
		  break;

	  }

		// Speeds are in 1/16 pixel, so an xSpeed of 48 moves 3 pixels per update; update shifts
		// right by 4 to get whole pixels.
		floatX = (x<<4);
		floatY = y<<4;



    }


    public void update(GamePlayer myPlayer, TileMap myWorld) {

      boolean hitPlayer = false;

      // The player box is the 16-pixel sprite inset by 2 pixels on each side.
      if (bOwner != OWNER_PLAYER) {
        if (myPlayer.x+14 >= x) {
          if (myPlayer.x+2 < (x+w)) {
            if (myPlayer.y+14 > y) {
              if (myPlayer.y+2 < (y+h)) {
                hitPlayer = true;
              }
            }
          }
        }
      }

	  switch (myType) {
	  case bTRIGGER: 
	    // Counting down from 4, the trigger sets died on its fifth update.
	    if (aiCountDown>0) {
	      aiCountDown--;
	    }
	    else died = true;
	    
		break;
	  case bLASER:
          floatX+=xSpeed;
          floatY+=ySpeed;
          x = floatX>>4;
          y = floatY>>4;

          // Lasers gain 8 per update until past 128: from 48 they reach 128, 8 pixels per update,
          // after ten steps.
          if (xSpeed>0) {
            if (xSpeed < 128) xSpeed+=8;
          }
          else if (xSpeed<0) {
            if (xSpeed > -128) xSpeed-=8;
          }

          // A laser dies two widths off the left edge or 48 pixels past the right edge of the
          // display.
          if (x <= -(w<<1)) {
			  	died = true;
		  }

          else {
            if (x > (myWorld.displayW+48)) {
              died = true;
            }
          }


          if (hitPlayer) {
            myPlayer.electrify();
          }
		  break;
	  case bBOMB:
          floatX+=xSpeed;
          floatY+=ySpeed;

          // Gravity adds 16 until ySpeed reaches 80, so a bomb launched at -96 peaks after six
          // updates.
          if (ySpeed<80) ySpeed+=16;

          y = floatY>>4;
	      x = floatX>>4;

	      if (y > (myWorld.worldOffsetY+myWorld.displayH)) {
	    	  died = true;
	      }

	      if (xSpeed>0) {
	        rotation+=16;
	      }
	      else if (xSpeed<0) {
	        rotation-=16;
	      }
		  break;
	  case bLASERV:
          floatY+=ySpeed;

          x = floatX>>4;
          y = floatY>>4;

          if (hitPlayer) {
            myPlayer.electrify();
          }

          if (y > (myWorld.worldOffsetY+myWorld.displayH)) {
            died = true;
          }
		  break;
	  }





    }


    public final boolean collidesWith(Monster myMonster) {
    	int cw;
    	int ch;
    	
    	boolean collide= false;
    	
    	// Only monster-owned bullets are skipped; the overlap test is inclusive, so touching edges
    	// count as a hit.
    	if ((bOwner != OWNER_ANYONE)&&(bOwner == OWNER_MONSTER)) { 
    		collide = false;
    	}
    	else {
    		cw = x+w; 
    		ch = y+h;
    		
    		if ((myMonster.x<=cw)&&(myMonster.x+myMonster.w >= x)) {
    			if ((myMonster.y<=ch)&&(myMonster.y+myMonster.h >= y)) {
    				collide = true;
    			}
    		}
    	}
    	
    	
    	return collide;
    }




}
