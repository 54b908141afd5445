/*
 * Drawing helpers: a filled arrow triangle, and an untransformed image region placed by its
 * top-left corner after the clip is reset to the full screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ShapeUtil {
    // dir: 1 points up, 2 points down; (x, y) is the tip
    public static void drawArrow(Graphics g, int x, int y, int w, int h, int dir) {
        // Any dir other than 1 puts the base above the tip.
        int baseY = dir == 1 ? y + h : y - h;
        g.fillTriangle(x, y, x - w, baseY, x + w, baseY);
    }

    public static void drawRegion(Graphics g, Image image, int x, int y, int srcX, int srcY, int w, int h) {
        g.setClip(0, 0, 240, 320);
        g.drawRegion(image, srcX, srcY, w, h, 0, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
