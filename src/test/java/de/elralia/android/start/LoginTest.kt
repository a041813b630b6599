/*
 * Robolectric tests of login from the start screen and of the biometric login switch on the
 * Profile tab, checked against AppRule's stub. Tests launch the start activity with
 * app.launchStart, fill the login panel with type and press, and wait with app.await. A successful
 * login shows up as a started BottomNavActivity together with SessionHelper reporting a session.
 * The biometric cases make the shadow BiometricManager able to authenticate and set SecurePrefs
 * keys before launch, because the outcome depends on what is already stored. They then mark the
 * shadow prompt as successfully authenticated.
 */
package de.elralia.android.start

import android.content.Intent
import android.hardware.biometrics.BiometricManager
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import de.elralia.android.R
import de.elralia.android.model.singleton.SessionHelper
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.SecurePrefs
import de.elralia.android.testing.AppRule
import de.elralia.android.testing.AppTestRunner
import de.elralia.android.testing.Screens
import de.elralia.android.ui.activities.BottomNavActivity
import de.elralia.android.ui.activities.MainElraliaActivity
import de.elralia.android.ui.fragment.start.StartFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowDialog

/** The start screen's login panel and the Profile tab's biometric login switch, against the stub. */
@RunWith(AppTestRunner::class)
class LoginTest {
    /**
     * AppRule provides the context, the stub, the activity launcher, the dialog text reader and
     * the await loop used throughout.
     */
    @get:Rule
    val app = AppRule()

    /**
     * Turns a string resource into a wording key and looks it up in WordingManager, so tests match
     * the text the screen actually shows.
     */
    private fun word(id: Int) = WordingManager.getInstance().lookup(app.context.getString(id))

    /**
     * Polls nextStartedActivity until the activity has started something; each poll takes one
     * queued intent, and the first non-null one is returned for the caller to check.
     */
    private fun MainElraliaActivity.awaitShell(): Intent {
        var started: Intent? = null
        app.await { started = shadowOf(this).nextStartedActivity; started != null }
        return started!!
    }

    @Test
    fun theBenefitsButtonRevealsTheLoginPanel() {
        val activity = app.launchStart()
        val start = activity.supportFragmentManager.findFragmentByTag("StartFragment") as StartFragment
        // The button is clicked only once it is shown, because the start screen lays it out after
        // launch.
        app.await { activity.findViewById<View>(R.id.buttonActionBenefits)?.isShown == true }
        activity.findViewById<View>(R.id.buttonActionBenefits).performClick()
        // The click pages the benefits ViewPager2 to index 1.
        assertEquals(1, start.requireView().findViewById<ViewPager2>(R.id.viewPagerBenefits).currentItem)
    }

    @Test
    fun theRightPasswordOpensTheShell() {
        val activity = app.launchStart()
        val panel = activity.loginPanel().requireView()
        panel.type(R.id.edit_login, "016098765402")
        panel.type(R.id.edit_password, "Vertrag#2024")
        panel.press(R.id.button_login)
        // A correct login starts BottomNavActivity, creates a session and finishes the start
        // screen.
        assertEquals(BottomNavActivity::class.java.name, activity.awaitShell().component!!.className)
        assertTrue(SessionHelper.isLoggedIn(app.context))
        assertTrue(activity.isFinishing)
    }

    /**
     * The server's text for the error's full_code; its button labelled with the action opens the password reset over
     * the start screen, which goes on to the choice of channel.
     */
    @Test
    fun aWrongPasswordShowsTheServersTextAndOffersTheReset() {
        val activity = app.launchStart()
        val panel = activity.loginPanel().requireView()
        panel.type(R.id.edit_login, "015112345601")
        panel.type(R.id.edit_password, "Prepaid#2025")
        panel.press(R.id.button_login)
        // The dialog must show WordingManager's text for this error's full code, and no session
        // may be created.
        assertTrue(WordingManager.getInstance().lookup("err_01-01-0001-0000-0001") in app.dialogTexts())
        assertFalse(SessionHelper.isLoggedIn(app.context))
        // The error's headline heads the dialog, and its main button cancels.
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.dialog_headline).visibility)
        assertEquals(WordingManager.getInstance().lookup("dialog_button_cancel"), dialog.findViewById<TextView>(R.id.dialog_btn_main).text.toString())

        // The reset button is found by its label, the error key with _app_button appended.
        Screens(app).click(WordingManager.getInstance().lookup("err_01-01-0001-0000-0001_app_button"))
        // Waiting for isResumed rather than mere presence makes sure the fragment's view exists
        // before typing.
        app.await { activity.supportFragmentManager.findFragmentByTag("PasswordLost")?.isResumed == true }
        val lost = activity.supportFragmentManager.findFragmentByTag("PasswordLost")!!.requireView()
        lost.type(R.id.pwLostMsisdnInput, "015112345601")
        // Submitting the number must bring up PasswordLostChoice.
        lost.press(R.id.pwLostButton)
        app.await { activity.supportFragmentManager.findFragmentByTag("PasswordLostChoice")?.isResumed == true }
    }

    /** Opening the login page asks for the phone's biometrics, which unlock the stored credential. */
    @Test
    fun biometricsLogInWithTheStoredCredential() {
        // Set before launch, so the start screen already sees biometrics as available.
        Shadow.extract<ShadowBiometricManager>(app.context.getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
        UserDataManager.getInstance().saveMsisdn(app.context, "016098765402")
        SecurePrefs.putString(app.context, "LOGIN_BIOMETRICS", "Vertrag#2024")
        // A saved number, the stored password under LOGIN_BIOMETRICS and the selection value 1 are
        // all in place before launch; the next test uses 2 for the switched-off state.
        SecurePrefs.putInt(app.context, "LOGIN_BIOMETRICS_SELECTED", 1)
        val activity = app.launchStart()
        assertEquals(View.VISIBLE, activity.loginPanel().requireView().findViewById<View>(R.id.helpButton).visibility)
        app.await { activity.findViewById<View>(R.id.buttonActionBenefits)?.isShown == true }
        activity.findViewById<View>(R.id.buttonActionBenefits).performClick()
        // The prompt appears asynchronously after the benefits tap; its success must log in with
        // the stored password.
        app.await { ShadowBiometricPrompt.getCurrentPrompt() != null }
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        assertEquals(BottomNavActivity::class.java.name, activity.awaitShell().component!!.className)
        assertTrue(SessionHelper.isLoggedIn(app.context))
    }

    /** The Profile tab's switch asks for the password, then the phone's biometrics; the next start offers them. */
    @Test
    fun biometricsSwitchedOnInTheProfileLogInAtTheNextStart() {
        Shadow.extract<ShadowBiometricManager>(app.context.getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
        // Not switched on yet (the app's stored values outlive each test's application).
        SecurePrefs.putInt(app.context, "LOGIN_BIOMETRICS_SELECTED", 2)
        // Clearing the stored password as well means the switch has to collect it again through
        // the password dialog.
        SecurePrefs.putString(app.context, "LOGIN_BIOMETRICS", null)
        // A phone with animations off: the Profile tab's loading spinners (Compose) stand still.
        Settings.Global.putFloat(app.context.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
        val screens = Screens(app)
        screens.start("015112345601", "Prepaid#2024")
        screens.click(word(R.string.menu_navigation_account))
        screens.scrollTo(word(R.string.biometrics_switch))
        val found = ArrayList<View>()
        // Searches every window root, not just the activity's view tree; single() fails if the
        // text matches no switch or several.
        screens.roots().forEach { it.findViewsWithText(found, word(R.string.biometrics_switch), View.FIND_VIEWS_WITH_TEXT) }
        val switch = found.filterIsInstance<CompoundButton>().single()
        assertFalse(switch.isChecked)
        // A finger's tap: the row acts only on a pressed switch.
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            switch.dispatchTouchEvent(MotionEvent.obtain(time, time, action, switch.width / 2f, switch.height / 2f, 0))
        }
        // The tap opens a password dialog, and its second button submits the typed password, after
        // which the biometric prompt must appear.
        assertTrue(word(R.string.CustomerPortal_passwordBiometricDialog_copy) in app.dialogTexts())
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.dialog_input).setText("Prepaid#2024")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_btn_second).performClick()
        app.await { ShadowBiometricPrompt.getCurrentPrompt() != null }
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()

        // Logged out through the tab's last row, the next start's login page asks for the biometrics, which log in.
        screens.scrollTo(word(R.string.profile_account_header))
        screens.click(word(R.string.profile_account_header))
        var next: Intent? = null
        // Logging out starts a new MainElraliaActivity; follow() is polled until that intent shows
        // up, and it is then launched to stand for the next start.
        app.await { next = screens.follow().firstOrNull { it.component?.className == MainElraliaActivity::class.java.name }; next != null }
        val activity = app.launchStart(next!!)
        app.await { activity.findViewById<View>(R.id.buttonActionBenefits)?.isShown == true }
        activity.findViewById<View>(R.id.buttonActionBenefits).performClick()
        app.await { ShadowBiometricPrompt.getCurrentPrompt() != null }
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        // Reaching the shell here requires that the password entered in the profile dialog was
        // stored for biometric login.
        assertEquals(BottomNavActivity::class.java.name, activity.awaitShell().component!!.className)
        assertTrue(SessionHelper.isLoggedIn(app.context))
    }
}
