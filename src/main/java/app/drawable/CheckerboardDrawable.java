package app.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A circular {@code Drawable} that draws a checkerboard pattern with a colored area on top of it.
 */
public final class CheckerboardDrawable extends Drawable {

    public Paint paint;
    public int alpha;
    public int color;
    public ColorFilter colorFilter;

    public CheckerboardDrawable(int colorForeground) {
        alpha = 0xFF;
        // Create a Paint object that we can reuse.
        paint = new Paint();
        paint.setAntiAlias(true);
        this.color = colorForeground;
    }

    @Override
    public void draw(Canvas canvas) {
        // Shift from square to circle mask
        int size = Math.min(canvas.getWidth(), canvas.getHeight());
        RectF r = new RectF(0, 0, size, size);
        Path circle = new Path();
        // The radius is half the shorter side, so the circle is inscribed in the square at the
        // top-left; a 100x60 canvas gives a circle centred at (30, 30) with radius 30.
        circle.addCircle(r.centerX(), r.centerY(), r.centerX(), Path.Direction.CCW);
        // The clip is restored at the end, so drawing after this drawable is not clipped.
        canvas.save();
        canvas.clipPath(circle);

        // The size of each tile.
        int tileSize = 16;

        // NOTE: This algorithm assumes the X/Y dimensions are the same.

        paint.setColorFilter(colorFilter);
        paint.setAlpha(alpha);

        // Tiles are 16 px regardless of density. When the size is not a multiple of 16, the last
        // row and column overrun it and the clip trims them; size 40 draws three tiles spanning 0
        // to 48.
        for (int y = 0; y * tileSize < r.height(); y++) {
            for (int x = 0; x * tileSize < r.width(); x++) {
                // Alternate on each row.
                if (y % 2 == 0) {
                    // If this is an even row, alternate every other tile.
                    if (x % 2 != 0) {
                        paint.setColor(Color.GRAY);
                    } else {
                        paint.setColor(Color.WHITE);
                    }
                } else {
                    // Otherwise, alternate every other tile.
                    if (x % 2 == 0) {
                        paint.setColor(Color.GRAY);
                    } else {
                        paint.setColor(Color.WHITE);
                    }
                }

                // setColor resets the paint's alpha, so the drawable's alpha is set again.
                paint.setAlpha(alpha);
                // Draw the tile to the bitmap.
                canvas.drawRect(x * tileSize, y * tileSize, (x + 1) * tileSize, (y + 1) * tileSize, paint);
            }
        }
        // This fills the clipped circle over the tiles without the paint, so alpha and color
        // filter do not touch it; only a translucent color lets the checkerboard show.
        canvas.drawColor(color);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        colorFilter = cf;
    }

    @Override
    public int getOpacity() {
        // Always translucent, because the corners outside the circle are left untouched.
        return PixelFormat.TRANSLUCENT;
    }
}
