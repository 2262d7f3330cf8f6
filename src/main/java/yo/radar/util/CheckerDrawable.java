/*
 * Draws a translucent checkerboard as a background, painting the whole canvas in one shade and
 * then every other cell of size sideSize in a second shade.
 */
package yo.radar.util;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class CheckerDrawable extends Drawable {
    private int backgroundColor = 0x70000000;
    private int squareColor = 0x30000000;
    private Paint backgroundPaint;
    private Paint squarePaint;
    private int cellSize;

    /**
     * sideSize must be positive, since it is the step of both loops in draw and zero would keep
     * them from moving.
     */
    public CheckerDrawable(int sideSize) {
        backgroundPaint = new Paint();
        squarePaint = new Paint();
        cellSize = sideSize;
        backgroundPaint.setColor(backgroundColor);
        squarePaint.setColor(squareColor);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPaint(backgroundPaint);
        Rect bb = getBounds();
        boolean even = true;
        // Squares within a column are two cells apart, leaving a background gap between them.
        int dstep = cellSize << 1;
        for (int i = bb.left; i < bb.right; i += cellSize) {
            // Columns alternate their starting offset. With cellSize 10 and bounds from 0, the
            // column at x 0 draws at y 0, 20, ... and the column at x 10 at y 10, 30, ..., which
            // gives the checker pattern.
            int start = even ? 0 : cellSize;

            for (int j = bb.top; j < bb.bottom; j += dstep) {
                canvas.drawRect(i, j + start, i + cellSize, j + start + cellSize, squarePaint);
            }

            even = !even;
        }

    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        // Both colors carry alpha.
        return PixelFormat.TRANSLUCENT;
    }
}
