package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Paintable {
    // false: the renderer draws the cursor's list itself
    boolean drawMenu(Graphics g);

    // true: the row is drawn by the paintable
    boolean drawOverlay(Graphics g, Object row, int x, int y);
}
