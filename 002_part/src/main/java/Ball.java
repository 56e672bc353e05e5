import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Ball {

    /**
     * Obrázek.
     */
    public Image image;
    /**
     * X-ová pozice.
     */
    public int x;
    /**
     * Y-ová pozice.
     */
    public int y;
    /**
     * Příznak letící koule.
     */
    public boolean moving;
    /**
     * Úhel letu ve stupních.
     */
    public int angle;
    /**
     * Barva koule.
     */
    public int colorType;

    public Ball(Image image, int colorType) throws NullPointerException {
        this.x = 0;
        this.y = 0;
        this.moving = false;
        this.angle = 0;
        this.colorType = 0;
        if (image == null) {
            throw new NullPointerException("Image cannot be null");
        }
        this.image = image;
        this.colorType = colorType;
    }

    /**
     * Vrací X-ovou pozici koule.
     * 
     * @return X-ová pozice koule
     */
    public final int getX() {
        return this.x / 100;
    }

    /**
     * Vrací Y-ovou pozici koule.
     * 
     * @return Y-ová pozice koule
     */
    public final int getY() {
        return this.y / 100;
    }

    /**
     * Vystřelí kouli pod daným úhlem.
     * 
     * @param angle Úhel letu ve stupních
     */
    public final void launch(int angle) {
        this.angle = angle;
        this.moving = true;
    }

    /**
     * Posune kouli a odrazí ji od bočních stěn.
     * 
     * @param dx Posun v ose x
     * @param dy Posun v ose y
     */
    public final void advance(int dx, int dy) {
        this.x += dx;
        // Y is subtracted because positive dy means upward on screen.
        this.y -= dy;
        // Limits are in hundredths of a pixel: 28.5 px and 132 px are the side walls.
        if (this.x < 2850) {
            this.x = 2850;
            // Reflecting off a vertical wall mirrors the angle, e.g. 60 degrees becomes 120,
            // keeping it within the 0..180 table range.
            this.angle = 180 - this.angle;
        }
        if (this.x > 13200) {
            this.x = 13200;
            this.angle = 180 - this.angle;
        }
    }

    /**
     * Vykreslení koule.
     * 
     * @param g Grafický objekt
     */
    public final void draw(Graphics g) {
        g.drawImage(this.image, this.x / 100, this.y / 100, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Nastavuje pozici koule.
     * 
     * @param x X-ová pozice
     * @param y Y-ová pozice
     */
    public final void setPosition(int x, int y) {
        this.x = x * 100;
        this.y = y * 100;
    }
}
