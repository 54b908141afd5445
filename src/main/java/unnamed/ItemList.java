package unnamed;

import java.util.Vector;

public final class ItemList {
    // the title's tips: text, title, image, one triple after another
    public static final Vector items = new Vector();

    static {
        Vector rows = GameUtil.readTable("/data/tips.txt");
        for (int i = 0; i < rows.size(); i++) {
            String[] row = (String[]) rows.elementAt(i);
            items.addElement(row[0]);
            items.addElement(row[1]);
            items.addElement(row[2]);
        }
    }
}
