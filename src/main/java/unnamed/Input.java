package unnamed;

/**
 * What the player did in the last input frame, as an InputHandler saw it. reset ends a frame.
 */
public final class Input
{
	/** Set by every reset; the game loop reads and clears it. */
	static boolean polled;
	private static InputHandler handler;
	private static final boolean[] down = new boolean[265], pressed = new boolean[265], released = new boolean[265];
	private static int mouseX = -1, mouseY = -1, pressX = -1, pressY = -1;
	private static boolean mouseInside;

	private Input()
	{
	}

	public static void setHandler(InputHandler h)
	{
		handler = h;
	}

	/**
	 * Takes what happened since the last reset into view and starts a new frame. A key counts as
	 * released when it was down at the last reset and is up now. A key pressed and released since
	 * the last reset counts as pressed and down in this frame, and as released in the next.
	 *
	 * @return whether the component has the focus
	 */
	public static boolean reset()
	{
		InputHandler h = handler;
		synchronized (h)
		{
			for (int i = 0; i < down.length; ++i)
			{
				boolean tapped = h.keyJustPressed[i] && !h.keyDown[i];
				released[i] = down[i] && !h.keyDown[i] && !tapped;
				pressed[i] = h.keyJustPressed[i];
				down[i] = h.keyDown[i] || tapped;
				h.keyJustPressed[i] = false;
			}
			mouseX = h.mouseX;
			mouseY = h.mouseY;
			pressX = h.pressX;
			pressY = h.pressY;
			mouseInside = mouseX >= 0 && mouseY >= 0 && mouseX < h.component.getWidth() && mouseY < h.component.getHeight();
			polled = true;
			return h.hasFocus;
		}
	}

	public static boolean isDown(int key)
	{
		return down[key];
	}

	public static boolean wasPressed(int key)
	{
		return pressed[key];
	}

	public static boolean wasReleased(int key)
	{
		return released[key];
	}

	public static boolean anyPressed(int[] keys)
	{
		for (int i = 0; i < keys.length; i++)
			if (pressed[keys[i]]) return true;
		return false;
	}

	public static int mouseX()
	{
		return mouseX;
	}

	public static int mouseY()
	{
		return mouseY;
	}

	public static int pressX()
	{
		return pressX;
	}

	public static int pressY()
	{
		return pressY;
	}

	public static boolean isMouseInside()
	{
		return mouseInside;
	}
}
