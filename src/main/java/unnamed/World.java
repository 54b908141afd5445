/*
 * Holds the party, money, save labels and the message dialog, and carries out script commands. A
 * new game is read from /data/newgame.txt; saves go to record stores "save1" to "save3", one
 * record each, written and read field by field in the same order, followed by item counts and the
 * progress bytes. Setting busy is how a command asks GameHost to switch to the field at its next
 * frame.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

public final class World {
    public Vector heroes = new Vector();
    public int gold;
    public int gems;
    public String[] labels = new String[3];
    // a stage change is pending: the host shows the field at its next frame
    public boolean busy;
    public final Dialog dialog = new Dialog();
    public int triggerIndex;
    /**
     * Slot 1 until hasMenuItem is first called.
     */
    private int loadSlot = 1;
    private Progress progress;

    public World(Progress progress) {
        this.progress = progress;
    }

    // {"info", text}: a message box; {"stage", "4", ...}: the field;
    // {"trigger", "0"}: a new game; {"trigger", "100"}: the save last asked for by hasMenuItem
    public void runCommand(String[] cmd, boolean wait) {
        if (cmd[0].equals("info")) {
            dialog.open(cmd[1]);
        } else if (cmd[0].equals("stage")) {
            // Further arguments of a stage command are not read; every stage shows the field.
            busy = true;
        } else if (cmd[0].equals("trigger")) {
            if (cmd[1].equals("0")) {
                newGame();
                busy = true;
            } else if (cmd[1].equals("100") && load(loadSlot)) {
                busy = true;
            }
        }
    }

    private void newGame() {
        heroes.removeAllElements();
        // A fresh zeroed array of the same length clears every story flag.
        progress.data = new byte[progress.data.length];
        // Held counts start at zero so only the bag rows and worn items below add to them.
        for (int i = 0; i < SpriteLibrary.items.size(); i++) {
            ((ItemEntry) SpriteLibrary.items.elementAt(i)).count = 0;
        }
        Vector rows = GameUtil.readTable("/data/newgame.txt");
        for (int i = 0; i < rows.size(); i++) {
            String[] row = (String[]) rows.elementAt(i);
            if (row[0].equals("gold")) {
                gold = Integer.parseInt(row[1]);
            } else if (row[0].equals("gems")) {
                gems = Integer.parseInt(row[1]);
            } else if (row[0].equals("bag")) {
                SpriteLibrary.addItem(Integer.parseInt(row[1]), Integer.parseInt(row[2]));
            } else if (row[0].equals("hero")) {
                // hero|name|job|level|exp|max HP|HP|max MP|MP|attributes|skills|equipment
                HeroData h = new HeroData();
                h.name = row[1];
                h.job = Integer.parseInt(row[2]);
                h.stats[0][0] = Integer.parseInt(row[3]);
                h.stats[1][0] = Integer.parseInt(row[4]);
                // Max HP and MP go into column 3 too, since equip adds its bonuses there and
                // clamps current values to it.
                h.stats[2][0] = h.stats[2][3] = Integer.parseInt(row[5]);
                h.stats[3][0] = Integer.parseInt(row[6]);
                h.stats[4][0] = h.stats[4][3] = Integer.parseInt(row[7]);
                h.stats[5][0] = Integer.parseInt(row[8]);
                short[] attributes = GameUtil.parseShorts(row[9]);
                for (int a = 0; a < 4; a++) {
                    h.stats[6 + a][0] = attributes[a];
                }
                h.skills = GameUtil.parseShorts(row[10]);
                short[] worn = GameUtil.parseShorts(row[11]);
                for (int s = 0; s < worn.length; s++) {
                    if (worn[s] != 0) {
                        // The item goes into the bag first because equip takes one back out,
                        // leaving the bag count where it was.
                        SpriteLibrary.addItem(worn[s], 1);
                        h.equip(SpriteLibrary.findItem(worn[s]), true);
                    }
                }
                heroes.addElement(h);
            }
        }
    }

    // rereads the three save labels
    public void refresh() {
        for (int slot = 1; slot <= 3; slot++) {
            // Each label starts as the empty-slot text and is replaced by the string at the head
            // of the slot's record, keeping the empty text if that read fails.
            labels[slot - 1] = "\u5b58\u6863" + slot + " \u7a7a";
            byte[] rec = read(slot);
            if (rec != null) {
                try {
                    labels[slot - 1] = new DataInputStream(new ByteArrayInputStream(rec)).readUTF();
                } catch (Exception e) {
                    GameUtil.logError("label:" + e);
                }
            }
        }
    }

    // slot 1..3 holds a save; it is the one {"trigger", "100"} loads
    public boolean hasMenuItem(int slot) {
        loadSlot = slot;
        return read(slot) != null;
    }

    private static byte[] read(int slot) {
        try {
            // Opening with create false makes a missing store throw, so an absent save gives null
            // like any other failure.
            RecordStore rs = RecordStore.openRecordStore("save" + slot, false);
            byte[] rec = rs.getRecord(1);
            rs.closeRecordStore();
            return rec;
        } catch (Exception e) {
            return null;
        }
    }

    public boolean save(int slot, byte[] data) {
        try {
            // An empty party makes elementAt throw, which is logged and gives false.
            HeroData leader = (HeroData) heroes.elementAt(0);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bos);
            out.writeUTF("\u5b58\u6863" + slot + " Lv" + leader.stat(0, 0) + " " + gold + "\u91d1");
            out.writeInt(gold);
            out.writeInt(gems);
            out.writeByte(heroes.size());
            for (int i = 0; i < heroes.size(); i++) {
                HeroData h = (HeroData) heroes.elementAt(i);
                out.writeUTF(h.name);
                out.writeInt(h.job);
                out.writeBoolean(h.dead);
                for (int r = 0; r < 10; r++) {
                    for (int c = 0; c < 4; c++) {
                        out.writeInt(h.stats[r][c]);
                    }
                }
                writeShorts(out, h.skills);
                writeShorts(out, h.equipment);
            }
            // Counts are stored by position with no ids, so a save reads back right only while
            // items.txt lists the same items in the same order.
            for (int i = 0; i < SpriteLibrary.items.size(); i++) {
                out.writeInt(((ItemEntry) SpriteLibrary.items.elementAt(i)).count);
            }
            // These bytes come back as progress.data when the slot is loaded.
            out.writeInt(data.length);
            out.write(data);
            byte[] rec = bos.toByteArray();
            RecordStore rs = RecordStore.openRecordStore("save" + slot, true);
            // Record 1 is replaced if present, else added, becoming record 1 of the new store.
            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, rec, 0, rec.length);
            } else {
                rs.addRecord(rec, 0, rec.length);
            }
            rs.closeRecordStore();
            refresh();
            return true;
        } catch (Exception e) {
            GameUtil.logError("save:" + e);
            return false;
        }
    }

    private boolean load(int slot) {
        try {
            // A missing record makes read return null and this constructor throw, which ends as
            // false.
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(read(slot)));
            in.readUTF();
            gold = in.readInt();
            gems = in.readInt();
            heroes.removeAllElements();
            // Heroes are rebuilt from the stored values, so equip is not replayed: the saved stats
            // already hold the equipment bonuses.
            for (int n = in.readByte(); n > 0; n--) {
                HeroData h = new HeroData();
                h.name = in.readUTF();
                h.job = in.readInt();
                h.dead = in.readBoolean();
                for (int r = 0; r < 10; r++) {
                    for (int c = 0; c < 4; c++) {
                        h.stats[r][c] = in.readInt();
                    }
                }
                h.skills = readShorts(in);
                h.equipment = readShorts(in);
                heroes.addElement(h);
            }
            for (int i = 0; i < SpriteLibrary.items.size(); i++) {
                ((ItemEntry) SpriteLibrary.items.elementAt(i)).count = in.readInt();
            }
            // The stored length is used, whatever length progress.data had before.
            progress.data = new byte[in.readInt()];
            in.readFully(progress.data);
            return true;
        } catch (Exception e) {
            GameUtil.logError("load:" + e);
            return false;
        }
    }

    private static void writeShorts(DataOutputStream out, short[] v) throws java.io.IOException {
        // A one-byte length, then each value as two bytes, the layout readShorts reads back.
        out.writeByte(v.length);
        for (int i = 0; i < v.length; i++) {
            out.writeShort(v[i]);
        }
    }

    private static short[] readShorts(DataInputStream in) throws java.io.IOException {
        short[] v = new short[in.readByte()];
        for (int i = 0; i < v.length; i++) {
            v[i] = in.readShort();
        }
        return v;
    }
}
