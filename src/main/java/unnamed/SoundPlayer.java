package unnamed;

import javax.microedition.media.Player;

public final class SoundPlayer {
    // the one-shot sound being played, if any
    static Player player;

    public static void stop() {
        if (player != null) {
            player.close();
            player = null;
        }
    }
}
