package rs.lib.p;

/**
 * Stand-in for the maker's sound manager (no sound device here).
 */
public class SoundManager {
}
