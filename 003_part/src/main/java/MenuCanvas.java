/*
 * Shows the main menu, a cursor ball beside the selected item, and either a sound icon or a
 * high-score panel. The up and down keys move the selection with wrap-around, and FIRE runs the
 * chosen item through GameMIDlet. setScoreAndSound supplies the score and sound state that paint
 * shows.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuCanvas extends Canvas  {

    private Image menuImage; 
    private Image cursorImage;
    private Image panelImage; 
    private Image soundOffImage;
    private Image soundOnImage;
    private Font font; 
    /**
     * Items 0 to 4 mean new game, high score, sound toggle, help and exit, in the order keyPressed
     * checks them.
     */
    private int selectedItem = 0;
    private int itemCount = 5;
    private int screenWidth = 176; 
    private int screenHeight = 208;

    // Cursor (guli) pozícia a rozmery, rozostupy položiek
    private int cursorX = 21;
    private int cursorY = 99;
    private int cursorSize = 8;  
    private int itemSpacing = 9;  
    
    private int score;
    private boolean soundEnabled;

    /**
     * While true, paint shows the score panel in place of the sound icon, and the next key only
     * hides it.
     */
    private boolean showingScore;

    //konštruktor triedy
    public MenuCanvas() {
        try {
            setFullScreenMode(true);  // celo obrazovkový režim hry 
            menuImage = Image.createImage("/menu.png");  // načítanie hlavnej strany menu
            cursorImage = Image.createImage("/kulicka_menu.png");  // načítanie guli
            
           panelImage = Image.createImage("/mtable.png");  // načítanie tabuľky s okna k výsledkom hry
           soundOnImage = Image.createImage("/sound-on.png");  // ikonka zvuku zapnutý
           soundOffImage = Image.createImage("/sound-off.png");  // ikonka zvuku vypnutý

        } catch (Exception e) {
            
        }
        
        showingScore = false;

        score = 0;

        font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
                Font.SIZE_SMALL);
    }
    
    // nastavenie výsledku 
    public final void setScoreAndSound(int score, boolean soundEnabled) {
        // Stored only; the caller must repaint for the change to show.
        this.score = score;
        this.soundEnabled = soundEnabled;
    }
    
    /**
     * kresli menu 
     */
    public final void paint(Graphics g) {
        g.setFont(font);
        g.setColor(0x00FFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());

        g.drawImage(menuImage, 0, 0, Graphics.TOP | Graphics.LEFT);

        // The cursor moves 9 px per item: item 2 gives y = 99 - 4 + 18 = 113.
        g.drawImage(cursorImage, cursorX - cursorSize - 5,
                cursorY - cursorSize / 2 + selectedItem * itemSpacing,
                Graphics.TOP | Graphics.LEFT); 

        if (showingScore) {
            g.setColor(0x00FFFF00);

            // Shifts the score 3 px left per extra digit, so it stays centered under the heading.
            int offset = 0;

            if (score > 9) {
                offset = 3;
            }

            if (score > 99) {
                offset = 6;
            }

            if (score > 999) {
                offset = 9;
            }

            g.drawImage(panelImage, (screenWidth - 70) / 2,
                    (screenHeight - 40) / 2, Graphics.TOP | Graphics.LEFT); 
          
            g.drawString("High Score!", 61, 91,
                    Graphics.LEFT | Graphics.TOP);
            g.drawString(""
                    + score, 87 - offset, 107, Graphics.LEFT
                    | Graphics.TOP); // vykresli skóre v strede
        } else {
            // ikony zvuku
            if (soundEnabled) {
                g.drawImage(soundOnImage, cursorX + 40, cursorY + 15,
                        Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawImage(soundOffImage, cursorX + 40, cursorY + 15,
                        Graphics.TOP | Graphics.LEFT); 
            }
        }
    }

    // obsluha hry pomocou tlacidiel
    public final void keyPressed(int keyCode) {
        int act = getGameAction(keyCode);

        // The sound plays on every key, even the one that only closes the score panel.
        SoundManager.getInstance().playTrack1();

        
        // The key that closes the panel is used up and does not move the cursor.
        if (showingScore) {
            showingScore = false;
            repaint();  
            return;
        }

        switch (act) {
            case UP:  // kláves hore
                selectedItem--;  // posunetie na vyzšiu položku menu

                // obalovanie položiek menu 
                if (selectedItem < 0) {
                    // Moving up from the first item wraps to the last, item 4.
                    selectedItem = itemCount - 1;  
                }

                repaint();
                break;

            case DOWN:  // kláves dole
                // Moving down from item 4 wraps to 0.
                selectedItem = (selectedItem + 1) % itemCount;  // posúvanie na nižšiu položku 
                repaint(); 
                break;

            case FIRE:  // streľba
                GameMIDlet m = GameMIDlet.getInstance();

                // Items 1 and 2 change only this canvas's state and repaint; the others hand
                // control to GameMIDlet.
                if (selectedItem == 0) {
                  m.startGame(); // nová hra

                } else if (selectedItem == 1) {
                    showingScore = true;  // zobraz skóre v tabuľke
                    repaint();  
                } else if (selectedItem == 2) {
                    // The flag flips here first, so the icon matches what is passed on to
                    // GameMIDlet.
                    soundEnabled = !soundEnabled;   // zvuk ON/OFF
                    GameMIDlet.getInstance().setSoundEnabled(soundEnabled);
                  
                    repaint();
                } else if (selectedItem == 3) {
                 m.showHelp();
                    
                } else if (selectedItem == 4) {
                    m.destroyApp(true);  // ukončenie hry
                }

                break;
        }
    }
}
