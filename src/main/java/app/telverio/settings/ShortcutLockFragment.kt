/*
 * Shows the shortcut-icon settings page in one of two modes chosen by withOkCancel. In list mode,
 * setupDetails builds one preference group inside the frame container with a heading and
 * lock-shortcut buttons, each wired to a LockJobCallback carrying its own index. In edit mode,
 * createContentView inflates a layout with OK and Cancel buttons, and setupDetails fills it with
 * an IconCustomizer for the drawable that shortcutKey selects. Both fields are read by
 * createContentView and setupDetails, so they must be set before the view is created.
 */
package app.telverio.settings

import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import app.lock.icon.IconCustomizer
import app.prefs2.PrefsScreen.ItemGroup
import app.prefs.item.ButtonItem
import app.prefs.item.HeadingItem
import com.nordalin.android.app.screenlockapp.base.DetailsActivity
import com.nordalin.android.app.screenlockapp.screenoffandlock.corejob.SoftScreenLock.ShortcutToAdminLock
import com.nordalin.android.app.screenlockapp.screenoffandlock.corejob.SoftScreenLock.ShortcutToSmartLock
import com.nordalin.android.screenlockpro.R
import unnamed.LockJobCallback

class ShortcutLockFragment : BaseDetailsFragment() {
    
    /**
     * When true, the fragment shows the icon editor instead of the button list; hasMasterSwitch,
     * createContentView and setupDetails all branch on it.
     */
    @JvmField
    var withOkCancel = false
    /**
     * Selects the icon to edit: exactly "Job.ADMIN_LOCK" picks the admin-lock drawable, and any
     * other string picks the smart-lock drawable.
     */
    @JvmField
    var shortcutKey = "Job.ADMIN_LOCK"
    
    override fun getTitle(): String = getString(R.string.screenoffandlock_default_shortcut_icons)
    
    /**
     * In edit mode, a fresh fragment whose withOkCancel is false is passed to showContent and
     * false is returned; in list mode true is returned.
     */
    override fun hasMasterSwitch(detailsActivity: DetailsActivity): Boolean {
        if (withOkCancel) {
            detailsActivity.showContent(ShortcutLockFragment())
            return false
        }
        return true
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
    }
    
    /**
     * Only edit mode supplies its own layout; list mode returns null, yet setupDetails still looks
     * up R.id.frameContainer in the fragment's view.
     */
    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return when {
            withOkCancel -> inflater.inflate(R.layout.ig_panel_frame_container_with_ok_cancel, container, false)
            else -> null
        }
    }
    
    override fun setupDetails(detailsActivity: DetailsActivity) {
        detailsActivity.activityToolbar.reset()
        
        if (withOkCancel) {
            // The view!! and context!! calls require setupDetails to run while the fragment is
            // attached and its view exists.
            val frameLayout: FrameLayout = view!!.findViewById(R.id.frameContainer)
            
            val metalIconDrawable = when (shortcutKey) {
                "Job.ADMIN_LOCK" -> ShortcutToAdminLock.getDrawable(context!!)
                else -> ShortcutToSmartLock.getDrawable(context!!)
            }
            
            val iconCustomizer = IconCustomizer(detailsActivity, metalIconDrawable)
            frameLayout.addView(iconCustomizer.rootView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER))
            
            // Cancel's listener gets only the fragment and activity, while OK's listener also
            // receives the IconCustomizer instance.
            view!!.findViewById<Button>(R.id.cancelButton).setOnClickListener(
                SettingsPanelClickListener(this, detailsActivity)
            )
            
            view!!.findViewById<Button>(R.id.okButton).setOnClickListener(
                AdminLockClickListener(this, iconCustomizer, detailsActivity)
            )
        } else {
            val buttonItem = ButtonItem(getString(R.string.screenoffandlock_shortcut_to_admin_lock_name))
            buttonItem.setIcon(ShortcutToAdminLock.getDrawable(context!!))
            // The index passed to LockJobCallback tells the two buttons apart: 0 for the
            // admin-lock shortcut here, 1 for the smart-lock shortcut below.
            buttonItem.listener = LockJobCallback(0, detailsActivity)
            
            val buttonItem2 = ButtonItem(getString(R.string.screenoffandlock_shortcut_to_smart_lock_name))
            buttonItem2.setIcon(ShortcutToSmartLock.getDrawable(context!!))
            buttonItem2.listener = LockJobCallback(1, detailsActivity)
            
            val frameLayout = view!!.findViewById<FrameLayout>(R.id.frameContainer)
            val context = frameLayout.context
            val handler = Handler(Looper.getMainLooper())
            
            // Clearing the container first means a repeated setup replaces the list instead of
            // stacking a second scroll view.
            frameLayout.removeAllViews()
            
            val inflate = LayoutInflater.from(context).inflate(R.layout.com_nordalin_android_igprefs, null, false)
            val scrollView = inflate.findViewById<ScrollView>(R.id.ig_ui_scrollview)
            val linearLayout = scrollView.findViewById<LinearLayout>(R.id.ig_ui_container)
            
            frameLayout.addView(scrollView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER))
            
            val screen = ItemGroup(true)
            screen.context = context
            screen.handler = handler
            screen.groupView = LayoutInflater.from(context).inflate(R.layout.com_nordalin_android_igprefs_group, linearLayout, false) as android.widget.FrameLayout
            screen.cardView = screen.groupView.findViewById(R.id.ig_ui_group)
            screen.groupContainer = screen.cardView.findViewById(R.id.ig_ui_group_container)
            
            // Runs before any item below is added, so it builds views only for the items
            // ItemGroup(true) already holds.
            for (item in screen.items) {
                screen.addItemView(item)
            }
            
            // The group is attached first, so later addItemView calls add rows to a container that
            // is already on screen.
            linearLayout.addView(screen.groupView)
            
            // An item's view is only built once the group has a context
            val headingItem = HeadingItem(getString(R.string.action_icons))
            screen.items.add(headingItem)
            if (screen.context != null) {
                screen.addItemView(headingItem)
            }
            screen.items.add(buttonItem)
            if (screen.context != null) {
                screen.addItemView(buttonItem)
            }
            
            // The smart-lock button is added only on API 21 or later; on older devices the list
            // shows just the heading and the admin-lock button.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                screen.items.add(buttonItem2)
                if (screen.context != null) {
                    screen.addItemView(buttonItem2)
                }
            }
        }
    }
}
