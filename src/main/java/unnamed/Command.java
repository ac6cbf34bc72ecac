package unnamed;

public abstract class Command
{
    public Command(Mover mover, Mover castle) {}
    
    /**
     * Determines whether this command can be executed.
     * @return {@code true} if the command can be executed
     */
    public abstract boolean isEnabled();
    
    /**
     * Executes the command.
     */
    public abstract void execute();
}
