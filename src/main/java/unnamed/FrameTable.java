package unnamed;

public final class FrameTable {
    public static final int MAX_LEVEL = 99;
    // experience that fills the bar of a level, never 0
    public static final int[] maxByLevel = new int[MAX_LEVEL + 1];
    // drawing layer of a sprite, by its layer index
    public static final byte[] layers = { 0, 1, 2 };

    static {
        for (int i = 0; i <= MAX_LEVEL; i++) {
            maxByLevel[i] = 100 * (i + 1) * (i + 1);
        }
    }
}
