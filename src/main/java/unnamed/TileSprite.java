package unnamed;

/**
 * A tile, centred on its position, drawn from the smallest of its images (18, 64 and 128 pixels)
 * that is at least as wide as the tile is now.
 */
public final class TileSprite extends Sprite {
    private final Image[] images;

    public TileSprite(Image[] images, int x, int y) {
        super(images[0], x, y);
        this.images = images;
        setAlign(12);
    }

    protected final void draw(Painter g) {
        int i = 0;
        while (i < images.length - 1 && images[i].getWidth() < width.toInt()) i++;
        image = images[i];
        super.draw(g);
    }
}
