/*
 * Plays the title screen: its seven entries cycling with wrap-around, sound on and off kept across
 * restarts, the settings volume page, the entry that ends the game after opening an address, and
 * the exit confirmation with its farewell tip. ScrollingText line breaking is also checked
 * directly on a new panel. Tests that reuse the phone call start(false) after quit, so the stored
 * settings carry over.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Play.*;

import org.junit.Test;

public class TitleTest {
    @Test
    public void leftRightCycleTheEntriesAndTheTitleShowsTheirRow() throws Exception {
        start(true);
        MenuCursor cursor = (MenuCursor) get(screen(), "menuCursor");
        assertEquals(0x141e46, pixel(5, 5)); // logoback.png
        assertEquals(0xc83c3c, pixel(120, 300)); // row 0 of menu.png
        press(RIGHT, RIGHT);
        assertEquals(2, cursor.index);
        assertEquals(0x3c5ac8, pixel(120, 300)); // row 2
        press(LEFT, LEFT, LEFT);
        // Three LEFTs from 2 go 1, 0 and then 6, so the list has seven entries.
        assertEquals(6, cursor.index);
        assertEquals(0xdc7828, pixel(120, 300)); // row 6
    }

    @Test
    public void soundOnAndOffAreStoredForTheNextStart() throws Exception {
        start(true);
        assertFalse(host.session.isMuted());
        press(RIGHT, RIGHT, RIGHT, FIRE); // "4": sound off
        assertTrue(host.session.isMuted());
        // setSound(false) drops the shared volume to 0 as well as muting the player.
        assertEquals(0, GameUtil.volume);
        host.quit();
        start(false);
        assertFalse(Settings.soundOn);
        assertTrue(host.session.isMuted());
        press(RIGHT, RIGHT, FIRE); // "3": sound on
        assertFalse(host.session.isMuted());
        // setSound(true) plays track 0 again, looping with -1.
        assertEquals(0, host.session.track);
        host.quit();
        start(false);
        assertTrue(Settings.soundOn);
        assertFalse(host.session.isMuted());
    }

    @Test
    public void volumePageKeepsOrRestoresTheVolume() throws Exception {
        start(true);
        press(LEFT, LEFT, FIRE); // "5": settings
        assertEquals(255, state());
        // Six LEFTs are more than the steps down to 0; the volume stops at 0 and mutes.
        press(LEFT, LEFT, LEFT, LEFT, LEFT, LEFT);
        assertEquals(0, GameUtil.volume);
        assertTrue(host.session.isMuted());
        press(RIGHT, RIGHT);
        assertEquals(2, GameUtil.volume);
        // Two RIGHTs from 0 give volume 2 and a player level of 2 * 10 = 20, which also unmutes.
        assertEquals(20, host.session.volume);
        assertFalse(host.session.isMuted());
        press(SOFT1);
        frames(2);
        assertEquals(1, state()); // the key that left chose no entry
        // FIRE reopens "5" and three RIGHTs raise the volume. SOFT2 then leaves, and the volume is
        // back at the kept 2.
        press(FIRE, RIGHT, RIGHT, RIGHT, SOFT2);
        frames(2);
        assertEquals(1, state());
        assertEquals(2, GameUtil.volume);
        assertEquals(20, host.session.volume);
    }

    @Test
    public void moreGamesOpensTheAddressAndEnds() throws Exception {
        start(true);
        press(RIGHT, RIGHT, RIGHT, RIGHT, FIRE); // "7"
        waitForRequest();
        assertEquals("http://localhost:8080/games", requested);
        assertFalse(host.running);
    }

    @Test
    public void exitAsksThenShowsTheFarewellWithAScrollingTip() throws Exception {
        start(true);
        press(LEFT, FIRE); // "6": exit
        assertEquals(100, state());
        press(SOFT1); // "否"
        assertEquals(1, state());
        press(FIRE, SOFT2); // "是"
        // The farewell shows after a delay, so state(252) polls for up to two seconds.
        assertEquals(252, state(252));
        assertEquals(0xb49628, pixel(62, 132)); // logo/last.png
        ScrollingText tip = (ScrollingText) get(screen(), "textPanel");
        press(DOWN);
        assertEquals(1, getInt(tip, "firstLine"));
        press(UP);
        assertEquals(0, getInt(tip, "firstLine"));
        ScrollingText t = new ScrollingText(); // a line ends after the last char that fits
        t.setText("\u4e00\u4e8c\u4e09", 0, 0, 2 * Layout.charWidth, 100, 0, 20);
        // The offsets are start/end pairs. A panel two chars wide gives the lines [0,2) and [2,3).
        assertArrayEquals(new int[] { 0, 2, 2, 3 }, (int[]) get(t, "lineOffsets"));
        t.setText("\u4e00\u4e8c", 0, 0, 1, 100, 0, 20); // each char wider than the panel
        // Even when the panel is narrower than one char, each line still takes one char, so the
        // text always moves forward.
        assertArrayEquals(new int[] { 0, 1, 1, 2 }, (int[]) get(t, "lineOffsets"));
        // FIRE on the farewell opens the address and then ends the game.
        press(FIRE);
        waitForRequest();
        assertEquals("http://localhost:8080/games", requested);
        assertFalse(host.running);
    }
}
