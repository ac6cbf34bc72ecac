package unnamed;

import java.awt.Canvas;
import java.awt.Graphics;

/**
 * AWT canvas that asks its game to redraw on paint and update.
 */
final class GameCanvas extends Canvas {
    private final Game owner;
    
    GameCanvas(Game game) {
        this.owner = game;
    }

    /**
     * Called by a heavyweight paint() request to immediately redraw.
     */
    public final void paint(Graphics dummy) {
        owner.redraw();
    }

    /**
     * Redraws without clearing the background first.
     */
    public final void update(Graphics dummy) {
        owner.redraw();
    }
}
