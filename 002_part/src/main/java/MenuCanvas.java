/*
 * Draws a full-screen menu with a cursor image beside one of five items, and below it either a
 * sound on/off icon or a high score table overlay. Key presses move the selection with
 * wrap-around, and FIRE hands the chosen action to the single GameMIDlet instance.
 * setScoreAndSound supplies the score and sound flag that paint later draws. Every key press first
 * plays a track through SoundManager.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuCanvas extends Canvas {
    private boolean showHighScore;
    private Image menuImage;
    private Image cursorImage;
    private Image tableImage;
    /**
     * Must stay equal to the number of FIRE branches in keyPressed, because UP and DOWN wrap by
     * this count.
     */
    private int itemCount = 5;
    private int selectedIndex = 0;
    private int screenWidth = 176;
    private int screenHeight = 220;
    /**
     * cursorX and cursorY anchor both the cursor and the sound icon, so moving them shifts both
     * together.
     */
    private int cursorX = 25;
    private int cursorY = 100;
    private int cursorSize = 8;
    private int itemSpacing = 9;
    private Image soundOnImage;
    private Image soundOffImage;
    private boolean soundOn;
    private int score;

    public MenuCanvas() {
        // Loading stops at the first failing image, and the images after it stay unloaded without
        // any error being reported.
        try {
            this.setFullScreenMode(true);
            this.menuImage = Image.createImage("/menu.png");
            this.cursorImage = Image.createImage("/kulicka_menu.png");
            this.tableImage = Image.createImage("/mtable.png");
            this.soundOnImage = Image.createImage("/sound-on.png");
            this.soundOffImage = Image.createImage("/sound-off.png");
        } catch (Exception e) {
        }

        this.showHighScore = false;
        this.score = 0;
    }

    public final void setScoreAndSound(int score, boolean soundOn) {
        this.score = score;
        this.soundOn = soundOn;
    }

    public final void paint(Graphics graphics) {
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
        graphics.drawImage(this.menuImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        // With the defaults the cursor sits at x = 25 - 8 - 5 = 12 and y = 96 + selectedIndex * 9,
        // so item 2 is drawn at y = 114.
        graphics.drawImage(this.cursorImage, this.cursorX - this.cursorSize - 5,
                (this.cursorY - this.cursorSize / 2) + this.selectedIndex * this.itemSpacing, Graphics.TOP | Graphics.LEFT);
        if (this.showHighScore) {
            graphics.setColor(0xFFFF00);
            // Shift the score left as it gains digits so it stays roughly centred
            int offset = 0;
            if (this.score > 9) {
                offset = 3;
            }
            if (this.score > 99) {
                offset = 6;
            }
            // The checks run in rising order so the largest matching one wins, so a score of 250
            // gets offset 6 and is drawn at x = 77.
            if (this.score > 999) {
                offset = 9;
            }
            // The 70x40 table is centred on the fixed 176x220 screen, at (53,90), not on the real
            // canvas size.
            graphics.drawImage(this.tableImage, (this.screenWidth - 70) / 2, (this.screenHeight - 40) / 2, Graphics.TOP | Graphics.LEFT);
            graphics.drawString("High Score!", 57, 94, Graphics.TOP | Graphics.LEFT);
            graphics.drawString("" + this.score, 83 - offset, 110, Graphics.TOP | Graphics.LEFT);
        } else if (this.soundOn) {
            // The sound icon is drawn at (65, 116) and only when the high score table is hidden.
            graphics.drawImage(this.soundOnImage, this.cursorX + 40, this.cursorY + 16, Graphics.TOP | Graphics.LEFT);
        } else {
            graphics.drawImage(this.soundOffImage, this.cursorX + 40, this.cursorY + 16, Graphics.TOP | Graphics.LEFT);
        }
    }

    public final void keyPressed(int keyCode) {
        int action = this.getGameAction(keyCode);
        // The sound plays before any other handling, so the key that closes the table also plays
        // it.
        SoundManager.getInstance().playTrack1();
        // Any key closes the high score table
        if (this.showHighScore) {
            this.showHighScore = false;
            this.repaint();
        } else {
            switch (action) {
                // Any other action does nothing while the menu is showing.
                case UP:
                    --this.selectedIndex;
                    // Moving UP from item 0 wraps to item 4.
                    if (this.selectedIndex < 0) {
                        this.selectedIndex = this.itemCount - 1;
                    }

                    this.repaint();
                    break;
                case DOWN:
                    // Moving DOWN from item 4 gives 5 % 5 = 0 and wraps to the top.
                    this.selectedIndex = ++this.selectedIndex % this.itemCount;
                    this.repaint();
                    break;
                case FIRE:
                    GameMIDlet midlet = GameMIDlet.getInstance();
                    // Item order is fixed: 0 starts the game, 1 shows the high score, 2 toggles
                    // sound, 3 shows help and 4 exits.
                    if (this.selectedIndex == 0) {
                        midlet.startGame();
                    } else if (this.selectedIndex == 1) {
                        this.showHighScore = true;
                        this.repaint();
                    } else if (this.selectedIndex == 2) {
                        // The local flag is flipped first so the icon and the MIDlet both get the
                        // new value.
                        this.soundOn = !this.soundOn;
                        GameMIDlet.getInstance().setSoundEnabled(this.soundOn);
                        this.repaint();
                    } else if (this.selectedIndex == 3) {
                        midlet.showHelp();
                    } else if (this.selectedIndex == 4) {
                        midlet.destroyApp(true);
                    }
            }

        }
    }
}
