/*
 * Drives a WaterDrop button one frame at a time with TestInput's mouse and key events, and checks
 * when it reports activation. A click released over it, or a hotkey pressed and released,
 * activates it once. Releasing outside does nothing, and neither does input to a disabled button.
 * A checkable button flips checked on each activation, and a text button draws its label centred
 * in its idle, hovered and pressed images.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.KeyEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The button sits at (100, 100) with 40 by 20 images: (105, 105) is inside whatever its anchor. */
class WaterDropTest
{
	private WaterDrop button;

	private static Image[] images(int n)
	{
		Image[] images = new Image[n];
		for (int i = 0; i < n; ++i) images[i] = new Image(40, 20, false);
		return images;
	}

	/** Ends the input frame and lets the button read it; true if that activated the button. */
	private boolean frame()
	{
		Input.reset();
		button.onInput(16);
		return button.wasActivated();
	}

	private boolean click(int releaseX)
	{
		TestInput.mouse(105, 105, true, true);
		boolean early = frame();
		TestInput.mouse(releaseX, 105, true, false);
		// The non-short-circuit & still runs the release frame when the press frame has already
		// activated, so later frames stay in step; the click counts only if activation comes on
		// the release.
		return !early & frame();
	}

	@BeforeEach
	void setUp()
	{
		// TestInput is shared by all tests, so the pointer is first moved to (0, 0), away from the
		// button, so that no hover carries over.
		TestInput.mouse(0, 0, false, false);
		Input.reset();
		button = new WaterDrop(images(3), 100, 100);
		button.setHotkeys(new int[] {32, 13});
		frame();
	}

	@Test
	void clickOrHotkeyActivatesOnceAndOnlyWhenReleasedOver()
	{
		assertTrue(click(105));
		assertFalse(frame(), "activated once");
		assertFalse(click(300), "released outside");
		frame();
		TestInput.key(KeyEvent.VK_SPACE, true);
		assertFalse(frame());
		TestInput.key(KeyEvent.VK_SPACE, false);
		assertTrue(frame());
	}

	@Test
	void aClickOrKeyTapWithinOneFrameActivatesInTheNext()
	{
		TestInput.mouse(105, 105, true, true);
		TestInput.mouse(105, 105, true, false);
		// When the press and the release both arrive before a single frame, activation shows only
		// on the second frame.
		assertFalse(frame());
		assertTrue(frame());
		TestInput.key(KeyEvent.VK_ENTER, true);
		TestInput.key(KeyEvent.VK_ENTER, false);
		assertFalse(frame());
		assertTrue(frame());
	}

	@Test
	void buttonWithHudOffIgnoresInput()
	{
		button.enabled.setActive(false);
		assertFalse(click(105));
		TestInput.key(KeyEvent.VK_ENTER, true);
		frame();
		TestInput.key(KeyEvent.VK_ENTER, false);
		assertFalse(frame());
	}

	@Test
	void checkableButtonTogglesOnEachActivation()
	{
		button = new WaterDrop(images(6), 100, 100, true);
		frame();
		assertTrue(click(105));
		assertTrue(button.checked);
		assertTrue(click(105));
		assertFalse(button.checked);
	}

	/** Whether the image holds white and its white pixels are centred in it. */
	private static boolean holdsCentredWhite(Image image)
	{
		int left = image.getWidth(), right = -1, top = image.getHeight(), bottom = -1;
		for (int y = 0; y < image.getHeight(); ++y)
			for (int x = 0; x < image.getWidth(); ++x)
				if ((image.bitmap.getRGB(x, y) & 0xF0F0F0) == 0xF0F0F0)
				{
					left = Math.min(left, x);
					right = Math.max(right, x);
					top = Math.min(top, y);
					bottom = Math.max(bottom, y);
				}
		// Centred within 4 pixels means left + right is near the size; for example, white from x
		// 10 to 29 in a 40-wide image gives 39, which is off by 1.
		return right >= 0 && Math.abs(left + right - image.getWidth()) <= 4
			&& Math.abs(top + bottom - image.getHeight()) <= 4;
	}

	@Test
	void textButtonShowsItsLabelCentredInAllThreeStates()
	{
		button = WaterDrop.createTextButton("OK", 100, 100);
		frame();
		Image idle = button.image;
		TestInput.mouse(105, 105, false, false);
		frame();
		Image hovered = button.image;
		TestInput.mouse(105, 105, true, true);
		frame();
		Image pressed = button.image;
		TestInput.mouse(105, 105, true, false);
		assertTrue(frame());
		assertNotSame(idle, hovered);
		assertNotSame(hovered, pressed);
		assertTrue(holdsCentredWhite(idle) && holdsCentredWhite(hovered) && holdsCentredWhite(pressed));
	}
}
