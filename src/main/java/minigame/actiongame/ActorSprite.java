package minigame.actiongame;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Sprite with world coordinates, velocity, armor and ammo, a looping animation over raw frames,
 * blinking, carried children and one attached sprite. The screen position comes from the world
 * position through the current ScrollBackdrop (snapToWorld).
 */
public abstract class ActorSprite extends Sprite {
	protected int worldX;
	protected int worldY;
	protected int velocityX;
	protected int velocityY;
	// MovingSprite: cap and floor of velocityY
	protected int offsetX;
	protected int offsetY;
	protected int armor;
	protected int ammo;
	// movement kind, see Obstacle.update
	protected int kind;
	protected int tick;

	private int type;
	private int side;
	private int blink;

	private boolean animating;
	private int first;
	private int last;
	private int ticksPerFrame;
	private int animCounter;

	private Vector children = new Vector();
	private int lastWorldX;
	private int lastWorldY;

	private Sprite attachment;
	private int attachX;
	private int attachY;

	private int collisionX;
	private int collisionY;
	private int collisionW;
	private int collisionH;

	public ActorSprite(Image img, int worldX, int worldY, int velocityX, int velocityY, int frameCols, int frameRows, int type, int kind, int side) {
		super(img, img.getWidth() / frameCols, img.getHeight() / frameRows);
		this.worldX = worldX;
		this.worldY = worldY;
		this.velocityX = velocityX;
		this.velocityY = velocityY;
		this.type = type;
		this.kind = kind;
		this.side = side;
		armor = 0;
		ammo = 0;
		setCollisionRect(0, 0, getWidth(), getHeight());
		snapToWorld();
	}

	public final int getWorldX() {
		return worldX;
	}

	public final int getWorldY() {
		return worldY;
	}

	/** Sets the world position without snapping; call snapToWorld after. */
	public final void setWorldPos(int x, int y) {
		worldX = x;
		worldY = y;
	}

	public final void snapToWorld() {
		if (ScrollBackdrop.getCurrent() == null) {
			setPosition(worldX, worldY);
		} else {
			setPosition(ScrollBackdrop.toLocalX(worldX), ScrollBackdrop.toLocalY(worldY));
		}
	}

	public int getVelocityX() {
		return velocityX;
	}

	public int getVelocityY() {
		return velocityY;
	}

	public final void setVelocity(int vx, int vy) {
		velocityX = vx;
		velocityY = vy;
	}

	public final void resetVelocityY() {
		velocityY = 0;
	}

	public final void setOffset(int a, int b) {
		offsetX = a;
		offsetY = b;
	}

	/**
	 * Counts down the blink, advances the looping animation one raw frame every ticksPerFrame
	 * calls, and the attachment by one frame.
	 */
	public final void animate() {
		if (blink > 0) {
			--blink;
		}
		if (animating && ++animCounter >= ticksPerFrame) {
			animCounter = 0;
			int f = getFrame() + 1;
			if (f > last || f < first) {
				f = first;
			}
			setFrame(f);
		}
		if (attachment != null) {
			attachment.nextFrame();
		}
	}

	/** Loops over raw frames first..last (clamped to the image's frames). */
	public final void setFrameSequence(int ticksPerFrame, int first, int last) {
		this.ticksPerFrame = ticksPerFrame;
		this.first = Math.min(first, getRawFrameCount() - 1);
		this.last = Math.min(last, getRawFrameCount() - 1);
		animCounter = 0;
		animating = true;
		setFrame(this.first);
	}

	public final void setStopFrame(int f) {
		animating = false;
		setFrame(f);
	}

	public final boolean isAnimating() {
		return animating;
	}

	/** Lane, also the draw layer 0..4. */
	public final int getSide() {
		return side;
	}

	public final void setSide(int s) {
		side = s;
	}

	public int getArmor() {
		return armor;
	}

	public void addArmor(int inc) {
		armor += inc;
	}

	public int getAmmo() {
		return ammo;
	}

	public void addAmmo(int inc) {
		ammo += inc;
	}

	public final int getKind() {
		return kind;
	}

	public final void setKind(int k) {
		kind = k;
	}

	public final int getType() {
		return type;
	}

	/** Ticks of blinking; odd values are not drawn. */
	public final void setBlink(int n) {
		blink = n;
	}

	public final int getBlink() {
		return blink;
	}

	/** Replaces all children with c (null clears them) and returns the previous current child. */
	public final ActorSprite pushChild(ActorSprite c) {
		ActorSprite prev = getCurrentChild();
		children.removeAllElements();
		if (c != null) {
			addChild(c, 1);
		}
		return prev;
	}

	/** Adds c if it is not a child yet and fewer than max children are held. */
	public final void addChild(ActorSprite c, int max) {
		if (children.contains(c) || children.size() >= max) {
			return;
		}
		if (children.size() == 0) {
			lastWorldX = worldX;
			lastWorldY = worldY;
		}
		children.addElement(c);
	}

	public final ActorSprite getChild(int i) {
		return (ActorSprite)children.elementAt(i);
	}

	public final int countChildren() {
		return children.size();
	}

	public final boolean hasChildren() {
		return children.size() > 0;
	}

	public final ActorSprite getCurrentChild() {
		return children.size() == 0 ? null : (ActorSprite)children.lastElement();
	}

	/** Moves every child by this sprite's world movement since the last call. */
	public final void moveChildren() {
		int dx = worldX - lastWorldX;
		int dy = worldY - lastWorldY;
		lastWorldX = worldX;
		lastWorldY = worldY;
		for (int i = 0; i < children.size(); ++i) {
			ActorSprite c = (ActorSprite)children.elementAt(i);
			c.worldX += dx;
			c.worldY += dy;
			c.snapToWorld();
		}
	}

	/** Attaches a sprite of frameCols frames at an offset from this one; null removes it. */
	public final void attachSprite(Image img, int dx, int dy, int frameCols) {
		if (img == null) {
			attachment = null;
			return;
		}
		attachment = new Sprite(img, img.getWidth() / frameCols, img.getHeight());
		attachX = dx;
		attachY = dy;
		attachment.setPosition(getX() + dx, getY() + dy);
	}

	public final Sprite getAttachment() {
		return attachment;
	}

	/** Draws this sprite, its attachment and its children, unless hidden or blinked off. */
	public final void paintAll(Graphics g) {
		if (!isVisible() || blink % 2 == 1) {
			return;
		}
		paint(g);
		if (attachment != null) {
			attachment.setPosition(getX() + attachX, getY() + attachY);
			attachment.paint(g);
		}
		for (int i = 0; i < children.size(); ++i) {
			((ActorSprite)children.elementAt(i)).paintAll(g);
		}
	}

	/** Reuses this sprite for a new effect. */
	public final void resetSprite(Image img, int x, int y, int vx, int vy, int cols, int type, int kind) {
		setImage(img, img.getWidth() / cols, img.getHeight());
		worldX = x;
		worldY = y;
		velocityX = vx;
		velocityY = vy;
		this.type = type;
		this.kind = kind;
		tick = 0;
		blink = 0;
		animating = false;
		animCounter = 0;
		setFrame(0);
		setVisible(true);
		setCollisionRect(0, 0, getWidth(), getHeight());
		snapToWorld();
	}

	public final void setCollisionRect(int x, int y, int w, int h) {
		collisionX = x;
		collisionY = y;
		collisionW = w;
		collisionH = h;
		defineCollisionRectangle(x, y, w, h);
	}

	public final int getCollisionX() {
		return collisionX;
	}

	public final int getCollisionY() {
		return collisionY;
	}

	public final int getCollisionW() {
		return collisionW;
	}

	public final int getCollisionH() {
		return collisionH;
	}
}
