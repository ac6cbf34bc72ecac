package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link Block} made of a chain of child blocks, each placed where the
 * previous one ends.
 */
public final class LayerStack extends Block {

	/**
	 * Every element must be a Block, or the casts throughout this class fail.
	 */
	public final List layers;
	private EmptyBlock defaultLayer;

	public LayerStack() {
		this.layers = new ArrayList();
		this.defaultLayer = null;
	}

	/**
	 * Used by copy. The children are chained onto one another straight away.
	 */
	private LayerStack(List newLayers) {
		this();
		layers.addAll(newLayers);
		layout();
	}

	/**
	 * Get individual layer in the layer stack.
	 * @param index of the requested layer.
	 * @return the Block object at the specified position of the stack.
	 */
	public final Block getLayer(int index) {
		return (Block) layers.get(index);
	}

	/**
	 * Returns the number of Block objects in the stack.
	 * @return the number of Block objects in the stack.
	 */
	public final int getLayerCount() { return layers.size(); } 

	public void layout() {
		/*
		 * Each layer starts where the previous one ends, beginning
		 * at this stack's own origin.
		 */
		Position end = origin;
		for(int i=0 ; i < layers.size() ; i++) {
			Block current;
			(current = (Block) layers.get(i)).setOrigin(end);
			end = current.getEnd();
		}
	}

	final void refresh() {
		layout();
	}

	final Position getEnd()
	{
		return lastLayerOrDefault().getEnd();
	}

	/**
	 * An empty stack borrows a lazily created EmptyBlock placed at the stack's origin. This lets
	 * getEnd, getX, getY and isFinished work with no layers.
	 */
	private Block lastLayerOrDefault()
	{
		if(layers.size() == 0) {
			if(defaultLayer == null)
				defaultLayer = new EmptyBlock();
			defaultLayer.setOrigin(this.origin);
			return defaultLayer;
		} else {
			return (Block) layers.get(layers.size() - 1);
		}
	}

	/**
	 * The sum of the widths of all layers.
	 */
	public final int getWidth() {
		layout();
		int width = 0;

		for(int i=0 ; i < layers.size() ; i++) {
			width += ((Block) layers.get(i)).getWidth();
		}

		return width;
	}

	/**
	 * @see #getWidth
	 */
	public final int getHeight() {
		layout();
		int height = 0;
		for(int i=0 ; i < layers.size() ; i++) {
			height += ((Block) layers.get(i)).getHeight();
		}
		return height;
	}

	/**
	 * The x-position of the last element in the stack.
	 */
	public final int getX() {
		layout();
		return lastLayerOrDefault().getX();
	}

	/**
	 * The y-position of the last element in the stack.
	 */
	public final int getY() {
		layout();
		return lastLayerOrDefault().getY();
	}

	/**
	 * Whether the last layer is finished; the other layers are not checked.
	 */
	public final boolean isFinished() {
		layout();
		return lastLayerOrDefault().isFinished();
	}

	public final void applyAlpha(int alpha) {
		for(int i = 0 ; i < layers.size() ; i++)
			((Block) layers.get(i)).applyAlpha(alpha);
	}
	
	
	/**
	 * Stops at the first dirty child. The stack's own dirty flag is not consulted.
	 */
	final boolean needsRedraw() {
		for(int i = 0 ; i < layers.size() ; i++) {
			if(((Block) layers.get(i)).isDirty()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * start and end are compared to the current span by reference, not by value.
	 */
	protected final void placeBetween(Position start, Position end) {
		
		// Special cases: no layers, or placing the stack exactly
		// over its current span.
		if(layers.size() == 0 || (
				start == origin && end == lastLayerOrDefault().getEnd())) {
			
			if(layers.size() == 0) {
				lastLayerOrDefault().placeBetween(start, end);
				return;
			} else {
				// Once the stack or any layer is dirty, every following layer is marked dirty too,
				// since its origin depends on the layers before it.
				boolean redraw = this.dirty;
				Position current = start;
				for(int i=0 ; i < layers.size() ; i++) {
					Block  layer;
					if(redraw) ((Block) layers.get(i)).markDirty();
					layer = (Block) layers.get(i);
					layer.setOrigin(current);
					if(!redraw && layer.isDirty()) {
						redraw = true;
					}
					current = layer.computeEnd();
				}
				return;
			}
		}
		
		// Place each layer between its start and the next one's start,
		// then restore its previous origin.
		for(int i=0 ; i < layers.size() ; i++) {
			Block layer;
			// Each layer is moved to start only to measure where it would end. That end becomes
			// the next layer's start, and the last layer ends at end.
			Position base = (layer = (Block) layers.get(i)).origin;
			
			layer.setOrigin(start);
			
			
			Position nextStart;
			if( i == layers.size()-1) {
				nextStart = end;
			} else {
				nextStart = new Position(
						layer.getX(),layer.getY(), 
						layer.isFinished());
			}
			
			layer.placeBetween(start, nextStart);
			// The saved origin is restored, so placement leaves the stack's own layout unchanged.
			layer.setOrigin(base);
			
			start = nextStart;
		}
	}
	
	/**
	 * Deep copy: each child is copied and the new stack re-lays them out.
	 */
	public final Block copy() {
		List newChain = new ArrayList(layers.size());
		
		for(int i = 0 ; i < layers.size() ; i++) {
			newChain.add(
					((Block) layers.get(i)).copy());
		}
		
		return new LayerStack(newChain);
	}
}
