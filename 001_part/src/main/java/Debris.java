import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Debris {

    /**
     * It contains the actual animation information.
     */
    public Image image;

    /**
     * It holds the X-coordinate information of the image's current location.
     */
    public int x;

    /**
     * It holds the Y-coordinate information of the image's current location.
     */
    public int y;

    public int vx;

    public int vy;

    /**
     * The constructor creates a new object and it initializes by assigning the
     * new object's instance variables with the value of the parameters.
     * @param inImage The image value will be assigned to the image's
     * instance variable.
     * @throws NullPointerException if the inImage is null.
     */

    public Debris(Image inImage) throws NullPointerException {
        x=0;
        y=0;
        vx=0;
        vy=0;
        if (inImage == null) {
            throw new NullPointerException("Image cannot be null");
        }
        image = inImage;
    }

    /**
     * It returns the current Y-coordinate information of the image.
     * It <I>simply</I> divides the real Y-location
     * <I> y</I> belonging to the image's real location (explained above).
     * <BR> This is the location of the image if x,y is anchored to the top-left of the image.
     * @return The current Y-coordinate information of the image.
     */

    public final int getY() {
        // Position is kept in 1/100 pixel units, so dividing by 100 gives pixels.
        return y / 100;
    }

    public final void setVelocity(int inX, int inY) {
        vx = inX;
        vy = inY;
    }

    /**
     * Horizontal speed decays by 1 per step toward zero. Gravity adds 20 to vy on each step, which
     * is 0.2 pixels per step squared.
     */
    public final void step() {
        // Acceleration
        if (vx > 0)
            vx--;
        else if (vx < 0)
            vx++;
        vy += 20;
        // Move to the new location.
        x += vx;
        y += vy;
    }

    /**
     * It draws the image at its current location on the graphic canvas. Note: the
     * values of the instance variables image, x, and, y should be valid before
     * calling this method.
     * @param inGraphics reference of the <CODE>Graphics</CODE> into which
     * the image will be drawn.
     * @exception NullPointerException if the inGraphics is null.
     */

    public final void draw(Graphics inGraphics)
    {
        inGraphics.drawImage(image, x / 100, y / 100, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Sets the position of the image on the screen.
     * @param inX The new image's x coordinate.
     * @param inY The new image's y coordinate.
     */

    public final void setPosition(int inX, int inY) {
        // Pixel positions are stored times 100 so that velocities can move the debris by fractions
        // of a pixel.
        x = inX * 100;

        y = inY * 100;
    }
}
