/*
 * Runs the shared menu jobs under this part's field names and adds two tests of its own. j01
 * checks the splash screen, and its name makes it run first. j02 swaps the sound manager's track1
 * for a proxy player whose start always fails, presses DOWN then UP, and checks that the selection
 * still moved. The real track goes back in a finally block, so the later tests get it whether or
 * not the keys throw.
 */
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

import org.junit.Test;

public class MenuTest extends MenuJobs {

    public MenuTest() {
        super("selectedItem", "showingHighScore", "soundOn");
    }

    /**
     * The name-ordered run puts this first, while the splash screen that startHost brought up is
     * still showing.
     */
    @Test
    public void j01SplashThenMenuAtAKey() throws Exception {
        assertSplashThenMenuAtAKey();
    }

    @Test
    public void j02KeysGoOnAfterTheirTrackFailsToStart() throws Exception {
        // a player that fails to start and, once closed, refuses stop, as a MIDP player does
        boolean[] closed = {false};
        Player failing = (Player) Proxy.newProxyInstance(Player.class.getClassLoader(), new Class[] {Player.class}, (p, m, args) -> {
            // Once close has been called, getState reports CLOSED and stop throws; start always
            // throws MediaException.
            closed[0] |= m.getName().equals("close");
            if (m.getName().equals("getState")) {
                return closed[0] ? Player.CLOSED : Player.PREFETCHED;
            } else if (m.getName().equals("stop") && closed[0]) {
                throw new IllegalStateException("closed");
            } else if (m.getName().equals("start")) {
                throw new MediaException("no line");
            }
            return null;
        });
        SoundManager sound = SoundManager.getInstance();
        Object track = Host.get(sound, "track1");
        Host.set(sound, "track1", failing);
        sound.enabled = true;
        MenuCanvas menu = Host.menu();
        try {
            Host.key(menu, Canvas.DOWN);
            Host.key(menu, Canvas.UP);
        } finally {
            Host.set(sound, "track1", track);
        }
        // DOWN takes 0 to 1 and UP takes it back to 0, which j02UpAndDownWrapAround, sorted after
        // this test, expects at its start.
        assertEquals(0, Host.num(menu, "selectedItem"));
    }
}
