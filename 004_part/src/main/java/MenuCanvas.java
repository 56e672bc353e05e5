/*
 * Draws a five-entry main menu on a full-screen canvas and turns key presses into menu actions.
 * keyPressed moves selectedItem and, on FIRE, either calls the GameMIDlet singleton or flips local
 * flags; paint reads selectedItem, showingScore, soundOn and score to place the cursor and then
 * the score panel or the sound icon. The owner supplies score and sound state through
 * setScoreAndSound.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuCanvas extends Canvas {

	private int selectedItem = 0;
	private int itemCount = 5;
	private Image backgroundImage;
	private Image cursorImage;
	private int cursorX = 14;
	private int cursorY = 57;
	private int cursorSize = 8;
	private int itemSpacing = 9;
	private boolean soundOn;
	private Image scoreTableImage;
	private Image soundOnImage;
	private Image soundOffImage;
	private int score;
	private int screenWidth = 128;
	private int screenHeight = 160;
	private boolean showingScore;

	public MenuCanvas() {
		try {
			setFullScreenMode(true);
			backgroundImage = Image.createImage("/menu.png");
			cursorImage = Image.createImage("/kulicka_menu.png");
			scoreTableImage = Image.createImage("/mtable.png");
			soundOnImage = Image.createImage("/sound-on.png");
			soundOffImage = Image.createImage("/sound-off.png");
		} catch (@SuppressWarnings("unused") Exception e) {
			// Image loading failed
		}
		showingScore = false;
		score = 0;
	}

	public final void setScoreAndSound(final int value, final boolean sound) {
		score = value;
		soundOn = sound;
	}

	@Override
	public final void paint(final Graphics g) {
		g.setColor(0xffffff);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.drawImage(backgroundImage, 0, 0, Graphics.LEFT | Graphics.TOP);
		// The cursor sits left of the item column and moves down one spacing per item, e.g. item 2
		// draws at x 14-8-5=1, y 57-4+18=71.
		g.drawImage(cursorImage, cursorX - cursorSize - 5, cursorY
				- (cursorSize / 2) + (selectedItem * itemSpacing),
				Graphics.LEFT | Graphics.TOP);
		if (showingScore) {
			g.setColor(0x00ffff00);

			// shift the score left for each additional digit
			int offset = 0;

			// Each extra digit shifts the text 3 pixels left, e.g. 250 gives offset 6 and x 54;
			// scores above 9999 keep offset 9.
			if (score > 9) {
				offset = 3;
			}
			if (score > 99) {
				offset = 6;
			}
			if (score > 999) {
				offset = 9;
			}

			// Centres a 70x40 panel on the 128x160 screen, at (29, 60).
			g.drawImage(scoreTableImage, (screenWidth - 70) / 2,
					(screenHeight - 40) / 2, Graphics.LEFT | Graphics.TOP);
			g.drawString("High Score!", 34, 64, Graphics.LEFT | Graphics.TOP);
			g.drawString("" + score, 60 - offset, 80, Graphics.LEFT | Graphics.TOP);
		} else {
			if (soundOn) {
				g.drawImage(soundOnImage, cursorX + 40, cursorY + 15,
						Graphics.LEFT | Graphics.TOP);
			} else {
				g.drawImage(soundOffImage, cursorX + 40, cursorY + 15,
						Graphics.LEFT | Graphics.TOP);
			}
		}

	}

	@Override
	public final void keyPressed(final int keyCode) {
		final int gameAction = getGameAction(keyCode);
		// The click plays for every key, even ones that change nothing.
		SoundManager.getInstance().playTrack1();

		// While the score panel is shown, any key only dismisses it.
		if (showingScore) {
			showingScore = false;
			repaint();
		} else {
			switch (gameAction) {
			case Canvas.UP:
				selectedItem--;
				// Moving up from the first item wraps to the last (index 4).
				if (selectedItem < 0) {
					selectedItem = (itemCount - 1);
				}
				repaint();
				break;
			case Canvas.DOWN:
				selectedItem++;
				// Moving down from the last item wraps to 0.
				selectedItem = selectedItem % itemCount;
				repaint();
				break;
			case Canvas.FIRE:
				final GameMIDlet midlet = GameMIDlet.getInstance();
				if (selectedItem == 0) {
					midlet.startGame();
				} else if (selectedItem == 1) {
					showingScore = true;
					repaint();
				} else if (selectedItem == 2) {
					soundOn = !soundOn;
					// Pushes the toggled flag to the MIDlet so both keep the same sound state.
					GameMIDlet.getInstance().setSoundEnabled(soundOn);
					repaint();
				} else if (selectedItem == 3) {
					midlet.showHelp();
				} else if (selectedItem == 4) {
					midlet.destroyApp(true);
				}
				break;
			default:
				break;
			}
		}
	}

}
