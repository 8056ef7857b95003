/*
 * Runs as a short-lived, animation-free activity that reads the launching intent's action, carries
 * out one task and finishes. The tasks are opening the store listing, converting legacy
 * preferences and showing an update dialog, showing a dialog built from fetched config JSON, and
 * running one of two notification actions. createPendingIntent wraps the intent from IntentFactory
 * so that other components, such as notifications, can launch it. A missing or unknown action does
 * nothing except finish.
 */
package com.nordalin.android.app.screenlockapp.base

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import app.actions.NotificationActions
import app.config.ConfigFetcher
import app.prefs.PrefsStore
import app.prefs.PrefsUtil
import app.prefs.ScreenOffAndLockFragment
import app.ui.settings.AppRestartListener
import app.ui.settings.EmailFeedbackListener
import app.ui.settings.MessageDialogListener
import app.ui.settings.NoOpDialogListener
import com.nordalin.android.libs.global.IGDialog
import com.nordalin.android.screenlockpro.R
import org.json.JSONObject

class MessagingActivity : Activity() {

    companion object {
        @JvmStatic
        fun createPendingIntent(context: Context, requestCode: Int, myAction: String): PendingIntent {
            val intent = IntentFactory.createIntent(context, myAction)
            return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        }

    }

    object IntentFactory {
        @JvmStatic
        fun createIntent(context: Context, myAction: String): Intent {
            val intent = Intent(context, MessagingActivity::class.java)
            // NEW_TASK allows the start from a non-activity context, and EXCLUDE_FROM_RECENTS
            // keeps this transient screen out of the recents list.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS or Intent.FLAG_ACTIVITY_NO_ANIMATION
            intent.action = myAction
            return intent
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = intent
        val context = applicationContext

        // A null action becomes the empty string, which matches no branch, so the activity just
        // finishes.
        when (intent.action ?: "") {
            "968512dd6c0db65aee48259182f8473b" -> {
                val packageName = context.applicationContext.packageName
                try {
                    val playStoreIntent = Intent(Intent.ACTION_VIEW)
                    playStoreIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    // Both attempts start from the applicationContext with NEW_TASK, so the store
                    // page opens in its own task and does not sit on top of this finishing
                    // activity.
                    playStoreIntent.data = Uri.parse("market://details?id=$packageName")
                    context.startActivity(playStoreIntent)
                } catch (e: Exception) {
                    // No store app handled the market link, open the web page instead
                    val playStoreIntent = Intent(Intent.ACTION_VIEW)
                    playStoreIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    playStoreIntent.data = Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                    context.startActivity(playStoreIntent)
                }
            }
            "a94afe1ee1ba131a417737f181f16415" -> {

                // Each legacy key below is converted into its newer setting and then removed, so
                // each conversion runs once. Absent keys are skipped, which means the defaults
                // passed to the getters are never used.
                val prefs = ScreenOffAndLockFragment.getPrefs(context)
                // Any exception silently ends the remaining conversions. Keys already removed stay
                // removed, and the update dialog and version code below still run.
                try {
                    if (prefs.contains("7fe9f1f0c8dd6ffb10447cedc41c6f05")) {
                        if (prefs.getBoolean("7fe9f1f0c8dd6ffb10447cedc41c6f05", false)) {
                            // A true value sets clock type 2. A false value leaves the current
                            // clock type untouched, though the key is removed either way.
                            PrefsUtil.setClockType(context, 2)
                        }
                        prefs.edit().remove("7fe9f1f0c8dd6ffb10447cedc41c6f05").apply()
                    }

                    if (prefs.contains("22632d327dea81e7feb0bae2884e828d")) {
                        if (prefs.getBoolean("22632d327dea81e7feb0bae2884e828d", true)) {
                            // Maps the legacy boolean to swipe-up action 1 for true and 0 for
                            // false.
                            PrefsUtil.setSwipeUpAction(context, 1)
                        } else {
                            PrefsUtil.setSwipeUpAction(context, 0)
                        }
                        prefs.edit().remove("22632d327dea81e7feb0bae2884e828d").apply()
                    }

                    if (prefs.contains("4b54cadaafb5dc9169791375b637edab")) {
                        // On Lollipop, a stored 0 gives tap action 1 and double-tap action 0, and
                        // any other value gives tap 0 and double-tap 1. On KitKat or older, both
                        // actions become 0 in either case.
                        if (prefs.getInt("4b54cadaafb5dc9169791375b637edab", 1) == 0) {
                            PrefsStore.setWidgetTapAction(context, if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) 0 else 1)
                            PrefsStore.setWidgetDoubleTapAction(context, 0)
                        } else {
                            PrefsStore.setWidgetTapAction(context, 0)
                            PrefsStore.setWidgetDoubleTapAction(context, if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) 1 else 0)
                        }
                        prefs.edit().remove("4b54cadaafb5dc9169791375b637edab").apply()
                    }


                } catch (e: Exception) {
                }

                // The | margins in this text are stripped only when trimMargin runs on the whole
                // dialog body below.
                val versionMessage = """
                | ☞ Dependencies updated.<br/>
                | ☞ Bug fix.<br/>
            """

                if (!versionMessage.isBlank()) {
                    val versionTitle = getString(R.string.app_name) + " updated"

                    // Button 1 closes the dialog through a no-op listener. Button 2 carries the
                    // settings label and hands off to AppRestartListener.
                    IGDialog.Builder(
                        this,
                        versionTitle,
                        ("<b>v5.0.7p</b><br/><br/>\n" +
                        "                    $versionMessage\n" +
                        "                    <br/>\n" +
                        "                    |<font color='#ff0000'>Note: </font>If having issues with the update,\n" +
                        "                    |please email at <font color='#81d4fa'><u>support@mail.example</u></font> .\n" +
                        "                ").trimMargin(),
                        true
                    ).also {
                        it.addButton(1, getString(android.R.string.cancel), NoOpDialogListener.INSTANCE)
                        it.addButton(2, getString(R.string.action_settings), AppRestartListener(this))
                        it.show()
                    }
                }

                // Written right after the dialog is shown, whether or not the preference
                // conversions succeeded.
                MainActivity.getPreferences(context).edit().putInt("CURRENT_VERSION_CODE", 100).apply()




            }
            "ddffb0e3f587824198c861eb68dead60" -> {
                val valueStore = HashMap<String, Any>()
                ConfigFetcher(this).loadValues(valueStore)
                // developer_message must be present as a String that holds a JSON object.
                // Otherwise the cast or the JSONObject constructor throws and no dialog appears.
                val jsonString = (valueStore["developer_message"] as String).trim()
                val message = JSONObject(jsonString)
                // optString returns "" for missing keys, which the != "" checks below rely on. A
                // message without an actions object gives "" for each action too.
                val extendedText = message.optString("detailed-message")
                val actions = message.optJSONObject("actions")
                val okText = actions?.optString("action.ok") ?: ""
                val emailText = actions?.optString("action.email") ?: ""
                val linkText = actions?.optString("action_open_link") ?: ""

                val title = message.optString("notification-title")

                IGDialog.Builder(this, title, extendedText, true).also {
                    // The OK button appears only when action.ok is non-empty, but it shows the
                    // system OK label, not okText.
                    if (okText != "") {
                        it.addButton(1, getString(android.R.string.ok), NoOpDialogListener.INSTANCE)
                    }


                    // Email takes priority over link: with both set, only EmailFeedbackListener is
                    // attached. With only a link, for example email "" and link "x", button 2
                    // shows the system OK label and uses MessageDialogListener.
                    if (emailText != "") {
                        it.addButton(2, emailText, EmailFeedbackListener(this, okText, emailText, title, context, linkText))

                    } else if (linkText != "") {
                        it.addButton(2, getString(android.R.string.ok), MessageDialogListener(this, okText, emailText, title, context, linkText))
                    }
                }.show()
            }
            "ed55f18a8c73d2d3453c06b8940824f5" -> {
                NotificationActions.executeAlternateAction(context)
            }
            "c436c1fb0eb3e11329f4131f0ca59f20" -> {
                NotificationActions.executeAction(context)
            }
        }
        // finish runs after every branch, including an unmatched action, right after any dialog
        // has been shown.
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
