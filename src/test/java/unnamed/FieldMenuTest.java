/*
 * Drives the game from a fresh phone through a new game and the field's menu. It checks the
 * starting party, the main page's wrapping, the status pages, the volume page, the return to the
 * title and the exit. Each test calls start(true), so no state carries over from an earlier test.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Play.*;

import java.util.Vector;

import org.junit.Test;

public class FieldMenuTest {
    @Test
    public void newGameGivesTheStartingPartyOnTheField() throws Exception {
        start(true);
        press(FIRE); // "1": new game
        assertEquals(3, world().heroes.size());
        assertEquals(120, world().gold);
        assertEquals(20, world().gems);
        assertEquals(5, SpriteLibrary.findItem(1).count);
        assertEquals(101, hero(0).skills[0]);
        assertEquals(11, hero(0).equipment[0]);
        assertEquals(17, hero(0).stat(6, 0) + hero(0).stat(6, 3)); // attack 12 + the sword's 5
        assertTrue(screen() instanceof FieldScreen);
        assertEquals("liu", ((FieldScreen) screen()).leader.animationName);
        assertEquals(0xc85050, pixel(110, 130)); // the leader, /ani/liu.png
        assertEquals(1, host.session.track); // the field's music
    }

    @Test
    public void menuMainPageMovesAndReturnsToTheField() throws Exception {
        newGameMenu();
        assertTrue(screen() instanceof GameMenuScreen);
        assertEquals(0xc85050, pixel(10, 6)); // the first hero's portrait
        assertEquals(0x5050c8, pixel(10, 54)); // the second's
        press(UP);
        // UP from the first column wraps to 7. The two DOWNs below then go 7, 0, 1, so the column
        // wraps both ways over eight entries.
        assertEquals(7, getInt(screen(), "menuColumn"));
        press(DOWN, DOWN);
        assertEquals(1, getInt(screen(), "menuColumn"));
        press(SOFT2);
        assertTrue(screen() instanceof FieldScreen);
    }

    @Test
    public void statusShowsEachHerosSkills() throws Exception {
        newGameMenu();
        press(FIRE);
        assertEquals(2, state());
        // The colour is ignored; the call only paints the page once before its fields are read.
        pixel(0, 0);
        Vector list = (Vector) get(screen(), "listItems");
        assertEquals(101, ((ItemEntry) list.elementAt(0)).id);
        press(RIGHT);
        assertEquals(202, ((ItemEntry) list.elementAt(0)).id);
        // From the second hero, LEFT goes to the first and then wraps to the third.
        press(LEFT, LEFT);
        assertEquals(301, ((ItemEntry) list.elementAt(0)).id);
        press(SOFT2);
        assertEquals(0, state());
    }

    @Test
    public void volumeKeepsOrRestoresTheSound() throws Exception {
        newGameMenu();
        press(UP, UP, FIRE); // entry 6
        assertEquals(8, state());
        pixel(0, 0);
        // Five steps take the volume from 5 to 0, and reaching 0 mutes the player.
        press(LEFT, LEFT, LEFT, LEFT, LEFT);
        assertEquals(0, GameUtil.volume);
        assertTrue(host.session.isMuted());
        press(SOFT2); // restores 5, playing the field's music again
        assertEquals(0, state());
        assertEquals(5, GameUtil.volume);
        assertFalse(host.session.isMuted());
        // The player's level is ten per volume step: 5 * 10 = 50.
        assertEquals(50, host.session.volume);
        assertEquals(1, host.session.track);
        // FIRE reopens entry 6, because the menu column has not moved since the page closed.
        press(FIRE, LEFT, LEFT, LEFT, LEFT, LEFT, SOFT1); // keeps 0: sound off, stored
        assertEquals(0, GameUtil.volume);
        assertTrue(host.session.isMuted());
        assertFalse(Settings.soundOn);
    }

    @Test
    public void backToTheTitleBringsItsMusic() throws Exception {
        newGameMenu();
        press(UP, UP, UP, FIRE); // entry 5
        assertTrue(screen() instanceof StartMenu);
        assertEquals(0, host.session.track);
        pixel(0, 0);
    }

    @Test
    public void exitAsksThenEnds() throws Exception {
        newGameMenu();
        // UP from the first column wraps to 7, the last entry.
        press(UP, FIRE); // entry 7
        assertEquals(9, state());
        pixel(0, 0);
        press(SOFT2);
        assertEquals(0, state());
        // FIRE reopens the exit page and SOFT1 confirms it; quit is what clears running.
        press(FIRE, SOFT1);
        assertFalse(host.running);
    }
}
