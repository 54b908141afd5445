/*
 * Runs the in-game pause menu on a fixed 240x320 canvas. enter() loads the menu animations and
 * images and remembers the playing music; handleKey() moves a byte state machine between the main
 * list and its sub-screens; update() advances the cursor and arrow animations; drawScreen() paints
 * whichever layout mainAnim is in. The menu state picks the key handler while mainAnim's state
 * picks the layout, and the two are changed together except while an item is being aimed.
 * SpriteLibrary calls rebuild listItems whenever the selection context changes, and leave()
 * releases what enter() created.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// ========================================================================
// GameMenuScreen.java - in-game menu
//
// state:
//   0=main menu
//   2=skill list
//   3=items
//   4=equipment
//   5=skill upgrade
//   6=save slots
//   8=volume
//   9=exit confirmation
//  10=entry list
// ========================================================================

public final class GameMenuScreen extends BaseScreen {

    // Entries shown in state 10
    private Vector entries = new Vector();

    // Menu state
    private byte state;
    /**
     * Screen point, the centre of 240x320, at which mainAnim is drawn. Every pointX/pointY and
     * clipX/clipY value read from mainAnim is relative to it, so changing these shifts the whole
     * layout.
     */
    private int originX;
    private int originY;
    /**
     * Highlighted main-menu entry, wrapping over 0..7 with UP/DOWN. The cursor is drawn at
     * mainAnim point menuColumn + 1, and handleKey maps each value to a sub-screen.
     */
    private int menuColumn;
    /**
     * Index into host.world.heroes of the hero shown in the skill list, equipment and
     * skill-upgrade screens. LEFT/RIGHT wrap it over the party, and enter() resets it to 0.
     */
    private int heroIndex;
    /**
     * Shared by two screens. In the items screen (state 3) it is the tab 0..2 that chooses the
     * category set. In the equipment screen (state 4), -1 means the slot column is active, and any
     * other value is the slot whose candidates are being picked.
     */
    private int slotIndex;
    /**
     * Hero that a single-target item will be used on while the main-menu layout is shown for
     * aiming. It wraps over the party and is set to 0 on each new selection.
     */
    private int targetIndex;
    /**
     * Index of the first visible list row. The row under the cursor is scrollOffset + cursorRow,
     * which is the index handleKey reads from listItems or entries.
     */
    private int scrollOffset;
    /**
     * Cursor position inside the visible window, with 0 as the top row. The save screen reuses it
     * as the slot 0..2, and the equipment screen uses it as the slot row while slotIndex is -1.
     */
    private int cursorRow;
    /**
     * Music track and loop count read from host.session in enter(), so the volume screen can
     * restart the same music when it unmutes. savedLoops holds -1 until enter() runs.
     */
    private int savedTrack;
    private int savedLoops;
    /**
     * Entry chosen for an action: the item being aimed in state 3, the skill whose upgrade page is
     * open in state 5, and the piece being equipped or removed in state 4. In states 3 and 5, null
     * means the plain list is active.
     */
    private ItemEntry selectedItem;

    // Animations
    private Animation mainAnim;
    /**
     * cursorAnim marks main-menu entries, party targets and item tabs, while arrowAnim marks the
     * selected list row. update() advances only the ones the current layout draws.
     */
    private Animation cursorAnim;
    private Animation arrowAnim;
    /**
     * One portrait animation per hero, indexed like host.world.heroes. They are created in enter()
     * and released in leave(); the array has three entries.
     */
    private Animation[] slotAnims;

    // Images
    private Image hpBar;
    /**
     * Gauge images are drawn through a clip rectangle as wide as the current ratio, so only the
     * left part of the full image shows.
     */
    private Image mpBar;
    private Image slotFrame;
    /**
     * Strip of 15 equal-width cells. The entry list shows the cell whose index is the entry's
     * parsed level.
     */
    private Image levelBadge;
    /**
     * Sheets handed to GameUtil.drawNumber and drawBar. Callers pass one tenth of numberSheet's
     * width and one eleventh of iconSheet's width as the cell width.
     */
    private Image iconSheet;
    private Image numberSheet;
    private Image expBar;
    private Image slotBackImage;
    /**
     * Strip of square cells whose side equals the image height. The code picks a cell by clipping
     * to one square and shifting the image left by whole cells.
     */
    private Image arrowImage;

    // Display
    private Vector listItems;
    /**
     * Vertical pixel offset of the description text. drawScreen advances it one pixel per frame
     * when the text is taller than its box and wraps it back to -20. Key handlers set it to -20 so
     * a new description starts just below the box top.
     */
    private int textScroll;

    /**
     * Only sets defaults. Every image and animation stays null until enter() runs, so drawScreen,
     * update and leave need enter() to have been called first.
     */
    public GameMenuScreen() {
        state = 0;
        originX = 120;
        originY = 160;
        menuColumn = 0;
        heroIndex = 0;
        slotIndex = 0;
        targetIndex = 0;
        scrollOffset = 0;
        cursorRow = 0;
        savedTrack = 0;
        savedLoops = -1;
        selectedItem = null;
        mainAnim = null;
        cursorAnim = null;
        arrowAnim = null;
        slotAnims = new Animation[3];
        hpBar = null;
        mpBar = null;
        slotFrame = null;
        levelBadge = null;
        iconSheet = null;
        numberSheet = null;
        expBar = null;
        slotBackImage = null;
        arrowImage = null;
        listItems = null;
        textScroll = 0;
    }

    /**
     * Prepares the menu each time it opens. It records the music so it can be restarted later,
     * resets to the main list with the first hero, and loads every animation and image the layouts
     * draw.
     */
    public final void enter() {
        try {
            // Captured before anything changes, so the volume screen can call play(savedTrack,
            // savedLoops) after unmuting.
            savedTrack = host.session.track;
            savedLoops = host.session.loops;
            state = 0;
            heroIndex = 0;
            menuColumn = 0;
            mainAnim = new Animation("/system/ani/4.sp2", "/system/ani/4", true);
            cursorAnim = new Animation("/system/ani/6.sp2", "/system/ani/6", true);
            // Each Animation is built from a sprite-data path and an image path prefix. The cursor
            // and arrow animations are created once here and advanced only by update().
            arrowAnim = new Animation("/system/ani/2.sp2", "/system/ani/2", true);
            // Layout 0 is the main menu. drawScreen switches on this animation state, not on the
            // menu state.
            mainAnim.setState(0);
            hpBar = Image.createImage("/system/100.png");
            mpBar = Image.createImage("/system/101.png");
            iconSheet = Image.createImage("/system/102.png");
            numberSheet = Image.createImage("/system/105.png");
            levelBadge = Image.createImage("/system/10.png");
            slotFrame = Image.createImage("/system/99.png");
            Image.createImage("/system/106.png");
            expBar = Image.createImage("/system/108.png");
            slotBackImage = Image.createImage("/system/107.png");
            arrowImage = Image.createImage("/system/13.png");
            // Portrait paths are built from the hero's name. A hero named N gets sprite data at
            // /system/ani/3_N.sp2 with image prefix /system/ani/3_N, shown in animation state 2.
            for (int i = 0; i < host.world.heroes.size(); i++) {
                String name = ((HeroData) host.world.heroes.elementAt(i)).name;
                slotAnims[i] = new Animation(
                        new StringBuffer().append("/system/ani/3_").append(name).append(".sp2").toString(),
                        new StringBuffer().append("/system/ani/3_").append(name).toString(), true);
                slotAnims[i].setState(2);
            }
            // A fresh empty list that the SpriteLibrary collect calls fill when a sub-screen
            // opens.
            listItems = new Vector();
        } catch (Exception e) {
        }
    }

    /**
     * Undoes enter() by releasing the cursor, arrow, main and portrait animations and dropping
     * every image and the list. The portrait loop walks the party size at the time of leaving.
     */
    public final void leave() {
        mainAnim.release();
        mainAnim = null;
        cursorAnim.release();
        cursorAnim = null;
        arrowAnim.release();
        arrowAnim = null;
        arrowImage = null;
        hpBar = null;
        mpBar = null;
        iconSheet = null;
        numberSheet = null;
        levelBadge = null;
        slotFrame = null;
        expBar = null;
        slotBackImage = null;
        listItems = null;
        for (int i = 0; i < host.world.heroes.size(); i++) {
            slotAnims[i].release();
            slotAnims[i] = null;
        }
    }

    // ================================================================
    // RENDERING
    // ================================================================

    public final void drawScreen(Graphics g) {
        // The layout assumes a 240x320 screen. The whole screen is cleared to black before
        // mainAnim paints the background for its current state.
        int w = 240;
        int h = 320;
        g.setClip(0, 0, w, h);
        g.setColor(0);
        g.fillRect(0, 0, w, h);
        // Everything below positions itself from mainAnim's points (pointX/pointY) and rectangles
        // (clipX to clipH) for the current frame, each offset by the origin.
        mainAnim.draw(g, originX, originY);

        // Animation state and menu state differ. Menu state 2 uses layout 1, 3 uses 2, 4 uses 3, 5
        // uses 4, 6 uses 5, and 8 uses 7; state 9 draws over whatever layout is active.
        switch (mainAnim.getState()) {
            case 0: { // Main menu
                // Gold/Gems numbers
                GameUtil.drawNumber(g, numberSheet, host.world.gold,
                        originX + mainAnim.pointX(mainAnim.getFrame(), 12),
                        originY + mainAnim.pointY(mainAnim.getFrame(), 12), numberSheet.getWidth() / 10,
                        numberSheet.getHeight(), 24);
                // Anchor 24 is TOP|RIGHT, so both totals are right-aligned on their points, 12 and
                // 37.
                GameUtil.drawNumber(g, numberSheet, host.world.gems,
                        originX + mainAnim.pointX(mainAnim.getFrame(), 37),
                        originY + mainAnim.pointY(mainAnim.getFrame(), 37), numberSheet.getWidth() / 10,
                        numberSheet.getHeight(), 24);

                // Party status bars
                for (int i = 0; i < host.world.heroes.size(); i++) {
                    // Each hero owns eight mainAnim points starting at 13 + 8*i (base is i << 3):
                    // +0 portrait, +1 level number, +2/+3 gauge frames, +6 third gauge back, and
                    // +4/+5/+7 numeric bars. Hero 1, for example, uses points 21 to 28.
                    HeroData hero = (HeroData) host.world.heroes.elementAt(i);
                    int base = i << 3;
                    int maxHp = hero.stat(2, 3);
                    int hp = hero.stat(3, 0);
                    int maxMp = hero.stat(4, 3);
                    int mp = hero.stat(5, 0);
                    // The third gauge's maximum is looked up in FrameTable.maxByLevel using the
                    // hero's stat(0, 0), the same value drawn as the level number.
                    int maxExp = FrameTable.maxByLevel[hero.stat(0, 0)];
                    int exp = hero.stat(1, 0);

                    // Fill widths take an integer percent first. With hp 37 of 120 on a 50-pixel
                    // bar, 3700/120 = 30 percent, then 30*50/100 = 15 pixels. A ratio below one
                    // percent therefore draws an empty bar.
                    int hpW = hp * 100 / maxHp * hpBar.getWidth() / 100;
                    int mpW = mp * 100 / maxMp * mpBar.getWidth() / 100;
                    int expW = exp * 100 / maxExp * expBar.getWidth() / 100;

                    slotAnims[i].draw(g, originX + mainAnim.pointX(mainAnim.getFrame(), base + 13),
                            originY + mainAnim.pointY(mainAnim.getFrame(), base + 13));
                    GameUtil.drawNumber(g, iconSheet, hero.stat(0, 0),
                            originX + mainAnim.pointX(mainAnim.getFrame(), base + 14),
                            originY + mainAnim.pointY(mainAnim.getFrame(), base + 14), iconSheet.getWidth() / 11,
                            iconSheet.getHeight(), 20);
                    // Frames use anchor 20, TOP|LEFT, and are painted before the filled gauges
                    // that go over them.
                    g.drawImage(slotFrame, originX + mainAnim.pointX(mainAnim.getFrame(), base + 15),
                            originY + mainAnim.pointY(mainAnim.getFrame(), base + 15), 20);
                    g.drawImage(slotFrame, originX + mainAnim.pointX(mainAnim.getFrame(), base + 16),
                            originY + mainAnim.pointY(mainAnim.getFrame(), base + 16), 20);
                    g.drawImage(slotBackImage, originX + mainAnim.pointX(mainAnim.getFrame(), base + 19),
                            originY + mainAnim.pointY(mainAnim.getFrame(), base + 19), 20);
                    // Clips to the computed fill width so only the left hpW pixels of the full
                    // gauge image are painted. The same clip-then-draw pattern follows for the
                    // other two gauges.
                    g.setClip(originX + mainAnim.pointX(mainAnim.getFrame(), base + 15),
                            originY + mainAnim.pointY(mainAnim.getFrame(), base + 15), hpW, hpBar.getHeight());
                    g.drawImage(hpBar, originX + mainAnim.pointX(mainAnim.getFrame(), base + 15),
                            originY + mainAnim.pointY(mainAnim.getFrame(), base + 15), 20);
                    g.setClip(originX + mainAnim.pointX(mainAnim.getFrame(), base + 16),
                            originY + mainAnim.pointY(mainAnim.getFrame(), base + 16), mpW, mpBar.getHeight());
                    g.drawImage(mpBar, originX + mainAnim.pointX(mainAnim.getFrame(), base + 16),
                            originY + mainAnim.pointY(mainAnim.getFrame(), base + 16), 20);
                    g.setClip(originX + mainAnim.pointX(mainAnim.getFrame(), base + 19),
                            originY + mainAnim.pointY(mainAnim.getFrame(), base + 19), expW, expBar.getHeight());
                    g.drawImage(expBar, originX + mainAnim.pointX(mainAnim.getFrame(), base + 19),
                            originY + mainAnim.pointY(mainAnim.getFrame(), base + 19), 20);
                    // drawBar gets the current and maximum values with the iconSheet cell size and
                    // draws at the points after the gauges.
                    GameUtil.drawBar(g, iconSheet, hp, maxHp,
                            originX + mainAnim.pointX(mainAnim.getFrame(), base + 17),
                            originY + mainAnim.pointY(mainAnim.getFrame(), base + 17), iconSheet.getWidth() / 11,
                            iconSheet.getHeight());
                    GameUtil.drawBar(g, iconSheet, mp, maxMp,
                            originX + mainAnim.pointX(mainAnim.getFrame(), base + 18),
                            originY + mainAnim.pointY(mainAnim.getFrame(), base + 18), iconSheet.getWidth() / 11,
                            iconSheet.getHeight());
                    GameUtil.drawBar(g, iconSheet, exp, maxExp,
                            originX + mainAnim.pointX(mainAnim.getFrame(), base + 20),
                            originY + mainAnim.pointY(mainAnim.getFrame(), base + 20), iconSheet.getWidth() / 11,
                            iconSheet.getHeight());
                }

                // Cursor
                if (selectedItem == null) {
                    // With nothing selected, the cursor marks the highlighted entry at point
                    // menuColumn + 1, so the eight entries use points 1 to 8.
                    cursorAnim.draw(g, originX + mainAnim.pointX(mainAnim.getFrame(), menuColumn + 1),
                            originY + mainAnim.pointY(mainAnim.getFrame(), menuColumn + 1));
                } else {
                    // An item is being aimed: handleKey stays in state 3 but switched to this
                    // layout. Single-target kinds 0 and 2 show one cursor at point 9 +
                    // targetIndex. Kinds 1, 3 and 6 show a cursor on each hero's point because
                    // they apply to the whole party. Other kinds show no cursor.
                    int actorCount = host.world.heroes.size();
                    switch (selectedItem.kind) {
                        case 0:
                        case 2:
                            cursorAnim.draw(g, originX + mainAnim.pointX(mainAnim.getFrame(), 8 + targetIndex + 1),
                                    originY + mainAnim.pointY(mainAnim.getFrame(), 8 + targetIndex + 1));
                            break;
                        case 1:
                        case 3:
                        case 6:
                            for (int i = 0; i < actorCount; i++) {
                                cursorAnim.draw(g, originX + mainAnim.pointX(mainAnim.getFrame(), 8 + i + 1),
                                        originY + mainAnim.pointY(mainAnim.getFrame(), 8 + i + 1));
                            }
                            break;
                    }
                }
                break;
            }

            // Shows one hero's sheet: the same gauge set as the main menu at fixed points 0 to 7,
            // four summed stats, and the hero's skills in box 0.
            case 1: { // Skill list
                GameUtil.drawNumber(g, numberSheet, host.world.gold,
                        originX + mainAnim.pointX(mainAnim.getFrame(), 15),
                        originY + mainAnim.pointY(mainAnim.getFrame(), 15), numberSheet.getWidth() / 10,
                        numberSheet.getHeight(), 24);
                GameUtil.drawNumber(g, numberSheet, host.world.gems,
                        originX + mainAnim.pointX(mainAnim.getFrame(), 14),
                        originY + mainAnim.pointY(mainAnim.getFrame(), 14), numberSheet.getWidth() / 10,
                        numberSheet.getHeight(), 24);
                // heroIndex chooses the hero. LEFT/RIGHT in state 2 change it and rebuild
                // listItems with that hero's skills.
                HeroData hero = (HeroData) host.world.heroes.elementAt(heroIndex);
                int maxHp = hero.stat(2, 3);
                int hp = hero.stat(3, 0);
                int maxMp = hero.stat(4, 3);
                int mp = hero.stat(5, 0);
                int maxExp = FrameTable.maxByLevel[hero.stat(0, 0)];
                int exp = hero.stat(1, 0);
                // Same percent-first fill computation as the main menu, for a single hero.
                int hpW = hp * 100 / maxHp * hpBar.getWidth() / 100;
                int mpW = mp * 100 / maxMp * mpBar.getWidth() / 100;
                int expW = exp * 100 / maxExp * expBar.getWidth() / 100;
                slotAnims[heroIndex].draw(g, originX + mainAnim.pointX(mainAnim.getFrame(), 0),
                        originY + mainAnim.pointY(mainAnim.getFrame(), 0));
                GameUtil.drawNumber(g, iconSheet, hero.stat(0, 0), originX + mainAnim.pointX(mainAnim.getFrame(), 1),
                        originY + mainAnim.pointY(mainAnim.getFrame(), 1), iconSheet.getWidth() / 11,
                        iconSheet.getHeight(), 20);
                g.drawImage(slotFrame, originX + mainAnim.pointX(mainAnim.getFrame(), 2),
                        originY + mainAnim.pointY(mainAnim.getFrame(), 2), 20);
                g.drawImage(slotFrame, originX + mainAnim.pointX(mainAnim.getFrame(), 3),
                        originY + mainAnim.pointY(mainAnim.getFrame(), 3), 20);
                g.drawImage(slotBackImage, originX + mainAnim.pointX(mainAnim.getFrame(), 6),
                        originY + mainAnim.pointY(mainAnim.getFrame(), 6), 20);
                g.setClip(originX + mainAnim.pointX(mainAnim.getFrame(), 2),
                        originY + mainAnim.pointY(mainAnim.getFrame(), 2), hpW, hpBar.getHeight());
                g.drawImage(hpBar, originX + mainAnim.pointX(mainAnim.getFrame(), 2),
                        originY + mainAnim.pointY(mainAnim.getFrame(), 2), 20);
                g.setClip(originX + mainAnim.pointX(mainAnim.getFrame(), 3),
                        originY + mainAnim.pointY(mainAnim.getFrame(), 3), mpW, mpBar.getHeight());
                g.drawImage(mpBar, originX + mainAnim.pointX(mainAnim.getFrame(), 3),
                        originY + mainAnim.pointY(mainAnim.getFrame(), 3), 20);
                g.setClip(originX + mainAnim.pointX(mainAnim.getFrame(), 6),
                        originY + mainAnim.pointY(mainAnim.getFrame(), 6), expW, expBar.getHeight());
                g.drawImage(expBar, originX + mainAnim.pointX(mainAnim.getFrame(), 6),
                        originY + mainAnim.pointY(mainAnim.getFrame(), 6), 20);
                GameUtil.drawBar(g, iconSheet, hp, maxHp, originX + mainAnim.pointX(mainAnim.getFrame(), 4),
                        originY + mainAnim.pointY(mainAnim.getFrame(), 4), iconSheet.getWidth() / 11,
                        iconSheet.getHeight());
                GameUtil.drawBar(g, iconSheet, mp, maxMp, originX + mainAnim.pointX(mainAnim.getFrame(), 5),
                        originY + mainAnim.pointY(mainAnim.getFrame(), 5), iconSheet.getWidth() / 11,
                        iconSheet.getHeight());
                GameUtil.drawBar(g, iconSheet, exp, maxExp, originX + mainAnim.pointX(mainAnim.getFrame(), 7),
                        originY + mainAnim.pointY(mainAnim.getFrame(), 7), iconSheet.getWidth() / 11,
                        iconSheet.getHeight());
                // Each number adds columns 0 and 3 of stat rows 6 to 9. The equipment layout shows
                // those two columns separately.
                GameUtil.drawNumber(g, iconSheet, hero.stat(6, 0) + hero.stat(6, 3),
                        originX + mainAnim.pointX(mainAnim.getFrame(), 8),
                        originY + mainAnim.pointY(mainAnim.getFrame(), 8), iconSheet.getWidth() / 11,
                        iconSheet.getHeight(), 20);
                GameUtil.drawNumber(g, iconSheet, hero.stat(7, 0) + hero.stat(7, 3),
                        originX + mainAnim.pointX(mainAnim.getFrame(), 9),
                        originY + mainAnim.pointY(mainAnim.getFrame(), 9), iconSheet.getWidth() / 11,
                        iconSheet.getHeight(), 20);
                GameUtil.drawNumber(g, iconSheet, hero.stat(8, 0) + hero.stat(8, 3),
                        originX + mainAnim.pointX(mainAnim.getFrame(), 10),
                        originY + mainAnim.pointY(mainAnim.getFrame(), 10), iconSheet.getWidth() / 11,
                        iconSheet.getHeight(), 20);
                GameUtil.drawNumber(g, iconSheet, hero.stat(9, 0) + hero.stat(9, 3),
                        originX + mainAnim.pointX(mainAnim.getFrame(), 11),
                        originY + mainAnim.pointY(mainAnim.getFrame(), 11), iconSheet.getWidth() / 11,
                        iconSheet.getHeight(), 20);
                // Selects cell 2 of arrowImage. The clip is one square of side getHeight(), and
                // the image is shifted left by two squares so that cell falls inside it. The next
                // pair shows cell 3 at point 13 the same way.
                g.setClip(originX + mainAnim.pointX(mainAnim.getFrame(), 12),
                        originY + mainAnim.pointY(mainAnim.getFrame(), 12), arrowImage.getHeight(),
                        arrowImage.getHeight());
                g.drawImage(arrowImage,
                        originX + mainAnim.pointX(mainAnim.getFrame(), 12) - (arrowImage.getHeight() << 1),
                        originY + mainAnim.pointY(mainAnim.getFrame(), 12), 20);
                g.setClip(originX + mainAnim.pointX(mainAnim.getFrame(), 13),
                        originY + mainAnim.pointY(mainAnim.getFrame(), 13), arrowImage.getHeight(),
                        arrowImage.getHeight());
                g.drawImage(arrowImage,
                        originX + mainAnim.pointX(mainAnim.getFrame(), 13) - arrowImage.getHeight() * 3,
                        originY + mainAnim.pointY(mainAnim.getFrame(), 13), 20);
                // Skill rows are drawn from the top without scrolling, at most five, 20 pixels
                // apart, with stats[2] right-aligned at the box's right edge.
                if (listItems.size() != 0) {
                    int listX = originX + mainAnim.clipX(mainAnim.getFrame(), 0);
                    int listY = originY + mainAnim.clipY(mainAnim.getFrame(), 0);
                    int listW = mainAnim.clipW(mainAnim.getFrame(), 0);
                    int listH = mainAnim.clipH(mainAnim.getFrame(), 0);
                    // 16777215 is 0xFFFFFF, white.
                    g.setColor(16777215);
                    g.setClip(listX, listY, listW, listH);
                    for (int row = 0; row < 5 && row < listItems.size(); row++) {
                        // The clip is reset to the full screen for each row, so the list rectangle
                        // set just before does not trim these rows.
                        g.setClip(0, 0, 240, 320);
                        GameUtil.drawIcon(g, ((ItemEntry) listItems.elementAt(row)).icon, listX, listY);
                        g.drawString(String.valueOf(((ItemEntry) listItems.elementAt(row)).stats[2]), listX + listW,
                                listY, 24);
                        listY += 20;
                    }
                }
                break;
            }

            case 2: { // Items
                GameUtil.drawNumber(g, numberSheet, host.world.gold,
                        originX + mainAnim.pointX(mainAnim.getFrame(), 5),
                        originY + mainAnim.pointY(mainAnim.getFrame(), 5), numberSheet.getWidth() / 10,
                        numberSheet.getHeight(), 24);
                // The tab cursor sits on mainAnim point slotIndex, so tabs 0..2 use points 0..2.
                cursorAnim.draw(g, originX + mainAnim.pointX(mainAnim.getFrame(), slotIndex),
                        originY + mainAnim.pointY(mainAnim.getFrame(), slotIndex));
                // An empty tab shows only the gold total and the tab cursor.
                if (listItems.size() == 0) {
                    return;
                }
                int listX = originX + mainAnim.clipX(mainAnim.getFrame(), 0);
                int listY = originY + mainAnim.clipY(mainAnim.getFrame(), 0);
                int listW = mainAnim.clipW(mainAnim.getFrame(), 0);
                int listH = mainAnim.clipH(mainAnim.getFrame(), 0);
                // Rows are 20 pixels tall, so a 100-pixel box shows 5 rows, scrollOffset through
                // scrollOffset + 4. Each item's count is right-aligned at the box edge.
                int visibleRows = listH / 20;
                g.setColor(16777215);
                g.setClip(listX, listY, listW, listH);
                // The loop stops at the window end or the list end, whichever comes first, so a
                // short list leaves blank rows.
                for (int row = scrollOffset; row < visibleRows + scrollOffset && row < listItems.size(); row++) {
                    g.setClip(0, 0, 240, 320);
                    GameUtil.drawIcon(g, ((ItemEntry) listItems.elementAt(row)).icon, listX, listY);
                    g.drawString(String.valueOf(((ItemEntry) listItems.elementAt(row)).count), listX + listW, listY, 24);
                    listY += 20;
                }
                int arrowY = originY + mainAnim.clipY(mainAnim.getFrame(), 0);
                // The row arrow is placed from the box top, not from a scrolled row, because
                // cursorRow already counts from the visible top.
                arrowAnim.draw(g, listX, arrowY + cursorRow * 20);
                g.setClip(0, 0, 240, 320);
                int descX = originX + mainAnim.clipX(mainAnim.getFrame(), 1);
                int descY = originY + mainAnim.clipY(mainAnim.getFrame(), 1);
                int descW = mainAnim.clipW(mainAnim.getFrame(), 1);
                int descH = mainAnim.clipH(mainAnim.getFrame(), 1);
                // Descriptions wrap by character count, not by words: character ci goes to column
                // ci % lineChars on line ci / lineChars.
                int lineChars = descW / Layout.charWidth;
                String desc = ((ItemEntry) listItems.elementAt(scrollOffset + cursorRow)).description;
                if (desc != null) {
                    // Ceiling division of the length by lineChars: 25 characters at 10 per line
                    // gives 3 lines.
                    int totalLines = desc.length() % lineChars == 0 ? desc.length() / lineChars
                            : desc.length() / lineChars + 1;
                    // Only text taller than the box, measured at 20 pixels per line, scrolls.
                    // textScroll grows by one per frame until it passes totalLines*20 - descH +
                    // 20, then restarts at -20. With 5 lines in a 60-pixel box the limit is 60, so
                    // the text rolls up and then reappears from just below the top.
                    if (totalLines > descH / 20) {
                        if (textScroll++ > totalLines * 20 - descH + 20) {
                            textScroll = -20;
                        }
                    } else {
                        textScroll = 0;
                    }
                    g.setColor(16777215);
                    g.setClip(descX, descY, descW, descH);
                    for (int ci = 0; ci < desc.length(); ci++) {
                        g.drawChar(desc.charAt(ci), descX + ci % lineChars * Layout.charWidth,
                                descY + ci / lineChars * Layout.lineHeight - textScroll, 20);
                    }
                }
                // Up indicator, shown once the window is scrolled. It clips a square above point 3
                // and draws the image bottom-anchored (36 is BOTTOM|LEFT) at the clip's left edge,
                // so cell 0 shows.
                if (scrollOffset > 0) {
                    g.setClip(originX + mainAnim.pointX(mainAnim.getFrame(), 3) - arrowImage.getHeight() / 2,
                            originY + mainAnim.pointY(mainAnim.getFrame(), 3) - arrowImage.getHeight(),
                            arrowImage.getHeight(), arrowImage.getHeight());
                    g.drawImage(arrowImage, originX + mainAnim.pointX(mainAnim.getFrame(), 3) - arrowImage.getHeight() / 2,
                            originY + mainAnim.pointY(mainAnim.getFrame(), 3), 36);
                }
                // Down indicator, shown while the cursor is not on the last item and the list is
                // longer than the box holds. The clip starts half a square left of point 4 and the
                // image one and a half squares left, bringing cell 1 into view. With a 16-pixel
                // image that is 8 and 24 pixels left.
                if (scrollOffset + cursorRow < listItems.size() - 1
                        && listItems.size() > mainAnim.clipH(mainAnim.getFrame(), 0) / 20) {
                    g.setClip(originX + mainAnim.pointX(mainAnim.getFrame(), 4) - arrowImage.getHeight() / 2,
                            originY + mainAnim.pointY(mainAnim.getFrame(), 4), arrowImage.getHeight(),
                            arrowImage.getHeight());
                    g.drawImage(arrowImage, originX + mainAnim.pointX(mainAnim.getFrame(), 4) - arrowImage.getHeight() / 2 * 3,
                            originY + mainAnim.pointY(mainAnim.getFrame(), 4), 20);
                }
                break;
            }

            // The equipment layout stacks the hero sheet, the hero's slots in box 0, the candidate
            // list in box 1, and in box 2 the description of the row under the arrow.
            case 3: { // Equipment
                HeroData hero = (HeroData) host.world.heroes.elementAt(heroIndex);
                int maxHp = hero.stat(2, 3);
                int hp = hero.stat(3, 0);
                int maxMp = hero.stat(4, 3);
                int mp = hero.stat(5, 0);
                int maxExp = FrameTable.maxByLevel[hero.stat(0, 0)];
                int exp = hero.stat(1, 0);
                int hpW = hp * 100 / maxHp * hpBar.getWidth() / 100;
                int mpW = mp * 100 / maxMp * mpBar.getWidth() / 100;
                int expW = exp * 100 / maxExp * expBar.getWidth() / 100;
                slotAnims[heroIndex].draw(g, originX + mainAnim.pointX(mainAnim.getFrame(), 0),
                        originY + mainAnim.pointY(mainAnim.getFrame(), 0));
                GameUtil.drawNumber(g, iconSheet, hero.stat(0, 0), originX + mainAnim.pointX(mainAnim.getFrame(), 1),
                        originY + mainAnim.pointY(mainAnim.getFrame(), 1), iconSheet.getWidth() / 11,
                        iconSheet.getHeight(), 20);
                g.drawImage(slotFrame, originX + mainAnim.pointX(mainAnim.getFrame(), 2),
                        originY + mainAnim.pointY(mainAnim.getFrame(), 2), 20);
                g.drawImage(slotFrame, originX + mainAnim.pointX(mainAnim.getFrame(), 3),
                        originY + mainAnim.pointY(mainAnim.getFrame(), 3), 20);
                g.drawImage(slotBackImage, originX + mainAnim.pointX(mainAnim.getFrame(), 6),
                        originY + mainAnim.pointY(mainAnim.getFrame(), 6), 20);
                g.setClip(originX + mainAnim.pointX(mainAnim.getFrame(), 2),
                        originY + mainAnim.pointY(mainAnim.getFrame(), 2), hpW, hpBar.getHeight());
                g.drawImage(hpBar, originX + mainAnim.pointX(mainAnim.getFrame(), 2),
                        originY + mainAnim.pointY(mainAnim.getFrame(), 2), 20);
                g.setClip(originX + mainAnim.pointX(mainAnim.getFrame(), 3),
                        originY + mainAnim.pointY(mainAnim.getFrame(), 3), mpW, mpBar.getHeight());
                g.drawImage(mpBar, originX + mainAnim.pointX(mainAnim.getFrame(), 3),
                        originY + mainAnim.pointY(mainAnim.getFrame(), 3), 20);
                g.setClip(originX + mainAnim.pointX(mainAnim.getFrame(), 6),
                        originY + mainAnim.pointY(mainAnim.getFrame(), 6), expW, expBar.getHeight());
                g.drawImage(expBar, originX + mainAnim.pointX(mainAnim.getFrame(), 6),
                        originY + mainAnim.pointY(mainAnim.getFrame(), 6), 20);
                GameUtil.drawBar(g, iconSheet, hp, maxHp, originX + mainAnim.pointX(mainAnim.getFrame(), 4),
                        originY + mainAnim.pointY(mainAnim.getFrame(), 4), iconSheet.getWidth() / 11,
                        iconSheet.getHeight());
                GameUtil.drawBar(g, iconSheet, mp, maxMp, originX + mainAnim.pointX(mainAnim.getFrame(), 5),
                        originY + mainAnim.pointY(mainAnim.getFrame(), 5), iconSheet.getWidth() / 11,
                        iconSheet.getHeight());
                GameUtil.drawBar(g, iconSheet, exp, maxExp, originX + mainAnim.pointX(mainAnim.getFrame(), 7),
                        originY + mainAnim.pointY(mainAnim.getFrame(), 7), iconSheet.getWidth() / 11,
                        iconSheet.getHeight());
                // Unlike the skill list, columns 0 and 3 of stats 6 to 9 appear as separate
                // numbers, at points 8 to 11 and 14 to 17.
                GameUtil.drawNumber(g, iconSheet, hero.stat(6, 0), originX + mainAnim.pointX(mainAnim.getFrame(), 8),
                        originY + mainAnim.pointY(mainAnim.getFrame(), 8), iconSheet.getWidth() / 11,
                        iconSheet.getHeight(), 20);
                GameUtil.drawNumber(g, iconSheet, hero.stat(7, 0), originX + mainAnim.pointX(mainAnim.getFrame(), 9),
                        originY + mainAnim.pointY(mainAnim.getFrame(), 9), iconSheet.getWidth() / 11,
                        iconSheet.getHeight(), 20);
                GameUtil.drawNumber(g, iconSheet, hero.stat(8, 0), originX + mainAnim.pointX(mainAnim.getFrame(), 10),
                        originY + mainAnim.pointY(mainAnim.getFrame(), 10), iconSheet.getWidth() / 11,
                        iconSheet.getHeight(), 20);
                GameUtil.drawNumber(g, iconSheet, hero.stat(9, 0), originX + mainAnim.pointX(mainAnim.getFrame(), 11),
                        originY + mainAnim.pointY(mainAnim.getFrame(), 11), iconSheet.getWidth() / 11,
                        iconSheet.getHeight(), 20);
                GameUtil.drawNumber(g, iconSheet, hero.stat(6, 3), originX + mainAnim.pointX(mainAnim.getFrame(), 14),
                        originY + mainAnim.pointY(mainAnim.getFrame(), 14), iconSheet.getWidth() / 11,
                        iconSheet.getHeight(), 20);
                GameUtil.drawNumber(g, iconSheet, hero.stat(7, 3), originX + mainAnim.pointX(mainAnim.getFrame(), 15),
                        originY + mainAnim.pointY(mainAnim.getFrame(), 15), iconSheet.getWidth() / 11,
                        iconSheet.getHeight(), 20);
                GameUtil.drawNumber(g, iconSheet, hero.stat(8, 3), originX + mainAnim.pointX(mainAnim.getFrame(), 16),
                        originY + mainAnim.pointY(mainAnim.getFrame(), 16), iconSheet.getWidth() / 11,
                        iconSheet.getHeight(), 20);
                GameUtil.drawNumber(g, iconSheet, hero.stat(9, 3), originX + mainAnim.pointX(mainAnim.getFrame(), 17),
                        originY + mainAnim.pointY(mainAnim.getFrame(), 17), iconSheet.getWidth() / 11,
                        iconSheet.getHeight(), 20);
                g.setClip(originX + mainAnim.pointX(mainAnim.getFrame(), 12),
                        originY + mainAnim.pointY(mainAnim.getFrame(), 12), arrowImage.getHeight(),
                        arrowImage.getHeight());
                g.drawImage(arrowImage,
                        originX + mainAnim.pointX(mainAnim.getFrame(), 12) - (arrowImage.getHeight() << 1),
                        originY + mainAnim.pointY(mainAnim.getFrame(), 12), 20);
                g.setClip(originX + mainAnim.pointX(mainAnim.getFrame(), 13),
                        originY + mainAnim.pointY(mainAnim.getFrame(), 13), arrowImage.getHeight(),
                        arrowImage.getHeight());
                g.drawImage(arrowImage,
                        originX + mainAnim.pointX(mainAnim.getFrame(), 13) - arrowImage.getHeight() * 3,
                        originY + mainAnim.pointY(mainAnim.getFrame(), 13), 20);
                int listX = originX + mainAnim.clipX(mainAnim.getFrame(), 0);
                int listY = originY + mainAnim.clipY(mainAnim.getFrame(), 0);
                int listW = mainAnim.clipW(mainAnim.getFrame(), 0);
                int listH = mainAnim.clipH(mainAnim.getFrame(), 0);
                g.setColor(16777215);
                g.setClip(listX, listY, listW, listH);
                // One row per GameUtil.slotCount slot. An empty slot (id 0) prints a fixed text;
                // otherwise the row shows the icon of the item SpriteLibrary finds for the id.
                for (int row = 0; row < GameUtil.slotCount; row++) {
                    if (hero.equipment[row] == 0) {
                        g.setClip(0, 0, 240, 320);
                        g.setColor(16777215);
                        g.drawString("\u65E0\u88C5\u5907", listX, listY, 20);
                        listY += 20;
                        continue;
                    }
                    g.setClip(0, 0, 240, 320);
                    g.setColor(16777215);
                    GameUtil.drawIcon(g, SpriteLibrary.findItem(hero.equipment[row]).icon, listX, listY);
                    listY += 20;
                }
                // slotIndex -1 means the slot column is active, so the arrow and description
                // follow the slot under cursorRow.
                if (slotIndex == -1) {
                    int arrowY = originY + mainAnim.clipY(mainAnim.getFrame(), 0);
                    arrowAnim.draw(g, listX, arrowY + cursorRow * 20);
                    int descX = originX + mainAnim.clipX(mainAnim.getFrame(), 2);
                    int descY = originY + mainAnim.clipY(mainAnim.getFrame(), 2);
                    int descW = mainAnim.clipW(mainAnim.getFrame(), 2);
                    int descH = mainAnim.clipH(mainAnim.getFrame(), 2);
                    int lineChars = descW / Layout.charWidth;
                    String desc = null;
                    // An empty slot has id 0 and no item to look up, so desc stays null and no
                    // text is drawn.
                    if (hero.equipment[cursorRow] != 0) {
                        desc = SpriteLibrary.findItem(hero.equipment[cursorRow]).description;
                    }
                    if (desc != null) {
                        int totalLines = desc.length() % lineChars == 0 ? desc.length() / lineChars
                                : desc.length() / lineChars + 1;
                        if (totalLines > descH / 20) {
                            if (textScroll++ > totalLines * 20 - descH + 20) {
                                textScroll = -20;
                            }
                        } else {
                            textScroll = 0;
                        }
                        g.setColor(16777215);
                        g.setClip(descX, descY, descW, descH);
                        for (int ci = 0; ci < desc.length(); ci++) {
                            g.drawChar(desc.charAt(ci), descX + ci % lineChars * Layout.charWidth,
                                    descY + ci / lineChars * Layout.lineHeight - textScroll, 20);
                        }
                    }
                }
                // Candidate list. Row 0 is the String[] that handleKey inserts before the items
                // and is drawn as text; every other row is an ItemEntry drawn as an icon. The test
                // uses the absolute row, so the text row shows only while scrollOffset is 0.
                if (listItems.size() != 0) {
                    listX = originX + mainAnim.clipX(mainAnim.getFrame(), 1);
                    listY = originY + mainAnim.clipY(mainAnim.getFrame(), 1);
                    listW = mainAnim.clipW(mainAnim.getFrame(), 1);
                    listH = mainAnim.clipH(mainAnim.getFrame(), 1);
                    int visibleRows = listH / 20;
                    g.setColor(16777215);
                    g.setClip(listX, listY, listW, listH);
                    for (int row = scrollOffset; row < visibleRows + scrollOffset && row < listItems.size(); row++) {
                        if (row == 0) {
                            g.setClip(0, 0, 240, 320);
                            g.drawString(((String[]) listItems.elementAt(row))[0], listX, listY, 20);
                        } else {
                            g.setClip(0, 0, 240, 320);
                            GameUtil.drawIcon(g, ((ItemEntry) listItems.elementAt(row)).icon, listX, listY);
                        }
                        listY += 20;
                    }
                    // The arrow moves to this list only while a slot is chosen. Row 0's
                    // description is a fixed string because that row has no ItemEntry.
                    if (slotIndex != -1) {
                        int arrowY = originY + mainAnim.clipY(mainAnim.getFrame(), 1);
                        arrowAnim.draw(g, listX, arrowY + cursorRow * 20);
                        g.setClip(0, 0, 240, 320);
                        int descX = originX + mainAnim.clipX(mainAnim.getFrame(), 2);
                        int descY = originY + mainAnim.clipY(mainAnim.getFrame(), 2);
                        int descW = mainAnim.clipW(mainAnim.getFrame(), 2);
                        int descH = mainAnim.clipH(mainAnim.getFrame(), 2);
                        int lineChars = descW / Layout.charWidth;
                        String desc;
                        if (scrollOffset + cursorRow == 0) {
                            desc = "\u9009\u6B64\u529F\u80FD\u5378\u4E0B\u5F53\u524D\u88C5\u5907";
                        } else {
                            desc = ((ItemEntry) listItems.elementAt(scrollOffset + cursorRow)).description;
                        }
                        if (desc != null) {
                            int totalLines = desc.length() % lineChars == 0 ? desc.length() / lineChars
                                    : desc.length() / lineChars + 1;
                            if (totalLines > descH / 20) {
                                if (textScroll++ > totalLines * 20 - descH + 20) {
                                    textScroll = -20;
                                }
                            } else {
                                textScroll = 0;
                            }
                            g.setColor(16777215);
                            g.setClip(descX, descY, descW, descH);
                            for (int ci = 0; ci < desc.length(); ci++) {
                                g.drawChar(desc.charAt(ci), descX + ci % lineChars * Layout.charWidth,
                                        descY + ci / lineChars * Layout.lineHeight - textScroll, 20);
                            }
                        }
                    }
                    // Same scroll indicators as the items screen, at points 18 and 19, tested
                    // against box 1's height.
                    if (scrollOffset > 0) {
                        g.setClip(originX + mainAnim.pointX(mainAnim.getFrame(), 18) - arrowImage.getHeight() / 2,
                                originY + mainAnim.pointY(mainAnim.getFrame(), 18) - arrowImage.getHeight(),
                                arrowImage.getHeight(), arrowImage.getHeight());
                        g.drawImage(arrowImage, originX + mainAnim.pointX(mainAnim.getFrame(), 18) - arrowImage.getHeight() / 2,
                                originY + mainAnim.pointY(mainAnim.getFrame(), 18), 36);
                    }
                    if (scrollOffset + cursorRow < listItems.size() - 1
                            && listItems.size() > mainAnim.clipH(mainAnim.getFrame(), 1) / 20) {
                        g.setClip(originX + mainAnim.pointX(mainAnim.getFrame(), 19) - arrowImage.getHeight() / 2,
                                originY + mainAnim.pointY(mainAnim.getFrame(), 19), arrowImage.getHeight(),
                                arrowImage.getHeight());
                        g.drawImage(arrowImage, originX + mainAnim.pointX(mainAnim.getFrame(), 19) - arrowImage.getHeight() / 2 * 3,
                                originY + mainAnim.pointY(mainAnim.getFrame(), 19), 20);
                    }
                }
                break;
            }

            // Skill upgrade has two pages. With no selectedItem it shows the hero sheet and the
            // skill list; with a skill selected, a full-screen details panel replaces them.
            case 4: { // Skill upgrade
                GameUtil.drawNumber(g, numberSheet, host.world.gold,
                        originX + mainAnim.pointX(mainAnim.getFrame(), 12),
                        originY + mainAnim.pointY(mainAnim.getFrame(), 12), numberSheet.getWidth() / 10,
                        numberSheet.getHeight(), 24);
                if (selectedItem == null) {
                    HeroData hero = (HeroData) host.world.heroes.elementAt(heroIndex);
                    int maxHp = hero.stat(2, 3);
                    int hp = hero.stat(3, 0);
                    int maxMp = hero.stat(4, 3);
                    int mp = hero.stat(5, 0);
                    int maxExp = FrameTable.maxByLevel[hero.stat(0, 0)];
                    int exp = hero.stat(1, 0);
                    int hpW = hp * 100 / maxHp * hpBar.getWidth() / 100;
                    int mpW = mp * 100 / maxMp * mpBar.getWidth() / 100;
                    int expW = exp * 100 / maxExp * expBar.getWidth() / 100;
                    slotAnims[heroIndex].draw(g, originX + mainAnim.pointX(mainAnim.getFrame(), 0),
                            originY + mainAnim.pointY(mainAnim.getFrame(), 0));
                    GameUtil.drawNumber(g, iconSheet, hero.stat(0, 0), originX + mainAnim.pointX(mainAnim.getFrame(), 1),
                            originY + mainAnim.pointY(mainAnim.getFrame(), 1), iconSheet.getWidth() / 11,
                            iconSheet.getHeight(), 20);
                    g.drawImage(slotFrame, originX + mainAnim.pointX(mainAnim.getFrame(), 2),
                            originY + mainAnim.pointY(mainAnim.getFrame(), 2), 20);
                    g.drawImage(slotFrame, originX + mainAnim.pointX(mainAnim.getFrame(), 3),
                            originY + mainAnim.pointY(mainAnim.getFrame(), 3), 20);
                    g.drawImage(slotBackImage, originX + mainAnim.pointX(mainAnim.getFrame(), 6),
                            originY + mainAnim.pointY(mainAnim.getFrame(), 6), 20);
                    g.setClip(originX + mainAnim.pointX(mainAnim.getFrame(), 2),
                            originY + mainAnim.pointY(mainAnim.getFrame(), 2), hpW, hpBar.getHeight());
                    g.drawImage(hpBar, originX + mainAnim.pointX(mainAnim.getFrame(), 2),
                            originY + mainAnim.pointY(mainAnim.getFrame(), 2), 20);
                    g.setClip(originX + mainAnim.pointX(mainAnim.getFrame(), 3),
                            originY + mainAnim.pointY(mainAnim.getFrame(), 3), mpW, mpBar.getHeight());
                    g.drawImage(mpBar, originX + mainAnim.pointX(mainAnim.getFrame(), 3),
                            originY + mainAnim.pointY(mainAnim.getFrame(), 3), 20);
                    g.setClip(originX + mainAnim.pointX(mainAnim.getFrame(), 6),
                            originY + mainAnim.pointY(mainAnim.getFrame(), 6), expW, expBar.getHeight());
                    g.drawImage(expBar, originX + mainAnim.pointX(mainAnim.getFrame(), 6),
                            originY + mainAnim.pointY(mainAnim.getFrame(), 6), 20);
                    GameUtil.drawBar(g, iconSheet, hp, maxHp, originX + mainAnim.pointX(mainAnim.getFrame(), 4),
                            originY + mainAnim.pointY(mainAnim.getFrame(), 4), iconSheet.getWidth() / 11,
                            iconSheet.getHeight());
                    GameUtil.drawBar(g, iconSheet, mp, maxMp, originX + mainAnim.pointX(mainAnim.getFrame(), 5),
                            originY + mainAnim.pointY(mainAnim.getFrame(), 5), iconSheet.getWidth() / 11,
                            iconSheet.getHeight());
                    GameUtil.drawBar(g, iconSheet, exp, maxExp, originX + mainAnim.pointX(mainAnim.getFrame(), 7),
                            originY + mainAnim.pointY(mainAnim.getFrame(), 7), iconSheet.getWidth() / 11,
                            iconSheet.getHeight());
                    g.setClip(originX + mainAnim.pointX(mainAnim.getFrame(), 8),
                            originY + mainAnim.pointY(mainAnim.getFrame(), 8), arrowImage.getHeight(),
                            arrowImage.getHeight());
                    g.drawImage(arrowImage,
                            originX + mainAnim.pointX(mainAnim.getFrame(), 8) - (arrowImage.getHeight() << 1),
                            originY + mainAnim.pointY(mainAnim.getFrame(), 8), 20);
                    g.setClip(originX + mainAnim.pointX(mainAnim.getFrame(), 9),
                            originY + mainAnim.pointY(mainAnim.getFrame(), 9), arrowImage.getHeight(),
                            arrowImage.getHeight());
                    g.drawImage(arrowImage,
                            originX + mainAnim.pointX(mainAnim.getFrame(), 9) - arrowImage.getHeight() * 3,
                            originY + mainAnim.pointY(mainAnim.getFrame(), 9), 20);
                    // Scroll indicators use points 10 and 11 with the same cell selection as the
                    // items screen.
                    if (scrollOffset > 0) {
                        g.setClip(originX + mainAnim.pointX(mainAnim.getFrame(), 10) - arrowImage.getHeight() / 2,
                                originY + mainAnim.pointY(mainAnim.getFrame(), 10) - arrowImage.getHeight(),
                                arrowImage.getHeight(), arrowImage.getHeight());
                        g.drawImage(arrowImage, originX + mainAnim.pointX(mainAnim.getFrame(), 10) - arrowImage.getHeight() / 2,
                                originY + mainAnim.pointY(mainAnim.getFrame(), 10), 36);
                    }
                    if (scrollOffset + cursorRow < listItems.size() - 1
                            && listItems.size() > mainAnim.clipH(mainAnim.getFrame(), 1) / 20) {
                        g.setClip(originX + mainAnim.pointX(mainAnim.getFrame(), 11) - arrowImage.getHeight() / 2,
                                originY + mainAnim.pointY(mainAnim.getFrame(), 11), arrowImage.getHeight(),
                                arrowImage.getHeight());
                        g.drawImage(arrowImage, originX + mainAnim.pointX(mainAnim.getFrame(), 11) - arrowImage.getHeight() / 2 * 3,
                                originY + mainAnim.pointY(mainAnim.getFrame(), 11), 20);
                    }
                    if (listItems.size() != 0) {
                        int listX = originX + mainAnim.clipX(mainAnim.getFrame(), 0);
                        int listY = originY + mainAnim.clipY(mainAnim.getFrame(), 0);
                        int listW = mainAnim.clipW(mainAnim.getFrame(), 0);
                        int listH = mainAnim.clipH(mainAnim.getFrame(), 0);
                        int visibleRows = listH / 20;
                        g.setColor(16777215);
                        g.setClip(listX, listY, listW, listH);
                        for (int row = scrollOffset; row < visibleRows + scrollOffset && row < listItems.size(); row++) {
                            g.setClip(0, 0, 240, 320);
                            GameUtil.drawIcon(g, ((ItemEntry) listItems.elementAt(row)).icon, listX, listY);
                            // Each row shows stats[5] and stats[6] separated by a slash plus a
                            // fixed suffix, right-aligned at the box edge.
                            g.drawString(new StringBuffer()
                                    .append(String.valueOf(((ItemEntry) listItems.elementAt(row)).stats[5])).append("/")
                                    .append(String.valueOf(((ItemEntry) listItems.elementAt(row)).stats[6])).append("\u7EA7")
                                    .toString(), listX + listW, listY, 24);
                            listY += 20;
                        }
                        int arrowY = originY + mainAnim.clipY(mainAnim.getFrame(), 0);
                        arrowAnim.draw(g, listX, arrowY + cursorRow * 20);
                        int descX = originX + mainAnim.clipX(mainAnim.getFrame(), 1);
                        int descY = originY + mainAnim.clipY(mainAnim.getFrame(), 1);
                        int descW = mainAnim.clipW(mainAnim.getFrame(), 1);
                        int descH = mainAnim.clipH(mainAnim.getFrame(), 1);
                        int lineChars = descW / Layout.charWidth;
                        // The description follows the skill at scrollOffset + cursorRow and
                        // scrolls like the item descriptions.
                        String desc = ((ItemEntry) listItems.elementAt(scrollOffset + cursorRow)).description;
                        if (desc != null) {
                            int totalLines = desc.length() % lineChars == 0 ? desc.length() / lineChars
                                    : desc.length() / lineChars + 1;
                            if (totalLines > descH / 20) {
                                if (textScroll++ > totalLines * 20 - descH + 20) {
                                    textScroll = -20;
                                }
                            } else {
                                textScroll = 0;
                            }
                            g.setColor(16777215);
                            g.setClip(descX, descY, descW, descH);
                            for (int ci = 0; ci < desc.length(); ci++) {
                                g.drawChar(desc.charAt(ci), descX + ci % lineChars * Layout.charWidth,
                                        descY + ci / lineChars * Layout.lineHeight - textScroll, 20);
                            }
                        }
                    }
                    break;
                }
                // Details page. The skill's stats end with five values that handleKey names, read
                // from the end: length-5 required level, -4 level, -3 max level, -2 next id, -1
                // cost. The current and next descriptions come from SpriteLibrary.findItem on the
                // two ids.
                int itemId = selectedItem.id;
                short nextItemId = selectedItem.stats[selectedItem.stats.length - 2];
                // The panel covers the whole 240x320 screen, hiding the list page drawn under the
                // same layout.
                GameUtil.drawPanel(g, 0, 0, 240, 320, GameUtil.panelImage);
                g.setColor(16777215);
                g.drawString("\u5F53\u524D\u7B49\u7EA7\uFF1A", 5, 10, 20);
                String currentDesc = SpriteLibrary.findItem(itemId).description;
                // Text wraps at 240 / Layout.charWidth characters per line starting at x = 5, with
                // no clip.
                for (int i = 0; i < currentDesc.length(); i++) {
                    g.drawChar(currentDesc.charAt(i), 5 + i % (240 / Layout.charWidth) * Layout.charWidth,
                            30 + i / (240 / Layout.charWidth) * Layout.lineHeight, 20);
                }
                int statY = 30 + ((currentDesc.length() - 1) / (240 / Layout.charWidth) * Layout.lineHeight + 20);
                g.drawString("\u4E0B\u4E00\u7B49\u7EA7\uFF1A", 5, statY, 20);
                statY += 20;
                String nextDesc = SpriteLibrary.findItem(nextItemId).description;
                for (int j = 0; j < nextDesc.length(); j++) {
                    g.drawChar(nextDesc.charAt(j), 5 + j % (240 / Layout.charWidth) * Layout.charWidth,
                            statY + j / (240 / Layout.charWidth) * Layout.lineHeight, 20);
                }
                // statY moves past the next description by the same formula before the cost line
                // is drawn.
                statY += (nextDesc.length() - 1) / (240 / Layout.charWidth) * Layout.lineHeight + 20;
                g.drawString(new StringBuffer().append("\u5347\u7EA7\u6240\u9700\u91D1\u94B1\uFF1A")
                        .append(selectedItem.stats[selectedItem.stats.length - 1]).toString(), 5, statY, 20);
                // The two captions sit at the bottom-left (36, BOTTOM|LEFT) and bottom-right (40,
                // BOTTOM|RIGHT) corners.
                g.drawString("\u5347\u7EA7", 5, 315, 36);
                g.drawString("\u53D6\u6D88", 235, 315, 40);
                break;
            }

            // Save labels come from host.world.labels, each centred (17 is TOP|HCENTER) on point i
            // and raised half a line. The arrow sits 60 pixels left of the selected label's point
            // and is centred vertically using its frame height.
            case 5: // Save slots
                g.setColor(16777215);
                for (int i = 0; i < host.world.labels.length; i++) {
                    g.drawString(host.world.labels[i],
                            originX + mainAnim.pointX(mainAnim.getFrame(), i),
                            originY + mainAnim.pointY(mainAnim.getFrame(), i) - Layout.lineHeight / 2, 17);
                }
                arrowAnim.draw(g, originX + mainAnim.pointX(mainAnim.getFrame(), cursorRow) - 60,
                        originY + mainAnim.pointY(mainAnim.getFrame(), cursorRow)
                                - arrowAnim.frameHeight(mainAnim.getFrame()) / 2);
                break;

            // Draws the same label list and arrow as case 5.
            case 6:
                g.setColor(16777215);
                for (int i = 0; i < host.world.labels.length; i++) {
                    g.drawString(host.world.labels[i],
                            originX + mainAnim.pointX(mainAnim.getFrame(), i),
                            originY + mainAnim.pointY(mainAnim.getFrame(), i) - Layout.lineHeight / 2, 17);
                }
                arrowAnim.draw(g, originX + mainAnim.pointX(mainAnim.getFrame(), cursorRow) - 60,
                        originY + mainAnim.pointY(mainAnim.getFrame(), cursorRow)
                                - arrowAnim.frameHeight(mainAnim.getFrame()) / 2);
                break;

            // The volume layout adds only GameUtil.drawBackdrop over mainAnim.
            case 7: // Volume
                GameUtil.drawBackdrop(g, 0, 0);
                break;

            // Each entry is a String[]. Element 0 is parsed as an integer level for the badge,
            // element 2 is drawn left, and element 3 is right-aligned at the box edge.
            // Integer.parseInt throws on a non-numeric element 0.
            case 8: { // Entry list
                int listX = originX + mainAnim.clipX(mainAnim.getFrame(), 0);
                int listY = originY + mainAnim.clipY(mainAnim.getFrame(), 0);
                int listW = mainAnim.clipW(mainAnim.getFrame(), 0);
                int listH = mainAnim.clipH(mainAnim.getFrame(), 0);
                int visibleRows = listH / 20;
                g.setColor(16777215);
                g.setClip(listX, listY, listW, listH);
                for (int row = scrollOffset; row < visibleRows + scrollOffset && row < entries.size(); row++) {
                    int level = Integer.parseInt(((String[]) entries.elementAt(row))[0]);
                    String name = ((String[]) entries.elementAt(row))[2];
                    String info = ((String[]) entries.elementAt(row))[3];
                    // Clips to one badge cell just left of listX and shifts the strip left by
                    // level cells. With level 3 and 12-pixel cells, the image is drawn at listX -
                    // 12 - 36.
                    g.setClip(listX - levelBadge.getWidth() / 15, listY + (20 - levelBadge.getHeight()) / 2,
                            levelBadge.getWidth() / 15, levelBadge.getHeight());
                    g.drawImage(levelBadge,
                            listX - levelBadge.getWidth() / 15 - levelBadge.getWidth() / 15 * level,
                            listY + (20 - levelBadge.getHeight()) / 2, 20);
                    g.setClip(0, 0, 240, 320);
                    g.drawString(name, listX, listY, 20);
                    g.drawString(info, listX + listW, listY, 24);
                    listY += 20;
                }
                // The row arrow follows cursorRow from the box top, as in the other lists.
                int arrowY = originY + mainAnim.clipY(mainAnim.getFrame(), 0);
                arrowAnim.draw(g, listX, arrowY + cursorRow * 20);
                break;
            }
        }

        // Exit confirmation overlay
        if (state == 9) {
            // State 9 paints over the finished layout. It blacks out the whole screen and draws
            // the prompt centred at (120, 160) with captions in the bottom corners, so nothing
            // else is visible while it is pending.
            g.setClip(0, 0, w, h);
            g.setColor(0);
            g.fillRect(0, 0, w, h);
            g.setColor(16777215);
            g.drawString("\u786E\u8BA4\u9000\u51FA\u5417\uFF1F", 120, 160, 17);
            g.drawString("\u786E\u5B9A", 3, 317, 36);
            g.drawString("\u53D6\u6D88", 237, 317, 40);
        }
    }

    // ================================================================
    // ANIMATION
    // ================================================================

    public final void update() {
        // Advances per-frame animations for the layout on screen: cursorAnim where a cursor is
        // drawn, arrowAnim where a row arrow is drawn. mainAnim's own frame is not advanced here.
        switch (mainAnim.getState()) {
            case 0:
                cursorAnim.nextFrame();
                return;
            case 1:
                return;
            // Layout 2 needs both: the tab cursor here, then the row arrow by falling through into
            // case 8.
            case 2:
                cursorAnim.nextFrame();
                // fall through
            case 8:
                arrowAnim.nextFrame();
                break;
            case 3:
                arrowAnim.nextFrame();
                return;
            case 4:
                arrowAnim.nextFrame();
                return;
            case 5:
                arrowAnim.nextFrame();
                return;
            case 6:
                arrowAnim.nextFrame();
                return;
            // Layouts 1 and 7 draw neither animation.
            case 7:
                return;
            default:
                break;
        }
    }

    // ================================================================
    // INPUT HANDLING
    // ================================================================

    public final void handleKey(int keyCode) {
        // Keys are ignored while the world is busy or its dialog box holds any entries, so no key
        // reaches the menu while either holds.
        if (host.world.busy || host.world.dialog.box.count > 0) {
            return;
        }
        // toCommand maps the raw key code to an action. The handlers compare it with the Canvas
        // UP/DOWN/LEFT/RIGHT/FIRE codes and with -6 and -7. -6 is paired with FIRE in most states,
        // and -7 steps back in the sub-screens.
        int action = toCommand(keyCode);
        switch (state) {
            case 0:
                switch (action) {
                    case -7:
                        // In the main menu, -7 does not go back; it runs a world "stage" command
                        // with arguments 4 and "0".
                        host.world.runCommand(new String[]{"stage", String.valueOf(4), "0"}, false);
                        break;
                    case -6:
                    case Canvas.FIRE:
                        // Each entry sets the menu state and the matching layout together and
                        // resets the list position. Entries 0 to 3 also refill listItems before
                        // the screen first draws.
                        switch (menuColumn) {
                            case 0:
                                scrollOffset = 0;
                                cursorRow = 0;
                                state = 2;
                                mainAnim.setState(1);
                                // collectSkills fills listItems from the hero's skill id array.
                                // The third argument is 0 in each call in this class.
                                SpriteLibrary.collectSkills(
                                        ((HeroData) host.world.heroes.elementAt(heroIndex)).skills,
                                        listItems, 0);
                                return;
                            // The items screen opens on tab 0 with the first category set, the
                            // same set used to refresh the list after an item is used.
                            case 1:
                                state = 3;
                                selectedItem = null;
                                slotIndex = 0;
                                scrollOffset = 0;
                                cursorRow = 0;
                                SpriteLibrary.collectItems(new short[]{0, 1, 2, 3, 4, 5, 6, 7}, listItems, 0);
                                mainAnim.setState(2);
                                return;
                            // Equipment opens in slot mode (slotIndex -1) with candidates for type
                            // 10, which slotTypes uses for slot row 0. A text row is inserted at
                            // index 0 to stand for removing equipment.
                            case 2:
                                state = 4;
                                selectedItem = null;
                                slotIndex = -1;
                                scrollOffset = 0;
                                cursorRow = 0;
                                SpriteLibrary.collectEquipment(new short[]{10}, listItems);
                                listItems.insertElementAt(new String[]{"\u5378\u4e0b\u88c5\u5907"}, 0);
                                mainAnim.setState(3);
                                return;
                            // Skill upgrade lists the current hero's skills; the list is filled
                            // before the state changes.
                            case 3:
                                SpriteLibrary.collectSkills(
                                        ((HeroData) host.world.heroes.elementAt(heroIndex)).skills,
                                        listItems, 0);
                                slotIndex = -1;
                                scrollOffset = 0;
                                cursorRow = 0;
                                state = 5;
                                mainAnim.setState(4);
                                return;
                            case 4:
                                scrollOffset = 0;
                                cursorRow = 0;
                                state = 6;
                                mainAnim.setState(5);
                                return;
                            // Entry 5 leaves the menu through the host instead of opening a
                            // screen.
                            case 5:
                                host.leave(true);
                                return;
                            // The volume is copied so that -7 on the volume screen can restore it.
                            case 6:
                                GameUtil.savedVolume = GameUtil.volume;
                                state = 8;
                                mainAnim.setState(7);
                                return;
                            // Only the menu state changes. The layout stays on the main menu, and
                            // drawScreen paints the confirmation over it.
                            case 7:
                                state = 9;
                                break;
                            default:
                                break;
                        }
                        return;
                    // UP and DOWN wrap the highlight over the eight entries: UP from 0 goes to 7,
                    // and DOWN from 7 goes to 0.
                    case Canvas.UP:
                        if (--menuColumn < 0) {
                            menuColumn = 7;
                        }
                        break;
                    case Canvas.DOWN:
                        if (++menuColumn > 7) {
                            menuColumn = 0;
                        }
                        break;
                    default:
                        break;
                }
                return;
            // Skill list: LEFT/RIGHT wrap heroIndex over the party and rebuild listItems with that
            // hero's skills. UP and DOWN do nothing here.
            case 2:
                switch (action) {
                    case -7:
                        state = 0;
                        mainAnim.setState(0);
                        break;
                    case Canvas.LEFT:
                        if (--heroIndex < 0) {
                            heroIndex = host.world.heroes.size() - 1;
                        }
                        SpriteLibrary.collectSkills(
                                ((HeroData) host.world.heroes.elementAt(heroIndex)).skills, listItems, 0);
                        return;
                    case Canvas.RIGHT:
                        if (++heroIndex > host.world.heroes.size() - 1) {
                            heroIndex = 0;
                        }
                        SpriteLibrary.collectSkills(
                                ((HeroData) host.world.heroes.elementAt(heroIndex)).skills, listItems, 0);
                        return;
                    default:
                        break;
                }
                return;
            case 3: {
                // Item categories shown by the three tabs
                short[][] categories = {{0, 1, 2, 3, 4, 5, 6, 7}, {10, 11, 12, 13, 14}, {30}};
                // With no item chosen, keys browse the tabs and list. After a choice,
                // selectedItem.kind decides whether keys aim at one hero or apply to all.
                if (selectedItem == null) {
                    switch (action) {
                        case -7:
                            state = 0;
                            mainAnim.setState(0);
                            menuColumn = 1;
                            return;
                        case -6:
                        case Canvas.FIRE:
                            // Only tab 0 can start using an item. Choosing switches to the
                            // main-menu layout, where the party is drawn and the cursor marks
                            // targets, while state stays 3.
                            if (slotIndex == 0 && listItems.size() > 0) {
                                targetIndex = 0;
                                mainAnim.setState(0);
                                selectedItem = (ItemEntry) listItems.elementAt(scrollOffset + cursorRow);
                            }
                            break;
                        case Canvas.UP:
                            // UP scrolls the window when the cursor is already on its top row;
                            // otherwise it moves the cursor up, stopping at 0.
                            if (cursorRow == 0 && scrollOffset > 0) {
                                scrollOffset--;
                            } else {
                                cursorRow = --cursorRow < 0 ? 0 : cursorRow;
                            }
                            textScroll = -20;
                            return;
                        case Canvas.LEFT:
                            // Changing tab wraps over 0..2, resets the position and reloads
                            // listItems from that tab's category array.
                            if (--slotIndex < 0) {
                                slotIndex = 2;
                            }
                            scrollOffset = 0;
                            cursorRow = 0;
                            textScroll = -20;
                            SpriteLibrary.collectItems(categories[slotIndex], listItems, 0);
                            return;
                        case Canvas.RIGHT:
                            if (++slotIndex > 2) {
                                slotIndex = 0;
                            }
                            scrollOffset = 0;
                            cursorRow = 0;
                            textScroll = -20;
                            SpriteLibrary.collectItems(categories[slotIndex], listItems, 0);
                            return;
                        case Canvas.DOWN: {
                            // lastRow is the last visible row: a 100-pixel box gives 5 rows, so
                            // lastRow is 4. On that row with more items below, the window scrolls.
                            // Otherwise the cursor moves down, capped at lastRow when the list is
                            // longer and at the final item when it is shorter, so with 3 items it
                            // goes 0, 1, 2, 2.
                            int lastRow = mainAnim.clipH(mainAnim.getFrame(), 0) / 20 - 1;
                            if (cursorRow == lastRow && scrollOffset + cursorRow < listItems.size() - 1) {
                                scrollOffset++;
                            } else if (listItems.size() > lastRow) {
                                cursorRow = ++cursorRow > lastRow ? lastRow : cursorRow;
                            } else {
                                cursorRow = ++cursorRow > listItems.size() - 1 ? listItems.size() - 1 : cursorRow;
                            }
                            textScroll = -20;
                            return;
                        }
                        default:
                            break;
                    }
                    return;
                }
                switch (selectedItem.kind) {
                    case 0:
                    case 2:
                        // Single-target item
                        switch (action) {
                            // -7 cancels aiming and returns to the items layout with the list
                            // unchanged.
                            case -7:
                                selectedItem = null;
                                mainAnim.setState(2);
                                break;
                            case -6:
                            case Canvas.FIRE: {
                                HeroData target = (HeroData) host.world.heroes.elementAt(targetIndex);
                                // Checks run in order; each shows the same info message and keeps
                                // the item selected. A dead target refuses kind 0 items but not
                                // kind 2.
                                if (target.dead && selectedItem.kind != 2) {
                                    host.world.runCommand(
                                            new String[]{"info", "\u65e0\u6cd5\u4f7f\u7528\uff01"}, false);
                                    return;
                                }
                                // For kind 0, use is refused if only stats[2] is set and hp (stat
                                // 3,0) already reaches maxHp (stat 2,3). The next test does the
                                // same for stats[3] and mp against maxMp. The third refuses when
                                // both are set and both values are full.
                                if (target.stat(3, 0) >= target.stat(2, 3) && selectedItem.stats[2] != 0
                                        && selectedItem.stats[3] == 0 && selectedItem.kind == 0) {
                                    host.world.runCommand(
                                            new String[]{"info", "\u65e0\u6cd5\u4f7f\u7528\uff01"}, false);
                                    return;
                                }
                                if (target.stat(5, 0) >= target.stat(4, 3) && selectedItem.stats[2] == 0
                                        && selectedItem.stats[3] != 0 && selectedItem.kind == 0) {
                                    host.world.runCommand(
                                            new String[]{"info", "\u65e0\u6cd5\u4f7f\u7528\uff01"}, false);
                                    return;
                                }
                                if (target.stat(5, 0) >= target.stat(4, 3) && target.stat(3, 0) >= target.stat(2, 3)
                                        && selectedItem.stats[2] != 0 && selectedItem.stats[3] != 0
                                        && selectedItem.kind == 0) {
                                    host.world.runCommand(
                                            new String[]{"info", "\u65e0\u6cd5\u4f7f\u7528\uff01"}, false);
                                    return;
                                }
                                // After a use, one unit is removed, the list is rebuilt from the
                                // first category set, and the cursor is pulled back if its row is
                                // gone. With 3 items, the cursor on row 2 and the last one used
                                // up, 2 items remain, so the cursor moves to row 1, or the window
                                // scrolls up one if it was scrolled.
                                target.useItem(selectedItem);
                                SpriteLibrary.addItem(selectedItem.id, -1);
                                selectedItem = null;
                                mainAnim.setState(2);
                                SpriteLibrary.collectItems(new short[]{0, 1, 2, 3, 4, 5, 6, 7}, listItems, 0);
                                if (listItems.size() <= cursorRow + scrollOffset) {
                                    if (scrollOffset != 0) {
                                        scrollOffset--;
                                        return;
                                    }
                                    cursorRow--;
                                    return;
                                }
                                break;
                            }
                            case Canvas.UP:
                                // UP/DOWN wrap targetIndex over the party.
                                if (--targetIndex < 0) {
                                    targetIndex = host.world.heroes.size() - 1;
                                }
                                break;
                            case Canvas.DOWN:
                                if (++targetIndex > host.world.heroes.size() - 1) {
                                    targetIndex = 0;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 1:
                    case 3:
                    case 6:
                        // Item used on the whole party
                        switch (action) {
                            case -7:
                                selectedItem = null;
                                mainAnim.setState(2);
                                break;
                            case -6:
                            case Canvas.FIRE: {
                                // Party items apply useItem to each hero in the party with none of
                                // the single-target checks, consume one unit, and reset the list
                                // to its top.
                                for (int i = 0; i < host.world.heroes.size(); i++) {
                                    ((HeroData) host.world.heroes.elementAt(i)).useItem(selectedItem);
                                }
                                SpriteLibrary.addItem(selectedItem.id, -1);
                                selectedItem = null;
                                mainAnim.setState(2);
                                SpriteLibrary.collectItems(new short[]{0, 1, 2, 3, 4, 5, 6, 7}, listItems, 0);
                                scrollOffset = 0;
                                cursorRow = 0;
                                return;
                            }
                            default:
                                break;
                        }
                        return;
                    default:
                        // Other kinds cannot be used here; only -7 gets back to the list.
                        if (action == -7) {
                            selectedItem = null;
                            mainAnim.setState(2);
                        }
                        break;
                }
                return;
            }
            case 4: {
                // Equipment types, one per slot
                short[][] slotTypes = {{10}, {11}, {12}, {13}, {14}};
                // In slot mode the cursor moves over the slot rows. Each move reloads the
                // candidates for slotTypes[cursorRow], again with the removal row at index 0.
                if (slotIndex == -1) {
                    switch (action) {
                        case -7:
                            selectedItem = null;
                            state = 0;
                            mainAnim.setState(0);
                            return;
                        case -6:
                        case Canvas.FIRE:
                            // FIRE fixes the slot and moves the cursor into the candidate list.
                            // scrollOffset is already 0 in slot mode because every path into it
                            // resets it.
                            slotIndex = cursorRow;
                            cursorRow = 0;
                            break;
                        case Canvas.UP:
                            if (--cursorRow < 0) {
                                cursorRow = GameUtil.slotCount - 1;
                            }
                            SpriteLibrary.collectEquipment(slotTypes[cursorRow], listItems);
                            listItems.insertElementAt(new String[]{"\u5378\u4e0b\u88c5\u5907"}, 0);
                            return;
                        case Canvas.LEFT:
                            // Changing hero keeps the list, since the candidates depend only on
                            // the slot row.
                            if (--heroIndex < 0) {
                                heroIndex = host.world.heroes.size() - 1;
                            }
                            break;
                        case Canvas.RIGHT:
                            if (++heroIndex > host.world.heroes.size() - 1) {
                                heroIndex = 0;
                            }
                            break;
                        case Canvas.DOWN:
                            if (++cursorRow > GameUtil.slotCount - 1) {
                                cursorRow = 0;
                            }
                            SpriteLibrary.collectEquipment(slotTypes[cursorRow], listItems);
                            listItems.insertElementAt(new String[]{"\u5378\u4e0b\u88c5\u5907"}, 0);
                            return;
                        default:
                            break;
                    }
                    return;
                }
                switch (action) {
                    case -7:
                        // -7 returns to slot mode. cursorRow is zeroed first, so the reloaded
                        // candidates are for slot 0 and the arrow is back on the first slot.
                        slotIndex = -1;
                        scrollOffset = 0;
                        cursorRow = 0;
                        selectedItem = null;
                        SpriteLibrary.collectEquipment(slotTypes[cursorRow], listItems);
                        listItems.insertElementAt(new String[]{"\u5378\u4e0b\u88c5\u5907"}, 0);
                        return;
                    case -6:
                    case Canvas.FIRE: {
                        HeroData hero = (HeroData) host.world.heroes.elementAt(heroIndex);
                        // Row 0 is the removal row. equip(item, false) receives the equipped item,
                        // then the slot id is cleared. On an empty slot nothing happens and pick
                        // mode stays open.
                        if (scrollOffset + cursorRow == 0) {
                            // First row unequips the slot
                            if (hero.equipment[slotIndex] != 0) {
                                selectedItem = SpriteLibrary.findItem(hero.equipment[slotIndex]);
                                hero.equip(selectedItem, false);
                                hero.equipment[slotIndex] = 0;
                                slotIndex = -1;
                                scrollOffset = 0;
                                cursorRow = 0;
                                SpriteLibrary.collectEquipment(slotTypes[cursorRow], listItems);
                                listItems.insertElementAt(new String[]{"\u5378\u4e0b\u88c5\u5907"}, 0);
                                return;
                            }
                            break;
                        }
                        selectedItem = (ItemEntry) listItems.elementAt(scrollOffset + cursorRow);
                        // An item is refused when stats[1] names another job (0 passes any job) or
                        // when its required level, stats[length - 5], is above the hero's stat(0,
                        // 0). Either refusal keeps pick mode open.
                        if (selectedItem.stats[1] != hero.job && selectedItem.stats[1] != 0) {
                            host.world.runCommand(new String[]{"info",
                                    "\u804c\u4e1a\u9519\u8bef\uff0c\u65e0\u6cd5\u88c5\u5907"}, false);
                            return;
                        }
                        if (selectedItem.stats[selectedItem.stats.length - 5] > hero.stat(0, 0)) {
                            host.world.runCommand(new String[]{"info",
                                    "\u7b49\u7ea7\u4e0d\u8db3\uff0c\u65e0\u6cd5\u88c5\u5907"}, false);
                            return;
                        }
                        // On success, hero.equip(selectedItem, true) is called, and the screen
                        // returns to slot mode on slot 0 with its candidates reloaded.
                        hero.equip(selectedItem, true);
                        slotIndex = -1;
                        scrollOffset = 0;
                        cursorRow = 0;
                        SpriteLibrary.collectEquipment(slotTypes[cursorRow], listItems);
                        listItems.insertElementAt(new String[]{"\u5378\u4e0b\u88c5\u5907"}, 0);
                        break;
                    }
                    case Canvas.UP:
                        if (cursorRow == 0 && scrollOffset > 0) {
                            scrollOffset--;
                        } else {
                            cursorRow = --cursorRow < 0 ? 0 : cursorRow;
                        }
                        textScroll = -20;
                        return;
                    case Canvas.DOWN: {
                        // Same scrolling rules as the items list, measured on box 1, where the
                        // candidates are drawn.
                        int lastRow = mainAnim.clipH(mainAnim.getFrame(), 1) / 20 - 1;
                        if (cursorRow == lastRow && scrollOffset + cursorRow < listItems.size() - 1) {
                            scrollOffset++;
                        } else if (listItems.size() > lastRow) {
                            cursorRow = ++cursorRow > lastRow ? lastRow : cursorRow;
                        } else {
                            cursorRow = ++cursorRow > listItems.size() - 1 ? listItems.size() - 1 : cursorRow;
                        }
                        textScroll = -20;
                        return;
                    }
                    default:
                        break;
                }
                return;
            }
            case 5:
                // Upgrade list: FIRE picks the skill under the cursor and opens the details page.
                // LEFT/RIGHT change hero, reload that hero's skills and reset the position.
                if (selectedItem == null) {
                    switch (action) {
                        case -7:
                            state = 0;
                            mainAnim.setState(0);
                            return;
                        case -6:
                        case Canvas.FIRE:
                            if (listItems.size() == 0) {
                                return;
                            }
                            selectedItem = (ItemEntry) listItems.elementAt(scrollOffset + cursorRow);
                            break;
                        case Canvas.UP:
                            if (cursorRow == 0 && scrollOffset > 0) {
                                scrollOffset--;
                            } else {
                                cursorRow = --cursorRow < 0 ? 0 : cursorRow;
                            }
                            textScroll = -20;
                            return;
                        case Canvas.LEFT:
                            if (--heroIndex < 0) {
                                heroIndex = host.world.heroes.size() - 1;
                            }
                            SpriteLibrary.collectSkills(
                                    ((HeroData) host.world.heroes.elementAt(heroIndex)).skills,
                                    listItems, 0);
                            cursorRow = 0;
                            scrollOffset = 0;
                            textScroll = -20;
                            return;
                        case Canvas.RIGHT:
                            if (++heroIndex > host.world.heroes.size() - 1) {
                                heroIndex = 0;
                            }
                            SpriteLibrary.collectSkills(
                                    ((HeroData) host.world.heroes.elementAt(heroIndex)).skills,
                                    listItems, 0);
                            cursorRow = 0;
                            scrollOffset = 0;
                            textScroll = -20;
                            return;
                        case Canvas.DOWN: {
                            int lastRow = mainAnim.clipH(mainAnim.getFrame(), 0) / 20 - 1;
                            if (cursorRow == lastRow && scrollOffset + cursorRow < listItems.size() - 1) {
                                scrollOffset++;
                            } else if (listItems.size() > lastRow) {
                                cursorRow = ++cursorRow > lastRow ? lastRow : cursorRow;
                            } else {
                                cursorRow = ++cursorRow > listItems.size() - 1 ? listItems.size() - 1 : cursorRow;
                            }
                            textScroll = -20;
                            return;
                        }
                        default:
                            break;
                    }
                    return;
                }
                switch (action) {
                    case -7:
                        // -7 closes the details page and returns to the list, keeping the cursor.
                        selectedItem = null;
                        return;
                    case -6:
                    case Canvas.FIRE: {
                        // requiredLevel comes from the next skill's entry, looked up by the id at
                        // stats[length - 2] and read at that entry's own length - 5 position, not
                        // from the current skill.
                        short requiredLevel = SpriteLibrary.findItem(selectedItem.stats[selectedItem.stats.length - 2])
                                .stats[SpriteLibrary.findItem(selectedItem.stats[selectedItem.stats.length - 2])
                                        .stats.length - 5];
                        short level = selectedItem.stats[selectedItem.stats.length - 4];
                        short maxLevel = selectedItem.stats[selectedItem.stats.length - 3];
                        short nextId = selectedItem.stats[selectedItem.stats.length - 2];
                        short cost = selectedItem.stats[selectedItem.stats.length - 1];
                        HeroData hero = (HeroData) host.world.heroes.elementAt(heroIndex);
                        // Refusals run in order: level already equals maxLevel; hero stat(0, 0)
                        // below requiredLevel, with the number in the message; then cost above
                        // gold. Each shows an info message and keeps the page open.
                        if (level == maxLevel) {
                            host.world.runCommand(
                                    new String[]{"info", "\u5df2\u8fbe\u5230\u6700\u9ad8\u7b49\u7ea7\uff01"}, false);
                            return;
                        }
                        if (requiredLevel > hero.stat(0, 0)) {
                            host.world.runCommand(new String[]{"info",
                                    new StringBuffer().append("\u7b49\u7ea7\u4e0d\u8db3\uff01\\n\u9700\u8981")
                                            .append(requiredLevel).append("\u7ea7").toString()}, false);
                            return;
                        }
                        if (cost > host.world.gold) {
                            host.world.runCommand(new String[]{"info", "\u91d1\u94b1\u4e0d\u8db3\uff01"},
                                    false);
                            return;
                        }
                        // Gold is charged before the skill id is replaced: with 500 gold and cost
                        // 120, 380 remain. The search over hero.skills stops at the first 0 id,
                        // and on a match the list is rebuilt so the new skill shows.
                        host.world.gold -= cost;
                        for (int i = 0; i < hero.skills.length && hero.skills[i] != 0; i++) {
                            if (hero.skills[i] == selectedItem.id) {
                                hero.skills[i] = nextId;
                                SpriteLibrary.collectSkills(hero.skills, listItems, 0);
                                break;
                            }
                        }
                        // Clearing selectedItem returns to the list page.
                        selectedItem = null;
                        break;
                    }
                    default:
                        break;
                }
                return;
            // Save screen: three slots wrap over cursorRow 0..2 and are passed to host.world.save
            // as 1..3. The boolean result picks one of two info messages.
            case 6:
                switch (action) {
                    case -7:
                        state = 0;
                        mainAnim.setState(0);
                        cursorRow = 0;
                        return;
                    case -6:
                    case Canvas.FIRE:
                        if (host.world.save(cursorRow + 1, host.progress.data)) {
                            host.world.runCommand(new String[]{"info", "\u5b58\u6863\u6210\u529f"}, false);
                            return;
                        }
                        host.world.runCommand(new String[]{"info", "\u65e0\u6cd5\u5b58\u6863"}, false);
                        break;
                    case Canvas.UP:
                        if (--cursorRow < 0) {
                            cursorRow = 2;
                        }
                        break;
                    case Canvas.DOWN:
                        if (++cursorRow > 2) {
                            cursorRow = 0;
                        }
                        break;
                    default:
                        break;
                }
                return;
            // No key is handled in state 7.
            case 7:
                return;
            // Volume runs from 0 to 9, and host.session receives ten times that, 0 to 90. LEFT
            // lowers it and mutes at 0. RIGHT raises it up to 9 and, if muted, unmutes and
            // restarts savedTrack with savedLoops.
            case 8:
                switch (action) {
                    case -7:
                        // Restore the volume from before the menu was opened
                        GameUtil.volume = GameUtil.savedVolume;
                        // The session is set from the restored value, then mute is brought in
                        // line: unmute and replay when the restored value is above 0, or mute and
                        // stop when it is 0.
                        host.session.setVolume(GameUtil.savedVolume * 10);
                        if (host.session.isMuted() && GameUtil.savedVolume > 0) {
                            host.session.setMuted(false);
                            host.session.play(savedTrack, savedLoops);
                        } else if (GameUtil.volume <= 0) {
                            host.session.setMuted(true);
                            host.session.stop();
                        }
                        state = 0;
                        mainAnim.setState(0);
                        return;
                    case -6:
                    case Canvas.FIRE:
                        // FIRE keeps the current volume, passes 0 to GameUtil.setSound when the
                        // volume is 0 and 1 otherwise, then returns to the main menu.
                        if (GameUtil.volume == 0) {
                            GameUtil.setSound(true, host, 0);
                        } else {
                            GameUtil.setSound(true, host, 1);
                        }
                        state = 0;
                        mainAnim.setState(0);
                        break;
                    case Canvas.LEFT:
                        if (GameUtil.volume > 0) {
                            GameUtil.volume--;
                            host.session.setVolume(GameUtil.volume * 10);
                        }
                        // Reaching 0 mutes the session even if the volume was already 0 when LEFT
                        // was pressed.
                        if (GameUtil.volume <= 0 && !host.session.isMuted()) {
                            host.session.setMuted(true);
                        }
                        break;
                    case Canvas.RIGHT:
                        if (GameUtil.volume < 9) {
                            GameUtil.volume++;
                            host.session.setVolume(GameUtil.volume * 10);
                        }
                        // A RIGHT press while muted unmutes and restarts the saved music, even
                        // when the volume is already 9.
                        if (host.session.isMuted()) {
                            host.session.setMuted(false);
                            host.session.play(savedTrack, savedLoops);
                        }
                        break;
                    default:
                        break;
                }
                return;
            // Exit confirmation: -7 dismisses it and -6 calls host.quit(). FIRE and other keys do
            // nothing.
            case 9:
                switch (action) {
                    case -7:
                        state = 0;
                        return;
                    case -6:
                        host.quit();
                        break;
                    default:
                        break;
                }
                return;
            // Entry list: -7 clears entries and resets the menu to its first entry and layout.
            case 10:
                switch (action) {
                    case -7:
                        entries.removeAllElements();
                        menuColumn = 0;
                        scrollOffset = 0;
                        cursorRow = 0;
                        state = 0;
                        mainAnim.setState(0);
                        return;
                    case -6:
                    case Canvas.FIRE:
                        // The absolute row is stored in host.world.triggerIndex and offset by 326
                        // for the trigger command, so row 2 runs trigger "328".
                        host.world.triggerIndex = cursorRow + scrollOffset;
                        host.world.runCommand(new String[]{"trigger",
                                new StringBuffer().append(326 + host.world.triggerIndex)
                                        .toString()}, false);
                        return;
                    // Scrolling follows the same rules as the items list, counted against entries
                    // instead of listItems.
                    case Canvas.UP:
                        if (cursorRow == 0 && scrollOffset > 0) {
                            scrollOffset--;
                            return;
                        }
                        cursorRow = --cursorRow < 0 ? 0 : cursorRow;
                        return;
                    case Canvas.DOWN: {
                        int lastRow = mainAnim.clipH(mainAnim.getFrame(), 0) / 20 - 1;
                        if (cursorRow == lastRow && scrollOffset + cursorRow < entries.size() - 1) {
                            scrollOffset++;
                            return;
                        }
                        if (entries.size() > lastRow) {
                            cursorRow = ++cursorRow > lastRow ? lastRow : cursorRow;
                            return;
                        }
                        cursorRow = ++cursorRow > entries.size() - 1 ? entries.size() - 1 : cursorRow;
                        return;
                    }
                    default:
                        return;
                }
            default:
                break;
        }
    }

    /**
     * Hiding the screen changes nothing; resources stay loaded until leave().
     */
    public final void onHidden(int flags) {
    }
}
