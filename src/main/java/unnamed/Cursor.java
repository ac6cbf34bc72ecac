package unnamed;

/**
 * A run of count repetitions, each size units long and followed by gap, starting at base; a count
 * of -1 repeats without end. Subclasses get the offset into the current repetition through apply.
 */
public abstract class Cursor
{
	private final Ease mapper;
	private final int base;
	public int size;
	private int count;
	private int gap;
	int position;

	public Cursor(int size, Ease mapper, int base)
	{
		this.size = size;
		this.mapper = mapper;
		this.base = base;
		this.setCount(1, 0);
	}

	public final void setCount(int count, int spacing)
	{
		// A zero-size cursor always has a count of 1.
		if(this.size == 0 && count != 1)
			this.count = 1;
		else
		{
			this.count = count;
			this.gap = spacing;
		}
	}

	public final int end()
	{
		if(this.count == -1)
			return -1;
		else
			return this.base + this.size * this.count + this.gap * (this.count - 1);
	}

	// Offset into the current repetition; past the last one it is counted on from where the last one began.
	private final int phase(int position)
	{
		int offset;
		if((offset = position - this.base) > 0 && this.count != 1)
		{
			if(this.count != -1)
			{
				int span = this.end() - this.base;
				if(offset >= span)
					return offset - (span - this.size);
			}

			// For base 0, size 5 and gap 0, position 12 gives offset 2.
			offset %= this.size + this.gap;
		}

		return offset;
	}

	final int segmentOf(int position)
	{
		int offset;
		if((offset = position - this.base) < 0)
			return -1;

		// Guards the division when a repetition has no length.
		if(this.size + this.gap <= 0)
			return 0;

		int segment = offset / (this.size + this.gap);
		if(this.count == -1)
			return segment;

		// Past the last repetition the index stays at count - 1.
		return Math.min(this.count - 1, segment);
	}

	private int currentState()
	{
		return this.stateOf(this.position);
	}

	// 0 before the start, 1 inside a repetition, 2 after it
	final int stateOf(int position)
	{
		int offset;
		if((offset = this.phase(position)) < 0)
			return 0;

		if(offset < this.size)
			return 1;
		else
			return 2;
	}

	public final boolean atEnd()
	{
		if(this.count == -1)
			return false;
		else if(this.position >= this.end())
			return true;
		else
			return false;
	}

	public final void seekEnd()
	{
		// An endless cursor first takes as count the whole repetitions already passed: position 12
		// with size 5 gives count 2 and end 10.
		if(this.count == -1)
		{
			int segments = 0;
			int offset;
			if((offset = this.position - this.base) >= 0)
				segments = offset / (this.size + this.gap);

			this.count = segments;
		}

		// Where the new count already puts the position past the end, seek sees no change of
		// state and applies nothing; the end is applied all the same.
		if(!this.seek(this.end()))
			this.apply(this.size);
	}

	public final boolean advance(int delta)
	{
		return this.advance(delta, false);
	}

	public boolean advance(int delta, boolean force)
	{
		int target = this.position + delta;
		int from = this.segmentOf(this.position);
		int to = this.segmentOf(target);
		// Moving forward into another repetition seeks each repetition start on the way, so none
		// is skipped; where seek applies nothing, apply(size) runs instead.
		if(from != to && delta > 0)
		{
			// pass through the start of every segment on the way
			for(int segment = from; segment < to; segment++)
			{
				int next = segment + 1;
				if(!this.seek(next < 0 ? 0 : this.base + next * (this.size + this.gap)))
					this.apply(this.size);
			}

			// The last start may already equal target.
			if(this.position != target)
				this.seek(target);

			return true;
		}

		if(force)
		{
			// force makes apply run even when seek would apply nothing.
			if(!this.seek(target))
				this.apply(this.size);

			return true;
		}

		return this.seek(target);
	}

	public final boolean seek(int position)
	{
		// A position of zero or less counts as state 0, whatever base is.
		int previous = this.position <= 0 ? 0 : this.currentState();
		this.position = position;
		int state;
		if((state = this.currentState()) == 1)
		{
			int offset = this.phase(this.position);
			if(this.mapper != null)
				offset = this.mapper.map(offset, this.size);

			this.apply(offset);
			return true;
		}

		// Outside a repetition, apply runs only on entering state 2 or on dropping from 1 to 0,
		// and then always with size.
		if(state == 2 && previous != 2 || state == 0 && previous == 1)
		{
			this.apply(this.size);
			return true;
		}

		return false;
	}

	/**
	 * Receives the offset into the repetition, after the mapper if one is set, or size on leaving
	 * one.
	 */
	protected abstract void apply(int offset);
}
