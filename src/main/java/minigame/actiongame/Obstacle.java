package minigame.actiongame;

import javax.microedition.lcdui.Image;

/** 
 * Obstacle - action game entity spawned from the level data
 */
public class Obstacle extends ActorSprite {
	//the index of the data used to spawn this monster
	private int spawnIndex=-1;
	//the value it holds
	private int value;

	//constructor accepts procedural parameters specified in the level array
	public Obstacle(Image img, int worldX, int worldY, int w, int h, int repeats, int frameDelta, int velX, int velY, int index, int kind, int ammo) {
		//defer creation to constructor of base-class
		super(img, worldX, worldY, w, h, repeats, frameDelta, velX, velY, kind);
		//set ammo value
		addAmmo(ammo);
		//save spawn index
		spawnIndex = index;
	}

	//return the data index that was used to create this spawn
	public final int getSpawnIndex() {
		// RexJogScene raises lastObstacleIndex to this so spawning resumes after it.
		return spawnIndex;
	}

	//set the value the sprite holds
	public final void setValue(int num) {
		value = num;
	}

	//get the value the sprite holds
	public final int getValue() {
		return value;
	}


	//update the spawns state
    public void update() {
    	//increment spawns's lifetime
    	tick++;
             	
		//kinds 70-79 don't move
    	if(kind/10*10 != 70) {
	    	//kinds 20-29 and 40-49 move vertically...
	    	if(kind/10*10 == 20 || kind/10*10 == 40) {
	    		// kind/10*10 drops the units digit: kind 42 gives 40 and sub-kind 2, so it moves
	    		// on both axes. Tens such as 10 or 60 do not move but are still snapped. Kinds
	    		// 70-79 also skip the snap and only animate.
	    		worldY += velocityY;
	    		//...and sub-kinds 1 and 2 also horizontally
				if(kind%10 == 1 || kind%10 == 2) {
	    			
	    			worldX += velocityX;
	    		}
	    	//kinds 30-39 and 50-59 move horizontally, sub-kinds 3 and 4 also vertically
		    }else if(kind/10*10 == 30 || kind/10*10 == 50) {
	    		
		    	worldX += velocityX;
		    	if(kind%10 == 3 || kind%10 == 4) {
	    			worldY += velocityY;	    			
	    		}
		    }
		    
	    	//set its x-y coords equal to those of its world-coords        	
			snapToWorld();
    	}    	        	
        //scroll frame of animation if there is one                   		
   		animate();
    }

}
