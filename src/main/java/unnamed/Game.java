package unnamed;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * The start: a 550 x 400 window whose canvas shows the current scene. Each frame the scene gets
 * the elapsed milliseconds, is drawn into the surface's pixels and presented.
 */
public final class Game {
    static BaseScene scene;
    private final GameCanvas canvas = new GameCanvas(this);
    private final BufferedImageSurface surface = new BufferedImageSurface(canvas);
    private Painter painter;
    private int[] pixels;

    public static void main(String[] args) throws InterruptedException {
        Game game = new Game();
        Frame frame = new Frame();
        game.canvas.setPreferredSize(new Dimension(550, 400));
        frame.add(game.canvas);
        frame.setResizable(false);
        frame.pack();
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });
        frame.setVisible(true);
        Input.setHandler(new InputHandler(game.canvas));
        game.canvas.requestFocus();
        switchTo(new GameScreen());

        long last = System.currentTimeMillis();
        while (true) {
            long now = System.currentTimeMillis();
            game.frame((int) Math.min(100, now - last));
            last = now;
            Thread.sleep(15);
        }
    }

    /**
     * Leaves the current scene for another.
     */
    static void switchTo(BaseScene next) {
        if (scene != null) scene.onExit();
        scene = next;
        next.onEnter();
    }

    /**
     * Runs one frame. Input is polled once a frame: by the scene (GameScreen does it) or here.
     */
    private void frame(int elapsed) {
        scene.update(elapsed);
        if (!Input.polled) Input.reset();
        Input.polled = false;
        if (!surface.updateSize()) return;
        if (pixels != surface.pixels) {
            pixels = surface.pixels;
            painter = new Painter(surface.pixels, surface.getWidth(), surface.getHeight());
        }
        painter.setColor(0xFF000000);
        painter.fillRect(0, 0, surface.getWidth(), surface.getHeight());
        scene.draw(painter);
        surface.present(null, -1);
    }

    /**
     * Called when the system asks for a repaint, and by each present: shows the surface.
     */
    final void redraw() {
        Graphics g = canvas.getGraphics();
        if (g != null) {
            surface.paint(g);
            g.dispose();
        }
    }
}
