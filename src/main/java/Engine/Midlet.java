/*
 * Starts the game once: loads the settings and shared data, builds the canvas host, starts its
 * loop on the title menu and shows it; destroying the app clears the loop's running flag and stops
 * the host's player.
 */
package Engine;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameHost;
import unnamed.GameUtil;
import unnamed.Settings;
import unnamed.StartMenu;

public class Midlet extends MIDlet {
    public static Midlet midlet;
    private GameHost host;

    /**
     * Works only after startApp has set midlet.
     */
    public static String getAttribute(String name) {
        return midlet.getAppProperty(name);
    }

    protected void startApp() {
        // A later startApp, such as one after a pause, keeps the host already running.
        if (host != null) {
            return;
        }
        midlet = this;
        Settings.load();
        GameUtil.init();
        host = new GameHost();
        host.start(new StartMenu());
        Display.getDisplay(this).setCurrent(host);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        host.running = false;
        host.session.stop();
    }
}
