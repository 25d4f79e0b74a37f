/*
 * Player sprite with armor clamped to 0..100, ammo floored at 0, hit and miss counters, and
 * optional rectangular bounds. Each move method shifts the world position by the absolute
 * velocity, snaps the sprite to it and reports whether the sprite is still inside the bounds.
 * Callers undo the step when the result is false.
 */
package minigame.actiongame;

import javax.microedition.lcdui.Image;

public final class MovingSprite extends ActorSprite {
	private int boundX;
	private int boundY;
	private int boundWidth;
	private int boundHeight;
	private int hits;
	private int misses;

	public MovingSprite(Image image, int x, int y, int frameWidth, int frameHeight, int sequenceLength, int kind, int id, int transform
			) {
		super(image, x, y, frameWidth, frameHeight, sequenceLength, kind, id, 0, transform);
		// Armor starts at 100, the top of the range addArmor allows.
		super.armor = 100;
	}

	public final int getHits() {
		return hits;
	}

	public final int getMisses() {
		return misses;
	}

	public final void addHit() {
		++ hits;
	}

	public final void addMiss() {
		++ misses;
	}

	public final void setBounds(int x, int y, int width, int height) {
		boundX = x;
		boundY = y;
		boundWidth = width;
		boundHeight = height;
	}

	public final boolean moveLeft() {
		// The velocity's sign is ignored and the method sets the direction, so after a false
		// return the caller steps back the opposite way.
		worldX -= Math.abs(velocityX);
		snapToWorld();
		return checkBounds();
	}

	public final boolean moveRight() {
		worldX += Math.abs(velocityX);
		snapToWorld();
		return checkBounds();
	}

	public final boolean moveDown() {
		worldY += Math.abs(velocityY);
		snapToWorld();
		return checkBounds();
	}

	public final boolean moveUp() {
		worldY -= Math.abs(velocityY);
		snapToWorld();
		return checkBounds();
	}

	public final void accelerate(int inc) {
		velocityY += inc;
		// velocityY is capped at offsetX in magnitude; when the cap is exceeded, velocityY is set
		// to offsetX itself, sign included.
		if (Math.abs(velocityY) > Math.abs(offsetX)) {
			velocityY = offsetX;
		}
	}

	public final void decelerate(int inc) {
		velocityY += inc;
		// Any positive result, or one smaller in magnitude than offsetY, is replaced by offsetY.
		if (Math.abs(velocityY) < Math.abs(offsetY) || velocityY > 0) {
			velocityY = offsetY;
		}
	}

	public final int getVelocityY() {
		return velocityY;
	}

	public final void addArmor(int inc) {
		super.addArmor(inc);
		if (super.armor < 0) {
			super.armor = 0;
		}
		if (super.armor > 100) {
			super.armor = 100;
		}
	}

	public final void setLimit(int limit) {
		// Stores the value in ammo directly, without the floor at 0 that addAmmo applies.
		super.ammo = limit;
	}

	public final void addAmmo(int inc) {
		super.addAmmo(inc);
		if (super.ammo < 0) {
			super.ammo = 0;
		}
	}

	public final void advanceTick() {
		tick ++;
		animate();
	}

	// true when no bounds are set or the sprite lies inside them
	private boolean checkBounds() {
		// Bounds count as unset only when width and height are both zero.
		if (boundWidth == 0 && boundHeight == 0) {
			return true;
		}
		// On a type 2 backdrop, the bounds shift with the scroll x.
		if (ScrollBackdrop.getCurrent().getType() == 2) {
			if (CollisionUtils.isNestedRect(boundX - ScrollBackdrop.getCurrent().getScrollX()
						, boundY
						, boundWidth
						, boundHeight
						, getX()
						, getY()
						, getWidth()
						, getHeight())) {
				return true;
			} else return false;
		} else if (CollisionUtils.isNestedRect(boundX
				,boundY
				,boundWidth
				, boundHeight
				,getX()
				,getY()
				,getWidth()
				,getHeight())) {
			return true;
		} else return false;
	}
	
}
