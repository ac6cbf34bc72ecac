/*
 * Checks that BufferedImageSurface copies painted pixels to the screen image and asks the
 * component to repaint. After the first sizing or a markDirty, the whole 40 by 30 area is
 * repainted. Otherwise the repaint covers the bounding union of the given regions, while only the
 * regions' own pixels are copied.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.image.BufferedImage;
import org.junit.jupiter.api.Test;

class SurfaceTest
{
	private final BufferedImage screen = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
	private final Rect repainted = new Rect();
	private BufferedImageSurface surface;

	/** Stands for the window: a repaint request paints the surface from another thread, as AWT does. */
	private final Component component = new Component()
	{
		public void repaint(int x, int y, int width, int height)
		{
			repainted.setBounds(x, y, width, height);
			new Thread()
			{
				public void run()
				{
					surface.paint(screen.createGraphics());
				}
			}.start();
		}
	};

	private void fill(Painter painter, int argb)
	{
		painter.setColor(argb);
		painter.fillRect(0, 0, 40, 30);
	}

	@Test
	void presentShowsWholeSurfaceWhenNewOrDirtyElseTheRegions()
	{
		component.setSize(40, 30);
		surface = new BufferedImageSurface(component);
		assertTrue(surface.updateSize());
		Painter painter = new Painter(surface.pixels, 40, 30);
		fill(painter, 0xFFFF0000);
		Rect[] regions = {new Rect(2, 3, 4, 5), new Rect(20, 10, 6, 6)};
		surface.present(regions, 2);
		assertEquals(new Rect(0, 0, 40, 30), repainted);
		assertEquals(0xFF0000, screen.getRGB(35, 25) & 0xFFFFFF);

		fill(painter, 0xFF0000FF);
		surface.present(regions, 2);
		// The union of (2,3,4,5) and (20,10,6,6) has x from 2 to 26 and y from 3 to 16, so the
		// repainted rectangle is 24 by 13 at (2,3).
		assertEquals(new Rect(2, 3, 24, 13), repainted);
		assertEquals(0x0000FF, screen.getRGB(3, 4) & 0xFFFFFF);
		assertEquals(0x0000FF, screen.getRGB(25, 15) & 0xFFFFFF);
		assertEquals(0xFF0000, screen.getRGB(12, 8) & 0xFFFFFF, "inside the union, outside both regions");

		surface.markDirty();
		assertTrue(surface.updateSize());
		// Only one region is passed, but the dirty mark still makes the whole area repaint.
		surface.present(regions, 1);
		assertEquals(new Rect(0, 0, 40, 30), repainted);
		assertEquals(0x0000FF, screen.getRGB(35, 25) & 0xFFFFFF);
	}
}
