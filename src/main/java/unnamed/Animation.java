package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// An animation read from a .sp2 file, a text file of one record a line:
//   c x y w h      an image cell (a rectangle of <imageBase>.png)
//   s              a new state
//   f              a new frame of that state
//   p cell dx dy   a part of that frame: a cell drawn at an offset
//   o i x y        numbered point i of that frame
//   r i x y w h    numbered clip rectangle i of that frame
// Frames are numbered within the current state.
public final class Animation {
    public byte speed;
    public byte frame;
    private int state;
    private int ticks;
    private Image image;
    private short[] cells;
    // [state][frame][0 parts, 1 points, 2 clips]
    private short[][][][] states;

    public Animation(String dataPath, String imageBase, boolean loadImage) {
        Vector rows = GameUtil.readTable(dataPath);
        Vector cellList = new Vector();
        Vector stateList = new Vector();
        Vector frames = null;
        Vector[] frame = null;
        for (int i = 0; i < rows.size(); i++) {
            String line = ((String[]) rows.elementAt(i))[0];
            char type = line.charAt(0);
            short[] v = GameUtil.parseShorts(line.substring(1));
            switch (type) {
            case 'c':
                cellList.addElement(v);
                break;
            case 's':
                frames = new Vector();
                stateList.addElement(frames);
                break;
            case 'f':
                frame = new Vector[] { new Vector(), new Vector(), new Vector() };
                frames.addElement(frame);
                break;
            case 'p':
                frame[0].addElement(v);
                break;
            case 'o':
                frame[1].addElement(v);
                break;
            case 'r':
                frame[2].addElement(v);
                break;
            }
        }
        cells = flatten(cellList, 4, false);
        states = new short[stateList.size()][][][];
        for (int s = 0; s < states.length; s++) {
            Vector fs = (Vector) stateList.elementAt(s);
            states[s] = new short[fs.size()][][];
            for (int f = 0; f < fs.size(); f++) {
                Vector[] parts = (Vector[]) fs.elementAt(f);
                states[s][f] = new short[][] { flatten(parts[0], 3, false), flatten(parts[1], 2, true),
                        flatten(parts[2], 4, true) };
            }
        }
        if (loadImage) {
            image = GameUtil.loadImage(imageBase + ".png");
        }
    }

    // records of n values; numbered records go to their own place
    private static short[] flatten(Vector records, int n, boolean numbered) {
        int count = records.size();
        for (int i = 0; numbered && i < records.size(); i++) {
            count = Math.max(count, ((short[]) records.elementAt(i))[0] + 1);
        }
        short[] out = new short[count * n];
        for (int i = 0; i < records.size(); i++) {
            short[] v = (short[]) records.elementAt(i);
            int at = numbered ? v[0] : i;
            System.arraycopy(v, numbered ? 1 : 0, out, at * n, n);
        }
        return out;
    }

    public void setState(int s) {
        state = s;
        frame = 0;
        ticks = 0;
    }

    public int getState() {
        return state;
    }

    public int getFrame() {
        return frame;
    }

    public void setSpeed(byte s) {
        speed = s;
    }

    public void setFrame(byte f) {
        frame = f;
    }

    // speed is the number of extra calls a frame stays
    public void nextFrame() {
        if (++ticks > speed) {
            ticks = 0;
            frame = (byte) ((frame + 1) % states[state].length);
        }
    }

    public void draw(Graphics g, int x, int y) {
        short[] parts = states[state][frame][0];
        for (int i = 0; i < parts.length; i += 3) {
            int c = parts[i] * 4;
            ShapeUtil.drawRegion(g, image, x + parts[i + 1], y + parts[i + 2], cells[c], cells[c + 1], cells[c + 2],
                    cells[c + 3]);
        }
    }

    public int pointX(int f, int i) {
        return states[state][f][1][i * 2];
    }

    public int pointY(int f, int i) {
        return states[state][f][1][i * 2 + 1];
    }

    public int clipX(int f, int i) {
        return states[state][f][2][i * 4];
    }

    public int clipY(int f, int i) {
        return states[state][f][2][i * 4 + 1];
    }

    public int clipW(int f, int i) {
        return states[state][f][2][i * 4 + 2];
    }

    public int clipH(int f, int i) {
        return states[state][f][2][i * 4 + 3];
    }

    // from the top of the highest part to the bottom of the lowest
    public int frameHeight(int f) {
        short[] parts = states[state][f][0];
        int top = Integer.MAX_VALUE;
        int bottom = Integer.MIN_VALUE;
        for (int i = 0; i < parts.length; i += 3) {
            top = Math.min(top, parts[i + 2]);
            bottom = Math.max(bottom, parts[i + 2] + cells[parts[i] * 4 + 3]);
        }
        return parts.length == 0 ? 0 : bottom - top;
    }

    public void release() {
        image = null;
        states = null;
        cells = null;
    }
}
