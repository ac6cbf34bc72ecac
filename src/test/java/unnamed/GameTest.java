/*
 * Drives real scenes end to end, in 16 ms frames of Game.scene.update, with mouse, key and focus
 * events fed through TestInput. Private state is read and written by reflection. The setup before
 * all tests points settings at a temporary directory, sizes the component to 550 by 400 and gives
 * it focus. deal fixes a level's tiles so that outcomes are known, and shows searches the actor
 * tree for on-screen text.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Vector;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Drives the scenes frame by frame as the game loop does, with input through InputHandler. */
class GameTest {
    @BeforeAll
    static void window() throws Exception {
        // Names and scores are saved under a new temporary directory, so saved data from any
        // earlier run cannot change results.
        System.setProperty("unnamed.settings.dir", java.nio.file.Files.createTempDirectory("settings").toString());
        TestInput.COMPONENT.setSize(550, 400);
        TestInput.HANDLER.focusGained(new FocusEvent(TestInput.COMPONENT, FocusEvent.FOCUS_GAINED));
    }

    private static void run(int ms) {
        // Input.reset sets polled. When the scene did not end the input frame during an update,
        // the loop does it, so presses don't last into later frames. Clearing polled starts the
        // check over for the next frame.
        for (int t = 0; t < ms; t += 16) {
            Game.scene.update(16);
            if (!Input.polled) Input.reset();
            Input.polled = false;
        }
    }

    private static void click(int x, int y) {
        // Presses and releases at the same point, then runs 64 ms, four frames, so the scene can
        // handle the click.
        TestInput.mouse(x, y, true, true);
        TestInput.mouse(x, y, true, false);
        run(64);
    }

    private static Field field(Class type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static Object get(Object o, String name) throws Exception {
        return field(o.getClass(), name).get(o);
    }

    /** Deals the row given, with no tiles waiting behind it. */
    private static void deal(SlotModel model, int... types) throws Exception {
        ((Vector) get(model, "slots")).setSize(types.length);
        for (int i = 0; i < types.length; i++) field(Slot.class, "type").setInt(model.slotAt(i), types[i]);
    }

    private static boolean shows(Layer layer, String text) {
        // Searches depth first through nested layers. A match is a Text whose visibleText equals
        // the text exactly.
        for (int i = 0; i < layer.children.length; i++) {
            Actor a = layer.children[i];
            if (a instanceof Text && text.equals(((Text) a).visibleText)) return true;
            if (a instanceof Layer && shows((Layer) a, text)) return true;
        }
        return false;
    }

    private static GameScreen start() throws Exception {
        GameScreen screen = new GameScreen();
        Game.switchTo(screen);
        // Runs 5000 ms of frames before handing the screen to the test.
        run(5000);
        return screen;
    }

    @Test
    void aYearIsPlayedAndTheNextOneLoads() throws Exception {
        GameScreen screen = start();
        SlotModel model = (SlotModel) get(screen, "slotModel");
        for (int i = 0; i < model.slotCount(); i++) {
            // Slot i's tile is centred at x = 55 + 55i on row y = 175, and its glow sprite has the
            // same centre. Slot 1 is at (110, 175), the point clicked below.
            assertEquals(55 + 55 * i, model.slotAt(i).tile.posX.toInt());
            assertEquals(175, model.slotAt(i).tile.posY.toInt());
            Sprite glow = ((Sprite[]) get(screen, "slotSprites"))[i];
            assertEquals(List.of(55 + 55 * i, 175), List.of(glow.left() + glow.width.toInt() / 2, glow.top() + glow.height.toInt() / 2));
        }
        Counter score = GameScreen.getScoreCounter(screen), goal = (Counter) get(screen, "goalCounter");
        // The score starts 170 short of the goal, exactly what the dealt row earns, so this row
        // completes the year.
        score.set(goal.get() - 170);
        // clicking slot 1 makes runs of 0s and 2s; the tiles that move up make runs of 2s and 3s,
        // a chain whose second run earns the bonus: 60 + 60 + 50
        deal(model, 0, 1, 0, 0, 1, 2, 2, 2, 3, 2, 2, 2, 3, 3, 3);
        click(110, 175);
        // Checks each frame, for up to 8000 ms, for the completion text.
        for (int t = 0; t < 8000 && !shows(Game.scene.getRoot(), "Year 1 Complete"); t += 16) run(16);
        assertTrue(shows(Game.scene.getRoot(), "Year 1 Complete"));
        assertEquals(1, model.slotAt(0).type, "reversed up to the slot clicked");
        assertEquals(3, model.remaining(), "the runs left");
        Layer bars = (Layer) get(screen, "barLayer");
        assertEquals(List.of(55, 170), List.of(bars.left(), bars.top()), "the bars start at the first tile's centre");
        // 500 ms later the score equals the goal and the progress fill is 216 pixels wide.
        run(500);
        assertEquals(goal.get(), score.get());
        assertEquals(216, ((ProgressBar) get(screen, "progressFill")).width.toInt());
        // 5000 ms more bring year 2, with a new SlotModel in place of the old one.
        run(5000);
        assertEquals(2, GameScreen.getYearCounter(screen).get());
        assertNotSame(model, get(screen, "slotModel"));
    }

    @Test
    void theSkullEatsAndTheWaterDropPushesItBack() throws Exception {
        GameScreen screen = start();
        // loadLevel is private, so it is called by reflection, here for level 4.
        java.lang.reflect.Method load = GameScreen.class.getDeclaredMethod("loadLevel", int.class);
        load.setAccessible(true);
        load.invoke(screen, 4);
        SlotModel model = (SlotModel) get(screen, "slotModel");
        int[] types = new int[model.remaining()];
        // Types go 0,0,1,1,2,2,3,3,0,0 and so on, so the row is made of pairs.
        for (int i = 0; i < types.length; i++) types[i] = i / 2 % 4;
        deal(model, types);
        run(8000);
        int steps = (Integer) get(screen, "totalSteps"), tiles = model.remaining();
        Field drop = field(GameScreen.class, "dropIndex"), timer = field(GameScreen.class, "dropTimer");
        // Puts dropIndex at steps - bonusCount - 1 and zeroes dropTimer, so that one 16 ms frame
        // makes the skull eat one tile.
        drop.setInt(screen, steps - model.bonusCount() - 1);
        timer.setInt(screen, 0);
        run(16);
        assertEquals(tiles - 1, model.remaining(), "the skull ate the last tile");

        // With dropIndex at the middle, 400 ms of frames bring up the water drop. By then
        // dropIndex has moved one more step and one more tile is gone. Clicking 10 and 15 pixels
        // into the drop moves dropIndex back 10 and brings 6 tiles back.
        drop.setInt(screen, steps / 2);
        timer.setInt(screen, 0);
        run(400);
        WaterDrop water = (WaterDrop) get(screen, "waterDrop");
        assertNotNull(water.getLayer());
        click(water.posX.toInt() + 10, water.posY.toInt() + 15);
        assertEquals(steps / 2 + 1 - 10, drop.getInt(screen));
        assertEquals(tiles - 2 + 6, model.remaining());
    }

    @Test
    void losingFocusPausesUntilAClick() throws Exception {
        GameScreen screen = new GameScreen();
        Game.switchTo(screen);
        run(2000);
        Actor tile = ((SlotModel) get(screen, "slotModel")).slotAt(0).tile;
        // One frame after focus is lost the screen is paused, with "Paused" in a visible pause
        // layer. 500 ms later the tile has not moved.
        TestInput.HANDLER.focusLost(new FocusEvent(TestInput.COMPONENT, FocusEvent.FOCUS_LOST));
        run(16);
        assertTrue(screen.isPaused());
        assertTrue(shows(Game.scene.getRoot(), "Paused") && ((Layer) get(screen, "pauseLayer")).visible.isActive());
        double x = tile.posX.get();
        run(500);
        assertEquals(x, tile.posX.get());
        TestInput.HANDLER.focusGained(new FocusEvent(TestInput.COMPONENT, FocusEvent.FOCUS_GAINED));
        // Focus is regained and then a click at (10,10) unpauses the screen, after which the tile
        // moves again.
        click(10, 10);
        assertFalse(screen.isPaused());
        run(500);
        assertNotEquals(x, tile.posX.get());
    }

    private static void runUntil(Class scene) {
        // Checks each frame, for up to 10000 ms, whether Game.scene has become an instance of the
        // given class.
        for (int t = 0; t < 10000 && !scene.isInstance(Game.scene); t += 16) run(16);
        assertTrue(scene.isInstance(Game.scene));
    }

    @Test
    void missingTheGoalEndsTheGameAndTheScoresLeadToANewOne() throws Exception {
        GameScreen screen = start();
        // With this row the score ends at 100, short of the goal. The score tables must show that
        // 100 later.
        GameScreen.getScoreCounter(screen).set(70);
        deal((SlotModel) get(screen, "slotModel"), 0, 1, 0, 0, 2, 3, 1, 2, 3);
        click(110, 175);
        runUntil(ResultScreen.class);
        run(2000);
        assertTrue(shows(Game.scene.getRoot(), "GAME OVER"));
        Layer message = (Layer) get(Game.scene, "messagePanel");
        Text first = (Text) message.child(0);
        assertTrue(first.visibleText.contains("year 1"), first.visibleText);
        // Two seconds in, the first message line is still typing out: typeCounter lies strictly
        // between 0 and its length.
        assertTrue(first.typeCounter.get() > 0 && first.typeCounter.get() < first.visibleText.length());

        run(300);
        TestInput.key(KeyEvent.VK_SPACE, true);
        TestInput.key(KeyEvent.VK_SPACE, false);
        // The score server process is started before the frames that lead to the next scene, so
        // the score sent reaches it. The finally block stops the server and puts unnamed.server
        // back.
        String previousServer = System.getProperty("unnamed.server");
        Process server = ScoresTest.startServer();
        try {
            runUntil(NextScene.class);
        } finally {
            server.destroy();
            ScoresTest.restore("unnamed.server", previousServer);
        }
        int rank = 0;
        while (((FileHeader) HighScores.getScores().entries.get(rank)).score != 100) rank++;
        assertTrue(shows(Game.scene.getRoot(), (rank + 1) + ". " + HighScores.getPlayerName() + " 100"));
        // The top global entry also scored 100, which shows the submission got through.
        assertEquals(100, ((FileHeader) HighScores.getGlobalScores().entries.get(0)).score, "submitted");
        // A click on the scores scene starts a new GameScreen.
        click(200, 200);
        assertTrue(Game.scene instanceof GameScreen);
    }
}
