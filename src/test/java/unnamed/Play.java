package unnamed;

import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

import Engine.Midlet;

// Runs the MIDlet in MicroEmulator, headless, and plays it by the host's key handling.
final class Play {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;
    static GameHost host;
    // the last address the game asked the phone to open
    static volatile String requested;

    static {
        // MicroEmulator reports a platform request as a message, and the address is its last word.
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t) {
                if (text != null && text.indexOf("URL") >= 0) {
                    requested = text.substring(text.lastIndexOf(' ') + 1);
                }
            }
        });
    }

    // fresh: a phone that never ran the game (no record stores)
    static GameHost start(boolean fresh) throws Exception {
        if (fresh) {
            // Removing the emulator's home folder drops the record stores, so saves and settings
            // start empty.
            delete(new File(System.getProperty("user.home"), ".microemulator"));
        }
        // Cleared so the wait below sees the new MIDlet, not one left by an earlier test.
        Midlet.midlet = null;
        requested = null;
        Headless.main(new String[] { "--rms", "file", "--usesystemclassloader", "Engine.Midlet", "--propertiesjad",
                "src/main/jad/game.jad" });
        // Waits up to about four seconds for the host canvas to be shown.
        for (int i = 0; i < 400 && (Midlet.midlet == null
                || !(Display.getDisplay(Midlet.midlet).getCurrent() instanceof GameHost)); i++) {
            Thread.sleep(10);
        }
        host = (GameHost) Display.getDisplay(Midlet.midlet).getCurrent();
        settle();
        return host;
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        // listFiles gives null for a plain file or a missing folder, which ends the recursion.
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        f.delete();
    }

    static void press(int... codes) throws InterruptedException {
        for (int code : codes) {
            host.keyPressed(code);
            // Keys holds only one press, so each press must be taken before the next is sent.
            settle();
        }
    }

    // until the loop has taken the press and any stage change is done
    static void settle() throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            synchronized (host) {
                // The loop clears code when it takes the press, and busy marks a stage change
                // still under way.
                if (host.keys.code == 0 && !host.world.busy) {
                    return;
                }
            }
            Thread.sleep(5);
        }
        // About five seconds passed without the loop taking the key.
        fail("the game loop did not take the key");
    }

    static void frames(int n) throws InterruptedException {
        Thread.sleep(60L * n);
        // The empty block waits until the host's lock is free.
        synchronized (host) {
        }
    }

    static void waitForRequest() throws InterruptedException {
        for (int i = 0; i < 200 && requested == null; i++) {
            Thread.sleep(10);
        }
    }

    // the screen's state, once it is s or after two seconds
    static int state(int s) throws Exception {
        for (int i = 0; i < 40 && state() != s; i++) {
            frames(1);
        }
        return state();
    }

    static int state() throws Exception {
        return getInt(screen(), "state");
    }

    static BaseScreen screen() throws Exception {
        return (BaseScreen) get(host, "screen");
    }

    static World world() {
        return host.world;
    }

    static HeroData hero(int i) {
        return (HeroData) host.world.heroes.elementAt(i);
    }

    // the message in the open box, null when none is open
    static String message() throws Exception {
        java.util.Vector texts = (java.util.Vector) get(world().dialog, "texts");
        // Only the first text is read.
        return texts.isEmpty() ? null : (String) texts.elementAt(0);
    }

    static Object get(Object o, String name) throws Exception {
        // getDeclaredField sees only the class's own fields, not inherited ones.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static int getInt(Object o, String name) throws Exception {
        return ((Number) get(o, name)).intValue();
    }

    // what the screen shows at (x, y), as 0xRRGGBB
    static int pixel(int x, int y) {
        // A 240 by 320 image, the size the tests' coordinates assume.
        Image img = Image.createImage(240, 320);
        synchronized (host) {
            host.paint(img.getGraphics());
        }
        int[] rgb = new int[1];
        img.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The alpha byte is dropped.
        return rgb[0] & 0xffffff;
    }

    // from the title: new game, then the in-game menu on the field
    static void newGameMenu() throws Exception {
        start(true);
        // FIRE picks the first title entry, and SOFT1 on the field opens the menu.
        press(FIRE, SOFT1);
    }
}
