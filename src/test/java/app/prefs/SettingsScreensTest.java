/*
 * Drives the settings screens through Host by tapping rows by their visible text, then checks the
 * stored preference behind each control. The first test toggles a checkbox row and moves a seek
 * bar while the tab's service connection reports it is disconnected. The second picks a swipe
 * action from a row's popup menu, then opens the lock screen to confirm that a swipe follows it.
 * Host.settle after each action runs a second of frames and delivers started activities, so
 * host.top reflects any newly opened panel.
 */
package app.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;

import com.nordalin.android.app.screenlockapp.base.DetailsActivity;
import com.nordalin.android.app.screenlockapp.base.Host;
import com.nordalin.android.app.screenlockapp.base.MainActivity;
import com.nordalin.android.app.screenlockapp.screenoffandlock.corejob.SoftScreenLock;
import com.nordalin.android.screenlockpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import a.a.a.a.a.a.lockscreen.LockScreenActivity;
import a.a.a.a.a.a.lockscreen.Slot;
import app.colorpicker.ObjectCache;
import app.lock.anim.AlphaFadeEffect;
import app.prefs.item.ChoiceItem;
import app.telverio.settings.SmartLockInfoPanel;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    @Test
    public void aCheckedRowIsWhatItsReaderReturns() throws Exception {
        Host host = new Host();
        MainActivity main = (MainActivity) host.open(new Intent(host.app, MainActivity.class));
        host.settle();
        Host.tap(main.getWindow().getDecorView(), "Personalization");
        host.settle();
        // The vibrate preference starts false on a fresh host, so the later true can only come
        // from the tap.
        assertFalse(PrefsStore.isVibrateOnLock(host.app));
        Host.tap(main.getWindow().getDecorView(), "Vibrate on lock");
        host.settle();
        assertTrue(PrefsStore.isVibrateOnLock(host.app));

        // the lock sound's volume is stored while the tab has no service bound
        ScreenOffAndLockFragment settings = (ScreenOffAndLockFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        ((ScreenOffAndLockFragment.TabPagerAdapter) settings.viewPager.getAdapter()).tabFragments.get(1).serviceConnection.onServiceDisconnected(null);
        View row = Host.find(main.getWindow().getDecorView(), "Volume");
        SeekBar volume = null;
        // Climbs from the "Volume" label one parent at a time until a seek bar named
        // igview_seekbar lies beneath the current ancestor, so the label must share an ancestor
        // with its bar.
        while (volume == null) {
            row = (View) row.getParent();
            volume = (SeekBar) Host.find(row, "igview_seekbar");
        }
        volume.setProgress(70);
        // setProgress alone does not call onStopTrackingTouch, so the listener is invoked by hand.
        // The value is read back with 50 as the default, so a missing write shows as 50 rather
        // than 70.
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        host.settle();
        assertEquals(70, ScreenOffAndLockFragment.getPrefs(host.app).getInt("5b04d3c19807ec4335ab909f6737dabb", 50));

        // a switch row's title opens its panel; its switch carries the same words as its description
        Host.tap(main.getWindow().getDecorView(), "Advanced");
        host.settle();
        Host.tap(main.getWindow().getDecorView(), "On desk");
        host.settle();
        // Tapping the row's title is expected to start a DetailsActivity, which settle has pushed
        // onto Host's stack.
        assertTrue(host.top() instanceof DetailsActivity);
    }

    @Test
    public void aSwipeActionPickedInItsPopupIsWhatTheLockScreenDoes() throws Exception {
        Host host = new Host();
        DetailsActivity.launch(host.app, new SmartLockInfoPanel());
        host.settle();
        // The "Swipe up" text is not clickable itself, so clickable walks up to the row that
        // carries the click listener.
        View swipeUp = Host.clickable(Host.find(host.top().getWindow().getDecorView(), "Swipe up"), "Swipe up");
        swipeUp.performClick();
        // The row's click listener is its ChoiceItemHolder, whose popup was opened by the click
        // above. Choosing its item at index 3 should store 3 under the swipe-up key, whose default
        // here is 1.
        ChoiceItem.ChoiceItemHolder holder = (ChoiceItem.ChoiceItemHolder) shadowOf(swipeUp).getOnClickListener();
        holder.onMenuItemClick(holder.popup.getMenu().getItem(3));
        host.settle();
        assertEquals(3, ScreenOffAndLockFragment.getPrefs(host.app).getInt("SmartlockInfoView.ActionSwipeUp", 1));
        // The row then shows the chosen action's label.
        assertTrue(Host.find(swipeUp, "Keep awake") != null);

        PrefsUtil.setClockType(host.app, 1);
        AlphaFadeEffect effect = new AlphaFadeEffect();
        effect.duration = 100;
        // A 100 ms fade effect is put in the shared ObjectCache under a fixed key before the lock
        // screen opens.
        ObjectCache.put("eba0a90f51ce64f3c5bdf405b1af1653", new Slot(effect, true, true));
        LockScreenActivity lock = (LockScreenActivity) host.open(new Intent(host.app, SoftScreenLock.LockSoft.class));
        host.settle();
        // With swipe up set to "Keep awake", the swipe must leave the activity running and set
        // keepAwakeMode to -1.
        Host.swipeUp(lock);
        assertFalse(lock.isFinishing());
        assertEquals(-1, lock.keepAwakeMode);
    }
}
