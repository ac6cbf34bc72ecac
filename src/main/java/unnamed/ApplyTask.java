/*
 * A timed task that, when run, hands its actor to its layer's apply method.
 */
package unnamed;

public final class ApplyTask extends TimedTask
{
	private final Layer layer;
	private final Actor actor;

	public ApplyTask(Layer layer, Actor actor, int time)
	{
		super(time);
		this.layer = layer;
		this.actor = actor;
	}

	public final void run()
	{
		this.layer.apply(this.actor);
	}
}
