/*
 * Font metrics shared by every screen, read once from the medium system font; lineHeight adds two
 * pixels between lines.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class Layout {
    public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static final int fontHeight = font.getHeight();
    public static final int lineHeight = fontHeight + 2;
    // one CJK character; the soft-key labels are two
    public static final int charWidth = font.charWidth('\u4e2d');
    public static final int keyWidth = charWidth;
}
