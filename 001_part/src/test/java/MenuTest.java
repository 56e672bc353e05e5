import org.junit.Test;

public class MenuTest extends MenuJobs {

    public MenuTest() {
        super("selectedItem", "showingHighScore", "soundOn");
    }

    @Test
    public void j01SplashThenMenuAtAKey() throws Exception {
        assertSplashThenMenuAtAKey();
    }
}
