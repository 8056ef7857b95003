/*
 * Covers the screen with a 10 by 20 grid of tiles revealed in shuffled order, each flashing a
 * random colour on one drawn frame before turning black. start builds and shuffles the 200 tiles
 * and runs an integer animator from 0 to 200. Its value, frame, is how many tiles drawFrame
 * paints. Listeners get onBegin, step 0 once more than 120 tiles are out, then step 1 and onEnd
 * when the animator finishes, after which finished makes frames plain black.
 */
package app.lock.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.view.animation.AccelerateInterpolator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import a.a.a.a.a.a.lockscreen.OverlayEffect;

public class TileEffect extends OverlayEffect {

	public List<Tile> cells;
	/**
	 * Number of tiles to draw, from 0 to 200; it never exceeds the 200 tiles that start adds, so
	 * cells.get stays in range.
	 */
	public int frame;

	public Paint whitePaint;
	public Paint blackPaint;

	public float cellWidth;
	public float cellHeight;

    public static final int[] COLORS = {
        Color.RED,
        Color.YELLOW,
        Color.GREEN,
        Color.CYAN,
        Color.BLUE,
        Color.MAGENTA
    };

    public boolean firstSent;
	public boolean secondSent;
    public boolean finished;

	public TileEffect() {

		whitePaint = new Paint();
		whitePaint.setAntiAlias(true);
		whitePaint.setColor(Color.WHITE);
		whitePaint.setStyle(Style.FILL);

		blackPaint = new Paint();
		blackPaint.setAntiAlias(true);
		blackPaint.setColor(Color.BLACK);
		blackPaint.setStyle(Style.FILL);

		this.cells = new ArrayList<Tile>();
	}


	@Override
    public void drawFrame(Canvas canvas) {
	    if (finished) {
	        canvas.drawColor(Color.BLACK);
	        return;
        }

        canvas.drawColor( 0x00000000 );

		// Tiles accumulate: every frame redraws all the tiles revealed so far, not only the new
		// ones.
		for ( int i = 0; i < frame; i++ ) {
			Tile tile = cells.get( i );
			Paint paint;

			// A tile shows its colour once, then stays black
			if (tile.state == 0) {
				++tile.state;
				paint = tile.paint;
			} else {
				paint = blackPaint;
			}

			canvas.drawRect(tile, paint);
		}
	}

	@Override
    public long getDuration() {
		return 1000;
	}


	@Override
    public void start(Canvas canvas) {

		// The width is split into 10 columns and the height into 20 rows as floats, so a 1080x1920
		// canvas gives 108 by 96 cells.
		cellWidth = ( canvas.getWidth() * 1.0f ) / 10;
		cellHeight = ( canvas.getHeight() * 1.0f ) / 20;

		// Cells are appended here, so this must run once per instance or the list holds
		// duplicates.
		for ( int y = 0; y < 20; y++ ) {
			float top = y * cellHeight;
			float bottom = top + cellHeight;

			for ( int x = 0; x < 10; x++ ) {
				float left = x * cellWidth;

				cells.add(new Tile(left, top, left + cellWidth, bottom)
				);
			}
		}

		// The shuffled list order is the reveal order, since drawFrame walks cells by index.
		Collections.shuffle( cells );
		final ValueAnimator va = ValueAnimator.ofInt( 0, 200 );
		va.setInterpolator(new AccelerateInterpolator());
		va.setDuration( duration );
		va.addListener(new AnimatorListenerAdapter() {
			@Override
            public void onAnimationStart(Animator animation) {
                view.notifyStart();
            }

			@Override
            public void onAnimationEnd( Animator animation ) {
			    if (!firstSent) {
				    view.notifyProgress(0);
                    firstSent = true;
                }

				if (!secondSent) {
					view.notifyProgress(1);
					secondSent = true;
				}

                finished = true;
				// The redraw lets drawFrame paint the final all-black frame now that finished is
				// set.
				view.postInvalidate();
                view.notifyEnd();
			}
		} );
		va.addUpdateListener(new AnimatorUpdateListener() {
			@Override
            public void onAnimationUpdate( ValueAnimator animation ) {
				frame = ( int ) animation.getAnimatedValue();
                view.postInvalidate();

                // Step 0 goes out on the first update whose frame is 121 or more, past 60% of the
                // tiles.
                if (!firstSent && frame > 120.00001f) {
                    view.notifyProgress(0);
                    firstSent = true;
                }
			}
		} );
		va.start();
	}

	/**
	 * Class represents one cell of the effect
	 */
	public class Tile extends RectF {

		public Paint paint;
		public int state = 0;

		public Tile(float left, float top, float right, float bottom) {
			super(left, top, right, bottom);


            // Copies whitePaint's anti-alias and fill style, then takes one of the six COLORS at
            // random; the enclosing effect's whitePaint must exist before any Tile is built.
            paint = new Paint( TileEffect.this.whitePaint );
            paint.setColor(COLORS[new Random().nextInt(COLORS.length)]);

		}
	}
}
