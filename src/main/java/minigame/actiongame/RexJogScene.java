package minigame.actiongame;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import game.VGirlCanvas;

/** 
 * RexJog - stage with a horizontally scrolling track
 */
public final class RexJogScene extends StageBase {

	//additional indices of textures
	private int startImageIndex = 0, playerImageIndex=1;

	//blink time after touching an obstacle, index of the last spawned obstacle
	private int hitBonus = 10, lastObstacleIndex = -1;

	//strings for the help screens
	private String[] resultText = new String[2], resultTextArcade = new String[2],
					 instructionHelp = new String[2], controlHelp = new String[1];
						
	//ids of sounds
	private int screamSoundIndex=5, warningSoundIndex = 6;

	//constructor
	public RexJogScene(VGirlCanvas can, byte num) {
		// The help arrays below are shared by reference, not copied, so later writes to them show
		// on the help screens.
		super(can, num);
		//initialise the menu strings
		resultText[0] = can.getTextTable().translate("RexJog.resultText[0]");
		resultText[1] = can.getTextTable().translate("RexJog.resultText[1]");
		resultTextArcade[0] = can.getTextTable().translate("RexJog.resultTextArcade[0]");
		resultTextArcade[1] = can.getTextTable().translate("RexJog.resultTextArcade[1]");
		instructionHelp[0] = can.getTextTable().translate("RexJog.instructionHelp[0]");
		instructionHelp[1] = can.getTextTable().translate("RexJog.instructionHelp[1]");
		controlHelp[0] = can.getTextTable().translate("RexJog.controlHelp[0]");
		//set them as the help screens' text
		this.instructionTexts = instructionHelp;
		this.controlTexts = controlHelp;
	}
	
	
	//initialise the level
	public final void startStage(byte num) {

		//set the level index and initialise data
		setLevel(num);
    	//create the background 
        backdrop = new ScrollBackdrop(
        					new Image[][] {{images[startImageIndex]}}, 0, 0, 176, 208,
        					this, unitColors[levelIndex], 0xffffff, (byte)1, 0, 0,
        					images[startImageIndex].getWidth(), images[startImageIndex].getHeight());
        	// The background sits topMargin lower, the same offset added to the player's spawn and
        	// bounds.
        	backdrop.setImageOrigin(0, topMargin);
        //create the player        					
        createPlayer();				        
	}

	public final void loadSounds() {

    //load level-specific sound effects        		
  		loadSound(screamSoundIndex, 1, "audio/midi");  		
  		loadSound(warningSoundIndex, 1, "audio/midi");
	}


	//create the player
	private void createPlayer() {
	
		//player is animated sprite
		player = new MovingSprite(images[playerImageIndex], 
						spawnData[levelIndex][0], spawnData[levelIndex][1] + topMargin,
						spawnData[levelIndex][2], spawnData[levelIndex][3], 4, 1, 0, 2);
		// Bounds come from spawnData entries 4 to 7, with y shifted by topMargin like the spawn
		// point.
		player.setBounds(spawnData[levelIndex][4], 
						spawnData[levelIndex][5] + topMargin,
						spawnData[levelIndex][6], spawnData[levelIndex][7]);
		// The player's collision box is the right half of the bottom fifth. A 32x40 frame gives
		// offset 16,32 and size 16x8. Obstacles use the left half.
		player.setCollisionRect(player.getWidth()/2, (player.getHeight()*4)/5, 
								    player.getWidth()/2, player.getHeight()/5);
		player.setFrameSequence(1, 0, 3);								    
	}

	//update the level state
    public final void update() {
    				        			
		//increment frame counter
    	frameCount++;  		    	                            		
        
        //check state of the track   
    	byte tempCue = 0;        		
    	//if the game is in play...
    	if(getPhase() == 109) {
    		//...end the level once it has failed
    		if((tempCue = evaluateState(player)) == 114)
    			setPhase((byte) 114);
    	}

    	//if user wants to move player up...
    	if(VGirlCanvas.isUpHeld()) {
    		//move player up
    		if(!player.moveUp()) {
    			// Only a successful step changes the animation side; a refused upward step is
    			// answered with a downward one.
    			player.moveDown();
    		} else {    		
    			//set the animation
    			player.setSide(player.getSide()-1);
    		}
    	//...otherwise, if user wants to move player down
    	} else if(VGirlCanvas.isDownHeld()) {
    		//move player down
    		if(!player.moveDown()) {
    			// Same rule as above, mirrored.
    			player.moveUp();
    		} else {    		
    			//set the animation
    			player.setSide(player.getSide()+1);
    		}
    	}
    				
		//make the background scroll horizontally in tandem with the player		
		backdrop.moveX(player.getVelocityX());						
				

		// The backdrop has already scrolled by the velocity read before this tick and move.
		player.advanceTick();
		//move the player at set rate
	    player.moveRight();	
	//iterate through the hostiles to check for removal
	for(int i=0;i<sprites.size();i++) {

	    	//get the hostile
	    	Obstacle temp = (Obstacle)sprites.elementAt(i);
	    	
	    	//update the monster
	    	temp.update();

			//skip hostiles of kind 70
			if(((ActorSprite)temp).getKind() != 70) {
				//if the hostile touches the player and game is in play...
				if(player != null && ((Sprite)player).collidesWith(temp, false) && getPhase() == 109) {
				
			 		//...unless the hostile is of kind 10
			 		if(((ActorSprite)temp).getKind() != 10){
			 			// A hit adds the obstacle's ammo to the player's armor, removes the
			 			// obstacle and blinks the player for hitBonus frames. The i-- keeps the
			 			// next obstacle from being skipped.
			 			playSound(screamSoundIndex);
						//...add the hostile's value to the player's armor
				 		player.addArmor(((ActorSprite)temp).getAmmo());
				 	
				 		//remove the hostile from the track
				   	  	sprites.removeElementAt(i--);
				   	  	//make the player blink
				   	  	((ActorSprite)player).setBlink(hitBonus);
			   	  	}
			 	//...otherwise,
			 	} else {
			 		//check if the hostile is off-screen, and remove it if it is
			 		if(!backdrop.overlapsClip(temp)) {		 			
			 			
				   	  		// The i-- keeps the loop on the element that shifts into this slot. A
				   	  		// kind-10 obstacle touching the player in play is neither counted nor
				   	  		// removed, and kind 70 is never removed by this loop.
				   	  		sprites.removeElementAt(i--);
				   							 	
						}
			 	}
			}
			//set the last index that was used
			if(lastObstacleIndex < temp.getSpawnIndex())
				lastObstacleIndex = temp.getSpawnIndex();
    	}	    	 	
    	
    	//if there is layout data and the game is in play...
    	if(layoutData != null && getPhase() == 109) {
    	    	// Layout entries spawn in index order from lastObstacleIndex + 1, and the loop
    	    	// stops at the first entry not yet in view, so entries must be sorted by when they
    	    	// scroll in. The width slot is a per-frame x drift. For example, x 100, position
    	    	// -40, frame 10 and width 2 give 100 - 40 + 20 = 80. Speed 3 then moves the spawn
    	    	// back by 24, to 56. The y term lines the obstacle's bottom up with the player
    	    	// image's bottom: heights 40 and 16 add 24.
    	    	int tempIndex = 0;
    		//add hostiles to the sprite vector
    		for(tempIndex = lastObstacleIndex+1; tempIndex < layoutData[levelIndex].length; tempIndex++) {
    			//if the hostile will be visible when it's created...
    			if(backdrop.isInView(layoutData[levelIndex][tempIndex][xIndex]+ backdrop.getPosition() + frameCount*layoutData[levelIndex][tempIndex][widthIndex], 
    								 layoutData[levelIndex][tempIndex][yIndex] + frameCount*layoutData[levelIndex][tempIndex][heightIndex])) {
	    				//create the instance
		    			Obstacle temp = spawnFromLayout(layoutData[levelIndex][tempIndex][xIndex]+ backdrop.getPosition() + frameCount*layoutData[levelIndex][tempIndex][widthIndex]+ -layoutData[levelIndex][tempIndex][speedIndex]*8,
		    							layoutData[levelIndex][tempIndex][yIndex] + (images[playerImageIndex].getHeight() - 
		    							images[layoutData[levelIndex][tempIndex][kindIndex]].getHeight()) + topMargin,
		    							layoutData[levelIndex][tempIndex][kindIndex], layoutData, tempIndex, layoutData[levelIndex][tempIndex][speedIndex],
		    							layoutData[levelIndex][tempIndex][flagIndex]);
		    			//set the bounding box
		    			temp.setCollisionRect(0, (temp.getHeight()*4)/5, 
												 temp.getWidth()/2, temp.getHeight()/5);

						temp.setFrameSequence(1, 0, 3);
		    	//...otherwise, if the hostile is off-screen...
		    	} else {
		    		//exit as soon as the next hostile is off-screen
			    		break;
		    	}
	    	}  
		}                    		
			       		    	    	                                		    				 	
    	//if level hasnt been cleared, check whether the player has completed the track
    	if(getPhase() == 109 &&
    			Math.abs(backdrop.getScrollX()) > Math.abs(backdrop.getTarget())) {
	    	//...in which case, level has been cleared

    		Obstacle temp = (Obstacle)((ActorSprite)player).pushChild(null);
    		// Exceptions from removing the detached sprite are dropped so the state change below
    		// still runs. The check compares magnitudes of getScrollX and getTarget, so the scroll's
    		// sign does not matter.
    		try {
    			sprites.removeElement(temp);
    		} catch(Exception e) {}
    		// 113 marks the level cleared; failure uses 114.
    		setPhase((byte) 113);
    	}

    }    
    	
    //reset the level
    public final void reset() {
    	//remove hostiles and reset effect
		sprites.removeAllElements();		
		((ActorSprite)player).pushChild(null);
		((ActorSprite)player).setVelocity(spawnData[levelIndex][2], spawnData[levelIndex][3]);
		// -1 makes spawning start again at layout entry 0.
		lastObstacleIndex = -1;
		backdrop.setSpeed(unitColors[levelIndex]);   		
    }

    
    //draw level to the canvas
    public final void paint(Graphics g) {
    	//draw the scene
    	drawScene(g);

    	// The HUD is drawn last so it lands over the scene.
    	drawOverlay(g);	          	
    }

	protected final void paintHud(Graphics g) {
		//draw armor meter or flash when low
		if(player.getArmor() > 25 || player.getArmor() <= 0 || frameCount%4 >= 2) {
			// With armor from 1 to 25 the meter shows on two of every four frames; above 25 or at
			// 0 and below it always shows.
			drawArmor(g, player.getArmor());
		} else if (!warningPlayed) {
			playSound(warningSoundIndex);
			// Nothing in this class clears warningPlayed, so the warning plays once while it stays
			// set.
			warningPlayed = true;
		}

	  	// From state 109 on, the layers follow the player's world x relative to the backdrop;
	  	// before that the offset is 0.
	  	drawWorld(g,0,getPhase()>=109?(((ActorSprite)player).getWorldX()-backdrop.getPosition()):0,unitColors[levelIndex]);
				
	}


	//update bundle of strings to present in result screen
	public final void updateResultText() {	       		
    	//save a reference to the index of the level text to be shown
        rewardIndex = levelIndex;
	  	//if level has been completed
			if(getPhase() == 111){	
				//make the index point to the next level
				rewardIndex++;		                	    
	            //show completion message
	  			if(VGirlCanvas.getInstance().isArcadeMode())this.setResultText(resultTextArcade[0]);
	            else this.setResultText(resultText[0] + " " + rewardFormat[0] + rewards[rewardIndex] + rewardFormat[1]);
	        //...otherwise, if level has been failed
	        } else {      		
	        	//show failure message
	  			if(VGirlCanvas.getInstance().isArcadeMode())this.setResultText(resultTextArcade[1]);
                else this.setResultText(resultText[1] + " " + rewardFormat[0] + rewards[rewardIndex] + rewardFormat[1]);
	        }    	
	}
}
