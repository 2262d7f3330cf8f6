package com.a.d;

/**
 * Stand-in for Fast Android Networking's error; c() is the HTTP code, 0 when no answer came.
 */
public class a_2 extends Exception {
    private final int code;

    public a_2(int code) {
        super("HTTP " + code);
        this.code = code;
    }

    public int c() {
        return code;
    }
}
