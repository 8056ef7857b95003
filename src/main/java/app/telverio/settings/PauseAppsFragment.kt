/*
 * Shows a master switch for pausing when certain apps are in the foreground, plus a checklist of
 * launchable apps whose ticked entries are kept in a JSON store. setupDetails binds the toolbar
 * switch to the stored flag in PrefsStore, then posts an AppListSetupTask to the fragment's
 * handler. That task builds a RecyclerView backed by AppListAdapter and stores it back in the
 * fragment. The adapter loads the app list once, and every row click is posted to the same
 * handler, which toggles the entry and saves the store at once.
 */
package app.telverio.settings

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.colorpicker.IgnoreCaseComparator
import app.prefs.PrefsStore
import app.prefs.ScreenOffAndLockFragment
import app.ui.settings.FeatureSwitchPanel
import app.util2.UiHelper
import com.nordalin.android.app.screenlockapp.base.DetailsActivity
import com.nordalin.android.libs.global.IGAppPermission
import com.nordalin.android.screenlockpro.R
import storage.json.JsonStore

class PauseAppsFragment : BaseDetailsFragment() {

    /**
     * Runs from the fragment's handler, so the list is built on a later message after setupDetails
     * has returned; fragment.recyclerView stays null until then.
     */
    class AppListSetupTask(private val layout: FrameLayout, private val context: Context, private val fragment: PauseAppsFragment) : Runnable {
        override fun run() {
            val recyclerView = RecyclerView(context)
            recyclerView.isVerticalScrollBarEnabled = true
            recyclerView.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER)
            recyclerView.setHasFixedSize(false)
            recyclerView.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(context, androidx.recyclerview.widget.LinearLayoutManager.VERTICAL, false)
            // The adapter gets the fragment's handler, so click toggles share one queue with this
            // setup task.
            recyclerView.adapter = AppListAdapter(context, fragment.handler)
            layout.addView(recyclerView)
            fragment.recyclerView = recyclerView
        }
    }

    class AppListAdapter(private val context: Context, private val handler: Handler) : RecyclerView.Adapter<AppListAdapter.AppViewHolder>() {

        private val packageManager: PackageManager = context.packageManager
        /**
         * Pairs of package name and app label, fixed after init; onBindViewHolder and getItemCount
         * index this list directly.
         */
        private val apps: List<Pair<String, String>>

        class AppViewHolder(view: View, onClickListener: View.OnClickListener) : RecyclerView.ViewHolder(view) {
            val icon: ImageView
            val title: TextView
            val summary: TextView
            val checkBox: CheckBox

            init {
                icon = view.findViewById(R.id.igview_icon)
                title = view.findViewById(R.id.igview_title)
                summary = view.findViewById(R.id.igview_summery)
                checkBox = view.findViewById(R.id.igview_checkbox)
                view.setOnClickListener(onClickListener)
            }
        }

        /**
         * Collects every activity that answers MAIN with the LAUNCHER category, and labels each
         * one by its package's application label.
         */
        init {
            val context = context.applicationContext
            val appList = ArrayList<Pair<String, String>>()
            val intent = Intent(Intent.ACTION_MAIN)
            intent.addCategory(Intent.CATEGORY_LAUNCHER)
            val installedApps = context.packageManager.queryIntentActivities(intent, 0)
            for (info in installedApps) {
                val packageName = info.activityInfo.packageName
                val appName = context.packageManager.getApplicationLabel(context.packageManager.getApplicationInfo(packageName, 0)).toString()
                val item = Pair(packageName, appName)
                // A package may have several launcher activities; list it only once
                if (!appList.any { it.first == packageName }) {
                    appList.add(item)
                }
            }
            // Sorted once with IgnoreCaseComparator; row positions refer to this sorted copy.
            apps = appList.sortedWith(IgnoreCaseComparator())
        }

        /**
         * Keys in this store are selected package names and values are their labels; loading and
         * saving use the same fixed key string, so both read and write one set of entries.
         */
        private val prefs: JsonStore = JsonStore.load(ScreenOffAndLockFragment.getPrefs(context), "98c8cd9ce4c3cf001bd906cbbf3ce29c")
        /**
         * One listener is shared by all rows and reads the row's pair from the view tag set in
         * onBindViewHolder. If the package is stored, the box is cleared and the entry removed;
         * otherwise the box is ticked and the package is stored with its label.
         */
        private val clickListener = View.OnClickListener { view ->
            handler.post {
                val pair = view.tag as Pair<String, String>
                if (prefs.has(pair.first)) {
                    view.findViewById<CheckBox>(R.id.igview_checkbox).isChecked = false
                    prefs.remove(pair.first)
                } else {
                    view.findViewById<CheckBox>(R.id.igview_checkbox).isChecked = true
                    prefs.put(pair.first, pair.second)
                }
                // The whole store is written back after every toggle, so each click persists on
                // its own.
                prefs.save(ScreenOffAndLockFragment.getPrefs(context), "98c8cd9ce4c3cf001bd906cbbf3ce29c")
            }
        }

        /**
         * The checkbox is derived from the store on each bind, so recycled rows never keep a stale
         * tick from their previous app.
         */
        override fun onBindViewHolder(holder: AppViewHolder, position: Int) {
            val applicationInfo = packageManager.getApplicationInfo(apps[position].first, 0)
            holder.icon.setImageDrawable(packageManager.getApplicationIcon(applicationInfo))
            holder.title.text = apps[position].second
            holder.summary.text = apps[position].first
            holder.checkBox.isChecked = prefs.has(apps[position].first)
            // Gives the shared click listener the package and label for this row.
            holder.itemView.tag = apps[position]
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.com_nordalin_android_igprefs_prefs_checkbox, parent, false)
            v.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
            return AppViewHolder(v, clickListener)
        }

        override fun getItemCount(): Int = apps.size

    }

    /**
     * Created on the thread that builds the fragment; setup and click handling both run through it
     * in posted order.
     */
    val handler = Handler()
    var recyclerView: RecyclerView? = null

    override fun onStart() {
        super.onStart()
    }

    override fun getTitle(): String {
        return getString(R.string.screenoffandlock_pause_if_app_forground)
    }

    /**
     * The fragment has no content view of its own; setupDetails adds the list to frameContainer.
     */
    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return null
    }

    override fun hasMasterSwitch(detailsActivity: DetailsActivity): Boolean {
        return true
    }

    override fun setupDetails(detailsActivity: DetailsActivity) {
        val swPanelVIew = detailsActivity.activityToolbar

        // The switch starts from the stored flag, before the listener is attached, so setting it
        // here starts no permission request.
        swPanelVIew.featureSwitch.isChecked = PrefsStore.isAppBlockListEnabled(context!!)
        swPanelVIew.listener = object : FeatureSwitchPanel.CheckedListener {
            override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
                // Switching on doesn't store true right away: only onGranted stores it after
                // PACKAGE_USAGE_STATS is granted. onDenied stores false and flips the switch back
                // off. Switching off stores false at once.
                if (isChecked) {
                    context!!
                    IGAppPermission.PermissionRequest(
                            context!!.applicationContext,
                            getString(R.string.permission_dialog_title),
                            UiHelper.replaceTags(getString(R.string.permission_package_usage_stats_apps, getString(R.string.app_name))),
                            object : IGAppPermission.PermissionRequest.PermissionListener {
                                override fun onDenied(permission: String) {
                                    PrefsStore.setAppBlockListEnabled(context!!, false)
                                    button.isChecked = false
                                }

                                override fun onGranted(permission: String) {
                                    PrefsStore.setAppBlockListEnabled(context!!, true)
                                }
                            }
                    ).request(Manifest.permission.PACKAGE_USAGE_STATS)
                } else {
                    PrefsStore.setAppBlockListEnabled(context!!, false)
                }
            }

        }
        swPanelVIew.featureSwitch.visibility = View.VISIBLE

        val view = view
        val context = context
        // Without a context or view the switch stays wired, but the app list is never built.
        if (context == null || view == null) {
            return
        }

        val layout = view.findViewById<FrameLayout>(R.id.frameContainer)
        // Building the list is deferred to a posted task rather than done inline here.
        handler.post(AppListSetupTask(layout, context, this))
    }

}
