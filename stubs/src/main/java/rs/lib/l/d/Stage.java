package rs.lib.l.d;

import rs.lib.n.Renderer;

/**
 * Stand-in for the maker's library rs.lib: the stage, root of the display list, with its renderer.
 */
public class Stage extends DisplayContainer {
    private final Renderer renderer = new Renderer();

    public Renderer getRenderer() {
        return renderer;
    }
}
