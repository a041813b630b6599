/*
 * Robolectric tests that drive the app against the stub backend held by AppRule, then check both
 * the screen and the stub's stored customer record. Each test logs a customer in through a Shell,
 * acts on fragments, views or their shadows, and waits with app.await until the asynchronous work
 * becomes visible. customer() hands the stub's JSON record for a number to a lambda, both to read
 * a value and to change the record in place. Edits made before a Shell is built, as in
 * notAskedYet(), shape what the app sees at login, while reads afterwards show what the app sent
 * back to the stub.
 */
package de.elralia.android.service

import android.content.Intent
import android.os.Bundle
import android.content.IntentFilter
import android.net.Uri
import android.webkit.HttpAuthHandler
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import de.elralia.android.R
import de.elralia.android.model.singleton.NavigationManager
import de.elralia.android.model.webview.jsbridge.JsBridge
import de.elralia.android.testing.AppRule
import de.elralia.android.testing.AppTestRunner
import de.elralia.android.ui.fragment.GenericWebviewFragment
import de.elralia.android.ui.fragment.consent.AdConsentFragment
import de.elralia.android.ui.fragment.consent.ConsentInfoFragment
import de.elralia.android.ui.fragment.consent.ConsentSettingsFragment
import de.elralia.android.ui.fragment.inbox.InboxFragment
import de.elralia.android.ui.fragment.profile.forms.ChangePaymentFragmentCredit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.HttpURLConnection
import java.net.URL

/** The Mailbox tab, the consent gate after login and the in-app web view, against the stub backend. */
@RunWith(AppTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class MailboxConsentWebTest {
    /**
     * A fresh AppRule for each test supplies the context, the stub and the await loop that the
     * tests below rely on.
     */
    @get:Rule
    val app = AppRule()

    /**
     * Default number for customer(), mailbox() and the consent gate tests; the payment and ad
     * consent tests pass their own numbers.
     */
    private val jonas = "016098765402"

    /**
     * Delegates to app.stub.customer and returns whatever f returns, so one helper serves both
     * reading a value and, with a Unit lambda, editing the record.
     */
    private fun <T> customer(msisdn: String = jonas, f: (JsonObject) -> T): T = app.stub.customer(msisdn, f)

    /** The customer was never asked about tracking and marketing, as on a first login. */
    private fun notAskedYet() = customer { it.getAsJsonObject("permissions").getAsJsonObject("notifications").addProperty("LI-OM", false) }

    /**
     * Logs in, switches to tab index 2 and returns only once the inbox fragment exists and its
     * list shows a known row, so callers can tap document rows at once.
     */
    private fun mailbox(): Pair<Shell, InboxFragment> {
        val shell = Shell(app, jonas, "Vertrag#2024")
        shell.tab(2)
        val inbox = shell.await(InboxFragment::class.java)
        // The fragment can exist before its list is filled, so waiting on a row title keeps a
        // later click from landing on an empty list.
        app.await { shell.find(inbox.requireView(), "Deine Vertragsverlängerung") != null }
        return shell to inbox
    }

    @Test
    fun mailboxListsDocumentsAndOpensAPdf() {
        val (shell, inbox) = mailbox()
        // An IntentFilter for viewing PDFs is handed to the shell before the tap, so that a PDF
        // view intent has a target to resolve to.
        shell.install(IntentFilter(Intent.ACTION_VIEW, "application/pdf"))
        shell.click(inbox.requireView(), "Rechnung November 2026")
        // follow() runs on each poll, and the wait ends once a chooser intent shows up among
        // shell.others.
        app.await { shell.follow(); shell.others.any { it.action == Intent.ACTION_CHOOSER } }
        // The chooser wraps the actual view intent in EXTRA_INTENT, and the MIME type is checked
        // on that inner intent, not on the chooser.
        val view = shell.others.first { it.action == Intent.ACTION_CHOOSER }.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("application/pdf", view.type)
        // Opening the document must mark the stub's second document (index 1) as already accessed.
        assertTrue(customer { it.getAsJsonArray("documents")[1].asJsonObject.get("already_accessed").asBoolean })
    }

    @Test
    fun aWebDocumentOpensInTheAppsWebViewWithItsBridge() {
        val (shell, inbox) = mailbox()
        // The page opens once the shell's start-up requests are through (the web view holds the
        // request queue to its own calls).
        shell.settle()
        shell.click(inbox.requireView(), "Deine Vertragsverlängerung")
        val page = shell.await(GenericWebviewFragment::class.java)
        val web = page.requireView().findViewById<WebView>(R.id.web_view)
        // The loaded URL doubles as the assertion message, so a failure shows what was loaded
        // instead.
        assertTrue(shadowOf(web).lastLoadedUrl, shadowOf(web).lastLoadedUrl.endsWith("/web/documents/doc-jonas-renewal"))
        // A login a page asks for: the app's credentials go to the app's own server only.
        val answers = mutableListOf<String>()
        // Records the web view client's answer to each auth request, in call order.
        val login = object : HttpAuthHandler() {
            override fun proceed(username: String, password: String) { answers += "proceed" }
            override fun cancel() { answers += "cancel" }
        }
        // A foreign host comes first, then the stub's own host parsed from its base URL; the
        // expected list ["cancel", "proceed"] means only the second request gets credentials.
        shadowOf(web).webViewClient.onReceivedHttpAuthRequest(web, login, "login.example.org", "")
        shadowOf(web).webViewClient.onReceivedHttpAuthRequest(web, login, Uri.parse(app.stub.baseUrl()).host, "")
        assertEquals(listOf("cancel", "proceed"), answers)
        // The bridge is the object registered under the JavaScript name "Android"; calling its
        // methods directly stands in for script on the page.
        val bridge = shadowOf(web).getJavascriptInterface("Android") as JsBridge
        // The bridge answers by loading a URL that names the callback, so each call is awaited by
        // watching lastLoadedUrl for that name.
        bridge.getCredentials("{}")
        app.await { "getCredentialsSuccess" in shadowOf(web).lastLoadedUrl }
        // The credentials reply must carry the logged-in number as a JSON msisdn field.
        assertTrue(shadowOf(web).lastLoadedUrl, "\"msisdn\":\"$jonas\"" in shadowOf(web).lastLoadedUrl)
        bridge.reauth("{}")
        app.await { "reauthSuccess" in shadowOf(web).lastLoadedUrl }
        // A link to the Service pages closes the page and opens the Service tab.
        bridge.openAppDeepLink("{\"url\":\"https://www.elralia.de/meine-services\"}")
        // The deep link leaves through a started activity, and its action plus the tab extra (3,
        // or -1 if the extra is missing) identify the Service tab.
        val tab = shadowOf(app.context).nextStartedActivity
        assertEquals("changeTab" to 3, tab.action to tab.getIntExtra("tab", -1))
    }

    @Test
    fun thePaymentWidgetHandsTheCardBackToTheApp() {
        val lena = "015112345601"
        val shell = Shell(app, lena, "Prepaid#2024")
        // As the payment choice opens the card entry.
        NavigationManager.openModal(shell.activity, ChangePaymentFragmentCredit::class.java, Bundle().apply { putInt("SUB_CONTENT", 14) })
        val web = shell.await(ChangePaymentFragmentCredit::class.java).webView!!
        // The card form is loaded as data with a base URL, so lastLoadDataWithBaseURL, not
        // lastLoadedUrl, holds the checkout script and its id.
        app.await { shadowOf(web).lastLoadDataWithBaseURL?.data?.contains("paymentWidgets.js?checkoutId=") == true }
        // The checkout id is the run of word characters after checkoutId=, and it ties the stub
        // call below to this form.
        val token = Regex("checkoutId=(\\w+)").find(shadowOf(web).lastLoadDataWithBaseURL.data)!!.groupValues[1]
        // The customer enters a card in the widget, which then redirects to the app.
        (URL(app.stub.origin() + "__stub/flexmode/$token/complete").openConnection() as HttpURLConnection).run {
            requestMethod = "POST"; doOutput = true
            outputStream.write("""{"holder":"Lena Sommer","number":"4111111111111111","month":"12","year":"2029"}""".toByteArray())
            check(responseCode == 200)
        }
        // A true result means the client handles the redirect to the app's scheme itself instead
        // of loading it in the page.
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "elralia://flexmode/result"))
        // The payment update lands asynchronously, and afterwards only the card's last four
        // digits, 1111, are expected to be stored.
        app.await { customer(lena) { it.getAsJsonObject("payment")["type"].asString } == "cc" }
        assertEquals("1111", customer(lena) { it.getAsJsonObject("payment")["cc_number"].asString })
    }

    @Test
    fun theConsentGateDeniesAll() {
        notAskedYet()
        val shell = Shell(app, jonas, "Vertrag#2024")
        val gate = shell.await(ConsentInfoFragment::class.java)
        gate.requireView().findViewById<android.view.View>(R.id.btn_disallow).performClick()
        // Done once the gate's activity is finishing or gone, or the fragment is detached;
        // isFinishing != false also treats a null activity as done.
        app.await { gate.activity?.isFinishing != false || !gate.isAdded }
        customer {
            val p = it.getAsJsonObject("permissions")
            // Denying sets both tracking flags false, while the notifications flag turns true, the
            // opposite of notAskedYet()'s false.
            assertEquals(listOf(false, false, true), listOf(p["LI-OM"].asBoolean, p["LI-OPT"].asBoolean, p.getAsJsonObject("notifications")["LI-OM"].asBoolean))
        }
    }

    @Test
    fun consentSettingsAreAdjustedAndSaved() {
        notAskedYet()
        val shell = Shell(app, jonas, "Vertrag#2024")
        shell.await(ConsentInfoFragment::class.java).requireView().findViewById<android.view.View>(R.id.txt_adjust).performClick()
        val settings = shell.await(ConsentSettingsFragment::class.java)
        val list = settings.requireView().findViewById<RecyclerView>(R.id.fragment_account_consent_settings_list)
        // A RecyclerView only holds the rows that are laid out, so at least six must be bound
        // before the switches are collected.
        app.await { list.childCount > 5 }
        // Rows without a toggle give null and drop out, and disabled switches are filtered out so
        // that the flip below hits a changeable one.
        val boxes = (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<android.widget.CompoundButton?>(R.id.gdpr_switch_item_toggle) }.filter { it.isEnabled }
        // Flipping the last enabled switch and saving must leave LI-OM true in the stub, which the
        // wait below checks.
        boxes.last().isChecked = !boxes.last().isChecked
        settings.requireView().findViewById<android.view.View>(R.id.fragment_account_consent_settings_btn).performClick()
        app.await { customer { it.getAsJsonObject("permissions")["LI-OM"].asBoolean } }
    }

    @Test
    fun anOpenAdConsentInquiryIsConfirmed() {
        val shell = Shell(app, "017055500003", "Freunde#2024")
        val ad = shell.await(AdConsentFragment::class.java)
        // The click is held back until the button is enabled, since a tap on a disabled button
        // does nothing.
        app.await { ad.submitButton.isEnabled }
        ad.submitButton.performClick()
        // Confirming must activate the BEW entry and also record DAT as decided.
        app.await { customer("017055500003") { it.getAsJsonObject("gdpr").getAsJsonObject("BEW")["active"].asBoolean } }
        assertTrue(customer("017055500003") { it.getAsJsonObject("gdpr").getAsJsonObject("DAT")["decided"].asBoolean })
    }
}
