/*
 * Paints a round icon: an open ring with a vertical bar through the gap at its top. The glyph is
 * drawn either over a tinted metal texture or, on a plain coloured disc, with a long diagonal
 * shadow. draw renders everything into a square off-screen bitmap, clipped to a circle, and then
 * copies that bitmap onto the target canvas at the inset offset and the stored alpha. createIcon
 * and renderBitmap set the bounds and the inset before they call draw. The colour and background
 * settings can be written to JSON by toJson and read back by the JSON constructor, using the same
 * keys.
 */
package app.lock.icon;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.nordalin.android.screenlockpro.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class MetalIconDrawable extends Drawable {
    /**
     * This one paint is reset and reconfigured on every draw. The copy constructor shares the same
     * paint object, so copies and the original change each other's paint state.
     */
    public Paint paint;
    /**
     * Static, so every instance uses one texture. Each construction from Resources decodes it
     * again and replaces it.
     */
    public static Bitmap metalBitmap;
    /**
     * Applied only to the translucent outline in the metal style.
     */
    public ColorFilter colorFilter;

    /**
     * Empty margin in pixels on each side of the icon. createIcon sets it, and it stays on this
     * instance for later draws.
     */
    public int inset = 0;

    public int iconAlpha = 255;
    public boolean metalBackground = true;
    public int metalBackgroundColor = Color.parseColor("#FFFFFFFF");
    public boolean metalBackgroundColorInverse = false;

    public int backgroundColor = Color.parseColor("#FF71B700");
    public int foregroundColor = Color.parseColor("#FFFFFFFF");
    public int[] foregroundCircleGradient = new int[]{Color.parseColor("#232323"), Color.parseColor("#35DE35")};
    public int[] foregroundLineGradient = new int[]{Color.parseColor("#232323"), Color.parseColor("#DE5757")};

    @Override
    public void draw(Canvas canvas) {

        // The icon is a square whose side is the shorter side of the bounds minus both margins. If
        // the margins use up the whole side, createBitmap throws, because a bitmap needs a
        // positive width.
        int w = getBounds().width() <= getBounds().height() ? getBounds().width() : getBounds().height();
        w = w - inset * 2;
        Bitmap bitmap = Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        RectF iconRect = new RectF(0, 0, w, w);

        // reset clears the shader, colour filter and style left over from the previous draw.
        paint.reset();
        paint.setAntiAlias(true);

        Path any = new Path();
        any.addCircle(iconRect.centerX(), iconRect.centerY(), iconRect.centerX(), Path.Direction.CCW);
        // Everything drawn on c after this is confined to the disc of radius w/2.
        c.clipPath(any);
        if (metalBackground) {
            Bitmap processedMetalBitmap = Bitmap.createBitmap((int) iconRect.width(), (int) iconRect.height(), Bitmap.Config.ARGB_8888);
            Canvas processingCanvas = new Canvas(processedMetalBitmap);
            Paint mPaint = new Paint();
            // A fixed gain and offset per channel, applied while the texture is scaled into the
            // working bitmap.
            ColorMatrix cm = new ColorMatrix(new float[]{
                    1.4F, 0, 0, -0.15F, -44.625004f,
                    0, 1.36F, 0, -0.15F, -44.625004f,
                    0, 0, 1.35F, -0.15F, -44.625004f,
                    0, 0, 0, 1, 0
            });
            mPaint.setColorFilter(new ColorMatrixColorFilter(cm));
            processingCanvas.drawBitmap(metalBitmap, null, iconRect, mPaint);

            float a = (float) Color.alpha(metalBackgroundColor) / 255f,
                    r = (float) Color.red(metalBackgroundColor) / 255f,
                    g = (float) Color.green(metalBackgroundColor) / 255f,
                    b = (float) Color.blue(metalBackgroundColor) / 255f;

            // Each colour channel is computed as (k-1)*in+255, where k is that channel of
            // metalBackgroundColor. A black input turns white, and a white input gives 255*k. For
            // example, with k at about 0.5, 0 maps to 255 and 255 maps to about 127.
            ColorMatrix multiply = new ColorMatrix(new float[]{
                    r - 1, 0, 0, 0, 255,
                    0, g - 1, 0, 0, 255,
                    0, 0, b - 1, 0, 255,
                    0, 0, 0, a, 0
            });
            ColorMatrix grayscale = new ColorMatrix();
            grayscale.setSaturation(0f);
            ColorMatrix scale = new ColorMatrix();
            // In the non-inverse mode, each grey level is simply multiplied by the matching
            // channel of metalBackgroundColor.
            scale.setScale(r, g, b, a);

            // The multiply or the scale matrix is applied after the grayscale conversion.
            if (metalBackgroundColorInverse) grayscale.postConcat(multiply);
            else grayscale.postConcat(scale);
            ColorMatrix finalMatrix = new ColorMatrix(grayscale);
            paint.setColorFilter(new ColorMatrixColorFilter(finalMatrix));

            c.drawBitmap(processedMetalBitmap, null, new RectF(0, 0, iconRect.width(), iconRect.height()), paint);
            Path back = new Path();
            back.addCircle(iconRect.centerX(), iconRect.centerY(), iconRect.centerX(), Path.Direction.CCW);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.parseColor("#DDDDDD"));
            // The edge stroke is centred on the clip circle, so only its inner half is visible.
            paint.setStrokeWidth(iconRect.width() * 0.01171875f);
            c.drawPath(back, paint);
            paint.setColorFilter(null);
        } else {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(backgroundColor);
            c.drawPath(any, paint);
        }

        // The glyph's stroke width is about 8.1 percent of the icon width. For w = 88, that is
        // about 7.13 px. Both rings of the glyph come from this value.
        float strokeSize = iconRect.width() * 0.08105469f;
        // This number grows with the icon width but is used as degrees, to widen both arcs. For w
        // = 88, it adds about 0.26 degrees at each end.
        float angle = iconRect.width() * 0.0029296875f;

        RectF clip = new RectF(strokeSize * 3 / 2f, strokeSize * 3 / 2f,
                iconRect.width() - (strokeSize * 3 / 2f),
                iconRect.height() - (strokeSize * 3 / 2f));

        RectF deleteRect = new RectF(clip.left + (strokeSize), clip.top + (strokeSize),
                clip.right - (strokeSize),
                clip.bottom - (strokeSize));
        // The vertical bar is one stroke width wide. It starts two thirds of a stroke below the
        // outer ring's top and ends the same distance below the centre.
        RectF line = new RectF(
                deleteRect.centerX() - (strokeSize / 2),
                clip.top + (strokeSize / 3 * 2),
                deleteRect.centerX() + (strokeSize / 2),
                deleteRect.centerY() + (strokeSize / 3 * 2));
        Path arc = new Path();
        // Positive sweeps on an Android canvas go clockwise. The outer arc runs from the upper
        // right around the bottom to the upper left, and the inner arc comes back the other way.
        // Together they close into a ring with a gap centred at the top.
        arc.arcTo(clip, -45 - angle, 270 + (angle * 2));
        arc.arcTo(deleteRect, 225 + angle, -270 - (angle * 2));
        arc.close();
        Path lineP = new Path();
        lineP.addRect(line, Path.Direction.CW);

        Path finalePath = new Path();
        finalePath.addPath(arc);
        finalePath.addPath(lineP);
        if (metalBackground) {
            paint.setColorFilter(this.colorFilter);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(iconRect.width() * 0.01171875f);
            paint.setColor(Color.parseColor("#88EFEFEF"));
            c.drawPath(finalePath, paint);
            paint.setColorFilter(null);

            paint.setStrokeWidth(iconRect.width() * 0.0048828125f);

            // The gradient starts at the height of the ring's open ends, since sin(225 degrees) is
            // about -0.71, and ends at the bottom of the ring.
            paint.setShader(new LinearGradient(
                    0,
                    clip.height() / 2f * (float) Math.sin(Math.toRadians(225 + angle)) + clip.centerY(),
                    0,
                    clip.bottom,
                    new int[]{
                            darkenColor(this.foregroundCircleGradient[0], 0.5f),
                            darkenColor(this.foregroundCircleGradient[1], 0.5f)
                    },
                    null,
                    Shader.TileMode.CLAMP));
            c.drawPath(arc, paint);
            paint.setShader(new LinearGradient(
                    0,
                    line.top,
                    0,
                    line.bottom,
                    new int[]{
                            darkenColor(this.foregroundLineGradient[0], 0.5f),
                            darkenColor(this.foregroundLineGradient[1], 0.5f)
                    },
                    null,
                    Shader.TileMode.CLAMP));
            c.drawPath(lineP, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(foregroundColor);
            // With stops at 0 and 0.7, the second colour is reached at 70 percent of the span, and
            // CLAMP keeps it for the rest.
            paint.setShader(new LinearGradient(
                    0,
                    clip.height() / 2f * (float) Math.sin(Math.toRadians(225 + angle)) + clip.centerY(),
                    0,
                    clip.bottom,
                    this.foregroundCircleGradient,
                    new float[]{0, 0.7f},
                    Shader.TileMode.CLAMP));
            c.drawPath(arc, paint);
            paint.setShader(new LinearGradient(
                    0,
                    line.top,
                    0,
                    line.bottom,
                    this.foregroundLineGradient,
                    new float[]{0, 0.7f},
                    Shader.TileMode.CLAMP));
            c.drawPath(lineP, paint);

        } else {
            // p1, p5 and p7 are points on the ring at its two open ends and at its lower left. p3
            // is the top-right corner of the bar. Each partner point lies further along the
            // 45-degree direction, which on a canvas, where y grows downward, points down and to
            // the right.
            PointF p1 = pointOnCircle(clip.width() / 2, 225 + angle, new PointF(clip.centerX(), clip.centerY()));
            PointF p2 = pointOnCircle(iconRect.width() * 0.36621094f, 45, p1);
            PointF p3 = new PointF(line.right, line.top);
            PointF p4 = pointOnCircle(iconRect.width() * 0.36621094f, 45, p3);
            PointF p5 = pointOnCircle(clip.width() / 2, -45 - angle, new PointF(clip.centerX(), clip.centerY()));
            PointF p6 = pointOnCircle(iconRect.width() * 0.36621094f, 45, p5);
            PointF p7 = pointOnCircle(clip.width() / 2, 135, new PointF(clip.centerX(), clip.centerY()));
            PointF p8 = pointOnCircle(iconRect.width() * 0.41503906f, 45, p7);
            paint.setStyle(Paint.Style.FILL);
            paint.setAlpha(Color.alpha(foregroundColor));
            paint.setShader(new LinearGradient(p3.x, p3.y, iconRect.width(), iconRect.height(), new int[]{Color.parseColor("#22000000"), Color.parseColor("#11000000")}, null, Shader.TileMode.CLAMP));

            // long shadow cast by the icon towards the bottom-right corner
            Path path = new Path();

            path.moveTo(p1.x, p1.y);
            path.lineTo(p2.x, p2.y);
            path.lineTo(p3.x, p3.y);
            path.lineTo(p4.x, p4.y);
            path.lineTo(p5.x, p5.y);
            path.lineTo(p6.x, p6.y);

            // The shadow polygon runs out to the icon's bottom-right corner, and the circular clip
            // trims it to the disc.
            path.lineTo(iconRect.right, iconRect.bottom);

            path.lineTo(p8.x, p8.y);
            path.lineTo(p7.x, p7.y);
            path.lineTo(clip.left, clip.centerY());
            path.close();
            c.drawPath(path, paint);
            paint.setShader(null);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(foregroundColor);
            // The glyph goes on top of its own shadow, filled with the plain foreground colour.
            c.drawPath(finalePath, paint);
        }
        // Offsetting by inset places the icon inside the margin that was subtracted from w. The
        // drawable's alpha applies to the whole icon here.
        Paint iconPaint = new Paint();
        // The drawable's alpha is applied only here, as the finished bitmap is copied onto the
        // target canvas.
        iconPaint.setAlpha(iconAlpha);
        canvas.drawBitmap(bitmap, inset, inset, iconPaint);
    }

    public Bitmap createIcon(Resources res) {
        // The size is 48 dp in pixels, and the margin is about 4.1 percent of that. At a density
        // of 2, size is 96, the inset is round(3.94) = 4, and the drawn icon is 88 px.
        int size = Math.round(48.0f * res.getDisplayMetrics().density);
        inset = Math.round(size * 0.0410156250f);
        return renderBitmap(size);
    }

    /**
     * Each colour channel is reduced by adjustFactor times its own value, and alpha is kept. For
     * example, #DE5757 at 0.5 becomes red 111, green 43 and blue 43, with fractions truncated. The
     * floor at 0 only matters for factors above 1.
     */
    public static int darkenColor(int color, float adjustFactor) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        red = (int) Math.max((float) red - ((float) red * adjustFactor), 0);
        green = (int) Math.max((float) green - ((float) green * adjustFactor), 0);
        blue = (int) Math.max((float) blue - ((float) blue * adjustFactor), 0);

        return Color.argb(Color.alpha(color), red, green, blue);
    }

    /**
     * The angle is in degrees, measured clockwise from the positive x axis because y points down.
     * For example, radius 10 at angle 0 around (5, 5) gives (15, 5).
     */
    public static PointF pointOnCircle(float radius, double angle, PointF centre) {
        float x = (float) Math.cos(Math.toRadians(angle)) * radius + centre.x;
        float y = radius * (float) Math.sin(Math.toRadians(angle)) + centre.y;
        return new PointF(x, y);
    }

    @Override
    public int getOpacity() {
        // The corners outside the circle stay transparent.
        return PixelFormat.TRANSLUCENT;
    }


    @Override
    public void setAlpha(int alpha) {
        this.iconAlpha = alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        this.colorFilter = colorFilter;
    }

    public Bitmap renderBitmap(int size) {
        // The bounds are set to the bitmap size first, because draw takes its icon size from
        // getBounds().
        setBounds(0, 0, size, size);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        draw(canvas);
        return bitmap;
    }

    /**
     * The two gradients are stored as objects keyed "0" and "1", which the JSON constructor reads
     * back. inset and colorFilter are not stored.
     */
    public String toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        JSONObject gradientFC = new JSONObject();
        gradientFC.put("0", foregroundCircleGradient[0])
                .put("1", foregroundCircleGradient[1]);
        JSONObject gradientFL = new JSONObject();
        gradientFL.put("0", foregroundLineGradient[0])
                .put("1", foregroundLineGradient[1]);
        jsonObject.put("iconAlpha", iconAlpha)
                .put("metalBackground", metalBackground)
                .put("metalBackgroundColor", metalBackgroundColor)
                .put("metalBackgroundColorInverse", metalBackgroundColorInverse)
                .put("backgroundColor", backgroundColor)
                .put("foregroundColor", foregroundColor)
                .put("foregroundCircleGradient", gradientFC)
                .put("foregroundLineGradient", gradientFL);
        return jsonObject.toString();
    }

    public MetalIconDrawable(Resources res) {
        super();
        paint = new Paint();
        metalBitmap = BitmapFactory.decodeResource(res, R.drawable.metal_bg);

    }

    public MetalIconDrawable(Resources res, JSONObject json) {
        this(res);
        // Every key is optional. A missing key, or one of the wrong type, keeps the default that
        // the field already holds.
        this.iconAlpha = json.optInt("iconAlpha", this.iconAlpha);
        this.metalBackground = json.optBoolean("metalBackground", this.metalBackground);
        this.metalBackgroundColor = json.optInt("metalBackgroundColor", this.metalBackgroundColor);
        this.metalBackgroundColorInverse = json.optBoolean("metalBackgroundColorInverse", this.metalBackgroundColorInverse);
        this.backgroundColor = json.optInt("backgroundColor", this.backgroundColor);
        this.foregroundColor = json.optInt("foregroundColor", this.foregroundColor);
        JSONObject gradientFC = json.optJSONObject("foregroundCircleGradient");
        if (gradientFC != null) {
            this.foregroundCircleGradient = new int[]{
                    gradientFC.optInt("0", this.foregroundCircleGradient[0]),
                    gradientFC.optInt("1", this.foregroundCircleGradient[1])
            };
        }
        JSONObject gradientFL = json.optJSONObject("foregroundLineGradient");
        if (gradientFL != null) {
            this.foregroundLineGradient = new int[]{
                    gradientFL.optInt("0", this.foregroundLineGradient[0]),
                    gradientFL.optInt("1", this.foregroundLineGradient[1])
            };
        }
    }

    /**
     * The gradient arrays and the paint are shared with the source rather than copied, so changing
     * an element in one instance also changes it in the other.
     */
    public MetalIconDrawable(MetalIconDrawable clone) {
        super();
        this.paint = clone.paint;
        this.metalBitmap = MetalIconDrawable.metalBitmap;
        this.colorFilter = clone.colorFilter;
        this.inset = clone.inset;
        this.iconAlpha = clone.iconAlpha;
        this.metalBackground = clone.metalBackground;
        this.metalBackgroundColor = clone.metalBackgroundColor;
        this.metalBackgroundColorInverse = clone.metalBackgroundColorInverse;
        this.backgroundColor = clone.backgroundColor;
        this.foregroundColor = clone.foregroundColor;
        this.foregroundCircleGradient = clone.foregroundCircleGradient;
        this.foregroundLineGradient = clone.foregroundLineGradient;
    }
}
