/*
 * Turns the size seek bar's progress into a pixel size by adding 50. Each change saves the size,
 * binds the ScreenOffAndLockService with SIZE_CHANGED through the fragment's serviceConnection and
 * updates the description. A commit updates the summary and the description together.
 */
package app.telverio.settings;

import app.prefs.ScreenOffAndLockFragment;

import android.content.Context;

import unnamed.ServiceActionHandler;
import app.prefs.item.SeekBarItem;
import app.service.RestartAlarmService.BindingConnection;

import com.nordalin.android.app.screenlockapp.screenoffandlock.services.ScreenOffAndLockService;

public final class SizeChangeListener implements SeekBarItem.SeekBarListener {
    public final FloatingWidgetFragment fragment;
    public final SeekBarItem seekBarItem;

    public SizeChangeListener(SeekBarItem seekBarItem, FloatingWidgetFragment floatingWidgetFragment) {
        this.seekBarItem = seekBarItem;
        this.fragment = floatingWidgetFragment;
    }

    @Override
    public final void onProgressCommitted(SeekBarItem seekBarItem, int progress) {
        // Progress 100 gives 150 px, shown as "150 px" and "150 pixel"; this offset matches the
        // one FloatingWidgetFragment subtracts when loading.
        int sizePx = progress + 50;
        this.seekBarItem.setSummary(String.valueOf(sizePx) + " px");
        this.seekBarItem.setDescription(String.valueOf(sizePx) + " pixel");
    }

    @Override
    public final void onProgressChanged(SeekBarItem seekBarItem, int progress) {
        Context context = this.fragment.getContext();
        int sizePx = progress + 50;
        // The size is saved in pixels rather than as progress, under the key that
        // FloatingWidgetFragment reads with a default of 75.
        ScreenOffAndLockFragment.getPrefs(context).edit().putInt("3d0de7c1bfec7a732acee32f004dc18c", sizePx).apply();
        FloatingWidgetFragment floatingWidgetFragment = this.fragment;
        BindingConnection bindingConnection = floatingWidgetFragment.serviceConnection;
        Context serviceContext = floatingWidgetFragment.getContext();
        bindingConnection.bind(serviceContext, ScreenOffAndLockService.class, ServiceActionHandler.SIZE_CHANGED);
        this.seekBarItem.setDescription(String.valueOf(sizePx) + " pixel");
    }
}
