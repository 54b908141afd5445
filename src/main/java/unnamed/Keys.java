package unnamed;

import javax.microedition.lcdui.Canvas;

// The press waiting for the game loop. A select or cancel press goes to the menu poll
// (isPressed) when a screen polls for it; otherwise the loop hands it to handleKey.
public final class Keys {
    // the command of the press the poll took; MenuCursor acts on it
    public static int command;
    int code;
    private int pending;

    synchronized void press(int keyCode, int cmd) {
        code = keyCode;
        pending = cmd;
    }

    public synchronized boolean isPressed() {
        // Only a select (FIRE), -6 or -7 press counts for the poll. Any other press stays in code
        // for take().
        if (code == 0 || (pending != Canvas.FIRE && pending != -6 && pending != -7)) {
            return false;
        }
        command = pending;
        code = 0;
        return true;
    }

    /**
     * Hands the waiting code over once. A second call returns 0 until the next press.
     */
    synchronized int take() {
        int c = code;
        code = 0;
        return c;
    }
}
