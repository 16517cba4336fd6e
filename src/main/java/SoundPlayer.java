/*
 * Plays one WAV resource at a time, chosen by index into GameConfig.soundPaths, through a single
 * MIDP Player. Nothing plays while the owner's soundOn is false. A request made while the current
 * player is STARTED is dropped, so sounds never cut each other off. Otherwise a different index
 * closes the old player and builds a new one, and the same index starts the existing player again.
 * stop releases everything, and getPlayingIndex reports -1 unless a sound is playing; every media
 * error is swallowed.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

class SoundPlayer {
    private Player player;
    private int currentIndex;
    private final GameCanvas owner;

    public SoundPlayer(GameCanvas owner) {
        this.owner = owner;
        this.currentIndex = -1;
    }

    public void onStopped() {
    }

    public void play(int index) {
        try {
            if (!this.owner.soundOn) {
                return;
            }

            if (this.player == null || this.player.getState() != Player.STARTED) {
                // The old player is fully stopped, deallocated and closed before its replacement
                // is built, so only one player holds audio resources.
                if (this.player != null && this.currentIndex != index) {
                    this.player.stop();
                    this.player.deallocate();
                    this.player.close();
                    this.player = null;
                    this.currentIndex = index;
                    InputStream stream = this.getClass().getResourceAsStream(GameConfig.soundPaths[index]);
                    this.player = Manager.createPlayer(stream, "audio/x-wav");
                    // The player is realized before VolumeControl is fetched, then set to 70 on
                    // the 0 to 100 scale.
                    this.player.realize();
                    ((VolumeControl)this.player.getControl("VolumeControl")).setLevel(70);
                } else if (this.player == null) {
                    this.currentIndex = index;
                    InputStream stream = this.getClass().getResourceAsStream(GameConfig.soundPaths[index]);
                    this.player = Manager.createPlayer(stream, "audio/x-wav");
                    this.player.realize();
                    ((VolumeControl)this.player.getControl("VolumeControl")).setLevel(70);
                }

                this.player.start();
            }
        } catch (Exception e) {
        }
    }

    public void stop() {
        if (this.player != null) {
            try {
                this.player.stop();
                this.player.deallocate();
                this.player.close();
            } catch (Exception e) {
            }
        }

        // Clearing the index makes getPlayingIndex report -1 until the next play.
        this.currentIndex = -1;
        this.player = null;
    }

    public int getPlayingIndex() {
        int index = this.currentIndex;
        if (this.player != null) {
            // A known index is reported only while the player is STARTED; a stopped or finished
            // player gives -1.
            if (this.player.getState() != Player.STARTED) {
                index = -1;
            }
        }

        return index;
    }
}
