package rs.lib.q;

/**
 * Stand-in for the maker's library rs.lib: a task that its owner finishes by calling done().
 */
public class d_2 extends rs.lib.l.e.c_2 {
}
