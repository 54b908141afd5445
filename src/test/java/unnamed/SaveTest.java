/*
 * Checks that a save written from the in-game menu survives quitting, and that continuing from the
 * title restores it. The first test sets a dead hero and a story flag before saving, then spends
 * gold and an item after it. The restored values therefore show that they came from the save, not
 * from the running game.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Play.*;

import org.junit.Test;

public class SaveTest {
    @Test
    public void aSaveOutlastsTheGameAndContinueRestoresIt() throws Exception {
        newGameMenu();
        hero(2).dead = true;
        host.progress.data[0] = 7;
        press(DOWN, DOWN, DOWN, DOWN, FIRE); // entry 4: save slots
        assertEquals(6, state());
        // UP from the first slot wraps to the last, and the two DOWNs wrap on to the first and
        // then the second, the one at labels[1].
        press(UP, DOWN, DOWN, SOFT1); // wraps, then slot 2
        assertEquals("\u5b58\u6863\u6210\u529f", message());
        assertEquals("\u5b58\u6863" + "2 Lv3 120\u91d1", world().labels[1]);
        pixel(0, 0);
        press(FIRE, SOFT2, UP, FIRE, SOFT1, SOFT1); // spend gold on a skill
        press(SOFT2, UP, UP, FIRE, SOFT1, SOFT1); // use an item
        assertEquals(20, world().gold);
        assertEquals(4, SpriteLibrary.findItem(1).count);
        host.quit();
        // false keeps the record stores, so the save written above is still there.
        start(false);
        StartMenu title = (StartMenu) screen();
        assertEquals("\u5b58\u6863" + "2 Lv3 120\u91d1", ((Object[]) ((java.util.Vector) get(title, "menuLabels")).elementAt(1))[0]);
        press(RIGHT, FIRE); // "2": continue, the list of saves
        assertEquals(2, ((MenuCursor) get(title, "menuCursor")).mode);
        pixel(0, 0);
        press(RIGHT, FIRE);
        assertTrue(screen() instanceof FieldScreen);
        assertEquals(120, world().gold);
        assertEquals(20, world().gems);
        assertEquals(5, SpriteLibrary.findItem(1).count);
        assertEquals(101, hero(0).skills[0]);
        // HP and max HP with equipment come back as saved, after the item used since.
        assertEquals(150, hero(0).stat(3, 0));
        assertEquals(220, hero(0).stat(2, 3));
        assertEquals(11, hero(0).equipment[0]);
        assertTrue(hero(2).dead);
        assertEquals(7, host.progress.data[0]);
    }

    @Test
    public void anEmptySlotSaysSoAndCancelGoesBack() throws Exception {
        start(true);
        // RIGHT moves to "2", the first FIRE opens the list of saves (mode 2), and the second FIRE
        // picks an empty slot.
        press(RIGHT, FIRE, FIRE);
        assertEquals(GameUtil.messages[25], message());
        assertTrue(screen() instanceof StartMenu);
        MenuCursor cursor = (MenuCursor) get(screen(), "menuCursor");
        press(FIRE); // closes the box only
        assertEquals(2, cursor.mode);
        // SOFT2 is -7, so getAction leaves mode 2 and puts the cursor back on parentIndex, entry
        // 1.
        press(SOFT2);
        assertEquals(1, cursor.mode);
        assertEquals(1, cursor.index);
    }
}
