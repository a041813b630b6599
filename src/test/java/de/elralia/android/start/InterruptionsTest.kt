/*
 * Covers what cuts a session short or lays something over it: an update demand when the launcher's
 * logo can't load, a rooted phone, a logout, a session the server ended, and the restricted,
 * maintenance and update signals. Each test first sets its condition through a static field, a
 * stub flag or a Robolectric shadow, then starts the activity that should react and waits for the
 * reaction. Store links are checked on a started intent's data, so installStore must run before
 * anything opens the store. balanceStatus calls the stub directly with the session token to see
 * whether the server still accepts it.
 */
package de.elralia.android.start

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build
import android.view.View
import de.elralia.android.R
import de.elralia.android.model.singleton.AccountManager
import de.elralia.android.model.singleton.SessionHelper
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.SecurePrefs
import overlay.OverlayFragment
import de.elralia.android.testing.AppRule
import de.elralia.android.testing.AppTestRunner
import de.elralia.android.testing.Screens
import de.elralia.android.ui.activities.BeforeLoginActivity
import de.elralia.android.ui.activities.BottomNavActivity
import de.elralia.android.ui.activities.MainElraliaActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import java.net.HttpURLConnection
import java.net.URL

/** What the server, the phone or the user interrupts a session with. */
@RunWith(AppTestRunner::class)
class InterruptionsTest {
    @get:Rule
    val app = AppRule()

    /**
     * The contract customer; "Vertrag#2024" is the password these tests log it in with.
     */
    private val msisdn = "016098765402"

    /** The Play Store as the phone has it, so the store link resolves. */
    private fun installStore() {
        val pm = shadowOf(app.context.packageManager)
        // versionCode is deprecated in favour of the long version code, and the suppression covers
        // only this assignment.
        pm.installPackage(PackageInfo().apply { packageName = "com.android.vending"; @Suppress("DEPRECATION") versionCode = 81302300 })
        // Without this resolve entry, the package manager would find no activity for the market
        // link.
        pm.addResolveInfoForIntent(
            Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.context.packageName)),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.android.vending"; name = "Store" } }
        )
    }

    /**
     * Gives the data of the next started activity, or null if there is none. nextStartedActivity
     * removes the intent it returns, so each call sees the next one.
     */
    private fun startedData(activity: android.app.Activity): String? = shadowOf(activity).nextStartedActivity?.dataString

    @Test
    @Config(shadows = [NoLogoShadow::class])
    fun withoutItsLogoTheLauncherAsksForAnUpdateInTheStore() {
        installStore()
        WordingManager.getInstance().setTextMap(null) // as at a first start: no textbook from the server yet
        // NoLogoShadow, enabled by this test's Config, makes the logo lookup answer null during
        // setup.
        val activity = Robolectric.buildActivity(MainElraliaActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        // The bundled textbook's title and the button's own text, no resource names.
        val shown = texts(activity.window.decorView)
        // The expected title is the lookup of the resource's key, so it matches whatever text the
        // bundled textbook holds for it.
        assertTrue(shown.toString(), WordingManager.getInstance().lookup(activity.getString(R.string.dialog_update_title)) in shown)
        // A shown text containing the key's prefix would mean a raw resource name reached the
        // screen.
        assertTrue(shown.toString(), shown.none { "dialog_update" in it })
        // The click on the dialog's continue button is expected to start the store link.
        activity.findViewById<View>(R.id.btn_continue).performClick()
        assertTrue(startedData(activity)!!.startsWith("market://details"))
    }

    @Test
    fun aRootedPhoneIsWarned() {
        // Build.TAGS is static and final, so it is written through reflection, before launchStart
        // runs the app's checks.
        ReflectionHelpers.setStaticField(Build::class.java, "TAGS", "test-keys")
        app.launchStart()
        // The dialog is found by a word in its text, not by a resource key.
        assertTrue(app.dialogTexts().any { "gerootet" in it })
    }

    /** The logout from the shell, as the profile tab's logout row calls it. */
    @Test
    fun logoutEndsTheSessionOnTheServerAndReturnsToTheLauncher() {
        val shell = Robolectric.buildActivity(BottomNavActivity::class.java, app.login(msisdn, "Vertrag#2024")).setup().get()
        // The logout runs only after UserDataManager reports complete, so the shell's loads are
        // done.
        app.await { UserDataManager.getInstance().isComplete() }
        // The non-null assertion fails the test if no session token was stored.
        val token = SecurePrefs.getString(app.context, "APP_SESSION_COOKIE_VALUE", "")!!
        // A 200 before the logout proves the token was valid, so a later 401 can only come from
        // the logout.
        assertEquals(200, balanceStatus(token))
        AccountManager.getInstance().logout(shell, false, false)
        assertEquals(MainElraliaActivity::class.java.name, shadowOf(shell).nextStartedActivity.component!!.className)
        assertFalse(SessionHelper.isLoggedIn(app.context))
        // The server may learn of the logout after the app has, so the test polls until the token
        // is refused.
        app.await { balanceStatus(token) == 401 }
    }

    private fun balanceStatus(token: String): Int {
        val connection = URL(app.stub.baseUrl() + "msisdn/$msisdn/balance").openConnection() as HttpURLConnection
        connection.setRequestProperty("Authorization", "Bearer $token")
        // also reads the status first, then closes the connection, and returns the status.
        return connection.responseCode.also { connection.disconnect() }
    }

    /**
     * A 406: a session the server ended logs out at the customer's next step in the shell; the launcher that
     * opens shows its notice (the showDialog extra the logout gives it).
     */
    @Test
    fun anEndedSessionLogsOutToTheLauncherWhichShowsItsNotice() {
        val screens = Screens(app)
        screens.start(msisdn, "Vertrag#2024")
        // The sessions end only after start, so the request caused by the next tap is the first to
        // meet the 406.
        app.stub.endSessions()
        screens.click(screens.wording(R.string.menu_navigation_account))
        var next: Intent? = null
        // Each poll drains the started intents until the launcher's appears.
        app.await { next = screens.follow().firstOrNull { it.component?.className == MainElraliaActivity::class.java.name }; next != null }
        // The shell finishes itself as part of the logout.
        assertTrue(screens.shell.get().isFinishing)
        assertFalse(SessionHelper.isLoggedIn(app.context))
        // The launcher is built from the captured intent, so it receives the extra the logout put
        // on it.
        val launcher = Robolectric.buildActivity(MainElraliaActivity::class.java, next).setup().get()
        // The ownerActivity check ties the dialog to this launcher rather than to one left over
        // from the shell.
        app.await { ShadowDialog.getLatestDialog()?.let { it.isShowing && it.ownerActivity === launcher } == true }
    }

    /** The X-Restricted-Service header tells the customer, once, over the shell's content. */
    @Test
    fun aRestrictedAccountIsToldInTheShell() {
        // The flag is set before the shell is built, so its first requests already carry the
        // header.
        app.stub.setRestricted(msisdn, true)
        val shell = Robolectric.buildActivity(BottomNavActivity::class.java, app.login(msisdn, "Vertrag#2024")).setup().get()
        val headline = WordingManager.getInstance().lookup(shell.getString(R.string.wt_api_header_account_restricted_headline))
        app.await { headline in texts(shell.window.decorView) }
    }

    /** A 503 puts the maintenance overlay over the screen. */
    @Test
    fun maintenanceCoversTheScreen() {
        // TAG names the fragment that the form is later looked up by.
        val params = android.os.Bundle().apply { putString("TAG", "PasswordLost"); putInt("SUB_CONTENT", 40) }
        val activity = Robolectric.buildActivity(
            BeforeLoginActivity::class.java, Intent(app.context, BeforeLoginActivity::class.java).putExtra("params", params)
        ).setup().get()
        // Maintenance goes on only after setup, so the screen opens normally and the form's
        // request is the one answered with 503.
        app.stub.setFlag("maintenance", true)
        val form = activity.supportFragmentManager.findFragmentByTag("PasswordLost")!!.requireView()
        form.type(R.id.pwLostMsisdnInput, msisdn)
        form.press(R.id.pwLostButton)
        app.await { activity.supportFragmentManager.findFragmentById(R.id.fragmentOverlayContainer) is OverlayFragment }
    }

    /** The X-Update-Service signal shows the update dialog, whose store button opens the store listing. */
    @Test
    fun theUpdateSignalLinksToTheStore() {
        installStore()
        app.stub.setFlag("update_available", true)
        val activity = app.launchStart()
        val panel = activity.loginPanel().requireView()
        panel.type(R.id.edit_login, msisdn)
        panel.type(R.id.edit_password, "Vertrag#2025")
        panel.press(R.id.button_login)
        assertTrue(WordingManager.getInstance().lookup(activity.getString(R.string.wt_relogin_text)) in app.dialogTexts())
        // The dialog's second button is the one that should start the store link.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_btn_second).performClick()
        // The wait polls startedData, which consumes each intent, until a market link appears.
        app.await { startedData(activity)?.startsWith("market://details") == true }
    }
}
