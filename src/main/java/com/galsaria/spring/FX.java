/*
 * Short-lived visual effects: hit captions, debris, exhaust puffs, hint panels, a chapter banner
 * and an avatar. init chooses the size, animation values, speeds and render pass from fType and
 * SubType, then seeds the 1/16-pixel floatX/floatY from the final x and y. update runs one tick:
 * it counts animDelay down, then advances animFrame or ends the effect, moves the effect by type,
 * and ends it once it falls below the view. Some types rewrite fType in init so that update treats
 * them as another type.
 */
package com.galsaria.spring;

public class FX {

  public static final int fPOW = 1;
  public static final int fOUCH = 2;
  public static final int fZAP = 3;
  public static final int fBOUNCEDEBRI = 4;
  public static final int fROCKETPUFF = 5;
  public static final int fROBOTDEBRI = 6;
  public static final int fHINTS = 7;
  public static final int fGLOBEDEBRI = 8;
  public static final int fCHAPTER = 9;
  public static final int fAVATAR = 10;



  public boolean visible;
  boolean deleted = true;

  public int spriteSet;
  
  public int fType;
  public int SubType;

  public int floatX;
  public int floatY;
  public int x;
  public int y;
  public int h;
  public int w;
  public int rotation;

  public int xIncrease;
  public int yIncrease;

  
  public int xSpeed;
  public int ySpeed;

  public int alpha;
  
  public int animFrame;
  public int animFrameA;
  public int animDelay;
  public int animSpeed;
  public int aOffset;

  public int aiCountDown;
  public int aiState;
  public int tx;
  public int ty;
  public int renderPass;


  public boolean died;



    public void init(final int ax, final int ay, final int aType, final int aSubType) {
	
      
      deleted = false;
      spriteSet = 1;
      x = ax;
      y = ay;
	  fType = aType;
	  SubType = aSubType;
	  ySpeed = 0;
	  xSpeed = 0;
	  animSpeed = 2;
	  animFrameA = 0;
      renderPass = 1;
      alpha = 255;
      rotation= 0;
	  visible = true;
	  
	  // Each case sets only some fields, so an unlisted type or SubType keeps whatever w, h,
	  // animFrame and aOffset the object held from its previous use.
	  switch (fType) {
	  
	    case fPOW:
	    	w = 30;
	    	h = 17;
	    	animFrame = 31<<1; // animframe
	    	aOffset = 14<<1; 
	    	animSpeed = 24;
            ySpeed = -48;
            // Rotation is getRandom(90) lowered by 45, a tilt on either side of zero, and alpha is
            // getRandom(190) raised by 64.
            rotation = myCanvas.getRandom(90)-45;
            alpha = myCanvas.getRandom(190)+64;
	    	break;
	    case fOUCH:
	    	w = 37;
	    	h = 16;
	    	animFrame = 43<<1; // animframe
	    	aOffset = 45; 
	    	animSpeed = 24;
            ySpeed = -48;
            rotation = myCanvas.getRandom(90)-45;
            alpha = myCanvas.getRandom(190)+64;
            // With fType rewritten to fPOW, the caption rises and expires exactly as fPOW does in
            // update.
            fType = fPOW;
	    	break;
	    case fZAP:
	    	w = 44;
	    	h = 16;
	    	animFrame = 125; // animframe
	    	aOffset = 45; 
	    	animSpeed = 24;
            ySpeed = -48;
            rotation = myCanvas.getRandom(90)-45;
            alpha = myCanvas.getRandom(190)+64;
            fType = fPOW;
	    	break;
	    case fBOUNCEDEBRI:
	    	switch (SubType) {
	    	
	    	case 0: // small particle 
	          	w = 1;
            	h = 1;
            	animFrame = 0;  
            	aOffset = 0; 
	    		break;	    		
	    	case 1: // medium particle 
	          	w = 2;
	          	h = 2;
	          	animFrame = 0;  
	          	aOffset = 0; 
	    		break;	    			
	    	case 2: // star particle 
	          	w = 4;
	          	h = 4;
	          	animFrame = 2;  
	          	aOffset = 0; 
	    		break;
	    	case 3: // popcorn particle 
	          	w = 4;
	          	h = 4;
	          	animFrame = 64+myCanvas.getRandom(16);  
	          	aOffset = 16; 
	          	spriteSet = 2;
	    		break;
	    	case 4: // ruby particle 
	          	w = 8;
	          	h = 6;
	          	animFrame = 64;  
	          	aOffset = 21; 
	          	spriteSet = 2;
	    		break;
	    	case 5: // emerald particle 
	          	w = 8;
	          	h = 6;
	          	animFrame = 72;  
	          	aOffset = 21; 
	          	spriteSet = 2;
	    		break;
	    	case 6: // aquamarine particle 
	          	w = 8;
	          	h = 6;
	          	animFrame = 72;  
	          	aOffset = 26; 
	          	spriteSet = 2;
	    		break;
	    	case 7: // blue diamond particle 
	          	w = 8;
	          	h = 6;
	          	animFrame = 64;  
	          	aOffset = 26; 
	          	spriteSet = 2;
	    		break;
	    	}
            // Horizontal speed is a random whole-pixel step. Unary minus binds before the shift,
            // so ySpeed is -(getRandom(2)+1)*16.
            xSpeed = (myCanvas.getRandom(8)-4)<<4;
            ySpeed = -(myCanvas.getRandom(2)+1)<<4;
            animSpeed = 12;
            alpha = myCanvas.getRandom(190)+64;
	    	break;
	    case fROCKETPUFF: 
	    		w = 12;
	    		h = 12;
	    		// Frames step by 12 every three updates. SubType 0 goes 33, 45, 57, 69, 81, 93 and
	    		// dies at 93; SubType 1 goes from 80 to 140 and dies there. Both last fifteen
	    		// updates.
	    		if (SubType == 0) {
	    			animFrame = 33;
	    			aOffset = 0;
	    			animFrameA = 12;
	    		}
	    		else {
	    			animFrame = 80;
	    			aOffset = 16<<2;
	    			animFrameA = 12;	    			
	    		}
	    		animSpeed = 3;
	    	break;
	    case fROBOTDEBRI:
	    		w = 8;
	    		h = 8;
	    		switch (SubType) {
	    		// Each quarter is moved to its place in the 16-pixel body and flies outward, the
	    		// upper pieces at -96 and the lower at -48.
	    		case 0: // top left
	    			animFrame = 64<<1;
	    			aOffset = 0<<1;
	    			xSpeed = -96;
	    			ySpeed = -96;
	    			break;
	    		case 1: // top right
	    			animFrame = 68<<1;
	    			aOffset = 0<<1;
	    			xSpeed = 96;
	    			ySpeed = -96;
	    			x+=8;
	    			break;
	    		case 2: // bottom right
	    			animFrame = 68<<1;
	    			aOffset = 4<<1;
	    			xSpeed = 96;
	    			ySpeed = -48;
	    			x+=8;
	    			y+=8;
	    			break;
	    		case 3: // bottom left
	    			animFrame = 64<<1;
	    			aOffset = 4<<1;
	    			xSpeed = -96;
	    			ySpeed = -48;
	    			y+=8;
	    			break;
	    		}
	    		rotation = myCanvas.getRandom(360);
	    		// 2 << 5 is 64, so debris lasts 64 updates unless it drops below the view first.
	    		animSpeed = 2 << 5;
	    	break;
	    case fHINTS: 

		    spriteSet = 6;
	    	switch (SubType) {
	    	case 0: // double click to return to checkpoint 
	          	animFrame =0;  
	          	aOffset = 0;
            	w = 40;
            	h = 42;
	    		break;
	    	case 1: // missing stuff		    		
	          	animFrame = 50;  
	          	aOffset = 0;                		
            	w = 50;
            	h = 42;

	    		break;
	    	case 2: // intro one	    			
	    		animFrame = 0;  
	          	aOffset = 42; 
            	w = 64;
            	h = 48;
	    		break;
	    	case 3: // box of snacks	    			
	    		animFrame = 65;  
	          	aOffset = 45; 
            	w = 32;
            	h = 32;
	    		break;
	    	case 4: // berries	    			
	    		animFrame = 0;  
	          	aOffset = 90; 
	            w = 70;
	            h = 17;
	    		break;
	    	case 5: // king	    			
	    		animFrame = 71;  
	          	aOffset = 78; 
	            w = 37;
	            h = 16;
	    		break;
	    	case 6: // swing and jump	    			
	    		animFrame = 71;  
	          	aOffset = 94;
	            w = 48;
	            h = 23;
	    		break;
	    	case 7: // crumble spike	    			
	    		w = 45;
	    		h = 20;
	    		animFrame = 101;  
	          	aOffset = 0; 
	    		break;	    		
	    	case 8: // crumble platform	    			
	    		w = 38;
	    		h = 20;	              	
	    		animFrame = 101;  
	          	aOffset = 21; 
	    		break;
	    	case 9: // plunger	    			
	    		w = 22;
	    		h = 14;
	    		animFrame = 147;  
	          	aOffset = 0; 
	    		break;
	    	case 10: // wider moon jump	    			
	    		w = 66;
	    		h = 34;
	    		animFrame = 101;  
	          	aOffset = 42; 
	    		break;
	    	case 11: // forgiving	    			
	    		w = 51;
	    		h = 42;
	    		animFrame = 169;  
	          	aOffset = 0; 
	    		break;
	    	case 12: // precision	    			
	    		w = 51;
	    		h = 42;
	    		animFrame = 169;  
	          	aOffset = 42; 
	    		break;
	    	case 13: // vibrate option	    			
	    		w = 57;
	    		h = 34;
	    		animFrame = 121;  
	          	aOffset = 78; 
	    		break;
	    	case 14: // map option	    			
	    		w = 35;
	    		h = 26;
	    		animFrame = 221; 
	          	aOffset = 0; 
	    		break;
	    	case 15: // choose your jumps	    			
	    		// Only this hint is drawn from sprite set 1; every other hint uses set 6.
	    		spriteSet = 1;
	    		w = 43;
	    		h = 32;
	    		animFrame = 0;  
	          	aOffset = 36; 
	    		break;	    		
	    	}
            animSpeed = 200;
	    	break;
	    case fGLOBEDEBRI:
	    	switch (SubType) {
	    	case 0: // top left
	    		animFrame = 84<<1;
	    		aOffset = 0<<1;
	    		xSpeed = -96;
	    		ySpeed = -96;
	    		w = 11;
	    		h = 7;
	    		x+=4;
	    		break;
	    	case 1: // top right
	    		animFrame = 90<<1;
	    		aOffset = 2;
	    		xSpeed = 96;
	    		ySpeed = -96;
	    		x+=16;
	    		y+=3;
	    		w = 5;
	    		h = 10;
	    		break;
	    	case 2: // bottom right
	    		animFrame = 86<<1;
	    		aOffset = 4<<1;
	    		xSpeed = 96;
	    		ySpeed = -48;
	    		x+=8;
	    		y+=9;
	    		w = 8;
	    		h = 6;
	    		break;
	    	case 3: // bottom left
	    		animFrame = 83<<1;
	    		aOffset = 7;
	    		xSpeed = -96;
	    		ySpeed = -48;
	    		y+=8;
	    		x+=2;
	    		w = 5;
	    		h = 7;
	    		break;
	    	}
			// Globe pieces switch to fROBOTDEBRI after setup so they spin and fall with the same
			// physics.
			fType = fROBOTDEBRI;
            rotation = myCanvas.getRandom(360);
            animSpeed = 2 << 5;
	    	break;
	    case fCHAPTER:
        	w = 160;
        	h = 14;
        	animSpeed = 200;
        	animFrame = 0;
        	aOffset = 42<<1;
            // The chapter banner is the only type given renderPass 2.
            renderPass = 2;
	    	break;
	    case fAVATAR:
		  	w = 24;
		  	h = 24;
	        animFrame = 0;  
	        aOffset = 0; 
	        animSpeed = 999;
	        renderPass = 1;
	    	break;

    
	  }
	  
      // The fixed-point position is seeded after the switch so that per-piece x and y offsets
      // carry into movement.
      floatX = (x<<4);
      floatY = y<<4;

      // For most types this makes the effect last exactly animSpeed updates; for example, fPOW
      // lasts 24.
      animDelay = animSpeed;

      died = false;
    }

    public void update(TileMap myWorld) 	{



      // When the countdown reaches zero it reloads and animFrame advances. Only rocket puffs
      // survive this by checking their frame limit; every other type dies on its first expiry.
      animDelay--;
      if (animDelay == 0) {
        animDelay = animSpeed;

        animFrame+=animFrameA;

        switch(fType) {
        case fROCKETPUFF:
          if (SubType == 0) {

            if (animFrame>81) {
              died = true;
            }
          }
          else if (SubType == 1) {
            if (animFrame>128) {
              died = true;
            }

          }


          break;
        default:
          died = true;
          break;
        }
      }



      switch (fType) {
      case fROBOTDEBRI:
        	// Debris spins 16 degrees per update in the direction of travel and is kept within 0
        	// to 360.
        	if (xSpeed<0) {
        		rotation-=16;
        		if (rotation<0)	rotation+=360;
        	}
        	else if (xSpeed>0) {
        		rotation+=16;
        		if (rotation>360)	rotation-=360;
        	}
        	// Gravity adds 16 up to 128, and horizontal drift decays by 8 toward zero, so a speed
        	// of 96 stops after twelve updates.
        	if (ySpeed < 128) {
        		ySpeed+=16;
        	}
            floatX+=xSpeed;
            floatY+=ySpeed;
        	x = floatX>>4;
        	y = floatY>>4;
        	if (xSpeed > 0) {
        		xSpeed-=8;
        	}
        	else {
        		if (xSpeed < 0) xSpeed+=8; 
        	}
      	break;

      case fPOW:
			// Captions rise at -48, which shrinks by 8 per update: six steps of 48, 40, 32, 24, 16
			// and 8 lift them 168/16, or 10.5 pixels, and then they hold still.
			floatY+=ySpeed;
			y = floatY>>4;
			if (ySpeed < 0) {
				ySpeed+=8;
			}
			else {
				ySpeed = 0;
			}
    	  break;
      case fBOUNCEDEBRI:
            // Bounce debris keeps a constant velocity with no gravity.
            floatX+=xSpeed;
            floatY+=ySpeed;
      		break;
      case fAVATAR:
    	  // Reloading animDelay after the decrement keeps it from reaching zero, and the
    	  // bottom-edge test below skips avatars, so this class never ends one.
    	  animDelay = 255;

    	  if (y > (myWorld.worldOffsetY+myWorld.displayH+24)) {

    	  }
    	  break;
      }


      // Pixel positions of every type are refreshed here, including types that never move.
      y = floatY>>4;
      x = floatX>>4;

      if ((y > (myWorld.worldOffsetY+myWorld.displayH))&&(fType != fAVATAR))  {
        died = true;
      }

    }




}
