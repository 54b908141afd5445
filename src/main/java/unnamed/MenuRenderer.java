/*
 * Draws a menu page: the back image, then either the Paintable's own menu or the cursor's current
 * list stacked upward from the set position, with the cursor's row highlighted.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuRenderer {
    private Paintable paintable;
    private Image back;
    private MenuCursor cursor;
    private int x, y;

    public MenuRenderer(Paintable paintable) {
        this.paintable = paintable;
    }

    public void init(Image back, Image menuImage, MenuCursor cursor, boolean custom) {
        this.back = back;
        this.cursor = cursor;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    // the back image, then the paintable's menu, or the cursor's list with its last row ending at y
    public void render(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.drawImage(back, 0, 0, 20);
        if (paintable.drawMenu(g)) {
            return;
        }
        Vector rows = cursor.lists[cursor.mode];
        int h = Layout.lineHeight + 4;
        for (int i = 0; i < rows.size(); i++) {
            Object row = rows.elementAt(i);
            // The last row starts one row height above y: with 3 rows, h = 20 and y = 300 they
            // start at 240, 260 and 280.
            int ry = y - (rows.size() - i) * h;
            if (paintable.drawOverlay(g, row, x, ry)) {
                continue;
            }
            g.setColor(i == cursor.index ? GameUtil.highlightColor : 0xffffff);
            // List text is centred on column 120; the set x reaches only drawOverlay.
            BaseScreen.drawString(g, (String) ((Object[]) row)[0], 120, ry, Graphics.TOP | Graphics.HCENTER);
        }
    }
}
