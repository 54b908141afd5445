package unnamed;

public final class HeroData {
    public String name;
    public int job;
    public boolean dead;
    public short[] skills;
    public short[] equipment = new short[GameUtil.slotCount];
    // rows: 0 level, 1 exp, 2 max HP, 3 HP, 4 max MP, 5 MP, 6..9 attributes;
    // column 0 the base or current value, column 3 the max with equipment (rows 2, 4) or what equipment adds
    int[][] stats = new int[10][4];

    public int stat(int row, int column) {
        return stats[row][column];
    }

    public void useItem(ItemEntry item) {
        if (dead) {
            if (item.kind != 2) {
                return;
            }
            dead = false;
        }
        stats[3][0] = Math.min(stats[2][3], stats[3][0] + item.stats[2]);
        stats[5][0] = Math.min(stats[4][3], stats[5][0] + item.stats[3]);
    }

    // on: puts the item in its slot, from the bag, and returns what was there (back in the bag);
    // off: takes its bonuses away and puts it back in the bag, the caller clears the slot
    public short equip(ItemEntry item, boolean on) {
        int slot = item.kind - 10;
        short old = equipment[slot];
        int sign = 1;
        if (on) {
            if (old != 0) {
                equip(SpriteLibrary.findItem(old), false);
            }
            equipment[slot] = item.id;
            SpriteLibrary.addItem(item.id, -1);
        } else {
            sign = -1;
            SpriteLibrary.addItem(item.id, 1);
        }
        stats[2][3] += sign * item.stats[2];
        stats[4][3] += sign * item.stats[3];
        for (int row = 6; row < 10; row++) {
            stats[row][3] += sign * item.stats[row - 2];
        }
        stats[3][0] = Math.min(stats[3][0], stats[2][3]);
        stats[5][0] = Math.min(stats[5][0], stats[4][3]);
        return old;
    }
}
