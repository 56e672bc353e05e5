/*
 * Shows a full-screen splash image. run holds it for up to 5 seconds (50 waits of 100 ms) or until
 * any key is pressed, then waits for the midlet's started flag, drops the image and asks the
 * midlet for the menu. If the image failed to load, both waits are skipped and the menu is
 * requested at once.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas
extends Canvas
implements Runnable {

    /**
     * Obrázek splash screenu.
     */
    private Image splashImage;
    /**
     * Příznak přeskočení splash screenu stiskem klávesy.
     */
    private volatile boolean skipRequested;

    /**
     * Konstruktor třídy SplashCanvas.
     */
    public SplashCanvas() {
        this.skipRequested = false;
        try {
            this.setFullScreenMode(true);
            this.splashImage = Image.createImage("/splash.png");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void run() {
        try {
            if (this.splashImage != null) {
                int i = 50;
                while (i > 0) {
                    Thread.sleep(100L);
                    if (this.skipRequested) break;
					--i;
                }
                // Even after a skip, the menu only appears once the midlet reports started.
                while (!GameMIDlet.getInstance().started) {
                    Thread.sleep(100L);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        this.splashImage = null;
        GameMIDlet.getInstance().showMenu();
    }

    public final void paint(Graphics g) {
        if (this.splashImage != null) {
            g.drawImage(this.splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    public final void keyPressed(int keyCode) {
        // skipRequested is volatile so that this write is seen by the loop polling it in run.
        this.skipRequested = true;
    }
}
