package unnamed;

import static org.junit.Assert.*;
import static unnamed.Play.*;

import org.junit.Test;

public class EquipSkillTest {
    private static int count(int id) {
        return SpriteLibrary.findItem(id).count;
    }

    @Test
    public void equipReplacesAndUnequipReturnsToTheBag() throws Exception {
        newGameMenu();
        press(DOWN, DOWN, FIRE); // entry 2: equipment, slot 0 (weapon)
        assertEquals(4, state());
        // Paints the page once, so a drawing error fails the test.
        pixel(0, 0);
        press(SOFT1, DOWN, DOWN, DOWN, SOFT1); // the short sword, for any job
        assertEquals(18, hero(0).equipment[0]);
        // stat(6, 3) is the equipment's part of the attack, and the short sword gives 2.
        assertEquals(2, hero(0).stat(6, 3));
        assertEquals(0, count(18));
        assertEquals(1, count(11)); // the iron sword is back in the bag
        press(SOFT1, SOFT1); // "卸下装备"
        assertEquals(0, hero(0).equipment[0]);
        assertEquals(0, hero(0).stat(6, 3));
        assertEquals(1, count(18));
        press(DOWN, SOFT1, SOFT2, UP, RIGHT); // slot 1 and back; the next hero
        assertEquals(1, getInt(screen(), "heroIndex"));
        pixel(0, 0);
    }

    @Test
    public void equipRefusesAnotherJobOrAHigherLevel() throws Exception {
        newGameMenu();
        press(DOWN, DOWN, FIRE, SOFT1, DOWN, SOFT1); // the mage's staff
        assertEquals("\u804c\u4e1a\u9519\u8bef\uff0c\u65e0\u6cd5\u88c5\u5907", message());
        press(FIRE, DOWN, SOFT1); // the level 10 sword
        assertEquals("\u7b49\u7ea7\u4e0d\u8db3\uff0c\u65e0\u6cd5\u88c5\u5907", message());
        assertEquals(11, hero(0).equipment[0]);
        assertEquals(1, count(12));
        assertEquals(1, count(13));
    }

    @Test
    public void skillUpgradePaysAndRefuses() throws Exception {
        newGameMenu();
        press(DOWN, DOWN, DOWN, FIRE); // entry 3
        pixel(0, 0);
        press(SOFT1); // the first hero's skill
        pixel(0, 0); // current and next level, the cost
        press(SOFT1);
        // The skill rose one level, 101 to 102, and cost 100 of the 120 gold.
        assertEquals(102, hero(0).skills[0]);
        assertEquals(20, world().gold);
        press(SOFT1, SOFT1); // the next level needs level 6
        assertEquals("\u7b49\u7ea7\u4e0d\u8db3\uff01\\n\u9700\u89816\u7ea7", message());
        // The escaped \n in the message splits it, so the box holds two lines.
        assertEquals(2, getInt(get(world().dialog, "panel"), "lineCount"));
        press(FIRE, SOFT2, RIGHT, SOFT1, SOFT1); // the second hero's skill is at its max
        assertEquals("\u5df2\u8fbe\u5230\u6700\u9ad8\u7b49\u7ea7\uff01", message());
        press(FIRE, SOFT2, RIGHT, SOFT1, SOFT1); // the third's costs 150
        assertEquals("\u91d1\u94b1\u4e0d\u8db3\uff01", message());
        // Refusals change neither the skill nor the gold.
        assertEquals(301, hero(2).skills[0]);
        assertEquals(20, world().gold);
    }
}
