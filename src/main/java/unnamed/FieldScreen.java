/*
 * Shows the first hero as a sprite on a filled ground with a labelled box in the bottom-left
 * corner; each frame steps its animation, and the left soft key replaces this screen with the game
 * menu.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// The field (stage 4): the party's leader on a plain ground; the left soft key opens the menu.
public final class FieldScreen extends BaseScreen implements AnimationHost {
    Sprite leader;

    public void enter() {
        // Clearing the flag means a later entry does not start track 1 again.
        if (host.music) {
            host.music = false;
            host.session.play(1, -1);
        }
        String name = ((HeroData) host.world.heroes.elementAt(0)).name;
        leader = new Sprite(0, name, 4, 5, (byte) 0, (byte) 3, (byte) 1, name, this, null, (byte) 0, null, 48, 32);
    }

    public void leave() {
        leader.releaseAnimation();
        leader = null;
    }

    public void update() {
        leader.animation.nextFrame();
    }

    public void drawScreen(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0x307030);
        g.fillRect(0, 0, 240, 320);
        leader.animation.draw(g, leader.x, leader.y);
        int y = 320 - Layout.fontHeight - 4;
        // The box is two key widths plus 2 pixels each side wide and one font height plus 4 tall,
        // so its bottom edge lands on 320.
        GameUtil.fillPanel(g, 0, y, (Layout.keyWidth << 1) + 4, Layout.fontHeight + 4, GameUtil.panelColor);
        g.setColor(GameUtil.highlightColor);
        drawString(g, "\u83dc\u5355", 2, y + 2, 20);
    }

    public void handleKey(int key) {
        if (toCommand(key) == -6) {
            host.setScreen(new GameMenuScreen());
        }
    }

    public void onFrameSet(Sprite sprite) {
        sprite.animation.setFrame((byte) sprite.frameIndex);
    }
}
