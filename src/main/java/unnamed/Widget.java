package unnamed;

/**
 * Base widget class with optional lifecycle hooks, an alpha setter and
 * a draw method.
 */
public abstract class Widget {
    
    /**
     * Lifecycle hooks do nothing by default. Subclasses override only the ones they need.
     */
    public void onEnter() { }
    
    public void onExit() { }
    
    public void onPause() { }
    
    public void onResume() { }

    public void onHide() { }
    
    /**
     * Set the alpha of the widget.
     */
    public abstract void setAlpha(int alpha);
    
    /**
     * Draw the widget.
     */
    public abstract void draw(Painter canvas);
}
