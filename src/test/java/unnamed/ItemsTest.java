package unnamed;

import static org.junit.Assert.*;
import static unnamed.Play.*;

import java.util.Vector;

import org.junit.Test;

public class ItemsTest {
    private static final String CANNOT_USE = "\u65e0\u6cd5\u4f7f\u7528\uff01";

    private static Vector list() throws Exception {
        return (Vector) get(screen(), "listItems");
    }

    private static int count(int id) {
        return SpriteLibrary.findItem(id).count;
    }

    @Test
    public void aHeroItemHealsAndARefusalShowsAMessageThatTheNextKeyOnlyCloses() throws Exception {
        newGameMenu();
        press(DOWN, FIRE); // entry 1: items
        assertEquals(3, state());
        assertEquals(5, list().size());
        pixel(0, 0);
        press(SOFT1, SOFT1); // item 1 on the first hero
        // Item 1 raised the first hero's stat(3, 0) to 200 and used one of five.
        assertEquals(200, hero(0).stat(3, 0));
        assertEquals(4, count(1));
        press(SOFT1, DOWN, SOFT1); // on the second: HP is full
        assertEquals(CANNOT_USE, message());
        // The box's panel is drawn over the page while the message is open.
        assertEquals(0x203060, pixel(14, 195)); // the box's panel
        assertEquals(4, count(1));
        press(SOFT1); // only closes the box
        assertNull(message());
        assertEquals(4, count(1));
        // The chosen item stays selected after the box closes.
        assertNotNull(get(screen(), "selectedItem"));
    }

    @Test
    public void refusalsAndRevive() throws Exception {
        newGameMenu();
        hero(1).dead = true;
        // A fallen hero needs both the flag and zero in stats[3][0], set by hand here.
        hero(1).stats[3][0] = 0;
        press(DOWN, FIRE);
        press(SOFT1, DOWN, SOFT1); // item 1 on the fallen second hero
        assertEquals(CANNOT_USE, message());
        press(SOFT2, SOFT2, DOWN, SOFT1, SOFT1); // item 2 (MP) on the first hero, MP full
        assertEquals(CANNOT_USE, message());
        press(SOFT2, SOFT2, DOWN, SOFT1, UP, SOFT1); // item 3 (HP and MP) on the third, both full
        assertEquals(CANNOT_USE, message());
        // A refused item keeps its count.
        assertEquals(2, count(3));
        press(SOFT2, SOFT2, DOWN, SOFT1, DOWN, SOFT1); // item 4 revives the second
        assertNull(message());
        assertFalse(hero(1).dead);
        assertEquals(60, hero(1).stat(3, 0));
        assertEquals(0, count(4));
    }

    @Test
    public void aPartyItemHealsEveryone() throws Exception {
        newGameMenu();
        hero(2).stats[3][0] = 10;
        press(DOWN, FIRE, DOWN, DOWN, DOWN, DOWN); // the list scrolls to item 5
        // The list shows four rows, so reaching the fifth scrolls it by one.
        assertEquals(1, getInt(screen(), "scrollOffset"));
        assertEquals(5, ((ItemEntry) list().elementAt(4)).id);
        press(SOFT1);
        assertEquals(0xffdc00, pixel(14, 124)); // the cursor mark on the third hero's portrait
        press(SOFT1);
        assertEquals(220, hero(0).stat(3, 0)); // up to the max, armour included
        assertEquals(110, hero(2).stat(3, 0));
        assertEquals(0, count(5));
        // An item spent to zero leaves the list, which goes from five entries to four.
        assertEquals(4, list().size());
    }

    @Test
    public void tabsShowConsumablesEquipmentAndKeyItems() throws Exception {
        newGameMenu();
        press(DOWN, FIRE, RIGHT);
        // Each RIGHT moves one tab: equipment starts at 12, key items at 31, then it wraps to
        // consumables at 1.
        assertEquals(12, ((ItemEntry) list().elementAt(0)).id);
        pixel(0, 0);
        press(RIGHT);
        assertEquals(31, ((ItemEntry) list().elementAt(0)).id);
        press(RIGHT);
        assertEquals(1, ((ItemEntry) list().elementAt(0)).id);
        press(SOFT2);
        assertEquals(0, state());
    }
}
