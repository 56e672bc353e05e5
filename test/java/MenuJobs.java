/*
 * Drives each part's menu by key presses and reads its selection, high-score-shown and sound flags
 * under the names the subclass passes in. All tests share one MIDlet, so each starts from the menu
 * as the previous test left it. Items run from 0 to 4: the game opens from 0, and the tests choose
 * the high-score table at 1, sound at 2, help at 3 and exit at 4.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * The menu's jobs, run against the MenuCanvas of the part under test; each part names the menu's
 * fields. A part's own tests run before these, and exit runs last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public abstract class MenuJobs {

    protected static GameMIDlet midlet;

    private final String selected;
    private final String highScoreShown;
    private final String soundOn;

    protected MenuJobs(String selected, String highScoreShown, String soundOn) {
        this.selected = selected;
        this.highScoreShown = highScoreShown;
        this.soundOn = soundOn;
    }

    @BeforeClass
    public static void startHost() throws Exception {
        midlet = Host.start("memory");
    }

    /** J1 where the part has a splash screen of its own; it runs first. */
    protected static void assertSplashThenMenuAtAKey() throws Exception {
        SplashCanvas splash = Host.await(SplashCanvas.class);
        long shown = System.currentTimeMillis();
        Host.key(splash, Canvas.FIRE);
        Host.await(MenuCanvas.class);
        // Under two seconds shows the key moved on, not the five-second wait.
        assertTrue("a key skips the five-second wait", System.currentTimeMillis() - shown < 2000);
    }

    @Test
    public void j02UpAndDownWrapAround() throws Exception {
        MenuCanvas menu = Host.menu();
        assertEquals(0, Host.num(menu, selected));
        Host.key(menu, Canvas.UP);
        // UP from 0 wraps to the last item, 4, and DOWN from 4 wraps back to 0.
        assertEquals(4, Host.num(menu, selected));
        Host.key(menu, Canvas.DOWN);
        assertEquals(0, Host.num(menu, selected));
        Host.key(menu, Canvas.DOWN);
        assertEquals(1, Host.num(menu, selected));
    }

    @Test
    public void j08HighScoreTableClosesOnAnyKey() throws Exception {
        MenuCanvas menu = Host.menu();
        Host.choose(menu, selected, 1);
        assertTrue(Host.flag(menu, highScoreShown));
        Host.key(menu, Canvas.DOWN);
        assertFalse(Host.flag(menu, highScoreShown));
        assertEquals("a key that closes the table moves nothing", 1, Host.num(menu, selected));
    }

    @Test
    public void j09SoundTogglesAndIsStored() throws Exception {
        MenuCanvas menu = Host.menu();
        Host.choose(menu, selected, 2);
        // Each FIRE on item 2 flips the menu flag, the SoundManager and the stored record
        // together; the first leaves all three off.
        assertFalse(Host.flag(menu, soundOn));
        assertFalse(SoundManager.getInstance().enabled);
        assertFalse(storedSound());
        Host.key(menu, Canvas.FIRE);
        assertTrue(Host.flag(menu, soundOn));
        assertTrue(SoundManager.getInstance().enabled);
        assertTrue(storedSound());
    }

    private static boolean storedSound() throws Exception {
        // Opens the existing store (false means it is not created) and reads the sound flag as the
        // first byte of record 1.
        RecordStore rs = RecordStore.openRecordStore("BAMdata", false);
        try {
            return new DataInputStream(new ByteArrayInputStream(rs.getRecord(1))).readBoolean();
        } finally {
            // Closing in finally keeps the store from being left open when the read throws.
            rs.closeRecordStore();
        }
    }

    @Test
    public void j10HelpAndBack() throws Exception {
        MenuCanvas menu = Host.menu();
        Host.choose(menu, selected, 3);
        Host.back(Host.await(Form.class));
        // The same instance must come back, not a newly built menu.
        assertTrue(Host.await(MenuCanvas.class) == menu);
    }

    @Test
    public void j11ExitEndsTheMidlet() throws Exception {
        Host.choose(Host.menu(), selected, 4);
        // No context left for the MIDlet means exit destroyed it, which is why this test sorts
        // last.
        assertNull(MIDletBridge.getMIDletContext(midlet));
    }
}
