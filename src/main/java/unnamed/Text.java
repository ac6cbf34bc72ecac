/*
 * Draws a formatted string with a typewriter effect, where typeCounter limits how many characters
 * are measured and drawn. The text is a pattern that is passed with the bound values to
 * StringUtil.format. bind subscribes a weak listener to each bound event source, so changes
 * reformat the text without the sources holding the Text alive. Each reformat resets typeCounter
 * to the full length, measures the width with the font and reapplies the size through layoutAlign.
 */
package unnamed;

/**
 * Actor that displays text on the screen.
 */
public final class Text extends Actor {
    /**
     * Number of visible characters; any value below the text length shows only a prefix, and
     * handleEvent redraws and resizes on each change.
     */
    public final Counter typeCounter = new Counter(this);
    private String text;
    public  String visibleText;
    private Object[] bindings;
    /**
     * Created on the first bind and reused, so unsubscribing the old bindings removes the same
     * object that was subscribed.
     */
    private WeakSubscriber listener;
    private int textWidth;
    private Font font;
    private boolean fixedWidth;
    private boolean fixedHeight;

    /**
     * Create a new Text display.
     */
    public Text(Font font, String text, int x, int y) {
        this(font, text, x, y, -1, -1);
    }

    private Text(Font font, String text, int x, int y, int width, int height) {
        super(x, y, -1, -1);
        this.font = font == null ? Font.getDefault():font;
        this.fixedWidth = true;
        this.fixedHeight = true;
        this.text = text;
        this.updateText();
    }
    
    public final void handleEvent(EventSource event) {
        super.handleEvent(event);
        if(event == typeCounter) {
            invalidate(true);
        }
        // Resizes on typing or on changes to a size that is not fixed; otherwise a matching bound
        // source reformats the text, and the first match ends the scan.
        if(event == typeCounter ||
                event == width && !fixedWidth || 
                event == height && !fixedHeight) {
                layoutAlign();
            } else if(bindings != null) {
            for(int i = 0; i < bindings.length; ++i) {
                if(event == bindings[i]) {
                    this.updateText();
                    return;
                }
            }
        }

    }

    protected final int getWidth() {
        int shownWidth = textWidth;
        // While typing, only the shown prefix is measured, so aligned text grows as characters
        // appear; the result is fixed-point.
        if(typeCounter.get() < visibleText.length()) {
            shownWidth = font.substringWidth(visibleText, 0, typeCounter.get());
        }
        return FixedMath.toFixed(shownWidth);
    }

    protected final int getHeight() {
        return FixedMath.toFixed(font.getHeight());
    }

    public final void setAlpha(int alpha) {
        super.setAlpha(alpha);
        typeCounter.setAlpha(alpha);
        (font.getImage()).setAlpha(alpha);
    }

    /**
     * Sizes the fixed dimensions to the text, keeping the aspect ratio
     * when only one of them is fixed.
     */
    private void layoutAlign()
    {
        if(this.fixedWidth) {
            this.invalidate(true);
            if(this.fixedHeight) {
                this.width.setValue(this.getWidth());
            } else {
                // Width keeps the aspect ratio: text width times the current height divided by the
                // font height.
                this.width.setValue(FixedMath.lerp(this.getWidth(), this.height.toFixed(), this.getHeight()));
            }
        }
        if(this.fixedHeight) {
            this.invalidate(true);
            if(this.fixedWidth) {
                this.height.setValue(this.getHeight());
            } else {
                this.height.setValue(FixedMath.lerp(this.getHeight(), this.width.toFixed(), this.getWidth()));
            }
        }
    }
    

    
    public final void bind(Object delegate) {
        if(this.bindings != null && this.listener != null) {
            for(int i = 0; i < this.bindings.length; ++i) {
                if(this.bindings[i] instanceof EventSource) {
                    ((EventSource)this.bindings[i]).unsubscribe(this.listener);
                }
            }
        }

        this.bindings = Settings.toArgs(new Object[] {delegate});
        if(this.bindings != null) {
            if(this.listener == null) {
                this.listener = new WeakSubscriber(this);
            }
            
            for(int i = 0; i < this.bindings.length; ++i) {
                if(this.bindings[i] instanceof EventSource) {
                	EventSource event;
                    // The subscriber field holds no acceptor, one acceptor or a SubscriberList, so
                    // it is turned into an array before dead weak subscribers are dropped.
                    Acceptor[] subscribers = (event = (EventSource)this.bindings[i]).subscriber == null ?
                            new Acceptor[0]: (event.subscriber instanceof SubscriberList ? 
                            ((SubscriberList)event.subscriber).toArray(): new Acceptor[]{event.subscriber});
                    // Drop subscribers whose targets were already collected.
                    for(int j = 0; j < subscribers.length; ++j) {
                        if(subscribers[j] instanceof WeakSubscriber && ((WeakSubscriber)subscribers[j]).get() == null) {
                            event.unsubscribe(subscribers[j]);
                        }
                    }

                    event.subscribe(this.listener);
                }
            }
        }

        // Reformats with the new values and resets typeCounter, so a caller that wants the text
        // typed out must set typeCounter after bind.
        this.updateText();
    }

    /**
     * Update the interpolation of the text with the most recently bound values.
     */
    private void updateText() {
        this.visibleText = StringUtil.format(this.text, this.bindings);
        if(this.visibleText == null) {
            // A null format result shows as the literal "null", so the width and length calls
            // below and in draw always have a string.
            this.visibleText = "null";
        }

        this.textWidth = this.font.stringWidth(this.visibleText);
        this.typeCounter.set(this.visibleText.length());
        this.invalidate(true);
        this.layoutAlign();
    }

    protected final void draw(Painter g) {
        String s = this.visibleText;
        // Only the first typeCounter characters are drawn while typing.
        if(this.typeCounter.get() < this.visibleText.length()) {
            s = this.visibleText.substring(0, this.typeCounter.get());
        }
        g.font = this.font;
        
        g.drawString(s);
    }
}
