/*
 * Robolectric tests of the Tariff tab. Each test goes from the launcher through login into
 * BottomNavActivity, switches to tab 1, and then acts only through rows, dialogs, composables and
 * modal screens. Results are checked in the tab's rows, in UserDataManager's overview, or in the
 * stub's customer data. Every wait goes through waitFor, which calls deliver on each poll: intents
 * the shell sends to itself go back to the same controller, and all other intents collect in
 * started for the tests to inspect. activity and controller are set by openTariffTab, which each
 * test calls first, either directly or through openTheOptionsBookingDialog.
 */
package de.elralia.android.tariff

import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.SystemClock
import android.text.Spanned
import android.text.style.URLSpan
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.image.TariffHelper
import app.service.ElraliaApiService
import app.session.DialogsDataManager
import com.google.gson.JsonObject
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter
import de.elralia.android.R
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.SecurePrefs
import de.elralia.android.model.utils.UiHelpers
import de.elralia.android.model.viewmodels.TariffDetailsViewModel
import de.elralia.android.model.viewmodels.TariffItemStatus
import de.elralia.android.model.viewmodels.TariffOverviewViewModel
import de.elralia.android.model.viewmodels.TariffSelection
import de.elralia.android.model.webview.jsbridge.JsBridge
import de.elralia.android.ui.common.composables.tariff.openTariffDetails
import de.elralia.android.testing.AppRule
import de.elralia.android.testing.AppTestRunner
import de.elralia.android.testing.Screens
import de.elralia.android.ui.activities.BottomNavActivity
import de.elralia.android.ui.activities.MainElraliaActivity
import de.elralia.android.ui.activities.ModalActivity
import de.elralia.android.ui.fragment.GenericWebviewFragment
import de.elralia.android.ui.fragment.dashboard.AdvancedBasicFeeConfirmationFragment
import de.elralia.android.ui.fragment.dashboard.TariffDetailFragment
import de.elralia.android.ui.fragment.dashboard.TariffFragment
import de.elralia.android.ui.fragment.dashboard.forms.CancellationAdConsentFragment
import de.elralia.android.ui.fragment.dashboard.forms.CancellationFragment
import de.elralia.android.ui.fragment.dashboard.forms.PreCancellationFragment
import de.elralia.android.ui.view.text.CustomProgressButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.LocalDate
import java.net.HttpURLConnection
import java.net.URL

/**
 * The Tariff tab of a contract customer (a prepaid customer's for the card's options), opened from the app's start (the launcher
 * loads the texts, log in, BottomNavActivity, changeTab 1), against the stub backend; each action goes through the row,
 * dialog or screen the app offers and its change is read back from the tab or the stub.
 */
@RunWith(AppTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class TariffTabTest {
    @get:Rule
    val app = AppRule()

    /**
     * This is set in openTariffTab. deliver, top and installPdfViewer read it, so calling them
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var activity: BottomNavActivity
    private lateinit var controller: org.robolectric.android.controller.ActivityController<BottomNavActivity>
    /**
     * Intents for components other than BottomNavActivity, in the order they were started. JUnit
     * makes a new test instance per test, so the list starts empty each time.
     */
    private val started = mutableListOf<Intent>()
    /**
     * Ids of the buttons and the layout in the dialogs these tests operate. deliver dismisses any
     * showing dialog that has none of them.
     */
    private val ownDialogViews = listOf(R.id.buttonSecondary, R.id.btnSecondary, R.id.imageButtonFavoriteOn, R.id.mf_layout)

    /**
     * rowType is the row type whose arrival counts as the tab being loaded. The prepaid test
     * passes tariff_option.
     */
    private fun openTariffTab(msisdn: String = "016098765402", password: String = "Vertrag#2024", rowType: String = "tariff"): TariffFragment {
        // The launcher loads the texts and dialogs, then the customer logs in.
        val launcher = Robolectric.buildActivity(MainElraliaActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        // Login waits until both the start fragment is resumed and DialogsDataManager reports its
        // dialogs loaded.
        app.await { launcher.supportFragmentManager.findFragmentByTag("StartFragment")?.isResumed == true && DialogsDataManager.getInstance().isDialogs }
        // app.login returns the intent BottomNavActivity is started with for that customer.
        controller = Robolectric.buildActivity(BottomNavActivity::class.java, app.login(msisdn, password)).setup()
        activity = controller.get()
        // newIntent reaches the running activity as a new intent, the way a single-top relaunch
        // would. The extra tab=1 selects the Tariff tab.
        controller.newIntent(Intent("changeTab").putExtra("tab", 1))
        // top() must be the TariffFragment, meaning the last fragment in the tab's stack, and its
        // list must already hold a row of rowType.
        waitFor("the tab's tariffs") { (top() as? TariffFragment)?.let { tab -> rows(tab).any { it is TariffDetailsViewModel && it.type == rowType } } == true }
        return top() as TariffFragment
    }

    /**
     * A null view or a leaf that is not a TextView gives an empty list. That is why failure
     * messages show dialog=[] when no dialog is up.
     */
    private fun texts(v: View?): List<String> = when (v) {
        is android.widget.TextView -> listOf(v.text.toString())
        is android.view.ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** Runs the app until the condition holds, handing the shell its intents meanwhile; says what is on screen if not. */
    private fun waitFor(what: String, condition: () -> Boolean) {
        // deliver runs before the condition on every poll, so a freshly started intent is handled
        // in the same poll that checks for its effect.
        try {
            app.await(20_000) { deliver(); condition() }
        } catch (e: IllegalStateException) {
            // A timeout is recognised only by await's message "timed out". Any other
            // IllegalStateException is rethrown unchanged.
            if (e.message != "timed out") throw e
            // The failure names the top fragment, the class names of its rows, the texts of the
            // showing dialog and the intents started so far. runCatching covers a top screen that
            // has no list view.
            throw AssertionError("$what: top=${top()} rows=${top()?.let { f -> runCatching { rows(f).map { it.javaClass.simpleName } }.getOrNull() }} " +
                "dialog=${texts(ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView)} started=$started")
        }
    }

    /** Hands the shell the intents it sends itself (openFragment, single top), as the system does; keeps the others. */
    private fun deliver() {
        // The shell's notices (number porting, NPS) come up on their own: the customer closes them.
        ShadowDialog.getLatestDialog()?.takeIf { d -> d.isShowing && ownDialogViews.none { d.findViewById<View>(it) != null } }?.dismiss()
        // nextStartedActivity removes each intent as it returns it, so the loop drains every
        // pending start and ends on null.
        while (true) {
            val next = shadowOf(activity).nextStartedActivity ?: return
            // An intent aimed at BottomNavActivity itself is fed back as a new intent. Every other
            // intent is only recorded.
            if (next.component?.className == BottomNavActivity::class.java.name) controller.newIntent(next) else started += next
        }
    }

    /** The screen on top of the Tariff tab's stack. */
    private fun top(): Fragment? = activity.fragmentTariff.childFragmentManager.fragments.lastOrNull()

    /**
     * requireView throws if the screen has no view yet. Every screen passed here must contain a
     * RecyclerView with id list.
     */
    private fun list(screen: Fragment): RecyclerView = screen.requireView().findViewById(R.id.list)

    /**
     * The adapter's generic type cannot be checked at runtime, hence the suppression. Null items
     * read as an empty list.
     */
    @Suppress("UNCHECKED_CAST")
    private fun rows(screen: Fragment): List<Any> = (list(screen).adapter as ListDelegationAdapter<List<Any>>).items.orEmpty()

    /** Scrolls the screen's list to the first row that matches and taps the view viewId in it. */
    private fun tap(screen: Fragment, viewId: Int, row: (Any) -> Boolean) {
        // The position comes from the adapter's current items. The assertion message lists those
        // items when no row matches.
        val position = rows(screen).indexOfFirst(row)
        assertTrue("no such row in ${rows(screen)}", position >= 0)
        // Scrolling makes the RecyclerView bind a holder for the row. Until layout runs the holder
        // is null, so the lookup is repeated inside waitFor.
        list(screen).scrollToPosition(position)
        var view: View? = null
        waitFor("the row's view") { view = list(screen).findViewHolderForAdapterPosition(position)?.itemView?.findViewById(viewId); view?.isShown == true }
        ((view as? CustomProgressButton)?.btn ?: view!!).performClick()
    }

    /**
     * Returns null when no TariffDetailsViewModel row has the id. The first test relies on that
     * null to show an option is not offered.
     */
    private fun tariffRow(tab: TariffFragment, id: String) = rows(tab).filterIsInstance<TariffDetailsViewModel>().firstOrNull { it.id == id }

    /**
     * Only the latest dialog is checked, and only while it is showing. Waits built on this turn
     * true only once that dialog is up.
     */
    private fun dialogView(id: Int): View? = (ShadowDialog.getLatestDialog() as Dialog?)?.takeIf { it.isShowing }?.findViewById(id)

    /** The phone has a PDF viewer, which also takes PDFs shared with it. */
    private fun installPdfViewer() {
        // The component is added only if missing, so calling this twice in a test does no harm.
        val viewer = ComponentName("pdf.viewer", "pdf.viewer.Viewer")
        shadowOf(activity.packageManager).addActivityIfNotPresent(viewer)
        for (action in listOf(Intent.ACTION_VIEW, Intent.ACTION_SEND)) {
            // Each filter takes the default category and the application/pdf type, so package
            // manager queries for a PDF viewer or share target resolve to this component.
            shadowOf(activity.packageManager).addIntentFilterForActivity(viewer, IntentFilter(action).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataType("application/pdf") })
        }
    }

    /** A finger's tap on the text view's link, where TextViewClickMovement reads it. */
    private fun tapLink(view: TextView) {
        val text = view.text as Spanned
        // The text must hold exactly one URLSpan; single throws otherwise.
        val link = text.getSpans(0, text.length, URLSpan::class.java).single()
        // The tap lands mid-link: a span from 40 to 60 gives offset 50.
        val offset = (text.getSpanStart(link) + text.getSpanEnd(link)) / 2
        val line = view.layout.getLineForOffset(offset)
        val x = view.layout.getPrimaryHorizontal(offset) + view.totalPaddingLeft
        // x and y are the offset's position in layout coordinates plus the text's padding, which
        // puts them in the view's own coordinates, at the vertical middle of the link's line.
        val y = (view.layout.getLineTop(line) + view.layout.getLineBottom(line)) / 2f + view.totalPaddingTop
        val now = SystemClock.uptimeMillis()
        // ACTION_DOWN is 0 and ACTION_UP is 1, so the down event is stamped now and the up event
        // 50 ms later, both at the same point.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50L * action, action, x, y, 0))
    }

    /**
     * deliver never runs ModalActivity, so the tests build it themselves from the intent found
     * here.
     */
    private fun startedModal(): Intent? = started.firstOrNull { it.component?.className == ModalActivity::class.java.name }

    @Test
    fun theTabShowsTheOwnTariffTheOffersAndTheOptions() {
        val tab = openTariffTab()
        // Option rows can arrive after the tariff rows that ended openTariffTab's wait.
        waitFor("the tab's options") { rows(tab).any { it is TariffDetailsViewModel && it.type == "tariff_option" } }
        val rows = rows(tab)
        assertTrue(rows.first() is TariffOverviewViewModel)
        assertEquals("puc-allnet-10", (rows.first() as TariffOverviewViewModel).bookedTariff?.basicInfo?.id)
        // The bookable tariffs of a contract customer, the options not yet booked, the promotions.
        assertTrue(tariffRow(tab, "puc-allnet-25") != null)
        // Both halves rely on tariffRow: the first option must have a row, and the second must
        // have none.
        assertTrue(tariffRow(tab, "opt-intl-60") != null && tariffRow(tab, "opt-multisim") == null)
        assertTrue(rows.any { it is TariffDetailsViewModel && it.type == "promotion" })
    }

    @Test
    fun aTariffsDetailsOpenFromItsRow() {
        val tab = openTariffTab()
        // The secondary button of the tariff's row is the one that opens its details.
        tap(tab, R.id.secondaryButton) { it is TariffDetailsViewModel && it.id == "puc-allnet-25" }
        // Status rows in the details list show that the details have loaded, not just that the
        // screen is pushed.
        waitFor("the details' actions") { (top() as? TariffDetailFragment)?.let { rows(it).any { row -> row is TariffItemStatus } } == true }
        assertEquals("puc-allnet-25", top()!!.requireArguments().getString("TARIFF_ID"))
        // The details screen is pinned to TYPE 61 for a tariff opened from its row.
        assertEquals(61, top()!!.requireArguments().getInt("TYPE"))
    }

    @Test
    fun theOwnTariffsDetailsAreTrackedWithItsName() {
        openTariffTab()
        val screens = Screens(app)
        waitFor("the own tariff on the card") { screens.shows("ALLNET 10") }
        screens.click("ALLNET 10")
        // The lambda is re-read on each call and picks the last event named tariff:details.
        val tracked = { de.elralia.android.model.singleton.TrackingManager.getInstance(app.context).events.lastOrNull { it.name == "tariff:details" } }
        waitFor("the details tracked") { tracked() != null }
        // The tracked name is the tariff's full name, not the shorter text shown on the card.
        assertEquals("Allnet 10 10 GB, Allnet-Flat, 24 Monate", tracked()!!.details["o.TariffName"])
    }

    // Native graphics: the summary's link is found where the text is laid out (TextViewClickMovement).
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aTariffSwitchIsConfirmedAndThenPendingOnTheTab() {
        val tab = openTariffTab()
        // The filter row's "change tariff" chip (Compose) keeps the choice on its row and tells the tab.
        rows(tab).filterIsInstance<TariffSelection>().single().primaryFlag = false
        tab.onTariffFilterChanged(false, false)
        // Only the row for that tariff whose iconType is 1 is tapped.
        tap(tab, R.id.primaryButton) { it is TariffDetailsViewModel && it.id == "puc-allnet-25" && it.iconType == 1 }
        // The comparison dialog initiates the change and offers the contract summary, then confirms.
        waitFor("the contract summary") { dialogView(R.id.cLayoutContractSummary)?.visibility == View.VISIBLE }
        // Its link downloads the stub's summary of this change and offers it to a PDF viewer.
        val summary = dialogView(R.id.dialogCopyBottom) as TextView
        assertEquals("Die Vertrag Zusammenfassung zum neuen Tarif kannst du hier herunterladen.", summary.text.toString())
        // The cache path where the download is expected to land.
        val document = File(activity.cacheDir, "Vertragszusammenfassung.pdf")
        // The viewer has to exist before the tap, so that the chooser can be offered.
        installPdfViewer()
        tapLink(summary)
        waitFor("the summary's download") { started.any { it.action == Intent.ACTION_CHOOSER } }
        // ISO_8859_1 maps every byte to a character, so binary PDF content cannot fail to decode
        // and the text search still works.
        assertTrue(document.readText(Charsets.ISO_8859_1).contains("Vertragszusammenfassung Tarifwechsel"))
        dialogView(R.id.buttonSecondary)!!.performClick()
        // A contract customer sees the confirmation screen as a modal: once its images are in from the
        // stub (the textbook names them), its texts, images and button show; the button closes it.
        var modal: Intent? = null
        // modal ?: keeps the first ModalActivity intent found, even if more are started later.
        waitFor("the confirmation modal") { modal = modal ?: startedModal(); modal != null }
        assertEquals(AdvancedBasicFeeConfirmationFragment::class.java.canonicalName, modal!!.getStringExtra("fragment"))
        // The modal is built from the captured intent, because deliver only records it.
        val confirmation = Robolectric.buildActivity(ModalActivity::class.java, modal).setup().get()
        val images = listOf(R.id.abfc_image_a, R.id.abfc_image_b, R.id.abfc_image_c).map { confirmation.findViewById<ImageView>(it) }
        // The complete button shows only after the images are in, which is why the drawables are
        // checked afterwards.
        waitFor("the confirmation's images") { confirmation.findViewById<View>(R.id.abfc_btn_complete).isShown }
        assertTrue(images.all { it.drawable != null })
        confirmation.findViewById<View>(R.id.abfc_btn_complete).performClick()
        assertTrue(confirmation.isFinishing)
        // onRefresh reloads the tab. The switch then shows as the tariff's in_process state.
        tab.onRefresh()
        waitFor("the pending change on the tab") { tab.filteredTariffs?.firstOrNull { it.id == "puc-allnet-25" }?.state == "in_process" }
    }

    @Test
    fun aRenewalInTheRenewalWebShopRenewsTheContract() {
        val tab = openTariffTab()
        // The first tariff row with iconType 4 is used. !! fails if that row has no id.
        val tariff = rows(tab).filterIsInstance<TariffDetailsViewModel>().first { it.type == "tariff" && it.iconType == 4 }.id!!
        tap(tab, R.id.primaryButton) { it is TariffDetailsViewModel && it.id == tariff && it.iconType == 4 }
        var modal: Intent? = null
        waitFor("the web shop modal") { modal = modal ?: startedModal(); modal != null }
        assertEquals(GenericWebviewFragment::class.java.canonicalName, modal!!.getStringExtra("fragment"))
        // The params bundle must carry SUB_CONTENT 72.
        assertEquals(72, modal!!.getBundleExtra("params")!!.getInt("SUB_CONTENT"))
        // The web view opens the stub's renewal page for the tariff (the textbook's URL template).
        val shop = Robolectric.buildActivity(ModalActivity::class.java, modal).setup().get()
        val web = shop.findViewById<WebView>(R.id.web_view)
        val url = shadowOf(web).lastLoadedUrl
        // The loaded URL is the stub's origin plus the renewal path for this tariff.
        assertEquals(app.stub.origin() + "web/renewal?tariff=$tariff", url)
        assertTrue(shop.findViewById<View>(R.id.back_button_overlay).isShown)
        // The page, with the session cookie the app keeps for its web views: the offer, and its form sent as its button does.
        val cookie = "_OTO_SID_JWT=" + SecurePrefs.getString(app.context, "APP_SESSION_COOKIE_VALUE", "")
        // The first request is a GET of the page; the second one posts the form with an empty
        // article field.
        assertTrue(fetch(url, cookie).contains("<form method=\"post\">"))
        val answer = fetch(url, cookie, "tariff=$tariff&article=")
        // The answer's script ends the renewal through the app's JS bridge, which leaves the shop's navigation.
        assertTrue(answer.contains("Android.contractRenewalSuccess("))
        (shadowOf(web).getJavascriptInterface("Android") as JsBridge).contractRenewalSuccess("{\"tariff\": \"$tariff\"}")
        // After success, neither navigation overlay is shown.
        assertFalse(shop.findViewById<View>(R.id.back_button_overlay).isShown || shop.findViewById<View>(R.id.forward_button_overlay).isShown)
        // The stub's customer record now names this tariff as its renewal.
        assertEquals(tariff, app.stub.customer("016098765402") { it.getAsJsonObject("contract").getAsJsonObject("renewal").get("tariff_id").asString })
    }

    /** A GET of the page, or a POST of the form fields, as the web view sends them. */
    private fun fetch(url: String, cookie: String, form: String? = null): String =
        (URL(url).openConnection() as HttpURLConnection).run {
            // Every request carries the session cookie, for both GET and POST.
            setRequestProperty("Cookie", cookie)
            if (form != null) {
                // doOutput must be set before the body is written. The form is sent as UTF-8
                // bytes.
                requestMethod = "POST"; doOutput = true; setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                outputStream.use { it.write(form.toByteArray()) }
            }
            // Reading responseCode sends the request; any status other than 200 fails the test.
            assertEquals(200, responseCode)
            inputStream.readBytes().toString(Charsets.UTF_8)
        }

    /** The Tariff tab with the booking dialog of the option (opt-intl-60 unless named) open, its booking initiated (the contract summary link). */
    private fun openTheOptionsBookingDialog(tab: TariffFragment = openTariffTab(), option: String = "opt-intl-60"): TariffFragment {
        // The tap waits until the option's row has iconType 1.
        waitFor("the option's book action") { tariffRow(tab, option)?.iconType == 1 }
        tap(tab, R.id.primaryButton) { it is TariffDetailsViewModel && it.id == option }
        // The dialog is ready once its secondary button shows and its loading container does not.
        // A missing container also counts as not shown.
        waitFor("the booking dialog") { dialogView(R.id.btnSecondary)?.isShown == true && dialogView(R.id.btnMainLoadingContainer)?.isShown != true }
        return tab
    }

    @Test
    fun anOptionIsBookedFromItsRowAndThenShownAsBooked() {
        // The booking dialog initiates the booking (the contract summary link), then books.
        val tab = openTheOptionsBookingDialog()
        // Its copy names the option and its price (a monthly option, extended until cancelled).
        val option = tariffRow(tab, "opt-intl-60")!!
        // For example, headline "A" and subline "b" give "Du buchst A B für " followed by the
        // formatted price of 499 and " im Monat.".
        val copy = "Du buchst ${"${option.headline} ${option.subline}".uppercase()} für ${UiHelpers.formatPrice(499, true)} im Monat."
        val shown = texts(ShadowDialog.getLatestDialog().window!!.decorView)
        // startsWith leaves room for more copy after the price. The failure message lists every
        // text in the dialog.
        assertTrue(shown.toString(), shown.any { it.startsWith(copy) })
        dialogView(R.id.btnSecondary)!!.performClick()
        // Once booked, the option leaves the tab's bookable options and appears in the overview's
        // aggregated costs.
        waitFor("the option booked") { tab.tariffOptions?.none { it.id == "opt-intl-60" } == true }
        waitFor("the option in the overview") { UserDataManager.getInstance().tariffOverview?.aggregatedCosts?.items?.any { it.id == "opt-intl-60" } == true }
    }

    @Test
    fun anOptionBookedMeanwhileElsewhereIsRefusedWithTheAnswersText() {
        val tab = openTheOptionsBookingDialog()
        val msisdn = UserDataManager.getInstance().getMsisdn(activity)
        // Meanwhile the option is booked in the web portal: the stub refuses the booking (409).
        val entry = JsonObject().apply { addProperty("id", "opt-intl-60"); addProperty("booked_on", LocalDate.now().toString()); addProperty("canceled", false); addProperty("cancellation_date", "") }
        app.stub.customer(msisdn) { it.getAsJsonArray("options").add(entry) }
        dialogView(R.id.btnSecondary)!!.performClick()
        val screens = Screens(app)
        // The expected text is looked up from its wording key rather than written out.
        waitFor("the answer's text") { screens.shows(WordingManager.getInstance().lookup("err_01-02-0001-0000-0001")) }
        // The stub still holds exactly one entry for the option, so the refused booking added
        // nothing.
        assertEquals(1, app.stub.customer(msisdn) { c -> c.getAsJsonArray("options").count { it.asJsonObject["id"].asString == "opt-intl-60" } })
    }

    @Test
    fun aPrepaidsOptionsStandOnTheCardWhichOpensTheirDetailsToCancelThem() {
        val msisdn = "015112345601"
        val tab = openTariffTab(msisdn, "Prepaid#2024", "tariff_option")
        val screens = Screens(app)
        // The card's entries are composables; the bookable options beside them are rows of views.
        fun onTheCard(headline: String) = screens.nodes().map(screens::text).firstOrNull { headline in it }
        waitFor("the monthly option on the card") { onTheCard("Datenpaket 1 GB") != null }
        // The day pass is booked from its row; the card shows it once the tab has reloaded.
        openTheOptionsBookingDialog(tab, "opt-day-pass")
        dialogView(R.id.btnSecondary)!!.performClick()
        waitFor("the day pass on the card") { onTheCard("Tagespass 2 GB") != null }
        // Its entry opens its details, whose cancel action ends it.
        screens.click(onTheCard("Tagespass 2 GB")!!)
        // The details count as ready once a status row with statusCode 2 shows.
        waitFor("the option's cancel action") { (top() as? TariffDetailFragment)?.let { rows(it).any { row -> row is TariffItemStatus && row.statusCode == 2 } } == true }
        tap(top()!!, R.id.actionButton2) { it is TariffItemStatus && it.statusCode == 2 }
        // imageButtonFavoriteOn is in ownDialogViews, so deliver leaves this dialog open.
        waitFor("the cancel dialog") { dialogView(R.id.imageButtonFavoriteOn) != null }
        dialogView(R.id.imageButtonFavoriteOn)!!.performClick()
        waitFor("back on the tab") { top() is TariffFragment }
        // The stub is polled until the day pass is flagged as cancelled.
        waitFor("the day pass cancelled in the stub") {
            app.stub.customer(msisdn) { c -> c.getAsJsonArray("options").any { it.asJsonObject["id"].asString == "opt-day-pass" && it.asJsonObject["canceled"].asBoolean } }
        }
    }

    @Test
    fun aTerminationIsWithdrawnOnTheTariffsDetails() {
        val tab = openTariffTab()
        val msisdn = UserDataManager.getInstance().getMsisdn(activity)
        var canceled = false
        // The cancellation is sent directly through ElraliaApiService, not the UI. An error in the
        // callback is rethrown.
        ElraliaApiService.getInstance().cancelTariff(msisdn, "7200023456", "2030-01-31", "price", null).subscribe({ _: Any? -> canceled = true }, { e: Any? -> throw e as Throwable })
        waitFor("the cancellation sent") { canceled }
        tab.onRefresh()
        waitFor("the cancelled contract on the tab") { UserDataManager.getInstance().tariffOverview?.bookedTariff?.isCanceled == true }
        // The own tariff's card opens its details.
        openTariffDetails(activity, (rows(tab).first() as TariffOverviewViewModel).bookedTariff!!.basicInfo)
        // Here the details need a status row with statusCode 6.
        waitFor("the withdraw action") { (top() as? TariffDetailFragment)?.let { rows(it).any { row -> row is TariffItemStatus && row.statusCode == 6 } } == true }
        tap(top()!!, R.id.actionButton2) { it is TariffItemStatus && it.statusCode == 6 }
        // The dialog is ready once its second button is enabled and mf_layout's tag holds the
        // contract id that cancelTariff was sent.
        waitFor("the withdraw dialog with the contract id") { dialogView(R.id.dialog_btn_second)?.isEnabled == true && (dialogView(R.id.mf_layout)?.tag as String?) == "7200023456" }
        dialogView(R.id.dialog_btn_second)!!.performClick()
        waitFor("back on the tab") { top() is TariffFragment }
        tab.onRefresh()
        waitFor("the contract no longer cancelled") { UserDataManager.getInstance().tariffOverview?.bookedTariff?.isCanceled == false }
    }

    @Test
    fun theOwnTariffsCardOffersTheWithdrawalOnceCancelledAndNoLongerOnceWithdrawn() {
        val tab = openTariffTab()
        val screens = Screens(app)
        // Built the same way the card writes it: the wording in upper case, followed by " >".
        val withdraw = screens.wording(R.string.ae_button_cancellation_details).uppercase() + " >"
        val msisdn = UserDataManager.getInstance().getMsisdn(activity)
        var canceled = false
        ElraliaApiService.getInstance().cancelTariff(msisdn, "7200023456", "2030-01-31", "price", null).subscribe({ _: Any? -> canceled = true }, { e: Any? -> throw e as Throwable })
        waitFor("the cancellation sent") { canceled }
        // Before the refresh, the card must not yet show the withdraw button.
        assertTrue(!screens.shows(withdraw))
        // Pulled down, the tab binds the refreshed row to the card on screen.
        tab.onRefresh()
        waitFor("the withdraw button on the card") { screens.shows(withdraw) }
        // Counting shown dialogs before the click lets the test assert that exactly one new dialog
        // appeared.
        val before = ShadowDialog.getShownDialogs().size
        screens.click(withdraw)
        waitFor("the withdraw dialog with the contract id") { dialogView(R.id.dialog_btn_second)?.isEnabled == true && (dialogView(R.id.mf_layout)?.tag as String?) == "7200023456" }
        // One dialog, shown once.
        assertEquals(1, ShadowDialog.getShownDialogs().size - before)
        dialogView(R.id.dialog_btn_second)!!.performClick()
        // The stub's contract flag is the first sign that the withdrawal went through.
        waitFor("the contract no longer cancelled") { app.stub.customer(msisdn) { !it.getAsJsonObject("contract")["canceled"].asBoolean } }
        waitFor("the dialog closed") { dialogView(R.id.dialog_btn_second) == null }
        // The dialog's success rebuilds the card from the overview the tab holds; the next load brings the new row.
        tab.onRefresh()
        waitFor("the withdraw button gone") { !screens.shows(withdraw) }
    }

    @Test
    fun theContractIsCancelledWithAReasonAndThenShownAsCancelled() {
        val tab = openTariffTab()
        // The own tariff's card opens its details.
        openTariffDetails(activity, (rows(tab).first() as TariffOverviewViewModel).bookedTariff!!.basicInfo)
        waitFor("the own tariff's cancel action") { (top() as? TariffDetailFragment)?.let { rows(it).any { row -> row is TariffItemStatus && row.statusCode == 2 } } == true }
        tap(top()!!, R.id.actionButton2) { it is TariffItemStatus && it.statusCode == 2 }
        // The "hold on" step, then the reason and date form with the stub's reasons.
        waitFor("the hold-on step") { top() is PreCancellationFragment }
        top()!!.requireView().findViewById<View>(R.id.btnRedirectToCancellation).performClick()
        // The form is ready once the spinner holds the stub's five reasons.
        waitFor("the reason form") { (top() as? CancellationFragment)?.requireView()?.findViewById<Spinner>(R.id.cancellationReason)?.adapter?.count == 5 }
        val form = top() as CancellationFragment
        // The entry at index 1 is selected before sending.
        form.requireView().findViewById<Spinner>(R.id.cancellationReason).setSelection(1)
        form.submitButton!!.btn!!.performClick()
        // Without consents the ad-consent step follows; it sends the cancellation.
        waitFor("the ad-consent step") { top() is CancellationAdConsentFragment }
        // Sending has to wait until the step enables its button.
        waitFor("its send button") { top()!!.requireView().findViewById<CustomProgressButton>(R.id.btn_submit).btn?.isEnabled == true }
        top()!!.requireView().findViewById<CustomProgressButton>(R.id.btn_submit).btn!!.performClick()
        // The confirmation screen appears inside the tab's stack, not as a modal.
        waitFor("the confirmation") { top() is AdvancedBasicFeeConfirmationFragment }
        tab.onRefresh()
        waitFor("the cancelled contract on the tab") { UserDataManager.getInstance().tariffOverview?.bookedTariff?.isCanceled == true }
    }

    @Test
    fun theContractSummaryOfTheOwnTariffOpensAsPdf() {
        openTariffTab()
        installPdfViewer()
        // The card's contract summary line (the textbook's text with its PDF link) and a tap on the link.
        val line = TariffHelper.getContractSummaryText(activity)
        assertTrue(line, line.startsWith("Vertrag Zusammenfassung: "))
        // The clicked node's full text is the line followed by that one extra character.
        Screens(app).click(line + "\u24D8")
        waitFor("the download") { started.any { it.action == Intent.ACTION_CHOOSER } }
        // The chooser is the last intent recorded.
        val chooser = started.last()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The downloaded file starts with the PDF header.
        assertTrue(File(activity.cacheDir, "Vertragszusammenfassung.pdf").readText(Charsets.ISO_8859_1).startsWith("%PDF"))
    }

    @Test
    fun theContractSummarysLoaderEndsWhenItsDownloadIsRefused() {
        val tab = openTariffTab()
        // The session expired meanwhile: the summary's download answers 401.
        app.stub.expireTokens()
        // loadCurrentContract is handed this Compose state, which it sets during the download. The
        // test passes once the state holds View.GONE.
        val loading = androidx.compose.runtime.mutableStateOf(View.GONE)
        tab.loadCurrentContract(loading)
        waitFor("the loader hidden") { loading.value == View.GONE }
    }
}
