/*
 * Robolectric tests of the Service tab, each starting from a Shell logged in as the contract
 * customer. Every Service page is a ServiceFragment told apart by its SUB_CONTENT argument. Each
 * step therefore waits for the resumed instance with the expected code: 1 for a topic, 2 for an
 * answer, 3 for the call-forwarding overview, 4 for its FAQ and 6 for the busy codes. Actions that
 * leave the app first install a matching handler through Shell.install; the resulting intents are
 * then read from shell.others or from the shadow's queue. Results are checked in the stub's
 * customer record, in the messages outbox returns, or in the files the app writes.
 */
package de.elralia.android.service

import de.elralia.android.start.pickDate
import de.elralia.android.start.texts
import android.content.Intent
import android.content.IntentFilter
import app.tariff.DelegateAdapter
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import de.elralia.android.R
import de.elralia.android.model.singleton.NavigationManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.SecurePrefs
import de.elralia.android.testing.AppRule
import de.elralia.android.ui.view.text.CustomCheckbox
import de.elralia.android.ui.view.text.CustomProgressButton
import de.elralia.android.testing.AppTestRunner
import de.elralia.android.ui.fragment.help.ContactFormFragment
import de.elralia.android.ui.fragment.inbox.InboxFragment
import de.elralia.android.ui.fragment.profile.forms.WebViewTextFragment
import de.elralia.android.ui.fragment.service.OpenSourceLicenseFragment
import de.elralia.android.ui.fragment.service.ServiceFragment
import de.elralia.android.ui.fragment.service.forms.belatedmnp.BelatedMnpCheckFragment
import de.elralia.android.ui.fragment.service.forms.belatedmnp.BelatedMnpConfirmFragment
import de.elralia.android.ui.fragment.service.forms.belatedmnp.BelatedMnpContentFragment
import de.elralia.android.ui.fragment.service.forms.belatedmnp.MnpInfoFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.URL

/** The Service tab after login, against the stub backend. */
@RunWith(AppTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class ServiceJobsTest {
    @get:Rule
    val app = AppRule()

    /**
     * Logs in and switches to tab index 3, then waits for the root ServiceFragment to be resumed.
     */
    private fun serviceTab(): Pair<Shell, ServiceFragment> {
        val shell = Shell(app, "016098765402", "Vertrag#2024")
        shell.tab(3)
        return shell to shell.await(ServiceFragment::class.java)
    }

    /**
     * Reads the adapter's item list directly, which needs the list to use a DelegateAdapter whose
     * items are already set.
     */
    private fun items(fragment: ServiceFragment): List<Any?> = (fragment.requireView().findViewById<RecyclerView>(R.id.recycler_list).adapter as DelegateAdapter).items!!

    /**
     * A plain GET on the stub's outbox path. anEmptyMessageIsNotSent expects "[]" when nothing was
     * sent.
     */
    private fun outbox(): String = URL(app.stub.origin() + "__stub/outbox").readText()

    @Test
    fun faqTopicQuestionAndAnswer() {
        val (shell, root) = serviceTab()
        shell.click(root.requireView(), "Konto und Anmeldung")
        // The root ServiceFragment is still in the tree, so the argument filter picks the topic
        // page.
        val topic = shell.await(ServiceFragment::class.java) { it.requireArguments().getInt("SUB_CONTENT") == 1 }
        shell.click(topic.requireView(), "Ich habe mein Passwort vergessen. Was nun?")
        val answer = shell.await(ServiceFragment::class.java) { it.requireArguments().getInt("SUB_CONTENT") == 2 }
        // Waits until the answer's web view exists, which shows the answer has been bound.
        app.await { answer.requireView().findViewById<WebView?>(R.id.service_topic_answer_content_wv) != null }
        // The HTML is read from the single view model, not from the WebView.
        val html = (items(answer).single() as tariff.ServiceAnswerVM).html
        assertTrue(html, "Passwort vergessen" in html.orEmpty())
    }

    @Test
    fun callForwardingCodes() {
        val (shell, root) = serviceTab()
        shell.click(root.requireView(), "Service Services Anruf Weiterleitung")
        val overview = shell.await(ServiceFragment::class.java) { it.requireArguments().getInt("SUB_CONTENT") == 3 }
        shell.click(overview.requireView(), "Service Services Anruf Weiterleitung busy")
        val busy = shell.await(ServiceFragment::class.java) { it.requireArguments().getInt("SUB_CONTENT") == 6 }
        // Without an activity for tel: dial intents, the tap would have nothing to resolve to.
        shell.install(IntentFilter(Intent.ACTION_DIAL).apply { addDataScheme("tel") })
        shell.click(busy.requireView(), "Text: General rufumleitung 3")
        val dialed = shell.others.last()
        // The dialed number is the part of the tel: URI after the scheme, and it must equal the
        // busy code.
        assertEquals(Intent.ACTION_DIAL to "*#67#", dialed.action to dialed.data!!.schemeSpecificPart)
        // Back on the Service tab, the overview's "more information" opens the call-forwarding FAQ.
        shell.controller.get().onBackPressedDispatcher.onBackPressed()
        // The root page has to be resumed and visible again before it is clicked.
        app.await { root.isResumed && !root.isHidden }
        shell.click(root.requireView(), "Service Services Anruf Weiterleitung")
        shell.click(shell.await(ServiceFragment::class.java) { it.requireArguments().getInt("SUB_CONTENT") == 3 }.requireView(), "Service Services Anruf Weiterleitung more Information")
        val more = shell.await(ServiceFragment::class.java) { it.requireArguments().getInt("SUB_CONTENT") == 4 }
        app.await { shell.find(more.requireView(), "Umleiten, wenn besetzt") != null }
    }

    /** Service tab -> a FAQ answer's "Kontakt aufnehmen" -> the contact form, once it holds the customer's name. */
    private fun contactForm(): Pair<Shell, ContactFormFragment> {
        val (shell, root) = serviceTab()
        shell.click(root.requireView(), "Konto und Anmeldung")
        shell.click(shell.await(ServiceFragment::class.java) { it.requireArguments().getInt("SUB_CONTENT") == 1 }.requireView(), "Ich habe mein Passwort vergessen. Was nun?")
        shell.click(shell.await(ServiceFragment::class.java) { it.requireArguments().getInt("SUB_CONTENT") == 2 }.requireView(), "Kontakt aufnehmen")
        val form = shell.await(ContactFormFragment::class.java)
        // The form fills in the customer's data asynchronously, so a filled last name marks it as
        // ready.
        app.await { form.lastNameEdit?.text?.isNotEmpty() == true }
        return shell to form
    }

    @Test
    fun contactFormIsSentToCustomerCare() {
        val (shell, form) = contactForm()
        form.messageEdit.setText("Bitte um Rückruf")
        // Sends through the toolbar's menu item, as a user would.
        shadowOf(shell.activity).clickMenuItem(R.id.menu_send)
        // Polls the outbox until the message text shows up there.
        app.await { "Bitte um Rückruf" in outbox() }
    }

    @Test
    fun anEmptyMessageIsNotSent() {
        val (shell, form) = contactForm()
        // Snapshot of the field's texts, so an added error text shows as a change.
        val before = texts(form.messageField)
        // Called directly with an empty message. The false argument is passed as it stands.
        form.sendContact(false)
        // The field's texts must differ from before, and the message goes in as the failure text.
        assertTrue(texts(form.messageField).toString(), texts(form.messageField) != before)
        // Nothing may reach the outbox.
        assertEquals("[]", outbox().trim())
    }

    @Test
    fun theRatingPromptAfterADownloadLeadsToTheContactForm() {
        // Asked about push on an earlier start and never about a rating.
        SecurePrefs.putBoolean(app.context, "PUSH_QUESTION_SHOWN_NEW", true)
        SecurePrefs.putLong(app.context, "RATING_TIMESTAMP", 0L)
        SecurePrefs.putBoolean(app.context, "RATING_DONE", false)
        val shell = Shell(app, "016098765402", "Vertrag#2024")
        // Lets the PDF open, which is the download the rating prompt follows.
        shell.install(IntentFilter(Intent.ACTION_VIEW, "application/pdf"))
        shell.tab(2)
        val inbox = shell.await(InboxFragment::class.java)
        app.await { shell.find(inbox.requireView(), "Rechnung November 2026") != null }
        shell.click(inbox.requireView(), "Rechnung November 2026")
        // "Not so good" leads to the contact prompt, and from there to the form.
        shell.dialog(app.context.getString(R.string.popup_rating_headline), 30_000).findViewById<View>(R.id.dialog_btn_main).performClick()
        shell.dialog(app.context.getString(R.string.popup_rating_feature_copy_contact)).findViewById<View>(R.id.dialog_btn_second).performClick()
        // Delivers the activity the contact prompt started before the form is awaited.
        shell.follow()
        shell.await(ContactFormFragment::class.java)
    }

    @Test
    fun hotlineDialsAndImprintShows() {
        val (shell, root) = serviceTab()
        val list = root.requireView().findViewById<RecyclerView>(R.id.recycler_list)
        // RecyclerView binds only rows near the visible range, so the list is scrolled to its end
        // to bind the imprint and hotline rows.
        list.scrollToPosition(items(root).size - 1)
        app.await { shell.find(list, "Service Impressum") != null }
        shell.click(list, "Service Impressum")
        val imprint = shell.await(WebViewTextFragment::class.java)
        // The imprint is a WebViewTextFragment with its web view in place.
        assertTrue(imprint.requireView().findViewById<WebView>(R.id.webview) != null)
        shell.controller.get().onBackPressedDispatcher.onBackPressed()
        // The Service root has to be back on screen before its rows are used.
        app.await { root.isResumed && !root.isHidden }
        shell.install(IntentFilter(Intent.ACTION_DIAL).apply { addDataScheme("tel") })
        // The first bound row that contains a phone_number view.
        val phone = (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<View?>(R.id.phone_number) != null }
        phone.performClick()
        // Read from the shadow's queue, since no follow ran after this tap.
        assertEquals(Intent.ACTION_DIAL, shadowOf(app.context).nextStartedActivity.action)
        // The "Service telephone" link row beside it opens the same number.
        shell.install(IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("tel") })
        shell.click(list, "Text: Service telephone Link")
        // The link row's intent must carry "tel:" plus the number the hotline row shows. A row
        // showing "0800 1" gives "tel:0800 1".
        assertEquals("tel:" + phone.findViewById<TextView>(R.id.phone_number).text, shell.others.last().dataString)
    }

    @Test
    fun openSourceLicences() {
        val (shell, root) = serviceTab()
        val list = root.requireView().findViewById<RecyclerView>(R.id.recycler_list)
        list.scrollToPosition(items(root).size - 1)
        // The label exactly as the list renders it.
        app.await { shell.find(list, "Öffnen source licenses") != null }
        shell.click(list, "Öffnen source licenses")
        val licences = shell.await(OpenSourceLicenseFragment::class.java)
        // The licences are shown through child fragments, so one being added means the page has
        // loaded.
        app.await { licences.childFragmentManager.fragments.isNotEmpty() }
    }

    @Test
    fun belatedNumberPortingInThreeSteps() {
        val (shell, root) = serviceTab()
        app.await { shell.find(root.requireView(), "Unterzeile: Service midnp buy") != null }
        shell.click(root.requireView(), "Unterzeile: Service midnp buy")
        val check = shell.await(BelatedMnpCheckFragment::class.java)
        // More than one provider must exist, so that index 1 below is valid.
        app.await { check.requireView().findViewById<Spinner>(R.id.provider).adapter?.count ?: 0 > 1 }
        check.requireView().findViewById<android.widget.EditText>(R.id.msisdn_input).setText("01701234567")
        // A selected view means the spinner has laid out its choices, so a new selection takes
        // effect.
        app.await { check.requireView().findViewById<Spinner>(R.id.provider).selectedView != null }
        check.requireView().findViewById<Spinner>(R.id.provider).setSelection(1)
        // The progress button wraps the real Button, btn.
        check.requireView().findViewById<CustomProgressButton>(R.id.button_next).btn!!.performClick()
        val content = shell.await(BelatedMnpContentFragment::class.java).requireView()
        content.findViewById<android.widget.EditText>(R.id.frg_service_mnp_belated_contract_field_firstname).setText("Jonas")
        content.findViewById<android.widget.EditText>(R.id.frg_service_mnp_belated_contract_field_lastname).setText("Berger")
        // Names alone don't do: the birthday is picked first.
        val next = content.findViewById<CustomProgressButton>(R.id.frg_service_mnp_belated_button).btn!!
        assertFalse(next.isEnabled)
        // Picks the birthday through the field's date picker with these three numbers.
        app.pickDate(content.findViewById(R.id.frg_service_mnp_belated_contract_field_birthday), 7, 5, 1990)
        // The birthday alone unlocks the next step.
        assertTrue(next.isEnabled)
        next.performClick()
        val confirm = shell.await(BelatedMnpConfirmFragment::class.java)
        // A gone progress bar means the summary has loaded.
        app.await { confirm.requireView().findViewById<View>(R.id.progressBar).visibility == View.GONE }
        // The booking document is fetched from the link in the summary text.
        val summary = confirm.requireView().findViewById<TextView>(R.id.contract_summary)
        (summary.text as Spanned).getSpans(0, summary.text.length, ClickableSpan::class.java).single().onClick(summary)
        // The document is written to the cache directory under this name. A non-empty file means
        // it has arrived.
        app.await { java.io.File(app.context.cacheDir, "Vertragszusammenfassung.pdf").length() > 0 }
        // The required checkbox has to be ticked before confirming.
        confirm.requireView().findViewById<CustomCheckbox>(R.id.custom_checkbox).toggle()
        confirm.requireView().findViewById<CustomProgressButton>(R.id.confirm_button).btn!!.performClick()
        // The order shows as a porting in state "created" in the record.
        app.await { app.stub.customer("016098765402") { it.getAsJsonObject("porting").get("state").asString } == "created" }
    }

    @Test
    fun aPortingUnderWayShowsItsStateInsteadOfTheForm() {
        // Set before login, so the app already sees a porting under way.
        app.stub.customer("016098765402") { it.getAsJsonObject("porting").addProperty("state", "created") }
        val (shell, root) = serviceTab()
        // The shell tells of the running porting at start: OK.
        shell.dialog(app.context.getString(R.string.alert_mnp_running_info)).findViewById<View>(R.id.dialog_btn_main).performClick()
        app.await { shell.find(root.requireView(), "Unterzeile: Service midnp buy") != null }
        shell.click(root.requireView(), "Unterzeile: Service midnp buy")
        // Tapping the porting entry now brings the order-status dialog instead of the form.
        shell.dialog(app.context.getString(R.string.order_status_created_headline))
        // Only child fragments of top-level fragments are searched. None of them may be the check
        // step.
        assertTrue(shell.activity.supportFragmentManager.fragments.none { f -> f.childFragmentManager.fragments.any { it is BelatedMnpCheckFragment } })
    }

    @Test
    fun portOutInformation() {
        val shell = Shell(app, "016098765402", "Vertrag#2024")
        // Gives the app's PDF share intent a target.
        shell.install(IntentFilter(Intent.ACTION_SEND, "application/pdf"))
        // As the profile row (code 23) and the deep link meine-daten#mnpOut open it.
        NavigationManager.openFragment(shell.activity, MnpInfoFragment::class.java, android.os.Bundle().apply { putInt("SUB_CONTENT", 23) }, 4)
        shell.follow()
        val info = shell.await(MnpInfoFragment::class.java)
        // Waits until some text on the page shows the customer's number.
        app.await { texts(info.requireView()).any { "016098765402" in it } }
        // Its confirmation is shared as a PDF.
        val download = WordingManager.getInstance().lookup(app.context.getString(R.string.mnp_out_validity)) + " >"
        val list = info.requireView().findViewById<RecyclerView>(R.id.list)
        app.await { (list.adapter?.itemCount ?: 0) > 1 }
        // Scrolls to the last item so the download row gets bound.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        app.await { shell.find(list, download) != null }
        shell.click(list, download)
        app.await { shell.follow(); shell.others.any { it.action == Intent.ACTION_CHOOSER } }
        // The offered intent inside the most recent chooser must be a PDF share.
        val send = shell.others.last { it.action == Intent.ACTION_CHOOSER }.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("application/pdf", send.type)
    }
}
