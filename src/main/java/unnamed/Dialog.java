/*
 * Queues message texts and shows the oldest in a scrolling panel; box.count mirrors the queue's
 * length so the host knows a box is open, and each close drops the shown text and loads the next.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// The message boxes over the screen, first opened first shown.
public final class Dialog {
    public static final class Box {
        // messages still open
        public int count;
    }

    public final Box box = new Box();
    private final Vector texts = new Vector();
    private final ScrollingText panel = new ScrollingText();

    public void open(String text) {
        texts.addElement(text);
        box.count = texts.size();
        // Only the first text is loaded at once; later ones wait for close.
        if (box.count == 1) {
            show();
        }
    }

    public void close() {
        texts.removeElementAt(0);
        box.count = texts.size();
        if (box.count > 0) {
            show();
        }
    }

    private void show() {
        // The text area sits 4 pixels inside the panel that draw fills.
        panel.setText((String) texts.elementAt(0), 14, 124, 212, 72, 0xffffff, 3);
    }

    public void draw(Graphics g) {
        GameUtil.fillPanel(g, 10, 120, 220, 80, GameUtil.panelColor);
        panel.drawText(g);
    }
}
