/*
 * Plays the game by key presses and by reflection on a GameCanvas, with the field names passed in
 * by each subclass, so one set of tests serves parts that name the same state differently. Each
 * test opens a new game from the menu, may overwrite the grid, shot counter, score or level
 * directly, and fires a ball of a chosen colour at a fixed angle. It then reads the score, grid,
 * debris and flags. One MIDlet per class is shared, and backToMenu returns to the menu after every
 * test so the next test starts there.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The game's jobs, run against the GameCanvas of the part under test; each part names the
 * canvas's fields. The grid is indexed [column][row]; rows 0..1 sit under the board's top.
 */
public abstract class GameJobs {

    /**
     * Set once by startHost and shared by every test in the class; j07 reads the stored high score
     * from it.
     */
    protected static GameMIDlet midlet;

    /**
     * Names of GameCanvas fields, read through Host.get and written through Host.set.
     */
    private final String grid, ball, colour, cannon, debris, rowOffset, shots, levelComplete, won;
    /**
     * j06 starts one level below this, so one cleared board reaches the last level and the next
     * clear wins.
     */
    private final int lastLevel;
    /**
     * Set by newGame and still null before it, so backToMenu presses Back only while this game is
     * on screen.
     */
    private GameCanvas game;

    protected GameJobs(String grid, String ball, String colour, String cannon, String debris,
            String rowOffset, String shots, String levelComplete, String won, int lastLevel) {
        this.grid = grid;
        this.ball = ball;
        this.colour = colour;
        this.cannon = cannon;
        this.debris = debris;
        this.rowOffset = rowOffset;
        this.shots = shots;
        this.levelComplete = levelComplete;
        this.won = won;
        this.lastLevel = lastLevel;
    }

    @BeforeClass
    public static void startHost() throws Exception {
        midlet = Host.start("memory");
    }

    /** New game from the menu's first item. */
    private void newGame() throws Exception {
        Host.key(Host.menu(), Canvas.FIRE);
        game = Host.await(GameCanvas.class);
    }

    @After
    public void backToMenu() throws Exception {
        // A test that has already left the game, as j05, j06 and j07 do, just waits for the menu
        // here.
        if (Host.current() == game) {
            Host.back(game);
        }
        Host.await(MenuCanvas.class);
    }

    private int[][] grid() throws Exception {
        // Returns the canvas's own array, so writes made by board change the live game.
        return (int[][]) Host.get(game, grid);
    }

    /** Empties the board, then puts balls in it: column, row, colour for each. */
    private void board(int... cells) throws Exception {
        int[][] g = grid();
        for (int x = 0; x < g.length; x++) {
            Arrays.fill(g[x], 0);
        }
        // Cells come in triples of column, row and colour; for example 4, 1, 2 puts colour 2 at
        // column 4, row 1, so the length must be a multiple of three.
        for (int i = 0; i < cells.length; i += 3) {
            g[cells[i]][cells[i + 1]] = cells[i + 2];
        }
    }

    private int balls() throws Exception {
        int n = 0;
        for (int[] column : grid()) {
            for (int cell : column) {
                // Zero marks an empty cell, and any other value is a ball's colour.
                n += cell != 0 ? 1 : 0;
            }
        }
        return n;
    }

    /** Fires a ball of a colour at an angle and waits until it stops and the next one is loaded. */
    private Object shoot(int ballColour, int angle) throws Exception {
        // Setting the angle on the cannon directly fixes the shot's path without turning it by
        // keys.
        Host.set(Host.get(game, cannon), "angle", angle);
        Object shot = Host.get(game, ball);
        Host.set(shot, colour, ballColour);
        Host.key(game, Canvas.FIRE);
        // The loaded ball is captured before FIRE; the wait ends when the game's ball field refers
        // to another object, up to Host's five-second limit.
        Host.waitUntil("the shot to stop", () -> Host.get(game, ball) != shot);
        return shot;
    }

    private int debris() throws Exception {
        // j04 expects five here after its shot: the four popped balls plus the one cut off.
        return ((Vector) Host.get(game, debris)).size();
    }

    /**
     * Counts GameCanvas.run frames over all live threads, which is the number of game loops
     * running.
     */
    private static int loops() {
        int n = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                n += frame.getClassName().equals("GameCanvas") && frame.getMethodName().equals("run") ? 1 : 0;
            }
        }
        return n;
    }

    private void assertLevelLoaded(int level) throws Exception {
        List<String> rows = Host.level(level);
        for (int y = 0; y < rows.size(); y++) {
            for (int x = 0; x < rows.get(y).length(); x++) {
                // A level file holds one row per line and one digit per cell, so the digit at
                // column x of line y must equal grid[x][y].
                assertEquals("level " + level + " cell " + x + "," + y, rows.get(y).charAt(x) - '0', grid()[x][y]);
            }
        }
    }

    @Test
    public void j03AimFireBounceAndStick() throws Exception {
        newGame();
        assertLevelLoaded(1);
        Object gun = Host.get(game, cannon);
        // LEFT must turn the cannon past 90 and RIGHT back below that reading; each key is
        // released before the next step.
        Host.key(game, Canvas.LEFT);
        Host.waitUntil("the cannon to turn left", () -> Host.num(gun, "angle") > 90);
        Host.release(game, Canvas.LEFT);
        int left = Host.num(gun, "angle");
        Host.key(game, Canvas.RIGHT);
        Host.waitUntil("the cannon to turn right", () -> Host.num(gun, "angle") < left);
        Host.release(game, Canvas.RIGHT);

        // A full top row of colour 2 across columns 0 to 7 leaves the colour-3 shot nothing to
        // pop, so 8 + 1 = 9 balls remain, with no score and no drop.
        board(0, 0, 2, 1, 0, 2, 2, 0, 2, 3, 0, 2, 4, 0, 2, 5, 0, 2, 6, 0, 2, 7, 0, 2);
        Object shot = shoot(3, 50);
        // Fired at 50, the ball reflects off the right wall to 180 - 50 = 130.
        assertEquals("bounced off the right wall", 130, Host.num(shot, "angle"));
        assertEquals("stuck under the top row", 9, balls());
        assertEquals(0, Host.num(game, "score"));
        assertEquals(0, Host.num(game, rowOffset));
    }

    @Test
    public void j04ThreeOrMorePopAndCutOffBallsFall() throws Exception {
        newGame();
        // four of colour 1 with the shot; the colour-2 ball at 4,1 hangs from them alone
        board(0, 0, 2, 2, 0, 1, 3, 0, 1, 4, 0, 1, 4, 1, 2);
        shoot(1, 90);
        assertEquals("1 + 2(4-3) for the group, 3 for the ball that falls", 6, Host.num(game, "score"));
        assertEquals(1, balls());
        assertEquals(2, grid()[0][0]);
        // Four balls of colour 1, including the shot, plus the one cut off make five falling.
        assertEquals(5, debris());
        assertFalse(Host.flag(game, levelComplete));

        // the colour-2 ball at 5,2 hangs from the top only through the ball under it
        board(3, 0, 1, 4, 0, 1, 7, 0, 2, 6, 1, 2, 7, 2, 2, 6, 3, 2, 5, 3, 2, 5, 2, 2);
        // The board holds eight balls, nine with the shot; taking the three of colour 1 leaves 6,
        // so none of the colour-2 chain falls.
        shoot(1, 90);
        assertEquals("only the group of three goes", 6, balls());
    }

    @Test
    public void j05EleventhShotDropsTheBoardAndDangerRowEndsTheGame() throws Exception {
        newGame();
        // With ten shots counted, this one is the eleventh.
        Host.set(game, shots, 10);
        board(3, 0, 2, 4, 0, 4, 0, 8, 2);
        shoot(2, 90);
        assertEquals("a pair of a colour stays", 4, balls());
        // The drop raises the offset to 1 and resets the counter to 0; the ball in row 8, moved
        // down, leaves gameOver set.
        assertEquals(1, Host.num(game, rowOffset));
        assertEquals(0, Host.num(game, shots));
        assertTrue(Host.flag(game, "gameOver"));
        // FIRE after game over returns to the menu, so backToMenu finds the game gone.
        Host.key(game, Canvas.FIRE);
        Host.await(MenuCanvas.class);
    }

    @Test
    public void j06LevelCompleteNextLevelAndWin() throws Exception {
        newGame();
        Host.set(game, "level", lastLevel - 1);
        // Two colour-1 balls plus the shot make three, which empties the board.
        board(3, 0, 1, 4, 0, 1);
        shoot(1, 90);
        assertTrue(Host.flag(game, levelComplete));
        assertFalse(Host.flag(game, won));
        Host.key(game, Canvas.FIRE);
        // FIRE while balls are still falling keeps the level-complete state; only FIRE after the
        // debris is gone loads the next level.
        assertTrue("waits for the falling balls", Host.flag(game, levelComplete));
        Host.waitUntil("the balls to fall off", () -> debris() == 0);
        Host.key(game, Canvas.FIRE);
        assertFalse(Host.flag(game, levelComplete));
        assertLevelLoaded(lastLevel);

        board(3, 0, 1, 4, 0, 1);
        shoot(1, 90);
        assertTrue(Host.flag(game, won));
        Host.waitUntil("the balls to fall off", () -> debris() == 0);
        Host.key(game, Canvas.FIRE);
        Host.await(MenuCanvas.class);
    }

    @Test
    public void j07BackEndsTheGameAndKeepsTheBetterScore() throws Exception {
        newGame();
        // The first game stores 17; the second scores 3, which must not replace it.
        Host.set(game, "score", 17);
        Host.back(game);
        Host.await(MenuCanvas.class);
        assertEquals(17, Host.num(midlet, "highScore"));
        newGame();
        Host.set(game, "score", 3);
        Host.back(game);
        Host.await(MenuCanvas.class);
        assertEquals(17, Host.num(midlet, "highScore"));
    }

    @Test
    public void secondGameRunsOneLoop() throws Exception {
        newGame();
        Host.back(game);
        Host.await(MenuCanvas.class);
        // The first game's loop must end before the second starts, so a count above one means a
        // loop kept running.
        Host.waitUntil("the game loop to stop", () -> loops() == 0);
        newGame();
        // Gives the new game's loop time to start before the threads are counted.
        Thread.sleep(200);
        assertEquals(1, loops());
    }
}
