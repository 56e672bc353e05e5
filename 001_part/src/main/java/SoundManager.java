import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Sound manager
 */
public final class SoundManager {
    /**
     * Created lazily on first getInstance and never released, so all players stay allocated for
     * the life of the application.
     */
    private static SoundManager instance;

    // The tracks
    private Player track1;
    private Player track2;
    private Player track3;
    private Player track4;
    private Player gameOverTrack;
    private Player levelTrack;

    /**
     * Checked only when a track is asked to play; clearing it does not stop a player already
     * running.
     */
    public boolean enabled; // Is the sound enabled?

    /**
     * Creates the sound manager SINGLETON pattern (music is persistent)
     */
    private SoundManager() {


        // Create the music
        this.track1 = createPlayer("/sounds/1.mid", "audio/midi");
        this.track2 = createPlayer("/sounds/2.mid", "audio/midi");
        this.track3 = createPlayer("/sounds/3.mid", "audio/midi");
        this.track4 = createPlayer("/sounds/4.mid", "audio/midi");
        this.gameOverTrack = createPlayer("/sounds/gameover.mid", "audio/midi");
        this.levelTrack = createPlayer("/sounds/level.mid", "audio/midi");

        //  Enable sounds by default
        this.enabled = true;
    }

    /**
     * Return the SoundManager instance
     *
     * @return SoundManager instance
     */
    public static SoundManager getInstance() {
        if(instance == null)
            instance = new SoundManager();

        return instance;
    }


    public final void playTrack1() {
        if(this.enabled)
            startPlayer(this.track1);
    }

    public final void playTrack2() {
        if(this.enabled)
            startPlayer(this.track2);
    }

    public final void playTrack3() {
        if(this.enabled)
            startPlayer(this.track3);
    }

    public final void playTrack4() {
        if(this.enabled)
            startPlayer(this.track4);
    }

    public final void playGameOver() {
        if(this.enabled)
            startPlayer(this.gameOverTrack);
    }

    public final void playLevelMusic() {
        if(this.enabled)
            startPlayer(this.levelTrack);
    }


    /**
     * Begins playback of a player. Playback is stopped first.
     *
     * @param p a <code>Player</code> to start.
     */
    private static void startPlayer(Player p) {
        if (p != null && p.getState() != Player.CLOSED) {
                try {
                    // Stopping first means a repeated request plays the track again from where
                    // start resumes rather than failing because it is already started.
                    p.stop();
                    p.start();
                } catch (MediaException me) {
                    // After a MediaException the player is closed; later calls on that track
                    // skip it.
                    if(p != null)
                        p.close();
                    System.err.println("Problem starting player");
                }
        }
    }

    /**
     * Creates and prefetches a Player for the specified resource.
     * @param resourceName resource path of the media
     * @param type content type of the media
     * @return the created player, or null
     */
    private Player createPlayer(String resourceName, String type) {

        Player player = null;
        InputStream inStream = null;

        try {
            // getResourceAsStream returns null for a missing resource; createPlayer then fails and
            // the player stays null.
            inStream = getClass().getResourceAsStream(resourceName);
            player = Manager.createPlayer(inStream, type);
            // Prefetch the media data
            player.prefetch();
        } catch (IOException ioe) {
            if(player != null) {
                player.close();
                player = null;
            }
            System.err.println("Problem creating player IO");
        } catch (MediaException me) {
            if(player != null) {
                player.close();
                player = null;
            }
            System.err.println("Problem creating player Med");
        }

        return player;

    }
}
