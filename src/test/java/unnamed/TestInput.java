package unnamed;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/** Feeds AWT events straight to an InputHandler on a 200 by 200 component that Input reads. */
final class TestInput
{
	static final Component COMPONENT = new Component()
	{
	};
	static final InputHandler HANDLER;

	static
	{
		COMPONENT.setSize(200, 200);
		HANDLER = new InputHandler(COMPONENT);
		Input.setHandler(HANDLER);
		HANDLER.focusGained(new FocusEvent(COMPONENT, FocusEvent.FOCUS_GAINED));
	}

	static void key(int keyCode, boolean down)
	{
		KeyEvent event = new KeyEvent(COMPONENT, down ? KeyEvent.KEY_PRESSED : KeyEvent.KEY_RELEASED, 0L, 0, keyCode, KeyEvent.CHAR_UNDEFINED);
		if (down) HANDLER.keyPressed(event);
		else HANDLER.keyReleased(event);
	}

	/** Moves the mouse to (x, y), then presses or releases the left button there if button is true. */
	static void mouse(int x, int y, boolean button, boolean down)
	{
		HANDLER.mouseMoved(new MouseEvent(COMPONENT, MouseEvent.MOUSE_MOVED, 0L, 0, x, y, 0, false, MouseEvent.NOBUTTON));
		if (!button) return;
		MouseEvent event = new MouseEvent(COMPONENT, down ? MouseEvent.MOUSE_PRESSED : MouseEvent.MOUSE_RELEASED, 0L, 0, x, y, 1, false, MouseEvent.BUTTON1);
		if (down) HANDLER.mousePressed(event);
		else HANDLER.mouseReleased(event);
	}
}
