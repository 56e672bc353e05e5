/*
 * Runs the ball-shooting game: a grid of coloured balls is loaded from a level resource, and the
 * player aims a launcher and fires a ball that bounces off the side walls and sticks where it
 * touches the grid or the top. The run loop drives each 22 ms frame. It turns the aim while a key
 * is held, moves the shot and detects the hit, clears groups of three or more same-coloured balls
 * plus any balls left hanging, lowers the board every eleventh shot and animates falling
 * particles. Key handlers only set flags that the loop reads. The static board is cached in an
 * off-screen buffer that is redrawn only when it changes, and paint layers the moving parts, score
 * and overlays on top.
 */
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Positions are in pixels on a 176 by 220 board. grid[x][y] holds 0 for empty or a colour type 1
 * to 5 whose image is ballImages[type - 1]. Odd rows sit half a cell to the right, and the hit
 * tests and fills treat them as having no column 7.
 */
public final class GameCanvas
extends Canvas
implements Runnable {

    /**
     * Obrázek pozadí.
     */
    private Image backgroundImage;
    /**
     * Obrázek desky.
     */
    private Image boardImage;
    /**
     * Obrázek pro tabulku.
     */
    private Image tableImage;
    /**
     * Obrázky koulí.
     */
    private Image[] ballImages;
    /**
     * Obrazový buffer.
     */
    private Image bufferImage;
    /**
     * Grafický objekt pro vykreslování do obrazového bufferu.
     */
    private Graphics bufferGraphics;
    /**
     * Letící koule.
     */
    private Ball shooter;
    /**
     * Potrubí.
     */
    private Cannon launcher;
    /**
     * Stisknuta akce doleva nebo doprava.
     */
    private boolean aimHeld;
    /**
     * Otáčení doleva.
     */
    private boolean aimLeft;
    /**
     * Příznak indikující konec hry.
     */
    public boolean gameOver;
    /**
     * Příznak indikující dokončení úrovně.
     */
    private boolean levelComplete;
    /**
     * Indikace konce celé hry.
     */
    private boolean gameWon;
    /**
     * Příznak indikující pozastavení hry.
     */
    private boolean paused;
    /**
     * Objekt sloužící k generování náhodných čísel.
     */
    private Random random;
    /**
     * Vektor udržující částice pro efekt odlétání kuliček.
     */
    private Vector particles;
    /**
     * Hodnota skre.
     */
    private int score;
    /**
     * Úroveň.
     */
    private int level;
    /**
     * Počítadlo výstřelů do posunutí desky.
     */
    private int dropCounter;
    /**
     * Vertikální odsazení desky.
     */
    private int rowOffset;
    /**
     * Barva další kuličky.
     */
    private int nextBallType;
    /**
     * Herní deska.
     */
    private int[][] grid;
    /**
     * Záloha herní desky.
     */
    private int[][] gridBackup;
    /**
     * Indikace navštívenosti.
     */
    private boolean[][] visited;
    /**
     * X-ová pozice nově přidané kuličky.
     */
    private int hitColumn;
    /**
     * Y-ová pozice nově přidané kuličky.
     */
    private int hitRow;
    /**
     * Počet shod.
     */
    private int matchCount;
    /**
     * Šířka desky.
     */
    private int boardWidth;
    /**
     * Výška desky.
     */
    private int boardHeight;
    /**
     * Velikost potrubí.
     */
    private int launcherSize;
    /**
     * Poloměr potrubí.
     */
    private int launcherRadius;
    /**
     * Horizontální odsazení herní desky.
     */
    private int boardLeft;
    /**
     * Vertikální odsazení herní desky.
     */
    private int boardTop;
    /**
     * Velikost buňky.
     */
    private int cellSize;
    /**
     * Vertikální odsazení buňky desky.
     */
    private int cellOffsetY;
    /**
     * Vertikální odsazení potrubí vůči spodní části mřížky.
     */
    private int bottomMargin;
    /**
     * Tabulka hodnot kosinu násobených 10000 s krokem 2 stupně.
     */
    private int[] cosTable;
    /**
     * Tabulka hodnot sinu násobených 10000 s krokem 2 stupně.
     */
    private int[] sinTable;

    /**
     * Konstruktor třídy GameCanvas.
     * 
     * @param midlet Reference na midlet 
     */
    public GameCanvas(GameMIDlet midlet) {
        this.ballImages = new Image[5];
        this.aimHeld = false;
        this.aimLeft = false;
        this.gameOver = false;
        this.levelComplete = false;
        this.gameWon = false;
        this.paused = false;
        this.random = new Random();
        this.particles = new Vector();
        this.score = 0;
        this.level = 1;
        // The grids are 8 columns by 12 rows, but drawing, colour picking and the bottom test
        // cover rows 0 to 9, while the flood fills can step down to row 10.
        this.grid = new int[8][12];
        this.gridBackup = new int[8][12];
        this.visited = new boolean[8][12];
        this.boardWidth = 22 * 8;
        this.boardHeight = 220;
        this.launcherSize = 48;
        this.launcherRadius = 30;
        this.boardLeft = 28;
        this.boardTop = 12;
        this.cellSize = 15;
        this.cellOffsetY = 5;
        this.bottomMargin = 25;
        // Each table has 91 entries indexed by angle / 2, so sinOf and cosOf accept 0 to 181
        // degrees and round odd angles down; for example, 45 degrees reads index 22, the 44-degree
        // entry.
        this.cosTable = new int[] { 10000, 9993, 9975, 9945, 9902, 9848, 9781, 9702, 9612, 9510, 9396, 9271, 9135, 8987, 8829, 8660, 8480, 8290, 8090, 7880, 7660, 7431, 7193, 6946, 6691, 6427, 6156, 5877, 5591, 5299, 5000, 4694, 4383, 4067, 3746, 3420, 3090, 2756, 2419, 2079, 1736, 1391, 1045, 697, 348, 0, -348, -697, -1045, -1391, -1736, -2079, -2419, -2756, -3090, -3420, -3746, -4067, -4383, -4694, -5000, -5299, -5591, -5877, -6156, -6427, -6691, -6946, -7193, -7431, -7660, -7880, -8090, -8290, -8480, -8660, -8829, -8987, -9135, -9271, -9396, -9510, -9612, -9702, -9781, -9848, -9902, -9945, -9975, -9993, -10000 };
        this.sinTable = new int[] { 0, 348, 697, 1045, 1391, 1736, 2079, 2419, 2756, 3090, 3420, 3746, 4067, 4383, 4694, 5000, 5299, 5591, 5877, 6156, 6427, 6691, 6946, 7193, 7431, 7660, 7880, 8090, 8290, 8480, 8660, 8829, 8987, 9135, 9271, 9396, 9510, 9612, 9702, 9781, 9848, 9902, 9945, 9975, 9993, 10000, 9993, 9975, 9945, 9902, 9848, 9781, 9702, 9612, 9510, 9396, 9271, 9135, 8987, 8829, 8660, 8480, 8290, 8090, 7880, 7660, 7431, 7193, 6946, 6691, 6427, 6156, 5877, 5591, 5299, 5000, 4694, 4383, 4067, 3746, 3420, 3090, 2756, 2419, 2079, 1736, 1391, 1045, 697, 348, 0 };
        // If any image fails to load, the exception is only printed and the remaining assignments
        // in this block are skipped.
        try {
            this.setFullScreenMode(true);
            this.backgroundImage = Image.createImage("/background.png");
            this.boardImage = Image.createImage("/deska.png");
            this.tableImage = Image.createImage("/table.png");
			for (int i = 0; i < 5; i++) {
                this.ballImages[i] = Image.createImage("/balls/" + (i + 1) + ".png");
			}
            // The launcher is centred horizontally and raised by its radius plus the bottom
            // margin: ((176 - 48) / 2, 220 - 30 - 25) gives (64, 165).
            this.launcher = new Cannon((this.boardWidth - this.launcherSize) / 2, this.boardHeight - this.launcherRadius - this.bottomMargin);
            this.bufferImage = Image.createImage(this.boardWidth, this.boardHeight);
            this.bufferGraphics = this.bufferImage.getGraphics();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        this.addCommand(GameMIDlet.getInstance().backCommand);
        this.setCommandListener(midlet);
        // level and score are set before resetLevel, which reads the file for the current level
        // and needs the images and buffer created above.
        this.level = 1;
        this.score = 0;
        this.resetLevel();
    }


    /**
     * Vykreslení herní desky do bufferu.
     */
    private void drawBoard() {
        // Redraws the whole buffer from scratch: the background, then the board image lowered by
        // rowOffset whole cells, then every ball in rows 0 to 9.
        this.bufferGraphics.drawImage(this.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        this.bufferGraphics.drawImage(this.boardImage, this.boardLeft, this.boardTop + this.rowOffset * this.cellSize, Graphics.TOP | Graphics.LEFT);
        int x = 0;
        while (x < 8) {
            for (int y = 0; y < 10; ++y) {
                if (this.grid[x][y] != 0) {
                    // Example: column 2 of row 3 with rowOffset 1 is drawn at (2 * 15 + 28 + 7, 5
                    // + 12 + 4 * 15) = (65, 77); even rows drop the 7-pixel half-cell shift.
                    this.bufferGraphics.drawImage(this.ballImages[this.grid[x][y] - 1], x * this.cellSize + this.boardLeft + y % 2 * (this.cellSize / 2), this.cellOffsetY + this.boardTop + (y + this.rowOffset) * this.cellSize, Graphics.TOP | Graphics.LEFT);
                }
            }
            ++x;
        }
    }

    /**
     * Generuje barvu.
     * @return Index barvy, která se vygeneruje
     */
    private int pickNextColor() {
        // Marks which of the five colour types appear in rows 0 to 9 and counts them, stopping the
        // inner scan once all five are found.
        boolean[] used = new boolean[5];
        int count = 0;
        int i = 0;
		while (i < 5) {
            used[i] = false;
			++i;
		}
        int x = 0;
        while (x < 8) {
            for (int y = 0; y < 10; ++y) {
                if (this.grid[x][y] == 0 || used[this.grid[x][y] - 1]) continue;
                used[this.grid[x][y] - 1] = true;
                if (++count != 5) continue;
                break;
            }
            ++x;
        }
        // Picks evenly among the colours present: selected is 1..count and the walk returns the
        // index of the selected-th set flag. With flags {false, true, false, true, false}, count 2
        // and selected 2, j runs 0, 1, 2, 3 and 3 is returned, which is colour type 4.
        if (count > 0) {
            int selected = 1 + Math.abs(this.random.nextInt()) % count;
            i = 0;
            int j = -1;
            while (i < selected) {
                ++j;
                // An unused slot cancels the increment below, so i advances only on colours that
                // are present.
                if (!used[j]) {
                    --i;
                }
                ++i;
            }
            return j;
        }
        // An empty board yields colour index 0.
        return 0;
    }

    /**
     * Vytvoření střely.
     */
    private void loadShooter() {
        // An exception here, such as Ball refusing a null image, is only printed, and the previous
        // shooter stays in place.
        try {
            // The shot takes the colour previewed so far (index nextBallType, type nextBallType +
            // 1), and a new preview colour is then chosen from the balls now on the board.
            this.shooter = new Ball(this.ballImages[this.nextBallType], this.nextBallType + 1);
            this.nextBallType = pickNextColor();
            // Places the resting shot on a circle of radius 30 around the launcher pivot. At 90
            // degrees cos is 0 and sin is 10000, giving (80, 220 - 30 - 7 - 25) = (80, 158).
            int cosv = this.launcherRadius * this.cosOf(this.launcher.angle) / 10000;
            int sinv = this.launcherRadius * this.sinOf(this.launcher.angle) / 10000;
            this.shooter.setPosition((this.boardWidth - this.cellSize) / 2 + cosv, this.boardHeight - sinv - this.cellSize / 2 - this.bottomMargin);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resetuje hru.
     */
    public final void resetLevel() {
        // level and score are left as they are; loadLevel reads the file for whatever level is
        // current.
        this.aimHeld = false;
        this.gameOver = false;
        this.levelComplete = false;
        this.gameWon = false;
        this.paused = false;
        this.rowOffset = 0;
        int x = 0;
        this.hitRow = 0;
        this.hitColumn = 0;
        this.matchCount = 0;
        this.dropCounter = 0;
        int y = 0;
        while (y < 12) {
            for (x = 0; x < 8; ++x) {
                this.grid[x][y] = 0;
                this.gridBackup[x][y] = 0;
            }
            ++y;
        }
        // Order matters. The level must be loaded before pickNextColor so that the first shot uses
        // a colour present on the new board, loadShooter then picks the preview, and drawBoard
        // fills the buffer last.
        this.loadLevel();
        this.nextBallType = pickNextColor();
        this.loadShooter();
        this.drawBoard();
    }

    /**
     * Volána při schování obrazovky.
     */
    public final void hideNotify() {
        // Setting paused makes the run loop exit after its current frame.
        this.paused = true;
    }

    /**
     * Volána při zobrazení obrazovky.
     */
    public final void showNotify() {
        // This only clears the flag; it starts no thread itself.
        this.paused = false;
    }

    /**
     * Vykreslení komponenty.
     * 
     * @param g Grafický objekt
     */
    public final void paint(Graphics g) {
        // Layers in order: white clear, cached board buffer, launcher, shot, preview of the next
        // colour, particles, then the level and score text and any overlay panel.
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        g.drawImage(this.bufferImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        this.launcher.draw(g);
        this.shooter.draw(g);
        // The preview ball sits at the launcher pivot, ((176 - 15) / 2, 220 - 7 - 25) = (80, 188).
        g.drawImage(this.ballImages[this.nextBallType], (this.boardWidth - this.cellSize) / 2, this.boardHeight - this.cellSize / 2 - this.bottomMargin, Graphics.TOP | Graphics.LEFT);
        int i = 0;
        while (this.particles.size() > i) {
            ((Particle)this.particles.elementAt(i)).draw(g);
            ++i;
        }
        int offset = 0;
        g.setColor(0xFFFF00);
        // Numbers shift 3 pixels left per extra digit. The level moves from x 158 to 155 at 10,
        // and the score from x 12 to 9, 6 or 3 at 10, 100 or 1000.
        if (this.level > 9) {
            offset = 3;
        }
        g.drawString("" + this.level, 158 - offset, 200, Graphics.TOP | Graphics.LEFT);
        offset = 0;
        if (this.score > 9) {
            offset = 3;
        }
        if (this.score > 99) {
            offset = 6;
        }
        if (this.score > 999) {
            offset = 9;
        }
        g.drawString("" + this.score, 12 - offset, 200, Graphics.TOP | Graphics.LEFT);
        if (this.gameOver) {
            // The panel is centred for a 70 by 40 image: ((176 - 70) / 2, (220 - 40) / 2) = (53,
            // 90).
            g.drawImage(this.tableImage, (this.boardWidth - 70) / 2, (this.boardHeight - 40) / 2, Graphics.TOP | Graphics.LEFT);
            g.drawString("GAME OVER!", 57, 102, Graphics.TOP | Graphics.LEFT);
        }
        if (this.levelComplete) {
            if (this.gameWon) {
                g.drawImage(this.tableImage, (this.boardWidth - 70) / 2, (this.boardHeight - 40) / 2, Graphics.TOP | Graphics.LEFT);
                g.drawString("YOU WIN", 65, 94, Graphics.TOP | Graphics.LEFT);
                g.drawString("THE GAME!", 60, 110, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawImage(this.tableImage, (this.boardWidth - 70) / 2, (this.boardHeight - 40) / 2, Graphics.TOP | Graphics.LEFT);
                g.drawString("LEVEL", 74, 94, Graphics.TOP | Graphics.LEFT);
                g.drawString("COMPLETE!", 59, 110, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Reakce na konec hru.
     */
    public final void endGame() {
        // The score is handed to the midlet before it is zeroed. gameOver stays set until the next
        // resetLevel clears it.
        this.level = 1;
        this.gameOver = true;
        GameMIDlet.getInstance().setHighScore(this.score);
        this.score = 0;
        GameMIDlet.getInstance().showMenu();
    }

    /**
     * Reakce na stiskutí klávesy.
     *
     * @param keyCode Kód stisknuté klávesy
     */
    public final void keyPressed(int keyCode) {
        int action = this.getGameAction(keyCode);
        // A full-screen canvas gets the left soft key (-6) itself, not as its Back command.
        if (keyCode == -6) {
            GameMIDlet.getInstance().commandAction(GameMIDlet.getInstance().backCommand, this);
            return;
        }
        // During play, only firing and aiming are handled. Once a level is complete, a fire or up
        // press continues only after every particle has fallen off the screen.
        if (!this.gameOver) {
            if (!this.levelComplete) {
                switch (action) {
                    case UP:
                    case FIRE: {
                        // A shot already in flight ignores further fire presses.
                        if (this.shooter.moving) break;
                        SoundManager.getInstance().playTrack2();
                        this.shooter.launch(this.launcher.angle);
                        break;
                    }
                    case LEFT: {
                        // LEFT and RIGHT only latch a direction; the run loop turns the launcher
                        // every frame until keyReleased clears aimHeld.
                        this.aimHeld = true;
                        this.aimLeft = true;
                        break;
                    }
                    case RIGHT: {
                        this.aimHeld = true;
                        this.aimLeft = false;
                    }
                }
                return;
            }
            // run has already raised level when the board emptied, so resetLevel loads the next
            // level; after level 30, endGame runs instead.
            if ((action == FIRE || action == UP) && this.particles.size() == 0) {
                if (!this.gameWon) {
                    this.resetLevel();
                } else {
                    this.endGame();
                }
            }
        } else if (action == FIRE || action == UP) {
            this.endGame();
        }
    }

    /**
     * Reakce na uvolnění klávesy.
     *
     * @param keyCode Kód uvolněné klávesy
     */
    public final void keyReleased(int keyCode) {
        int action = this.getGameAction(keyCode);
        // Releasing either direction stops the turning, even if the other direction key is still
        // down.
        if (action == LEFT || action == RIGHT) {
            this.aimHeld = false;
        }
    }

    /**
     * Vrací sinus úhlu násobený 10000.
     * 
     * @param n Úhel ve stupních
     * @return Hodnota sinu násobená 10000
     */
    private int sinOf(int n) {
        // The reflection 180 - angle in Ball.advance keeps an angle that starts in 0..180 inside
        // the table range.
        return this.sinTable[n / 2];
    }

    /**
     * Vrací kosinus úhlu násobený 10000.
     * 
     * @param n Úhel ve stupních
     * @return Hodnota kosinu násobená 10000
     */
    private int cosOf(int n) {
        return this.cosTable[n / 2];
    }

    /**
     * Kontroluje zda se na pozici nachází koule.
     * 
     * @param posX X-ová pozice
     * @param posY Y-ová pozice
     * @param x X-ová souřadnice
     * @param y Y-ová souřadnice
     * @return true pokud na pozici se nachází koule, jinak hodnota false
     */
    private boolean isBallAt(int posX, int posY, int x, int y) {
        // offset is 1 on odd rows, which are shifted half a cell right and have no column 7.
        int offset = 1;
        if (y % 2 == 0) {
            offset = 0;
        }
        // Only out-of-range columns and negative rows are rejected here; an empty cell falls
        // through to false.
        if (x < 0 || x > 7 - offset || y < 0) {
            return false;
        }
        if (this.grid[x][y] != 0) {
            // Compares the shot's drawing corner with the cell's drawing corner. A squared
            // distance up to 225 (15 pixels) counts as touching; for example, dx 9 and dy 12 give
            // 81 + 144 = 225.
            int dx = posX - (x * this.cellSize + offset * (this.cellSize / 2) + this.boardLeft);
            int dy = posY - (this.cellOffsetY + this.boardTop + (y + this.rowOffset) * this.cellSize);
            int ds = dx * dx + dy * dy;
            if (ds <= this.cellSize * this.cellSize) {
                return true;
            }
        }
        return false;
    }

    /**
     * Kontroluje kolizi střely s jinou koulí na herní desce.
     * 
     * @return hodnota true pokud došlo ke kolizi, jinak hodnota false
     */
    private boolean checkCollision() {
        // A resting shot sits at y 158 or lower on screen, because the sine table is never
        // negative, so a ball waiting in the launcher is never tested.
        if (this.shooter.getY() < 158) {
            // Maps the shot to a cell: row = (y + 7 - 17) / 15 - rowOffset, column = (x + 7 -
            // shift - 28) / 15. For example, y 47, x 60 and rowOffset 0 give row 2 (even, no
            // shift) and column 39 / 15 = 2.
            int y = Math.abs((this.shooter.getY() + this.cellSize / 2 - this.cellOffsetY - this.boardTop) / this.cellSize) - this.rowOffset;
            int offset = 0;
            if (y % 2 == 1) {
                offset = 1;
            }
            int x = Math.abs((this.shooter.getX() + this.cellSize / 2 - offset * (this.cellSize / 2) - this.boardLeft) / this.cellSize);
            // Once the shot rises above the top row of balls, it sticks at the computed cell.
            if (this.shooter.getY() < this.rowOffset * this.cellSize + this.cellOffsetY + this.boardTop) {
                this.hitColumn = x;
                this.hitRow = y;
                return true;
            }
            // Only the two side neighbours and the two neighbours in the row above are tested;
            // balls in the row below do not stop the shot.
            if (this.isBallAt(this.shooter.getX(), this.shooter.getY(), x - 1, y) || this.isBallAt(this.shooter.getX(), this.shooter.getY(), x + 1, y) || this.isBallAt(this.shooter.getX(), this.shooter.getY(), x - 1 + offset, y - 1) || this.isBallAt(this.shooter.getX(), this.shooter.getY(), x + offset, y - 1)) {
                this.hitColumn = x;
                this.hitRow = y;
                return true;
            }
        }
        return false;
    }

    /**
     * Odtraní kuličky stejné barvy
     * 
     * @param x X-ová pozice kuličky
     * @param y Y-ová pozice kuličky
     * @param color Barva kuličky
     */
    private void clearMatching(int x, int y, int color) {
        // Counts this cell and zeroes it in gridBackup while grid stays intact, so attachShotBall
        // later finds the group as the cells where the two arrays differ. visited keeps the
        // recursion from re-entering a cell.
        ++this.matchCount;
        this.gridBackup[x][y] = 0;
        this.visited[x][y] = true;
        // Neighbours in the rows above and below are columns x - 1 and x for even rows, and x and
        // x + 1 for odd rows, matching the half-cell shift.
        int offset = 0;
        if (y % 2 == 1) {
            offset = 1;
        }
        if (x > 0 && this.grid[x - 1][y] == color && !this.visited[x - 1][y]) {
            this.clearMatching(x - 1, y, color);
        }
        if (x < 7 - offset && this.grid[x + 1][y] == color && !this.visited[x + 1][y]) {
            this.clearMatching(x + 1, y, color);
        }
        if (y > 0) {
            if (x > 0 - offset && this.grid[x - 1 + offset][y - 1] == color && !this.visited[x - 1 + offset][y - 1]) {
                this.clearMatching(x - 1 + offset, y - 1, color);
            }
            if (x < 8 - offset && this.grid[x + offset][y - 1] == color && !this.visited[x + offset][y - 1]) {
                this.clearMatching(x + offset, y - 1, color);
            }
        }
        if (y < 10) {
            if (x > 0 - offset && this.grid[x - 1 + offset][y + 1] == color && !this.visited[x - 1 + offset][y + 1]) {
                this.clearMatching(x - 1 + offset, y + 1, color);
            }
            if (x < 8 - offset && this.grid[x + offset][y + 1] == color && !this.visited[x + offset][y + 1]) {
                this.clearMatching(x + offset, y + 1, color);
            }
        }
    }

    /**
     * Rekurzivně označí koule spojené s danou pozicí.
     * 
     * @param x X-ová pozice kuličky
     * @param y Y-ová pozice kuličky
     */
    private void markConnected(int x, int y) {
        // Flood fill over any non-zero cell, moving sideways, upward and downward, starting from
        // row 0; balls it reaches stay attached.
        this.visited[x][y] = true;
        int offset = 0;
        if (y % 2 == 1) {
            offset = 1;
        }
        if (x > 0 && this.grid[x - 1][y] != 0 && !this.visited[x - 1][y]) {
            this.markConnected(x - 1, y);
        }
        if (x < 7 - offset && this.grid[x + 1][y] != 0 && !this.visited[x + 1][y]) {
            this.markConnected(x + 1, y);
        }
        if (y > 0) {
            if (x > 0 - offset && this.grid[x - 1 + offset][y - 1] != 0 && !this.visited[x - 1 + offset][y - 1]) {
                this.markConnected(x - 1 + offset, y - 1);
            }
            if (x < 8 - offset && this.grid[x + offset][y - 1] != 0 && !this.visited[x + offset][y - 1]) {
                this.markConnected(x + offset, y - 1);
            }
        }
        if (y < 10) {
            if (x > 0 - offset && this.grid[x - 1 + offset][y + 1] != 0 && !this.visited[x - 1 + offset][y + 1]) {
                this.markConnected(x - 1 + offset, y + 1);
            }
            if (x < 8 - offset && this.grid[x + offset][y + 1] != 0 && !this.visited[x + offset][y + 1]) {
                this.markConnected(x + offset, y + 1);
            }
        }
    }

    /**
     * Označí koule přichycené k hornímu řádku desky.
     */
    private void markAttachedFromTop() {
        // Visited flags must be cleared before this call, which attachShotBall does in its
        // clearing loop.
        for (int x = 0; x < 8; ++x) {
            // Each non-empty top-row cell not yet reached seeds a new fill, so clusters hanging
            // from separate top cells are all marked.
            if (this.grid[x][0] == 0 || this.visited[x][0]) continue;
            this.markConnected(x, 0);
        }
    }

    /**
     * Odstraní skupinu koulí stejné barvy a koule, které nejsou přichyceny.
     * 
     * @return hodnota true pokud byly koule odstraněny, jinak hodnota false
     */
    private boolean attachShotBall() {
        // Snapshots grid into gridBackup and clears visited before the fill. run has already
        // written the shot ball into grid, so it counts in its own group.
        int y = 0;
        while (y < 12) {
            for (int x = 0; x < 8; ++x) {
                this.gridBackup[x][y] = this.grid[x][y];
                this.visited[x][y] = false;
            }
            ++y;
        }
        this.matchCount = 0;
        this.clearMatching(this.hitColumn, this.hitRow, this.shooter.colorType);
        // Groups of three or more balls are removed and scored 1 plus 2 for each ball beyond
        // three: 3 balls give 1 point, 5 give 5.
        if (this.matchCount > 2) {
            this.score += 1 + (this.matchCount - 3) * 2;
            y = 0;
            while (y < 12) {
                for (int x = 0; x < 8; ++x) {
                    Particle particle;
                    // Cells zeroed in gridBackup become particles with a random sideways speed of
                    // -199 to 199 and an upward speed of 0 to 299 hundredths of a pixel per frame.
                    if (this.grid[x][y] != this.gridBackup[x][y]) {
                        particle = new Particle(this.ballImages[this.grid[x][y] - 1]);
                        particle.setPosition(x * this.cellSize + this.boardLeft + y % 2 * this.cellSize / 2, this.boardTop + this.cellOffsetY + (y + this.rowOffset) * this.cellSize);
                        particle.setVelocity(this.random.nextInt() % 200, -1 * Math.abs(this.random.nextInt() % 300));
                        this.particles.addElement(particle);
                        this.grid[x][y] = 0;
                    }
                    // Both helper arrays are reset in this pass because markAttachedFromTop needs
                    // visited cleared.
                    this.gridBackup[x][y] = 0;
                    this.visited[x][y] = false;
                }
                ++y;
            }
            this.markAttachedFromTop();
            // Any ball left unmarked no longer connects to the top row. Each one earns 3 points
            // and falls straight down, starting at 20 hundredths of a pixel per frame.
            y = 0;
            while (y < 12) {
                for (int x = 0; x < 8; ++x) {
                    if (this.visited[x][y] || this.grid[x][y] == 0) continue;
                    this.score += 3;
                    Particle particle = new Particle(this.ballImages[this.grid[x][y] - 1]);
                    particle.setPosition(x * this.cellSize + this.boardLeft + y % 2 * this.cellSize / 2, this.boardTop + this.cellOffsetY + (y + this.rowOffset) * this.cellSize);
                    particle.setVelocity(0, 20);
                    this.particles.addElement(particle);
                    this.grid[x][y] = 0;
                }
                ++y;
            }
            return true;
        }
        // With fewer than three matches, the shot ball stays in grid and nothing is scored.
        return false;
    }

    /**
     * A ball in grid row 9 - rowOffset is drawn on screen row 9, the lowest drawn row, so any ball
     * there ends the game; each board shift moves this test one grid row up.
     */
    private boolean reachedBottom() {
        for (int x = 0; x < 8; ++x) {
            if (this.grid[x][9 - this.rowOffset] == 0) continue;
            return true;
        }
        return false;
    }

    /**
     * Checks only the top row. After a successful attachShotBall, every remaining ball connects to
     * row 0, so an empty row 0 means the board is empty.
     */
    private boolean isBoardEmpty() {
        for (int x = 0; x < 8; ++x) {
            if (this.grid[x][0] == 0) continue;
            return false;
        }
        return true;
    }

    /**
     * Runs one frame per pass until hideNotify sets paused, pacing passes to 22 ms.
     */
    public final void run() {
        while (!this.paused) {
            long startTime = System.currentTimeMillis();
            boolean hit = false;
            if (this.aimHeld) {
                // While a direction key is held, the launcher turns each frame and a resting shot
                // follows it on the circle used by loadShooter.
                this.launcher.rotate(this.aimLeft);
                int cosv = this.launcherRadius * this.cosOf(this.launcher.angle) / 10000;
                int sinv = this.launcherRadius * this.sinOf(this.launcher.angle) / 10000;
                if (!this.shooter.moving) {
                    this.shooter.setPosition((this.boardWidth - this.cellSize) / 2 + cosv, this.boardHeight - sinv - this.cellSize / 2 - this.bottomMargin);
                }
            }
            if (this.shooter.moving) {
                // Each frame moves the shot 45 * cos / 1000 hundredths of a pixel sideways, and
                // the same with sin upward. Straight up (90 degrees) gives 0 and 450, that is 4.5
                // pixels per frame.
                this.shooter.advance(3 * this.cellSize * this.cosOf(this.shooter.angle) / 1000, 3 * this.cellSize * this.sinOf(this.shooter.angle) / 1000);
                if (this.checkCollision()) {
                    this.grid[this.hitColumn][this.hitRow] = this.shooter.colorType;
                    hit = this.attachShotBall();
                    // Every stuck shot counts, whether it cleared balls or not. On the eleventh,
                    // the board drops one row and the count restarts.
                    ++this.dropCounter;
                    if (hit || this.dropCounter > 10) {
                        if (this.dropCounter > 10) {
                            ++this.rowOffset;
                            this.dropCounter = 0;
                        }
                        // A full redraw is needed when balls were removed or the board moved;
                        // otherwise only the new ball is painted into the buffer, using
                        // drawBoard's position formula.
                        this.drawBoard();
                    } else {
                        this.bufferGraphics.drawImage(this.ballImages[this.grid[this.hitColumn][this.hitRow] - 1], this.hitColumn * this.cellSize + this.boardLeft + this.hitRow % 2 * (this.cellSize / 2), this.cellOffsetY + this.boardTop + (this.hitRow + this.rowOffset) * this.cellSize, Graphics.TOP | Graphics.LEFT);
                    }
                    if (this.reachedBottom()) {
                        SoundManager.getInstance().playGameOver();
                        // level returns to 1 here, while score is kept for endGame to record. A
                        // new shot is still loaded below.
                        this.level = 1;
                        this.gameOver = true;
                    } else if (!hit) {
                        SoundManager.getInstance().playTrack3();
                    }
                    this.loadShooter();
                }
            }
            if (hit) {
                // A hit that empties the board completes the level; once the level passes 30, the
                // win overlay is shown instead.
                if (this.isBoardEmpty()) {
                    SoundManager.getInstance().playLevelMusic();
                    ++this.level;
                    this.levelComplete = true;
                    if (this.level > 30) {
                        this.gameWon = true;
                    }
                } else {
                    SoundManager.getInstance().playTrack4();
                }
            }
            // Particles fall under their own gravity and are dropped once their y passes the
            // canvas height. The index steps back after a removal so the element that moved into
            // slot i is not skipped.
            int i = 0;
            while (i < this.particles.size()) {
                Particle particle = (Particle)this.particles.elementAt(i);
                particle.update();
                if (particle.getY() > this.getHeight()) {
                    this.particles.removeElementAt(i);
                    --i;
                }
                ++i;
            }
            // serviceRepaints makes paint finish before the frame time is measured.
            this.repaint();
            this.serviceRepaints();
            // Sleeps for whatever is left of a 22 ms frame: 5 ms of work sleeps 17 ms, and an
            // overrun sleeps 0.
            int sleepTime = (int)(22L - (System.currentTimeMillis() - startTime));
            if (sleepTime < 0) {
                sleepTime = 0;
            }
            try {
                Thread.sleep(sleepTime);
            }
            catch (InterruptedException e) {}
        }
    }

    /**
     * Načte data hry.
     */
    private void loadLevel() {
        InputStream stream = null;
        InputStreamReader reader = null;
        try {
            // Files are looked up by level number; for example, level 3 reads /levels/level3 as
            // UTF-8 text.
            stream = this.getClass().getResourceAsStream("/levels/level" + this.level);
            reader = new InputStreamReader(stream, "UTF-8");
            int c = reader.read();
            int x = 0;
            int y = 0;
            while (c != -1) {
                // Each character other than a carriage return is a digit stored as its value in
                // the next column, so a line "1203" fills columns 0 to 3 with 1, 2, 0 and 3. A
                // carriage return moves to column 0 of the next row, and the character after it is
                // read and discarded.
                if (c != 13) {
                    // Rows written by the file are added to the grid already cleared by resetLevel.
                    this.grid[x][y] = c - 48;
                    ++x;
                } else {
                    x = 0;
                    ++y;
                    reader.read();
                }
                c = reader.read();
            }
        }
        catch (Exception e) {}
        finally {
            // Any exception, including a missing resource, ends reading silently and keeps the
            // rows placed so far; both reader and stream are closed here.
            if (reader != null) {
                try {
                    reader.close();
                }
                catch (Exception e) {}
            }
            if (stream != null) {
                try {
                    stream.close();
                }
                catch (Exception e) {}
            }
        }
    }
}
