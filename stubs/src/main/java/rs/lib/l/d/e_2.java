package rs.lib.l.d;

/**
 * Stand-in for the maker's library rs.lib: a point; a() and b() are x and y.
 */
public class e_2 {
    private float x;
    private float y;

    public e_2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float a() {
        return x;
    }

    public float b() {
        return y;
    }

    public void a(float x) {
        this.x = x;
    }

    public void b(float y) {
        this.y = y;
    }
}
