package unnamed;

// An item or a skill of the game's table. stats: [1] job (0 any), [2] HP, [3] MP,
// and last: required level, level, max level, next id, cost.
public final class ItemEntry {
    public short id;
    // 0 one hero, 2 revive one hero, 1/3/6 whole party, 10..14 equipment slots, 20 skill, 30 key item
    public int kind;
    public int icon;
    public int count;
    public String description;
    public short[] stats;
}
