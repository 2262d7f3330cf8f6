package com.androidnetworking.error;

/**
 * Stand-in for Fast Android Networking's error; getErrorCode() is the HTTP code, 0 when no answer
 * came.
 */
public class ANError extends Exception {
    private final int code;

    public ANError(int code) {
        super("HTTP " + code);
        this.code = code;
    }

    public int getErrorCode() {
        return code;
    }
}
