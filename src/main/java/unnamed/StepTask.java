/*
 * A timed task that steps its actor through its layer, or calls step on the actor directly when
 * the layer is null.
 */
package unnamed;

public final class StepTask extends TimedTask
{
	private final Layer layer;
	private final Actor actor;

	public StepTask(Layer layer, Actor actor, int time)
	{
		super(time);
		this.layer = layer;
		this.actor = actor;
	}

	public final void run()
	{
		if(this.layer == null)
		{
			this.actor.step();
			return;
		}
		this.layer.step(this.actor);
	}
}
