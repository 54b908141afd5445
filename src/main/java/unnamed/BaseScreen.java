/*
 * A stage of the game run by the host: enter when it becomes current, then update, handleKey and
 * drawScreen each frame, and leave before the next screen enters; text helpers measure and draw
 * with Layout.font.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class BaseScreen {
    public GameHost host;

    public abstract void enter();

    public abstract void leave();

    public abstract void update();

    public abstract void drawScreen(Graphics g);

    public abstract void handleKey(int key);

    // soft keys stay as they are, every other key becomes its game action
    public int toCommand(int key) {
        if (key == -6 || key == -7) {
            return key;
        }
        // getGameAction throws IllegalArgumentException for a code that is no key, and that
        // becomes 0.
        try {
            return host.getGameAction(key);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    public static int stringWidth(String s) {
        return Layout.font.stringWidth(s);
    }

    public static int stringWidth(char c) {
        return Layout.font.charWidth(c);
    }

    public static void drawString(Graphics g, String s, int x, int y, int anchor) {
        // Setting the font on each call keeps drawn text as wide as stringWidth measured it.
        g.setFont(Layout.font);
        g.drawString(s, x, y, anchor);
    }
}
