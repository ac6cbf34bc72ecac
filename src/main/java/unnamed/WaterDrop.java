package unnamed;

/**
* Multi-purpose button.
*/
public final class WaterDrop extends Sprite
{
	private final Image[] images;
	private final boolean checkable;
	private int[] hotkeys;
	private int state;
	public boolean checked;
	private boolean activated;
	private Layer activationMark;
	
	/**
	* Constructs a regular button with the specified button images.
	* At least three states are required: up, hovered and down.
	* 
	* @param buttonImages images for all button states
	* @param x the x position
	* @param y the y position
	*/
	public WaterDrop(Image[] buttonImages, int x, int y)
	{
		this(buttonImages, x, y, false);
	}
	
	/**
	* Constructs a button with the specified button images.
	* @param buttonImages images for all button states
	* @param x the x position
	* @param y the y position
	* @param checkable whether a checked state is available
	*/
	public WaterDrop(Image[] buttonImages, int x, int y, boolean checkable)
	{
		super(buttonImages[0], x, y);
		this.checkable = checkable;
		
		int length = checkable ? 6 : 3;
		if (buttonImages.length < length) throw new IllegalArgumentException(
			"Not enough button images.");
		
		images = new Image[buttonImages.length];
		System.arraycopy(buttonImages, 0, images, 0, buttonImages.length);
		
		this.setMode(2);
	}
	
	/**
	* Binds the <code>ENTER</code> key to the button,
	* replacing the previous hotkeys.
	* @param mnemonicMask a mnemonic mask (currently ignored)
	*/
	public final void bindEnterKey(int mnemonicMask)
	{
		this.setHotkeys(new int[] {13});
	}
	
	/**
	* Changes the hotkeys for this button.
	* 
	* @param hotkeys the key codes that activate the button
	*/
	public final void setHotkeys(int[] hotkeys)
	{
		this.hotkeys = Settings.copyOf(hotkeys);
	}
	
	/**
	* Checks or unchecks a checkable button.
	* 
	* @param checked the new checked state
	*/
	public final void setChecked(boolean checked)
	{
		if (this.checked != checked)
		{
			this.checked = checked;
			applyState(state);
			invalidate(true);
		}
	}
	// states: 0 idle, 1 hovered, 2 pressed, 3 pressed with the pointer outside
	private void applyState(int state)
	{
		this.state = state;
		
		state = isActive() && state != 3 ? state : 0;
		if (checkable && checked) state += 3;
		if (images != null) setImage(images[state]);
	}
	
	public final void onInput(int input)
	{
		super.onInput(input);
		
		boolean invalidate = false;
		for (int i = 0; i < images.length; ++i) invalidate |= images[i].animate(input);
		if (invalidate) invalidate(true);
		
		this.activated = false;
		
		if (isActive())
		{
			if (hotkeys != null)
			{
				if (Input.anyPressed(hotkeys))
				{
					applyState(2);
					activationMark = getLayer();
					return;
				}
				
				boolean pressed = false;
				if (hotkeys != null) for (int i = 0; i < hotkeys.length; ++i)
					if (Input.isDown(hotkeys[i]))
					{
						pressed = true;
						break;
					}
				if (pressed && state == 2)
				{
					activationMark = getLayer();
					return;
				}
				
				boolean released = false;
				if (hotkeys != null) for (int i = 0; i < hotkeys.length; ++i)
				{
					if (Input.wasReleased(hotkeys[i])) released = true;
					else if (Input.isDown(hotkeys[i]))
					{
						released = false;
						break;
					}
				}
				if (released && state == 2)
				{
					if (checkable) checked = !checked;
					applyState(0);
					this.activated = true;
					return;
				}
			}
			
			if (state == 2)
			{
				if (isReleasedOver())
				{
					if (checkable) checked = !checked;
					applyState(1);
					this.activated = true;
				}
				else if (!isMouseOver()) applyState(3);
			}
			else if (state == 3)
			{
				if (isMouseOver()) applyState(2);
				else if (!Input.isDown(1)) applyState(0);
			}
			else if (state == 1)
			{
				if (isUpHovered()) applyState(2);
				else if (!isDownHovered()) applyState(0);
			}
			else if (isUpHovered()) applyState(2);
			else if (isDownHovered()) applyState(1);
		}
		else
		{
			if (state != 0) applyState(0);
		}
		
		if (state == 2) activationMark = getLayer();
	}
	
	/**
	* Tells whether the button was just activated.
	* 
	* @return {@code true} if the button was activated by the last input
	*/
	public final boolean wasActivated()
	{
		return activated && getLayer() == activationMark;
	}
	
	private boolean isUpHovered()
	{
		return Input.isMouseInside() && Input.wasPressed(1)
			&& contains(Input.pressX(), Input.pressY());
	}
	private boolean isDownHovered()
	{
		return Input.isMouseInside() && !Input.isDown(1) && contains(Input.mouseX(), Input.mouseY());
	}
	
	/**
	* Creates and returns a button with the default text button images,
	* and the given label.
	* 
	* @param label the button text
	* @param x the x position
	* @param y the y position
	* @return the new button
	*/
	public static WaterDrop createTextButton(String label, int x, int y)
	{
		return createTextButton(Font.getDefault().withColor(0xffffff), label, x, y);
	}
	private static WaterDrop createTextButton(Font font, String label,
	int x, int y)
	{
		if (font == null) font = Font.getDefault();
		
		int labelWidth = font.stringWidth(label),
			labelHeight = font.getHeight();
		int width = Math.max(72, labelWidth + 24),
			height = labelHeight + 12;
		int centerX = width / 2,
			centerY = height / 2;
		
		double anchorX = 0.5, anchorY = 0.5;
		int textX = (int)(centerX - anchorX * labelWidth),
			textY = (int)(centerY - anchorY * labelHeight);
		
		Image[] textImages = null;
		if (textImages == null)
		{
			font = font.withColor(0xffffff);
			
			textImages = new Image[3];
			width = Math.max(72, labelWidth + 24);
			height = labelHeight + 12;
			
			for (int s = 0; s < textImages.length; ++s)
			{
				int paintWidth = width;
				int paintHeight = height;
				
				paintWidth <<= 1;
				paintHeight <<= 1;
				
				Tinter tinter1, tinter2;
				Image image = new Image(
					paintWidth, paintHeight, false);
				Painter painter = image.createPainter();
				
				tinter1 = new Tinter();
				tinter2 = new Tinter();
				if (s == 0 || s == 1)
				{
					tinter1.setGradient(0xff626365, 0xff484848, paintHeight / 2);
					tinter2.setGradient(0xff030303, 0xff2e2e2e, paintHeight / 2);
				}
				else if (s == 2)
				{
					tinter1.setGradient(0xff2e2e2e, 0xff484848, paintHeight / 2);
					tinter2.setGradient(0xff030303, 0xff2e2e2e, paintHeight / 2);
				}
				else if (s == 3 || s == 4)
				{
					tinter1.setGradient(0xff3d4a8a, 0xff3d4a8a, paintHeight / 2);
					tinter2.setGradient(0xff11194f, 0xff3d4a8a, paintHeight / 2);
				}
				else
				{
					tinter1.setGradient(0xff273271, 0xff3d4a8a, paintHeight / 2);
					tinter2.setGradient(0xff11194f, 0xff3d4a8a, paintHeight / 2);
				}
				
				for (int y2 = 0; y2 < paintHeight / 2; ++y2)
				{
					int w2 = Math.min(paintWidth, paintWidth + ((y2 - 3) << 1));
					int x2 = (paintWidth - w2) / 2;
					
					tinter1.step(1);
					painter.setColor(tinter1.getColor());
					painter.fillRect(x2, y2, w2, 1);
					
					tinter2.step(1);
					painter.setColor(tinter2.getColor());
					painter.fillRect(x2, paintHeight -  1 - y2, w2, 1);
				}
				
				textImages[s] = image.scaled().optimized();
			}
		}
		
		Rect labelBounds = new Rect(textX, textY, labelWidth + 1, labelHeight + 1),
			
			bounds = new Rect(0, 0, textImages[0].getWidth(), textImages[0].getHeight()),
			fullBounds = new Rect(bounds);
		fullBounds.union(labelBounds);
		
		boolean can_be_overlapped = fullBounds.equals(bounds);
		
		Image[] allImages = new Image[textImages.length];
		for (int i = 0; i < allImages.length; ++i)
		{
			int offsetX, offsetY;
			
			offsetX = offsetY = 0;
			if (i % 3 == 2)
			{
				offsetX = 1;
				offsetY = 1;
			}
			
			allImages[i] =
				new Image(fullBounds.width, fullBounds.height, false);
			Painter painter = allImages[i].createPainter();
			painter.font = font;
			
			painter.drawImage(textImages[i], -fullBounds.x, -fullBounds.y);
			
			int labelX = textX - fullBounds.x + offsetX;
			int labelY = textY - fullBounds.y + offsetY;
			
			if (label != null
			&& label.length() != 0 && painter.alpha != 0)
			{
				painter.save();
				painter.transform.translate(
					FixedMath.toFixed(labelX), FixedMath.toFixed(labelY));
				painter.drawString(label);
				painter.restore();
			}
		}
		
		WaterDrop button = new WaterDrop(allImages, x, y);
		button.overlappable = can_be_overlapped;
		return button;
	}
}
