package rs.lib.n;

/**
 * Stand-in for the maker's renderer (not rebuilt): nothing is drawn; the display list holds what
 * would be.
 */
public class Renderer {
}
