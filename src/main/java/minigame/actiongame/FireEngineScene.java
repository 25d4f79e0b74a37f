package minigame.actiongame;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import game.TextWrapper;
import game.VGirlCanvas;

/** 
 * FireEngine stage - the player hoses down burning targets
 */
public final class FireEngineScene extends LevelBase {
	
	//image indices of the player, the flame and the hose
	private int playerImageIndex=8, flameImageIndex = 15, hoseImageIndex = 16;
	
	//messages shown when player dies
	private String[] screamingMsg = new String[3];
	//strings for info screen		
	private String[] resultText = new String[2], instructionHelp = new String[1],
			controlHelp = new String[4];
												
	//indices of sounds
	private int fireSoundIndex=7, waterSoundIndex=8;
	
	/**
	 * lastScreamFrame -100 keeps the 15-frame message window (-100 to -85) closed for any
	 * non-negative frameCount. moveSpeed is the step given to accelerate and decelerate.
	 */
	private int moveSpeed = 2, lastScreamFrame = -100;
	
	private boolean hoseActive = false; 
	
	/**
	 * hoseDirection is -1 with no hose, 0 left, 1 forward, 2 right. rightBound acts as a width:
	 * the right limit is leftBound + rightBound.
	 */
	private int leftBound=0, rightBound=0, hoseDirection=-1;

	//constructor
	public FireEngineScene(VGirlCanvas can, byte num) {
		super(can, num);
		//initialise the scream strings
		screamingMsg[0] = can.getTextTable().translate("FireEngine.screamingMsg[0]");
		screamingMsg[1] = can.getTextTable().translate("FireEngine.screamingMsg[1]");
		screamingMsg[2] = can.getTextTable().translate("FireEngine.screamingMsg[2]");
		//initialise the menu strings
		resultText[0] = can.getTextTable().translate("FireEngine.resultText[0]");
		resultText[1] = can.getTextTable().translate("FireEngine.resultText[1]");
		instructionHelp[0] = can.getTextTable().translate("FireEngine.instructionHelp[0]");
		controlHelp[0] = can.getTextTable().translate("FireEngine.controlHelp[0]");
		controlHelp[1] = can.getTextTable().translate("FireEngine.controlHelp[1]");
		controlHelp[2] = can.getTextTable().translate("FireEngine.controlHelp[2]");
		controlHelp[3] = can.getTextTable().translate("FireEngine.controlHelp[3]");
		//set them as the help screens
		this.instructionTexts = instructionHelp;
		this.controlTexts = controlHelp;
	}

	// start game
	public final void startStage(byte num) {		
		setLevel(num);
    	//setup the level using the unique id to find its data
    	setupLevel(spawnData[levelIndex], unitColors[levelIndex]);
        attachPlayer(spawnData[levelIndex], playerImageIndex, 2);
        player.setFrameSequence(2, 0, 1);
        //save the horizontal bounds
        leftBound = spawnData[levelIndex][4];
        rightBound = spawnData[levelIndex][6];
       
	}
	public final void loadSounds() {
    //load level-specific sound effects    	
		loadSound(musicId, -1, "audio/midi");
		loadSound(fireSoundIndex, 1, "audio/midi");
  		loadSound(waterSoundIndex, 1, "audio/midi");
	  					                  	
	}			
		
		

	/**
	 * beginFrame comes first: it counts the frame and the input freeze, which the checks below read.
	 */
	public final void update() {				
		//count the frame and the input freeze
	    beginFrame();
	    
	    // Both ending paths score alike: ammo at or above unitWidths[levelIndex] gives 113, less
	    // gives 114.
	    if(gameOver && getPhase() == 109) {
	    	if(player.getAmmo() >= unitWidths[levelIndex]) {
	    		setPhase((byte) 113);
	    	} else {
	    		setPhase((byte) 114);
	    	}
	    } else if(!gameOver && getPhase() == 109) {
	    	byte tempCue = evaluateState(player);
	    	//if level is over		        
    		if(tempCue  != 109) {
    			if(player.getAmmo() >= unitWidths[levelIndex]) {
		    		setPhase((byte) 113);
		    	} else {
		    		setPhase((byte) 114);
		    	}
		    }
	    }
				    
		    
    	// While the scream message is up or a pause runs, steering and hosing are skipped.
    	if(player != null) {
    		//if the message is shown or the game is paused...
    		if(	(frameCount > lastScreamFrame && frameCount < lastScreamFrame+15) || pauseTimer > 0) {
    			//dont move player as the message is shown
    			if(frameCount == lastScreamFrame+15-1 && pauseTimer == 0) {    				   				
    				
    			}
    		//otherwise, if game is in play
    		} else if(getPhase() == 109 && !gameOver) {
    	    		
    	    		//if the user wants to move player down
                	if(VGirlCanvas.isDownHeld()) {
                		//move player down
                		player.decelerate(moveSpeed);
                	//otherwise, if user wants to move player up...
                	} else if(VGirlCanvas.isUpHeld()) {
                	//move player up
                		player.accelerate(-moveSpeed);
    	    		}
    	    		
    	    		//if the user wants to fire weapons
                	if(VGirlCanvas.isFireHeld()) {
                		//default direction is forward
                		int tempDir = 1;
                		//find the direction the player wishes to hose
                		if(VGirlCanvas.isLeftHeld()) {
                			tempDir = 0;
                		} else if(VGirlCanvas.isRightHeld()) {
                			tempDir = 2;
                		}
                		//check if the player chose a new firing orientation
                		if(tempDir != hoseDirection) {
                			// The hose is rebuilt only on a direction change, and the old one is
                			// detached first.
                			hoseDirection = tempDir;
	                		//detach the hose if it exists
	                		if(player.getAttachment() != null)
	                			player.attachSprite(null, 0, 0, 3);    
	                		
                			int tempHorizontal, tempVertical;
                			//assume player wants to hose forward by default                                                		    		                			
                			tempHorizontal = (images[playerImageIndex].getWidth()/2 - images[hoseImageIndex].getWidth()/3)/2;
                			// For example, a 32x40 player and a 24x30 hose give x (16 - 8)/2 = 4
                			// and y -30 + 6 = -24.
                			tempVertical = -images[hoseImageIndex].getHeight() + images[playerImageIndex].getHeight()/6;
                			
                			//find the nozzle's position relative to the player
			    								               		    					   
								if(VGirlCanvas.isLeftHeld()) {
									// Both side transforms turn the hose a quarter and swap its
									// width and height. That is why side offsets use hose height
									// horizontally and hose width vertically.
									tempHorizontal = images[playerImageIndex].getWidth()/4-images[hoseImageIndex].getHeight();																			
									tempVertical = -images[hoseImageIndex].getWidth()/12;
								} else if(VGirlCanvas.isRightHeld()) {
									tempHorizontal = images[playerImageIndex].getWidth()/4;
									tempVertical = -images[hoseImageIndex].getWidth()/12;																		
								}
								//add the nozzle at this offset
			   		   			player.attachSprite(images[hoseImageIndex], tempHorizontal, tempVertical, 3);
				    			//set the transform based on the controller input																
				    			if(VGirlCanvas.isLeftHeld()) {
									player.getAttachment().setTransform(Sprite.TRANS_MIRROR_ROT270);
								} else if(VGirlCanvas.isRightHeld()) {
									// TRANS_ROT90 + TRANS_MIRROR equals TRANS_MIRROR_ROT90 (7).
									player.getAttachment().setTransform(Sprite.TRANS_ROT90 + Sprite.TRANS_MIRROR);
								}
                													          					       	
			    			//if we havent already started the nozzle animation
							if(!hoseActive) {																			    		    	       	
								hoseActive = true;								
							}
						}
                			

							
						// Every branch breaks after a hit, so only the first target in reach is
						// sprayed each frame.
						for(int i=0;i<sprites.size();i++) {
							Obstacle tempObs = (Obstacle)sprites.elementAt(i);
							
							// Forward reach needs the target's centre within 4 px of the player's
							// centre. Its bottom must also sit 0 to just under 2/3 hose height
							// above the player's top; a hose 30 high allows 0 to 19.
							if(hoseDirection == 1) {
								//if spawn is within the hose's lateral range
								if(Math.abs(tempObs.getX()+tempObs.getWidth()/2-(player.getX()+player.getWidth()/2)) <= 4
									&& (player.getY()-(tempObs.getY()+tempObs.getHeight())>= 0 && player.getY()-(tempObs.getY()+tempObs.getHeight()) < 2*images[hoseImageIndex].getHeight()/3)
									&& tempObs.getArmor() > 0) {
									//player directly fire it but not destroy it immediately
									tempObs.addArmor(-5);
									
									//if the spawn was destroyed
									if(tempObs.getArmor() == 0) {
										//remove the attachment
										tempObs.attachSprite(null, 0, 0, 2);
										
										//add its ammo to the player's pool
										player.addAmmo(tempObs.getAmmo());
										//increase the player's hit count
										player.addHit();
										// Each spray removes 5 armor. At exactly 0 the flame goes,
										// the target's ammo is added to the player and a hit is
										// counted. The extra -1 leaves armor at -1, which keeps
										// the target out of spraying (armor > 0), the health bars
										// and the re-ignite pass (armor == 0).
										tempObs.addArmor(-1);										
									}
									break;
								}
							} else {
								//if spawn is within the hose's range
								if(player.getY()+images[hoseImageIndex].getWidth()/12 > tempObs.getY() && 
								   player.getY()+images[hoseImageIndex].getWidth()/12 < tempObs.getY()+tempObs.getHeight()) {
								   // Side reach needs the row at player y + hose width/12 to cross
								   // the target. Leftward only the target's right edge is tested
								   // against the player's centre minus 2/3 hose height; rightward
								   // only its left edge is tested, against the centre plus that
								   // distance.
								   if(hoseDirection == 0) {
								   		if((player.getX()+player.getWidth()/2)-2*images[hoseImageIndex].getHeight()/3 < tempObs.getX()+tempObs.getWidth()
								   				&& tempObs.getArmor() > 0) {
								   			//player directly fire it but not destroy it immediately
											tempObs.addArmor(-5);
											
											//if the spawn was destroyed
										 	if(tempObs.getArmor() == 0) {
												//remove the attachment
												tempObs.attachSprite(null, 0, 0, 2);
												
												//add its ammo to the player's pool
												player.addAmmo(tempObs.getAmmo());
												//increase the player's hit count
												player.addHit();
												tempObs.addArmor(-1);
										 	}
									 		break;
								   		}	
								   } else {
								   	if((player.getX()+player.getWidth()/2)+2*images[hoseImageIndex].getHeight()/3 > tempObs.getX()
								   			&& tempObs.getArmor() > 0) {
								   		//player directly fire it but not destroy it immediately
											tempObs.addArmor(-5);
											
											//if the spawn was destroyed
									 	  	if(tempObs.getArmor() == 0) {
												//remove the attachment
												tempObs.attachSprite(null, 0, 0, 2);
											
												//add its ammo to the player's pool
												player.addAmmo(tempObs.getAmmo());
												//increase the player's hit count
												player.addHit();
												tempObs.addArmor(-1);
										 	}
									 		break;
								   		}									   	
								   }
								}	
							}																	   	
						}				
						
                	} else {
                		steerPlayer();
                	}
					
					// Releasing fire drops the hose and resets hoseDirection to -1, so the next
					// press always rebuilds it.
					if(!VGirlCanvas.isFireHeld()) {
                		player.attachSprite(null, 0, 0, 3);
						hoseActive = false;
						hoseDirection = -1;                		
                	}
	    	}
	    	//if level isnt over
	    	if(getPhase() == 109) {
	    		//check collisions
		    	updatePlayer();
	    	}
	    }
	    //look for a target
	    Obstacle tempBlowTarget;
	    // The target is pushed away from the player by the player's horizontal speed and 25 px up.
	    // If that would cross leftBound or leftBound + rightBound it only rises. A target with
	    // vertical velocity is left where it is.
	    if((tempBlowTarget = findCollidingTarget()) != null) {
	    	playSound(fireSoundIndex);
	    	//if its left of the player
    		if(tempBlowTarget.getX()+tempBlowTarget.getWidth()/2 < player.getX()+player.getWidth()/2) {
    			if(tempBlowTarget.getX()-Math.abs(player.getVelocityX()) < leftBound) {
    				//only move it up
    				tempBlowTarget.setWorldPos(tempBlowTarget.getWorldX(), tempBlowTarget.getWorldY()-25);
    			} else if(tempBlowTarget.getVelocityY() == 0)
	    			tempBlowTarget.setWorldPos(tempBlowTarget.getWorldX()-Math.abs(player.getVelocityX()), tempBlowTarget.getWorldY()-25);
    		//otherwise, if its right of the player
    		} else {
    			if(tempBlowTarget.getX()+tempBlowTarget.getWidth()+Math.abs(player.getVelocityX()) > leftBound+rightBound) {
    				//only move it up
    				tempBlowTarget.setWorldPos(tempBlowTarget.getWorldX(), tempBlowTarget.getWorldY()-25);
    			} else if(tempBlowTarget.getVelocityY() == 0)
	    			tempBlowTarget.setWorldPos(tempBlowTarget.getWorldX()+Math.abs(player.getVelocityX()), tempBlowTarget.getWorldY()-25);
    		}
    		// World coordinates changed, so screen coordinates are resynced.
    		tempBlowTarget.snapToWorld();
    		player.resetVelocityY();
    		
		    //if they have no ammo left and no scream is showing, have player blink and show a scream
		    if(tempBlowTarget.getAmmo() <= 0 && (frameCount < lastScreamFrame || frameCount >= lastScreamFrame+15)) {
		    	
		    	// This runs only for a target with no ammo while no message shows, and it restarts
		    	// the 15-frame window.
		    	playSound(fireSoundIndex);
		    	        		        		
        		player.setBlink(10);        				    		
			  		    		
			    //set the last scream frame as this one
				lastScreamFrame = frameCount;
		        
		     	// nextInt() % 3 can be negative; Math.abs keeps the index in 0..2.
		     	TextWrapper tempWrap = new TextWrapper(VGirlCanvas.getFont(), screamingMsg[Math.abs(VGirlCanvas.random.nextInt()%screamingMsg.length)], textWidth); 
		     	
				 //split the text into lines so that it wont overflow when displayed			
				Vector tempMessageVector = tempWrap.getLines();				
				//save the lines to show
			    messages = new String[tempMessageVector.size()];
    	    	//split it
    	    	tempMessageVector.copyInto(messages);
    	    	    	
			    	
		   	}	
	    }    
	    
	    //try adding targets
	    try {
	    	// Spawn exceptions are discarded so the re-ignite pass still runs this frame.
	    	spawnObstacles();
	    } catch(Exception e) {	    	
	    }
	    
	    //if any sprites are on fire
	 	for(int i=0;i<sprites.size();i++) {	
	 	   //get nearby sprites
	   		Obstacle tempSpr = (Obstacle)sprites.elementAt(i);
	   		//if bomb or spawn aren't on fire, fill armor bar
	   		if(tempSpr.getAmmo() != 0  && tempSpr.getArmor() == 0 && tempSpr.getAttachment() == null) {
	   			// A sprite with ammo, armor exactly 0 and no attachment is relit with armor equal
	   			// to its ammo. Targets put out at -1 never match.
	   			tempSpr.addArmor(tempSpr.getAmmo());
	   			//attach fire to them
	   			int anchorX = (tempSpr.getWidth()-images[flameImageIndex].getWidth()/2)/2;				
				// The flame's bottom meets the sprite's bottom. A 24-wide sprite and 16-wide flame
				// give x (24 - 8)/2 = 8.
				int anchorY = tempSpr.getHeight() - images[flameImageIndex].getHeight();
				tempSpr.attachSprite(images[flameImageIndex], anchorX, anchorY, 2);
	   		}
	 	}
    }
	    
	    	    
	   	    	            
  	//draw current level
	public final void paint(Graphics g) {    
    	//draw the scene
    	drawScene(g);
    	//draw nearby hostile's health    	
    	for(int i=0;i<sprites.size();i++) {
    		//get the hostile
        	Obstacle tempObs = (Obstacle)sprites.elementAt(i);
        	// Armor is read as a percent: width 24 and armor 50 fill 22*50/100 = 11 px.
        	if(tempObs.getArmor() > 0) {	
	        	//find their screen position and size    		        		    		
				int tempWidth = tempObs.getWidth();
				int tempX = tempObs.getX();
				int tempY = tempObs.getY()-8;
	
				//draw a style box
				g.setColor(0x000000);
				g.fillRect(tempX, tempY, tempWidth, 4);
				g.setColor(0xFF0000);
				//draw fill
				g.fillRect(tempX+1, tempY+1, (tempWidth-2)*tempObs.getArmor()/100, 2);
			}
		}
	    
	   //if the scream message is showing or the game is paused
    if(	(frameCount > lastScreamFrame && frameCount < lastScreamFrame+15) || pauseTimer > 0)
            drawMessage(g, messages, 1);	
        // The HUD and the phase screens are drawn last, over the health bars.
    	drawOverlay(g);
   
	}
	
	/**
	 * Below 10 seconds in play the timer flashes on two of every four frames, and the warning
	 * plays once.
	 */
	protected final void paintHud(Graphics g){
		//draw water tank        		    	        		 
		drawScore(g, player.getAmmo());
		
		//draw timer and time	        		    	
       	//if time is running out
		if((((int)clock.getMillis())/1000 >= 10) || frameCount%4 >= 2 || getPhase() != 109) {
			//show the time left   				   	
			drawTime(g);
		} else if (!warningPlayed) {
			playSound(warningSoundIndex);
   			warningPlayed = true;
    	}
	    
	
			// From state 109 on, the layers follow the player's world y relative to the backdrop.
			drawWorld(g,0,getPhase()<109?0:(((ActorSprite)player).getWorldY()-backdrop.getPosition()),unitColors[levelIndex]);
					
	}
	
	//reset game for everyone before play
	public final void reset() {
		// Ammo is lowered by 10000 and then raised by score, so a restart begins with the score as
		// water.
		gameOver = false;   	
    	sprites.removeAllElements();    	
    	((Sprite)player).setVisible(true);    	    	    	    	
   		player.attachSprite(null, 0, 0, 3);
		backdrop.setSpeed(unitColors[levelIndex]);
		
	    lastSpawnIndex = -1;			    
    	//remove all ammo
    	player.addAmmo(-10000);
    	//give the score as ammo
    	player.addAmmo(balance); 	

    }
    	
    //update bundle of strings to present in result screen
    public final void updateResultText() {
    	// On state 111 the text reads rewards[levelIndex + 1], so that entry must exist for
    	// every level that can be cleared.
    	scoreText = "" + balance;
    	//save a reference to the index of the level text to be shown
        rewardIndex = levelIndex;
	  	//if level has been completed
			if(getPhase() == 111){	
				//make the index point to the next level
				rewardIndex++;		                	    
	            //show completion message
	            this.setResultText(resultText[0] + " " + rewardFormat[0] + rewards[rewardIndex] + rewardFormat[1]);
	        //...otherwise, if level has been failed
	        } else {      		
	        	//show failure message
	            this.setResultText(resultText[1] + " " + rewardFormat[0] + rewards[rewardIndex] + rewardFormat[1]);
	        }    	
	}	
	
	public final void releaseImages() {
		// instructionTexts and controlTexts keep their arrays; only these fields are dropped. Calling
		// updateResultText afterwards throws NullPointerException.
		super.releaseImages();
		screamingMsg = null;
		resultText = null;
		instructionHelp = null;		
		controlHelp = null;
	}
}
