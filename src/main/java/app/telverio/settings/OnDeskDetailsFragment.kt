/*
 * Builds the on-desk settings screen: a feature switch in the activity toolbar, a lock type radio
 * group, and three preference groups for sensor calibration, lock-screen behaviour and desk
 * wake-up. Settings are read from and written to shared preferences. Changes the service must
 * notice are pushed by binding ScreenOffAndLockService through serviceController with
 * ServiceToggleAction or GestureReloadAction. Most items stay disabled until a calibration is
 * stored, which is detected by the first of six stored values no longer being "-". Calibration
 * runs a SensorCalibrationListener for 30 seconds, which records per-axis minimum and maximum
 * readings and mirrors them into CalibrationView on the UI thread. When it finishes, they are
 * saved as one pipe-joined string and the items are enabled.
 */
package app.telverio.settings

import android.content.Context
import android.graphics.text.LineBreaker
import android.hardware.SensorEvent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import app.common.ListBuilder
import app.lock.sensor.SensorMonitor
import app.prefs.PrefsStore
import app.prefs.ScreenOffAndLockFragment
import app.prefs2.PrefsScreen
import app.prefs.item.CheckBoxItem
import app.prefs.item.CustomItem
import app.prefs.item.SeekBarItem
import app.prefs.item.SwitchPreference
import app.service.RestartAlarmService
import app.ui.settings.FeatureSwitchPanel
import app.util2.UiHelper
import com.nordalin.android.app.screenlockapp.base.DetailsActivity
import com.nordalin.android.app.screenlockapp.screenoffandlock.services.ScreenOffAndLockService
import com.nordalin.android.screenlockpro.R

class OnDeskDetailsFragment : BaseDetailsFragment() {
    /**
     * Set by SensorCalibrationListener on its first filtered event and cleared once the final
     * results have been posted to the UI thread; while true, hasMasterSwitch reports false.
     */
    var calibrating = false
    /**
     * Holds the item whose renderer is the CalibrationView; SensorCalibrationListener casts that
     * renderer to reach the value labels and the progress bar.
     */
    var calibrationSection: CustomItem? = null
    // Six values (min x/y/z, max x/y/z); "-" marks values that have not been calibrated yet
    var calibrationValues: List<String>? = null

    /**
     * One binder is used both when the feature switch toggles and when a calibration finishes; the
     * ConnectionCheck passed to bind decides what the service is asked to do.
     */
    val serviceController = RestartAlarmService.BindingConnection()

    /**
     * Item references are kept as fields so the radio group listener, the wake-up switch listener
     * and the calibration callback can enable or disable them after setupDetails returns.
     */
    var enableOnLockItem : CheckBoxItem?= null
    var preventLockingItem : SeekBarItem ?= null

    var wakeupItem : SwitchPreference?= null
    var wakeupTimeItem : SeekBarItem ?= null

    /**
     * Looks views up through view!!, so it must run after createContentView has produced the
     * layout.
     */
    override fun setupDetails(detailsActivity: DetailsActivity) {
        detailsActivity.activityToolbar.apply {
            // The toolbar switch shows the stored enabled state; toggling it saves the new value
            // and binds the service with ServiceToggleAction so the service updates its gesture
            // helper.
            featureSwitch.isChecked = PrefsStore.isOnDeskEnabled(this@OnDeskDetailsFragment.context!!)
            listener = object : FeatureSwitchPanel.CheckedListener {
                override fun onCheckedChanged(compoundButton: CompoundButton?, b: Boolean) {
                    ScreenOffAndLockFragment.getPrefs(this@OnDeskDetailsFragment.context!!).edit().putBoolean("343b563d58f727f97ed9378632599325", b).apply()
                    serviceController.bind(this@OnDeskDetailsFragment.context!!, ScreenOffAndLockService::class.java, ServiceToggleAction)
                }
            }
            featureSwitch.visibility = View.VISIBLE
        }

        val adminLock = view!!.findViewById<RadioButton>(R.id.admin_lock)
        val smartLock = view!!.findViewById<RadioButton>(R.id.smart_lock)

        // The stored secure-lock flag picks the admin or smart radio button; on KitKat and older
        // the admin lock is forced and the smart option is hidden.
        if (PrefsStore.isSecureLock(context!!)){
            adminLock.isChecked = true
        }else smartLock.isChecked = true
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT){
            adminLock.isChecked = true
            smartLock.visibility = View.GONE
        }

        val radioGroupLock = view!!.findViewById<RadioGroup>(R.id.lockTypeGroup)
        // Choosing smart lock enables the prevent-locking seek bar, and the boolean saved is true
        // only when the admin lock is chosen.
        radioGroupLock.setOnCheckedChangeListener { radioGroup, id ->

            preventLockingItem?.setEnabled(id == R.id.smart_lock)
            ListBuilder.putBoolean(context!!, "44ce0d8e4976e2e968bfc31171be6ade", id == R.id.admin_lock)
        }

        // This preferences object supplies the calibration string, the on-lock checkbox state, the
        // prevent-locking minutes and the wake-up time.
        val sharedPreferences = context!!.applicationContext.getSharedPreferences("8cf24361df772878ff6cfc6cc7c524fb", Context.MODE_PRIVATE)

        // The default "-|-|-|-|-|-" splits into six "-" entries, so on an uncalibrated device
        // calibrationValues[0] is "-", which disables the dependent items below.
        calibrationValues = sharedPreferences.getString("53fcdf4644ee2be294b32c6b5d39c47e", "-|-|-|-|-|-")!!.split("|")

        val frameContainer = view!!.findViewById<FrameLayout>(R.id.frameContainer)
        val prefsScreen = PrefsScreen(frameContainer)

        // For each group, an item is put in the group's list and its view is added only when the
        // group already has a context.
        val calibrationGroup = ListBuilder.createGroup(true, prefsScreen)
        // CalibrationView creates its labels, progress bar and button at construction with
        // context!!, so it must be built while the fragment is attached.
        val calibration = CustomItem(CalibrationView())
        calibrationGroup.items.add(calibration)
        if (calibrationGroup.context != null) {
            calibrationGroup.addItemView(calibration)
        }
        calibrationSection = calibration

        val onDeskGroup = ListBuilder.createGroup(true, prefsScreen)
        enableOnLockItem = CheckBoxItem(getString(R.string.screenoffandlock_on_desk_enable_on_lock_screen))
        enableOnLockItem!!.apply {
            setSummary(UiHelper.replaceTags(getString(R.string.screenoffandlock_on_desk_enable_on_lock_screen_description)))
            setChecked(sharedPreferences.getBoolean("de3bb25bfcae17ff571994e615397a0b", true))
            // Disabled until a calibration has been stored.
            enabled = calibrationValues!![0] != "-"
        }
        enableOnLockItem!!.listener = object : CheckBoxItem.CheckListener {
            override fun onChecked(view: CheckBoxItem?, checked: Boolean) {
                ScreenOffAndLockFragment.getPrefs(context!!).edit().putBoolean("de3bb25bfcae17ff571994e615397a0b", checked).apply()
            }
        }
        onDeskGroup.items.add(enableOnLockItem!!)
        if (onDeskGroup.context != null) {
            onDeskGroup.addItemView(enableOnLockItem!!)
        }
        preventLockingItem = SeekBarItem(getString(R.string.screenoffnadlock_on_desk_prevent_locking_for))
        preventLockingItem!!.apply {
            // Progress 0..59 is used directly as minutes; a stored 15 gives progress 15 and a
            // summary ending in "15 minutes".
            max = 59
            setProgress(sharedPreferences.getLong("ec9b1c336e2887b6077fded1899fe61d", 0).toInt())
            setSummary(UiHelper.replaceTags("${getString(R.string.screenoffnadlock_on_desk_prevent_locking_for_description)}{{br}}{{br}}{{font color='green'}}${progress + 0} minutes{{/font}}"))
            enabled = calibrationValues!![0] != "-"
            // The enabled state set last comes from the smart lock selection and replaces the
            // calibration-based value set just before it.
            enabled = smartLock.isChecked

        }

        preventLockingItem!!.listener = PreventLockingSeekListener(preventLockingItem!!, context!!)

        onDeskGroup.items.add(preventLockingItem!!)
        if (onDeskGroup.context != null) {
            onDeskGroup.addItemView(preventLockingItem!!)
        }

        var wakeupSection = ListBuilder.createGroup(true, prefsScreen)

        wakeupItem = SwitchPreference(getString(R.string.screenoffandlock_on_desk_wakeup_enabled))
        wakeupItem!!.apply {
            setSummary(UiHelper.replaceTags("${getString(R.string.screenoffandlock_on_desk_wakeup_enabled_description, getString(R.string.screenoffandlock_on_desk))}{{br}}${getString(R.string.screenoffandlock_sensor_wakeup_enabled_description_notes)}"))
            setChecked(PrefsStore.isDeskWakeLockEnabled(this@OnDeskDetailsFragment.context!!))
        }
        // Toggling wake-up saves the flag and enables or disables the wake-up time seek bar to
        // match.
        wakeupItem!!.listener = object : SwitchPreference.OnChangeListener {
            override fun onChanged(view: SwitchPreference?, checked: Boolean) {
                ScreenOffAndLockFragment.getPrefs(context!!).edit().putBoolean("65941b23c89b7165c60a2d1793ae6c55", checked).apply()
                wakeupTimeItem?.setEnabled(checked)
            }
        }

        // Without a stored calibration, the wake-up switch is disabled whatever its saved state.
        if (calibrationValues!![0] == "-"){
            wakeupItem!!.enabled = false
        }

        // Stored in milliseconds; the seek bar works in 5 minute steps
        val wakeupTime = sharedPreferences.getLong("ed98493f4be77d935265935a71e48032", 1000L*60*30)
        wakeupTimeItem = SeekBarItem(getString(R.string.screenoffandlock_on_desk_wakeup_enabled_time)).apply {
            max = 11
            // Progress is minutes / 5 - 1 over 0..11, which covers 5 to 60 minutes. For example,
            // the 30 minute default is 1,800,000 ms, which is 30 minutes, 30 / 5 = 6, so progress
            // is 5.
            setProgress(((wakeupTime / 1000 /60) / 5).toInt() - 1)
            // The summary shows the stored time converted straight to minutes, not derived from
            // progress.
            setSummary(UiHelper.replaceTags("${getString(R.string.screenoffandlock_on_desk_wakeup_enabled_time_description)}{{br}}{{br}}{{font color='green'}}${(wakeupTime / 1000 / 60)} minutes{{/font}}"))
            // Enabled only when the wake-up switch is both enabled (calibrated) and checked.
            enabled = wakeupItem!!.enabled && wakeupItem!!.checked
        }
        wakeupTimeItem!!.listener = WakeupTimeSeekListener(wakeupTimeItem!!, context!!)

        // Both wake-up items join their group through addItem rather than the list-then-view steps
        // used for the earlier groups.
        wakeupSection.addItem(wakeupItem!!)
        wakeupSection.addItem(wakeupTimeItem!!)
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.screenoffandlock_lock_type_with_configure, container, false)
    }

    override fun hasMasterSwitch(detailsActivity: DetailsActivity): Boolean {
        // The toolbar master switch is reported as absent while a calibration run is in progress.
        return !calibrating
    }

    override fun onDetach() {
        super.onDetach()
    }

    override fun getTitle(): String {
        return getString(R.string.screenoffandlock_on_desk)
    }

    /**
     * Renders the six value labels, an explanatory text, a progress bar and the calibrate button.
     * The views are fields so SensorCalibrationListener can update them after render.
     */
    inner class CalibrationView : CustomItem.CustomRenderer {
        /**
         * Indexes 0..2 hold minimum x/y/z and 3..5 hold maximum x/y/z, matching the order of
         * calibrationValues.
         */
        val valueViews = Array<TextView>(6) { TextView(context!!) }
        val progressBar = ProgressBar(context!!, null, android.R.attr.progressBarStyleHorizontal)
        val recalibrateButton = Button(context!!)
        override fun render(relativeLayout: RelativeLayout) {
            val linearLayoutRoot = LinearLayout(context!!).apply {
                orientation = LinearLayout.VERTICAL
            }
            val linearLayoutRow1 = LinearLayout(context!!).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER
            }
            val linearLayoutRow2 = LinearLayout(context!!).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER
            }
            // Minimum values go to the first row, maximum values to the second
            valueViews.forEachIndexed { i, it ->
                it.apply {
                    layoutParams = LinearLayout.LayoutParams(0, WRAP_CONTENT, 1.0f)
                    gravity = Gravity.CENTER
                    // Each label starts with its stored value, or "-" when not yet calibrated.
                    text = calibrationValues!![i]
                }
                if (i < 3) linearLayoutRow1.addView(it)
                else linearLayoutRow2.addView(it)
            }
            linearLayoutRoot.addView(linearLayoutRow1)
            linearLayoutRoot.addView(linearLayoutRow2)

            val textView = TextView(context!!).apply {
                text = Html.fromHtml(UiHelper.replaceTags(getString(R.string.screenoffandlock_on_desk_calibration_ideal_description)))
                // Inter-word justification is only applied on Android O and later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    this.justificationMode = LineBreaker.JUSTIFICATION_MODE_INTER_WORD
                }
            }

            linearLayoutRoot.addView(textView, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { topMargin = UiHelper.dpToPx(context!!, 16)} )

            // Progress runs 0..100, and the bar stays invisible until a calibration starts.
            progressBar.max = 100
            progressBar.visibility = View.INVISIBLE

            linearLayoutRoot.addView(progressBar)


            // The button reads "recalibrate" once a calibration exists, otherwise "calibrate".
            recalibrateButton.text = if (calibrationValues!![0] != "-") {
                getString(R.string.screenoffandlock_on_desk_recalibrate_button)
            } else {
                getString(R.string.screenoffandlock_on_desk_calibrate_button)
            }
            // A click disables the button and resets and shows the bar. It then constructs a
            // SensorCalibrationListener, whose init block starts monitoring, and attaches the done
            // callback right after construction.
            recalibrateButton.setOnClickListener {
                recalibrateButton.isEnabled = false
                progressBar.progress = 0
                progressBar.visibility = View.VISIBLE
                SensorCalibrationListener().onDone = object : CalibrationDoneListener {
                    override fun onCalibrationDone() {
                        var configStr = ""
                        // Labels are joined in index order with "|" between them, so six values
                        // a..f become "a|b|c|d|e|f", the same format split in setupDetails.
                        valueViews.forEachIndexed { i, it ->
                            configStr += if (i < valueViews.size - 1) {
                                "${it.text}|"
                            } else {
                                "${it.text}"
                            }
                        }
                        // The run can end after the fragment has left its context; the button keeps
                        // one.
                        ScreenOffAndLockFragment.getPrefs(recalibrateButton.context).edit().putString("53fcdf4644ee2be294b32c6b5d39c47e", configStr).apply()
                        recalibrateButton.text = recalibrateButton.context.getString(R.string.screenoffandlock_on_desk_recalibrate_button)
                        recalibrateButton.isEnabled = true
                        progressBar.visibility = View.INVISIBLE
                        // With a calibration now saved, all four dependent items are enabled,
                        // including the wake-up time item whatever the wake-up switch shows.
                        enableOnLockItem!!.setEnabled(true)
                        preventLockingItem!!.setEnabled(true)

                        wakeupItem!!.setEnabled(true)
                        wakeupTimeItem!!.setEnabled(true)

                        // Binding with GestureReloadAction asks the service to reload its gesture
                        // settings after the new values are saved.
                        serviceController.bind(recalibrateButton.context, ScreenOffAndLockService::class.java, GestureReloadAction)
                    }
                }
            }
            linearLayoutRoot.addView(recalibrateButton)
            // The whole block is inset by 16 dp on every side inside the item's layout.
            val layoutParams = RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT).apply {
                UiHelper.dpToPx(context!!, 16).let {
                    setMargins(it, it, it, it)
                }
            }
            relativeLayout.addView(linearLayoutRoot, layoutParams)
        }

    }

    interface CalibrationDoneListener {
        fun onCalibrationDone()
    }

    /**
     * SensorMonitor subclass built with arguments 3 and 1. It starts monitoring as soon as it is
     * constructed and tracks per-axis extremes of filtered events for durationMs.
     */
    inner class SensorCalibrationListener : SensorMonitor (context!!, 3, 1) {
        /**
         * Length of a calibration run: 30 seconds.
         */
        val durationMs = 1000L * 30
        var minXa = 0F
        var minYa = 0F
        var minZa = 0F

        var maxXa = 0F
        var maxYa = 0F
        var maxZa = 0F

        /**
         * Ensures the halfway vibration fires only once per run.
         */
        var vibrationNotificationDone = false

        /**
         * Captured at construction, so elapsed time counts from the start of the run.
         */
        var startTime = System.currentTimeMillis()

        /**
         * A no-argument Handler binds to the constructing thread's looper; construction happens in
         * the click handler, so posted updates run on the UI thread.
         */
        val uiThreadHandler = Handler()

        /**
         * False while a posted UI update is still pending, so events arriving in between do not
         * queue further posts.
         */
        var uiUpdateRequired = true

        var onDone: CalibrationDoneListener? = null

        init {
            start()
        }

        override fun onSensorUnavailable(sensorType: Int) {

        }

        /**
         * Each event widens the min/max ranges, then either finishes the run once durationMs has
         * passed or posts a throttled progress update.
         */
        override fun onFilteredSensorEvent(event: SensorEvent, accuracy: Int, gyro: Float) {
            // The first event only seeds the minimum and maximum values
            if (!calibrating){
                calibrating = true
                minXa = event.values[0]
                minYa = event.values[1]
                minZa = event.values[2]

                maxXa = event.values[0]
                maxYa = event.values[1]
                maxZa = event.values[2]
                return
            }
            // For example, x readings 0.2, -0.1, 0.4 leave minXa at -0.1 and maxXa at 0.4, with
            // 0.2 having only seeded both.
            if (event.values[0] <= minXa){
                minXa = event.values[0]
            }
            if (event.values[1] <= minYa){
                minYa = event.values[1]
            }
            if (event.values[2] <= minZa){
                minZa = event.values[2]
            }

            if (event.values[0] > maxXa){
                maxXa = event.values[0]
            }
            if (event.values[1] > maxYa){
                maxYa = event.values[1]
            }
            if (event.values[2] > maxZa){
                maxZa = event.values[2]
            }

            // The renderer is fetched through calibrationSection on every event, so results go to
            // the CalibrationView currently held by that item.
            val calibrationView = calibrationSection?.renderer as CalibrationView

            val valueViews = calibrationView.valueViews

            val currentTime = System.currentTimeMillis() - startTime

            // Vibrate once halfway through the calibration
            if (currentTime >= durationMs / 2 && !vibrationNotificationDone){
                vibrationNotificationDone = true
                uiThreadHandler.postDelayed({
                    UiHelper.vibratePattern(context, 50)
                }, 50)
            }
            // Past durationMs, monitoring stops, and the final values, a full bar and onDone all
            // run in one UI post. calibrating is reset there so the next click seeds afresh.
            if (currentTime > durationMs){
                stop()
                // Keeping this false blocks progress posts from events already in flight until the
                // final post has run.
                uiUpdateRequired = false
                uiThreadHandler.post {
                    valueViews[0].text = minXa.toString()
                    valueViews[1].text = minYa.toString()
                    valueViews[2].text = minZa.toString()

                    valueViews[3].text = maxXa.toString()
                    valueViews[4].text = maxYa.toString()
                    valueViews[5].text = maxZa.toString()
                    calibrationView.progressBar.progress = 100

                    onDone?.onCalibrationDone()

                    uiUpdateRequired = true
                    stop()
                    calibrating = false
                }
                return
            }
            // Skip the update while the previous one is still pending on the UI thread
            if (!uiUpdateRequired) return

            // Percent per millisecond is 100 / 30,000, so at 15,000 ms elapsed the bar shows 50.
            val progress = 100F / durationMs
            uiUpdateRequired = false
            uiThreadHandler.post {
                valueViews[0].text = minXa.toString()
                valueViews[1].text = minYa.toString()
                valueViews[2].text = minZa.toString()

                valueViews[3].text = maxXa.toString()
                valueViews[4].text = maxYa.toString()
                valueViews[5].text = maxZa.toString()
                calibrationView.progressBar.progress = (progress * currentTime).toInt()
                uiUpdateRequired = true
            }
        }
    }
}
