package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

// The cursor over the title's lists, one list a mode (mode 1 the entries, 2 the saves).
public final class MenuCursor {
    public int index;
    public int mode = 1;
    public int requested;
    Vector[] lists;
    private int parentIndex;

    public MenuCursor(Vector[] listsByMode) {
        lists = listsByMode;
    }

    public void move(int delta) {
        int n = lists[mode].size();
        // Wraps both ways, and the extra + n keeps a negative remainder in range: index 0, delta
        // -1, n 7 gives 6. An empty list throws ArithmeticException.
        index = ((index + delta) % n + n) % n;
    }

    // 2: the entry under the cursor is chosen; an entry flagged with a mode opens that list
    public int getAction() {
        int command = Keys.command;
        if (command == Canvas.FIRE || command == -6) {
            // Element 2 of an entry is the mode it opens, or 0 for none.
            int flag = ((Integer) ((Object[]) lists[mode].elementAt(index))[2]).intValue();
            if (flag == 0) {
                return 2;
            }
            parentIndex = index;
            mode = flag;
            index = 0;
            return 1;
        }
        // Cancel only leaves the saves list, and the cursor returns to the entry that opened it.
        if (command == -7 && mode == 2) {
            mode = 1;
            index = parentIndex;
            return 1;
        }
        return 0;
    }
}
