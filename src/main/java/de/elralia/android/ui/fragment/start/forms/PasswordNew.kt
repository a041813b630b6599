/*
 * Shows a form for setting a new password, with two password fields and a date-of-birth field that
 * opens a date picker. onCreateView reads the screen id from the arguments, finds an overlay in
 * the container's parent, binds the form views and sets up the submit button. onInputChanged
 * enables submit only when both password fields have text and a real date is shown.
 * onSubmitStarted and onRequestDone show and hide the overlay and progress, and dim and restore
 * the form. The fragment registers itself as a menu provider for its view lifecycle.
 */
package de.elralia.android.ui.fragment.start.forms

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.Keep
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.view.MenuHost
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import de.elralia.android.model.singleton.DialogManager
import de.elralia.android.R
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.ElraliaDateUtils
import de.elralia.android.ui.view.text.CustomProgressButton

@StabilityInferred(parameters = 0)
class PasswordNew : PasswordResetNewFragment(), MenuProvider {
    /**
     * Found in the container's parent rather than in this fragment's layout, so it stays null when
     * the container or its parent is missing.
     */
    private var overlayView: View? = null
    private var formContainer: ViewGroup? = null
    private var submitButton: CustomProgressButton? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate so the value is already in place before onCreateView runs.
        toolbarMode = -1
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The cast assumes the container's parent is a View.
        val parent: View? = if (container != null && container.parent != null) {
            container.parent as View
        } else {
            null
        }
        arguments?.let {
            // Reads the id that newInstance stores; Bundle.getInt returns 0 when the key is
            // absent.
            screenId = it.getInt("SUB_CONTENT")
        }

        parent?.let {
            overlayView = it.findViewById(R.id.overlay)
            // The overlay starts hidden and fully transparent until a submit begins.
            overlayView?.alpha = 0f
            overlayView?.visibility = View.GONE
        }

        val view = inflater.inflate(R.layout.fragment_password_new, container, false)
        formContainer = view.findViewById(R.id.form_container)
        dateView = view.findViewById(R.id.inputDob)
        dateView?.apply {
            // Keeps the shown date text across a saved-state restore.
            freezesText = true
            // Hands the field's current text, this fragment and its child fragment manager to the
            // date picker helper.
            setOnClickListener { v ->
                ElraliaDateUtils.setDatePicker(
                    this.text.toString(),
                    requireActivity(),
                    this@PasswordNew,
                    childFragmentManager = childFragmentManager
                )
            }
        }
        // Runs before the tint lines and loadValidationRules, which read newPasswordField and
        // confirmPasswordField.
        bindViews(view)
        submitButton = view.findViewById<CustomProgressButton>(R.id.btnSubmit).also { button ->
            button?.btn?.setOnClickListener { submitNewPassword() }
        }

        // Every listed state maps to black, so the visibility toggle stays black whether the field
        // is enabled, disabled or pressed.
        val colorStateList = ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_enabled),
                intArrayOf(-android.R.attr.state_enabled),
                intArrayOf(-android.R.attr.state_checked),
                intArrayOf(android.R.attr.state_pressed)
            ),
            intArrayOf(
                Color.BLACK,
                Color.BLACK,
                Color.BLACK,
                Color.BLACK
            )
        )
        newPasswordField?.setPasswordVisibilityToggleTintList(colorStateList)
        confirmPasswordField?.setPasswordVisibilityToggleTintList(colorStateList)

        loadValidationRules()
        return view
    }

    override fun onResume() {
        super.onResume()
        onResumeHook()
        setToolbarLabel(null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The provider is tied to the view lifecycle, active from RESUMED and dropped when the
        // view is destroyed.
        super.onViewCreated(view, savedInstanceState)
        (requireActivity() as MenuHost).addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    public override fun onInputChanged() {
        val passwordLength = newPasswordInput?.editableText?.length ?: 0
        val confirmPasswordLength = confirmPasswordInput?.editableText?.length ?: 0
        // A date counts only if the text is non-empty and differs from the dd_mm_yyyy placeholder.
        // For example, lengths 3 and 0 leave submit disabled even with a date chosen.
        val dobVISIBLE = !TextUtils.isEmpty(dateView?.text) && dateView?.text.toString() != getString(R.string.dd_mm_yyyy)
        submitButton?.isEnabled = passwordLength > 0 && confirmPasswordLength > 0
                && dobVISIBLE
    }

    override fun onSubmitStarted() {
        overlayView?.visibility = View.VISIBLE
        submitButton?.showProgress()
        // Dim every form child except the submit button while the request runs
        formContainer?.let { container ->
            for (i in 0 until container.childCount) {
                val child = container.getChildAt(i)
                // When submitButton is null, every child is dimmed.
                if (submitButton == null || child.id != submitButton!!.id) {
                    child.alpha = .5f
                }
            }
        }
    }

    public override fun onRequestDone() {
        overlayView?.visibility = View.GONE
        submitButton?.hideProgress()
        formContainer?.let { container ->
            for (i in 0 until container.childCount) {
                val child = container.getChildAt(i)
                // Restores full opacity on all children, including the submit button, which was
                // never dimmed.
                child.alpha = 1f
            }
        }
    }

    override fun isBackPressHandledInsideFragment(listener: DialogManager.OnDialogButtonClickListener?): Boolean {
        // Sets suppressBackPress first, then delegates with a null listener, so the listener
        // passed in is not forwarded.
        suppressBackPress = true
        return super.isBackPressHandledInsideFragment(null)
    }

    override fun configureMenu(menu: Menu) {
        super.configureMenu(menu)
        for (i in 0 until menu.size()) {
            val item = menu.getItem(i)
            // Only the info-text item's action view gets its label replaced.
            item.actionView?.takeIf { item.itemId == R.id.menu_item_info_text }?.findViewById<TextView>(
                R.id.menuButton
            )?.text = WordingManager.getInstance().lookup("", "")
        }
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        configureMenu(menu)
    }


    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        return when (menuItem.itemId) {
            android.R.id.home -> {
                // Hides the keyboard and navigates back only while the fragment is attached, but
                // the event is consumed either way.
                if (activity != null && isAdded) {
                    hideKeyboard()
                    activity?.onBackPressedDispatcher?.onBackPressed()
                }
                true
            }
            R.id.menu_item_info_text -> {
                // The info item is consumed without any action.
                true
            }
            else -> false
        }
    }

    companion object {
        @Keep
        @JvmStatic
        fun newInstance(subcontentId: Int): PasswordNew {
            // Stores the id under "SUB_CONTENT", the key onCreateView reads back.
            val arguments = Bundle()
            arguments.putInt("SUB_CONTENT", subcontentId)
            val passwordNew = PasswordNew()
            passwordNew.arguments = arguments
            return passwordNew
        }
    }
}
