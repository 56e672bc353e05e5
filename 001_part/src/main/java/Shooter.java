import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Shooter {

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

    /**
     * Current direction of the shot.
     */
    public int angle;

    /**
     * Value from 1 to 5.
     */
    public int type;

    /**
     * Set to true when it is flying free.
     */
    public boolean moving;

    /**
     * The constructor creates a new object and it initializes by assigning the
     * new object's instance variables with the value of the parameters.
     * @param inImage The image value will be assigned to the image's
     * instance variable.
     * @throws NullPointerException if the inImage is null.
     */

    public Shooter(Image inImage, int number) throws NullPointerException {
        x = 0;
        y = 0;
        moving = false;
        angle = 0;
        type = 0;
        if (inImage == null) {
            throw new NullPointerException("Image cannot be null");
        }
        image = inImage;
        type = number;
    }

    /**
     * It returns the current X-coordinate information of the image.
     * It <I>simply</I> divides the real X-location
     * <I>x</I> belonging to the
     * image's real location (explained above).
     * <BR> This is the location of the image if x,y is anchored to the top-left of the image.
     * @return The current X-coordinate information of the image.
     */

    public final int getX() {
        return x / 100;
    }

    /**
     * It returns the current Y-coordinate information of the image.
     * It <I>simply</I> divides the real Y-location
     * <I> y</I> belonging to the image's real location (explained above).
     * <BR> This is the location of the image if x,y is anchored to the top-left of the image.
     * @return The current Y-coordinate information of the image.
     */

    public final int getY() {
        return y / 100;
    }

    public final void launch(int inAngle) {
        angle = inAngle;
        moving = true;
    }

    public final void move(int inX, int inY) {

        x = x + inX;
        // Screen y grows downward, so a positive inY moves the ball up.
        y = y - inY;
        // The side walls sit at x 24.5 and x 93 pixels. Hitting either wall mirrors the angle
        // around 90 degrees, so 60 becomes 120.
        if (x < 2450) {
            x = 2450;
            angle = 180 - (angle);
        }

        if (x > 9300) {
            x = 9300;
            angle = 180 - (angle);
        }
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
        // Positions are kept in 1/100 pixel units so that move() can apply sub-pixel steps.
        x = inX * 100;
        y = inY * 100;
    }

}
