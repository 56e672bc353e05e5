/*
 * Runs the shared menu jobs under this part's field names, plus the splash check as j01, which
 * runs first by name.
 */
import org.junit.Test;

public class MenuTest extends MenuJobs {

    public MenuTest() {
        super("selectedIndex", "showHighScore", "soundOn");
    }

    @Test
    public void j01SplashThenMenuAtAKey() throws Exception {
        assertSplashThenMenuAtAKey();
    }
}
