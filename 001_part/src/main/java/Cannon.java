/*
 * Holds a cannon's screen position and barrel angle, and loads one image for every 5 degrees from
 * 135 down to 45. Input turns the barrel in 2-degree steps, and draw picks the image closest to
 * the current angle.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Cannon {
    private Image[] frames = new Image[19];
    public int posX = 0;
    public int posY = 0;
    public int angle = 90;

    public Cannon(int x, int y) throws NullPointerException {
        if (frames == null) {
            throw new NullPointerException("Image cannot be null");
        } else {
            try {
                for (int i = 0; i < 19; ++i) {
                    frames[i] = Image.createImage("/gun/" + (135 - i * 5) + ".png");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            posX = x;
            posY = y;
        }
    }

    /**
     * Clamps angle to 45..135, which keeps the image index in draw within 0..18.
     */
    public final void rotate(boolean increase) {
        if (increase) {
            angle += 2;
            if (angle > 135) {
                angle = 135;
            }
        } else {
            angle -= 2;
            if (angle < 45) {
                angle = 45;
            }
        }

    }

    /**
     * Integer division rounds toward the next higher image, so angle 92 gives (135-92)/5 = 8,
     * which is the 95-degree image.
     */
    public final void draw(Graphics g) {
        // One frame per 5 degrees, starting at 135
        g.drawImage(frames[(135 - angle) / 5], posX, posY, Graphics.TOP | Graphics.LEFT);
    }
}
