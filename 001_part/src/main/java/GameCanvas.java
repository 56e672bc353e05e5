import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
* This class is in charge of all the in-game resources since it handles the
* actual game.
* 
*/
public final class GameCanvas extends Canvas implements Runnable {
    /**
    * Top-left anchor used for all drawing.
    */
    static final int    ANCHOR = Graphics.TOP | Graphics.LEFT;

    /**
    * Width in pixels of each "ball".
    */
    static final int    BALL  = 10;

    /**
    * Number of balls per line on the board.
    */
    static final int    COLS  = 8;

    /**
    * Number of lines on the board.
    */
    static final int    ROWS  = 12;

    /**
    * Background image.
    */
    private Image       back;

    /**
    * Moving plank.
    */
    private Image       plank;

    /**
    * Panel for text boxes.
    */
    private Image       panel;

    /**
    * 'Balls' or ammo.
    */
    private Image[]     balls = new Image[5];

    /**
    * The buffer representing the game screen.
    */
    private Image       img;

    /**
    * Graphics of the screen buffer.
    */
    private Graphics    g;

    /**
    * The ammo that has been shot.
    */
    private Shooter     ball;

    /**
    * The launcher tube cannon.
    */
    private Cannon      cannon;

    /**
    * Used to check when the buttons for turning the cannon are kept pressed.
    */
    private boolean     pressed               = false;

    /**
    * When turning the cannon it specifies the direction of the angle.
    */
    private boolean     dir                   = false;

    /**
    * When the user hasn't actually made it to the end of the game.
    */
    public boolean      gameOver              = false;

    /**
    * When the user made it through all the levels.
    */
    private boolean     win                   = false;

    /**
    * When the user finished the level correctly.
    */
    private boolean     level_complete        = false;

    /**
    * Set while the canvas is hidden; it stops the game loop.
    */
    private boolean     paused                = false;

    /**
    * Utillized for special effects and for choosing the next ball.
    */
    private Random      rand                  = new Random();

    /**
    * List with the debris generated when popping balls.
    */
    private Vector      debri                 = new Vector();

    /**
    * The score obtained in the current game.
    */
    private int         score                 = 0;

    /**
    * The current level.
    */
    private int         level                 = 1;

    /**
    * The game is slowly made harder with time, this counter is used to 
	* decide when. 
    */
    private int         shotCount;

    /**
    * This keeps track of the position of the coordinates since these rows
	* keep moving down.
    */
    private int         offset;

    /**
    * Next ammo to be loaded.
    */
    private int         nextBallType;

    /**
    * Current balls in game.
    */
    private int[][]     mtx                   = new int[COLS][ROWS];

    /**
    * Current balls but backup copy.
    */
    private int[][]     tmp                   = new int[COLS][ROWS];

    /**
    * Cells already visited by the search algorithms.
    */
    private boolean     vis[][]               = new boolean[COLS][ROWS];

    /**
    * Grid cell where the shot ball got stuck.
    */
    private int         gridX, gridY;

    /**
    * Number of connected balls of the same colour found by the colour
    * algorithm.
    */
    private int         sum;

    /**
    * Cache for all the cos proecessed.
    */
    private int         cos_cache[];

    /**
    * Cache for all the sin proecessed.
    */
    private int         sin_cache[];
    
    /**
    * The only constructor for the object that uses the MIDlet so that the
	* canvas can add the 'Back' command to each game and then return to the
	* main menu screen if so desired.
	*
	* @param parent The parent MIDlet.
    */
    public GameCanvas(GameMIDlet parent) {
        // Load
        cos_cache = new int[91];
        // Cosine of (index * 2) degrees, scaled by 10000; the index is half the angle because
        // cos() divides by two. Index 45 (90 degrees) is never assigned and so stays 0.
        cos_cache[0] = 10000;
        cos_cache[1] = 9993;
        cos_cache[2] = 9975;
        cos_cache[3] = 9945;
        cos_cache[4] = 9902;
        cos_cache[5] = 9848;
        cos_cache[6] = 9781;
        cos_cache[7] = 9702;
        cos_cache[8] = 9612;
        cos_cache[9] = 9510;
        cos_cache[10] = 9396;
        cos_cache[11] = 9271;
        cos_cache[12] = 9135;
        cos_cache[13] = 8987;
        cos_cache[14] = 8829;
        cos_cache[15] = 8660;
        cos_cache[16] = 8480;
        cos_cache[17] = 8290;
        cos_cache[18] = 8090;
        cos_cache[19] = 7880;
        cos_cache[20] = 7660;
        cos_cache[21] = 7431;
        cos_cache[22] = 7193;
        cos_cache[23] = 6946;
        cos_cache[24] = 6691;
        cos_cache[25] = 6427;
        cos_cache[26] = 6156;
        cos_cache[27] = 5877;
        cos_cache[28] = 5591;
        cos_cache[29] = 5299;
        cos_cache[30] = 5000;
        cos_cache[31] = 4694;
        cos_cache[32] = 4383;
        cos_cache[33] = 4067;
        cos_cache[34] = 3746;
        cos_cache[35] = 3420;
        cos_cache[36] = 3090;
        cos_cache[37] = 2756;
        cos_cache[38] = 2419;
        cos_cache[39] = 2079;
        cos_cache[40] = 1736;
        cos_cache[41] = 1391;
        cos_cache[42] = 1045;
        cos_cache[43] = 697;
        cos_cache[44] = 348;
        cos_cache[46] = -348;
        cos_cache[47] = -697;
        cos_cache[48] = -1045;
        cos_cache[49] = -1391;
        cos_cache[50] = -1736;
        cos_cache[51] = -2079;
        cos_cache[52] = -2419;
        cos_cache[53] = -2756;
        cos_cache[54] = -3090;
        cos_cache[55] = -3420;
        cos_cache[56] = -3746;
        cos_cache[57] = -4067;
        cos_cache[58] = -4383;
        cos_cache[59] = -4694;
        cos_cache[60] = -5000;
        cos_cache[61] = -5299;
        cos_cache[62] = -5591;
        cos_cache[63] = -5877;
        cos_cache[64] = -6156;
        cos_cache[65] = -6427;
        cos_cache[66] = -6691;
        cos_cache[67] = -6946;
        cos_cache[68] = -7193;
        cos_cache[69] = -7431;
        cos_cache[70] = -7660;
        cos_cache[71] = -7880;
        cos_cache[72] = -8090;
        cos_cache[73] = -8290;
        cos_cache[74] = -8480;
        cos_cache[75] = -8660;
        cos_cache[76] = -8829;
        cos_cache[77] = -8987;
        cos_cache[78] = -9135;
        cos_cache[79] = -9271;
        cos_cache[80] = -9396;
        cos_cache[81] = -9510;
        cos_cache[82] = -9612;
        cos_cache[83] = -9702;
        cos_cache[84] = -9781;
        cos_cache[85] = -9848;
        cos_cache[86] = -9902;
        cos_cache[87] = -9945;
        cos_cache[88] = -9975;
        cos_cache[89] = -9993;
        cos_cache[90] = -10000;

        // Sine of (index * 2) degrees, scaled by 10000; index 0 is left at 0 and index 45 holds
        // the peak for 90 degrees.
        sin_cache = new int[91];
        sin_cache[1] = 348;
        sin_cache[2] = 697;
        sin_cache[3] = 1045;
        sin_cache[4] = 1391;
        sin_cache[5] = 1736;
        sin_cache[6] = 2079;
        sin_cache[7] = 2419;
        sin_cache[8] = 2756;
        sin_cache[9] = 3090;
        sin_cache[10] = 3420;
        sin_cache[11] = 3746;
        sin_cache[12] = 4067;
        sin_cache[13] = 4383;
        sin_cache[14] = 4694;
        sin_cache[15] = 5000;
        sin_cache[16] = 5299;
        sin_cache[17] = 5591;
        sin_cache[18] = 5877;
        sin_cache[19] = 6156;
        sin_cache[20] = 6427;
        sin_cache[21] = 6691;
        sin_cache[22] = 6946;
        sin_cache[23] = 7193;
        sin_cache[24] = 7431;
        sin_cache[25] = 7660;
        sin_cache[26] = 7880;
        sin_cache[27] = 8090;
        sin_cache[28] = 8290;
        sin_cache[29] = 8480;
        sin_cache[30] = 8660;
        sin_cache[31] = 8829;
        sin_cache[32] = 8987;
        sin_cache[33] = 9135;
        sin_cache[34] = 9271;
        sin_cache[35] = 9396;
        sin_cache[36] = 9510;
        sin_cache[37] = 9612;
        sin_cache[38] = 9702;
        sin_cache[39] = 9781;
        sin_cache[40] = 9848;
        sin_cache[41] = 9902;
        sin_cache[42] = 9945;
        sin_cache[43] = 9975;
        sin_cache[44] = 9993;
        sin_cache[45] = 10000;
        sin_cache[46] = 9993;
        sin_cache[47] = 9975;
        sin_cache[48] = 9945;
        sin_cache[49] = 9902;
        sin_cache[50] = 9848;
        sin_cache[51] = 9781;
        sin_cache[52] = 9702;
        sin_cache[53] = 9612;
        sin_cache[54] = 9510;
        sin_cache[55] = 9396;
        sin_cache[56] = 9271;
        sin_cache[57] = 9135;
        sin_cache[58] = 8987;
        sin_cache[59] = 8829;
        sin_cache[60] = 8660;
        sin_cache[61] = 8480;
        sin_cache[62] = 8290;
        sin_cache[63] = 8090;
        sin_cache[64] = 7880;
        sin_cache[65] = 7660;
        sin_cache[66] = 7431;
        sin_cache[67] = 7193;
        sin_cache[68] = 6946;
        sin_cache[69] = 6691;
        sin_cache[70] = 6427;
        sin_cache[71] = 6156;
        sin_cache[72] = 5877;
        sin_cache[73] = 5591;
        sin_cache[74] = 5299;
        sin_cache[75] = 5000;
        sin_cache[76] = 4694;
        sin_cache[77] = 4383;
        sin_cache[78] = 4067;
        sin_cache[79] = 3746;
        sin_cache[80] = 3420;
        sin_cache[81] = 3090;
        sin_cache[82] = 2756;
        sin_cache[83] = 2419;
        sin_cache[84] = 2079;
        sin_cache[85] = 1736;
        sin_cache[86] = 1391;
        sin_cache[87] = 1045;
        sin_cache[88] = 697;
        sin_cache[89] = 348;

        // Any failure here leaves later images or the buffer null, and the first paint or
        // drawImage call will then throw.
        try {
            back = Image.createImage("/background.png");
            plank = Image.createImage("/deska.png");
            panel=Image.createImage("/table.png");
            for (int i = 0; i < 5; i++)
                balls[i] = Image.createImage("/balls/" + (i + 1) + ".png");
            cannon = new Cannon(48, 108);
            img = Image.createImage(128, 128);
            g = img.getGraphics();
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.addCommand(GameMIDlet.getInstance().backCommand);
        this.setCommandListener(parent);

        // resetLevel() reads level to pick the file, so level must be set before it runs.
        level = 1;
        score = 0;

        resetLevel();
    }

    /**
     * Draws the main game screen.
     */
    private void updateBoard() {
        int i, j;
        g.drawImage(back, 0, 0, ANCHOR);
        // Draw plank.
        g.drawImage(plank, 24, offset * BALL, ANCHOR);
        // Only rows 0 to 9 are drawn, although mtx has 12 rows.
        for (i = 0; i < 8; i++)
            for (j = 0; j < 10; j++) {
                if (mtx[i][j] != 0) {

                    // Odd rows are shifted right by half a ball, giving a staggered hex layout.
                    // For example, i=2 and j=1 give x = 24 + 20 + 5 = 49.
                    g.drawImage(balls[mtx[i][j] - 1], 24 + i * BALL + (j % 2)
                            * (BALL / 2), 3 + (j + offset) * BALL,
                            ANCHOR);
                }
            }
    }

    
	/**
    * The next ball is selected randomnly, almost similar to a dice, among the
    * colours still on the board.
    *
	* @return The ball/ammo to load.
    */
    private int nextBall() {
        int i, j, n = 0;
        boolean vec[] = new boolean[5];
        for (j = 0; j < 5; j++)
            vec[j] = false;
        // Marks each colour (1 to 5) still on the board and counts the distinct ones in n.
        for (i = 0; i < 8; i++)
            for (j = 0; j < 10; j++)
                if (mtx[i][j] != 0 && !vec[mtx[i][j] - 1]) {
                    vec[mtx[i][j] - 1] = true;
                    n++;
                    if (n == 5)
                        break;
                }
        i = 0;
        if (n > 0) {
            // Picks the n-th colour present, counting from 1. The loop below walks vec and counts
            // only the true entries, so i ends as that colour's zero-based index.
            n = 1 + (Math.abs(rand.nextInt()) % n); // random number.
            i = -1;
            for (j = 0; j < n; j++) {
                i++;
                if (vec[i])
                    continue;
                else
                    j--;
            }
            // Returns a zero-based index into balls[]; on an empty board it returns 0.
            return i;
        } else
            return 0;
    }

    /**
    * Sets the ball in the cannon/tube.
    */
    private void setBall() {

        try {
            // nextBallType holds the ball that was waiting as the preview, which becomes the shot;
            // a new preview is then drawn.
            ball = new Shooter(balls[nextBallType], nextBallType + 1);
            nextBallType = nextBall();
            // This is the muzzle offset 25 pixels along the cannon angle, using tables scaled by
            // 10000.
            int dx = (25 * cos(cannon.angle) / 10000);
            int dy = (25 * sin(cannon.angle) / 10000);
            // The ball is centred on the muzzle; the cannon pivot is at (64, 128).
            ball.setPosition(64 + dx - BALL / 2, 128 - dy - BALL / 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
    * Sets the level for the first time and at the beginning of every level.
    */
    public final void resetLevel() {
        int i, j;

        pressed = false;

        gameOver = false;
        level_complete = false;
        win=false;
        paused=false;
        offset = 0;
        gridX = 0;
        gridY = 0;
        sum = 0;
        shotCount = 0;
        // Both grids must be cleared before loadLevel, because the file may set only some cells.
        for (j = 0; j < 12; j++)
            for (i = 0; i < 8; i++) {
                mtx[i][j] = 0;
                tmp[i][j]=0;
            }
        // The level must be loaded before nextBall(), which picks only among colours on the board.
        loadLevel();
        nextBallType = nextBall();
        setBall();
        updateBoard();
    }

    /**
    * If the GameCanvas (this) is not seen anymore (back, pause, lost focus) we
	* must stop the game.
    */
    public final void hideNotify() {
      // Setting paused ends the run() loop, so the thread stops and is not resumed here.
      paused=true;
    }

    /**
    * Simple show notify.
    */
    public final void showNotify() {
      paused=false;
    }

    /**
    * Handles the graphics painting, called on each frame.
    */
    public final void paint(Graphics graphics) {
        int n = 0;
        graphics.setColor(0xffffff);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        // The board is drawn from the off-screen buffer, which updateBoard() refreshes only when
        // the grid changes.
        graphics.drawImage(img, 0, 0, ANCHOR);
        cannon.draw(graphics);
        ball.draw(graphics);
        graphics.drawImage(balls[nextBallType], 59, 123, ANCHOR);
        // Flying pieces after a pop.
        for (int i = 0; debri.size() > i; i++)
            ((Debris) debri.elementAt(i)).draw(graphics);
        // Multi-digit numbers are shifted left by 3 pixels per extra digit so that they keep
        // roughly the same right edge.
        graphics.setColor(0x00ffff00);
        if (level > 9)
            n = 3;
        graphics.drawString(level + "", 114 - n, 112, ANCHOR);
        n = 0;
        if (score > 9)
            n = 3;
        if (score > 99)
            n = 6;
        if (score > 999)
            n = 9;
        graphics.drawString("" + score, 9 - n, 112, ANCHOR);
        if (gameOver) {
               graphics.drawImage(panel, 29, 44, ANCHOR);
           
            graphics.drawString("GAME OVER!", 33, 56, ANCHOR);
        }
        if (level_complete) {
            if(win){
            graphics.drawImage(panel, 29, 44, ANCHOR);
            graphics.drawString("YOU WIN", 43, 49, ANCHOR);
            graphics.drawString("THE GAME!", 39, 63, ANCHOR);
            }
            else{
               graphics.drawImage(panel, 29, 44, ANCHOR);
		graphics.drawString("LEVEL", 51, 49, ANCHOR);
		graphics.drawString("COMPLETE!", 39, 63, ANCHOR);
            }

    }

    }

    /**
    * Every time the game ends successfully or not we must go back to the game
	* menu.
    */
    public final void endGame() {
	level = 1;
	gameOver = true;
        // The score is passed to the high-score store before it is reset to zero.
        GameMIDlet.getInstance().setHighScore(score);
	score = 0;
	GameMIDlet.getInstance().showMenu();
    }


    /**
    * Handles the moves using the buttons of the phone.
	*
	* @param keycode The key pressed.
    */
    public final void keyPressed(int keycode) {
        switch (getGameAction(keycode)) {
            case UP:
            case FIRE:
		if (gameOver) {
                     endGame();
                     return;
                }
		if (level_complete) {
                    // The next level or the menu waits until all debris has fallen off the screen.
                    if (debri.size() == 0) {
                        if (!win)
                           resetLevel();
                        else {
			    endGame();
                        }
                    }
                    return;
                }
                // A second press is ignored while a ball is already flying.
                if (!ball.moving) {
                    SoundManager.getInstance().playTrack2();
			ball.launch(cannon.angle);
                }
            break;
            case RIGHT:
                if (!gameOver && !level_complete) {
                    pressed = true;
                    dir = false;
                }
            break;
            case LEFT:
		if (!gameOver && !level_complete) {
                    pressed = true;
                    dir = true;
                }
            break;
        }
    }

    /**
    * Handles the moves using the buttons of the phone.
	*
	* @param keycode The key released.
    */
    public final void keyReleased(int keycode) {
        int act = getGameAction(keycode);
        if (act == LEFT || act == RIGHT) {
            pressed = false;
        }
    }

    /**
    * Look up table.
    *
	* @param y Angle.
	* @return Sine value.
    */
    private int sin(int y) {
        // The angle is in degrees from 0 to 180 and is halved to index the 2-degree table. An odd
        // angle rounds down, and values past 181 go out of range.
        return sin_cache[y / 2];
    }

    /**
     * Look up table.
	 *
	 * @param y Angle.
     * @return Cosine value.
     */
    private int cos(int y) {
        return cos_cache[y / 2];
    }

    /**
     * This is used to check if a ball is attched to the ones in the grid.
	 *
	 * @param xc x coordinate.
	 * @param yc y coordinate.
	 * @param x x coordinate.
	 * @param y y coordinate.
     */
    private boolean hits(int xc, int yc, int x, int y) {
        int aux = 1;
        // first line, rows starting at 0
        if (y % 2 == 0)
            aux = 0;

        // Even rows hold COLS cells and odd rows hold one fewer, because of the half-ball
        // shift.
        if (x < 0 || x > COLS - 1 - aux || y < 0)
            return false;
        if (mtx[x][y] == 0)
            return false;
        xc -= 24 + x * BALL + aux * (BALL / 2);
        yc -= 3 + (y + offset) * BALL;
        // A contact counts when the centre distance is at most one ball width; the distance is
        // compared squared to avoid a square root.
        if (xc * xc + yc * yc <= BALL * BALL)
            return true;
        else
            return false;
    }

    /**
    * The ball has been launched so we must check if it hits any ball.
	*
	* @return Whether or not it hits something.
    */
    private boolean check() {
        int i, j, k = 0;
        // Collision is tested only once the ball is above y=102.
        if (ball.getY() < 34 * 3) {
                // The formulas calculate the points to 'process' an algorithm
                // to
                // check if it collides with other balls in the turret.
                i = Math.abs((ball.getY() + BALL / 2 - 3) / BALL) - offset;
                if (i % 2 == 1)
                    k = 1;
                j = Math.abs((ball.getX() + BALL / 2 - k * (BALL / 2) - 24) / BALL);
                // The ball reached the top.
				if (ball.getY() < 3 + offset * BALL) {
				gridX = j;
                    gridY = i;
                    return true;
                }
                // Only the side neighbours and the two neighbours above are tested; the ball
                // travels upward.
                if (hits(ball.getX(), ball.getY(), j - 1, i)
                    || hits(ball.getX(), ball.getY(), j + 1, i)
                        // Left side, right side either up.
                    || hits(ball.getX(), ball.getY(), j - 1 + k, i - 1)
                    || hits(ball.getX(), ball.getY(), j + k, i - 1))
				{
				gridX = j;
				gridY = i;
                    return true;
                }
            }
        return false;
    }

    /**
    * Colour algorithm: recursively marks the balls of the given colour
	* connected to the given cell and counts them in sum.
	*
	* @param x x coordinate.
	* @param y y coordinate.
	* @param type The colour to look for.
    */
    private void floodSameColor(int x, int y, int type) {
        // Cells are marked in vis before recursing so each is counted once. sum is the size of the
        // connected group.
        sum++;
        tmp[x][y] = 0;
        vis[x][y] = true;

        int k = 0;

        if ((y % 2) == 1)
            k = 1;

        if (x > 0 && mtx[x - 1][y] == type && !vis[x - 1][y])
            floodSameColor(x - 1, y, type);
        // Odd rows have one fewer cell, so the last valid index is 6 instead of 7.
        if (x < 7 - k && mtx[x + 1][y] == type && !vis[x + 1][y])
            floodSameColor(x + 1, y, type);
        if (y > 0) { // left side, right side either up
            if (x > 0 - k && mtx[x - 1 + k][y - 1] == type && !vis[x - 1 + k][y - 1])
                floodSameColor(x - 1 + k, y - 1, type);
            if (x < 8 - k && mtx[x + k][y - 1] == type && !vis[x + k][y - 1])
                floodSameColor(x + k, y - 1, type);
        }
        if (y < 10) {
            if (x > 0 - k && mtx[x - 1 + k][y + 1] == type && !vis[x - 1 + k][y + 1])
                floodSameColor(x - 1 + k, y + 1, type);
            if (x < 8 - k && mtx[x + k][y + 1] == type && !vis[x + k][y + 1])
                floodSameColor(x + k, y + 1, type);
        }
    }

    /**
    * Check for balls attached to the top once the colour algorithm popped
	* balls.
    */
    private void markAttached(int x, int y) {
        // This is a flood fill of every ball linked to the top row, following side, upward and
        // downward links. Unvisited balls left after it are floating.
        vis[x][y] = true;

        int k = 0;

        if ((y % 2) == 1)
            k = 1;

        if (x > 0 && mtx[x - 1][y] != 0 && !vis[x - 1][y])
            markAttached(x - 1, y);

        if (x < 7 - k && mtx[x + 1][y] != 0 && !vis[x + 1][y])
            markAttached(x + 1, y);

        if (y > 0) { // left side, right side either up
            if (x > 0 - k && mtx[x - 1 + k][y - 1] != 0 && !vis[x - 1 + k][y - 1])
                markAttached(x - 1 + k, y - 1);
            if (x < 8 - k && mtx[x + k][y - 1] != 0 && !vis[x + k][y - 1])
                markAttached(x + k, y - 1);
        }

        if (y < 10) { // left side, right side either down
            if (x > 0 - k && mtx[x - 1 + k][y + 1] != 0 && !vis[x - 1 + k][y + 1])
                markAttached(x - 1 + k, y + 1);
            if (x < 8 - k && mtx[x + k][y + 1] != 0 && !vis[x + k][y + 1])
                markAttached(x + k, y + 1);
        }
    }

    /**
     * A ball in row 0 is an anchor; whatever checkTop() leaves unvisited gets dropped.
     */
    private void checkTop() {
        int i;
        for (i = 0; i < COLS; i++)
            if (mtx[i][0] != 0 && !vis[i][0])
                markAttached(i, 0);
    }

    /**
     * Checks whether or not the ball was a hit with surrounding balls and if it
	 * hit 2 or less balls the turn ends there. Otherwise the colour algorithm
	 * is processed.
     */
    private boolean puntuation() {
        int i, j;
        // A copy is taken so that floodSameColor() can zero out matches in tmp; a cell where mtx
        // and tmp differ was popped.
        for (j = 0; j < ROWS; j++)
            for (i = 0; i < COLS; i++) {
                tmp[i][j] = mtx[i][j];
                vis[i][j] = false;
            }
        sum = 0;
		floodSameColor(gridX, gridY, ball.type);
		// Three or more linked balls, including the shot, pop. For example, sum 3 scores 1 and sum
		// 5 scores 5.
		if (sum > 2) {

            score += 1 + 2 * (sum - 3);
            // The algorithm popped balls.
            for (j = 0; j < ROWS; j++)
                for (i = 0; i < COLS; i++) {

                    if (mtx[i][j] != tmp[i][j]) {

						Debris lc = new Debris(balls[mtx[i][j] - 1]);
						lc.setPosition(24 + i * BALL + (j % 2)
							* (BALL / 2), 3 +
                            (j + offset) * BALL);
                        // Popped pieces scatter with a random sideways speed of up to ±199 and an
                        // upward speed of up to 299, in 1/100 pixel units.
                        lc.setVelocity(rand.nextInt() % 200,
                                (-1) * Math.abs(rand.nextInt() % 300));
                        debri.addElement(lc);
                        mtx[i][j] = 0;

                    }
                    tmp[i][j] = 0;
                    vis[i][j] = false;
                }

            // vis was cleared above, so this pass marks only balls still attached to the top.
            checkTop();
            for (j = 0; j < ROWS; j++)
                for (i = 0; i < COLS; i++) {
				if (!vis[i][j] && mtx[i][j] != 0)
				{
                        // Each detached ball gives 3 points and falls straight down.
                        score += 3;
					Debris lc = new Debris(balls[mtx[i][j] - 1]);
					lc.setPosition(24 + i * BALL + (j % 2)
						* (BALL / 2), 3 +
                            (j + offset) * BALL);
                        lc.setVelocity(0, 20);
                        debri.addElement(lc);
                        mtx[i][j] = 0;
                    }
                }
            return true;
        }

        return false;
    }

    /**
    * This checks if after the ball hit, it made it to the danger area.
	*
	* @return Whether or not it has entered the danger zone.
    */
    private boolean danger() {
        int i;
        for (i = 0; i < COLS; i++)
            if (mtx[i][9 - offset] != 0)
                return true;
        return false;
    }

    /**
     * Checks if all the balls have successfully been removed.
	 *
     * @return Has the turn come to and end.
     */
    private boolean finish() {
        for (int k = 0; k < COLS; k++)
            if (mtx[k][0] != 0)
                return false;
        return true;
    }

    /**
     * Main game loop.
     */
    public final void run() {
        int i;
	long start;

	while (!paused) {
            start = System.currentTimeMillis();
            boolean pop = false;
            if (pressed) // Has the cannon been turned.
            {
		cannon.rotate(dir);
		int dx = (25 * cos(cannon.angle) / 10000);
		int dy = (25 * sin(cannon.angle) / 10000);
                if (!ball.moving)
                    ball.setPosition(64 + dx - BALL / 2, 128 - dy - BALL / 2);
            }
            if (ball.moving) {
		// The ball step is 30 pixels on each axis, scaled by 1000 against tables scaled by 10000,
		// giving 3 pixels per frame in units of 1/100 pixel.
		int x = (30 * cos(ball.angle) / 1000);
                int y = (30 * sin(ball.angle) / 1000);
		ball.move(x, y);
                if (check()) {
                    // Write the shot on the grid.
                    mtx[gridX][gridY] = ball.type;
                    pop = puntuation();
                    shotCount++;
                    // After more than 10 shots the board drops one row and gets fully redrawn;
                    // otherwise only the new ball is drawn into the buffer.
                    if (pop || shotCount > 10) {
                        if (shotCount > 10) {
				offset++;
				shotCount = 0;
                        }
                        updateBoard();
                    } else
			g.drawImage(balls[mtx[gridX][gridY] - 1],
				24 + gridX * BALL + (gridY % 2)
                                * (BALL / 2), 3 +
                                (gridY + offset) * BALL, ANCHOR);
		    if (danger()) {
			SoundManager.getInstance().playGameOver();
			level = 1;
		        gameOver = true;
                    } else if (!pop) {
			SoundManager.getInstance().playTrack3();
		    }
		    // The next ball is loaded even after game over.
		    setBall();
		}
            }
            if (pop){
		if (finish()) {
			SoundManager.getInstance().playLevelMusic();
                    level++;
			level_complete = true;
			if (level > 20)
                        win = true;
                }
		else
			SoundManager.getInstance().playTrack4();
		}

            for (i = 0; i < debri.size(); i++) {
				Debris lc = (Debris) debri.elementAt(i);
                lc.step();
                // Debris is removed once it leaves the bottom of the screen. The index steps back
                // so the element after it is not skipped.
                if (lc.getY() > getHeight()) {
                    debri.removeElementAt(i);
                    i--;
                }
            }
            repaint();
            serviceRepaints();
			// Each frame is held to about 22 ms, and the sleep is never negative.
			long time = 22 - (System.currentTimeMillis() - start);
            if (time < 0)
                time = 0;

            try {
                Thread.sleep(time);
            } catch (InterruptedException e) {
            }
        }

    }

    /**
    * Loads the current level from a resource. It processes each character
	* within the file.
    */
    private void loadLevel() {
        InputStream is = null;
        InputStreamReader isr = null;
        try {
            is = getClass()
                    .getResourceAsStream("/levels/level" + level);
            isr = new InputStreamReader(is, "UTF-8");
            // Read the file, character to character.
            int x = isr.read();
            int i = 0, j = 0;
            char c;

            while (x != -1) {
                c = (char) x;
                // A CR ends the line, and the read that follows discards the LF, so files must use
                // CRLF. Each digit character gives a colour, with 0 meaning empty.
                if (x == 13) {
                    i = 0;
                    j++;
                    isr.read();
                } else {
                    // Characters run along i (COLS), and lines advance j (ROWS).
                    mtx[i][j] = c - 48;
                    i++;
                }
                x = isr.read();
            }

        } catch (Exception e) {
           
        } finally {
            try {
                if (isr != null)
                    isr.close();
            } catch (Exception e) {
            }
            try {
                if (is != null)
                    is.close();
            } catch (Exception e) {
            }
        }

    }

}
