package rs.lib.n;

import rs.lib.l.d.a_2;
import rs.lib.l.d.b_2;

/**
 * Stand-in for the maker's renderer pass that draws its container's content with one alpha:
 * getContainer() holds the content, getDisplay() shows it at the display's alpha.
 */
public class FadeDisplay extends a_2 {
    private final b_2 display = new b_2();
    private final b_2 container = new b_2();

    public FadeDisplay(Renderer renderer) {
        display.addChild(container);
    }

    public b_2 getDisplay() {
        return display;
    }

    public b_2 getContainer() {
        return container;
    }
}
