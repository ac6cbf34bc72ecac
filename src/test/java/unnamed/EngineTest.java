/*
 * Tests engine parts by advancing time by hand: a Text bound to a Counter and typed out, a Path
 * moving an Actor inside a Sequence, BoundedCursor delays and repeats, Sequence repetition, layer
 * tasks run by a scene, and Checksum storage. Time moves only through scene.update, seq.tick or
 * cursor.advance, so each result depends on the milliseconds passed and on nothing else.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class EngineTest {
    /**
     * Makes a fresh, empty scene Game's current one before a test adds anything to it.
     */
    private static BaseScene scene() {
        BaseScene scene = new BaseScene() { };
        Game.switchTo(scene);
        return scene;
    }

    @Test
    void textFollowsItsBindingAndTypesOut() {
        BaseScene scene = scene();
        Font font = Font.load("/ui.font.png");
        Counter year = new Counter(3);
        Text text = new Text(font, "Year %d", 0, 0);
        text.bind(year);
        assertEquals("Year 3", text.visibleText);
        year.set(12);
        assertEquals("Year 12", text.visibleText);
        assertEquals(font.stringWidth("Year 12"), text.width.toInt());

        scene.add(text);
        text.typeCounter.set(0);
        // The count goes to 7 over 700 ms after a 100 ms delay. update(100) only uses up the
        // delay, so it stays 0. The next 300 ms give 7*300/700 = 3, and the width follows the
        // typed prefix. The last 500 ms pass the end, so the count is 7.
        text.typeCounter.animate(7, 700, Ease.LINEAR, 100);
        scene.update(100);
        assertEquals(0, text.typeCounter.get());
        scene.update(300);
        assertEquals(3, text.typeCounter.get());
        assertEquals(font.substringWidth("Year 12", 0, 3), text.width.toInt());
        scene.update(500);
        assertEquals(7, text.typeCounter.get());
    }

    @Test
    void actorFollowsPathThroughSequence() {
        Path path = new Path("M 0 0 L 100 0 L 100 100");
        Actor actor = new Actor();
        Sequence seq = new Sequence();
        // The path is two 100-pixel segments covered in 1000 ms after a 200 ms delay. 500 ms in,
        // it is halfway, at the corner (100,0). 250 ms later it is three quarters along, near
        // (100,50). tick returns false once the move is done.
        path.animate(seq, actor, 0.0, 1.0, 1000, Ease.LINEAR, 200);
        seq.tick(200);
        assertEquals(0, actor.posX.toInt());
        seq.tick(500);
        assertEquals(100, actor.posX.toInt());
        assertEquals(0, actor.posY.toInt());
        seq.tick(250);
        assertEquals(50, actor.posY.toInt(), 1);
        assertFalse(seq.tick(250));
        assertEquals(100, actor.posY.toInt());

        path.applyPosition(actor, 0.25);
        assertEquals(50, actor.posX.toInt());
        assertEquals(0, actor.posY.toInt());
        // Near its end the path runs straight down the screen (+y), which gives an angle of pi/2.
        assertEquals(Math.PI / 2, path.tangentAngle(0.9), 0.01);
    }

    @Test
    void cursorTakesItsValuesAtTheRightTimes() {
        // The cursor goes from 0 to 100 over 1000 ms with Ease.IN after 200 ms, and is repeated
        // twice with no gap. advance reports false until the delay has passed. 500 ms in gives 25,
        // a quarter at half time. The next 600 ms reach 100 ms into the second run, giving 1. 1000
        // ms more pass the end.
        BoundedCursor cursor = new BoundedCursor(0, 100, 1000, Ease.IN, 200);
        cursor.setCount(2, 0);
        assertFalse(cursor.advance(100));
        assertTrue(cursor.advance(100));
        assertEquals(0, cursor.getValue());
        cursor.advance(500);
        assertEquals(25, cursor.getValue());
        cursor.advance(600);
        assertEquals(1, cursor.getValue());
        cursor.advance(1000);
        assertTrue(cursor.atEnd());
        assertEquals(100, cursor.getValue());

        // each repetition is followed by the gap, and the end takes the end value
        cursor = new BoundedCursor(0, 100, 100);
        // Two runs of 100 ms, each followed by 50 ms: 2*(100+50) = 250.
        cursor.setCount(2, 50);
        assertEquals(250, cursor.end());
        cursor.seek(cursor.end());
        assertEquals(100, cursor.getValue());
        cursor = new BoundedCursor(0, 100, 100);
        // With a count of -1, seekEnd still gives the end value, even after seeking to the middle
        // of a run.
        cursor.setCount(-1, 0);
        cursor.seek(150);
        cursor.seekEnd();
        assertEquals(100, cursor.getValue());
    }

    @Test
    void sequenceRepeatsItsSteps() {
        Counter counter = new Counter(0);
        Sequence seq = new Sequence();
        // The counter goes 0 to 10 in 100 ms, twice. At 50 ms it is 5. At 110 ms it is 10 ms into
        // the second run, so 1. At 190 ms it is 9 and still running. At 210 ms it is past 200, so
        // tick returns false and the counter holds 10.
        seq.add(counter, 0, 10, 100, Ease.LINEAR, 0);
        seq.repeat(2, 0);
        seq.tick(50);
        assertEquals(5, counter.get());
        seq.tick(60);
        assertEquals(1, counter.get());
        assertTrue(seq.tick(80));
        assertEquals(9, counter.get());
        assertFalse(seq.tick(20));
        assertEquals(10, counter.get());
    }

    @Test
    void tasksRunThroughTheirLayerWhenTheirTimeComes() {
        BaseScene scene = scene();
        Layer layer = new Layer();
        Actor a = new Actor(), b = new Actor();
        layer.add(a);
        layer.add(b);
        // At 50 ms the task has not acted. After its 100 ms, b is child 0 instead of a.
        scene.add(new StepTask(layer, a, 100));
        scene.update(50);
        assertSame(a, layer.child(0));
        scene.update(60);
        assertSame(b, layer.child(0));
        b.depth = 5;
        // With b's depth raised to 5, a task with no delay acts on the very next update and puts a
        // first again.
        scene.add(new ApplyTask(layer, b, 0));
        scene.update(1);
        assertSame(a, layer.child(0));
        // A StepTask with a null layer still acts once its 50 ms pass. Afterwards the scene has no
        // tasks left.
        scene.add(new StepTask(null, a, 50));
        scene.update(60);
        assertSame(b, layer.child(0));
        assertEquals(0, scene.remaining());
    }

    @Test
    void checksumReadsBackWhatWasSetWhileKeepingItScrambled() throws Exception {
        // getValue gives back what set stored, while the private field, read by reflection, holds
        // some other int.
        Checksum checksum = new Checksum();
        checksum.set(1234);
        assertEquals(1234, checksum.getValue());
        java.lang.reflect.Field stored = Checksum.class.getDeclaredField("checksum");
        stored.setAccessible(true);
        assertNotEquals(1234, stored.getInt(checksum));
    }
}
