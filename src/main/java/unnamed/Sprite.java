package unnamed;

/**
 * An actor that shows an image, stretched to its size.
 */
public class Sprite extends Actor {
    public Image image;

    public Sprite(Image image, int x, int y) {
        super(x, y, image.getWidth(), image.getHeight());
        this.image = image;
    }

    public final void setImage(Image image) {
        this.image = image;
        invalidate(true);
    }

    protected void draw(Painter g) {
        g.drawImage(image, 0, 0, width.toInt(), height.toInt());
    }
}
