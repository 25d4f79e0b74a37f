package minigame.actiongame;

import javax.microedition.lcdui.Graphics;

import game.VGirlCanvas;

/**
 * Help in cafe (game type 2): the waiter moves freely, up and down between five lanes. Touching a
 * dish (value above 0) with empty hands picks it up; touching a customer (value 0) of the dish's
 * type serves it, a hit. A customer who leaves the screen unserved is a miss; spills and chairs
 * (value below 0) cost energy. Ends through evaluateState.
 *
 * Images: 0 cafe, 1 the waiter (2 frames). Layout rows: dishes, customers, spills.
 */
public final class ActionGame2 extends ArcadeScene {
	public ActionGame2(VGirlCanvas canvas, byte type) {
		super(canvas, type, "HelpInCafe", 2);
	}

	protected void play(int action) {
		steer(true, true);
	}

	protected boolean touched(Obstacle sp) {
		ActorSprite dish = player.getCurrentChild();
		if (sp.getAmmo() > 0) {
			if (dish != null) {
				return false;
			}
			// carried above the head, drawn and moved with the waiter
			player.pushChild(sp);
			sp.setWorldPos(player.getWorldX(), player.getWorldY() - sp.getHeight());
			sp.snapToWorld();
			playSound(7);
			return true;
		} else if (sp.getAmmo() == 0) {
			if (dish == null || dish.getType() != sp.getType()) {
				return false;
			}
			player.pushChild(null);
			player.addAmmo(dish.getAmmo());
			player.addHit();
			playSound(hitSound);
			return true;
		}
		return super.touched(sp);
	}

	protected void left(Obstacle sp) {
		if (sp.getAmmo() == 0) {
			player.addMiss();
		}
	}

	protected void paintHud(Graphics g) {
		super.paintHud(g);
		drawArmor(g, player.getArmor());
	}
}
