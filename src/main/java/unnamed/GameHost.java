package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import Engine.Midlet;

// The full-screen canvas and its game loop: each frame applies a pending stage change,
// updates the screen, hands it the waiting key press and paints it with the open message box.
public final class GameHost extends Canvas implements Runnable {
    public final Progress progress = new Progress();
    public final World world = new World(progress);
    public final MusicPlayer session = new MusicPlayer();
    public final Keys keys = new Keys();
    public int launchMode;
    public volatile boolean running;
    // the field plays its music when it first shows
    boolean music;
    private BaseScreen screen;

    public GameHost() {
        setFullScreenMode(true);
    }

    public synchronized void start(BaseScreen first) {
        setScreen(first);
        running = true;
        new Thread(this).start();
    }

    public void setScreen(BaseScreen next) {
        if (screen != null) {
            screen.leave();
        }
        screen = next;
        next.host = this;
        next.enter();
    }

    public void run() {
        while (running) {
            synchronized (this) {
                if (world.busy) {
                    world.busy = false;
                    setScreen(new FieldScreen());
                }
                screen.update();
                int key = keys.take();
                if (key != 0) {
                    screen.handleKey(key);
                }
            }
            repaint();
            serviceRepaints();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
    }

    // a press closes the top message box, or waits for the loop; none while the stage changes
    protected synchronized void keyPressed(int keyCode) {
        if (world.busy) {
            return;
        }
        if (world.dialog.box.count > 0) {
            world.dialog.close();
            return;
        }
        keys.press(keyCode, screen.toCommand(keyCode));
    }

    protected synchronized void paint(Graphics g) {
        screen.drawScreen(g);
        if (world.dialog.box.count > 0) {
            world.dialog.draw(g);
        }
    }

    // back to the title
    public void leave(boolean stopMusic) {
        if (stopMusic) {
            session.stop();
        }
        setScreen(new StartMenu());
    }

    public void quit() {
        running = false;
        session.stop();
        Midlet.midlet.notifyDestroyed();
    }

    public void setMusic(boolean on) {
        music = on;
    }

    // title entries "3" and "4"
    public void setSound(boolean on) {
        session.setMuted(!on);
        if (on) {
            if (GameUtil.volume == 0) {
                GameUtil.volume = 1;
            }
            session.setVolume(GameUtil.volume * 10);
            session.play(0, -1);
        } else {
            GameUtil.volume = 0;
        }
        GameUtil.setSound(true, this, on ? 1 : 0);
    }
}
