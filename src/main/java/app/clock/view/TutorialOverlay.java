/*
 * Runs a step-by-step tutorial drawn on a view's overlay. Each step dims the screen except an
 * optional target rectangle, then lays out wrapped text and an OK button either at the top or at
 * the bottom. addTarget records the steps in order, together with each target's on-screen
 * rectangle at the time of the call. The first nextStep call shows step 0, because currentIndex
 * starts at -1 and draw paints nothing while it is -1. A touch listener installed by the
 * constructor routes releases to handleTouch, which moves to the next step only when the release
 * falls inside the okButton rectangle laid out by the most recent draw.
 */
package app.clock.view;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewOverlay;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import app.ui.settings.DrawerLayoutListener;
import app.util2.UiHelper;

public final class TutorialOverlay extends BaseTextDrawable
{
    public final View v;
    public final ViewOverlay overlay;
    /**
     * Holds 25dp in pixels. It is used as the margin between the screen edges, the text block and
     * the OK button, and as the button's inner spacing.
     */
    public final float padding;
    public final ArrayList<TutorialTarget> targets;
    /**
     * Is rebuilt on every draw and stays null until the first one, so touches before that are
     * ignored.
     */
    public RectF okButton;
    /**
     * Indexes targets; -1 means that no step is showing.
     */
    public int currentIndex;

    /**
     * nextStep casts this to DrawerLayoutListener, so any other implementation set here fails at
     * the end of the tutorial.
     */
    public Callback interceptListener;

    public TutorialOverlay(final View v)
    {
        super(v.getContext());

        this.v = v;
        overlay = v.getOverlay();
        padding = UiHelper.dpToPx(context, 25);

        targets = new ArrayList<>();
        currentIndex = -1;

        this.v.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(final View mView, final MotionEvent event)
            {
                // Stops parent views from intercepting the gesture, so the whole touch sequence
                // reaches this listener.
                mView.getParent().requestDisallowInterceptTouchEvent(true);

                handleTouch(event);

                // Consumes every touch, so the view underneath does not react while the tutorial
                // is attached.
                return true;
            }
        });
    }

    public final void addTarget(final View targetView, final String text)
    {
        if (targetView != null)
        {
            final int[] location = new int[2];
            // Uses screen coordinates, the same frame as the raw touch coordinates that
            // handleTouch tests. Before layout, the width and height are zero.
            targetView.getLocationOnScreen(location);

            targets.add(new TutorialTarget(new TargetLocation(
                    location[0], location[1], targetView.getWidth(), targetView.getHeight()
                ),
                text
            ));
        }
        else
        {
            // A step with no view gets a null location, and draw then dims the whole screen with
            // no cut-out.
            targets.add(new TutorialTarget(null, text));
        }
    }

    public final synchronized void handleTouch(final MotionEvent event)
    {
        // Reacts only to the finger lifting, and only once a draw has placed the button.
        if (event == null || event.getAction() != MotionEvent.ACTION_UP || okButton == null)
        {
            return;
        }

        if (okButton.contains(event.getRawX(), event.getRawY()))
        {
            nextStep();
        }
        else
        {
            event.getRawX();
            event.getRawY();
            okButton.toString();
        }
    }

    /**
     * With three targets, successive calls move the index -1→0→1→2, and the fourth call ends the
     * tutorial.
     */
    public final void nextStep()
    {
        if (currentIndex < targets.size() - 1)
        {
            ++currentIndex;

            // Sizes the drawable to the whole view before every step, so the dimming and layout
            // cover it fully.
            setBounds(0, 0, v.getWidth(), v.getHeight());
            // Clearing first keeps a single copy of this drawable on the overlay, and adding it
            // again triggers a draw for the new index.
            overlay.clear();
            overlay.add(this);
        }
        else
        {
            // After the last step, the listener is removed and the index is reset, so touches pass
            // to the view again and a later nextStep would restart at step 0.
            v.setOnTouchListener(null);

            overlay.clear();
            currentIndex = -1;

            if (interceptListener != null)
            {
                ((DrawerLayoutListener) interceptListener).layout.setOnInterceptListener(null);
            }
        }

        targets.size();
    }

    @Override
    public void draw(final Canvas canvas)
    {
        canvas.drawColor(Color.TRANSPARENT);

        if (currentIndex == -1)
        {
            return;
        }

        final String text = targets.get(currentIndex).text;
        final TargetLocation targetLocation = targets.get(currentIndex).targetLocation;

        if (targetLocation != null)
        {
            // Background darken:
            paint.setStyle(Paint.Style.FILL);
            // Alpha 200 of 255 darkens everything outside the target while leaving it faintly
            // visible.
            paint.setColor(Color.argb(200, 0, 0, 0));

            // One outline around the screen that runs in along the target's top edge and round the
            // target the other way, so the target alone is left uncovered.
            final Path backgroundPath = new Path();
            backgroundPath.moveTo(0, targetLocation.y);
            backgroundPath.lineTo(targetLocation.x + targetLocation.width, targetLocation.y);
            backgroundPath.lineTo(targetLocation.x + targetLocation.width, targetLocation.y + targetLocation.height);
            backgroundPath.lineTo(targetLocation.x, targetLocation.y + targetLocation.height);
            backgroundPath.lineTo(targetLocation.x, targetLocation.y);
            backgroundPath.lineTo(0, targetLocation.y);
            backgroundPath.lineTo(0, canvas.getHeight());
            backgroundPath.lineTo(canvas.getWidth(), canvas.getHeight());
            backgroundPath.lineTo(canvas.getWidth(), 0);
            backgroundPath.lineTo(0, 0);
            backgroundPath.close();

            canvas.drawPath(backgroundPath, paint);

            // Target outline
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(7);
            paint.setColor(Color.GRAY);

            // Draws a 7px grey stroke on the target's edges to frame the uncovered area.
            canvas.drawRect(new RectF(
                targetLocation.x,
                targetLocation.y,
                targetLocation.x + targetLocation.width,
                targetLocation.y + targetLocation.height
            ), paint);

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            paint.setTextSize(UiHelper.spToPx(context, 56));

            canvas.drawText("", targetLocation.x + targetLocation.width, targetLocation.y + targetLocation.height, paint);
        }
        else
        {
            // Background darken:
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.argb(200, 0, 0, 0));

            canvas.drawRect(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), paint);
        }

        // Measures the OK label at twice the base size, the size it is drawn at later, so the
        // button fits the label.
        final Rect lastTextBounds = new Rect();

        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(UiHelper.spToPx(context, textSize * 2));

        final String okStr = context.getResources().getString(android.R.string.ok);
        paint.getTextBounds(okStr, 0, okStr.length(), lastTextBounds);

        // The body text is measured at 1.5 times the base size. drawMultilineText is later called
        // at the same size, so the measured height matches the drawn text.
        paint.setTextSize(UiHelper.spToPx(context, textSize * 1.5f));

        final float textWidth = canvas.getWidth() - padding * 2;
        final Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        final Rect gapBounds = new Rect();

        // The width of "--" serves as the gap added after each word.
        paint.getTextBounds("--", 0, 1 + 1, gapBounds);

        gapBounds.toString();

        // Spans from the top of the tallest glyph to the lowest descent, which is the vertical
        // step between wrapped lines.
        float singleLineHeight = Math.abs(fontMetrics.ascent) + fontMetrics.bottom;

        final List<List<String>> splitLines = new ArrayList<>();
        for (final String textLine : text.split("\n"))
        {
            splitLines.add(Arrays.asList(textLine.split(" ")));
        }
        final List<List<String>> lines = splitLines;

        // Measure the height of the wrapped text
        float bottomY = Math.abs(fontMetrics.ascent);

        final Rect wordBounds = new Rect();

        // Wraps exactly as drawMultilineText does. For example, with a width of 900, a gap of 20
        // and two words 500 wide, the first word brings lineWidth to 520, and 500+520 > 900 starts
        // a new line. The paragraph then ends with one more line.
        for (final List<String> line : lines)
        {
            float lineWidth = 0.0f;

            for (final String word : line)
            {
                paint.getTextBounds(word, 0, word.length(), wordBounds);

                if (wordBounds.width() + lineWidth > textWidth)
                {
                    bottomY += singleLineHeight;
                    lineWidth = 0.0f;
                }

                lineWidth += wordBounds.width() + gapBounds.width();
            }

            bottomY += singleLineHeight;
        }

        // Places the text at the top when the target's bottom edge reaches the zone the bottom
        // layout would use. For example, height 2000, padding 75, label height 60 and bottomY 300
        // give a limit of 1415, so a target ending at 1500 sends the text to the top. Steps
        // without a target always go to the bottom.
        final boolean isTutOnTop = targetLocation != null &&
            targetLocation.y + targetLocation.height >= canvas.getHeight() - padding - padding -
                lastTextBounds.height() - padding - bottomY;

        paint.setColor(Color.DKGRAY);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(UiHelper.spToPx(context, textSize * 2));

        if (isTutOnTop)
        {
            // Puts the button just under the top text block. It is right-aligned one padding from
            // the edge and measures the label plus padding on each side.
            okButton = new RectF(
                canvas.getWidth() - padding - padding - lastTextBounds.width() - padding, bottomY + padding,
                canvas.getWidth() - padding, bottomY + padding + padding + lastTextBounds.height() + padding);
        }
        else
        {
            // Anchors the button one padding above the bottom right corner, with the same size as
            // in the top case.
            okButton = new RectF(
                canvas.getWidth() - padding - padding - lastTextBounds.width() - padding,
                canvas.getHeight() - padding - padding - lastTextBounds.height() - padding,
                canvas.getWidth() - padding, canvas.getHeight() - padding);
        }

        canvas.drawRoundRect(okButton, 25, 25, paint);

        paint.setColor(Color.WHITE);

        // Centres the label approximately, using its measured bounds to offset the start position
        // and the baseline.
        canvas.drawText(okStr, okButton.centerX() - lastTextBounds.width() / 2, okButton.centerY() + lastTextBounds.height() / 2, paint);

        paint.setTextSize(UiHelper.spToPx(context, textSize * 1.5f));

        RectF exampleRect;

        if (isTutOnTop)
        {
            final Resources resources = context.getResources();
            int statusBarHeight = 0;
            final int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            // Takes the system status bar height when the platform defines that resource, and 0
            // otherwise, so top text starts below the bar.
            if (resourceId > 0) { statusBarHeight = resources.getDimensionPixelSize(resourceId); }

            exampleRect = new RectF(padding, statusBarHeight + padding, canvas.getWidth() - padding, padding + bottomY);
        }
        else
        {
            // Ends the text box at the button's top edge, so the text sits directly above the
            // button.
            exampleRect = new RectF(
                padding,
                canvas.getHeight() - bottomY - padding - okButton.height(),
                canvas.getWidth() - padding,
                canvas.getHeight() - padding - okButton.height());
        }

        drawMultilineText(text, canvas, exampleRect, paint);
    }

    /**
     * Splits the text into paragraphs at newlines and into words at single spaces, and draws it
     * word by word. Consecutive spaces yield empty words, which add only a gap. The rectangle's
     * height never limits drawing; only its left, top and width are used.
     */
    private static void drawMultilineText(final String text, final Canvas canvas, final RectF rectF, final Paint paint)
    {
        final float textWidth = rectF.width();

        final Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        final Rect gapBounds = new Rect();

        paint.getTextBounds("--", 0, 1 + 1, gapBounds);

        gapBounds.toString();

        final float singleLineHeight = Math.abs(fontMetrics.ascent) + fontMetrics.bottom;

        final List<List<String>> splitLines = new ArrayList<>();
        for (final String textLine : text.split("\n"))
        {
            splitLines.add(Arrays.asList(textLine.split(" ")));
        }
        final List<List<String>> lines = splitLines;

        float currentX = rectF.left;
        // Starts the first baseline one ascent below the top, so the tallest glyphs touch the
        // rectangle's top edge.
        float currentY = rectF.top + Math.abs(fontMetrics.ascent);

        final Rect wordBounds = new Rect();

        for (final List<String> line : lines)
        {
            for (final String word : line)
            {
                paint.getTextBounds(word, 0, word.length(), wordBounds);

                // Moves to a new line when the word would pass the right edge. A word wider than
                // the box on a fresh line is pushed down one line the same way, matching the
                // height measured in draw.
                if (wordBounds.width() + currentX - rectF.left > textWidth)
                {
                    currentX = rectF.left;
                    currentY += singleLineHeight;
                }

                canvas.drawText(word, currentX, currentY, paint);

                currentX += wordBounds.width() + gapBounds.width();
            }

            // Each paragraph ends with a line break, so an empty paragraph still takes one line of
            // height.
            currentX = rectF.left;
            currentY += singleLineHeight;
        }
    }

    ////
    /// Callback interface
    ////

    public interface Callback
    {
    }

    ////
    /// Classes for saving TargetLocation info
    ////

    public static final class TargetLocation
    {
        /**
         * Holds the target's screen position and size in pixels, as captured by addTarget.
         */
        public final int x;
        public final int y;
        public final int width;
        public final int height;

        public TargetLocation(final int x, final int y, final int width, final int height)
        {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }

        ////
        /// default overrides
        ////

        @Override
        public boolean equals(final Object o)
        {
            if (this == o) { return true; }
            if (!(o instanceof TargetLocation)) { return false; }
            final TargetLocation that = (TargetLocation) o;
            return x == that.x &&
                y == that.y &&
                width == that.width &&
                height == that.height;
        }

        @Override
        public int hashCode()
        {
            // Combines the four fields with the usual 31 multiplier, consistent with equals.
            int result = x;
            result = 31 * result + y;
            result = 31 * result + width;
            result = 31 * result + height;
            return result;
        }

        @Override
        public String toString()
        {
            return "TargetLocation(x=" + x + "" + y + "" + width + "" + height + ")";
        }
    }

    /**
     * Pairs a step's text with its optional target rectangle; a null location means the step has
     * no highlight.
     */
    public static final class TutorialTarget
    {
        public final TargetLocation targetLocation;
        public final String text;

        public TutorialTarget(final TargetLocation targetLocation, final String text)
        {
            this.targetLocation = targetLocation;
            this.text = text;
        }

        ////
        /// default overrides
        ////

        @Override
        public boolean equals(final Object o)
        {
            if (this == o) { return true; }
            if (!(o instanceof TutorialTarget)) { return false; }
            final TutorialTarget that = (TutorialTarget) o;
            return Objects.equals(targetLocation, that.targetLocation) &&
                Objects.equals(text, that.text);
        }

        @Override
        public int hashCode()
        {
            // Treats null fields as 0, in line with the null-tolerant Objects.equals calls in
            // equals.
            final int result = (targetLocation != null ? targetLocation.hashCode() : 0) * 31;
            return result + (text != null ? text.hashCode() : 0);
        }

        @Override
        public String toString()
        {
            return "TargetTut(targetLocation=" + targetLocation + ", text=" + text + ")";
        }
    }
}
