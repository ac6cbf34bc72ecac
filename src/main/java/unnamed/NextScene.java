package unnamed;

/**
 * The scene after game over: the result is stored in the local table and sent to the score
 * server, and both tables are shown over the background. A click starts a new game.
 */
final class NextScene extends BaseScene {
    private final Actor background;
    private final Counter score;
    private final Counter rating;

    NextScene(Actor background, Counter score, Counter rating) {
        this.background = background;
        this.score = score;
        this.rating = rating;
    }

    public final void onEnter() {
        super.onEnter();
        add(Transitions.start());
        add(background);

        FileHeader entry = new FileHeader(HighScores.getPlayerName(), score.get(), rating.get(), System.currentTimeMillis());
        entry.encode();
        WebRequest request = HighScores.buildSubmitRequest(entry, true);
        if (request != null) HighScores.handleResponse(request.send());

        Font font = Font.load("/ui2.font.png");
        showTable(font, "Local", HighScores.getScores(), 40);
        showTable(font, "Global", HighScores.getGlobalScores(), 300);
    }

    private void showTable(Font font, String title, ScoreTable table, int x) {
        add(new Text(font, title, x, 170));
        for (int i = 0; i < table.entries.size() && i < ScoreTable.MAX_ENTRIES; i++) {
            FileHeader e = (FileHeader) table.entries.get(i);
            add(new Text(font, StringUtil.format("%d. %s %,d", new Object[] {
                    new Integer(i + 1), e.name, new Integer(e.score) }), x, 195 + 20 * i));
        }
    }

    public final void update(int elapsed) {
        super.update(elapsed);
        if (Input.wasPressed(1)) Game.switchTo(new GameScreen());
    }
}
