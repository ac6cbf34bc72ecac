package unnamed;

public final class PlaySound extends TimedTask
{
    private Sound target;
    
    public PlaySound(Sound target, int m)
    {
        super(m);
        this.target = target;
    }
    
    public final void run()
    {
        target.play();
    }
}
