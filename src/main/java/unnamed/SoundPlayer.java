package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class SoundPlayer {
    // The tune now playing, or null
    private Player player;

    // Plays a MIDI resource in place of the current tune; -1 loops, 1 plays once
    public void play(String resource, int loopCount) {
        release();
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream(resource), "audio/midi");
            player.realize();
            player.prefetch();
            player.setLoopCount(loopCount);
            player.start();
        } catch (Exception e) {
            // No audio device: the game goes on silent
            release();
        }
    }

    public void stop() {
        if (player != null) {
            try {
                player.stop();
            } catch (Exception e) {
            }
        }
    }

    public void release() {
        stop();
        if (player != null) {
            player.close();
            player = null;
        }
    }
}
