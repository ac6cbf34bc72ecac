/*
 * Timed task whose run plays the target sound; the time argument is passed unchanged to TimedTask.
 */
package unnamed;

public final class PlaySound extends TimedTask
{
    private Sound target;
    
    public PlaySound(Sound target, int time)
    {
        super(time);
        this.target = target;
    }
    
    public final void run()
    {
        target.play();
    }
}
