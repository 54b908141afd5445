/*
 * Static helpers and shared state: splitting '|' tables and space-separated numbers read from
 * resources, loading images, and drawing panels, digit sheets, icons and the volume page on a
 * 240×320 screen. init must run before drawIcon, since it loads the icon sheet, and it fills the
 * message table by id.
 */
package unnamed;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameUtil {
    /**
     * Lit steps of drawBackdrop's nine-step bar; GameHost.setSound sets it to 0 when sound goes
     * off and to 1 if it was 0 when sound comes on.
     */
    public static int volume = 5;
    public static int savedVolume;
    public static final int slotCount = 5;
    public static String[] messages = new String[0];
    public static int highlightColor = 0xffff00;
    public static int panelColor = 0x203060;
    public static Image panelImage;
    public static int rowGap = 24;
    public static int customX, customY, defaultX, defaultY;
    private static Image icons;
    private static final Random random = new Random();

    public static void init() {
        Vector rows = readTable("/data/messages.txt");
        for (int i = 0; i < rows.size(); i++) {
            String[] row = (String[]) rows.elementAt(i);
            int n = Integer.parseInt(row[0]);
            // Ids may come in any order and skip numbers: ids 0 and 5 give an array of 6 with null
            // at 1 to 4.
            if (n >= messages.length) {
                String[] grown = new String[n + 1];
                System.arraycopy(messages, 0, grown, 0, messages.length);
                messages = grown;
            }
            messages[n] = row[1];
        }
        panelImage = loadImage("/system/panel.png");
        icons = loadImage("/system/106.png");
    }

    // the rows of a data file, each split at '|'; blank lines and '#' lines are left out
    public static Vector readTable(String path) {
        Vector rows = new Vector();
        StringBuffer sb = new StringBuffer();
        // A missing or unreadable resource is logged, and whatever text was read before the
        // failure is still split, so a missing file yields no rows.
        try {
            InputStream in = GameUtil.class.getResourceAsStream(path);
            InputStreamReader r = new InputStreamReader(in, "UTF-8");
            for (int c = r.read(); c != -1; c = r.read()) {
                sb.append((char) c);
            }
            r.close();
        } catch (Exception e) {
            logError(path + ":" + e);
        }
        String text = sb.toString();
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            // Trimming also drops a '\r' left before the '\n'.
            String line = text.substring(start, end).trim();
            start = end + 1;
            if (line.length() == 0 || line.charAt(0) == '#') {
                continue;
            }
            Vector fields = new Vector();
            int from = 0;
            // "a | b|" gives {"a", "b", ""}: each bar ends a field and the text after the last bar
            // is the final field, empty or not.
            for (int bar = line.indexOf('|'); bar >= 0; bar = line.indexOf('|', from)) {
                fields.addElement(line.substring(from, bar).trim());
                from = bar + 1;
            }
            fields.addElement(line.substring(from).trim());
            String[] row = new String[fields.size()];
            fields.copyInto(row);
            rows.addElement(row);
        }
        return rows;
    }

    // numbers separated by spaces
    public static short[] parseShorts(String s) {
        Vector v = new Vector();
        int from = 0;
        // The added space ends the last number, and empty pieces between repeated spaces are
        // skipped, so "12 -3  4" gives {12, -3, 4}; a piece that is no short throws
        // NumberFormatException.
        s = s.trim() + " ";
        for (int sp = s.indexOf(' '); sp >= 0; sp = s.indexOf(' ', from)) {
            if (sp > from) {
                v.addElement(s.substring(from, sp));
            }
            from = sp + 1;
        }
        short[] out = new short[v.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = Short.parseShort((String) v.elementAt(i));
        }
        return out;
    }

    // each entry: name, image, and the mode of the list it opens (0 none)
    public static void fillMenu(Vector menu, String[] names, Image[] images, int[] flags) {
        for (int i = 0; i < names.length; i++) {
            // Each entry is an Object[] {name, image or null, Integer flag}; MenuRenderer casts
            // element 0 to a String.
            menu.addElement(new Object[] { names[i], images == null ? null : images[i],
                    new Integer(flags == null ? 0 : flags[i]) });
        }
    }

    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            logError(path + ":" + e);
            return null;
        }
    }

    public static void logError(String s) {
        System.out.println(s);
    }

    public static int randomIndex(int n) {
        // Masking the sign bit keeps the value non-negative before the modulo: -7 becomes
        // 2147483641, which with n = 10 gives 1; n of 0 throws ArithmeticException.
        return (random.nextInt() & 0x7fffffff) % n;
    }

    public static void fillPanel(Graphics g, int x, int y, int w, int h, int color) {
        g.setClip(0, 0, 240, 320);
        g.setColor(color);
        g.fillRect(x, y, w, h);
        g.setColor(0xffffff);
        // The border is one pixel in from w and h so it stays inside the filled area.
        g.drawRect(x, y, w - 1, h - 1);
    }

    // tiles the image over the area
    public static void drawPanel(Graphics g, int x, int y, int w, int h, Image image) {
        g.setClip(x, y, w, h);
        // Tiles start at the top-left corner and the clip cuts the last row and column at the
        // area's edge.
        for (int ty = y; ty < y + h; ty += image.getHeight()) {
            for (int tx = x; tx < x + w; tx += image.getWidth()) {
                g.drawImage(image, tx, ty, 20);
            }
        }
        g.setClip(0, 0, 240, 320);
    }

    // the volume page: a bar of nine steps, GameUtil.volume of them lit
    public static void drawBackdrop(Graphics g, int x, int y) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(x, y, 240, 320);
        g.setColor(0xffffff);
        BaseScreen.drawString(g, "\u97f3\u91cf", x + 120, y + 100, 17);
        for (int i = 0; i < 9; i++) {
            // Step i is 16 pixels wide, 20 apart from x + 30 and 10 + 5i tall, all standing on y +
            // 200; with volume 5, steps 0 to 4 are lit.
            int bx = x + 30 + i * 20;
            int bh = 10 + i * 5;
            g.setColor(i < volume ? highlightColor : 0x404040);
            g.fillRect(bx, y + 200 - bh, 16, bh);
        }
        g.setColor(0xffffff);
        BaseScreen.drawString(g, "\u2190 " + volume + " \u2192", x + 120, y + 210, 17);
    }

    // digits from a sheet of 10 or 11 equal cells; anchor 24 puts x at the right end
    public static void drawNumber(Graphics g, Image sheet, int value, int x, int y, int cellW, int cellH, int anchor) {
        String s = String.valueOf(value);
        // Right anchoring moves x left by the string's width: 305 with 8-pixel cells starts 24
        // pixels left of x.
        if ((anchor & Graphics.RIGHT) != 0) {
            x -= s.length() * cellW;
        }
        drawCells(g, sheet, s, x, y, cellW, cellH);
    }

    // "value/max"; cell 10 of the sheet is the slash
    public static void drawBar(Graphics g, Image sheet, int value, int max, int x, int y, int cellW, int cellH) {
        drawCells(g, sheet, value + "/" + max, x, y, cellW, cellH);
    }

    private static void drawCells(Graphics g, Image sheet, String s, int x, int y, int cellW, int cellH) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Digits pick cells 0 to 9 from the sheet's top row, cell k starting at k × cellW.
            int cell = c == '/' ? 10 : c - '0';
            ShapeUtil.drawRegion(g, sheet, x + i * cellW, y, cell * cellW, 0, cellW, cellH);
        }
    }

    // a cell of the icon sheet, centred in a row of 20
    public static void drawIcon(Graphics g, int icon, int x, int y) {
        // Icon cells are square, as wide as the sheet is tall, counted from the left; a 16-pixel
        // sheet is drawn 2 pixels down in the row.
        int size = icons.getHeight();
        ShapeUtil.drawRegion(g, icons, x, y + (20 - size) / 2, icon * size, 0, size, size);
    }

    // stores the sound choice (n: 1 on, 0 off)
    public static void setSound(boolean store, GameHost host, int n) {
        // Only n == 1 turns sound on; the choice reaches the record store only when store is true.
        Settings.soundOn = n == 1;
        if (store) {
            Settings.save();
        }
    }

    // a field animation draws from the image of the same name
    public static String toFrameName(String animName) {
        return animName;
    }
}
