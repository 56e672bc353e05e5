import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This class is the splash screen that is shown when the game starts.
 */
public final class SplashCanvas extends Canvas implements Runnable {

    /**
     * Sthe splash screen to be shown.
     */
    private Image splashImage;

    /**
     * Keeps a boolean saying if the user has requested to skip the splash screen.
     */
    private volatile boolean skip;

    public SplashCanvas() {
        skip = false;
        try {
            splashImage = Image.createImage("/splash.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void run() {

        try {
            if (splashImage != null) {
                // The loop runs 50 times at 100 ms, giving up to 5 seconds, and a key press cuts
                // it short.
                int i = 50; // Show the splash screen for 5 seconds.

                while (i > 0) {
                    Thread.sleep(100);
                    i--;
                    if (skip) break;
                }

                // The splash stays until the MIDlet reports that it has started, even after a
                // skip.
                while (!GameMIDlet.getInstance().started) {
                    Thread.sleep(100);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
// The image reference is dropped so its memory can be reclaimed before the menu shows.
splashImage = null;
        GameMIDlet.getInstance().showMenu();
    }

    public final void paint(Graphics inGraphics) {
        if (splashImage != null) {
            inGraphics.drawImage(splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    public final void keyPressed(int inKeyCode) {
skip = true;
    }
}
