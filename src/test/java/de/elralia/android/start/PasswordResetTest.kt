package de.elralia.android.start

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import de.elralia.android.R
import de.elralia.android.model.singleton.SessionHelper
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.testing.AppRule
import de.elralia.android.testing.AppTestRunner
import de.elralia.android.ui.activities.BeforeLoginActivity
import de.elralia.android.ui.activities.BottomNavActivity
import de.elralia.android.ui.view.text.CustomProgressButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** A forgotten password, from the login panel and the e-mail link, against the stub. */
@RunWith(AppTestRunner::class)
class PasswordResetTest {
    @get:Rule
    val app = AppRule()

    private val prepaid = "015112345601"   // e-mail and SMS on file
    private val contract = "016098765402"  // SMS only (e-mail not confirmed)
    private val rule = "Mindestens 8 Zeichen, mit Groß- und Kleinbuchstaben und einer Ziffer."

    private fun FragmentActivity.awaitForm(tag: String): View {
        app.await { supportFragmentManager.findFragmentByTag(tag)?.isResumed == true }
        return supportFragmentManager.findFragmentByTag(tag)!!.requireView()
    }

    private fun FragmentActivity.awaitShell() {
        var started: Intent? = null
        app.await { started = shadowOf(this).nextStartedActivity; started != null }
        assertEquals(BottomNavActivity::class.java.name, started!!.component!!.className)
        assertTrue(SessionHelper.isLoggedIn(app.context))
    }

    /** The login panel's "password lost" button opens BeforeLoginActivity with PasswordLost. */
    private fun passwordLost(): BeforeLoginActivity {
        val start = app.launchStart()
        start.loginPanel().requireView().findViewById<View>(R.id.loginResetButton).performClick()
        return Robolectric.buildActivity(BeforeLoginActivity::class.java, shadowOf(start).nextStartedActivity).setup().get()
    }

    /** The prepaid customer's number entered: the choice of channel, with both offered. */
    private fun BeforeLoginActivity.openTheChoice(): View {
        val lost = awaitForm("PasswordLost")
        lost.type(R.id.pwLostMsisdnInput, prepaid)
        lost.press(R.id.pwLostButton)
        val choice = awaitForm("PasswordLostChoice")
        assertTrue(texts(choice).toString(), texts(choice).any { "0151******01" in it && "l***@example.org" in it })
        return choice
    }

    private fun BeforeLoginActivity.chooseChannel(button: Int): View {
        openTheChoice().press(button)
        return awaitForm("FormularPasswordLostSmsSent")
    }

    @Test
    fun theResetTabSendsTheSmsCode() {
        val start = app.launchStart()
        val panel = start.loginPanel().requireView()
        panel.findViewById<View>(R.id.passwordTabButton).performClick()
        panel.type(R.id.edit_login, contract)
        panel.press(R.id.button_login)
        start.awaitForm("FormularPasswordLostSmsSent")
        assertNotNull(app.stub.lastCode(contract))
    }

    /** The reset for a customer with SMS only, then the code, the birthday picked in the date picker and a new password that must meet the server's rule. */
    @Test
    fun theSmsCodeSetsANewPasswordThatMeetsTheRules() {
        val activity = passwordLost()
        val lost = activity.awaitForm("PasswordLost")
        lost.type(R.id.pwLostMsisdnInput, contract)
        lost.press(R.id.pwLostButton)
        val sent = activity.awaitForm("FormularPasswordLostSmsSent")
        sent.press(R.id.btnGetPass)
        assertTrue(WordingManager.getInstance().lookup("fer_value_missing") in texts(sent))

        sent.type(R.id.tieHelper, app.stub.lastCode(contract)!!)
        app.await { rule in texts(sent) }
        sent.type(R.id.standard_password_new, "kurz")
        sent.type(R.id.standard_password_confirm, "kurz")
        // Without the birthday the button stays off; a day below 10 goes out with two digits (1987-03-09).
        val submit = sent.findViewById<CustomProgressButton>(R.id.btnGetPass).btn!!
        assertFalse(submit.isEnabled)
        app.pickDate(sent.findViewById(R.id.date_of_birth_input), 9, 3, 1987)
        assertTrue(submit.isEnabled)
        sent.press(R.id.btnGetPass)
        assertTrue(WordingManager.getInstance().lookup("fer_password_pattern_mismatch") in texts(sent))

        sent.type(R.id.standard_password_new, "Neues#Pass2025")
        sent.type(R.id.standard_password_confirm, "Neues#Pass2025")
        sent.press(R.id.btnGetPass)
        activity.awaitShell()
    }

    /** The reset by e-mail, then the link in the e-mail opens PasswordNew through the launcher. */
    @Test
    fun theEmailLinkSetsANewPassword() {
        passwordLost().chooseChannel(R.id.email_button)
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("elralia://app/passwort-vergessen?email_token=" + app.stub.lastCode(prepaid)))
        val start = app.launchStart(link)
        var opened: Intent? = null
        app.await { opened = shadowOf(start).nextStartedActivity; opened != null }
        val activity = Robolectric.buildActivity(BeforeLoginActivity::class.java, opened).setup().get()
        val view = activity.awaitForm("PasswordNew")
        app.pickDate(view.findViewById(R.id.inputDob), 21, 7, 1994)
        app.await { rule in texts(view) }
        view.type(R.id.standard_password_new, "Neues#Pass2025")
        view.type(R.id.standard_password_confirm, "Neues#Pass2025")
        view.press(R.id.btnSubmit)
        activity.awaitShell()
    }

    /** A refused e-mail reset starts no waiting time: the next tap sends the link. */
    @Test
    fun aRefusedEmailResetIsSentOnTheNextTap() {
        val activity = passwordLost()
        val choice = activity.openTheChoice()
        val email = app.stub.customer(prepaid) { it.getAsJsonObject("customer")["email"].asString }
        app.stub.customer(prepaid) { it.getAsJsonObject("customer").addProperty("email", "") }
        choice.press(R.id.email_button)
        app.await { choice.findViewById<android.view.ViewGroup>(R.id.password_lost_container).getChildAt(0).alpha == 1.0f }
        assertNull(app.stub.lastCode(prepaid))
        app.stub.customer(prepaid) { it.getAsJsonObject("customer").addProperty("email", email) }
        choice.press(R.id.email_button)
        activity.awaitForm("FormularPasswordLostSmsSent")
        app.await { app.stub.lastCode(prepaid) != null }
    }

    /** Nothing opens AccountNew; through its tag it fetches the options, asks, and its yes offers the channels. */
    @Test
    fun accountNewOffersTheChannelsForTheCredentials() {
        app.launchStart() // the launcher loads the textbook the dialog's text comes from
        val params = Bundle().apply { putString("TAG", "AccountNew"); putInt("SUB_CONTENT", 0) }
        val activity = Robolectric.buildActivity(
            BeforeLoginActivity::class.java, Intent(app.context, BeforeLoginActivity::class.java).putExtra("params", params)
        ).setup().get()
        val view = activity.awaitForm("AccountNew")
        view.type(R.id.et_msidn, prepaid)
        view.press(R.id.cpb_send)
        assertTrue(app.dialogTexts().any { "0151******01" in it })
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_btn_main).performClick()
        assertTrue(texts(activity.awaitForm("PasswordLostChoice")).any { "l***@example.org" in it })
    }
}
