/*
 * Gives text drawables a shared paint: anti-aliased, white, using a font loaded from the app's
 * assets, with its text size set to 1.5 times the paint's default size after conversion through
 * UiHelper.spToPx.
 */
package app.clock.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import app.util2.UiHelper;

////
/// Base class for drawables
////

public abstract class BaseTextDrawable extends Drawable
{
    public final Context context;
    public Paint paint;
    public final float textSize;

    public BaseTextDrawable(final Context context)
    {
        this.context = context;

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/IndieFlower.ttf"));

        // Keeps the paint's default size before scaling, so subclasses can derive other sizes from
        // the same base.
        textSize = paint.getTextSize();
        paint.setTextSize(UiHelper.spToPx(context, textSize * 1.5f));
    }

    @Override
    public void setAlpha(final int alpha)
    {

    }

    @Override
    public void setColorFilter(final ColorFilter colorFilter)
    {

    }

    @Override
    public int getOpacity()
    {
        // Reports the drawable as translucent, so whatever lies underneath stays visible through
        // its semi-transparent fills.
        return PixelFormat.TRANSLUCENT;
    }
}
