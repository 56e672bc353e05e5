/*
 * Runs the shared menu jobs under this part's field names, and also checks that FIRE on item 0
 * opens the game screen and that Back returns to the menu.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MenuTest extends MenuJobs {

    public MenuTest() {
        super("selectedItem", "showingScore", "soundOn");
    }

    @Test
    public void j03NewGameOpensTheGameScreen() throws Exception {
        Host.key(Host.menu(), Canvas.FIRE);
        Host.back(Host.await(GameCanvas.class));
        Host.await(MenuCanvas.class);
    }
}
