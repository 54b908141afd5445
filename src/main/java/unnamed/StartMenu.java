/*
 * Runs the start screen as a state machine kept in state: the main menu, a volume settings screen,
 * a sound prompt, an exit prompt and a farewell page with a scrolling text panel. enter loads the
 * images, applies or resumes sound and builds the MenuRenderer. handleKey changes state and
 * volume, update acts on menu selections and builds the farewell text, and drawScreen paints the
 * current state plus a bar of soft-key labels. drawMenu paints the highlight for the selected row,
 * and leave drops the images and stops all sound.
 */
package unnamed;

import Engine.Midlet;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StartMenu extends BaseScreen implements Paintable {
    /**
     * Codes for the menu rows in screen order; update tells rows apart by these strings.
     */
    private static final String[] MENU_CODES = { "1", "2", "3", "4", "7", "5", "6" };
    private static final int[] MENU_FLAGS = { 0, 2, 0, 0, 0, 0, 0, 0, 0, 0 };

    private Vector menuItems = new Vector();
    private Vector menuLabels = new Vector();
    private String[] labelKeys;

    /**
     * The cursor receives menuItems and menuLabels in slots 1 and 2 of its list array, with the
     * other slots null.
     */
    private MenuCursor menuCursor = new MenuCursor(new Vector[] { null, menuItems, menuLabels, null, null });
    private int rowHeight;
    private boolean hasCustomLayout = false;
    private MenuRenderer menuRenderer;

    private Image logoBackImage;
    private Image menuImage;
    private Image lastLogo = null;

    private int textX = 0, textY = 0, textWidth = 0, textHeight = 0;
    private int menuX = 0, menuY = 0;

    private int state = STATE_MENU;

    private static final int STATE_TEXT = 253;
    private static final int STATE_SETTINGS = 255;
    private static final int STATE_CONFIRM_EXIT = 100;
    private static final int STATE_MORE_GAMES = 101;
    private static final int STATE_CONFIRM_QUIT = 102;
    private static final int STATE_MENU = 1;
    private static final int STATE_LOGO = 254;
    private static final int STATE_CONFIRM_SOUND = 251;
    private static final int STATE_FAREWELL = 252;
    private int menuCount = MENU_CODES.length;
    private ScrollingText textPanel;

    public StartMenu() {
        populateMenu();
    }

    private void populateMenu() {
        menuItems.removeAllElements();
        menuLabels.removeAllElements();
        GameUtil.fillMenu(menuItems, MENU_CODES, null, MENU_FLAGS);
        labelKeys = MENU_CODES;
    }

    public void enter() {
        try {
            this.host.world.refresh();
            GameUtil.fillMenu(menuLabels, new String[] { this.host.world.labels[0], this.host.world.labels[1], this.host.world.labels[2] }, null, null);
            // launchMode 1 marks a return to this screen, and a return always lands in the menu.
            if (this.host.launchMode == 1) {
                state = STATE_MENU;
            }
            logoBackImage = GameUtil.loadImage("/logoback.png");
            menuImage = GameUtil.loadImage("/menu.png");
            // On first entry the saved setting decides: sound on forces volume 5, sets session
            // volume 50 and starts playback, while sound off mutes and sets volume 0. On a return,
            // unmuted music resumes unless the sound prompt is showing. launchMode is then set to
            // 1 so that later entries take the resume path.
            if (this.host.launchMode != 1) {
                if (Settings.soundOn) {
                    this.host.session.setMuted(false);
                    if (GameUtil.volume == 0) {
                        GameUtil.volume = 1;
                    }
                    GameUtil.volume = 5;
                    this.host.session.setVolume(GameUtil.volume * 10);
                    this.host.session.play(0, -1);
                    GameUtil.setSound(true, this.host, 1);
                } else {
                    this.host.session.setMuted(true);
                    GameUtil.volume = 0;
                    GameUtil.setSound(true, this.host, 0);
                }
            } else if (!this.host.session.isMuted()) {
                if (this.state != STATE_CONFIRM_SOUND) {
                    this.host.session.play(0, -1);
                }
            }
            this.host.launchMode = 1;
            // menu.png is a vertical strip of menuCount rows, centered horizontally. With a 140 px
            // image each row is 20 px and menuY is 320 - 20 - 10 = 290.
            rowHeight = menuImage.getHeight() / menuCount;
            menuX = (240 - menuImage.getWidth()) / 2;
            menuY = (320 - rowHeight) - 10;
            // The sprite highlight is used only when both custom coordinates are nonzero.
            if (GameUtil.customX != 0 && GameUtil.customY != 0) {
                hasCustomLayout = true;
                SpriteLibrary.play("system_9");
            }
            lastLogo = Image.createImage("/logo/last.png");
            menuRenderer = new MenuRenderer(this);
            menuRenderer.init(logoBackImage, menuImage, menuCursor, hasCustomLayout);
            menuRenderer.setPosition(menuX, menuY);
        } catch (Exception e) {
            GameUtil.logError("setEnable:" + e);
        }
    }

    public void handleKey(int key) {
        // On the prompts, the settings screen and the farewell page, -6 acts for the label drawn
        // at the bottom left and -7 for the one at the bottom right.
        int command = toCommand(key);
        // On the exit prompt, -7 (yes) moves on to the farewell text and -6 (no) returns to the
        // menu. Both return at once, so no later handler sees the key.
        if (state == STATE_CONFIRM_EXIT) {
            switch (command) {
            case -7:
                state = STATE_TEXT;
                return;
            case -6:
                state = STATE_MENU;
                SoundPlayer.stop();
                return;
            }
        }
        // The handlers in this chain only move to MENU or MORE_GAMES, and never on LEFT or RIGHT.
        // The state checks further down therefore do nothing more with the same key.
        if (state == STATE_CONFIRM_SOUND) {
            switch (command) {
            // -7 picks the right-hand label and turns sound off; -6 picks the left-hand one and
            // turns it on, lifting volume 0 to 1.
            case -7:
                this.host.session.setMuted(true);
                GameUtil.volume = 0;
                GameUtil.setSound(true, this.host, 0);
                state = STATE_MENU;
                SoundPlayer.stop();
                break;
            case -6:
                this.host.session.setMuted(false);
                if (GameUtil.volume == 0) {
                    GameUtil.volume = 1;
                }
                this.host.session.play(0, -1);
                state = STATE_MENU;
                SoundPlayer.stop();
                GameUtil.setSound(true, this.host, 1);
                break;
            }
        } else if (state == STATE_CONFIRM_QUIT) {
            switch (command) {
            case -7:
                state = STATE_MENU;
                break;
            case Canvas.FIRE:
            case -6:
                state = STATE_MORE_GAMES;
                break;
            }
        } else if (state == STATE_MORE_GAMES) {
            switch (command) {
            case -7:
                this.host.quit();
                break;
            }
        }
        // -7 quits. -6 or FIRE opens the WAPURL application attribute through platformRequest and
        // quits even if that call fails. UP and DOWN scroll the text panel.
        if (state == STATE_FAREWELL) {
            switch (command) {
            case -7:
                this.host.quit();
                break;
            case -6:
            case Canvas.FIRE: {
                String s = Midlet.getAttribute("WAPURL");
                try {
                    Midlet.midlet.platformRequest(s);
                } catch (Exception err) {
                } finally {
                    this.host.quit();
                }
                break;
            }
            case Canvas.UP:
            case Canvas.DOWN:
                textPanel.onKey(command);
                break;
            }
        } else if (state == STATE_MENU) {
            switch (command) {
            case Canvas.LEFT:
                menuCursor.move(-1);
                break;
            case Canvas.RIGHT:
                menuCursor.move(1);
                break;
            }
        } else if (state == STATE_SETTINGS) {
            switch (command) {
            // -7 cancels: it restores the level saved on entering settings, and the session's mute
            // state follows that level. Session volume is always ten times the 0 to 9 level.
            case -7:
                GameUtil.volume = GameUtil.savedVolume;
                this.host.session.setVolume(GameUtil.savedVolume * 10);
                if (this.host.session.isMuted() && GameUtil.savedVolume > 0) {
                    this.host.session.setMuted(false);
                    this.host.session.play(0, -1);
                } else if (GameUtil.volume <= 0) {
                    this.host.session.setMuted(true);
                }
                SoundPlayer.stop();
                state = STATE_MENU;
                break;
            // Confirming stores sound on or off depending on whether the level ended above 0.
            case -6:
            case Canvas.FIRE:
                if (GameUtil.volume == 0) {
                    GameUtil.setSound(true, this.host, 0);
                } else {
                    GameUtil.setSound(true, this.host, 1);
                }
                SoundPlayer.stop();
                state = STATE_MENU;
                break;
            // LEFT lowers the level to no less than 0, then mutes and stops playback once it
            // reaches 0. RIGHT raises it to at most 9 and restarts playback if the session was
            // muted.
            case Canvas.LEFT:
                if (GameUtil.volume > 0) {
                    GameUtil.volume--;
                    this.host.session.setVolume(GameUtil.volume * 10);
                }
                if (GameUtil.volume <= 0 && !this.host.session.isMuted()) {
                    this.host.session.setMuted(true);
                    this.host.session.stop();
                }
                break;
            case Canvas.RIGHT:
                if (GameUtil.volume < 9) {
                    GameUtil.volume++;
                    this.host.session.setVolume(GameUtil.volume * 10);
                }
                if (this.host.session.isMuted()) {
                    this.host.session.setMuted(false);
                    this.host.session.play(0, -1);
                }
                break;
            }
        }
    }

    /**
     * Drops the image and renderer references before asking for garbage collection, then stops
     * both sound sources. enter builds them again.
     */
    public void leave() {
        logoBackImage = null;
        menuImage = null;
        menuRenderer = null;
        lastLogo = null;
        System.gc();
        this.host.session.stop();
        SoundPlayer.stop();
    }

    public void update() {
        switch (state) {
        case STATE_MENU:
            // A selection acts only while a key is pressed and the cursor reports action 2.
            if (this.host.keys.isPressed()) {
                int action = menuCursor.getAction();
                int sel = menuCursor.index;
                if (action == 2) {
                    if (menuCursor.mode == 1) {
                        // Row 0 turns music on and runs the trigger 0 command, and row 1 does
                        // nothing. The other rows are matched by code: 3 and 4 set sound on and
                        // off, 5 opens settings, 7 requests WAPURL and 6 asks to exit.
                        switch (sel) {
                        case 0:
                            this.host.setMusic(true);
                            this.host.world.runCommand(new String[] { "trigger", "0" }, false);
                            break;
                        case 1:
                            break;
                        default:
                            // These == tests hold because labelKeys is MENU_CODES, whose literals
                            // are the same interned objects as the ones here. Equal strings built
                            // at run time would not match.
                            if (labelKeys[sel] == "3") {
                                this.host.setSound(true);
                            }
                            if (labelKeys[sel] == "4") {
                                this.host.setSound(false);
                            }
                            if (labelKeys[sel] == "5") {
                                state = STATE_SETTINGS;
                                // The current level is saved so that -7 in settings can restore
                                // it.
                                GameUtil.savedVolume = GameUtil.volume;
                            } else if (labelKeys[sel] == "7") {
                                try {
                                    String s = Midlet.getAttribute("WAPURL");
                                    Midlet.midlet.platformRequest(s);
                                } catch (Exception err) {
                                }
                                // Only whether the WAPEXIT attribute is present matters; its value
                                // is not read.
                                if (Midlet.getAttribute("WAPEXIT") != null) {
                                    this.host.quit();
                                }
                            } else if (labelKeys[sel] == "6") {
                                state = STATE_CONFIRM_EXIT;
                            }
                            break;
                        }
                    }
                    // hasMenuItem is asked for index + 1. A missing item shows message 25;
                    // otherwise trigger 100 runs and requested is set to 1.
                    if (menuCursor.mode == 2) {
                        if (!this.host.world.hasMenuItem(menuCursor.index + 1)) {
                            this.host.world.runCommand(new String[] { "info", GameUtil.messages[25] }, false);
                        } else {
                            this.host.world.runCommand(new String[] { "trigger", "100" }, false);
                            menuCursor.requested = 1;
                        }
                    }
                }
            }
            break;
        // Runs once: it builds the panel and moves to the farewell state, which draws it.
        case STATE_TEXT: {
            int color = GameUtil.highlightColor;
            textPanel = new ScrollingText();
            textWidth = 238;
            // The panel is four text rows plus 4 px. With a 16 px font that is 68 px, and textY =
            // 320 - 68 - 2 - 16 - 10 = 224, above the bottom labels.
            textHeight = (Layout.fontHeight << 2) + 4;
            textX = 2;
            textY = 320 - textHeight - 2 - Layout.fontHeight - 10;
            // ItemList.items holds flat records of three entries each: entry 0 is the text and
            // entry 2 an image name.
            int idx = GameUtil.randomIndex(ItemList.items.size() / 3);
            try {
                // a loadable image for the entry switches the text to white
                String s = (String) ItemList.items.elementAt(idx * 3 + 2);
                if (s.length() > 0) {
                    // The image only serves as a probe and is discarded. An empty name or a failed
                    // load keeps highlightColor.
                    Image.createImage("/" + s);
                    color = 16777215;
                } else {
                    color = GameUtil.highlightColor;
                }
            } catch (Exception err) {
            }
            String text = (String) ItemList.items.elementAt(idx * 3);
            // Alignment 20 sets bits 16 and 4, so lines start at textX. Without bit 2, the panel
            // centers as if all four rows were filled.
            textPanel.setText(text, textX, textY, textWidth, textHeight, color, 20);
            state = STATE_FAREWELL;
            break;
        }
        case STATE_LOGO:
            break;
        }
    }

    public void drawScreen(Graphics g) {
        g.setClip(0, 0, 240, 320);
        switch (state) {
        case STATE_MENU:
            menuRenderer.render(g);
            break;
        // The farewell page draws its own soft-key labels and returns, skipping the shared bar at
        // the end.
        case STATE_FAREWELL: {
            g.setClip(0, 0, 240, 320);
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            String more = "更多精彩游戏";
            String game = "尽在游戏频道";
            String extra = "wap.portal.example";
            int morex = (240 - Layout.font.stringWidth(more)) / 2;
            int morey = 160 - (Layout.fontHeight + Layout.fontHeight / 2) - 4;
            int gamex = (240 - Layout.font.stringWidth(game)) / 2;
            int gamey = 160 - Layout.fontHeight / 2 - 4;
            int extrax = (240 - Layout.font.stringWidth(extra)) / 2;
            int extray = 160 + Layout.fontHeight / 2 - 4;
            g.drawImage(lastLogo, (240 - lastLogo.getWidth()) / 2, (320 - lastLogo.getHeight()) / 2, 20);
            g.setColor(255, 255, 255);
            g.drawString(more, morex, morey, 20);
            g.drawString(game, gamex, gamey, 20);
            g.drawString(extra, extrax, extray, 20);
            // Anchor 36 is BOTTOM|LEFT and 40 is BOTTOM|RIGHT, so the two labels sit in the bottom
            // corners.
            g.drawString("确定", 5, 315, 36);
            g.drawString("退出", 235, 315, 40);
            textPanel.drawText(g);
            return;
        }
        case STATE_LOGO: {
            break;
        }
        case STATE_CONFIRM_EXIT: {
            g.setClip(0, 0, 240, 320);
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            g.setColor(16777215);
            int h = Layout.fontHeight;
            // Anchor 17 is TOP|HCENTER, centering the prompt on x 120.
            g.drawString("确认退出？", 120, 160 - h / 2, 17);
            g.drawString("否", 5, 315, 36);
            g.drawString("是", 235, 315, 40);
            return;
        }
        // This state and the next fall through to the shared soft-key bar.
        case STATE_MORE_GAMES: {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            g.setColor(16777215);
            int h = Layout.fontHeight;
            g.drawString("更多精彩游戏", 120, 160 - h, 17);
            g.drawString("尽在游戏频道", 120, 160, 17);
            break;
        }
        case STATE_CONFIRM_QUIT: {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            g.setColor(16777215);
            int h = Layout.fontHeight;
            g.drawString("确认退出？", 120, 160 - h / 2, 17);
            break;
        }
        case STATE_CONFIRM_SOUND: {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            g.setColor(255, 255, 255);
            int y = (320 - Layout.fontHeight) / 2;
            String prompt = "是否开启声音？";
            int lx = (240 - BaseScreen.stringWidth(prompt)) / 2;
            BaseScreen.drawString(g, prompt, lx, y, 20);
            y = 320 - Layout.fontHeight - 4;
            // Each soft-key panel is two key widths plus 4 px wide.
            GameUtil.fillPanel(g, 0, y, (Layout.keyWidth << 1) + 4, Layout.fontHeight + 4, GameUtil.panelColor);
            GameUtil.fillPanel(g, 240 - (Layout.keyWidth << 1) - 4, y, (Layout.keyWidth << 1) + 4, Layout.fontHeight + 4, GameUtil.panelColor);
            g.setColor(GameUtil.highlightColor);
            BaseScreen.drawString(g, "开启", 2, y + 2, 20);
            BaseScreen.drawString(g, "关闭", 240 - (Layout.keyWidth << 1) - 2, y + 2, 20);
            return;
        }
        case STATE_SETTINGS: {
            GameUtil.drawBackdrop(g, 0, 0);
            break;
        }
        }
        // The left OK label is always drawn. The right cancel panel and label appear only when the
        // cursor is not in mode 1 or settings are open.
        int y = 320 - Layout.fontHeight - 4;
        GameUtil.fillPanel(g, 0, y, (Layout.keyWidth << 1) + 4, Layout.fontHeight + 4, GameUtil.panelColor);
        if (menuCursor.mode != 1 || state == STATE_SETTINGS) {
            GameUtil.fillPanel(g, 240 - (Layout.keyWidth << 1) - 4, y, (Layout.keyWidth << 1) + 4, Layout.fontHeight + 4, GameUtil.panelColor);
        }
        g.setColor(GameUtil.highlightColor);
        BaseScreen.drawString(g, "确定", 2, y + 2, 20);
        if (menuCursor.mode != 1 || state == STATE_SETTINGS) {
            BaseScreen.drawString(g, "取消", 240 - (Layout.keyWidth << 1) - 2, y + 2, 20);
        }
    }

    /**
     * Paints the selected row's highlight and returns false only in cursor mode 2.
     */
    public boolean drawMenu(Graphics g) {
        g.setClip(0, 0, 240, 320);
        int sel = menuCursor.index;
        int baseX = menuX;
        int baseY = menuY;
        // Custom coordinates win when the custom layout is on, otherwise the default ones do. A
        // coordinate equal to 0 keeps the centered menuX or menuY.
        if (hasCustomLayout) {
            if (GameUtil.customX != 0) {
                baseX = GameUtil.customX;
            }
            if (GameUtil.customY != 0) {
                baseY = GameUtil.customY;
            }
        } else {
            if (GameUtil.defaultX != 0) {
                baseX = GameUtil.defaultX;
            }
            if (GameUtil.defaultY != 0) {
                baseY = GameUtil.defaultY;
            }
        }
        switch (menuCursor.mode) {
        case 1:
            if (hasCustomLayout) {
                SpriteLibrary.get("system_9").draw(g, baseX, baseY + sel * (GameUtil.rowGap));
            } else {
                // Copies row sel of the strip from y = sel * rowHeight: with 20 px rows, row 3
                // comes from y 60 to 80.
                ShapeUtil.drawRegion(g, menuImage, baseX, baseY, 0, sel * rowHeight, menuImage.getWidth(), rowHeight);
            }
            break;
        case 2:
            return false;
        }
        return true;
    }

    /**
     * Always false; no overlay is drawn.
     */
    public boolean drawOverlay(Graphics g, Object row, int x, int y) {
        return false;
    }
}
