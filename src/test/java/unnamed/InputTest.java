/*
 * Checks Input's frames: events from TestInput build up until reset ends the frame, and losing
 * focus releases every key and button still held.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import org.junit.jupiter.api.Test;

class InputTest
{
	@Test
	void resetEndsAnInputFrameAndFocusLossReleasesEverything()
	{
		TestInput.key(KeyEvent.VK_SPACE, true);
		TestInput.mouse(30, 40, true, true);
		TestInput.mouse(50, 60, false, false);
		Input.polled = false;
		// With focus, reset returns true and sets polled. The frame shows space (32) and code 1
		// pressed and down, the press at (30,40) and the mouse at (50,60).
		assertTrue(Input.reset());
		assertTrue(Input.polled);
		assertTrue(Input.wasPressed(32) && Input.isDown(32) && !Input.wasReleased(32));
		assertTrue(Input.wasPressed(1) && Input.anyPressed(new int[] {13, 1}));
		assertEquals(30, Input.pressX());
		assertEquals(40, Input.pressY());
		assertEquals(50, Input.mouseX());
		assertEquals(60, Input.mouseY());
		assertTrue(Input.isMouseInside());

		TestInput.key(KeyEvent.VK_ENTER, true);
		TestInput.key(KeyEvent.VK_ENTER, false);
		TestInput.key(KeyEvent.VK_SPACE, false);
		TestInput.mouse(-5, 60, false, false);
		assertTrue(Input.reset());
		assertFalse(Input.wasPressed(32) || Input.isDown(32));
		assertTrue(Input.wasReleased(32));
		// Enter pressed and released within one frame counts as down in that frame. At x = -5 the
		// mouse is outside, so isMouseInside is false.
		assertTrue(Input.wasPressed(13) && Input.isDown(13) && !Input.wasReleased(13), "a tap is down this frame");
		assertTrue(Input.isDown(1) && !Input.wasPressed(1));
		assertFalse(Input.isMouseInside());

		TestInput.HANDLER.focusLost(new FocusEvent(TestInput.COMPONENT, FocusEvent.FOCUS_LOST));
		// After focus is lost, reset returns false and releases code 1 and the tapped Enter.
		// Space, released one frame earlier, is not reported again. Focus is restored at the end
		// for later tests.
		assertFalse(Input.reset());
		assertTrue(Input.wasReleased(1) && !Input.isDown(1));
		assertTrue(Input.wasReleased(13) && !Input.isDown(13), "and released the next");
		assertFalse(Input.wasReleased(32), "released in the frame before");
		TestInput.HANDLER.focusGained(new FocusEvent(TestInput.COMPONENT, FocusEvent.FOCUS_GAINED));
	}
}
