/*
 * Draws a five-entry main menu with a cursor and handles key input on it. UP and DOWN move the
 * selection with wrap-around. FIRE starts the game, opens a high-score panel, toggles sound, shows
 * help or exits, each through the GameMIDlet singleton. The high-score panel stays up until the
 * next key press, and that press only closes it. setScoreAndSound supplies the score and sound
 * state that paint shows.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuCanvas extends Canvas {
    private Image menuImage;
    private Image cursorImage;
    private Image tableImage;
    private Image soundOnImage;
    private Image soundOffImage;
    private int selectedItem = 0;
    private int itemCount = 5;
    /**
     * Cursor geometry: each menu row sits cursorStep pixels below the previous one. Row 2 puts the
     * cursor top at 56 - 4 + 18 = 70 and its left edge at 15 - 8 - 5 = 2.
     */
    private int cursorX = 15, cursorBaseY = 56, cursorSize = 8, cursorStep = 9, score;
    private boolean soundOn, showingHighScore;

    public MenuCanvas() {
        try {
            menuImage = Image.createImage("/menu.png");
            cursorImage = Image.createImage("/kulicka_menu.png");
            tableImage = Image.createImage("/mtable.png");
            soundOnImage = Image.createImage("/sound-on.png");
            soundOffImage = Image.createImage("/sound-off.png");
        } catch (Exception e) {
            // Ignored
        }
        showingHighScore = false;
        score = 0;
    }

    /**
     * Does not repaint by itself, so the new values appear on the next paint.
     */
    public final void setScoreAndSound(int newScore, boolean soundEnabled) {
        score = newScore;
        soundOn = soundEnabled;
    }

    public final void paint(Graphics g) {
        // Clear to white first, since the menu image may not cover the whole canvas.
        g.setColor(0xffffff);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.drawImage(menuImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(cursorImage, cursorX - cursorSize - 5, cursorBaseY - cursorSize / 2 + selectedItem * cursorStep, Graphics.TOP | Graphics.LEFT);
        if (showingHighScore) {
            g.setColor(0xffff00);
            // Shift the score left as it gains digits to keep it centred
            int offset = 0;
            // A score of 250 passes the first two checks, giving offset 6 and drawing the number
            // at x = 56.
            if (score > 9) {
                offset = 3;
            }
            if (score > 99) {
                offset = 6;
            }
            if (score > 999) {
                offset = 9;
            }
            g.drawImage(tableImage, 29, 44, Graphics.TOP | Graphics.LEFT);
            g.drawString("High Score!", 37, 49, Graphics.TOP | Graphics.LEFT);
            g.drawString(score + "", 62 - offset, 63, Graphics.TOP | Graphics.LEFT);
        } else if (soundOn) {
            g.drawImage(soundOnImage, 55, 72, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(soundOffImage, 55, 72, Graphics.TOP | Graphics.LEFT);
        }
    }

    public final void keyPressed(int keyCode) {
        int gameAction = getGameAction(keyCode);
        // Track 1 plays on every key press, including presses that only close the high-score panel
        // or match no menu action.
        SoundManager.getInstance().playTrack1();
        if (showingHighScore) {
            showingHighScore = false;
            repaint();
        } else {
            GameMIDlet midlet;
            switch (gameAction) {
                case UP:
                    selectedItem--;
                    // Wraps from the top row to the last one, index 4.
                    if (selectedItem < 0) {
                        selectedItem = itemCount - 1;
                    }

                    repaint();
                    break;
                case DOWN:
                    ++selectedItem;
                    // The modulo wraps row 4 back to row 0.
                    selectedItem %= itemCount;
                    repaint();
                    break;
                case FIRE:
                    midlet = GameMIDlet.getInstance();
                    if (selectedItem == 0) {
                        midlet.startGame();
                    } else {
                        if (selectedItem == 1) {
                            showingHighScore = true;
                            repaint();
                            return;
                        }

                        if (selectedItem == 2) {
                            // Flips the local flag and passes it to the MIDlet so both hold the
                            // same sound setting.
                            soundOn = !soundOn;
                            GameMIDlet.getInstance().setSoundEnabled(soundOn);
                            repaint();
                            return;
                        }

                        if (selectedItem == 3) {
                            midlet.showHelp();
                            return;
                        }

                        if (selectedItem == 4) {
                            midlet.destroyApp(true);
                            return;
                        }
                    }
                // FIRE on item 0 falls through to here after starting the game, as does any key
                // with no menu action.
                default:
                    break;
            }

        }
    }
}
