package unnamed;

/**
 * Ends a lost year: plays the lose sound and opens the result scene with the score board, the
 * score and the year reached.
 */
public final class Callback extends TimedTask {
    private final GameScreen screen;

    public Callback(GameScreen screen, int time) {
        super(time);
        this.screen = screen;
    }

    public final void run() {
        GameScreen.getLoseSound(screen).play();
        Game.switchTo(new ResultScreen(GameScreen.getScoreBoard(screen),
                GameScreen.getScoreCounter(screen), GameScreen.getYearCounter(screen)));
    }
}
