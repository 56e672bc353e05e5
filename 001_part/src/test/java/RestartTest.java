/*
 * Starts the suite twice with the record store kept in files, sets sound off and a high score of 9
 * in the first run, and checks that the second run's menu reads both back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;

import org.junit.Test;

public class RestartTest {

    @Test
    public void j12HighScoreAndSoundReadBackAtTheNextStart() throws Exception {
        // record stores as files under a home of the test's own
        File home = new File("target/restart-home");
        // Deleting the earlier store means the values checked below can only come from this run.
        new File(home, ".microemulator/suite-null/BAMdata.rs").delete();
        System.setProperty("user.home", home.getAbsolutePath());

        GameMIDlet first = Host.start("file");
        Host.menu();
        first.setSoundEnabled(false);
        first.setHighScore(9);
        first.destroyApp(true);

        Host.start("file");
        MenuCanvas menu = Host.menu();
        assertEquals(9, Host.num(menu, "score"));
        assertFalse(Host.flag(menu, "soundOn"));
    }
}
