package unnamed;

// the story's flags, saved beside the world
public final class Progress {
    public byte[] data = new byte[32];
}
