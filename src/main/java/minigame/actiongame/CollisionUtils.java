/*
 * Geometry tests on axis-aligned collision boxes, with no state of their own. The sprite methods
 * build each box as the sprite's position plus its collision offset, sized by its collision width
 * and height, and pass the numbers to an int-rectangle test. Besides full overlap and nesting, two
 * tests look only at a single corner of the first box. A box that overlaps from the other side is
 * not reported by those.
 */
package minigame.actiongame;

/**
 * 工具类，提供碰撞检测功能
 */
public final class CollisionUtils {

    /**
     * 判断两个精灵是否嵌套
     */
    public static boolean isNested(ActorSprite sprite1, ActorSprite sprite2) {
        // The box is the sprite's x and y shifted by its collision offset; the other sprite
        // methods build their boxes the same way.
        int x1 = sprite1.getX() + sprite1.getCollisionX();
        int y1 = sprite1.getY() + sprite1.getCollisionY();
        int w1 = sprite1.getCollisionW();
        int h1 = sprite1.getCollisionH();
        int x2 = sprite2.getX() + sprite2.getCollisionX();
        int y2 = sprite2.getY() + sprite2.getCollisionY();
        int w2 = sprite2.getCollisionW();
        int h2 = sprite2.getCollisionH();
        return isNestedRect(x1, y1, w1, h1, x2, y2, w2, h2);
    }

    /**
     * 检查两个矩形是否有一个嵌套在另一个中
     */
    public static boolean isNestedRect(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        // Edges are inclusive, so equal rectangles count as nested: (0,0,10,10) against
        // (0,0,10,10) returns true here. Partial overlap such as (5,0,10,10) fails, since 15 > 10.
        if (x1 >= x2 && y1 >= y2 && x1 + w1 <= x2 + w2 && y1 + h1 <= y2 + h2) {
            return true; // 第一个嵌套在第二个中
        } else if (x2 >= x1 && y2 >= y1 && x2 + w2 <= x1 + w1 && y2 + h2 <= y1 + h1) {
            return true; // 第二个嵌套在第一个中
        }
        return false; // 没有嵌套
    }

    /**
     * 检查两个矩形是否相交
     */
    public static boolean intersectsRect(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        // The tests are strict, so rectangles that only touch do not intersect; (0,0,10,10) and
        // (10,0,5,5) give false. Equal, enclosing and crossing rectangles do.
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }

    /**
     * 检查第一个精灵碰撞框的右下角是否在第二个精灵碰撞框内
     */
    public static boolean intersects(ActorSprite sprite1, ActorSprite sprite2) {
        // Only the first box's bottom-right corner (x+w, y+h) is tested, so contact on the first
        // box's left or top side is missed.
        return overlapsInterior(sprite1.getX() + sprite1.getCollisionX(), sprite1.getY() + sprite1.getCollisionY(),
                sprite1.getCollisionW(), sprite1.getCollisionH(), sprite2.getX() + sprite2.getCollisionX(),
                sprite2.getY() + sprite2.getCollisionY(), sprite2.getCollisionW(), sprite2.getCollisionH());
    }

    /**
     * 检查第一个矩形的右下角是否严格位于第二个矩形内
     */
    private static boolean overlapsInterior(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        // Strict comparisons leave the border out. Corner (10,10) against (0,0,10,10) fails
        // because 10 < 10 is false, while box (0,0,5,5) passes with corner (5,5).
        if (x1 + w1 > x2 && y1 + h1 > y2 && x1 + w1 < x2 + w2 && y1 + h1 < y2 + h2) {
            return true;
        }
        return false;
    }

    /**
     * 检查第一个精灵碰撞框的左下角是否在第二个精灵碰撞框内
     */
    public static boolean overlapsSprites(ActorSprite sprite1, ActorSprite sprite2) {
        // The first box's width is not passed, since only its left edge and bottom y are needed.
        return cornerInRect(sprite1.getX() + sprite1.getCollisionX(), sprite1.getY()
                + sprite1.getCollisionY(), sprite1.getCollisionH(), sprite2.getX() + sprite2.getCollisionX(),
                sprite2.getY() + sprite2.getCollisionY(), sprite2.getCollisionW(), sprite2.getCollisionH());
    }

    /**
     * 检测第一个矩形的左下角是否在另一个矩形内
     */
    private static boolean cornerInRect(int x1, int y1, int h1, int x2, int y2, int w2, int h2) {
        // The corner tested is (x1, y1+h1). Every comparison is strict, so a corner lying on the
        // second box's border counts as outside.
        if (x1 > x2 && y1 + h1 > y2 && x1 < x2 + w2 && y1 + h1 < y2 + h2) {
            // 左下角在矩形2内部
            return true;
        }
        return false;
    }
}
