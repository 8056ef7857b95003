/*
 * Handles a choice made in one of four floating-widget choice items, selected by type. Every case
 * shows the chosen text as the item's summary and stores the chosen index. Tap and double-tap
 * actions are stored through PrefsStore, while drag position and placement are stored as ints in
 * ScreenOffAndLockFragment's preferences. Those last two also bind the ScreenOffAndLockService
 * through the fragment's serviceConnection, with POSITION_CHANGED or PLACEMENT_CHANGED.
 */
package app.telverio.settings;

import app.prefs.ScreenOffAndLockFragment;

import android.content.Context;

import unnamed.ServiceActionHandler;
import app.prefs.PrefsStore;
import app.prefs.item.ChoiceItem;
import app.service.RestartAlarmService.BindingConnection;

import com.nordalin.android.app.screenlockapp.screenoffandlock.services.ScreenOffAndLockService;

public final class EventChangeListener implements ChoiceItem.ChoiceListener {
    // 0: single tap, 1: double tap, 2: drag position, 3: placement
    public final int type;
    /**
     * Held as Object, but every case casts it to FloatingWidgetFragment, so any other type fails
     * with ClassCastException.
     */
    public final Object fragment;
    /**
     * The ChoiceItem whose summary is rewritten; every case casts it.
     */
    public final Object item;

    public EventChangeListener(int type, Object item, Object fragment) {
        this.type = type;
        this.item = item;
        this.fragment = fragment;
    }

    @Override
    public final void onChoice(ChoiceItem choiceItem, CharSequence text, int index) {
        switch (this.type) {
            case 0:
                ((ChoiceItem) this.item).setSummary(text.toString());
                Context context = ((FloatingWidgetFragment) this.fragment).getContext();
                PrefsStore.setWidgetTapAction(context, index);
                return;
            case 1:
                ((ChoiceItem) this.item).setSummary(text.toString());
                context = ((FloatingWidgetFragment) this.fragment).getContext();
                PrefsStore.setWidgetDoubleTapAction(context, index);
                return;
            case 2:
                ((ChoiceItem) this.item).setSummary(text.toString());
                context = ((FloatingWidgetFragment) this.fragment).getContext();
                // FloatingWidgetFragment reads this index back under the same key when it builds
                // the position item.
                ScreenOffAndLockFragment.getPrefs(context).edit().putInt("8e3b431347aca2524a0a75d07065506b", index).apply();
                FloatingWidgetFragment floatingWidgetFragment = (FloatingWidgetFragment) this.fragment;
                BindingConnection bindingConnection = floatingWidgetFragment.serviceConnection;
                Context serviceContext = floatingWidgetFragment.getContext();
                bindingConnection.bind(serviceContext, ScreenOffAndLockService.class, ServiceActionHandler.POSITION_CHANGED);
                return;
            case 3:
                ((ChoiceItem) this.item).setSummary(text.toString());
                context = ((FloatingWidgetFragment) this.fragment).getContext();
                ScreenOffAndLockFragment.getPrefs(context).edit().putInt("113176a704c41548bbff39da0ac9c1fb", index).apply();
                floatingWidgetFragment = (FloatingWidgetFragment) this.fragment;
                bindingConnection = floatingWidgetFragment.serviceConnection;
                serviceContext = floatingWidgetFragment.getContext();
                bindingConnection.bind(serviceContext, ScreenOffAndLockService.class, ServiceActionHandler.PLACEMENT_CHANGED);
                return;
            default:
                // A type outside 0 to 3 ends in a NullPointerException, because throwing null
                // raises one.
                throw null;
        }
    }
}
