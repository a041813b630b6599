/*
 * Drives a password-reset form where the user enters a code, a new password twice and, depending
 * on the reset option, a birth date, then submits them. onCreateView binds the views, wires the
 * code field's watcher and the submit button, and ends by showing the expiry text, starting the
 * countdown and computing the button's initial enabled state. onInputChanged enables submit only
 * when every required input is filled; a click stores the code in UserDataManager and calls
 * submitNewPassword. A main-looper Handler is shared by startCountdown and onDestroyView, and a
 * loading overlay taken from the container's parent is shown by onSubmitStarted and hidden by
 * onRequestDone.
 */
package de.elralia.android.ui.fragment.start.forms

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.MenuProvider
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Lifecycle

import de.elralia.android.R
import de.elralia.android.model.singleton.ElraliaFragmentManager
import de.elralia.android.model.singleton.SessionHelper
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.ElraliaDateUtils
import de.elralia.android.model.utils.SecurePrefs
import de.elralia.android.model.utils.UiHelpers
import de.elralia.android.ui.view.text.CustomEditText
import de.elralia.android.ui.view.text.CustomProgressButton
import de.elralia.android.ui.view.text.CustomTextView

import de.elralia.android.model.singleton.DialogManager

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import form.FormListener

class PasswordLostCodeSent : PasswordResetNewFragment(), MenuProvider, FormListener {

    /**
     * Set to this fragment in onCreateView and cleared in onDestroy.
     */
    private var callback: FormListener? = null
    private var codeInput: CustomEditText? = null
    private var focusContainer: ViewGroup? = null
    private var contentLayout: ConstraintLayout? = null
    private var scrollView: NestedScrollView? = null
    private var countdownView: CustomTextView? = null
    private var expiryView: CustomTextView? = null
    private var loadingOverlay: View? = null
    private var submitButton: CustomProgressButton? = null
    /**
     * Bound to the main looper so the countdown runnable can touch views; onDestroyView clears
     * every pending message on it.
     */
    private val countdownHandler = Handler(Looper.getMainLooper())

    override fun onDateSet(year: Int, monthOfYear: Int, dayOfMonth: Int) {
        // Focus is cleared before the parent handles the chosen date, so no text field keeps the
        // cursor once the picker closes.
        clearAllFocus()
        super.onDateSet(year, monthOfYear, dayOfMonth)
    }

    /**
     * Clears the back stack only while the fragment has a context, then always replaces the
     * content with the "StartFragment" screen and reports true.
     */
    override fun isOverlayEnabled(): Boolean {
        if (context != null) {
            ElraliaFragmentManager.getInstance().clearBackStack(requireActivity() as AppCompatActivity)
        }
        ElraliaFragmentManager.getInstance().replaceFragmentByTag(
            requireActivity() as AppCompatActivity,
            "StartFragment",
            50,
            R.id.maincontent,
            2,
            null
        )
        return true
    }

    override fun isBackPressHandledInsideFragment(listener: DialogManager.OnDialogButtonClickListener?): Boolean {
        // The flag is set before delegating, and the caller's listener is dropped in favour of
        // null.
        suppressBackPress = true
        return super.isBackPressHandledInsideFragment(null)
    }

    override fun onLoginFailed() {}

    /**
     * Hides the overlay but leaves its alpha as onSubmitStarted set it.
     */
    override fun onRequestDone() {
        loadingOverlay?.visibility = View.GONE
    }

    override fun onBiometricSuccess() {}

    override fun hideLoading() {
        onRequestDone()
    }

    override fun onBiometricFailed() {}

    override fun configureMenu(menu: Menu) {
        super.configureMenu(menu)
        for (menuIndex in 0 until menu.size()) {
            val menuItem = menu.getItem(menuIndex)
            // Only the item with id 2131362835 gets its action view's text set; every other item
            // keeps what the parent configured.
            if (menuItem.itemId == 2131362835) {
                val actionView = menuItem.actionView
                if (actionView != null) {
                    actionView.findViewById<TextView>(2131362371)
                        .setText(WordingManager.getInstance().lookup("", ""))
                }
            }
        }
    }

    override fun onBiometricError() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before any view exists, so the parent sees this toolbar mode from the start.
        toolbarMode = -1
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        configureMenu(menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        viewGroup: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Without a container nothing is inflated, and the caller receives null.
        viewGroup ?: return null
        val inflatedView = inflater.inflate(R.layout.new_password_send, viewGroup, false)
        
        scrollView = inflatedView.findViewById(R.id.scrollContainer)
        contentLayout = inflatedView.findViewById(R.id.contentLayout)
        
        arguments?.let {
            // The value comes from newInstance; with no arguments, screenId keeps its previous
            // value.
            screenId = it.getInt("SUB_CONTENT")
        }
        
        callback = this
        if (viewGroup.parent != null) {
            // The overlay is looked up in the container's parent, not in this layout, and starts
            // fully transparent and gone until a submit begins.
            loadingOverlay = (viewGroup.parent as View).findViewById<View>(2131362302)?.apply {
                alpha = 0f
                visibility = View.GONE
            }
        }
            
        // With no reset option stored, the app is restarted and the view returns before any
        // listener, countdown or validation is set up.
        if (UserDataManager.getInstance().pwResetOption == null && activity != null) {
            UiHelpers.restartApp(activity ?: return inflatedView)
            return inflatedView
        }

        focusContainer = inflatedView.findViewById(R.id.relativeLayout)
        codeInput = inflatedView.findViewById(R.id.tieHelper)
        codeInput?.clearFocus()
        // Every edit to the code re-runs onInputChanged, so the submit button follows the field as
        // the user types.
        codeInput?.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) = Unit

            override fun afterTextChanged(s: Editable) {
                onInputChanged()
            }
        })
        
        tokenField = inflatedView.findViewById(R.id.tok)
        submitButton = inflatedView.findViewById<CustomProgressButton?>(R.id.btnGetPass)?.also {
            // Old field errors are cleared on every click; an empty code reports "value_missing"
            // against "token" and nothing is submitted.
            it.btn?.setOnClickListener { view ->
                clearFieldErrors()
                val code = codeInput?.editableText.toString()
                if (TextUtils.isEmpty(code)) {
                    handleError(null, "token", "value_missing", true)
                } else {
                    // The code is stored as contractId before submitNewPassword runs.
                    UserDataManager.getInstance().contractId = codeInput?.editableText.toString()
                    submitNewPassword()
                }
            }
        }
        
        dateView = inflatedView.findViewById<TextView>(2131362425)
        dateView?.let { dobView ->
            dobView.setOnClickListener { view ->
                dobView.freezesText = true
                val date = dobView.text.toString()
                ElraliaDateUtils.setDatePicker(date, requireActivity(), this, childFragmentManager = childFragmentManager)
            }
        }
        
        bindViews(inflatedView)
        
        countdownView = inflatedView.findViewById<CustomTextView>(2131362424)
        expiryView = inflatedView.findViewById<CustomTextView>(2131362429)
        
        scrollView?.setOnScrollChangeListener(View.OnScrollChangeListener { scrolledView, scrollX, scrollY, oldScrollX, oldScrollY ->
            updateScrollShadow(scrollY)
        })

        // showExpiryText starts the countdown itself, and onInputChanged then sets the button
        // state for the empty form.
        showExpiryText()
        onInputChanged()
        loadValidationRules()
        return inflatedView
    }

    private fun clearFieldErrors() {
        // Only the token field's error is cleared; errors shown on other fields stay.
        tokenField?.clearError()
    }

    override fun onDestroy() {
        callback = null
        super.onDestroy()
    }

    override fun onDestroyView() {
        scrollView?.setOnScrollChangeListener(null as NestedScrollView.OnScrollChangeListener?)
        // The countdown stops with the view; onCreateView starts it again.
        countdownHandler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        // Home hides the keyboard and goes back only while the fragment is attached, yet is
        // reported as handled either way; item 2131362835 is consumed with no action.
        return when (menuItem.itemId) {
            android.R.id.home -> {
                if (activity != null && isAdded) {
                    hideKeyboard()
                    activity?.onBackPressedDispatcher?.onBackPressed()
                }
                true
            }
            2131362835 -> true
            else -> false
        }
    }

    override fun onResume() {
        super.onResume()
        onResumeHook()
        setToolbarLabel(null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tied to the view lifecycle at RESUMED, so the menu is added on resume and removed when
        // the view is destroyed, with no manual removal needed.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    override fun onSubmitStarted() {
        loadingOverlay?.alpha = 1f
        loadingOverlay?.visibility = View.VISIBLE
    }

    override fun onInputChanged() {
        // Returns early when detached, since getString below needs a context.
        if (context == null) return
        
        val option = UserDataManager.getInstance().pwResetOption
        val confirmPassVal = confirmPasswordInput?.editableText
        val isConfirmPassValid = confirmPassVal != null && confirmPassVal.isNotEmpty()
        
        val newPassVal = newPasswordInput?.editableText
        val isNewPassValid = newPassVal != null && newPassVal.isNotEmpty()

        // The date is required unless a reset option exists with birthday false; in that case any
        // date text counts. The hint text itself does not count as a date.
        val isDateValid = if (option == null || option.birthday) {
             !TextUtils.isEmpty(dateView?.text) && dateView?.text.toString() != getString(R.string.pw_reset_input_hint_birthdate)
        } else {
             true
        }

        // All four checks must pass: for example a filled code and passwords with the date still
        // showing its hint leave the button disabled.
        val isCodeValid = codeInput?.editableText.let { it != null && it.isNotEmpty() }

        submitButton?.isEnabled = if (isConfirmPassValid && isNewPassValid && isDateValid && isCodeValid) {
            true
        } else {
            false
        }
    }

    fun clearAllFocus() {
        codeInput?.clearFocus()
        newPasswordInput?.clearFocus()
        confirmPasswordInput?.clearFocus()
        // Handing focus to the container keeps any input from holding it after the three
        // clearFocus calls.
        focusContainer?.requestFocus()
    }

    fun showExpiryText() {
        startCountdown()
        val expiryMillis = context?.let {
            SecurePrefs.getLong(it, "RESET_PW_SMS_TIMER", 0L)
        } ?: 0L
        // The deadline is the stored start time plus the counter duration; with a start of
        // 1,000,000 ms and a duration of 120,000 ms the text shows the date and time of 1,120,000
        // ms.
        val timerSetMillis: Long = expiryMillis + SessionHelper.getSmsCounterTime(context)

        val wordingManager = WordingManager.getInstance()
        val untilText = getString(R.string.wordingscreen_forgot_password_code_sent_until)
        val pwLostCodeSentText = wordingManager.lookup(untilText, untilText)
        val formattedDate = SimpleDateFormat("dd.MM.", Locale.GERMAN).format(Date(timerSetMillis))
        // The wording is expected to contain {DATE} and {TIME}; a wording without them is shown
        // unchanged.
        var text = pwLostCodeSentText.replace("{DATE}", formattedDate)
        
        val timeFormat = SimpleDateFormat("HH:mm", Locale.GERMAN)
        text = text.replace("{TIME}", timeFormat.format(Date(timerSetMillis)))
        
        expiryView?.setFormattedText(text)
    }
    
    // Refreshes the remaining resend time once per second on the main thread
    fun startCountdown() {
        // Read once when the countdown starts, so a value saved later is not seen by the running
        // countdown.
        val expiryMillis = context?.let {
            SecurePrefs.getLong(it, "RESET_PW_SMS_TIMER", 0L)
        } ?: 0L
        
        val waitMessage = getString(R.string.wordingscreen_forgot_password_mail_not_arrived)
        
        val handler = countdownHandler
        val runnable = object: Runnable {
            override fun run() {
                val message = WordingManager.getInstance().lookup(waitMessage, waitMessage)
                val timeLeftMillis: Float
                val timeString: String
                
                if (expiryMillis > 0) {
                    val currentTime = System.currentTimeMillis()
                    // Remaining time is the duration minus time since the stored start, floored at
                    // zero; a duration of 120,000 ms and 30,000 ms elapsed give 90,000 ms, shown
                    // as "01:30".
                    val elapsedTime = currentTime - expiryMillis
                    val maxRemaining = kotlin.math.max(0L, SessionHelper.getSmsCounterTime(context) - elapsedTime)
                    timeLeftMillis = maxRemaining.toFloat()
                    timeString = SimpleDateFormat("mm:ss", Locale.GERMAN).format(Date(maxRemaining))
                } else {
                    // With no stored start, the full duration is used only for the visibility
                    // test, which fails anyway because expiryMillis is 0, so the view hides and
                    // shows "00:00".
                    timeLeftMillis = SessionHelper.getSmsCounterTime(context).toFloat()
                    timeString = "00:00"
                }
                
                if (expiryMillis > 0 && timeLeftMillis > 0f) {
                    countdownView?.visibility = View.VISIBLE
                    // The runnable reposts itself each second until the remaining time reaches
                    // zero, then stops and hides the countdown.
                    handler.postDelayed(this, 1000L)
                } else {
                    countdownView?.visibility = View.GONE
                    handler.removeCallbacks(this)
                }
                
                val display = message.replace("{TIME}", timeString)
                countdownView!!.setFormattedText(display)
            }
        }
        
        // Delay zero makes the first update run on the next loop pass rather than a second later.
        handler.postDelayed(runnable, 0)
    }

    companion object {

        @Keep
        @JvmStatic
        fun newInstance(subcontentId: Int): PasswordLostCodeSent {
            // The id stored under "SUB_CONTENT" is read back into screenId by onCreateView.
            return PasswordLostCodeSent().apply {
                arguments = Bundle().apply {
                    putInt("SUB_CONTENT", subcontentId)
                }
            }
        }
    }
}
