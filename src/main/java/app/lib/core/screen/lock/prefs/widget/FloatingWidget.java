/*
 * Shows the lock icon in a small overlay window and turns touches on it into drags or counted
 * taps. The constructor builds one layout params object, lp, which show, hide and the touch code
 * all share. OverlayView moves the window by changing lp and calling updateViewLayout, so the view
 * must already have been added by show. Taps are counted in the view and handed on by a delayed
 * task posted to handler, so tapListener runs on that handler's thread. dockSide is read from
 * settings once, when the widget is built.
 */
package app.lib.core.screen.lock.prefs.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.lock.icon.MetalIconDrawable;
import app.prefs.ScreenOffAndLockFragment;
import app.service.RestartAlarmService;

/**
 * The floating lock button: an icon in an overlay window over every app. A tap or a double tap
 * goes to tapListener; the icon is dragged unless its position is locked, docks to the edge its
 * placement names when let go, and hides in landscape when asked to.
 */
public final class FloatingWidget {
    public final RestartAlarmService service;
    public final Handler handler;
    public final WindowManager wm;
    public final WindowManager.LayoutParams lp;
    public final OverlayView overlayView;
    public MetalIconDrawable iconDrawable;
    public TapListener tapListener;
    /** The position is fixed: the icon is not dragged. */
    public boolean locked;
    public boolean hideOnLandscape;
    public int iconSize = 75;
    public float iconAlpha = 0.5f;
    /** 0 free, 1 left edge, 2 right edge. */
    public int dockSide;
    public boolean shown;

    public interface TapListener {
        void onTap(int tapCount);
    }

    public FloatingWidget(RestartAlarmService service, Handler handler) {
        this.service = service;
        this.handler = handler;
        this.wm = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        // The window wraps its icon and takes no focus, so key input still goes to the app below,
        // and it may be placed past the screen edges. API 26 and later need the
        // application-overlay type; older versions use the phone type.
        this.lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, PixelFormat.TRANSLUCENT);
        // With top-start gravity, lp.x and lp.y are offsets from the top start corner, which the
        // drag and dock code rely on.
        this.lp.gravity = Gravity.TOP | Gravity.START;
        // The icon starts a third of the way down the screen; for example, a 2400-pixel-tall
        // display gives y = 800, with x at 0.
        this.lp.y = service.getResources().getDisplayMetrics().heightPixels / 3;
        this.dockSide = ScreenOffAndLockFragment.getPrefs(service).getInt("113176a704c41548bbff39da0ac9c1fb", 0);
        this.overlayView = new OverlayView(service);
    }

    public int screenWidth() {
        return service.getResources().getDisplayMetrics().widthPixels;
    }

    public void show() {
        // shown keeps the same view from being added twice, which the window manager does not
        // allow.
        if (!shown) {
            wm.addView(overlayView, lp);
            shown = true;
        }
    }

    public void hide() {
        // Likewise, a view that was never added is not removed.
        if (shown) {
            wm.removeView(overlayView);
            shown = false;
        }
    }

    public final class OverlayView extends FrameLayout {
        public final ImageView iconView;
        private final int touchSlop;
        private float downX, downY;
        private int startX, startY;
        private boolean dragging;
        private int taps;
        /**
         * Runs once the tap count is final. It reads taps and resets it before calling the
         * listener, so the next tap starts a new count.
         */
        private final Runnable tapTask = new Runnable() {
            @Override
            public void run() {
                int count = taps;
                taps = 0;
                if (tapListener != null) {
                    tapListener.onTap(count);
                }
            }
        };

        public OverlayView(Context context) {
            super(context);
            iconView = new ImageView(context);
            // The icon's frame is sized to iconSize when the view is built; changing iconSize
            // later does not resize it, although dock still uses the new value.
            addView(iconView, new LayoutParams(iconSize, iconSize));
            // Movement that stays within the system touch slop still counts as a tap.
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // The finger's screen position and the window's position are saved, because
                    // every move is measured from them.
                    downX = event.getRawX();
                    downY = event.getRawY();
                    startX = lp.x;
                    startY = lp.y;
                    dragging = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // Raw screen coordinates are used because the view moves with the window, so
                    // offsets measured within the view would shift during a drag.
                    float dx = event.getRawX() - downX, dy = event.getRawY() - downY;
                    // Once past the slop, the drag goes on even if the finger comes back inside
                    // it; while locked, a drag never starts, so the release counts as a tap.
                    // Example: with a slop of 24, dx 20 and dy 16 give hypot ≈ 25.6 > 24, so the
                    // window moves by (20, 16).
                    if (!locked && (dragging || Math.hypot(dx, dy) > touchSlop)) {
                        dragging = true;
                        lp.x = startX + (int) dx;
                        lp.y = startY + (int) dy;
                        wm.updateViewLayout(this, lp);
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (dragging) {
                        dock();
                    } else {
                        // A second tap within the double-tap time makes a double tap.
                        taps++;
                        // Each tap cancels the pending task. The first tap waits for the
                        // double-tap timeout; the second fires at once with a count of 2.
                        handler.removeCallbacks(tapTask);
                        handler.postDelayed(tapTask, taps >= 2 ? 0 : ViewConfiguration.getDoubleTapTimeout());
                    }
                    return true;
                default:
                    return super.onTouchEvent(event);
            }
        }

        private void dock() {
            // Only x changes here. Side 1 pins the icon to the left edge; side 2 puts its far edge
            // at the screen's right, for example 1080 − 75 = 1005. Otherwise the icon stays where
            // it was dropped.
            if (dockSide == 1) {
                lp.x = 0;
            } else if (dockSide == 2) {
                lp.x = screenWidth() - iconSize;
            }
            wm.updateViewLayout(this, lp);
        }

        @Override
        protected void onConfigurationChanged(Configuration configuration) {
            super.onConfigurationChanged(configuration);
            // The window stays added. The view is only hidden, in landscape when hideOnLandscape
            // is set, and it shows again on any later configuration change.
            setVisibility(hideOnLandscape && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ? GONE : VISIBLE);
        }
    }
}
