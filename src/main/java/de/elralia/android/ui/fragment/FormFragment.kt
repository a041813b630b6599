/*
 * Supplies form helpers for fragments built on BaseToolbarFragment: keyboard hiding, a back-press
 * confirmation dialog, scope-based enabling of controls and button visibility, tracking calls and
 * toolbar setup. Scope checks read the granted scopes from UserDataManager, where "mydata" or
 * "mydata:write" unlock everything. Otherwise formScope, or formScope plus ":" plus a control's
 * tag, is needed. The lifecycle sets the form menu in onCreate, resets suppressBackPress in
 * onResume and reports a screen view in onViewCreated. suppressBackPress decides whether
 * isBackPressHandledInsideFragment shows the dialog.
 */
package de.elralia.android.ui.fragment

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.view.MenuProvider
import de.elralia.android.R
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.model.singleton.TrackingManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.ScreenTracking
import de.elralia.android.model.utils.UiHelpers
import de.elralia.android.ui.view.text.CustomFormField
import de.elralia.android.ui.view.text.CustomRadiobutton
import de.elralia.android.ui.view.text.CustomTextView
import de.elralia.android.model.singleton.DialogManager
import app.dialog.DialogBundle

open class FormFragment: BaseToolbarFragment() {
    /**
     * Passed to UiHelpers.getLabelForType for both the default toolbar label and the tracked
     * screen name.
     */
    var screenId = -1
    /**
     * While true, isBackPressHandledInsideFragment shows no dialog and returns false; every
     * onResume sets it back to false.
     */
    open var suppressBackPress = false

    protected fun onMenuItemClicked(item: MenuItem, view: View?) {
        hideKeyboard()
        // The selection is forwarded only when the fragment also implements MenuProvider.
        if (this is MenuProvider) {
            onMenuItemSelected(item)
        }
    }

    fun hideKeyboard() {
        if (activity != null) {
            val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Without a view, a null window token is passed.
            imm.hideSoftInputFromWindow(view?.windowToken, 0)
        }
    }

    open fun isBackPressHandledInsideFragment(dialogListener: DialogManager.OnDialogButtonClickListener? = null): Boolean {
        hideKeyboard()
        // The return value tells the caller whether the back press was taken over by the
        // confirmation dialog.
        val isDialog = !suppressBackPress
        if (isDialog) {
            val headerKey = getString(R.string.generic_confirm)
            val confirmationKey = getString(R.string.dialog_yourDataIsSaved)
            val buttonPrimaryKey = getString(R.string.dialog_continue)
            val buttonSecondaryKey = getString(R.string.dialog_noContinueWithout)
            // Each string resource value is passed as both the wording key and the default text.
            val headerText = WordingManager.getInstance().lookup(headerKey, headerKey)
            val confirmationText = WordingManager.getInstance().lookup(confirmationKey, confirmationKey)
            val buttonSecondary = WordingManager.getInstance().lookup(buttonSecondaryKey, buttonSecondaryKey)
            val buttonPrimary = WordingManager.getInstance().lookup(buttonPrimaryKey, buttonPrimaryKey)
            val dbuilder = DialogBundle()
            dbuilder.headline = headerText
            dbuilder.copy = confirmationText
            dbuilder.buttonMain = buttonPrimary
            dbuilder.buttonSecondary = buttonSecondary
            val bundle = dbuilder.toBundle()
            // Without an attached activity no dialog appears, yet the method still returns true.
            activity?.let {
                DialogManager.showDialog(it, bundle, dialogListener)
            }
        }
        return isDialog
    }

    fun applyFormFieldVisibility(textfields: ArrayList<CustomFormField?>, formScope: String) {
        val scopeList = UserDataManager.getInstance().scope
        val size = textfields.size
        for (i in 0 until size) {
            val testField = textfields[i]
            // A field is enabled when any of four scopes is granted: "mydata", "mydata:write",
            // formScope, or formScope joined to the field's tag by a colon. For example, formScope
            // "address" with tag "street" also accepts "address:street"; null entries are skipped.
            if (!scopeList.contains("mydata") && !scopeList.contains("mydata:write") && !scopeList
                    .contains(formScope) && !scopeList.contains("$formScope:${testField?.tag}")) {
                testField?.disable()
            } else {
                testField?.enable()
            }
        }
    }

    fun applyRadioAndTextVisibility(radioButtons: ArrayList<CustomRadiobutton?>,
            texts: ArrayList<CustomTextView?>?, formScope: String) {
        val scopeList = UserDataManager.getInstance().scope
        val size1 = radioButtons.size
        for (i in 0 until size1) {
            val radiobutton = radioButtons[i]
            if (!scopeList.contains("mydata") && !scopeList.contains("mydata:write") && !scopeList
                    .contains(formScope) && !scopeList.contains(formScope + ":" + radiobutton?.getTag())) {
                radiobutton?.disableIfUnchecked()
            } else {
                radiobutton?.enable()
            }
        }
        // texts may be null, in which case only the radio buttons are updated.
        if (texts != null) {
            val size2 = texts.size
            for (i in 0 until size2) {
                val textView = texts[i]
                if (!scopeList.contains("mydata") && !scopeList.contains("mydata:write") && !scopeList.contains(formScope) && !scopeList
                        .contains(formScope + ":" + textView?.getTag())) {
                    textView?.disable()
                } else {
                    textView?.enable()
                }
            }
        }
    }

    /** Shows the button as soon as one granted scope allows editing the form, hides it otherwise. */
    fun updateButtonVisibility(btn: View, formScope: String) {
        val scopeList = UserDataManager.getInstance().scope
        val size = scopeList.size
        // Each scope is matched against formScope by substring, so "contact:write" satisfies
        // "contact". The two "mydata" checks cover the whole list on every pass, and an empty list
        // skips the loop and hides the button.
        for (i in 0 until size) {
            val scope = scopeList[i]
            if (scopeList.contains("mydata") || scopeList.contains("mydata:write") || scope
                    .contains(formScope)) {
                btn.visibility = View.VISIBLE
                return
            }
        }
        btn.visibility = View.GONE
    }

    fun trackFormEvent(screenName: String, screenType: String,
            formName: String, formStepNumber: String, formStepName: String, additionalData: HashMap<String, String>?) {
        TrackingManager.getInstance(requireContext())
            .trackFormStep(screenName, screenType, formName, formStepNumber, formStepName, additionalData)
    }

    fun trackScreen(screenName: String, screenType: String) {
        TrackingManager.getInstance(requireContext()).trackScreen(screenName, screenType)
    }

    fun setToolbarLabel(overwriteLabel: String?) {
        var label = overwriteLabel
        if (label == null) {
            // Without an override, the label is derived from screenId.
            label = UiHelpers.getLabelForType(requireContext(), screenId)
        }
        val bundle = arguments
        // The "actionBarButton" argument defaults to 1 when it is absent or there are no
        // arguments.
        setupToolbar((if (bundle != null) bundle.getInt("actionBarButton", 1) else 1)!!, label)
    }

    override fun configureMenu(menu: Menu) {
        super.configureMenu(menu)
        val size = menu.size()
        for (i in 0 until size) {
            val item = menu.getItem(i)
            // Only the overflow item gets a click listener on its action view, routed through
            // onMenuItemClicked so the keyboard hides first.
            if (item.itemId == R.id.elralia_toolbar_overflow) {
                val actionView = item.getActionView()
                actionView?.setOnClickListener { onMenuItemClicked(item, it) }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set after super.onCreate so every form fragment uses the form menu.
        toolbarMode = R.menu.elralia_form_menu
    }

    override fun onResume() {
        super.onResume()
        // Re-enables the back-press dialog each time the fragment returns to the foreground.
        suppressBackPress = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val labelText = WordingManager.getInstance().lookup(UiHelpers.getLabelForType(view.context, screenId))
        // A non-empty wording is appended after an underscore, so a fragment class
        // "ContactFragment" with label "Settings" is tracked as "ContactFragment_Settings"; an
        // empty wording adds nothing.
        val label = if (!TextUtils.isEmpty(labelText)) "_$labelText" else ""
        val activityName = requireActivity().javaClass.simpleName
        val fragmentName = javaClass.simpleName
        ScreenTracking.trackScreenView(view.context, activityName, fragmentName + label)
    }
}
