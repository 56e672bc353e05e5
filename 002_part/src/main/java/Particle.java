import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Particle {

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
     * Rychlost v osa x.
     */
    public int velocityX;
    /**
     * Rychlost v ose y.
     */
    public int velocityY;

    /**
     * Konsturktor třídy Particle.
     * 
     * @param image Obrázek částice
     */
    public Particle(Image image) throws NullPointerException {
        this.x = 0;
        this.y = 0;
        this.velocityX = 0;
        this.velocityY = 0;
        if (image == null) {
            throw new NullPointerException("Image cannot be null");
        }
        this.image = image;
    }

    /**
     * Vrací Y-ovou pozici částice.
     * 
     * @return Y-ová pozice částice
     */
    public final int getY() {
        // Position is kept in hundredths of a pixel for sub-pixel motion; reading divides back to
        // pixels.
        return this.y / 100;
    }

    /**
     * Nastavení rychlosti částice.
     * 
     * @param velX Rychlost v ose x
     * @param velY Rychlost v ose y
     */
    public final void setVelocity(int velX, int velY) {
        this.velocityX = velX;
        this.velocityY = velY;
    }

    /**
     * Aktualizace pozice částice.
     */
    public final void update() {
        // Horizontal speed decays by 1 each frame toward zero, giving drag.
        if (this.velocityX > 0) {
            --this.velocityX;
        } else if (this.velocityX < 0) {
            ++this.velocityX;
        }
        // Gravity adds 30 hundredths of a pixel per frame to downward speed, so every particle
        // eventually falls below the screen and is removed.
        this.velocityY += 30;
        this.x += this.velocityX;
        this.y += this.velocityY;
    }

    /**
     * Vykreslení částice.
     * 
     * @param g Grafický objekt
     */
    public final void draw(Graphics g) {
        g.drawImage(this.image, this.x / 100, this.y / 100, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Nastavuje pozici částice.
     * 
     * @param x X-ová pozice
     * @param y Y-ová pozice
     */
    public final void setPosition(int x, int y) {
        this.x = x * 100;
        this.y = y * 100;
    }
}
