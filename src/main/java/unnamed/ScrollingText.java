/*
 * Wraps a string into pixel-width lines, draws the lines that fit in a panel and adds a scrollbar
 * when they do not all fit. setText calls wrapText, which stores each line as a start and end
 * offset pair in lineOffsets and sets visibleLines and the vertical offset. drawText then cuts
 * those substrings out of text and draws them from firstLine down. onKey moves firstLine with UP
 * and DOWN, and drawScrollbar turns firstLine and visibleLines into a thumb in the strip that
 * setText reserved on the right.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class ScrollingText {
    private int scrollbarWidth = 4;
    private int scrollbarHeight;
    private int scrollbarTrack = 7;
    private int arrowWidth = scrollbarWidth - 2;
    private int arrowHeight = scrollbarTrack - 2;
    private static final int lineHeight = Layout.fontHeight;
    private String text = null;
    private int textColor;
    private int textX, textY, textWidth;
    private int maxLineWidth, areaHeight;
    private boolean scrollable = false;
    private int offsetY = 0;
    private int alignFlags = 0;
    private int lineSpacing;
    private int firstLine;
    private int lineCount;
    private int visibleLines = 0;

    /**
     * Entry 2i is the inclusive start and entry 2i+1 the exclusive end of line i in text, ready
     * for substring.
     */
    private int[] lineOffsets = null;
    private int trackColor = 0xffffff;
    private int thumbColor = 0xff0000;

    /**
     * Stops at 0 going up and, going down, once the last line sits on the bottom row: with 10
     * lines and 4 visible, firstLine stays within 0 to 6.
     */
    private void scrollBy(boolean upward) {
        if (upward) {
            if (firstLine > 0) {
                firstLine--;
            }
        } else {
            if (firstLine + visibleLines < lineCount) {
                firstLine++;
            }
        }
    }

    public void onKey(int action) {
        if (action == Canvas.UP) {
            scrollBy(true);
        } else if (action == Canvas.DOWN) {
            scrollBy(false);
        }
    }        

    public void drawText(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(textColor);
        int y = textY + offsetY;
        // The default start is 5 px. Bit 1 centers the maxLineWidth block in the panel and each
        // line inside that block, and bit 4 starts at textX.
        int pos = 5;
        if ((alignFlags & 1) != 0) {
            pos = textX + (textWidth - maxLineWidth) / 2;
        }
        if ((alignFlags & 4) != 0) {
            pos = textX;
        }
        for (int lineIdx = firstLine; lineIdx < firstLine + visibleLines && lineIdx < lineCount; ++lineIdx) {
            String sub = text.substring(lineOffsets[lineIdx << 1], lineOffsets[(lineIdx << 1) + 1]);
            int w = BaseScreen.stringWidth(sub);
            BaseScreen.drawString(g, sub, pos + ((alignFlags & 1) != 0 ? (maxLineWidth - w) / 2 : 0), y, 20);
            y += lineHeight + lineSpacing;
        }
        if (scrollable && lineCount > 0) {
            int right = textX + textWidth + scrollbarWidth - 1;
            // thumb position and size as percentages of the line count
            int thumbPos = firstLine * 100 / lineCount + 1;
            // With firstLine 6, 4 visible and 10 lines, the thumb starts at 61 percent and covers
            // 40.
            int thumbSize = visibleLines * 100 / lineCount;
            drawScrollbar(g, right, textY, areaHeight, thumbPos, thumbSize);
        }
    }

    public ScrollingText() {
    }

    /**
     * The second wrap takes the scrollbar width off and runs only when the full-width pass gives
     * more lines than fit.
     */
    public void setText(String inputText, int x, int y, int panelWidth, int panelHeight, int color, int alignment) {
        scrollable = false;
        wrapText(inputText, x, y, panelWidth, panelHeight, 1, color, alignment);
        if (visibleLines < lineCount) {
            scrollable = true;
            wrapText(inputText, x, y, panelWidth - scrollbarWidth, panelHeight, 1, color, alignment);
        }
    }

    private void wrapText(String inputText, int x, int y, int panelWidth, int panelHeight, int lines, int color, int alignment) {
        text = inputText;
        textColor = color;
        textX = x;
        textY = y;
        textWidth = panelWidth;
        maxLineWidth = 0;
        areaHeight = panelHeight;
        alignFlags = alignment;
        lineCount = 0;
        firstLine = 0;
        lineSpacing = 1;
        // Counts whole rows only: a 68 px panel with a 16 px font gives 68 / 17 = 4.
        visibleLines = panelHeight / (lineHeight + lineSpacing);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream outStream = new DataOutputStream(bos);
        int pos = 0;
        int lineWidth = 0;
        int lineStart = 0;
        try {
            while (pos < text.length()) {
                int charWidth = BaseScreen.stringWidth(text.charAt(pos));
                boolean isBreak = false;
                char c = text.charAt(pos);
                if (c == '\n' || c == '\r') {
                    isBreak = true;
                }
                boolean longBreak = false;
                if (pos + 1 < text.length() && c == '\\' && text.charAt(pos + 1) == 'n') {
                    longBreak = true;
                    isBreak = true;
                }
                lineWidth += charWidth;
                // Wrapping is per character, not at spaces.
                if (lineWidth <= textWidth && !isBreak) {
                    pos++;
                    continue;
                }
                // each line is stored as a start and end offset pair
                outStream.writeInt(lineStart);
                // The break character is left out of the line, and a following CR or LF of the
                // other kind is skipped too. So \r\n is one break, while \n\n gives an empty line.
                if (isBreak) {
                    outStream.writeInt(pos);
                    ++pos;
                    if (pos < text.length()) {
                        char c1 = text.charAt(pos);
                        if (c != c1 && (c1 == '\r' || c1 == '\n')) {
                            ++pos;
                        }
                    }
                    pos += (longBreak ? 1 : 0);
                } else {
                    // The overflowing character starts the next line. When it is the line's first
                    // character it stays on a line of its own, so a glyph wider than the panel
                    // cannot stall the loop.
                    lineWidth -= charWidth;
                    pos += (pos == lineStart ? 1 : 0);
                    outStream.writeInt(pos);
                }
                if (lineWidth > maxLineWidth) {
                    maxLineWidth = lineWidth;
                }
                lineWidth = 0;
                lineStart = pos;
            }
            if (lineWidth > 0) {
                outStream.writeInt(lineStart);
                outStream.writeInt(text.length());
            }
        } catch (Exception e) {
        }
        byte[] buf = bos.toByteArray();
        int v = 0;
        lineOffsets = new int[buf.length / 4];
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(buf));
        try {
            while (v < buf.length / 4) {
                lineOffsets[v] = dis.readInt();
                v++;
            }
            lineCount = lineOffsets.length / 2;
        } catch (Exception e) {
            // On a read failure lineCount stays 0, so drawText draws nothing.
            lineOffsets = null;
        }
        // Bit 2 centers just the rows in use: 2 lines in a 68 px, 4-row panel give offsetY (68 -
        // 34 + 1) / 2 = 17.
        int linesUsed = visibleLines;
        if ((alignFlags & 2) != 0 && linesUsed > lineCount) {
            linesUsed = lineCount;
        }
        offsetY = (panelHeight - linesUsed * (lineHeight + lineSpacing) + lineSpacing) / 2;
        if (maxLineWidth == 0 || maxLineWidth > panelWidth) {
            maxLineWidth = panelWidth;
        }
    }

    private void drawScrollbar(Graphics g, int right, int top, int height, int thumbPos, int thumbSize) {
        int left = right - scrollbarWidth;
        scrollbarHeight = height;
        g.setClip(0, 0, 240, 320);
        int pc = g.getColor();
        g.setColor(trackColor);
        g.fillRect(left, top, scrollbarWidth, height);
        g.setColor(thumbColor);
        int x = left + scrollbarWidth / 2;
        ShapeUtil.drawArrow(g, x, top + 2, arrowWidth, arrowHeight, 1);
        ShapeUtil.drawArrow(g, x, top + height - 2, arrowWidth, arrowHeight, 2);
        // The arrow areas take 7 px at each end, so a 68 px bar leaves 54 px. thumbPos 61 then
        // sits 32 px in, and thumbSize 40 is 21 px tall.
        int th = scrollbarHeight - (scrollbarTrack << 1);
        int thumbY = top + scrollbarTrack + Math.max(1, thumbPos * th / 100);
        int thumbHeight = thumbSize * th / 100;
        // A thumb rounded down to 0 is drawn 2 px tall.
        if (thumbHeight == 0) {
            thumbHeight = 2;
        } else if (thumbHeight > th) {
            thumbHeight = th;
        }
        g.setColor(0);
        g.fillRect(left + 1, thumbY, scrollbarWidth - 1, thumbHeight);
        g.setColor(trackColor);
        g.drawRect(left, top, scrollbarWidth, height);
        int lineY = top + scrollbarTrack + 1;
        g.drawLine(left, lineY, left + scrollbarWidth, lineY);
        lineY = top + scrollbarHeight - scrollbarTrack - 1;
        g.drawLine(left, lineY, left + scrollbarWidth, lineY);
        g.setColor(pc);
    }
}
