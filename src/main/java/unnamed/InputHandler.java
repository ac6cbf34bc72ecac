/*
 * Gathers AWT keyboard, mouse, wheel and focus events from one component into state that other
 * code can read: per-key down and just-pressed flags, pointer positions at the last move, press,
 * release and wheel event, a running wheel count and the text typed so far. The constructor
 * registers the handler as the component's key, mouse, motion, wheel and focus listener, so from
 * then on the event thread drives every update, and most writes hold the handler's own monitor.
 * Keys, mouse buttons and multi-clicks share one 265-slot index space, filled from
 * translateKeyCode, translateButton and mouseClicked. Losing focus clears the key flags and the
 * typed text.
 */
package unnamed;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;

public final class InputHandler
implements FocusListener, KeyListener, MouseListener,
MouseMotionListener, MouseWheelListener
{
	
	
	final Component component;
	
	
	/**
	 * Blank cursor built in the constructor, or null when the environment is headless or the
	 * toolkit reports no usable cursor size.
	 */
	final Cursor invisibleCursor;
	
	
	final InputLock lock = new InputLock();
	
	
	/**
	 * Indexed by the codes from translateKeyCode (up to 264, right meta), by the button bits 1, 2
	 * and 4 from translateButton, and by 257 to 262 for multi-clicks, so 265 slots cover the
	 * highest index. In this class a just-pressed flag stays set after release and only reset
	 * clears it.
	 */
	boolean[] keyJustPressed = new boolean[265];
	boolean[] keyDown = new boolean[265];
	int mouseButtons;
	
	
	int stateFlags;
	
	
	int prevX = -1, prevY = -1;

	
	/**
	 * Last pointer position, set by move, drag, enter, exit and press events; -1 until the first
	 * of these arrives.
	 */
	int mouseX = -1, mouseY = -1;

	int pressX = -1, pressY = -1;

	int releaseX = -1, releaseY = -1;

	int wheelX = -1, wheelY = -1;
	/**
	 * Running sum of wheel steps, where each event adds at most one step in its direction; nothing
	 * in this class sets it back.
	 */
	int wheelDelta = 0;

	
	boolean hasFocus = false;

	
	/**
	 * Set by each mouse handler that stores a position; mouseExited leaves it false.
	 */
	boolean changed;
	
	int pollRate;
	/**
	 * Printable characters typed while focused, edited by Backspace; reset replaces it with an
	 * empty buffer.
	 */
	StringBuffer typedText = new StringBuffer();
	
	
	public InputHandler(Component component)
	{
		this.component = component;
		
		// Listening on the component itself means key events arrive only while it has focus, and
		// mouse events only while the pointer is over it.
		component.addKeyListener(this);
		component.addMouseListener(this);
		component.addMouseMotionListener(this);
		component.addMouseWheelListener(this);
		component.addFocusListener(this);
		// With traversal keys off, Tab and Shift+Tab reach keyPressed as ordinary keys instead of
		// moving focus.
		component.setFocusTraversalKeysEnabled(false);
		
		// Toolkit cursor calls are skipped when headless; the empty Dimension then takes the else
		// branch and leaves the cursor null, as a zero size from the toolkit does.
		Dimension bestCursorSize = java.awt.GraphicsEnvironment.isHeadless() ? new Dimension() : Toolkit.getDefaultToolkit ().getBestCursorSize(32, 32);
		if ((bestCursorSize.width > 0) && (bestCursorSize.height > 0))
		{
			// A new TYPE_INT_ARGB image starts with every pixel zero, so fully transparent, and
			// the cursor made from it shows nothing, with its hot spot at the top-left.
			BufferedImage image = new BufferedImage(
					bestCursorSize.width,
					bestCursorSize.height,
					BufferedImage.TYPE_INT_ARGB);
			this.invisibleCursor = Toolkit.getDefaultToolkit().createCustomCursor(
					image, new Point(0,0), "invisible");
		}
		else
		{
			invisibleCursor = null;
		}
		
		this.pollRate = 30;
	}

	
	/**
	 * Resets the array that stores key/button states.
	 */
	private synchronized void reset()
	{
		for (int i = 0; i < 265; ++i)
		{
			keyJustPressed[i] = false;
			keyDown[i] = false;
		}
		
		
		// Pointer positions, button coordinates and wheelDelta are left as they are; only key
		// flags and typed text are cleared.
		typedText = new StringBuffer();
	}

	
	/**
	 * Translates a virtual key code such as VK_SPACE to the internal key
	 * index, or -1 if the key is not mapped.
	 */
	private static int translateKeyCode(KeyEvent evt)
	{
		switch (evt.getKeyCode())
		{
			case KeyEvent.VK_BACK_SPACE:
				return 8;
			case KeyEvent.VK_TAB:
				return 9;
			case KeyEvent.VK_ENTER:
				return 13;
			case KeyEvent.VK_SHIFT:
				// Shift, Control, Alt and Meta get separate indices by key location, e.g. right
				// Shift gives 161 while left or unknown location gives 160.
				return (evt.getKeyLocation() == KeyEvent.KEY_LOCATION_RIGHT ?
						161 : 160);
			case KeyEvent.VK_CONTROL:
				return (evt.getKeyLocation() == KeyEvent.KEY_LOCATION_RIGHT ?
						163 : 162);
			case KeyEvent.VK_ALT:
				return (evt.getKeyLocation() == KeyEvent.KEY_LOCATION_RIGHT ?
						165 : 164);
			case KeyEvent.VK_PAUSE:
				return 19;
			case KeyEvent.VK_CAPS_LOCK:
				return 20;
			case KeyEvent.VK_ESCAPE:
				return 27;
			case KeyEvent.VK_SPACE:
				return 32;
			case KeyEvent.VK_PAGE_UP:
				return 33;
			case KeyEvent.VK_PAGE_DOWN:
				return 34;
			case KeyEvent.VK_END:
				return 35;
			case KeyEvent.VK_HOME:
				return 36;
			case KeyEvent.VK_LEFT:
				return 37;
			case KeyEvent.VK_UP:
				return 38;
			case KeyEvent.VK_RIGHT:
				return 39;
			case KeyEvent.VK_DOWN:
				return 40;
			case KeyEvent.VK_COMMA:
				return 188;
			case KeyEvent.VK_MINUS:
				return 189;
			case KeyEvent.VK_PERIOD:
				return 190;
			case KeyEvent.VK_SLASH:
				return 191;
			case KeyEvent.VK_0:
				return 48;
			case KeyEvent.VK_1:
				return 49;
			case KeyEvent.VK_2:
				return 50;
			case KeyEvent.VK_3:
				return 51;
			case KeyEvent.VK_4:
				return 52;
			case KeyEvent.VK_5:
				return 53;
			case KeyEvent.VK_6:
				return 54;
			case KeyEvent.VK_7:
				return 55;
			case KeyEvent.VK_8:
				return 56;
			case KeyEvent.VK_9:
				return 57;
			case KeyEvent.VK_SEMICOLON:
				return 186;
			case KeyEvent.VK_EQUALS:
				return 187;
			case KeyEvent.VK_A:
				return 65;
			case KeyEvent.VK_B:
				return 66;
			case KeyEvent.VK_C:
				return 67;
			case KeyEvent.VK_D:
				return 68;
			case KeyEvent.VK_E:
				return 69;
			case KeyEvent.VK_F:
				return 70;
			case KeyEvent.VK_G:
				return 71;
			case KeyEvent.VK_H:
				return 72;
			case KeyEvent.VK_I:
				return 73;
			case KeyEvent.VK_J:
				return 74;
			case KeyEvent.VK_K:
				return 75;
			case KeyEvent.VK_L:
				return 76;
			case KeyEvent.VK_M:
				return 77;
			case KeyEvent.VK_N:
				return 78;
			case KeyEvent.VK_O:
				return 79;
			case KeyEvent.VK_P:
				return 80;
			case KeyEvent.VK_Q:
				return 81;
			case KeyEvent.VK_R:
				return 82;
			case KeyEvent.VK_S:
				return 83;
			case KeyEvent.VK_T:
				return 84;
			case KeyEvent.VK_U:
				return 85;
			case KeyEvent.VK_V:
				return 86;
			case KeyEvent.VK_W:
				return 87;
			case KeyEvent.VK_X:
				return 88;
			case KeyEvent.VK_Y:
				return 89;
			case KeyEvent.VK_Z:
				return 90;
			case KeyEvent.VK_OPEN_BRACKET:
				return 219;
			case KeyEvent.VK_BACK_SLASH:
				return 220;
			case KeyEvent.VK_CLOSE_BRACKET:
				return 221;
			case KeyEvent.VK_NUMPAD0:
				return 96;
			case KeyEvent.VK_NUMPAD1:
				return 97;
			case KeyEvent.VK_NUMPAD2:
				return 98;
			case KeyEvent.VK_NUMPAD3:
				return 99;
			case KeyEvent.VK_NUMPAD4:
				return 100;
			case KeyEvent.VK_NUMPAD5:
				return 101;
			case KeyEvent.VK_NUMPAD6:
				return 102;
			case KeyEvent.VK_NUMPAD7:
				return 103;
			case KeyEvent.VK_NUMPAD8:
				return 104;
			case KeyEvent.VK_NUMPAD9:
				return 105;
			case KeyEvent.VK_MULTIPLY:
				return 106;
			case KeyEvent.VK_ADD:
				return 107;
			case KeyEvent.VK_SEPARATOR:
				return 108;
			case KeyEvent.VK_SUBTRACT:
				return 109;
			case KeyEvent.VK_DECIMAL:
				return 110;
			case KeyEvent.VK_DIVIDE:
				return 111;
			case KeyEvent.VK_DELETE:
				return 46;
			case KeyEvent.VK_NUM_LOCK:
				return 144;
			case KeyEvent.VK_SCROLL_LOCK:
				return 145;
			case KeyEvent.VK_PRINTSCREEN:
				return 44;
			case KeyEvent.VK_INSERT:
				return 45;
			case KeyEvent.VK_META:
				return (evt.getKeyLocation() == KeyEvent.KEY_LOCATION_RIGHT ?
						264 : 263);
			case KeyEvent.VK_F1:
				return 112;
			case KeyEvent.VK_F2:
				return 113;
			case KeyEvent.VK_F3:
				return 114;
			case KeyEvent.VK_F4:
				return 115;
			case KeyEvent.VK_F5:
				return 116;
			case KeyEvent.VK_F6:
				return 117;
			case KeyEvent.VK_F7:
				return 118;
			case KeyEvent.VK_F8:
				return 119;
			case KeyEvent.VK_F9:
				return 120;
			case KeyEvent.VK_F10:
				return 121;
			case KeyEvent.VK_F11:
				return 122;
			case KeyEvent.VK_F12:
				return 123;
			case KeyEvent.VK_BACK_QUOTE:
				return 192;
			case KeyEvent.VK_QUOTE:
				return 222;
			case KeyEvent.VK_F13:
				return 124;
			case KeyEvent.VK_F14:
				return 125;
			case KeyEvent.VK_F15:
				return 126;
			case KeyEvent.VK_F16:
				return 127;
			case KeyEvent.VK_F17:
				return 128;
			case KeyEvent.VK_F18:
				return 129;
			case KeyEvent.VK_F19:
				return 130;
			case KeyEvent.VK_F20:
				return 131;
			case KeyEvent.VK_F21:
				return 132;
			case KeyEvent.VK_F22:
				return 133;
			case KeyEvent.VK_F23:
				return 134;
			case KeyEvent.VK_F24:
				return 135;
		}
		// Any key not listed, including VK_UNDEFINED, yields -1, which setKeyState ignores.
		return -1;
	}

	
	/**
	 * Translates a mouse button constant from java.awt.event.MouseEvent to
	 * the button's bit value (1, 2 or 4).
	 */
	private static int translateButton(MouseEvent evt)
	{
		switch (evt.getButton())
		{
			case MouseEvent.BUTTON1:
				return 0x01;
			case MouseEvent.BUTTON2:
				return 0x02;
			case MouseEvent.BUTTON3:
				return 0x04;
		}
		// Any other button, such as NOBUTTON or a fourth button, falls back to the first button's
		// bit.
		return 0x01;
	}
	
	
	/**
	 * Marks a key as down (and just pressed) or as released; -1 is ignored.
	 */
	private synchronized void setKeyState(int key, boolean state)
	{
		// Without this guard an unmapped key would index the arrays at -1 and throw.
		if (key == -1) return;

		if (state)
		{
			keyJustPressed[key] = state;
			keyDown[key] = state;
		} else // state == false
		{
			// Release leaves keyJustPressed set, so a press and release that both happen between
			// two reads still show up.
			keyDown[key] = state;
		}
	}


	//******************************************************************************************************
	// Key Events
	//******************************************************************************************************
	
	@Override
	public final void keyPressed(KeyEvent evt)
	{
		int keyCode = translateKeyCode(evt);
		setKeyState(keyCode, true);

		evt.consume();

		// Meta held without a registered meta key: register a left meta press and release
		if (evt.isMetaDown() && (!keyDown[263] && !keyDown[264]))
		{
			setKeyState(263, true);
			setKeyState(263, false);
		}

		// A meta key press clears every held key
		switch (keyCode)
		{
			// Clearing runs after the key's own setKeyState, so the meta index ends up not down
			// but still just pressed, and every key keeps its just-pressed flag.
			case 263:
			case 264:
				for (int i = 0; i < 265; i++)
					keyDown[i] = false;
				break;
		}
	}
	
	
	@Override
	public final void keyReleased(KeyEvent evt)
	{
		// Modifier releases clear both sides whatever location is reported, so a left/right
		// mismatch between press and release cannot leave one side down.
		switch (evt.getKeyCode())
		{
			case KeyEvent.VK_SHIFT:
				setKeyState(160, false);
				setKeyState(161, false);
				break;
			case KeyEvent.VK_CONTROL:
				setKeyState(162, false);
				setKeyState(163, false);
				break;
			case KeyEvent.VK_ALT:
				setKeyState(164, false);
				setKeyState(165, false);
				break;
			default:
				setKeyState(translateKeyCode(evt), false);
				break;
		}

		evt.consume();
	}
	
	
	@Override
	public final void keyTyped(KeyEvent evt)
	{
		// With meta held the key is recorded as just pressed without staying down, and nothing is
		// added to the typed text.
		if (evt.isMetaDown())
		{
			// Register the typed key as a press followed by a release
			int keyCode = translateKeyCode(evt);
			setKeyState(keyCode, true);
			setKeyState(keyCode, false);
		}
		else if (!evt.isActionKey())
		{
			synchronized (this)
			{
				char keyChar;
				// Backspace deletes the last character and does nothing on empty text; other
				// characters are kept only if not Delete (127), not CHAR_UNDEFINED and not below
				// space, which drops control characters such as Tab and Enter.
				if ((keyChar = evt.getKeyChar()) == '\b')
				{
					if(typedText.length() > 0)
						typedText.setLength(typedText.length() - 1);
				}
				else if (keyChar != KeyEvent.VK_DELETE &&
						keyChar != KeyEvent.CHAR_UNDEFINED &&
						!evt.isActionKey() &&
						keyChar >= ' ')
					typedText.append(keyChar);
			}
		}

		evt.consume();
	}

	
	//******************************************************************************************************
	// Mouse Events
	//******************************************************************************************************
	
	@Override
	public final void mousePressed(MouseEvent evt)
	{
		synchronized (this)
		{

			// A press on the unfocused component asks for focus so later key events reach this
			// handler.
			if (!hasFocus)
				component.requestFocus();

			setKeyState(translateButton(evt), true);

			mouseX = evt.getX();
			mouseY = evt.getY();

			pressX = mouseX;
			pressY = mouseY;

			changed = true;
		}
	}
	
	
	@Override
	public final void mouseReleased(MouseEvent evt)
	{
		synchronized (this)
		{
			setKeyState(translateButton(evt), false);

			releaseX = evt.getX();
			releaseY = evt.getY();

			changed = true;
		}
	}
	
	
	@Override
	public final void mouseClicked(MouseEvent evt)
	{
		int clickCount;

		// Single clicks add nothing here; mousePressed and mouseReleased have already recorded
		// them.
		if ((clickCount = evt.getClickCount()) > 1)
		{
			synchronized (this)
			{

				// Simulate key press for mouse event handling.
				int keyCode = clickCount == 2 ? 257 : 260;

				// Base index 257 for a double click and 260 for three or more, plus 0, 1 or 2 by
				// button; e.g. a triple click with button 3 gives 262, while other buttons keep
				// the base index.
				switch (evt.getButton())
				{
					case MouseEvent.BUTTON1:
						keyCode += 0;
						break;
					case MouseEvent.BUTTON2:
						keyCode += 1;
						break;
					case MouseEvent.BUTTON3:
						keyCode += 2;
						break;
				}

				// Flagged as just pressed but not down, since the click has already ended.
				keyJustPressed[keyCode] = true;
				keyDown[keyCode] = false;
				
				releaseX = evt.getX();
				releaseY = evt.getY();

				changed = true;
			}
		}
	}
	
	
	@Override
	public final void mouseEntered(MouseEvent evt)
	{
		mouseMoved(evt);
	}
	
	
	@Override
	public final void mouseExited(MouseEvent evt)
	{
		synchronized (this)
		{
			mouseMoved(evt);
			// Runs after mouseMoved under the same reentrant monitor, so the exit position is
			// stored but changed ends false.
			changed = false;
		}
	}

	
	@Override
	public final void mouseDragged(MouseEvent evt)
	{
		mouseMoved(evt);
	}

	
	@Override
	public final void mouseMoved(MouseEvent evt)
	{
		synchronized (this)
		{
			mouseX = evt.getX();
			mouseY = evt.getY();
			
			changed = true;
		}
	}
	
	
	@Override
	public final void mouseWheelMoved(MouseWheelEvent evt)
	{
		synchronized (this)
		{
			wheelX = evt.getX();
			wheelY = evt.getY();
			int delta = evt.getWheelRotation();
			// Only the sign counts: a rotation of 3 adds 1, -2 adds -1 and 0 adds nothing.
			wheelDelta += delta < 0 ? -1 : delta > 0 ? 1 : 0;

			changed = true;
		}
	}

	//******************************************************************************************************
	// Focus Events
	//******************************************************************************************************
	
	@Override
	public final void focusGained(FocusEvent evt)
	{
		synchronized (this)
		{
			hasFocus = true;
		}
	}

	
	@Override
	public final void focusLost(FocusEvent evt)
	{
		synchronized (this) {
			hasFocus = false;
			// Key releases that happen after focus leaves go to another component, so clearing
			// here keeps keys from staying down.
			reset();
		}
	}


}
