/*
 * Helpers that drive the app under Robolectric: launch the main activity until its start fragment
 * is resumed, reach the login fragment it hosts, type and click by view id, and read or operate
 * dialogs. Every wait polls through AppRule.await, so callers get back a screen that has already
 * settled. Texts come from a depth-first walk of a view tree, in child order. pickDate ends by
 * idling the main looper, so the picker's result is applied before it returns.
 */
package de.elralia.android.start

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import de.elralia.android.R
import de.elralia.android.testing.AppRule
import de.elralia.android.ui.activities.MainElraliaActivity
import de.elralia.android.ui.fragment.start.LoginFragment
import de.elralia.android.ui.fragment.start.StartFragment
import de.elralia.android.ui.view.text.CustomProgressButton
import com.google.android.material.textfield.TextInputLayout
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The launcher (or a deep link into it) up to the resumed start screen. */
fun AppRule.launchStart(intent: Intent = Intent(Intent.ACTION_MAIN)): MainElraliaActivity {
    // setup() takes the activity through create, start and resume. The start fragment can still
    // arrive later, so the next line waits for it.
    val activity = Robolectric.buildActivity(MainElraliaActivity::class.java, intent).setup().get()
    // The fragment is looked up again on every poll. The nullable cast gives null until it exists,
    // which keeps the condition false.
    await { (activity.supportFragmentManager.findFragmentByTag("StartFragment") as StartFragment?)?.isResumed == true }
    return activity
}

/** The login panel StartFragment holds. */
fun MainElraliaActivity.loginPanel(): LoginFragment =
    (supportFragmentManager.findFragmentByTag("StartFragment") as StartFragment)
        .childFragmentManager.findFragmentById(R.id.loginContainer) as LoginFragment

/**
 * The view must contain an EditText with this id. The new text replaces whatever it held.
 */
fun View.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

/**
 * The click goes to the inner btn of the CustomProgressButton, not to the wrapper, and btn must be
 * non-null.
 */
fun View.press(id: Int) = findViewById<CustomProgressButton>(id).btn!!.performClick()

/** The texts of a view and its children. */
fun texts(view: View): List<String> = when (view) {
    is TextView -> listOf(view.text.toString())
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/** The texts of the dialog on top, once one shows. */
fun AppRule.dialogTexts(): List<String> {
    // Only the most recently created dialog counts, so an older dialog that is still showing does
    // not end the wait.
    await { ShadowDialog.getLatestDialog()?.isShowing == true }
    // Reading from the window's decor view collects the title, the body and the button labels, in
    // tree order.
    return texts(ShadowDialog.getLatestDialog().window!!.decorView)
}

/** Taps a date field and picks the date in the picker it opens: typed into its text input, as the input's placeholder asks. */
fun AppRule.pickDate(field: View, day: Int, month: Int, year: Int) {
    field.performClick()
    val toggle = com.google.android.material.R.id.mtrl_picker_header_toggle
    var shown: View? = null
    // All shown dialogs are searched, newest first, for one that has the Material picker's header
    // toggle, because other dialogs may also be showing. The lambda assigns shown as it goes, so
    // the match is kept after the wait ends.
    await { shown = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(toggle) != null }?.window?.decorView; shown != null }
    val picker = shown!!
    // The toggle switches the picker to text entry. Idling lets that switch finish before the
    // input is searched for.
    picker.findViewById<View>(toggle).performClick()
    shadowOf(Looper.getMainLooper()).idle()
    fun inputs(v: View): List<TextInputLayout> = if (v is TextInputLayout) listOf(v) else if (v is ViewGroup) (0 until v.childCount).flatMap { inputs(v.getChildAt(it)) } else emptyList()
    // Exactly one visible TextInputLayout is expected; single throws on none or several.
    val input = inputs(picker).single { it.isShown }
    // With a placeholder such as "dd.mm.yyyy" and day 3, month 7, year 2024, the text typed is
    // "03.07.2024".
    input.editText!!.setText(input.placeholderText.toString().replace("dd", "%02d".format(day)).replace("mm", "%02d".format(month)).replace("yyyy", "$year"))
    picker.findViewById<View>(com.google.android.material.R.id.confirm_button).performClick()
    // Idling runs the confirm button's callbacks before the caller looks at the field.
    shadowOf(Looper.getMainLooper()).idle()
}
