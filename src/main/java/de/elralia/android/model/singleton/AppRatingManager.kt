/*
 * Decides when to show an in-app rating prompt and runs its three-dialog flow, keeping its state
 * in SecurePrefs under RATING_TIMESTAMP, RATING_EVENTS and RATING_DONE, through a lazily created
 * shared instance. Each onActivityResumed call stores the activity weakly, cancels any queued
 * prompt and, unless the flow is marked done, lets scheduleRatingPrompt either queue the first
 * dialog five seconds later on the main thread or count one more event. That first dialog branches
 * into a contact prompt or a store rating dialog, whose buttons set RATING_DONE or reset the event
 * counter.
 */
package de.elralia.android.model.singleton

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import de.elralia.android.R
import de.elralia.android.model.utils.SecurePrefs
import de.elralia.android.model.utils.UiHelpers
import de.elralia.android.ui.fragment.help.ContactFormFragment
import de.elralia.android.model.singleton.DialogManager
import app.dialog.DialogBundle
import java.lang.ref.WeakReference

class AppRatingManager private constructor() {

    /**
     * Bound to the main looper, so the queued prompt runs on the UI thread whichever thread
     * scheduled it.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Holds only the most recently queued prompt. onActivityResumed cancels it before
     * rescheduling, so switching screens within the five seconds drops the earlier prompt and
     * starts the delay over.
     */
    private var pendingRunnable: Runnable? = null

    /**
     * The timestamp is written only when a dialog is actually shown, so while none is stored every
     * resume queues the first prompt again. Example: last dialog 8 days ago with 2 counted events
     * gives 691,200,000 ms elapsed, which is at least the 604,800,000 ms week, so the prompt is
     * queued. After only 3 days the event counter is incremented instead.
     */
    fun scheduleRatingPrompt(activity: Activity) {
        val saved = System.currentTimeMillis()

        val prevTime = SecurePrefs.getLong(activity, "RATING_TIMESTAMP", 0L)
        val prevEvents = SecurePrefs.getLong(activity, "RATING_EVENTS", 0L)

        // First prompt right away, later ones at most once a week and after at least two events
        if (prevTime == 0L || (saved - prevTime >= 7 * 24 * 60 * 60 * 1000 && prevEvents >= 2)) {
            // The runnable does not capture this activity. The dialog is built from activityRef
            // when it fires.
            pendingRunnable = Runnable { showInitialPrompt() }
            handler.postDelayed(pendingRunnable!!, 5_000L)
        } else {
            SecurePrefs.increment(activity, "RATING_EVENTS")
        }
    }

    /**
     * A null activity is ignored, and any queued prompt is left in place.
     */
    fun onActivityResumed(activity: Activity?) {
        if (activity != null) {
            activityRef = WeakReference(activity)
            pendingRunnable?.let { handler.removeCallbacks(it) }

            val done = SecurePrefs.getBoolean(activity, "RATING_DONE", false)
            if (!done) {
                scheduleRatingPrompt(activity)
            }
        }
    }

    /**
     * Weak, so this long-lived singleton does not keep a finished activity alive. If the activity
     * has been collected, showDialog returns without showing anything or writing the timestamp.
     */
    private var activityRef: WeakReference<Activity>? = null

    companion object {
        private var instance: AppRatingManager? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): AppRatingManager {
            if (instance == null) {
                instance = AppRatingManager()
            }
            return instance!!
        }
    }

    /**
     * A thirdButton of 0 means no third button: its string and wording lookups are skipped and
     * buttonThird stays null. Every dialog in the flow, follow-ups included, restarts the weekly
     * window because the current time is written before the dialog is built.
     */
    fun showDialog(
        headline: Int,
        copy: Int,
        mainButton: Int,
        secondaryButton: Int,
        thirdButton: Int,
        dialogListener: DialogManager.OnDialogButtonClickListener
    ) {

        val act = activityRef?.get() ?: return
        val context = act

        SecurePrefs.putLong(act, "RATING_TIMESTAMP", System.currentTimeMillis())

        val headlineText = context.getString(headline)
        val copyText = context.getString(copy)
        val buttonMainText = context.getString(mainButton)
        val buttonSecondaryText = context.getString(secondaryButton)
        val buttonThirdText = if (thirdButton != 0) context.getString(thirdButton) else null

        val displayHeadline = WordingManager.getInstance().lookup(headlineText)
        val displayCopy = WordingManager.getInstance().lookup(copyText)
        val displayButtonMain = WordingManager.getInstance().lookup(buttonMainText)
        val displayButtonSecondary = WordingManager.getInstance().lookup(buttonSecondaryText)
        val displayButtonThird =
            if (thirdButton != 0) WordingManager.getInstance().lookup(buttonThirdText) else null

        val dialogBundle = DialogBundle().also {
            it.headline = displayHeadline
            it.copy = displayCopy
            it.buttonMain = displayButtonMain
            it.buttonSecondary = displayButtonSecondary
            it.buttonThird = displayButtonThird
        }

        DialogManager.showDialog(
            context, dialogBundle.toBundle(), dialogListener
        )
    }

    /**
     * Two-button variant that passes 0 as the third resource id.
     */
    private fun showSimpleDialog(
        headlineRes: Int,
        copyRes: Int,
        buttonMainRes: Int,
        buttonSecondaryRes: Int,
        dialogListener: DialogManager.OnDialogButtonClickListener
    ) {
        showDialog(
            headlineRes, copyRes, buttonMainRes, buttonSecondaryRes, 0, dialogListener
        )
    }

    private fun showInitialPrompt() {
        // The main button carries the btn_negative text and the second the btn_positive text.
        // Neither button sets RATING_DONE here; only the follow-up dialogs do.
        showSimpleDialog(R.string.popup_rating_headline, R.string.popup_rating_copy,
            R.string.popup_rating_btn_negative,
            R.string.popup_rating_btn_positive, object : DialogManager.OnDialogButtonClickListener {
                override fun onInputSubmit(activity: Activity, dialog: Dialog, input: String) {}

                // Routing goes by view id, not by label: the main button opens the contact prompt and
                // the second one the store rating dialog.
                override fun onButtonClick(activity: Activity, input: String?, view: View) {
                    when (view.id) {
                        R.id.dialog_btn_main -> {
                            showContactPrompt()
                        }

                        R.id.dialog_btn_second -> {
                            showRatingDialog()
                        }

                    }
                }
            })
    }

    private fun showRatingDialog() {
        showDialog(
            R.string.popup_rating_feature_copy_rating,
            R.string.popup_rating_feature_copy_rating_extra,
            R.string.popup_rating_feature_btn_rate,
            R.string.popup_rating_feature_btn_not_now,
            R.string.popup_rating_feature_btn_never_rate,
            object : DialogManager.OnDialogButtonClickListener {
                override fun onInputSubmit(activity: Activity, dialog: Dialog, input: String) {}

                override fun onButtonClick(activity: Activity, input: String?, view: View) {
                    when (view.id) {
                        // Not now: clears the event counter, so the next prompt needs two more
                        // counted resumes as well as a week since this dialog.
                        R.id.dialog_btn_second -> {
                            SecurePrefs.putLong(activity,
                                "RATING_EVENTS",
                                0L)
                        }

                        // Never: ends the flow for good without opening the store.
                        R.id.dialog_btn_third -> {
                            SecurePrefs.putBoolean(activity,
                                "RATING_DONE",
                                true)
                        }

                        // Rate: marks the flow done before opening the store, so later resumes no
                        // longer schedule prompts.
                        R.id.dialog_btn_main -> {
                            SecurePrefs.putBoolean(activity,
                                "RATING_DONE",
                                true)
                            UiHelpers.openAppStore(activity)
                        }
                    }
                }
            })
    }

    private fun showContactPrompt() {
        showSimpleDialog(
            R.string.popup_rating_feature_copy_contact, R.string.popup_rating_feature_copy_contact_extra,
            R.string.popup_rating_feature_btn_contact_not_now, R.string.popup_rating_feature_btn_contact,
            object : DialogManager.OnDialogButtonClickListener {
                override fun onInputSubmit(activity: Activity, dialog: Dialog, input: String) {}

                override fun onButtonClick(activity: Activity, input: String?, view: View) {
                    // Any button in the contact prompt ends the flow permanently. Only the second
                    // also opens the contact form.
                    SecurePrefs.putBoolean(activity, "RATING_DONE", true)
                    if (view.id == R.id.dialog_btn_second) {
                        val b = Bundle().apply {
                            putInt("SUB_CONTENT", 64)
                        }
                        NavigationManager.openFragment(
                            activity, ContactFormFragment::class.java, b, -1
                        )
                    }
                }
            })
    }
}
