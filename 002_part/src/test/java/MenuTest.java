import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MenuTest extends MenuJobs {

    public MenuTest() {
        super("selectedIndex", "showHighScore", "soundOn");
    }

    @Test
    public void j01SplashThenMenuAtAKey() throws Exception {
        SplashCanvas splash = Host.await(SplashCanvas.class);
        long shown = System.currentTimeMillis();
        Host.key(splash, Canvas.FIRE);
        Host.await(MenuCanvas.class);
        assertTrue("a key skips the five-second wait", System.currentTimeMillis() - shown < 2000);
    }
}
