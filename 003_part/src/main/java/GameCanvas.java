/*
 * Runs a bubble-shooter game on a fixed 176x208 screen, with five ball colors held in
 * grid[column][row] as 0 for empty or 1 to 5, and odd rows shifted half a ball to the right. The
 * constructor loads images, builds the launcher and back buffer, then calls resetLevel, which
 * clears the grid, reads the level file and readies the first shot. run drives 25 ms frames: it
 * turns the launcher, moves the flying ball and, on contact, places it, pops groups, drops loose
 * balls and checks for overflow or a cleared board. Key handlers only set flags or launch the
 * ball, and paint draws the back buffer with the live pieces on top.
 */
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

    private Image backgroundImage;  // obrazok pozadia
    private Image boardImage;  //obrazok dosky
    private Image tableImage;
    /**
     * Indexed by color minus one, so grid values 1 to 5 pick images 0 to 4; nextBall already holds
     * the 0-based index.
     */
    private Image ballImages[] = new Image[5];
    /**
     * Holds the background, board and settled balls, which only drawBoard and the single-ball draw
     * in run update, so paint can copy it whole each frame without walking the grid.
     */
    private Image bufferImage;  // buffer pre framebuffer
    private Graphics bufferGraphics; // graphics pre buffer
    private Font font = null;  
    private Ball flyingBall;  
    private Cannon launcher;
    /**
     * While true, each pass of run turns the launcher one step in the direction given by aimLeft.
     */
    private boolean aimHeld = false;// s&uacute; stlačen&eacute; kl&aacute;vesy pre mierenie ?
    private boolean aimLeft = false;
    public boolean gameOver = false;  // game over (prekročenie spodnj&eacute;ho okraja dosky)
    private boolean levelComplete = false;
    private boolean gameWon = false;  
    /**
     * Set by hideNotify; the loop in run ends once it is true.
     */
    private boolean stopped = false; 
    private Random random = new Random();// generovanie n&aacute;hodn&yacute;ch čisel
    /**
     * Particle objects for popped and falling balls; run moves them and removes any below the
     * screen, and paint draws the rest.
     */
    private Vector effects = new Vector();  // gule rozost&uacute;pen&eacute;
    private int score = 0;
    private int level = 1;
    /**
     * Landings since the board last moved down; on the eleventh, run raises rowOffset and sets
     * this back to 0.
     */
    private int shotCount; // po&#269;et vystrelen&yacute;ch gulí
    /**
     * Rows the whole board has been pushed down; every on-screen y for the board and its balls
     * adds rowOffset * ballSize.
     */
    private int rowOffset;  // posunutie cyklu zobrazenia guli nadol
    /**
     * Color index 0 to 4 shown below the launcher; prepareShooter turns it into the next flying
     * ball.
     */
    private int nextBall; 
    private int grid[][] = new int[8][12];  // pole definuj&uacute;ce stĺpce 12 Guli
    /**
     * Scratch copy filled by placeBall; floodSameColor zeroes matched cells here, so cells where
     * it differs from grid form the group to pop.
     */
    private int gridBackup[][] = new int[8][12];
    /**
     * Shared first by floodSameColor and then by markAttached; placeBall clears it before each of
     * the two passes.
     */
    private boolean visited[][] = new boolean[8][12];  // značky pre rekurz&iacute;vny algoritmus vol&aacute;n&yacute;
    /**
     * landCol and landRow are set by checkCollision and read by run and placeBall to place the
     * landed ball.
     */
    private int landCol;
    private int landRow;
    /**
     * Cells reached by the last floodSameColor call, the landed ball included.
     */
    private int connectedCount;
    private int screenWidth = 176;
    private int screenHeight = 208;
    private int launcherWidth = 48;  // šírka strielacieho mechanizmu v px
    private int launcherLength = 30;
    private int boardLeft = 28;  // pozicia dosky zľava v px
    private int boardTop = 0;  // pozicia dosky zhora v px
    private int ballSize = 15;  // velkost guli (priemer) v px
    private int boardPadTop = 5;  // Odstup dosky zhora v px
    private int bottomMargin = 23;
    private int cosTable[];
    private int sinTable[];

    
    //Kostruktor pre triedu GameCanvas
    public GameCanvas(GameMIDlet midlet) {
        // Looked up by angle / 2, so entries step two degrees across 0 to 180; callers divide the
        // product by 10000 to undo the table's scale.
        cosTable = new int[]{ // tabulka kosinusov v stupňoch
            10000, 9993, 9975, 9945, 9902, 9848, 9781, 9702, 9612, 9510,
            9396, 9271, 9135, 8987, 8829, 8660, 8480, 8290, 8090, 7880,
            7660, 7431, 7193, 6946, 6691, 6427, 6156, 5877, 5591, 5299,
            5000, 4694, 4383, 4067, 3746, 3420, 3090, 2756, 2419, 2079,
            1736, 1391, 1045, 697, 348, 0, -348, -697, -1045, -1391,
            -1736, -2079, -2419, -2756, -3090, -3420, -3746, -4067, -4383, -4694,
            -5000, -5299, -5591, -5877, -6156, -6427, -6691, -6946, -7193, -7431,
            -7660, -7880, -8090, -8290, -8480, -8660, -8829, -8987, -9135, -9271,
            -9396, -9510, -9612, -9702, -9781, -9848, -9902, -9945, -9975, -9993,
            -10000
        };

        sinTable = new int[]{ // tabulka sinusov v stupňoch
            0, 348, 697, 1045, 1391, 1736, 2079, 2419, 2756, 3090,
            3420, 3746, 4067, 4383, 4694, 5000, 5299, 5591, 5877, 6156,
            6427, 6691, 6946, 7193, 7431, 7660, 7880, 8090, 8290, 8480,
            8660, 8829, 8987, 9135, 9271, 9396, 9510, 9612, 9702, 9781,
            9848, 9902, 9945, 9975, 9993, 10000, 9993, 9975, 9945, 9902,
            9848, 9781, 9702, 9612, 9510, 9396, 9271, 9135, 8987, 8829,
            8660, 8480, 8290, 8090, 7880, 7660, 7431, 7193, 6946, 6691,
            6427, 6156, 5877, 5591, 5299, 5000, 4694, 4383, 4067, 3746,
            3420, 3090, 2756, 2419, 2079, 1736, 1391, 1045, 697, 348,
            0
        };

        // If any image fails to load, the rest of this block is skipped and only the stack trace
        // is printed. The launcher sits at x = (176 - 48) / 2 = 64 and y = 208 - 30 - 23 = 155.
        try {
            setFullScreenMode(true);  // fullscreen mod
            backgroundImage = Image.createImage("/background.png");  // nacitanie obrazu pozadia
            boardImage = Image.createImage("/deska.png");  // nacitanie obrazu dosky
            tableImage = Image.createImage("/table.png");  // nacitanie obrazu tabuľky po dokončení levelu
            
            // načitanie obrazu a vytvorenie guli zo separátnych súborov
            for (int i = 0; i < 5; i++) {
                ballImages[i] = Image.createImage("/balls/"
                        + (i + 1) + ".png");
            }
			
            // vytvorenie strielacieho mechanizmu
            launcher = new Cannon(
                    (screenWidth - launcherWidth) / 2,
                    (screenHeight - launcherLength - bottomMargin));

            // vytvorenie bufferu pre framebuffer, vrátane jeho grafiky
            bufferImage = Image.createImage(screenWidth, screenHeight);
            // Every later draw of settled balls goes through this Graphics into bufferImage, not
            // to the screen.
            bufferGraphics = bufferImage.getGraphics();
        } catch (Exception e) {
            e.printStackTrace();
        }

        addCommand(GameMIDlet.getInstance().backCommand);  // pridá príkaz z GameMIDlet
        setCommandListener(midlet);  
        
        // level must be set before resetLevel, because loadLevel picks the level file by this
        // number.
        level = 1;
        score = 0;
        resetLevel();
    } 

    /**
     *Kreslenie pozadia, dosky a gulí do bufferu hernej plochy
     */
    private void drawBoard() {
        // The board image moves down 15 px per rowOffset, so it stays lined up with the balls
        // drawn below.
        bufferGraphics.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        bufferGraphics.drawImage(boardImage, boardLeft, boardTop + rowOffset * ballSize, Graphics.TOP | Graphics.LEFT);

        for (int i = 0; i < 8; i++) {
            // Only rows 0 to 9 are drawn. Example: column 2, row 1, rowOffset 0 gives x = 30 + 28
            // + 7 = 65 and y = 5 + 15 = 20.
            for (int j = 0; j < 10; j++) {
                if (grid[i][j] != 0) {
                    bufferGraphics.drawImage(
                            ballImages[grid[i][j] - 1],
                            i * ballSize + boardLeft + (j % 2) * (ballSize / 2),
                            boardPadTop + boardTop
                            + (j + rowOffset) * ballSize,
                            Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }

    /**
     * Vracia náhodné číslo farby guli (0 až 4) z farieb prítomných na doske
     */
    private int pickRandomColor() {
        // Picks one of the colors still on the board, uniformly among those present, so a new ball
        // can always match something; the result is a 0-based index, and it is 0 for an empty
        // board.
        boolean exists[] = new boolean[5]; 
        int numUnique = 0; 

        for (int i = 0; i < 5; i++)  
        {
            exists[i] = false;  
        }

        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 10; j++) {
                if ((grid[i][j] != 0) && !exists[grid[i][j] - 1]) {
                    exists[grid[i][j] - 1] = true; 
                    numUnique++;  // zvýši počet jedinečných gulí
                  
                    if (numUnique == 5) {
                        break;
                    }
                }
            }
        }

        if (numUnique > 0) {
            // target is a rank from 1 to numUnique among the present colors, not a color index.
            int target = 1 + (Math.abs(random.nextInt()) % numUnique);  // generátor pseudonáhodných čisiel
            int count = -1;
         
            // Walks count forward, undoing the step with i-- for each absent color, so it stops on
            // the target-th present one. With only indices 1 and 3 present and target 2, count
            // passes 0 (skipped), 1, 2 (skipped), 3 and returns 3.
            for (int i = 0; i < target; i++) {
                count++;
                if (!exists[count]) {
                    i--; 
                }
            }

            return count;
        }

        return 0;
    }

    /**
     * Pripraví projektil
     */
    private void prepareShooter() {
        try {
            // The ball's color value is nextBall + 1, the form stored in grid, and a new next
            // color is drawn straight after.
            flyingBall = new Ball(ballImages[nextBall], nextBall + 1);  // nové gule na základe obrázkov definovaných v konštruktore
            nextBall = pickRandomColor();

            // Places the ball at the launcher tip. At angle 90, cos gives 0 and sin gives 10000,
            // so x = 0, y = 30, and the ball sits at (80, 208 - 30 - 7 - 23 = 148).
            int x = launcherLength * cosOf(launcher.angle) / 10000;
            int y = (launcherLength * sinOf(launcher.angle) / 10000);

            flyingBall.setPosition(((screenWidth - ballSize) / 2) + x, screenHeight
                    - y - (ballSize / 2) - bottomMargin);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Pripraví hru pre nového hráča, resetovanie hodnôt, načítanie levelu
    public final void resetLevel() {
        font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);  // načítanie základného fontového stylu

        aimHeld = false; 
        gameOver = false;  
        levelComplete = false;  
        gameWon = false;  
        stopped = false;  
        rowOffset = 0;  
        landRow = 0;  
        landCol = 0;  
        connectedCount = 0;  
        shotCount = 0; 

        // Both arrays are cleared, since loadLevel writes only the cells its file covers.
        for (int j = 0; j < 12; j++) {
            for (int i = 0; i < 8; i++) {
                grid[i][j] = 0;
                gridBackup[i][j] = 0;  
            }
        }

        loadLevel();
        // Must follow loadLevel because it reads the grid; prepareShooter then turns this color
        // into the flying ball and draws a fresh one for the preview.
        nextBall = pickRandomColor();  
        prepareShooter();  // pripravy projektil

        // The buffer must be rebuilt here, since paint only copies it and never redraws the grid.
        drawBoard(); // vykreslenie hernej plochy
    }

    public final void hideNotify() {
        // Ends the run loop on its next check.
        stopped = true;
    }

    public final void showNotify() {
        stopped = false;
    }
    
    /**
     * The back buffer goes first, then the launcher, flying ball, preview ball, particles and
     * text, so live pieces always cover the board.
     */
    public final void paint(Graphics graphics) {     
        graphics.setColor(0x00FFFFFF);  
        graphics.fillRect(0, 0, getWidth(), getHeight());  
        
        graphics.drawImage(bufferImage, 0, 0, Graphics.LEFT | Graphics.TOP);

        launcher.draw(graphics);  // vykresli strielací mechanizmus

        flyingBall.draw(graphics);

        // The preview ball sits at the launcher base, (80, 208 - 7 - 23 = 178).
        graphics.drawImage(
                ballImages[nextBall],
                (screenWidth - ballSize) / 2,
                screenHeight - (ballSize / 2) - bottomMargin,
                Graphics.LEFT | Graphics.TOP);
        graphics.setFont(font);  // nastavenie fontu textu

        for (int i = 0; i < effects.size(); i++) {
            ((Particle) effects.elementAt(i)).draw(graphics);
        }

        // Shifts a two-digit level 3 px left to keep it inside its slot.
        int offset = 0;
        graphics.setColor(0x00FFFF00); 
        if (level > 9) {
            offset = 3;
        }
        graphics.drawString(""
                + level, 158 - offset, 194 - 3, Graphics.LEFT | Graphics.TOP); 

        // Each extra score digit moves the text 3 px further left, up to 9 px from four digits on.
        offset = 0;
        if (score > 9) {
            offset = 3;
        }
        if (score > 99) {
            offset = 6;
        }
        if (score > 999) {
            offset = 9;
        }
        graphics.drawString(""
                + score, 12 - offset, 194 - 3, Graphics.LEFT | Graphics.TOP); 

        // Panels are centered: (176 - 70) / 2 = 53 and (208 - 40) / 2 = 84.
        if (gameOver) {   
            graphics.drawImage(tableImage, (screenWidth - 70) / 2, (screenHeight - 40) / 2, Graphics.TOP | Graphics.LEFT);
            graphics.drawString("GAME OVER!", 62, 99, Graphics.LEFT | Graphics.TOP); 
            }

        if (levelComplete) {
            if (gameWon) {
              graphics.drawImage(tableImage, (screenWidth - 70) / 2, (screenHeight - 40) / 2, Graphics.TOP | Graphics.LEFT);
              graphics.drawString("YOU WIN", 70, 91, Graphics.LEFT | Graphics.TOP);
              graphics.drawString("THE GAME!", 64, 107, Graphics.LEFT | Graphics.TOP); 
            } else {
             graphics.drawImage(tableImage, (screenWidth - 70) / 2, (screenHeight - 40) / 2, Graphics.TOP | Graphics.LEFT);
             graphics.drawString("LEVEL", 77, 91, Graphics.LEFT | Graphics.TOP);
             graphics.drawString("COMPLETE!", 64, 107, Graphics.LEFT | Graphics.TOP); 
            }
        }
    }
    
    /**
     * Passes the final score to GameMIDlet before score is zeroed, then returns to the menu; level
     * and score start fresh on the next game.
     */
    public final void endGame() {
        level = 1;  // reset levelu po plnej hre
        gameOver = true;
        GameMIDlet.getInstance().setHighScore(score);  // odovzdá skóre

        score = 0;  // nulovanie skóre

        GameMIDlet.getInstance().showMenu();  // zobrazí menu
    }

    // ovladanie hry pomocou klávesnice

    public final void keyPressed(int keyCode) {
        int act = getGameAction(keyCode);

        // A full-screen canvas gets the left soft key (-6) itself, not as its Back command.
        if (keyCode == -6) {
            GameMIDlet.getInstance().commandAction(GameMIDlet.getInstance().backCommand, this);
            return;
        }

        // Once the game is over, only FIRE or UP does anything, and it ends the game.
        if (gameOver) {   
            if ((act == Canvas.FIRE) || (act == Canvas.UP)) {

                endGame();  // obsahuje nulovanie levelu a skóre
            }
            return;
        }

        // The key is ignored until every falling particle has left the screen. Because level was
        // already raised in run, resetLevel loads the next level.
        if (levelComplete) {   
            if (((act == Canvas.FIRE) || (act == Canvas.UP))
                    && (effects.size() == 0)) {
                if (gameWon) {
                    endGame();
                } else {
                    resetLevel();
                }
            }
            return;
        }

        switch (act) {
            case Canvas.UP:
            case Canvas.FIRE:
                // Only a resting ball can be launched, so no more than one ball flies at a time.
                if (!flyingBall.moving) {
                    SoundManager.getInstance().playTrack2();
                    flyingBall.launch(launcher.angle);
                }
                break;

            case Canvas.LEFT:
                aimHeld = true;  
                aimLeft = true;  
                break;
            case Canvas.RIGHT:
                aimHeld = true;
                aimLeft = false;
                break;
        }
    }
    
    // reakcia programu na pustenie klávesu 
    public final void keyReleased(int keyCode) {
        int act = getGameAction(keyCode);

        // Releasing either arrow stops turning; aimLeft is left as it was.
        if ((act == Canvas.LEFT) || (act == Canvas.RIGHT)) {
            aimHeld = false;  
        }
    }

    private int sinOf(int a) {
        // The angle must lie between 0 and 181 so that a / 2 stays within the table's 91 entries.
        return sinTable[a / 2];
    }

    private int cosOf(int a) {
        return cosTable[a / 2];
    }

    // kontroluje, či sa gula s ktorou se hádže blíži ku guli v paneli
    private boolean isBallAt(int x, int y, int i, int j) {
        int dx;
        int dy;
        int distsq;

        // Odd rows hold one ball fewer, so their last valid column is 6 instead of 7.
        int offset = (j) % 2 == 0 ? 0 : 1;

        if ((i < 0) || (i > (7 - offset))
                || (j < 0)) {
            return false;
        } else if (grid[i][j] == 0) {
            return false;
        } else {
            // Compares top-left corners; a hit means the two centers are no more than one diameter
            // apart, distance squared up to 15 * 15 = 225.
            dx = x - ((i * ballSize + offset * (ballSize / 2)) + boardLeft);
            dy = y - (boardPadTop + boardTop + (j + rowOffset) * ballSize);

            distsq = (dx * dx) + (dy * dy); 
            if (distsq <= (ballSize * ballSize)) {
                return true;
            } else {
                return false;
            }
        }

    }

    /**
     * Tests only once the ball is above y = 144, maps its center to a row and column, and reports
     * a landing when it reaches the top of the board or touches a ball to its left, to its right,
     * or in one of the two cells above.
     */
    private boolean checkCollision() {
        int row;
        int col;
        int offset;

        // ak má guľa byť testovaná na prienik
        if (flyingBall.getY() < 144) {
            // priradenie polohy guli k riadku a stĺpcu
            row = Math.abs((flyingBall.getY() + (ballSize / 2) - boardPadTop - boardTop)
                    / ballSize) - rowOffset;

            // Row from the ball's center: y = 50 with rowOffset 0 gives (50 + 7 - 5) / 15 = 3, an
            // odd row, so the column calculation subtracts the 7 px shift.
            offset = (row % 2 == 1) ? 1 : 0;
            col = Math.abs((flyingBall.getX() + (ballSize / 2) - offset * (ballSize / 2) - boardLeft) / ballSize);

            // ak je guľa vedľa steny horného panela
            if (flyingBall.getY()
                    < (rowOffset * ballSize + boardPadTop + boardTop)) 
            {
                // Reaching the board's top edge lands the ball in whatever cell its position maps
                // to, with no neighbor needed.
                landCol = col;
                landRow = row;
                return true;
            }

            //skontroluje 4 možnosti
            if (isBallAt(flyingBall.getX(), flyingBall.getY(), col - 1, row)
                    || isBallAt(flyingBall.getX(), flyingBall.getY(), col + 1, row)
                    || isBallAt(flyingBall.getX(), flyingBall.getY(), col - 1 + offset,
                    row - 1)
                    || isBallAt(flyingBall.getX(), flyingBall.getY(), col + offset,
                    row - 1)) {
                // The landing cell comes from the ball's own position, not from the neighbor it
                // touched.
                landCol = col;
                landRow = row;

                return true;
            }
        }

        return false;
    }

    /**
     * Depth-first walk over the six hex neighbors that share color, counting cells in
     * connectedCount and zeroing them in gridBackup.
     */
    private void floodSameColor(int col, int row, int color) {
        int offset;

        connectedCount++;  

        // The zero marks this cell for popping once placeBall compares gridBackup with grid.
        gridBackup[col][row] = 0;  
        visited[col][row] = true;  // značka navštívenej guli

        // On even rows the cells above and below are col - 1 and col; on odd rows they are col and
        // col + 1.
        offset = ((row) % 2) == 0 ? 0 : 1;  // posun nepárneho riadku

        // nová guľa je naľavo od danej
        if ((col > 0) && (grid[col - 1][row] == color)
                && (!visited[col - 1][row])) {
            floodSameColor(col - 1, row, color);
        }

        // vpravo
        if ((col < (7 - offset)) && (grid[col + 1][row] == color)
                && (!visited[col + 1][row])) {
            floodSameColor(col + 1, row, color);
        }

        // v hornom riadku
        if (row > 0) {
            // vľavo hore
            if ((col > (0 - offset)) && (grid[col - 1 + offset][row - 1] == color)
                    && (!visited[col - 1 + offset][row - 1])) {
                floodSameColor(col - 1 + offset, row - 1, color);
            }

            //  vpravo
            if ((col < (8 - offset)) && (grid[col + offset][row - 1] == color)
                    && (!visited[col + offset][row - 1])) {
                floodSameColor(col + offset, row - 1, color);
            }
        }

        // kontroluje spodný riadok
        if (row < 10) {
            // vľavo
            if ((col > (0 - offset)) && (grid[col - 1 + offset][row + 1] == color)
                    && (!visited[col - 1 + offset][row + 1])) {
                floodSameColor(col - 1 + offset, row + 1, color);
            }

            // vpravo
            if ((col < (8 - offset)) && (grid[col + offset][row + 1] == color)
                    && (!visited[col + offset][row + 1])) {
                floodSameColor(col + offset, row + 1, color);
            }
        }
    }

    /**
     * Same six-neighbor walk as floodSameColor, but it follows any color and only sets visited,
     * leaving scores and gridBackup alone.
     */
    private void markAttached(int col, int row) {
        int offset;

        // Visits every nonzero cell reachable from the top row, moving sideways, upward and
        // downward.
        visited[col][row] = true;

        offset = ((row) % 2) == 0 ? 0 : 1;

        if ((col > 0) && (grid[col - 1][row] != 0)
                && (!visited[col - 1][row])) {
            markAttached(col - 1, row);
        }

        if ((col < (7 - offset)) && (grid[col + 1][row] != 0)
                && (!visited[col + 1][row])) {
            markAttached(col + 1, row);
        }

        if (row > 0) {
            if ((col > (0 - offset)) && (grid[col - 1 + offset][row - 1] != 0)
                    && (!visited[col - 1 + offset][row - 1])) {
                markAttached(col - 1 + offset, row - 1);
            }

            if ((col < (8 - offset)) && (grid[col + offset][row - 1] != 0)
                    && (!visited[col + offset][row - 1])) {
                markAttached(col + offset, row - 1);
            }
        }

        if (row < 10) {
            if ((col > (0 - offset)) && (grid[col - 1 + offset][row + 1] != 0)
                    && (!visited[col - 1 + offset][row + 1])) {
                markAttached(col - 1 + offset, row + 1);
            }

            if ((col < (8 - offset)) && (grid[col + offset][row + 1] != 0)
                    && (!visited[col + offset][row + 1])) {
                markAttached(col + offset, row + 1);
            }
        }
    }
    
    /**
     * Starts markAttached from each ball in row 0, so afterward visited marks every ball still
     * hanging from the top.
     */
    private void markAnchored() {
        int i;
        for (i = 0; i < 8; i++) {
            if ((grid[i][0] != 0) && (!visited[i][0])) {
                markAttached(i, 0);
            }
        }
    }
    
    /**
     * Pops the landed ball's group when it has three or more balls, then drops whatever no longer
     * connects to row 0. It returns true only when a group popped, which tells run to redraw the
     * board.
     */
    private boolean placeBall() {
        int i;
        int j;
        Particle tempBall;

        //nastavenie/kopia mreže 
        for (j = 0; j < 12; j++) {
            // Both passes below need a fresh copy and cleared marks, since earlier results would
            // hide cells.
            for (i = 0; i < 8; i++) {
                gridBackup[i][j] = grid[i][j];
                visited[i][j] = false;
            }
        }

        connectedCount = 0;

        // Starts from the landed cell, which run has already written into grid.
        floodSameColor(landCol, landRow, flyingBall.colorType);

        if (connectedCount > 2) {
           

            // Three balls score 1, and each extra ball adds 2: five balls give 1 + 2 * 2 = 5.
            score += 1 + (connectedCount - 3) * 2;

            // zostaví pole vzhľadom na vymazanie guli
            for (j = 0; j < 12; j++) {
                for (i = 0; i < 8; i++) {
                    // A cell differs only where floodSameColor zeroed it, so this picks out
                    // exactly the matched group.
                    if (grid[i][j] != gridBackup[i][j])  
                    {
                        tempBall = new Particle(ballImages[grid[i][j] - 1]);

                        tempBall.setPosition(
                                (i * ballSize + boardLeft + (j % 2) * ballSize / 2),
                                boardTop + boardPadTop + (j + rowOffset) * ballSize);
                        
                        // Popped balls fly off with a random sideways speed of -199 to 199 and an
                        // upward speed of 0 to 299.
                        tempBall.setVelocity((random.nextInt() % 200), (-1 * Math.abs(random.nextInt() % 300)));

                        effects.addElement(tempBall);

                        grid[i][j] = 0;
                    }

                    // Cleared for every cell so markAnchored starts from clean marks.
                    gridBackup[i][j] = 0;
                    visited[i][j] = false;
                }
            }

            markAnchored();

            for (j = 0; j < 12; j++) {
                for (i = 0; i < 8; i++) {
                    // Any ball markAnchored did not reach hangs from nothing; it scores 3 and
                    // falls straight down as a particle.
                    if ((!visited[i][j]) && (grid[i][j] != 0)) {

                        score += 3;  // pripočíta 3 body k celkovému skóre

                        tempBall = new Particle(ballImages[grid[i][j] - 1]);

                        tempBall.setPosition(
                                (i * ballSize + boardLeft + (j % 2) * ballSize / 2),
                                boardTop + boardPadTop + (j + rowOffset) * ballSize);
                        tempBall.setVelocity(0, 20);
                        effects.addElement(tempBall);
                        grid[i][j] = 0;
                    }
                }
            }

            return true;
        }
        return false;
    }

    /**
     * The losing line moves up as the board moves down: rowOffset 2 tests row 7, whose screen row
     * is 9.
     */
    private boolean isOverflowing() {
        int i;

        for (i = 0; i < 8; i++) {
            if (grid[i][9 - rowOffset] != 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * After a pop, placeBall has removed every ball not hanging from row 0, so an empty top row
     * means an empty board.
     */
    private boolean isEmpty() { // vracia true, ak je horný riadok prázdny
        int i;

        for (i = 0; i < 8; i++) {
            if (grid[i][0] != 0) {
                return false;
            }
        }

        return true;
    }

    
    /**
     * Hlavný cykl
     */
    public final void run() {
        long startAt;
        int delayTime;

        // Each pass is one frame of aim, flight, landing, particles and repaint.
        while (!stopped) {
            // znova ziska čas.
            startAt = System.currentTimeMillis();

            boolean popped = false;

            if (aimHeld) {
                launcher.rotate(aimLeft);

                int x = launcherLength * cosOf(launcher.angle) / 10000;
                int y = (launcherLength * sinOf(launcher.angle) / 10000);

                // Only a resting ball follows the launcher tip; a ball in flight keeps its own
                // angle.
                if (!flyingBall.moving) {
                    flyingBall.setPosition(((screenWidth - ballSize) / 2) + x, screenHeight
                            - y - (ballSize / 2) - bottomMargin);
                }
            }

            if (flyingBall.moving) {
                // Step size scales with the angle's cos and sin; 3 * 15 is applied to the table
                // value, then divided by 1000.
                flyingBall.advance(3 * ballSize * cosOf(flyingBall.angle) / 1000, (3
                        * ballSize * sinOf(flyingBall.angle)) / 1000);

                if (checkCollision()) {
                    // Written before placeBall so the flood search starts from the landed ball.
                    grid[landCol][landRow] = flyingBall.colorType;  

                    popped = placeBall();

                    shotCount++;  

                    // Without a pop or a row shift, only the new ball needs drawing into the
                    // buffer, which saves a full redraw.
                    if (!popped && (shotCount <= 10)) {
                        bufferGraphics.drawImage(
                                ballImages[grid[landCol][landRow] - 1],
                                landCol * ballSize + boardLeft
                                + (landRow % 2) * (ballSize / 2),
                                boardPadTop + boardTop
                                + (landRow + rowOffset) * ballSize,
                                Graphics.TOP | Graphics.LEFT);
                    } else {
                        // The eleventh landing pushes the board one row down.
                        if (shotCount > 10)  
                        {
                            rowOffset++;
                            shotCount = 0;
                        }

                        drawBoard(); // znovu vykreslenie hernej plochy
                    }
                       
                    // Checked after every landing, including ones that popped a group.
                    if (isOverflowing()) {
                        SoundManager.getInstance().playGameOver(); 
                        level = 1; 
                        gameOver = true;
                    } else if (!popped) 
                    {
                        SoundManager.getInstance().playTrack3();
                    }
                    
                    // Readies the next shot even when the game just ended, so paint always has a
                    // flying ball.
                    prepareShooter();
                }
            }

            // popped is false on frames without a landing, so this runs only right after a
            // successful pop.
            if (popped) {
                if (isEmpty())  // vráti true, ak je horný riadok prázdny
                {
                    SoundManager.getInstance().playLevelMusic();
                    level++;
                    levelComplete = true;

                    
                    // Clearing level 30 raises level to 31, which ends the game as won.
                    if (level > 30) {

                        gameWon = true;
                    }
                } else {
                    SoundManager.getInstance().playTrack4();  // zahra efekt pri každej zhode troch gule
                }
            }

            // update padajúcich gule, renderovanie
            int i;

            for (i = 0; i < effects.size(); i++) 
            {
                Particle b = (Particle) effects.elementAt(i);
                b.update();

                // vymaže guľu mimo obrazovky
                if (b.getY() > screenHeight) {
                    // The i-- keeps the element that slides into slot i from being skipped.
                    effects.removeElementAt(i);
                    i--; 
                }
            }

            // updatuje canvas
            repaint();
            serviceRepaints();

            // čaká

            delayTime = (int) (25 - (System.currentTimeMillis() - startAt));

            // Work that takes 10 ms leaves a 15 ms sleep; work over 25 ms gives no sleep at all.
            if (delayTime < 0)  
            {
                delayTime = 0;
            }

            // pauza
            try {
                Thread.sleep(delayTime);
            } catch (InterruptedException e) {
            }
        }
    }

    // nacitanie súboru s levelom do mriežky
    private void loadLevel() {
        // Reads the file for the current level into grid, one character per column and one line
        // per row; on any failure the grid keeps what it had.
        InputStream is = null;  
        InputStreamReader isr = null;  
        int x; 
        int y;
        int c;  // character v subore

        try {
            // načita subor pre aktuálny level
            is = getClass().getResourceAsStream(
                    "/levels/level" + level);
            isr = new InputStreamReader(is, "UTF-8"); 

            x = 0;  
            y = 0;  
            
            // A carriage return (13) ends a row and the character after it is skipped, so rows
            // must end in CR LF. Any other character becomes a cell value.
            for (c = isr.read(); c != -1; c = isr.read()) { 
                if ((c) != 13) 
                {
                    // Digit characters give their digit, so '0' is empty and '1' to '5' are
                    // colors.
                    grid[x][y] = c - 48;  

                    x++; 
                } else {
                   
                    x = 0; 
                    y++; 

                    // chce to vynechat znak nového riadku
                    isr.read();
                }
            }
        } catch (Exception e) {

        } finally {
            if (isr != null) {
                try {
                    isr.close();
                } catch (Exception e) {

                }
            }
            if (is != null) {
                try {
                    is.close(); 
                } catch (Exception e) {

                }
            }
        }
    }
}
