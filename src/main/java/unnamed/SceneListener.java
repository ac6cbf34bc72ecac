package unnamed;

/**
 * Marks a scene that follows the game's life cycle (the first scene, {@link GameScreen}).
 */
public interface SceneListener {
}
