package unnamed;

/**
 * Short alpha, position and size animations for scenes and what they show. Whole-scene fades
 * draw a black curtain over the current scene's root.
 */
final class Transitions {
    private static final ProgressBar curtain = new ProgressBar(0, 0, 550, 400, 0xFF000000);

    /** Fades the scene in from black. */
    static Sequence start() {
        return cover(255, 0, 500);
    }

    /** The quick fade in between two years. */
    static Sequence fade() {
        return cover(255, 0, 300);
    }

    /** Fades the scene out to black. */
    static void finish() {
        Game.scene.add(cover(0, 255, 500));
    }

    /** Dims the scene for a moment. */
    static void pulse() {
        Sequence seq = cover(0, 96, 100);
        seq.add(curtain.alpha, 96, 0, 100, Ease.LINEAR, 100);
        seq.add(new RemoveAfter(Game.scene.getRoot(), curtain, 200));
        Game.scene.add(seq);
    }

    private static Sequence cover(int from, int to, int time) {
        Layer root = Game.scene.getRoot();
        Sequence seq = new Sequence();
        seq.add(new AddAfter(root, curtain, 0));
        seq.add(curtain.alpha, from, to, time, Ease.LINEAR, 0);
        if (to == 0) seq.add(new RemoveAfter(root, curtain, time));
        return seq;
    }

    /** Slides a layer in from offset pixels above or below its place. */
    static void slideIn(Layer layer, int offset, int delay, int duration) {
        double y = layer.posY.get();
        layer.posY.animate(y + offset, y, duration, Ease.OUT, delay);
    }

    /** Adds the actor at time, growing from its centre and fading in. */
    static Sequence popIn(Layer layer, Actor actor, int time) {
        actor.setAlign(12);
        Sequence seq = new Sequence();
        seq.add(new AddAfter(layer, actor, time));
        seq.animate(actor, 0.0, 0.0, actor.width.get(), actor.height.get(), 300, Ease.OUT, time);
        seq.add(actor.alpha, 0, 255, 300, Ease.LINEAR, time);
        return seq;
    }

    /** Shrinks the actor away at time and removes it. */
    static Sequence popOut(Layer layer, Actor actor, int time) {
        Sequence seq = new Sequence();
        seq.animate(actor, actor.width.get(), actor.height.get(), 0.0, 0.0, 300, Ease.IN, time);
        seq.add(new RemoveAfter(layer, actor, time + 300));
        return seq;
    }

    /** Fades a button in at time; it takes input once it is shown. */
    static Sequence showButton(Layer layer, Actor button, int time) {
        button.enabled.setActive(false);
        button.alpha.set(0);
        Sequence seq = new Sequence();
        seq.add(new AddAfter(layer, button, time));
        seq.add(button.alpha, 0, 255, 300, Ease.LINEAR, time);
        seq.add(button.enabled, 1, time + 300);
        return seq;
    }

    /** Fades a button out at time and removes it. */
    static Sequence hideButton(Layer layer, Actor button, int time) {
        Sequence seq = new Sequence();
        seq.add(button.alpha, 255, 0, 300, Ease.LINEAR, time);
        seq.add(new RemoveAfter(layer, button, time + 300));
        return seq;
    }
}
