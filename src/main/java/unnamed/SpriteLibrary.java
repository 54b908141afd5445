/*
 * Loads the item and skill table once, keeping held counts in each entry, and answers lookups by
 * id and filtered lists for menus; it also caches animations by name.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

// The game's items and skills (/data/items.txt) with what the party holds, and named animations.
public final class SpriteLibrary {
    static final Vector items = new Vector();
    private static final Hashtable animations = new Hashtable();

    static {
        // Each row is id|kind|icon|description|stats, stats being space-separated numbers; the
        // table's order is the order saves store counts in.
        Vector rows = GameUtil.readTable("/data/items.txt");
        for (int i = 0; i < rows.size(); i++) {
            String[] row = (String[]) rows.elementAt(i);
            ItemEntry e = new ItemEntry();
            e.id = Short.parseShort(row[0]);
            e.kind = Integer.parseInt(row[1]);
            e.icon = Integer.parseInt(row[2]);
            e.description = row[3];
            e.stats = GameUtil.parseShorts(row[4]);
            items.addElement(e);
        }
    }

    public static ItemEntry findItem(int id) {
        // A linear search; an unknown id gives null.
        for (int i = 0; i < items.size(); i++) {
            ItemEntry e = (ItemEntry) items.elementAt(i);
            if (e.id == id) {
                return e;
            }
        }
        return null;
    }

    public static void addItem(int id, int delta) {
        findItem(id).count += delta;
    }

    // the items of those kinds that the party holds more than minCount of
    public static void collectItems(short[] categories, Vector list, int minCount) {
        list.removeAllElements();
        for (int i = 0; i < items.size(); i++) {
            ItemEntry e = (ItemEntry) items.elementAt(i);
            for (int c = 0; c < categories.length; c++) {
                // An item is added once for each entry of categories it matches, so a kind listed
                // twice adds it twice; minCount 0 keeps the held ones.
                if (e.kind == categories[c] && e.count > minCount) {
                    list.addElement(e);
                }
            }
        }
    }

    // the skills named by ids, from index from on; 0 is an empty place
    public static void collectSkills(short[] ids, Vector list, int from) {
        list.removeAllElements();
        for (int i = from; i < ids.length; i++) {
            // Zero ids are skipped, so {0, 12, 0, 15} gives two skills.
            if (ids[i] != 0) {
                list.addElement(findItem(ids[i]));
            }
        }
    }

    public static void collectEquipment(short[] types, Vector list) {
        collectItems(types, list, 0);
    }

    public static Animation play(String name) {
        // Each call reads the files again and replaces any cached animation of that name; get
        // returns null for a name never played.
        Animation a = new Animation("/ani/" + name + ".sp2", "/ani/" + name, true);
        animations.put(name, a);
        return a;
    }

    public static Animation get(String name) {
        return (Animation) animations.get(name);
    }
}
