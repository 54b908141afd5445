/*
 * Plays MIDI tracks from resources through one Player at a time, and closes the previous one
 * before each play. The track and loop count are recorded even when muted or when no file is
 * found. The stored volume is applied to every new player.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

// Plays /music/<id>.mid. A track that is missing or cannot be played stays silent.
public final class MusicPlayer {
    // track and loop count last played
    public int track = -1;
    public int loops;
    private boolean muted;
    int volume = 50;
    private Player player;

    public void play(int id, int loops) {
        stop();
        track = id;
        this.loops = loops;
        InputStream in = getClass().getResourceAsStream("/music/" + id + ".mid");
        // The track and loop count are recorded before this return, so a muted or missing track
        // still counts as the last one played.
        if (muted || in == null) {
            return;
        }
        try {
            player = Manager.createPlayer(in, "audio/midi");
            player.setLoopCount(loops);
            player.realize();
            // Controls are available only once the player is realized, so the volume goes in
            // between realize and start.
            setVolume(volume);
            player.start();
        } catch (Exception e) {
            // Any failure closes the half-built player, which leaves player null and the track
            // silent.
            stop();
        }
    }

    public void stop() {
        if (player != null) {
            player.close();
            player = null;
        }
    }

    // 0..100
    public void setVolume(int level) {
        volume = level;
        if (player != null) {
            VolumeControl vc = (VolumeControl) player.getControl("VolumeControl");
            if (vc != null) {
                vc.setLevel(level);
            }
        }
    }

    public void setMuted(boolean m) {
        muted = m;
        // Unmuting restarts nothing; the caller must call play again, as GameHost.setSound does.
        if (m) {
            stop();
        }
    }

    public boolean isMuted() {
        return muted;
    }
}
