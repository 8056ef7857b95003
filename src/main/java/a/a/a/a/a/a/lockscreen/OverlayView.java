/*
 * SurfaceView whose transparent surface sits above its window; it hosts one OverlayEffect and
 * relays the effect's lifecycle to listeners. Effects call notifyStart, notifyProgress and
 * notifyEnd from their animator callbacks. Each call posts one runnable per registered listener to
 * a Handler on the looper of the thread that built the view, so listeners run there in posting
 * order. onDraw hands the canvas to the effect and starts it on the first draw.
 */
package a.a.a.a.a.a.lockscreen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

public final class OverlayView extends SurfaceView {
    public List<Listener> listeners = new ArrayList<Listener>();
    public Handler handler = new Handler(Looper.myLooper());
    public OverlayEffect effect;
    /**
     * False until the first onDraw with a non-null effect has called start; nothing in this class
     * resets it, so start runs at most once per view.
     */
    public boolean started;

    public OverlayView(Context context) {
        super(context);

        setZOrderOnTop(true);
        setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
        setBackgroundColor(Color.TRANSPARENT);
        // A transparent pixel format lets any part of the surface that the effect leaves clear
        // show what lies behind it.
        getHolder().setFormat(PixelFormat.TRANSPARENT);
    }

    public interface Listener {
        void onEnd();

        void onProgress(int step);

        void onBegin();
    }

    public void notifyEnd() {

        for (final Listener listener : listeners) {
            final Runnable run = new Runnable() {

                @Override
                public void run() {

                    // Null entries in the list are skipped instead of throwing.
                    if (listener != null) {
                        listener.onEnd();
                    }
                }
            };

            this.handler.post(run);
        }
    }

    public void notifyProgress(final int step) {

        for (final Listener listener : listeners) {
            final Runnable run = new Runnable() {

                @Override
                public void run() {

                    if (listener != null) {
                        listener.onProgress(step);
                    }
                }
            };

            this.handler.post(run);
        }
    }

    public void notifyStart() {

        for (final Listener listener : listeners) {
            final Runnable run = new Runnable() {

                @Override
                public void run() {

                    if (listener != null) {
                        listener.onBegin();
                    }
                }
            };

            this.handler.post(run);
        }
    }

    @Override
    public void finalize() throws Throwable {

        this.listeners = null;
        this.handler = null;
        this.effect = null;

        super.finalize();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);


		// Without an effect the whole surface is painted opaque black.
		if (effect == null) {
		    canvas.drawColor(Color.BLACK);
		    return;
        }

        // The first frame sets the effect up, later frames draw it
        if (started) {
            effect.drawFrame(canvas);
        } else {
            // start gets the real canvas so effects can size themselves from its width and height;
            // this first frame draws nothing else.
            effect.start(canvas);
            started = true;
        }
    }
}
