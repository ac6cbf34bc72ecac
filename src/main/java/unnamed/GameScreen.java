/*
 * Runs the play screen of a tile-matching game, where tiles ride along a gutter path into a row of
 * slots. The player picks a slot, which reverses the tiles up to it, and the groups that the
 * SlotModel reports as matches are cleared for points toward a goal. A skull also creeps along the
 * gutter and eats tiles. onEnter loads assets and builds the persistent layers once, then calls
 * loadLevel, which rebuilds all per-level state. After that, update drives play from three
 * countdowns: animTimer gates input and match checks, bannerTimer holds back highlight changes,
 * and dropTimer paces the skull. Sequence objects added to the scene carry every animation.
 */
package unnamed;

import java.util.Vector;

public final class GameScreen extends BaseScene implements SceneListener {
    /**
     * TILE_SIZE is used for levels 7 and up, where the model is built with more slots;
     * TILE_SIZE_SMALL is used for levels 1 to 6.
     */
    private static final int TILE_SIZE = 51, TILE_SIZE_SMALL = 64;
    /**
     * Y coordinate of the slot row, shared by tiles, highlights, bars and the end of barCurve.
     */
    private static final int SLOT_COORD = 175;

    /**
     * Number of bling sounds loaded (bling1 to bling3); the combo count picks one, capped at the
     * last.
     */
    private static final int BLINGS = 3;

    // the gutters' centre lines, from where the skull starts to the top, in gutter image pixels
    static final String[] GUTTER_PATHS = {
        "M 60 110 L 470 110 C 515 110 530 95 530 55 L 530 0",
        "M 25 120 L 470 120 C 515 120 530 100 530 60 L 530 0",
        "M 20 30 L 20 125 L 470 125 C 515 125 530 105 530 60 L 530 0",
        "M 110 25 C 15 25 15 130 110 130 L 470 130 C 515 130 530 105 530 60 L 530 0",
    };

    /**
     * Zero-based index of the first level; loadLevel compares levelId - 1 against it to decide on
     * the scoreboard slide-in and the first-level reset.
     */
    private static final int level0 = 0; // first level
    /**
     * All five tables are indexed by the zero-based level (levelId - 1). Levels past the end reuse
     * the last entries, except the offset, which keeps growing.
     */
    private static final int[] levelTileCounts = {  35,  40,  50,  60,  70,  80,  90, 100, 110, 120, 135, 150, 165 };
    private static final int[] levelOffsets =  {  -5,  -5,  -5,   3,   5,   8,  12,  17,  23,  30,  37,  43,  48 };
    private static final int[] levelTicks =    {  15,  15,  15,  16,  17,  18,  19,  20,  21,  22,  24,  26, 28 };
    /**
     * Entry 0 of both delay tables is never read, because skullStepDelay returns -1 for level 0
     * before indexing.
     */
    private static final int[] fullGutterDelays =  {  -1, 2000, 1800, 1600, 1450, 1300, 1250, 1200, 1150, 1100, 1050, 1000, 950 };
    private static final int[] emptyGutterDelays = {  -1, 1200, 1000,  640,  620,  600,  580,  560,  540,  520,  500,  480, 460 };

    private Font messageFont, scoreFont, uiFont;
    private Image[][] tileImages;
    private Image[] glowImages;
    private Image[] waterImages;
    private Image[] gutterImages;
    private Image barImage, barFullImage;
    private Image skullTopImage, skullJawImage;
    private Sound[] blingSounds;
    private Sound chompSound, winSound, loseSound, thumpSound, waterSound, startSound;

    private Layer tileLayer = new Layer(); // holds all tiles
    private Layer rootLayer = new Layer(); // holds the year text, score board, bars and skull
    private Layer hudLayer = new Layer(); // holds stuff on top of tiles (score and year messages)
    private Layer pauseLayer = new Layer();
    /**
     * scoreBoard is created in onEnter; slotLayer holds one invisible hit area per column, used
     * for hover and click.
     */
    private Layer scoreBoard, slotLayer = new Layer();
    private Sprite[] slotSprites; // glow highlights over the selected tiles

    private Layer barLayer; // holds the slide effect bars
    private Layer skullLayer;
    private Sprite skullSprite;
    private Text yearText;

    private WaterDrop waterDrop;
    private Sprite gutterSprite;
    /**
     * tileWidth and tileHeight are the on-slot tile size chosen per level; slotWidth is recomputed
     * in loadLevel from the column count.
     */
    private int slotWidth = 55, tileWidth = TILE_SIZE_SMALL, tileHeight = TILE_SIZE_SMALL;
    private Actor progressBar;
    private ProgressBar progressFill;
    /**
     * arcPath is the gutter centre line shifted into scene space; barCurve runs from its end to
     * the rightmost slot.
     */
    private Path barCurve, arcPath;
    /**
     * selectedSlot is -1 while dragging or animating and -2 when nothing is hovered. dropIndex is
     * the skull's step along the gutter. The three timers count down in milliseconds in update.
     */
    private int selectedSlot, dropIndex, stepDelay, animTimer, bannerTimer, dropTimer;
    private Sequence skullAnim;
    private SlotModel slotModel;
    /**
     * Number of steps along the gutter. Tile and skull positions are fractions k/totalSteps of the
     * path, measured back from its end.
     */
    private int totalSteps;
    /**
     * Unused water-drop milestones for this level; each one is removed once it fires.
     */
    private Vector milestones = new Vector();
    private Milestone nextMilestone;
    /**
     * comboCount rises with each chained match and falls back to 1 after a check with no match.
     * startScore and goalScore bound the progress bar for this level.
     */
    private int comboCount, startScore, goalScore;
    /**
     * finished is set by showLevelClear and stops normal play in update. exiting is set when the
     * goal was missed, which blocks the automatic next level. goalReached makes the win effect in
     * addScore happen only once.
     */
    private boolean finished, exiting, goalReached;
    private Counter scoreCounter = new SimpleCounter(), goalCounter = new SimpleCounter(), yearCounter = new SimpleCounter();

    public final void onEnter() {
        super.onEnter();

        barImage = Image.load("/bar-44.png");
        barFullImage = Image.load("/bar-55.png");
        skullJawImage = Image.load("/Skull-jaw.png");
        skullTopImage = Image.load("/Skull-top.png");

        // The add order sets the scene's draw stacking of these layers, with pauseLayer added
        // last.
        add(rootLayer);
        add(tileLayer);
        add(hudLayer);
        add(slotLayer);
        add(pauseLayer);

        Image.load("particle.png");

        waterImages = new Image[] {
            Image.load("water.png"),
            Image.load("water-hover.png"),
            Image.load("water-pressed.png")
        };

        // Cleared so the first loadLevel has no old gutter to fade out.
        gutterSprite = null;
        gutterImages = new Image[GUTTER_PATHS.length];
        for (int i = 0; i < GUTTER_PATHS.length; i++) {
            gutterImages[i] = Image.load("/Gutter" + i + ".png");
        }

        messageFont = Font.load("/message.font.png");
        uiFont = Font.load("/ui.font.png");
        uiFont.setColor(0xFEF7E6);

        scoreFont = Font.load("/score.font.png");
        // Each tile type has three images: [2] is the 128-pixel art, [1] a scaled copy of it, and
        // [0] the 18-pixel version. The whole row is handed to TileSprite in animateSlide.
        tileImages = new Image[5][3];
        glowImages = new Image[5];
        for (int i = 0; i < 5; i++) {
            tileImages[i][2] = Image.load(new StringBuffer("/tile").append(i).append("-128.png").toString());
            tileImages[i][1] = tileImages[i][2].scaled();
            tileImages[i][0] = Image.load(new StringBuffer("/tile").append(i).append("-18.png").toString());

            glowImages[i] = Image.load(new StringBuffer("/tile").append(i).append("-glow.png").toString()).scaled();
        }

        Text paused;
        paused = new Text(messageFont, "Paused", 275, 175);
        paused.setDepth(36);
        pauseLayer.add(paused);
        // The pause label stays hidden until setPaused(true).
        pauseLayer.visible.setActive(false);

        // The label is bound to yearCounter and stays hidden on the first level; loadLevel fades
        // it in from the second level on.
        yearText = new Text(uiFont, "Year %d", 7, 367);
        yearText.bind(yearCounter);
        yearText.setDepth(17);
        yearText.visible.setActive(false);
        rootLayer.add(yearText);

        // build the scoreBoard
        scoreBoard = new Layer(275, 0, 550, 1);
        scoreBoard.setDepth(36);

        // The background bar is 220 wide. The fill starts 2 pixels inside it at width 0, and
        // addScore grows it to at most 216, which is 220 minus 2 pixels on each side.
        progressBar = new ProgressBar(165, 37, 220, 13, Color.shade(0, 64));
        progressFill = new ProgressBar(167, 39, 0, 9, 0xFFF2CB5D);

        scoreBoard.add(progressBar);
        scoreBoard.add(progressFill);

        Text crops = new Text(uiFont, "Crops", 150, 25);
        // The value text is bound to scoreCounter, so it follows the counter as addScore animates
        // it.
        Text cropsValue = new Text(uiFont, "%,d", 150, 45);
        crops.setDepth(10);
        cropsValue.setDepth(10);
        cropsValue.bind(scoreCounter);

        scoreBoard.add(crops);
        scoreBoard.add(cropsValue);

        Text goal = new Text(uiFont, "Goal", 400, 25);
        Text goalValue = new Text(uiFont, "%,d", 400, 45);
        goal.setDepth(9);
        goalValue.setDepth(9);
        goalValue.bind(goalCounter);

        scoreBoard.add(goal);
        scoreBoard.add(goalValue);

        rootLayer.add(scoreBoard);

        // load sound effects
        blingSounds = new Sound[BLINGS];
        for (int s = 0; s < BLINGS; s++) {
            blingSounds[s] = Sound.load(new StringBuffer("/sounds/bling").append(s + 1).append(".ogg").toString());
        }

        chompSound = Sound.load("/sounds/chomp.wav");
        winSound = Sound.load("/sounds/win.ogg");
        loseSound = Sound.load("/sounds/lose.wav");
        thumpSound = Sound.load("/sounds/thump.wav");
        waterSound = Sound.load("/sounds/water.ogg");
        startSound = Sound.load("/sounds/start.ogg");

        // init game session
        loadLevel(1);
    }

    /**
     * Rebuilds all per-level state: the slot model and sizes, slot hit areas, highlights, bars,
     * gutter, skull, milestones, goal and timers. It then starts the intro animation. levelId is
     * 1-based. It is called from onEnter with 1 and from update with yearCounter + 1 once a
     * finished level has no tiles left.
     */
    private void loadLevel(int levelId) {
        Image barImg;

        // Clears the scene's own layer and the tiles, so sprites from the previous level do not
        // carry over. The persistent layers are rebuilt in place below.
        getLayer().clear();
        tileLayer.clear();
        int level = levelId - 1; // internal levelId starting from 0

        if (levelId < 7) {
            slotModel = new SlotModel(3, 4, 9);
            tileWidth = TILE_SIZE_SMALL;
            tileHeight = TILE_SIZE_SMALL;
            barImg = barFullImage;
        } else {
            slotModel = new SlotModel(3, 5, 11);
            tileWidth = TILE_SIZE;
            tileHeight = TILE_SIZE;
            barImg = barImage;
        }

        // Spreads the columns over 440 pixels, with column c centred at x = 55 + c * slotWidth.
        // For example, 9 columns give 440 / 8 = 55.
        slotWidth = 440 / (slotModel.columns() - 1);

        // make the slotLayer
        slotLayer.clear();
        // Offsets the layer by half a tile so each hit area is centred on its column's x and on
        // SLOT_COORD.
        slotLayer.setPosition(55-tileWidth/2, SLOT_COORD-tileHeight/2);
        slotLayer.setSize(slotModel.columns() * slotWidth, tileHeight);
        for (int c = 0; c < slotModel.columns(); c++) {
            int x = c * slotWidth;
            ProgressBar slot;
            // transparent slot that can be hovered/selected
            slot = new ProgressBar(x, 0, slotWidth, tileHeight, Color.TRANSPARENT);
            slot.setDepth(2);

            // Column 0 can never be selected; reversing needs at least two tiles.
            if (c == 0) slot.enabled.setActive(false); // disable left edge slot
            slotLayer.add(slot);
        }
        // Input stays off until update sees animTimer run out.
        slotLayer.enabled.setActive(false);

        // make the highlights
        slotSprites = new Sprite[slotModel.columns()];
        for (int c = 0; c < slotModel.columns(); c++) {
            int x = 55+c*slotWidth;
            // The image is only a placeholder; setSlotsVisible swaps in the glow of the tile type
            // before showing a highlight.
            slotSprites[c] = new Sprite(glowImages[0], x, SLOT_COORD);
            slotSprites[c].setAlign(12);
            slotSprites[c].setDepth(36);
            slotSprites[c].setSize(tileWidth, tileHeight);
            slotSprites[c].alpha.set(0);
            tileLayer.add(slotSprites[c]);
        }

        // make the slide effect bars
        barLayer = new Layer();
        barLayer.setAlign(12);
        barLayer.setPosition(55, (SLOT_COORD));
        barLayer.setDepth(36);
        // One bar per gap between columns, hidden until setSlotsVisible shows the bars up to the
        // selected slot.
        for (int i = 0; i < slotModel.columns()-1; i++) {
            Sprite bar;
            bar = new Sprite(barImg, i*slotWidth, 0);
            bar.alpha.set(0);
            barLayer.add(bar);
        }
        barLayer.height.set(barImg.getHeight());
        tileLayer.add(barLayer);

        // initialize level
        add(Transitions.fade()); // between levels

        // LOAD GUTTER IMAGE
        int gutterId;
        // Picks the gutter by level: levels 1 to 2 use 0, 3 to 5 use 1, 6 to 9 use 2, and 10 and
        // up use 3.
        if (levelId >= 10) {
            gutterId = 3;
        } else if (levelId >= 6) {
            gutterId = 2;
        } else if (levelId >= 3) {
            gutterId = 1;
        } else {
            gutterId = 0;
        }

        Sprite oldGutter = gutterSprite;
        gutterSprite = new Sprite(gutterImages[gutterId], 0, 242);
        add(gutterSprite);

        // shift the gutter path into place
        arcPath = new Path(GUTTER_PATHS[gutterId]);
        // Path coordinates are fixed point. The shift moves the image-pixel path into scene space,
        // matching the gutter sprite placed at y = 242.
        int shiftX = FixedMath.toFixed(0.5);
        int shiftY = FixedMath.toFixed(241.5);
        for (int i = 0; i < arcPath.pointCount; i++) {
            arcPath.xs[i] += shiftX;
            arcPath.ys[i] += shiftY;
        }

        // path from the top of the gutter to the slot row
        barCurve = new Path(new float[] { arcPath.getEndX(), 55+440 }, new float[] { arcPath.getEndY(), SLOT_COORD });

        // A cross-fade happens only when the gutter image changes; the old sprite is re-added,
        // faded out, and removed after 500 ms.
        if (oldGutter != null && oldGutter.image != gutterSprite.image) {
            add(oldGutter); // add back to scene so we can fade out
            oldGutter.alpha.animate(0xFF, 0x0, 500);
            add(new RemoveAfter(getLayer(), oldGutter, 500));

            // fade in new gutter
            gutterSprite.alpha.animate(0x0, 0xFF, 500);
        }

        // only slide the scoreBoard in on the first level
        if (level == level0) {
            Transitions.slideIn(scoreBoard, -100, 0, 500);
        }

        // milestones where a water drop pops out
        Vector list = new Vector();
        // Levels 10 and up get drops at one third and three quarters of the gutter, levels 4 to 9
        // get one at half way, and earlier levels get none.
        if (levelId >= 10) {
            list.addElement(new Milestone(1/3f, levelId));
            list.addElement(new Milestone(3/4f, levelId));
        } else if (levelId >= 4) {
            list.addElement(new Milestone(1/2f, levelId));
        }
        milestones = list;

        // A leftover drop from the previous level is removed, and its pending milestone is cleared
        // with it.
        if (waterDrop != null) {
            tileLayer.remove(waterDrop); // remove old waterDrop, if there is one
            waterDrop = null;
            nextMilestone = null;
        }

        // The level starts with comboCount at 2, so a match in the opening check counts as a
        // combo. Any check with no match resets it to 1.
        comboCount = 2;
        yearCounter.set(levelId);

        exiting = false;
        finished = false;
        goalReached = false;

        // level parameters
        int tileCount, startOffset, startTicks;
        // Past the tables, the offset grows by 7 per level. For example, level index 13 (year 14)
        // gives 48 + (13 - 13 + 1) * 7 = 55.
        if (level < levelTileCounts.length) {
            tileCount = levelTileCounts[level];
            startOffset = levelOffsets[level];
            startTicks = levelTicks[level];
        } else {
            // level is above last level
            tileCount = levelTileCounts[levelTileCounts.length-1];
            startOffset = levelOffsets[levelOffsets.length-1] + (level - levelOffsets.length + 1)*7;
            startTicks = levelTicks[levelTicks.length-1];
        }

        // reset the slots
        slotModel.reset(tileCount, (level == level0));

        scoreCounter.setEnabled(true);
        // The goal is the current score plus 10 points per tile plus offset. For example, year 1
        // needs (35 - 5) * 10 = 300 more points.
        goalCounter.set(scoreCounter.get() + (tileCount + startOffset)*10);
        // The same zero-based index is used in update as yearCounter - 1. It yields -1 on the
        // first level, which means no skull.
        stepDelay = skullStepDelay(slotModel, level);

        // addScore measures progress as the fraction of the span from startScore to goalScore.
        startScore = scoreCounter.get();
        goalScore = goalCounter.get();
        progressFill.width.set(0);
        progressFill.tint.set(0xFFF2CB5D);

        // For example, year 1 with 9 columns gives 15 + 35 - 9 = 41 steps.
        totalSteps = startTicks + tileCount - slotModel.columns();

        // animate the tiles as they ascend around the gutter
        int delay = (level > 0) ? 1000 : 0;
        dropIndex = 0;
        // A positive step delay is the only thing that creates a skull. It starts hidden at
        // fraction 1.5 / totalSteps, the same spot animateSkull uses for step 0.
        if (stepDelay > 0) {
            // put a skull in slot to indicate what is coming
            if (skullLayer != null) rootLayer.remove(skullLayer);

            skullLayer = new Layer();
            skullSprite = new Sprite(skullJawImage, 0, 0);
            Sprite skullTop = new Sprite(skullTopImage, 0, 0);
            skullSprite.setPosition(skullSprite.image.getWidth(), skullSprite.image.getHeight());
            skullLayer.add(skullTop);
            skullLayer.add(skullSprite);
            skullLayer.layout();
            skullLayer.setDepth(34);
            skullLayer.alpha.set(0); // hide: it will fade in later
            skullLayer.rotation.set(arcPath.tangentAngle(0.0));
            arcPath.applyPosition(skullLayer, 1.5/(double)totalSteps);
            rootLayer.add(skullLayer);
        } else {
            // no skull on this level
            if (skullLayer != null) {
                rootLayer.remove(skullLayer);
                skullLayer = null;
            }
        }

        // Creates every tile sprite at its gutter position, scaling in 30 ms apart.
        animateSlide(slotModel.remaining(), delay, false);
        if (level > 0) {
            showYearMessage(StringUtil.format("Year %d", yearCounter), 0);
            if (!yearText.visible.isActive()) {
                yearText.visible.setActive(true);
                yearText.alpha.set(0);
                yearText.alpha.animate(0, 0xFF, 300);
            }
        } else {
            yearText.visible.setActive(false);
            showYearMessage(StringUtil.format("Year %d", yearCounter), 0);
        }

        // The intro lasts delay plus 30 ms per tile plus 200 ms.
        int animateTime = delay + ((30 * slotModel.remaining()) + 200);

        Sequence seq = new Sequence();
        animateTiles(seq, 0, slotModel.slotCount(), animateTime);
        add(seq);

        setSlotsVisible(false, false);
        if (skullLayer != null) {
            // The skull fades in 250 ms after the last tile starts its scale-in.
            skullLayer.alpha.animate(0, 0xFF, 250, Ease.LINEAR, (delay + (30 * slotModel.remaining()) + 250));
        }

        // Input opens 40 ms before the intro sequence ends. The first skull step waits half a step
        // delay longer than the sequence.
        animTimer = seq.duration() - 40;
        bannerTimer = seq.duration();
        dropTimer = seq.duration() + stepDelay/2;

        // only play the start sound on the first level
        if (levelId == 1) {
            startSound.play();
        }
    }

    /**
     * Tiles are hidden while paused, and the pause label is shown instead.
     */
    public final void setPaused(boolean active) {
        super.setPaused(active);
        pauseLayer.visible.setActive(active);
        tileLayer.visible.setActive(!active);
    }

    public final void update(int delta) {
        super.update(delta);
        // The scene pauses whenever Input.reset() returns false. While paused, only input 1
        // resumes play, and nothing else updates.
        if (!Input.reset()) setPaused(true);
        if (isPaused()) {
            if (Input.wasPressed(1)) setPaused(false);
            return; // dont update if paused
        }

        scoreCounter.tick(delta);

        // A finished level stops all play. The next year loads once remaining() returns 0, unless
        // showLevelClear marked it as exiting after a missed goal.
        if (finished) {
            if (remaining() == 0 && !exiting) {
                loadLevel(yearCounter.get() + 1); // load next level
            }
            return;
        }

        // the water drop reached the gutter
        if (nextMilestone != null && waterDrop != null && waterDrop.wasActivated()) {
            waterDrop.enabled.setActive(false);
            waterDrop.visible.setActive(false);
            waterSound.play();

            if (skullAnim != null) {
                skullAnim.repeat(1, 0);
                skullAnim = null;
            }

            skullSprite.rotation.animate(0, 100);
            Sequence seq = new Sequence(Ease.LINEAR, 100);
            seq.add(skullSprite.rotation, 0.0, Math.PI/4, 100);
            seq.add(skullSprite.rotation, Math.PI/4, 0.0, 100, Ease.LINEAR, 100);

            seq.repeat(10, 0);
            add(seq);

            // move the skull back
            int nextIndex = dropIndex - 10;
            animateSkull(dropIndex, nextIndex, 1000, 0, 0);
            dropIndex = nextIndex;

            slotModel.drop(6);
            animateSlide(6, 0, true);

            dropTimer = 3000;
            nextMilestone = null; // disable water handler
        }

        // The timers only count down while positive; animDone fires on the single frame animTimer
        // crosses zero.
        if (dropTimer > 0) dropTimer -= delta;
        if (bannerTimer > 0) bannerTimer -= delta;

        boolean animDone = false;
        if (animTimer > 0) {
            // No slot stays selected while an animation is running.
            selectedSlot = -1;
            animTimer -= delta;
            if (animTimer <= 0) animDone = true;
        }

        // When dropTimer runs out, the skull takes one step. On the last step (dropIndex + 1
        // reaching totalSteps) it stops moving and chomps forever instead.
        if (dropTimer <= 0 && skullLayer != null) {
            if (dropIndex + 1 < totalSteps) {
                // move the skull one step along the gutter
                animateSkull(dropIndex, dropIndex+1, 200, 100, 0);
                Sequence seq = new Sequence();
                seq.add(skullSprite.rotation, skullSprite.rotation.get(), Math.PI/4, 150);
                seq.add(skullSprite.rotation, Math.PI/4, 0.0, 150, Ease.LINEAR, 150);
                add(seq);
                dropIndex++;

                // update animation timers
                stepDelay = skullStepDelay(slotModel, yearCounter.get()-1);
                dropTimer += stepDelay;
                if (dropTimer <= 0) dropTimer = stepDelay;

                // the skull reached the tiles: eat the last one
                if (slotModel.bonusCount() > 0 && dropIndex >= totalSteps - slotModel.bonusCount()) {
                    Actor slotSprite = slotModel.slotAt(slotModel.remaining()-1).tile;
                    Sequence seq2 = new Sequence();
                    seq2.add(slotSprite.width, 1, 150, Ease.LINEAR, 150);
                    seq2.add(slotSprite.height, 1, 150, Ease.LINEAR, 150);
                    seq2.add(new RemoveAfter(tileLayer, slotSprite, 300));
                    add(seq2);

                    slotModel.removeAt(slotModel.remaining()-1);// pop the last slot from the list
                    chompSound.play();
                }

                // setup a waterdrop if we hit a milestone
                for (int i = 0; i < milestones.size(); i++) {
                    Milestone ms = (Milestone)milestones.elementAt(i);
                    // A milestone fires on the first step at or past weight * totalSteps. For
                    // example, half way with 41 steps fires at step 21. Only one milestone fires
                    // per step, and each is removed so it never fires again.
                    if (dropIndex >= ms.weight * totalSteps) {
                        nextMilestone = ms;
                        // The drop spawns at the skull end of the gutter path, 2 pixels below it,
                        // and bounces 5 pixels up.
                        int y = FixedMath.fromFixed(arcPath.ys[0]) + 2;
                        int topY = y - 5;

                        waterDrop = new WaterDrop(waterImages, FixedMath.fromFixed(arcPath.xs[0]), y);
                        waterDrop.setDepth(36);
                        waterDrop.alpha.set(0);

                        double ox = waterDrop.width.get(), oy = waterDrop.height.get();
                        seq = new Sequence();
                        seq.add(new AddAfter(tileLayer, waterDrop, 0));
                        seq.animate(waterDrop, ox, oy, ox*3/2, oy*3/2, 300, Ease.IN_OUT, 0);
                        seq.add(waterDrop.alpha, 0, 255, 300, Ease.IN_OUT,0);
                        seq.add(waterDrop.width, ox*3/2, ox, 450, Ease.SMOOTH, 300);
                        seq.add(waterDrop.height, oy*3/2, oy, 450, Ease.SMOOTH, 300);
                        add(seq);
                        // The drop is popped out of tileLayer 300 ms before the milestone's
                        // duration ends.
                        add(Transitions.popOut(tileLayer, waterDrop, nextMilestone.duration-300));
                        seq = new Sequence();
                        // bounce up and down
                        seq.schedule(waterDrop.posY, new MoveTo(FixedMath.toFixed(y), FixedMath.toFixed(topY), 400, Ease.OUT));
                        seq.add(waterDrop.posY, topY, y, 400, Ease.IN, 400);
                        seq.repeat(20, 0);
                        add(seq);

                        // blink before it expires
                        int time = nextMilestone.duration-1800;
                        seq = new Sequence();
                        for (int t = 0; t < 5; t++) {
                            seq.add(waterDrop.alpha, 0x1, time += 150);
                            seq.add(waterDrop.alpha, 255, time += 150);
                            if (time >= nextMilestone.duration - 600) break;
                        }
                        add(seq);

                        Hud enabled = waterDrop.enabled;
                        int stayTime = nextMilestone.duration;

                        // Animates the drop's enabled state down to 0 over the milestone's
                        // duration, so wasActivated no longer triggers once time is up.
                        enabled.play(new MoveTo(enabled.isActive() ? 1 : 0, 0, stayTime, null, stayTime));
                        milestones.removeElementAt(i); // milestone used
                        break;
                    }
                }
            } else {
                // last step: keep the skull chomping
                dropTimer = 1000000000;

                if (skullAnim != null) {
                    skullAnim.repeat(1, 0);
                }

                skullAnim = new Sequence();
                skullAnim.add(skullSprite.rotation, 0.0, Math.PI/4, 100);
                skullAnim.add(skullSprite.rotation, Math.PI/4, 0.0, 100, Ease.LINEAR, 100);
                skullAnim.repeat(-1, 0);
                add(skullAnim);
            }
        }

        // A match check runs only when an animation finishes. Any match clears tiles, slides the
        // survivors left, scores, refills, and sets animTimer again, so chains are checked in
        // turn.
        if (animDone) {
            Match[] matches;
            if ((matches = slotModel.matches(comboCount)) != null && matches.length > 0) {
                setSlotsVisible(false, false);

                Sequence seq = new Sequence();
                // The first match after a miss uses a 300 ms pause; combos use 500 ms.
                int addDelay = comboCount == 1? 300: 500;

                // animate away tiles in the matched area
                int totalTiles = 0;
                for (int i = 0; i < matches.length; i++) {
                    Match m = matches[i];
                    for (int j = 0; j < m.count; j++) {
                        Slot slot = slotModel.slotAt(m.start+j);
                        double x = slot.tile.width.get(), y = slot.tile.height.get();
                        seq.animate(slot.tile, x, y, x*2, y*2, 400, Ease.IN_OUT, 100);
                        seq.animate(slot.tile, x*2, y*2, x/2, y/2, 400, Ease.LINEAR, 500+addDelay);
                        seq.add(slot.tile.alpha, 0xFF, 0x0, 400, Ease.LINEAR, 500+addDelay);
                        seq.add(new RemoveAfter(tileLayer, slot.tile, 400+500+addDelay));

                        // Nulling the tile marks the slot as cleared, so the compaction loop below
                        // skips it.
                        slot.tile = null;
                        totalTiles++;
                    }
                }

                // slide the remaining tiles left to fill the gaps
                int animTime = 300+addDelay+200;
                int max = slotModel.slotCount();
                // m counts surviving tiles, so each survivor moves to column m. For example, with
                // tiles 2 and 3 matched, tile 4 slides to column 2. The move takes 500/3 ms per
                // cleared tile, so 3 cleared tiles give 500 ms.
                for (int i = 0, m = 0; i < max; i++) {
                    Slot slot = slotModel.slotAt(i);
                    if (slot.tile != null) {
                        if (i != m) { // it needs to be moved
                            seq.animate(slot.tile, 55+i*slotWidth, SLOT_COORD, 55+m*slotWidth, SLOT_COORD,
                                totalTiles * 500/3, Ease.LINEAR, animTime);
                        }
                        m++;
                    }
                }

                // add the score
                int points = slotModel.scoreOf(matches) * 10;
                for (int i = 0; i < matches.length; i++) {
                    Match m = matches[i];
                    int xMid = 55+ (slotWidth * m.start) + (slotWidth*(m.count-1))/2;
                    int matchPoints = m.points() * 10;
                    // comboCount is never below 1 here, so the first branch covers a first match
                    // and the second covers combos. Text scale grows with points: 3 points gives 1
                    // and 12 points gives 2.
                    if (comboCount <= 1) { // simple match (no combos)
                        showMessage(""+matchPoints, xMid, 135, 0, 1f);
                    } else if (comboCount > 1) { // this match is part of a combo bonus
                        float s = 1 + (m.points()-3)/9f;
                        // Every match after the first in a combo adds 50 * (comboCount - 1)
                        // points. For example, the second match at comboCount 3 adds 100.
                        if (i > 0) { // later matches of the combo show the bonus
                            final int BONUS = 5 * 10;
                            points += BONUS * (comboCount-1);
                            showMessage(StringUtil.format("%d +%d Bonus", new Object[] {new Integer(matchPoints), new Integer(BONUS * (comboCount-1))}), xMid, 135, 0, s);
                        } else { // first match of the combo
                            showMessage(""+matchPoints, xMid, 135, 0, s);
                        }
                    }
                }

                // play bling sounds for each match
                for (int i = 0; i < matches.length; i++) {
                    // The sound pitch follows comboCount: 1 plays bling1 and 3 or more plays
                    // bling3. One sound plays per match, 300 ms apart.
                    int t = Math.min(blingSounds.length-1, comboCount-1);
                    add(new PlaySound(blingSounds[t], i*300));
                }

                // animate score increase in the progress bar
                addScore(points, 500);

                // New tiles fill the last totalTiles slots from the gutter. The start is 600 ms
                // before the slide time, plus the 450 ms that animateTiles adds.
                animateTiles(seq, max - totalTiles, totalTiles, animTime - 600);
                add(seq);
                animTimer = seq.duration();

                comboCount++;

                // The level ends after the refill animation once the model reports it is done.
                if (!finished && slotModel.isDone()) {
                    showLevelClear(animTimer);
                }
            } else {
                // A thump marks the end of a chain of two or more.
                if (comboCount > 1) thumpSound.play();
                comboCount = 1;
            }
        }

        // Input is handled only when no animation is running. Once enabled, the slot layer stays
        // enabled until a click or level clear turns it off.
        if (animTimer <= 0) {
            slotLayer.enabled.setActive(true);
            updateSlots();
        }
    }

    /**
     * Finds the hovered or released slot, updates the highlights, and on release plays the
     * reversal of tiles 0..selectedSlot before telling the model.
     */
    private void updateSlots() {
        // Starts at -1 while dragging and -2 otherwise. Either value is kept if no active slot is
        // hovered.
        int slot = slotLayer.isDragging() ? -1 : -2;
        boolean clicked = false;
        // Child 0 is skipped because it is the disabled left edge. Slots at or past the model's
        // slotCount are disabled.
        for (int i = 1; i < slotLayer.children.length; i++) {
            boolean active = (i < slotModel.slotCount());
            slotLayer.child(i).enabled.setActive(active);
            if (active) {
                if (slotLayer.child(i).isReleasedOver()) {
                    clicked = true;
                    bannerTimer = 0; // clear the banner instantly
                    slot = i;
                } else if(slotLayer.child(i).isMouseOver()){
                    slot = i;
                }
            }
        }
        int slotIndex = slot;

        if (selectedSlot != slotIndex) {
            // Highlight changes wait for bannerTimer. A release sets it to 0 first, so a click
            // always takes effect at once.
            if (bannerTimer <= 0) {
                selectedSlot = slotIndex;
                if (selectedSlot == -2) { // hide all
                    setSlotsVisible(false, false);
                } else if (selectedSlot != -1) {// also ignore not hovering a slot
                    setSlotsVisible(true, false);
                }
            }
        }

        if (clicked) {
            if (selectedSlot > 0 && selectedSlot < slotModel.slotCount()) {
                slotLayer.enabled.setActive(false);

                // reverse the tiles up to the selected slot
                if (selectedSlot > 0 && selectedSlot < slotModel.slotCount()) {
                    Sequence seq = new Sequence();
                    // The bars flip from -π to 0 while the tiles swap.
                    barLayer.rotation.play(new MoveTo(FixedMath.toFixed(-Math.PI), FixedMath.toFixed(0.0), 500, Ease.IN));

                    // SHOW GLOWING VERSION OF THE TILE
                    setSlotsVisible(true, true);

                    // Tiles are swapped in mirrored pairs. For selectedSlot 4, half is 2 and pairs
                    // (0,4) and (1,3) swap while tile 2 stays. For selectedSlot 3, pairs (0,3) and
                    // (1,2) swap.
                    int half = (selectedSlot+1)/2;
                    int step = slotWidth;
                    for (int i = 0; i < half; i++) {
                        int sX = 55 + i*step, eX = 55 + (selectedSlot-i)*step;
                        Actor left = slotModel.slotAt(i).tile;
                        Actor right = slotModel.slotAt(selectedSlot-i).tile;
                        // Each pair travels half circles from opposite start angles, so the two
                        // tiles pass each other on the same arc.
                        Arc.animate(seq, left, sX, SLOT_COORD, eX, SLOT_COORD, Math.PI, -Math.PI, 500, Ease.IN);
                        Arc.animate(seq, right, eX, SLOT_COORD, sX, SLOT_COORD, 0.0, -Math.PI, 500, Ease.IN);

                        // animate highlight sprites the same way
                        Sprite lSprite = slotSprites[i];
                        Sprite rSprite = slotSprites[selectedSlot-i];
                        Arc.animate(seq, lSprite, sX, SLOT_COORD, eX, SLOT_COORD, Math.PI, -Math.PI, 500, Ease.IN);
                        Arc.animate(seq, rSprite, eX, SLOT_COORD, sX, SLOT_COORD, 0.0, -Math.PI, 500, Ease.IN);

                        // swap slotSprites
                        slotSprites[selectedSlot-i] = lSprite;
                        slotSprites[i] = rSprite;
                    }

                    // the middle tile stays in place
                    if (half<<1 < selectedSlot+1) {
                        slotModel.slotAt(half).tile.setPosition(55 + half*step, SLOT_COORD);
                    }

                    add(seq);
                    animTimer = seq.duration()-40;
                    bannerTimer = seq.duration();
                }
                if (Settings.speed() > 1) Transitions.pulse();
                // The tiles to animate are read from the model before select is called.
                slotModel.select(selectedSlot);
            }
        }
    }

    /**
     * Returns the skull's step time in ms for a zero-based level, or -1 on the first level. Levels
     * past the table use its last entry. The delay moves from EMPTY_DELAY toward FULL_DELAY with
     * the square of bonusCount / remainingCapacity. For example, level 1 at a ratio of 0.5 gives f
     * = 0.25, so 2000 * 0.25 + 1200 * 0.75 = 1400.
     */
    private static int skullStepDelay(SlotModel model, int level) {
        final int EMPTY_DELAY, FULL_DELAY;
        if (level >= fullGutterDelays.length) level = fullGutterDelays.length - 1;
        if (level <= 0) return -1; // no skull on the first level

        FULL_DELAY = fullGutterDelays[level];
        EMPTY_DELAY = emptyGutterDelays[level];
        float f = model.bonusCount() / (float)model.remainingCapacity();
        f *= f; // now quadratic
        return Math.round(FULL_DELAY * f + EMPTY_DELAY * (1 - f));
    }

    /**
     * Counts the score up at 10 ms per point and grows the progress bar in step with it. It turns
     * the bar green once when the goal is first passed, and flashes it white on later gains.
     * Points of 0 or less do nothing.
     */
    private void addScore(int points, int delay) {
        if (points <= 0) return;
        progressFill.width.setEnabled(true);
        scoreCounter.setEnabled(true);
        int start = scoreCounter.get();
        int end = start + points;
        int duration = (end-start)*100/10;
        scoreCounter.animate(start, end, duration, Ease.LINEAR, delay);
        // The bar width is the share of the level's score span. For example, 150 of 300 points
        // gives 108 of 216.
        int progressDest = (end - startScore) * 216/(goalScore-startScore);
        // When the gain overshoots the goal, the bar stops at 216 but keeps the same speed. For
        // example, at width 180 with a target of 252 over 1000 ms, the speed is 72 and the bar
        // takes 1000 * 36 / 72 = 500 ms.
        if (progressDest >= 216) {
            // stop the bar at its end
            double speed = (double)(progressDest - progressFill.width.get());
            int barTime = (int)(Math.round(duration * (216 - progressFill.width.get()) / speed));
            progressFill.width.animate(216, barTime, Ease.LINEAR, delay);
        } else {
            progressFill.width.animate(progressDest, duration, Ease.LINEAR, delay);
        }

        if (!goalReached && end >= goalCounter.get()) {
            goalReached = true;
            // The green fade starts when the counting score crosses the goal, at the matching
            // fraction of the count-up time.
            delay += (goalCounter.get() - start)*duration / (end - start);
            progressFill.tint.play(new ColorFade(0xFFF2CB5D,
                0xFF6DFF2E, 500, Ease.LINEAR, delay));
            add(new PlaySound(winSound, 500));
        } else if (goalReached && progressFill.tint.get() == 0xFF6DFF2E) {
            Sequence s = new Sequence();
            // A tint of -1 is 0xFFFFFFFF, so the bar flashes white and back to green.
            s.add(progressFill.tint, 0xFF6DFF2E, -1, 250, Ease.LINEAR, delay);
            s.add(progressFill.tint, -1, 0xFF6DFF2E, 250, Ease.LINEAR, delay + 250);
            add(s);
        }
    }

    /**
     * Moves tiles startIndex..startIndex+count-1 up to the end of the gutter, along barCurve and
     * into their columns, growing from 18 pixels to full tile size. Tiles after them only scroll
     * forward count steps along the gutter. Each tile starts a third of 250 ms later than the one
     * before it.
     */
    private void animateTiles(Sequence seq, int startIndex, int count, int animTime) {
        animTime += 450;

        // count is clamped so it never runs past the model's remaining tiles.
        if (startIndex + count > slotModel.remaining()) count = slotModel.remaining() - startIndex;
        int startOfDropping = slotModel.columns()-startIndex-1;
        // For example, with 9 columns and startIndex 0, startOfDropping is 8 and slideOutTime is 9
        // * 500 / 3 + 150 = 1650 ms.
        int slideOutTime = (startOfDropping+1)*500/3 + 150;

        for (int i = startIndex; i < startIndex+count; i++) {
            Actor tile = slotModel.slotAt(i).tile;
            int k = i - startIndex;

            // each slot scrolls over, offset by the total time so far
            int slideOffset = (250 * k/3);

            // scroll along the gutter
            if (k != 0) {
                // Tile k sits k steps back from the gutter end. Tile 0 is already at fraction 1.0,
                // so it skips the scroll.
                float slotStart = 1 - (float)(k)/totalSteps;
                arcPath.animate(seq, tile, slotStart, 1.0, slideOffset, Ease.LINEAR, animTime);
            }

            // follow the curve to the slot row
            int slotDelay = animTime + slideOffset; // after scroll up animation
            // Continuing the example, k = 0 gets 1650 - 1333 = 317 ms on the curve and 1333 ms to
            // slide to its column. k = 3 gets 1650 - 833 - 250 = 567 ms on the curve.
            int spiralTime = slideOutTime - 500 * (startOfDropping - k)/3 - slideOffset;
            barCurve.animate(seq, tile, false, 0, 0x10000, spiralTime, Ease.LINEAR, slotDelay);
            seq.add(tile.width, 18, tileWidth, spiralTime, Ease.IN, slotDelay);
            seq.add(tile.height, 18, tileHeight, spiralTime, Ease.IN, slotDelay);

            // animate translation to the proper slot
            seq.animate(tile, barCurve.getEndX(), barCurve.getEndY(), 55+i*slotWidth, SLOT_COORD, slideOutTime - slideOffset - spiralTime,
                Ease.LINEAR, slotDelay + spiralTime);
        }
        for (int i = startIndex+count; i < slotModel.remaining(); i++) {
            Actor tile = slotModel.slotAt(i).tile;
            int k = i - startIndex;

            // just animate a scroll over, without dropping
            float slotStart = 1 - (float)(k)/totalSteps;
            float slotEnd = 1 - (float)(k-count)/totalSteps;
            arcPath.animate(seq, tile, slotStart, slotEnd, slideOutTime, Ease.LINEAR, animTime);
        }
    }

    /**
     * Ends the level after time ms. It disables input, pays a 200-point bonus when no tiles remain
     * (or fades out the leftovers), and drops the skull away. If the goal was met, it shows the
     * year-complete banner. Otherwise it fades the year and gutter and schedules a Callback to
     * this scene, with exiting blocking the automatic next level.
     */
    private void showLevelClear(int time) {
        slotLayer.enabled.setActive(false);

        finished = true;
        setSlotsVisible(false, false);

        int bonus = 0;

        // animate the clear message out
        Sequence seq = new Sequence();
        if (slotModel.remaining() == 0) {
            addMessageAnim(seq, StringUtil.format("All Clear +%d Bonus", new Integer(200)), 275, 175, 0, time, 2);
            add(new PlaySound(blingSounds[2], time));
            add(new PlaySound(blingSounds[2], time+400));
            bonus = 200;
        } else {
            // fade out all remaining tiles
            for (int s = 0; s < slotModel.remaining(); s++) {
                seq.add(slotModel.slotAt(s).tile.alpha, 0xFF, 0x0, 500, Ease.LINEAR, time + 1000);
            }
        }

        // With a bonus paid, the skull and year effects wait another 1000 ms after it.
        int nextTime = time + 1000;
        if (bonus != 0) {
            addScore(bonus, time);
            time = nextTime;
        }

        if (skullAnim != null) {
            skullAnim.repeat(1, 0);
            skullSprite.rotation.animate(0, 100);
        }

        if (skullLayer != null) {
            seq.add(skullSprite.rotation, 0.0, Math.PI/4, 200, Ease.LINEAR, time);
            skullLayer.posY.animate(skullLayer.posY.get()+200, 500, Ease.IN, time + 1000);
        }

        // only fade out year if you did not complete this year
        if (!goalReached) {
            exiting = true;
            yearText.alpha.animate(0x0, 500, Ease.LINEAR, time + 1200);
            gutterSprite.alpha.animate(0x0, 500, Ease.LINEAR, time + 1200);
            seq.add(new Callback(this, time + 1700));
        } else {
            // year complete
            showYearMessage(StringUtil.format("Year %d Complete", yearCounter), time);
            add(new PlaySound(startSound, time));
        }

        add(seq);
        // Any chomping loop was already stopped above; clearing the reference keeps later code
        // from stopping it again.
        skullAnim = null;
    }

    /**
     * Fades a score label in at y + 20 * yOffset, raises it 39 pixels, and scales it from its
     * natural size / 1.3333334 to natural size * scale / 1.3333334. It then fades it out at delay
     * + 1100 and removes it at delay + 1700.
     */
    private void addMessageAnim(Sequence seq, String text, int x, int y, int yOffset, int delay, float scale) {
        final float baseScale = 1.3333334f;
        int bottom = y + yOffset * 20;
        int top = y - 39 + yOffset * 20; // move above the y position

        Text label = new Text(scoreFont, text, x, bottom);
        label.setDepth(12);
        label.alpha.set(0);

        seq.add(new AddAfter(hudLayer, label, delay));
        seq.add(label.alpha, 0, 255, 100, Ease.LINEAR, delay);
        seq.animate(label, x, bottom, x, top, 500, Ease.IN, delay);
        seq.animate(label, label.width.get()/baseScale, label.height.get()/baseScale, label.width.get()*scale/baseScale, label.height.get()*scale/baseScale, 300, Ease.OUT, delay);
        seq.add(label.alpha, 0xFF, 0x0, 400, Ease.LINEAR, delay+1100);
        seq.add(new RemoveAfter(hudLayer, label, delay+1700));
    }

    /**
     * Pops a centred banner in at time, then at time + 1000 doubles its size while fading it out
     * over 300 ms, and removes it at time + 1300.
     */
    private void showYearMessage(String text, int time) {
        int y = 275;
        Actor label = new Text(messageFont, text, 275, y);
        add(Transitions.popIn(hudLayer, label, time));

        // grow and fade out
        time += 1000;
        label.setDepth(36);

        double ox = label.width.get(), oy = label.height.get();
        Sequence seq = new Sequence();
        seq.animate(label, ox, oy, ox*2, oy*2, 300, Ease.LINEAR, time);
        seq.add(label.alpha, 0xFF, 0x0, 300, Ease.LINEAR, time);
        seq.add(new RemoveAfter(hudLayer, label, time + 300));
        add(seq);
    }

    private void showMessage(String text, int x, int y, int yOffset, float scale) {
        Sequence seq = new Sequence();
        addMessageAnim(seq, text, x, y, yOffset, 200, scale);
        add(seq);
    }

    /**
     * With state true, it shows glow highlights over columns 0..selectedSlot and bars over the
     * gaps between them. The highlights appear at once on a click (hover true) or after 100 ms on
     * hover. With state false, everything fades out over 250 ms.
     */
    private void setSlotsVisible(boolean state, boolean hover) {
        if (state) {
            // size the bars to the selected slot
            int x = slotWidth*selectedSlot;
            barLayer.width.set(x);
            barLayer.posX.set(55+x/2);

            int delay = hover ? 0 : 100;

            // show the highlights up to the selected slot
            for (int i = 0; i < slotSprites.length; i++) {
                int val = 0;
                if (i <= selectedSlot) {
                    val = 255;
                    slotSprites[i].setImage(glowImages[slotModel.slotAt(i).type]);
                }
                slotSprites[i].alpha.set(val, delay);
            }

            // show the bars up to the selected slot
            for (int i = 0; i < slotModel.columns()-1; i++) {
                int val = 0;
                if (i < selectedSlot) val = 255;
                barLayer.child(i).alpha.set(val, delay);
            }
        } else {
            // fade out each highlight
            for (int s = 0; s < slotSprites.length; s++) {
                slotSprites[s].alpha.set(0, 250);
            }
            // fade out the bar
            for (int i = 0; i < slotModel.columns()-1; i++) {
                barLayer.child(i).alpha.set(0, 250);
            }
        }
    }

    /**
     * Moves the skull along arcPath from step index to nextIndex over time ms, with its position
     * at (step + 1.5) / totalSteps. Its rotation follows the path tangent at (step + 0.5) /
     * totalSteps over twice the time. The offset parameter is not read.
     */
    private void animateSkull(int index, int nextIndex, int time, int delay, int offset) {
        double sPos = (index + 1.5)/(double)totalSteps;
        double ePos = (nextIndex + 1.5)/(double)totalSteps;

        double sAngle = arcPath.tangentAngle((index+0.5)/(double)totalSteps);
        double eAngle = arcPath.tangentAngle((nextIndex+0.5)/(double)totalSteps);

        // turn the short way round
        if (Math.abs(eAngle - sAngle) > Math.abs(2*Math.PI + eAngle - sAngle)) {
            eAngle += 2*Math.PI;
        } else if (Math.abs(eAngle - sAngle) > Math.abs(-2*Math.PI + eAngle - sAngle)) {
            eAngle -= 2*Math.PI;
        }

        // Forward steps ease in and out; moves backwards, such as after a water drop, are linear.
        Ease ease = nextIndex > index ? Ease.IN_OUT : Ease.LINEAR;
        skullLayer.rotation.animate(sAngle, eAngle, time << 1, ease, delay);
        arcPath.animate(null, skullLayer, sPos, ePos, time, ease, delay);
    }

    /**
     * Creates sprites for the last count tiles of the model and places them on the gutter, each 30
     * ms after the previous. For the intro they scale in from 0 to 18 in place. When dropped is
     * true, as after a water drop, they fade in, shrink from double size to 18, and scroll from a
     * shifted path position to their slot position. slotOffset shifts the positions by bonusCount
     * - remaining.
     */
    private void animateSlide(int count, int delay, boolean dropped) {
        int startIndex = slotModel.remaining() - count;
        int slotOffset = dropped ? slotModel.bonusCount()-slotModel.remaining() : 0;
        for (int i = slotModel.remaining()-1; i >= startIndex; i--) {
            // translate-in the tiles
            Slot slot = slotModel.slotAt(i);
            Actor tile = new TileSprite(tileImages[slot.type], 0, 0);
            tile.setDepth(36);

            // Tile i sits i + slotOffset steps back from the gutter end. For example, with 41
            // steps and no offset, tile 3 is at 1 - 3/41.
            float slotStart = 1 - (float)(i+slotOffset)/totalSteps;
            int slotOffsetTime = 30 * (i -startIndex);
            if (!dropped) { // scale in to place
                tile.setSize(0, 0);
                tile.width.animate(0, 18, 500, Ease.IN_OUT, delay+slotOffsetTime);
                tile.height.animate(0, 18, 500, Ease.IN_OUT, delay+slotOffsetTime);
                arcPath.applyPosition(tile, slotStart);
            } else { // fade in and shrink from double size while scrolling
                tile.alpha.set(0);
                tile.alpha.animate(0, 0xFF, 500, Ease.LINEAR, delay+slotOffsetTime);
                tile.setSize(tileWidth<<1, tileHeight<<1);
                tile.width.animate(18, 500, Ease.LINEAR, delay+slotOffsetTime + 200);
                tile.height.animate(18, 500, Ease.LINEAR, delay+slotOffsetTime + 200);
                float slotEnd = 1 - (float)(i+slotOffset+((i - startIndex)<<1)-count)/totalSteps;
                arcPath.applyPosition(tile, slotEnd);
                arcPath.animate(null, tile, slotEnd, slotStart, 500, Ease.LINEAR, delay+slotOffsetTime+200);
            }

            tileLayer.add(tile);
            slot.tile = tile;
        }
    }

    /**
     * Package-level accessors give other classes in this package the score and year counters, the
     * lose sound, and the scoreboard.
     */
    static Counter getScoreCounter(GameScreen screen) {
        return screen.scoreCounter;
    }

    static Counter getYearCounter(GameScreen screen) {
        return screen.yearCounter;
    }

    static Sound getLoseSound(GameScreen screen) {
        return screen.loseSound;
    }

    static Layer getScoreBoard(GameScreen screen) {
        return screen.scoreBoard;
    }

}
