package rs.lib.n;

import rs.lib.l.d.DisplayContainer;

/**
 * Stand-in for the maker's renderer pass that draws its container's content with one alpha:
 * getContainer() holds the content, getDisplay() shows it at the display's alpha.
 */
public class FadeDisplay extends DisplayObject {
    private final DisplayContainer display = new DisplayContainer();
    private final DisplayContainer container = new DisplayContainer();

    public FadeDisplay(Renderer renderer) {
        display.addChild(container);
    }

    public DisplayContainer getDisplay() {
        return display;
    }

    public DisplayContainer getContainer() {
        return container;
    }
}
