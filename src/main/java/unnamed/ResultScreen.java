package unnamed;

/**
 * Scene shown when the goal was not met: a "GAME OVER" title, a message
 * chosen by the rating and an okay button.
 */
final public class ResultScreen extends BaseScene {

    /**
     * Kept in a field so update can poll it every frame.
     */
    private WaterDrop okButton;
    private Actor background;
    private Layer gameOverPanel;
    private Layer messagePanel;
    private Counter scoreCounter;
    private Counter rating;
    
    public ResultScreen(Actor background, Counter scoreCounter, Counter rating) {
        this.background = background;
        this.scoreCounter = scoreCounter;
        this.rating = rating;
    }

    /**
     * Builds the screen components.
     */
    public final void onEnter() {
        super.onEnter();
        
        final Font rpgFont = Font.load("/ui2.font.png");

        // Add transition and background
        add(Transitions.start());
        add(background);
        
        // Animate the background's position.
        background.posY
        .play(new MoveTo(
                background.posY.toFixed(), 
                FixedMath.toFixed(80), 
                600, Ease.SLIDE));
        
        // "You did not meet your goal" text.
        gameOverPanel = new Layer();
        final String targetText = "You did not meet your goal.";
        Text ntmText = new Text(rpgFont, targetText, 0, 5);
        ntmText.setAlign(12);

        final Font messageFont = Font.load("/message2.font.png");
        Text gameOverText = new Text(messageFont, "GAME OVER", 0, 30);
        gameOverText.setAlign(12);
        
        gameOverPanel.add(ntmText);
        gameOverPanel.add(gameOverText);
        gameOverPanel.setPosition(275, 20);
        gameOverPanel.alpha.set(0);
        gameOverPanel.alpha.animate(0, 0xff, 500, Ease.STANDARD, 500);
        add((Actor) gameOverPanel);

        // Okay button.
        okButton = new WaterDrop(Image.load("/ui/button-okay.png").tile(3), 275, 330);
        okButton.setAlign(12);
        okButton.setHotkeys(new int[] { 32, 13 });
        add(
                Transitions.showButton(getRoot(), okButton, 1700));
        
        // Score dependent message.
        String onGameOverString = "";
        // Ratings up to 4 pick the first message, 5 to 7 the second, 8 to 10 the third, and 11 or
        // more the last. Negative ratings fall into the first bucket.
        int score = rating.get();
        if (score <= 4) {
            onGameOverString = Messages.results[0];
        } else if (score <= 7) {
            onGameOverString = Messages.results[1];
        } else if (score <= 10) {
            onGameOverString = Messages.results[2];
        } else {  // if score >= 11
            onGameOverString = Messages.results[3];
        }

        // Type out the message line by line.
        messagePanel = new Layer();
        // Typing of the first line starts after this many milliseconds. Each later line starts
        // when the one before it has finished.
        int delay = 1250;
        int y = 165;

        String[] lines = StringUtil.wrap(onGameOverString, rpgFont, 412);
        for(int i = 0; i < lines.length; i++){
            Text bodyText = new Text(rpgFont, lines[i], 78, 0 + y);
            // Binding formats the line again with the score as its argument. visibleText is only
            // final after this call, so its length has to be read afterwards.
            bodyText.bind(new Counter(score));
            int length = bodyText.visibleText.length();
            // Formatting leaves typeCounter at the full length, so it must be reset to 0 here or
            // the line would appear at once.
            bodyText.typeCounter.set(0);
            // Lines type at 40 ms per character. A 30-character line takes 1200 ms, and the same
            // 1200 ms is added to the next line's start delay.
            bodyText.typeCounter.animate(length, 40*length, Ease.STANDARD, delay);
            messagePanel.add(bodyText); 
            // Lines sit 20 pixels apart, starting at y 165.
            y += 20;
            delay += 40*length;
        }
        
        add((Actor) messagePanel);
    }

    /**
     * The per-frame update method for this scene; leaves the screen
     * once the okay button was activated.
     */
    public final void update(int delta) {
        super.update(delta);
        
        // The button is disabled before the exit steps run. The scene switch waits 500 ms, the
        // same length as both panel fades.
        if (okButton.wasActivated()) {
            okButton.enabled.setActive(false);
            add(Transitions.hideButton(getRoot(), okButton, 0));
            Transitions.finish();
            messagePanel.alpha.animate(0, 500, Ease.FADE_OUT, 0);
            gameOverPanel.alpha.animate(0, 500, Ease.FADE_OUT, 0);
            // The background, score and rating are handed on unchanged to the next scene.
            add(new DelayedSwitch(new NextScene(background, scoreCounter, rating), 500));
        }
    }
}
