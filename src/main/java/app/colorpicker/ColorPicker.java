/*
 * Builds and shows a color picker dialog from four custom views stacked vertically: a preview of
 * the old and new color, a hue strip, a saturation and brightness square for the chosen hue, and
 * an alpha slider. Each view handles its own touches, updates its state, redraws and posts a
 * notifier. The notifiers reach the other views through the owner of the callback object stored in
 * each view's listener field. A hue change recolors the square, square and alpha changes rewrite
 * the preview's newColor, and the OK button reports that value. Each view sizes itself on its
 * first draw, so positions computed before then are redone there.
 */
package app.colorpicker;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import app.util2.UiHelper;

/**
 * Shows a dialog box with a color picker.
 */

public final class ColorPicker
{
    public Context context;
    public LinearLayout layout;
    public ColorPreview preview;
    public HueSlider hueSlider;
    public ColorSquare squareView;
    public AlphaSlider alphaSlider;
    /**
     * The color passed in; it becomes the preview's old color.
     */
    public int initialColor;
    /**
     * Receives preview.newColor when OK is tapped; it may be null.
     */
    public OnColorSelectedListener listener;

    public ColorPicker(final Context context, final int color) {
        this.context = context;
        this.initialColor = color;

        // 16 dp, used as the layout padding and also as the vertical gap around the hue slider and
        // above the alpha slider.
        int p = UiHelper.dpToPx(this.context, 16);

        this.layout = new LinearLayout(this.context);
        this.layout.setPadding(p, p, p, p);
        this.layout.setOrientation(LinearLayout.VERTICAL);
        this.layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        this.preview = new ColorPreview(this.context, this.initialColor);
        LinearLayout.LayoutParams previewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        previewParams.gravity = Gravity.CENTER_HORIZONTAL;
        this.layout.addView(this.preview, previewParams);

        // The hue slider reduces the starting color to its pure hue. That hue, not the starting
        // color, seeds the square's gradient, while the starting color decides the square's
        // selected point.
        this.hueSlider = new HueSlider(this.context, this.preview.newColor);
        LinearLayout.LayoutParams hueParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        hueParams.gravity = Gravity.CENTER_HORIZONTAL;

        hueParams.setMargins(0, p, 0, p);

        // Start and end margins are zeroed only on API 17 and up, where those setters exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            hueParams.setMarginStart(0);
            hueParams.setMarginEnd(0);
        }

        this.layout.addView(this.hueSlider, hueParams);

        this.squareView = new ColorSquare(this.context, this.hueSlider.selectedColor, this.preview.newColor);
        LinearLayout.LayoutParams squareParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        squareParams.gravity = Gravity.CENTER_HORIZONTAL;
        this.layout.addView(this.squareView, squareParams);

        // The alpha slider starts from the starting color's alpha channel.
        this.alphaSlider = new AlphaSlider(this.context, this.preview.newColor);
        LinearLayout.LayoutParams alphaParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        alphaParams.gravity = Gravity.CENTER_HORIZONTAL;
        alphaParams.setMargins(0, p, 0, 0);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            alphaParams.setMarginStart(0);
            alphaParams.setMarginEnd(0);
        }

        this.layout.addView(this.alphaSlider, alphaParams);

        // The notifiers cast these listeners back to these exact classes to reach this picker:
        // HueNotifier to ConfirmCallback, SquareNotifier to CancelCallback, AlphaNotifier to
        // ChangeCallback. Swapping them makes the first touch throw ClassCastException.
        hueSlider.listener = new ConfirmCallback(this);

        squareView.listener = new CancelCallback(this);

        alphaSlider.listener = new ChangeCallback(this);

        preview.listener = new ShowCallback(this);
    }

    /**
     * Wraps a new picker's layout in an AlertDialog that the back key and outside taps cannot
     * cancel. OK passes the preview's current newColor, alpha included, to listener if one is set.
     * Cancel dismisses the dialog without calling the listener.
     */
    public static void show(final Context context, final CharSequence title, final int color, final OnColorSelectedListener listener)
    {
        final ColorPicker picker = new ColorPicker(context, color);
        picker.listener = listener;
        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        adb.setTitle(title).setCancelable(false);
        adb.setView(picker.layout);
        adb.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (picker.listener != null)
                    picker.listener.onColorSelected(picker.preview.newColor);
            }
        });

        adb.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
            }
        });

        adb.show();
    }

    /**
     * Pill-shaped view with a checkerboard behind two circles: the old color on the left end and
     * the new color on the right. The checkerboard shows through any color whose alpha is below
     * 255.
     */
    public final static class ColorPreview extends SurfaceView
    {
        public final Handler handler = new Handler();
        public Paint paint;
        public RectF bounds;
        public OnPreviewClickListener listener;
        /**
         * oldColor keeps the starting color. newColor is rewritten by SquareNotifier and
         * AlphaNotifier, and it is the value OK reports.
         */
        public int oldColor;
        public int newColor;
        /**
         * Side of one checker cell in pixels (4 dp); it is also the inset between the pill's edge
         * and the circles.
         */
        public int checkerSize;

        public ColorPreview(Context context, int color) {
            super(context);
            ColorPreview.this.setBackgroundColor(Color.TRANSPARENT);

            // Transparent pixel format, so areas outside the rounded clip stay see-through.
            this.getHolder().setFormat(PixelFormat.TRANSPARENT);
            this.setZOrderOnTop(true);

            this.checkerSize = UiHelper.dpToPx(ColorPreview.this.getContext(), 4);
            this.paint = new Paint();
            this.paint.setAntiAlias(true);
            this.paint.setStyle(Paint.Style.FILL);
            this.paint.setColor(Color.WHITE);

            this.setOnTouchListener(new TapListener(this));
            // A SurfaceView skips draw by default; clearing willNotDraw makes draw run.
            this.setWillNotDraw(false);

            ColorPreview.this.oldColor = color;
            ColorPreview.this.newColor = color;
        }

        @Override
        public void draw(Canvas canvas) {
            super.draw(canvas);

            RectF canvasRectF = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
            Path roundedRect = new Path();
            // A corner radius of half the height turns the rectangle into a pill, and everything
            // drawn after this is clipped to it.
            roundedRect.addRoundRect(canvasRectF, canvasRectF.centerY(), canvasRectF.centerY(), Path.Direction.CCW);
            canvas.clipPath(roundedRect);

            // x and y count cells, not pixels. A cell that would stick out past the right or
            // bottom edge ends its row, so only whole cells are drawn. Cells where x and y have
            // the same parity are gray and the others white: (0,0) is gray, (1,0) white, (1,1)
            // gray.
            for (int y = 0; y < canvasRectF.height(); ++y) {
                for (int x = 0; x < canvasRectF.width(); ++x) {
                    if (x * this.checkerSize + this.checkerSize > canvasRectF.width()) {
                        break;
                    }
                    else if (y * this.checkerSize + this.checkerSize > canvasRectF.height()) {
                        break;
                    }

                    int c = Color.WHITE;

                    if (y % 2 == 0) {
                        if (x % 2 == 0) {
                            c = Color.GRAY;
                        }
                    }
                    else {
                        if (x % 2 != 0) {
                            c = Color.GRAY;
                        }
                    }

                    this.paint.setColor(c);
                    canvas.drawRect(x * this.checkerSize, y * this.checkerSize, x * this.checkerSize + this.checkerSize, y * this.checkerSize + this.checkerSize, paint);
                }
            }

            // The circles sit inside the pill, inset by one cell, and their radius is half the
            // inset height. On a 76 by 40 dp view with 4 dp cells the inset height is 32 dp, so
            // each circle has a 16 dp radius and touches its end of the inset.
            this.bounds = new RectF(canvasRectF);
            this.bounds.inset(this.checkerSize, this.checkerSize);

            float radius = this.bounds.height() / 2f;

            // The shared paint's color is overwritten for each circle: old color on the left, new
            // color on the right.
            this.paint.setColor(this.oldColor);
            canvas.drawCircle(this.bounds.left + radius, this.bounds.top + radius, radius, paint);

            this.paint.setColor(this.newColor);
            canvas.drawCircle(this.bounds.right - radius, this.bounds.top + radius, radius, paint);
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
        {
            // The raw measure spec ints are used as sizes; a value of zero or less falls back to
            // 76 by 40 dp.
            int width = widthMeasureSpec;
            int height = heightMeasureSpec;

            if (width <= 0) {
                width = UiHelper.dpToPx(ColorPreview.this.getContext(), 76);
            }

            if (height <= 0) {
                height = UiHelper.dpToPx(ColorPreview.this.getContext(), 40);
            }

            this.setMeasuredDimension(width, height);
        }

        public interface OnPreviewClickListener
        {
        }
    }

    /**
     * Horizontal hue strip with a round thumb. selectedColor holds a hue taken either from the
     * strip's pixels or from pureHue.
     */
    public final static class HueSlider extends SurfaceView
    {
        public final Handler handler = new Handler();
        /**
         * A 1536 by 1 bitmap made of six 256-pixel ramps, each changing one channel: red to
         * yellow, yellow to green, green to cyan, cyan to blue, blue to magenta, and magenta back
         * to red.
         */
        public Bitmap strip;
        public RectF bounds;
        /**
         * Thumb center in view pixels, except before the first draw, when it holds the raw strip
         * index.
         */
        public float selectorX;
        public Paint paint;
        public int selectedColor = Color.RED;
        public OnHueChangedListener listener;

        public HueSlider(Context context, int color) {
            super(context);

            HueSlider.this.setBackgroundColor(Color.TRANSPARENT);

            this.getHolder().setFormat(PixelFormat.TRANSPARENT);
            this.setZOrderOnTop(true);

            this.paint = new Paint();
            this.paint.setAntiAlias(true);

            this.strip = Bitmap.createBitmap(256 * 6, 1, Bitmap.Config.ARGB_8888);

            // x runs across all six ramps; within each ramp, i is the changing channel. For
            // example, pixel 300 is in the second ramp with i 44, which gives red 211 and green
            // 255.
            int x = 0;
            for(int i = 0; i < 256; i++) {
                this.strip.setPixel(x, 0, Color.argb(255, 255, i, 0));
                x++;
            }

            for(int i = 0; i < 256; i++) {
                this.strip.setPixel(x, 0, Color.argb(255, 255 - i, 255, 0));
                x++;
            }

            for(int i = 0; i < 256; i++) {
                this.strip.setPixel(x, 0, Color.argb(255, 0, 255, i));
                x++;
            }

            for(int i = 0; i < 256; i++) {
                this.strip.setPixel(x, 0, Color.argb(255, 0, 255 - i, 255));
                x++;
            }


            for(int i = 0; i < 256; i++) {
                this.strip.setPixel(x, 0, Color.argb(255, i, 0, 255));
                x++;
            }

            for(int i = 0; i < 256; i++) {
                this.strip.setPixel(x, 0, Color.argb(255, 255, 0, 255 - i));
                x++;
            }

            this.setOnTouchListener(new HueTouchListener(this));
            this.setWillNotDraw(false);

            // bounds is still null here, so selectorX receives the strip index; draw rescales it
            // once the view has a size.
            this.selectedColor = this.pureHue(color);
            this.selectorX = this.positionForColor(this.selectedColor);
        }

        /**
         * Keeps only the hue of color by forcing saturation and value to 1, which lands it on the
         * strip's colors. Grays and black have hue 0, so they become red.
         */
        public final int pureHue(int color) {
            float hsv[] = new float[3];

            Color.RGBToHSV(Color.red(color), Color.green(color), Color.blue(color), hsv);
            hsv[1] = hsv[2] = 1f;

            return Color.HSVToColor(255, hsv);
        }

        /**
         * Linear scan for the first strip pixel exactly equal to color; a color not found in the
         * strip returns 0, the red end. Pure yellow occurs at both 255 and 256, and 255 is
         * returned.
         */
        public final int indexOfColor(int color) {
            for (int i = 0; i < this.strip.getWidth(); ++i) {
                if (this.strip.getPixel(i, 0) == color) {
                    return i;
                }
            }

            return 0;
        }

        /**
         * Converts the strip index to a view x once bounds are known: index 255 on a 768 px slider
         * gives 255/1536*768 = 127.5. Without bounds, the raw index is returned.
         */
        public final float positionForColor(int color) {
            RectF bounds = HueSlider.this.bounds;
            float x = this.indexOfColor(color);

            if (bounds != null) {
                float ratio = x / this.strip.getWidth();
                x = bounds.width() * ratio;
            }

            return x;
        }

        @Override
        public void draw(Canvas canvas) {
            super.draw(canvas);

            // On the first draw the bounds become known, so the thumb moves from its strip index
            // to view coordinates. Later draws only refresh the bounds and keep the selectorX set
            // by touches.
            if (HueSlider.this.bounds == null) {
                HueSlider.this.bounds = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
                this.selectorX = this.positionForColor(this.selectedColor);
            }
            else {
                HueSlider.this.bounds = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
            }

            RectF bitmapRectF = new RectF(HueSlider.this.bounds);
            // Insetting vertically by half the height minus 2 dp leaves a 4 dp band through the
            // middle, and the strip is stretched into that band.
            bitmapRectF.inset(0, HueSlider.this.bounds.centerY() - UiHelper.dpToPx(HueSlider.this.getContext(), 2));
            canvas.drawBitmap(this.strip, null, bitmapRectF, this.paint);

            Paint p = new Paint(this.paint);
            p.setAntiAlias(true);

            p.setStyle(Paint.Style.FILL);
            p.setColor(this.selectedColor);
            // The thumb's radius is half the view height, so the filled circle spans the full
            // height; the white 5 px ring is drawn just inside it.
            canvas.drawCircle(this.selectorX, bitmapRectF.centerY(), HueSlider.this.bounds.centerY(), p);

            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(5);
            p.setColor(Color.WHITE);
            canvas.drawCircle(this.selectorX, bitmapRectF.centerY(), HueSlider.this.bounds.centerY() - p.getStrokeWidth(), p);
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Width falls back to 255 dp when the spec int is zero or less, and height is raised
            // to at least 24 dp.
            int width = widthMeasureSpec;
            int height = heightMeasureSpec;

            if (width <= 0) {
                width = UiHelper.dpToPx(HueSlider.this.getContext(), 255);
            }

            if (height <= UiHelper.dpToPx(HueSlider.this.getContext(), 24)) {
                height = UiHelper.dpToPx(HueSlider.this.getContext(), 24);
            }

            this.setMeasuredDimension(width, height);
        }

        public interface OnHueChangedListener
        {
        }
    }

    /**
     * Square of saturation and brightness for one hue, kept as a 256 by 256 bitmap that is scaled
     * to fit the view. A ring marks selectedPoint, and color is the bitmap pixel under that point.
     */
    public final static class ColorSquare extends SurfaceView
    {
        public final Handler handler = new Handler();
        public final Bitmap bitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        public RectF bounds;
        public Paint paint;
        /**
         * In view pixels; null until the first draw or the first touch.
         */
        public PointF selectedPoint;
        public int hue = Color.GREEN;
        /**
         * Opaque RGB of the selection; the alpha is held separately by AlphaSlider.
         */
        public int color = Color.GREEN;
        public OnColorChangedListener listener;

        public ColorSquare(Context context, int hue, int color) {
            super(context);

            ColorSquare.this.setBackgroundColor(Color.TRANSPARENT);

            this.getHolder().setFormat(PixelFormat.TRANSPARENT);
            this.setZOrderOnTop(true);

            this.paint = new Paint();
            this.paint.setAntiAlias(true);

            this.setOnTouchListener(new SquareTouchListener(this));
            this.setWillNotDraw(false);

            // bounds is null at this point, so setColor only stores the color and the first draw
            // finds its point. setHue's color refresh and notifier are skipped as well.
            this.setHue(hue);
            this.setColor(color);
        }

        /**
         * Finds the first pixel equal to color, scanning row by row from the top, and scales it to
         * view coordinates; with no match the point is the top-left corner. This needs bounds, so
         * it is called only after draw has set them. Example: pixel (128, 64) on a 510 px square
         * gives (255, 127.5).
         */
        public final PointF pointForColor(int color) {
            Point bitmapPoint = new Point();

            search:
            for (int y = 0; y < this.bitmap.getHeight(); ++y) {
                for (int x = 0; x < this.bitmap.getWidth(); ++x) {
                    if (this.bitmap.getPixel(x, y) == color) {
                        bitmapPoint.x = x;
                        bitmapPoint.y = y;
                        break search;
                    }
                }
            }

            PointF viewPoint = new PointF(bitmapPoint);
            float xRatio = viewPoint.x / this.bitmap.getWidth();
            float x = ColorSquare.this.bounds.width() * xRatio;
            float yRatio = viewPoint.y / this.bitmap.getHeight();
            viewPoint.set(x, ColorSquare.this.bounds.height() * yRatio);

            return viewPoint;
        }

        /**
         * Regenerates the bitmap for hue, then re-reads color at the unchanged selectedPoint so
         * the selection follows the new hue, and posts SquareNotifier so the preview updates.
         */
        public void setHue(int hue) {
            this.hue = hue;

            // Fill the bitmap with a gradient: the hue at the top right,
            // fading towards white to the left and towards black downwards.

            final float red = Color.red(hue), green = Color.green(hue), blue = Color.blue(hue);

            // Per-row fall of each channel, channel/255, so 255 rows bring each channel from its
            // hue value to about 0 on the bottom row.
            float initialStepR = 0;
            float initialStepG = 0;
            float initialStepB = 0;

            initialStepR = this.normalizedDelta(red, initialStepR);
            initialStepG = this.normalizedDelta(green, initialStepG);
            initialStepB = this.normalizedDelta(blue, initialStepB);

            float currentR = red;
            float currentG = green;
            float currentB = blue;

            for (int y = 0; y < this.bitmap.getHeight(); ++y) {
                if (y > 0) {
                    // modify currentR/currentG/currentB for this row of pixels
                    currentR -= initialStepR;
                    currentG -= initialStepG;
                    currentB -= initialStepB;
                }

                // Store these values locally for the current row.
                float stepR;
                float stepG;
                float stepB;

                {
                    float max = currentR;

                    max = Math.max(max, currentG);
                    max = Math.max(max, currentB);

                    // Per-column rise of each channel, (max - channel)/255, so 255 steps to the
                    // left bring every channel to the row's max, which is a gray. Example for hue
                    // (255, 85, 0) on row 0: the steps are 0, 0.667 and 1 per pixel, giving white
                    // at x 0.
                    stepR = this.normalizedDelta(currentR, max);
                    stepG = this.normalizedDelta(currentG, max);
                    stepB = this.normalizedDelta(currentB, max);


                }

                float r = currentR;
                float g = currentG;
                float b = currentB;

                // Runs right to left, so the rightmost pixel holds the row's base color and each
                // step moves toward gray.
                for (int x = this.bitmap.getWidth() - 1; x >= 0; --x) {
                    if (x != this.bitmap.getWidth() - 1) {
                        r += stepR;
                        g += stepG;
                        b += stepB;
                    }

                    // Flooring and clamping to 0..255 keep float drift from pushing a channel past
                    // either end.
                    int ar = (int)Math.floor(r);
                    int ag = (int)Math.floor(g);
                    int ab = (int)Math.floor(b);

                    if (ar < 0) ar = 0;
                    if (ag < 0) ag = 0;
                    if (ab < 0) ab = 0;

                    if (ar > 255) ar = 255;
                    if (ag > 255) ag = 255;
                    if (ab > 255) ab = 255;

                    this.bitmap.setPixel(x, y, Color.argb(255, ar, ag, ab));
                }
            }

            // Done only once the view has been drawn and a selection exists.
            if (this.bounds != null && this.selectedPoint != null) {
                this.color = this.colorAt(this.selectedPoint);

                if(this.listener != null) {
                    this.handler.post(new SquareNotifier(this));
                }
            }

            this.invalidate();
        }

        /**
         * Maps a view point to a bitmap pixel, clamped to the bitmap, the inverse of
         * pointForColor. x 255 on a 510 px square gives 255/510*256 = 128; x 510 gives 256, which
         * is clamped to 255.
         */
        public final int colorAt(PointF viewPoint) {
            int x = (int)(viewPoint.x / ColorSquare.this.bounds.width() * this.bitmap.getWidth());
            int y = (int)(viewPoint.y / ColorSquare.this.bounds.height() * this.bitmap.getHeight());

            if (x < 0) {
                x = 0;
            }
            else if (x > this.bitmap.getWidth() - 1) {
                x = this.bitmap.getWidth() - 1;
            }

            if (y < 0) {
                y = 0;
            }
            else if (y > this.bitmap.getHeight() - 1) {
                y = this.bitmap.getHeight() - 1;
            }

            return this.bitmap.getPixel(x, y);
        }

        /**
         * Absolute difference of two channel values divided by 255, which is the per-pixel step
         * that covers that gap in 255 steps; for example, 85 and 255 give 0.667.
         */
        public final float normalizedDelta(float color, float maxOrOther) {
            return Math.abs((color - maxOrOther) / 255);
        }

        @Override
        public void draw(Canvas canvas) {
            super.draw(canvas);

            // bounds is a square of the smaller side at the top-left, and the bitmap is stretched
            // into it, so any extra width or height stays empty.
            int min = Math.min(canvas.getWidth(), canvas.getHeight());

            // Both branches size bounds the same way. selectedPoint is derived from color only
            // when there is no selection yet, which keeps a point chosen by touch stable across
            // redraws.
            if (ColorSquare.this.bounds != null && this.selectedPoint != null) {
                ColorSquare.this.bounds = new RectF(0, 0, min, min);
            }
            else {
                ColorSquare.this.bounds = new RectF(0, 0, min, min);
                this.selectedPoint = this.pointForColor(this.color);
            }

            canvas.drawBitmap(this.bitmap, null, ColorSquare.this.bounds, this.paint);

            if (this.selectedPoint != null) {
                Paint p = new Paint(this.paint);
                p.setStyle(Paint.Style.STROKE);
                p.setStrokeWidth(5);
                // The ring color is what UiHelper.contrastColor returns for the selected color;
                // the ring's radius is 8 dp.
                p.setColor(UiHelper.contrastColor(this.color));
                canvas.drawCircle(this.selectedPoint.x, this.selectedPoint.y, UiHelper.dpToPx(ColorSquare.this.getContext(), 8), p);
            }
        }

        /**
         * Drops alpha so the color can match the opaque bitmap pixels. The point is looked up only
         * once bounds exist; before that, draw does it.
         */
        public void setColor(int color) {
            this.color = Color.argb(255, Color.red(color), Color.green(color), Color.blue(color));

            if (ColorSquare.this.bounds != null) {
                this.selectedPoint = this.pointForColor(this.color);
                this.invalidate();
            }
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = widthMeasureSpec;
            int height = heightMeasureSpec;

            // Each side is raised to at least 255 dp.
            if (width <= UiHelper.dpToPx(ColorSquare.this.getContext(), 255)) {
                width = UiHelper.dpToPx(ColorSquare.this.getContext(), 255);
            }

            if (height <= UiHelper.dpToPx(ColorSquare.this.getContext(), 255)) {
                height = UiHelper.dpToPx(ColorSquare.this.getContext(), 255);
            }

            this.setMeasuredDimension(width, height);
        }

        public interface OnColorChangedListener
        {
        }
    }

    /**
     * Slider for alpha 0..255, drawn as a white band that fades from transparent on the left to
     * opaque on the right, with a red thumb at alphaX.
     */
    public final static class AlphaSlider extends SurfaceView
    {
        public final Handler handler = new Handler();
        public RectF bounds;
        /**
         * Thumb x in view pixels; it is 0 until the first draw provides bounds.
         */
        public float alphaX;
        public int alpha = 255;
        public OnAlphaChangedListener listener;

        public AlphaSlider(Context context, int color) {
            super(context);

            this.setBackgroundColor(Color.TRANSPARENT);

            this.getHolder().setFormat(PixelFormat.TRANSPARENT);
            this.setZOrderOnTop(true);

            this.setOnTouchListener(new AlphaTouchListener(this));
            this.setWillNotDraw(false);

            this.alpha = Color.alpha(color);
            this.alphaX = this.alphaToX(this.alpha);
            this.invalidate();
        }

        /**
         * Maps alpha to an x across the slider: alpha 128 on a 600 px slider gives 600*128/255 ≈
         * 301.2. Without bounds it returns 0.
         */
        public final float alphaToX(int alpha) {
            RectF bounds = AlphaSlider.this.bounds;

            if (bounds != null) {
                return bounds.width() * (alpha / 255f);
            }

            return 0;
        }

        @Override
        public void draw(Canvas canvas) {
            super.draw(canvas);

            // The first draw places the thumb from alpha; later draws keep the alphaX set by
            // touches.
            if (AlphaSlider.this.bounds == null) {
                AlphaSlider.this.bounds = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
                this.alphaX = this.alphaToX(this.alpha);
            }
            else {
                AlphaSlider.this.bounds = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
            }

            RectF bitmapRectF = new RectF(AlphaSlider.this.bounds);
            // Same 4 dp middle band as the hue strip.
            bitmapRectF.inset(0, AlphaSlider.this.bounds.centerY() - UiHelper.dpToPx(AlphaSlider.this.getContext(), 2));

            Paint p = new Paint();
            p.setAntiAlias(true);
            p.setStyle(Paint.Style.FILL);

            Shader s = new LinearGradient(bitmapRectF.left, bitmapRectF.centerY(),
                    bitmapRectF.right, bitmapRectF.centerY(),
                    new int[] {0x00FFFFFF, 0xFFFFFFFF},
                    null, Shader.TileMode.CLAMP);

            p.setShader(s);
            canvas.drawRect(bitmapRectF, p);
            p.setShader(null);

            p.setStyle(Paint.Style.FILL);
            p.setColor(Color.RED);
            // The thumb's radius is half the view height, with a white 5 px ring inside it.
            canvas.drawCircle(this.alphaX, bitmapRectF.centerY(), AlphaSlider.this.bounds.centerY(), p);

            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(5);
            p.setColor(Color.WHITE);
            canvas.drawCircle(this.alphaX, bitmapRectF.centerY(), AlphaSlider.this.bounds.centerY() - p.getStrokeWidth(), p);
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = widthMeasureSpec;
            int height = heightMeasureSpec;

            // Same sizing as HueSlider: 255 dp wide when the spec int is zero or less, and at
            // least 24 dp high.
            if (width <= 0) {
                width = UiHelper.dpToPx(AlphaSlider.this.getContext(), 255);
            }

            if (height <= UiHelper.dpToPx(AlphaSlider.this.getContext(), 24)) {
                height = UiHelper.dpToPx(AlphaSlider.this.getContext(), 24);
            }

            this.setMeasuredDimension(width, height);
        }

        public interface OnAlphaChangedListener
        {
        }
    }

    /**
     * Receives the chosen ARGB color when OK is tapped.
     */
    public interface OnColorSelectedListener
    {
        void onColorSelected(int color);
    }
}
