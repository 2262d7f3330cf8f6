package com.a.g;

import android.graphics.Bitmap;

/**
 * Stand-in for Fast Android Networking's bitmap request listener.
 */
public interface b_2 {
    void a(Bitmap bitmap);

    void a(com.a.d.a_2 error);
}
