/*
 * Tests LayerStack with Box, a Block of fixed size that draws nothing: how blocks chain from an
 * origin, and that a copy holds its own list of new blocks.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class LayerStackTest
{
	/** A block of a fixed size. */
	static final class Box extends Block
	{
		final int width;
		final int height;

		Box(int width, int height)
		{
			this.width = width;
			this.height = height;
		}

		public int getWidth()
		{
			return width;
		}

		public int getHeight()
		{
			return height;
		}

		public void applyAlpha(int alpha)
		{
		}

		public Block copy()
		{
			return new Box(width, height);
		}

		protected void placeBetween(Position start, Position end)
		{
		}
	}

	@Test
	void chainsBlocksFromOriginAndCopies()
	{
		LayerStack empty = new LayerStack();
		Position origin = new Position(100, 50, true);
		empty.setOrigin(origin);
		// With no layers, the end is the origin object itself and the stack is finished.
		assertSame(origin, empty.getEnd());
		assertEquals(100, empty.getX());
		assertEquals(50, empty.getY());
		assertTrue(empty.isFinished());

		LayerStack stack = new LayerStack();
		Box first = new Box(10, 5);
		Box second = new Box(20, 7);
		stack.layers.add(first);
		stack.layers.add(second);
		stack.setOrigin(origin);
		// Each block starts where the one before it ends. The first is at the origin (100,50), the
		// second at (100+10, 50+5) = (110,55), and the stack ends at (130,62). Width 30 and height
		// 12 are the sums.
		stack.layout();
		assertSame(origin, first.origin);
		assertEquals(110, second.origin.x);
		assertEquals(55, second.origin.y);
		assertEquals(130, stack.getX());
		assertEquals(62, stack.getY());
		assertEquals(30, stack.getWidth());
		assertEquals(12, stack.getHeight());

		LayerStack copy = (LayerStack) stack.copy();
		assertEquals(2, copy.getLayerCount());
		assertNotSame(first, copy.getLayer(0));
		assertEquals(30, copy.getWidth());
		assertEquals(12, copy.getHeight());
		// Clearing the copy's list leaves the original with its two layers, so the two stacks
		// share no list. The copy's layers are new Box objects.
		copy.layers.clear();
		assertEquals(2, stack.getLayerCount());
	}
}
