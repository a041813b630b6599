/*
 * Builds an AppDialog whose texts, buttons and behaviour all come from keys in a Bundle.
 * createDialog registers the dialog with the DialogQueue singleton and picks the input or plain
 * layout from "inputType". It then inflates one of three button stubs, wires each button, the
 * headline and the copy text, and lets the queue show the dialog. Button clicks go to the
 * DialogListener as onButtonClick with "dialogId", or as onInputSubmit for input dialogs. All of
 * this needs an owner activity that was resolved from the window's context.
 */
package app.dialog

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewStub
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import de.elralia.android.R
import de.elralia.android.model.utils.UiHelpers
import de.elralia.android.ui.view.text.CustomEditText
import de.elralia.android.ui.view.text.CustomTextInputLayout
import de.elralia.android.ui.view.text.CustomTextView
import de.elralia.android.utils.BuildType
import de.elralia.android.utils.helper.TextViewClickMovement
import ui.AppDialog
import java.util.Locale

/**
 * Each instance holds the settings for one dialog; createDialog produces a new AppDialog every
 * time it is called.
 */
internal class ConfigurableDialog(context: Context, bundle: Bundle, dialogListener: DialogHelper.DialogListener?, isModal: Boolean) {

    /**
     * Click handlers read their keys from args when the click fires, not when the button is wired.
     */
    val args: Bundle
    private val context: Context
    private val isModal: Boolean
    private val listener: DialogHelper.DialogListener?

    init {
        this.context = context
        this.args = bundle
        this.listener = dialogListener
        this.isModal = isModal
    }

    /**
     * The main button is always made visible. A click is forwarded only when both an owner
     * activity and a listener exist, but "buttonMainDismiss" still dismisses the dialog when
     * nothing was forwarded.
     */
    private fun setupMainButton(button: Button, alertDialog: AppDialog) {
        button.visibility = View.VISIBLE
        button.text = args.getString("buttonMain")
        button.setOnClickListener {
            val activity = alertDialog.ownerActivity
            if (activity != null && listener != null) {
                listener!!.onButtonClick(activity as AppCompatActivity, args.getString("dialogId"), it)
            }
            if (args.getBoolean("buttonMainDismiss")) {
                alertDialog.dismiss()
            }
        }
    }

    /**
     * Hides both the button and its container when "buttonSecondary" is empty. Otherwise it shows
     * the button and, for input types above 1, configures the text field, whose content then gates
     * whether the button is enabled.
     */
    private fun setupSecondaryButton(window: Window, activity: Activity?, buttonMain: Button, buttonSecondary: Button, alertDialog: AppDialog) {
        val secondaryButtonContainer = window.findViewById<View>(R.id.inputContainer)
        val loadingContainer = window.findViewById<View>(R.id.loadingContainer)
        val loading = window.findViewById<ProgressBar>(R.id.loading)
        if (!TextUtils.isEmpty(args.getString("buttonSecondary"))) {
            buttonSecondary.visibility = View.VISIBLE
            buttonSecondary.text = args.getString("buttonSecondary")
            // Input dialogs start with the secondary button disabled, so nothing can be submitted
            // until afterTextChanged sees at least one character.
            if (args.getInt("inputType", 0) > 1) {
                buttonSecondary.isEnabled = false
                val textInputLayout = window.findViewById<CustomTextInputLayout>(R.id.textInputLayout)
                textInputLayout?.hint = args.getString("inputLabel")
                textInputLayout?.tag = args.getString("inputLabel")

                val input = window.findViewById<CustomEditText>(R.id.value)
                input.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                    }

                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    }

                    override fun afterTextChanged(s: Editable) {
                        // Input types 2 and 4 are shown in blocks of four characters
                        if (args.getInt("inputType", 0) == 2 || args.getInt("inputType", 0) == 4) {
                            // setText below would fire this watcher again, so it is detached while
                            // the text is rewritten and re-attached afterwards.
                            input.removeTextChangedListener(this)
                            val text = s.toString()
                            val formatted = StringBuilder()
                            // Existing spaces are stripped first, so regrouping is stable no
                            // matter where the user typed or deleted.
                            val compact = Regex(" ").replace(text, "")
                            var i = 0
                            while (i < compact.length) {
                                formatted.append(compact[i])
                                // A space follows every fourth character but never the last one.
                                // For example, "123456789" becomes "1234 5678 9", and "12345678"
                                // becomes "1234 5678" with no trailing space.
                                if ((i + 1) % 4 == 0 && i < compact.length - 1) {
                                    formatted.append(" ")
                                }
                                i++
                            }
                            input.setText(formatted.toString())
                            // Rewriting the text would otherwise move the caret, so it is put back
                            // at the end.
                            input.setSelection(formatted.length)
                            input.addTextChangedListener(this)
                        }
                        // This runs for every input type, so the button is disabled again whenever
                        // the field becomes empty.
                        buttonSecondary.isEnabled = input.length() > 0
                    }
                })
                // Type 3 is the only case that may set window flags, and it sets them on the
                // passed activity rather than on the dialog window.
                if (args.getInt("inputType", 0) == 3) {
                    input.inputType = 129
                    // Hide the password input from screenshots unless this is one of the debug release builds
                    if (activity != null && "release" != BuildType.DEBUG_RELEASE_TESTING.label && "release" != BuildType.DEBUG_RELEASE.label) {
                        activity.window.setFlags(
                            WindowManager.LayoutParams.FLAG_SECURE,
                            WindowManager.LayoutParams.FLAG_SECURE
                        )
                    }
                } else if (args.getInt("inputType", 0) == 4) {
                    input.inputType = 2
                }
            }
            buttonSecondary.setOnClickListener { view ->
                listener?.let {
                    // Any non-zero input type takes the submit path, including type 1, which got
                    // no field setup above. In that case the text falls back to "" when the view
                    // or its text is null.
                    if (args.getInt("inputType", 0) != 0) {
                        // The spinner replaces the secondary button and the main button is locked.
                        // The dialog is not dismissed here; it is handed to onInputSubmit instead.
                        loading?.visibility = View.VISIBLE
                        loadingContainer?.visibility = View.VISIBLE
                        buttonSecondary.visibility = View.INVISIBLE
                        buttonMain.isEnabled = false
                        val input = window.findViewById<CustomEditText>(R.id.value)
                        val string = input?.text?.toString() ?: ""
                        alertDialog.getOwnerActivity()?.let { listener.onInputSubmit(it as AppCompatActivity, alertDialog, string) }
                        return@setOnClickListener
                    }
                    // The plain button path runs only when a listener exists, because it sits
                    // inside listener?.let. Without a listener the click neither forwards nor
                    // dismisses.
                    val activity = alertDialog.getOwnerActivity()
                    if (activity != null) {
                        listener.onButtonClick(
                            activity as AppCompatActivity,
                            args.getString("dialogId"),
                            view
                        )
                    }
                    if (args.getBoolean("buttonSecondaryDismiss")) {
                        alertDialog.dismiss()
                    }
                }
            }
            return
        }
        // Hiding the container as well removes the input area for dialogs without a secondary
        // button.
        buttonSecondary.visibility = View.GONE
        secondaryButtonContainer?.visibility = View.GONE
    }

    /**
     * The third button is shown only when "buttonThird" has text. Otherwise it is set to GONE.
     */
    private fun setupThirdButton(button: Button, alertDialog: AppDialog) {
        if (!TextUtils.isEmpty(args.getString("buttonThird"))) {
            button.visibility = View.VISIBLE
            button.text = args.getString("buttonThird")
            button.setOnClickListener {
                val activity = alertDialog.ownerActivity
                if (activity != null && listener != null) {
                    listener.onButtonClick(
                        activity as AppCompatActivity,
                        args.getString("dialogId"),
                        it
                    )
                }
                if (args.getBoolean("buttonThirdDismiss")) {
                    alertDialog.dismiss()
                    return@setOnClickListener
                }
                return@setOnClickListener
            }
            return
        }
        button.visibility = View.GONE
    }

    private fun setupCopyText(window: Window, copy: CustomTextView) {
        // The link listener is attached before the empty check, so it is set even when the copy
        // view ends up hidden.
        copy.enableLinkMovementWithListener(object : TextViewClickMovement.LinkClickListener {
            override fun onLinkClicked(url: String, linkText: String, linkType: TextViewClickMovement.LinkType) {
                // Each link URL is turned into a URI by UiHelpers.getLinkUri and opened with the
                // window's context.
                UiHelpers.openUri(window.context, UiHelpers.getLinkUri(window.context, url, true))
            }
        })
        if (TextUtils.isEmpty(args.getString("copy"))) {
            copy.visibility = View.GONE
            return
        }
        copy.text = args.getString("copy")
        copy.visibility = View.VISIBLE
    }

    private fun setupHeadline(headline: CustomTextView) {
        headline.setDynamic(false)
        if (TextUtils.isEmpty(args.getString("headline"))) {
            headline.visibility = View.GONE
        } else {
            args.getString("headline")?.let {
                // The headline is upper-cased with the device's default locale before formatting.
                headline.setFormattedText(it.uppercase(Locale.getDefault()))
            }
            headline.visibility = View.VISIBLE
        }
    }

    private fun inflateStubs(window: Window) {
        val viewStub = window.findViewById<ViewStub>(R.id.viewStubDialog)
        val viewStubNoThirdButton = window.findViewById<ViewStub>(R.id.viewStubDialogNoThird)
        val viewStubNoSecondary = window.findViewById<ViewStub>(R.id.viewStubDialogNoSecondary)
        // The third-button check wins. For example, buttonThird="" with buttonSecondary=""
        // inflates viewStubDialogNoThird, and only buttonThird="X" with buttonSecondary="" reaches
        // viewStubDialogNoSecondary.
        if (TextUtils.isEmpty(args.getString("buttonThird"))) {
            viewStubNoThirdButton.inflate()
        } else if (TextUtils.isEmpty(args.getString("buttonSecondary"))) {
            viewStubNoSecondary.inflate()
        } else {
            viewStub.inflate()
        }
    }

    fun createDialog(): AppDialog {
        val alertDialog = AppDialog(context, R.style.AlertDialogStyle)
        // The dialog is queued with the constructor's isModal flag before any view exists. The
        // Bundle's "showModal" key separately controls whether it can be cancelled.
        val queue = DialogQueue.Companion.instance
        queue.addDialogToQueue(alertDialog, isModal)

        alertDialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = alertDialog.getWindow()
        val layoutParams = LinearLayout.LayoutParams(-2, -2)
        layoutParams.gravity = 17
        val inflater = LayoutInflater.from(context)
        // Types 0 and 1 use the plain layout; any higher type uses dialog_input.
        val view: View = if (args.getInt("inputType", 0) > 1) {
            inflater.inflate(R.layout.dialog_input, null)
        } else {
            inflater.inflate(R.layout.dialog, null)
        }
        alertDialog.addContentView(view, layoutParams)
        // "showModal" true makes back-press and outside-touch cancellation impossible.
        alertDialog.setCancelable(!args.getBoolean("showModal"))
        if (window != null) {
            // Without an owner activity, the click handlers skip the listener because they check
            // ownerActivity.
            val activity = queue.findActivity(window.context)
            if (activity != null) {
                alertDialog.ownerActivity = activity
            }

            // Stubs are inflated before the button lookups so that views they add can be found by
            // findViewById.
            inflateStubs(window)
            UiHelpers.setProgressBarColor(window.findViewById<ProgressBar>(R.id.loading))
            val mainButton = window.findViewById<Button>(R.id.buttonMain)
            mainButton?.let { setupMainButton(it, alertDialog) }
            val secondaryButton = window.findViewById<Button>(R.id.buttonSecondary)
            // The main button is passed non-null here, so the secondary setup relies on the
            // inflated layout containing buttonMain whenever it contains buttonSecondary.
            secondaryButton?.let { setupSecondaryButton(window, activity, mainButton!!, it, alertDialog) }
            val thirdButton = window.findViewById<Button>(R.id.buttonThird)
            thirdButton?.let { setupThirdButton(it, alertDialog) }
            val headline = window.findViewById<CustomTextView>(R.id.headline)
            headline?.let { setupHeadline(it) }
            val copy = window.findViewById<CustomTextView>(R.id.copy)
            copy?.let { setupCopyText(window, it) }
            alertDialog.setOnDismissListener(DialogHelper.instance.dismissListener())

            // Expandable and loading options apply only to the non-input types 0 and 1.
            if (args.getInt("inputType", 0) == 0 || args.getInt("inputType", 0) == 1) {
                alertDialog.setExpandable(args.getBoolean("expandable"))
                alertDialog.setShowLoading(args.getBoolean("showLoading"))
            }
            // Showing goes through the queue instead of alertDialog.show(), using the activity
            // resolved above, which may be null.
            queue.showQueuedDialog(activity, alertDialog, false)
        }
        return alertDialog
    }
}
