/*
 * Shows a pixel array on an AWT component by wrapping it in a BufferedImage. present works out the
 * area to redraw, asks the component to repaint it, and waits on the lock. paint draws the image
 * and then notifies the lock, which ends that wait. markDirty and updateSize together force the
 * next present to redraw the whole surface. suspend stops present from requesting repaints until
 * resume is called.
 */
package unnamed;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferInt;
import java.awt.image.DirectColorModel;
import java.awt.image.Raster;
import java.awt.image.SinglePixelPackedSampleModel;
import java.awt.image.WritableRaster;
import java.util.Hashtable;

public final class BufferedImageSurface extends Surface
{
	/**
	 * The color model uses 24 bits per pixel, with one mask per color channel, and these masks
	 * match the sample model built in createBuffer.
	 */
	private static DirectColorModel colorModel = new DirectColorModel(24, 16711680, 65280, 255);
	private final Object lock = new Object();
	private Component component;
	private BufferedImage image;
	private boolean repainting;
	private boolean dirty;
	private boolean suspended;
	private Rect dirtyRegion = new Rect();
	private Rect[] regions;
	private int regionCount;

	public BufferedImageSurface(Component component)
	{
		super();
		this.component = component;
	}

	protected final void createBuffer()
	{
		this.fullRedraw = true;
		int width = this.getWidth();
		int height = this.getHeight();
		// The raster wraps this.pixels, so writes to pixels
		// show in the image without copying.
		SinglePixelPackedSampleModel model = new SinglePixelPackedSampleModel(DataBuffer.TYPE_INT, width, height, new int[] {16711680, 65280, 255});
		WritableRaster raster = Raster.createWritableRaster(model, new DataBufferInt(this.pixels, width * height), new Point(0, 0));
		this.image = new BufferedImage(colorModel, raster, true, new Hashtable());
	}

	/**
	 * Sets the flag that updateSize later turns into a full redraw, and also wakes a thread
	 * waiting on the lock.
	 */
	public final synchronized void markDirty()
	{
		this.dirty = true;
		synchronized(this.lock)
		{
			this.lock.notify();
		}
	}

	private synchronized void consumeDirty()
	{
		if(this.dirty)
		{
			this.dirty = false;
			this.fullRedraw = true;
		}
	}

	public final void suspend()
	{
		synchronized(this.lock)
		{
			this.suspended = true;
		}
	}

	public final void resume()
	{
		synchronized(this.lock)
		{
			this.suspended = false;
			this.lock.notify();
		}
	}

	public final boolean updateSize()
	{
		int width = this.component.getWidth();
		int height = this.component.getHeight();
		// A component with zero width or height has no surface, so the method returns false and
		// keeps the size and dirty flag as they are.
		if(width > 0 && height > 0)
		{
			if(this.getWidth() != width || this.getHeight() != height)
			{
				this.resize(width, height);
			}

			this.consumeDirty();
			return true;
		}
		else
			return false;
	}

	public final long present(Rect[] regions, int count)
	{
		this.regions = regions;
		this.regionCount = count;
		// When a full redraw is pending or the count is negative, the whole surface is repainted.
		// A regionCount of -1 then tells paint to draw the image without clipping.
		if(!this.fullRedraw && count >= 0)
		{
			if(count == 0)
				this.dirtyRegion.width = 0;
			else
			{
				// The repaint request covers the union of all regions, while paint still clips
				// each draw to a single region.
				this.dirtyRegion.set(this.regions[0]);

				for(int i = 1; i < count; ++i)
					this.dirtyRegion.union(this.regions[i]);
			}
		}
		else
		{
			this.dirtyRegion.setBounds(0, 0, this.getWidth(), this.getHeight());
			this.regionCount = -1;
			this.fullRedraw = false;
		}

		if(this.dirtyRegion.width > 0 && this.dirtyRegion.height > 0)
		{
			synchronized(this.lock)
			{
				// While suspended, no repaint is requested and present returns at once.
				if(!this.suspended)
				{
					this.repainting = true;
					this.component.repaint(this.dirtyRegion.x, this.dirtyRegion.y, this.dirtyRegion.width, this.dirtyRegion.height);

					// wait until paint has drawn the image, at most one second
					try
					{
						// The wait releases the lock so that paint can enter. paint notifies only
						// while repainting is true, so this wait ends after a draw, after an
						// interrupt, or after one second.
						this.lock.wait(1000L);
					}
					catch(InterruptedException e)
					{
						;
					}

					this.repainting = false;
				}
			}
		}

		return 0L;
	}

	public final void paint(Graphics graphics)
	{
		synchronized(this.lock)
		{
			// Paint calls that present did not trigger find repainting false, so they draw
			// nothing.
			if(this.repainting)
			{
				if(this.image != null)
				{
					if(this.regionCount < 0)
						graphics.drawImage(this.image, 0, 0, null);
					else
						for(int i = 0; i < this.regionCount; ++i)
						{
							Rect region = this.regions[i];
							graphics.setClip(region.x, region.y, region.width, region.height);
							graphics.drawImage(this.image, 0, 0, null);
						}
				}

				this.lock.notify();
			}

		}
	}

	public final String toString()
	{
		return "BufferedImage";
	}
}
