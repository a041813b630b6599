/*
 * Robolectric tests that drive the Status tab of a logged-in app against the stub backend, through
 * the same screens and API calls the app uses. A test starts the launcher, logs in through the
 * rule and builds the BottomNavActivity shell, then waits for the StatusFragment's view. Screens
 * the app asks for are collected from the shell's started intents into started, and follow replays
 * each one. It delivers an intent either to the single-top shell or to a fresh ModalActivity, and
 * open then finds the fragment inside. Expected values mostly come from the app's own API service
 * through call, and tests reshape the stub's data through app.stub before or during a flow.
 */
package de.elralia.android.dashboard

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.service.ElraliaApiService
import de.elralia.android.R
import de.elralia.android.model.apimodel.BalanceData
import de.elralia.android.model.apimodel.ConsumptionData
import de.elralia.android.model.apimodel.CumulativeConsumptionCostsRequestData
import de.elralia.android.model.apimodel.HardwareRequirementsEnum
import de.elralia.android.model.apimodel.TopupStatusData
import de.elralia.android.model.singleton.DeeplinkHandler
import de.elralia.android.model.singleton.NavigationManager
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.SecurePrefs
import de.elralia.android.model.utils.UiHelpers
import de.elralia.android.testing.AppRule
import de.elralia.android.testing.AppTestRunner
import de.elralia.android.ui.activities.BottomNavActivity
import de.elralia.android.ui.activities.MainElraliaActivity
import de.elralia.android.ui.activities.ModalActivity
import de.elralia.android.ui.fragment.consent.AdConsentFragment
import consent.ConsentDialogHelper
import de.elralia.android.ui.fragment.dashboard.StatusFragment
import de.elralia.android.ui.fragment.dashboard.TariffDetailFragment
import de.elralia.android.ui.fragment.dashboard.forms.ChargeComfortFragment
import de.elralia.android.ui.fragment.dashboard.forms.ChargePaypalFragment
import de.elralia.android.ui.fragment.dashboard.forms.TopupVoucherFragment
import de.elralia.android.ui.fragment.profile.forms.ChoosePaymentFragment
import de.elralia.android.ui.fragment.profile.forms.DisplayModeFragment
import de.elralia.android.ui.view.text.CustomFormField
import de.elralia.android.ui.view.text.CustomProgressButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import retrofit2.adapter.rxjava.Result
import rx.Observable
import java.net.HttpURLConnection
import java.net.URL

/**
 * The Status tab after login, against the stub backend: the shell opens with Status as
 * its first tab, and each job starts where the app starts it.
 */
@RunWith(AppTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class StatusTabTest {
    /**
     * The rule supplies await, login, the stub backend and the context that the helpers and tests
     * use.
     */
    @get:Rule
    val app = AppRule()

    /**
     * The shell is set by openStatus or by the tests that build it themselves; since it is
     * lateinit, calling drain or follow before either of these throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var shell: ActivityController<BottomNavActivity>
    /**
     * This is a getter, so it reads the singleton again on each use instead of holding one
     * instance.
     */
    private val api get() = ElraliaApiService.getInstance()

    /** Starts the app (its launcher loads the server's texts), logs in and opens the tab shell. */
    private fun login(msisdn: String, password: String): Intent {
        // The launcher runs first; the wait of up to 30 seconds ends once lookup no longer returns
        // the key itself for that entry, which the check takes as the server's texts having
        // arrived.
        Robolectric.buildActivity(MainElraliaActivity::class.java, Intent(Intent.ACTION_MAIN)).setup()
        app.await(30_000) { WordingManager.getInstance().lookup("start_image_base_url_url") != "start_image_base_url_url" }
        return app.login(msisdn, password)
    }

    /** Logs in, opens the tab shell and returns its Status tab once its view stands. */
    private fun openStatus(msisdn: String, password: String): StatusFragment {
        // setup takes the shell through create, start and resume; the fragment may be added after
        // that, so the loop keeps searching until it finds one whose view exists, leaving status
        // set.
        shell = Robolectric.buildActivity(BottomNavActivity::class.java, login(msisdn, password)).setup()
        var status: StatusFragment? = null
        app.await { status = find(shell.get(), StatusFragment::class.java); status?.view != null }
        return status!!
    }

    /**
     * This is a depth-first search: each fragment is checked before its own child fragments, the
     * first match in FragmentManager order wins, and null comes back when none matches.
     */
    private fun <T : Fragment> find(activity: FragmentActivity, type: Class<T>): T? {
        fun search(fm: FragmentManager): T? {
            for (f in fm.fragments) {
                if (type.isInstance(f)) return type.cast(f)
                search(f.childFragmentManager)?.let { return it }
            }
            return null
        }
        return search(activity.supportFragmentManager)
    }

    /** The screens the app asked for, not yet run. */
    private val started = mutableListOf<Intent>()

    /**
     * nextStartedActivity removes each intent from the shadow's queue as it returns it, so
     * everything is moved into started; intents that one follow does not match stay there for
     * later calls instead of being lost.
     */
    private fun drain() {
        while (true) started += shadowOf(shell.get()).nextStartedActivity ?: break
    }

    /** The next screen the app asked for that matches, run as Android would (the shell is single top). */
    private fun follow(match: (Intent) -> Boolean): FragmentActivity {
        // Each poll drains first, because the app may ask for the screen after some delay; the
        // oldest matching intent is taken and then removed so that it is never replayed twice.
        app.await { drain(); started.any(match) }
        val intent = started.first(match)
        started.remove(intent)
        // An intent for the shell goes to the running shell through newIntent, as single top would
        // do; any other intent gets a new ModalActivity, and that controller replaces the one held
        // in modal.
        if (intent.component?.className == BottomNavActivity::class.java.name) {
            shell.newIntent(intent)
            return shell.get()
        }
        modal = Robolectric.buildActivity(ModalActivity::class.java, intent).setup()
        return modal!!.get()
    }

    private var modal: ActivityController<ModalActivity>? = null

    /** The ad-consent question after login, where the app asks it, is answered by leaving it, as its skip button does. */
    private fun leaveTheConsentQuestion() {
        // The wait ends either when the consent screen is asked for or when the helper reports the
        // consent as shown; in the second case, without an intent, the method returns without
        // doing anything.
        val asked = { intent: Intent -> intent.getStringExtra("fragment") == AdConsentFragment::class.java.name }
        app.await { drain(); started.any(asked) || ConsentDialogHelper().isConsentShown }
        if (started.none(asked)) return
        val consent = open(AdConsentFragment::class.java)
        val skip = consent.requireView().findViewById<View>(R.id.skip)
        // The skip button can stay disabled for a while after the view exists, and a click on a
        // disabled view does nothing, so the loop waits for it to be enabled.
        app.await { skip.isEnabled }
        skip.performClick()
        // Skipping finishes the modal; the controller then runs the rest of its lifecycle so it
        // does not stay resumed behind the shell.
        assertTrue(modal!!.get().isFinishing)
        modal!!.pause().stop().destroy()
    }

    /**
     * The screen is matched by the fragment class name in its "fragment" extra; the fragment is
     * then searched for within that activity until its view stands.
     */
    private fun <T : Fragment> open(type: Class<T>): T {
        val activity = follow { it.getStringExtra("fragment") == type.name }
        var fragment: T? = null
        app.await { fragment = find(activity, type); fragment?.view != null }
        return fragment!!
    }

    /** The body of the app's own call to the stub. */
    @Suppress("UNCHECKED_CAST")
    private fun <T> call(observable: Observable<*>): T {
        // Errors are thrown again as AssertionError so that a failing stub call fails the test.
        // The response must be present, because !! throws on a Result that carries only an error.
        // The cast to T is unchecked, so a wrong T fails only where the caller uses the value.
        var item: Any? = null
        observable.subscribe({ item = it }, { throw AssertionError(it) })
        app.await { item != null }
        return (item as Result<*>).response()!!.body() as T
    }

    /**
     * A fresh read from the server on every call, so before and after values compare server totals
     * and not cached screen text.
     */
    private fun balance(msisdn: String): BalanceData = call(api.getBalance(msisdn, null))

    private fun text(root: View, id: Int): String = root.findViewById<TextView>(id).text.toString()

    /** The texts shown under a view (a list's rows, a dialog's window). */
    private fun texts(v: View): List<String> = when {
        !v.isShown -> emptyList()
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * The resource string is passed through WordingManager's lookup, so expected texts match the
     * looked-up wording and not the raw resource.
     */
    private fun word(id: Int): String = app.context.getString(id).let { WordingManager.getInstance().lookup(it, it) }

    /**
     * The most recently shown matching dialog wins; a null text accepts any dialog that contains
     * the view, and text is compared ignoring case.
     */
    private fun dialogWith(id: Int, text: String? = null): Dialog? = ShadowDialog.getShownDialogs().lastOrNull {
        it.isShowing && it.findViewById<View>(id) != null && (text == null || it.findViewById<TextView>(id).text.toString().equals(text, ignoreCase = true))
    }

    /** Waits for the dialog, closing the app's dialogs that stand before it in its queue, as a user would. */
    private fun awaitDialog(id: Int, text: String? = null): Dialog {
        var found: Dialog? = null
        app.await {
            found = dialogWith(id, text)
            // On a poll without a match, every showing dialog is closed so that the dialogs queued
            // behind it can appear; a target shown in the same poll is kept, because the match is
            // checked first.
            if (found == null) ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { it.dismiss() }
            found != null
        }
        return found!!
    }

    /** Taps the first top-up amount (the buttons stand in reverse order of the amounts). */
    private fun tapFirstAmount(root: View) {
        // The wait needs the rows to exist and to be clickable; the last child is tapped because
        // the layout lists the amounts in reverse, so with three buttons child 2 holds the first
        // amount.
        val amounts = root.findViewById<ViewGroup>(R.id.group_prepaid)
        app.await { amounts.childCount > 0 && amounts.getChildAt(0).hasOnClickListeners() }
        amounts.getChildAt(amounts.childCount - 1).performClick()
    }

    @Test
    fun prepaidStatusShowsBalanceBonusTilesFlatratesAndTopUpAmounts() {
        // Every expected number is fetched from the stub through the app's API, so the test
        // follows the stub's data instead of hard-coding totals.
        val root = openStatus(PREPAID, PREPAID_PASSWORD).requireView()
        val balance = balance(PREPAID)
        val consumption: ConsumptionData = call(api.getConsumptions(PREPAID, null))
        val status: TopupStatusData = call(api.getTopupStatus(PREPAID, null))
        app.await { text(root, R.id.balance_amount).contains(UiHelpers.formatPrice(balance.total, true)) }
        assertTrue(text(root, R.id.balance_bonus).contains(UiHelpers.formatPrice(balance.bonus, true)))
        // One tile per consumption summary entry; the list is filled asynchronously, so the item
        // count is polled rather than read once.
        app.await { root.findViewById<RecyclerView>(R.id.consumption_container).adapter?.itemCount == consumption.consumptionSummaryData.size }
        app.await { (root.findViewById<RecyclerView>(R.id.first_cycle).adapter?.itemCount ?: 0) > 0 }
        // One amount button per top-up entry in the top-up status.
        app.await { root.findViewById<ViewGroup>(R.id.group_prepaid).childCount == status.topups!!.size }
        // The auto top-up (threshold) with its amount and threshold; the tariff's flatrates by type and target.
        assertEquals("${UiHelpers.formatPrice(status.autoTopupAmount, true)}, sobald dein Guthaben unter ${UiHelpers.formatPrice(status.autoTopupThreshold, true)} fällt",
            text(root, R.id.topup_threshold))
        // containsAll ignores order, so the flatrate rows can appear in any order within the first
        // cycle.
        app.await { texts(root.findViewById(R.id.first_cycle)).containsAll(listOf("Telefon-Flat", "SMS-Flat", "in alle deutschen Netze")) }
    }

    @Test
    fun contractStatusShowsCumulativeCostsAndTheContractWithoutBalanceOrTopUps() {
        val root = openStatus(CONTRACT, CONTRACT_PASSWORD).requireView()
        // There is one cost row per cumulative cost entry, and the wait for the contract id makes
        // sure the contract data has loaded before the containers are checked for GONE.
        val costs: CumulativeConsumptionCostsRequestData = call(api.getCumulativeConsumptionCosts(CONTRACT, null))
        app.await { root.findViewById<ViewGroup>(R.id.costs_list).childCount == costs.cumulativeCosts!!.size }
        app.await { UserDataManager.getInstance().contractSim?.contractId == "7200023456" }
        assertEquals(View.GONE, root.findViewById<View>(R.id.balance_container).visibility)
        assertEquals(View.GONE, root.findViewById<View>(R.id.topup_container).visibility)
    }

    @Test
    fun pullToRefreshShowsTheBalanceAfterACharge() {
        val status = openStatus(PREPAID, PREPAID_PASSWORD)
        val root = status.requireView()
        val before = balance(PREPAID).total
        app.await { text(root, R.id.balance_amount).contains(UiHelpers.formatPrice(before, true)) }
        // The stub books 250 against the balance in the same units as total, so the screen should
        // then show before minus 250; for example 1000 becomes 750.
        app.stub.charge(PREPAID, 250, "Telefonat")
        // The refresh callback is called directly instead of a swipe gesture, which goes through
        // the same reload.
        status.onRefresh()
        app.await { text(root, R.id.balance_amount).contains(UiHelpers.formatPrice(before - 250, true)) }
    }

    @Test
    fun aConsumptionTileOpensItsDetailDialog() {
        val tiles = openStatus(PREPAID, PREPAID_PASSWORD).requireView().findViewById<RecyclerView>(R.id.consumption_container)
        // The first row appears before its texts may be bound, so the tile count and then its
        // title are awaited.
        app.await { tiles.childCount > 0 }
        // Smart M (8 GB) and the 1 GB data pack, 640 MB of it used: 8,36 GB left.
        app.await { text(tiles.getChildAt(0), R.id.consumption_item_title) == "8,36 GB" }
        // The indicator icon, not the row itself, carries the click that opens the detail dialog.
        tiles.getChildAt(0).findViewById<View>(R.id.consumption_indicator_icon).performClick()
        app.await { dialogWith(R.id.dialog_consumption_detail_list) != null }
        val dialog = dialogWith(R.id.dialog_consumption_detail_list)!!.window!!.decorView
        app.await { texts(dialog).containsAll(listOf("9,00 GB", "Smart M", "8 GB", "Datenpaket 1 GB", "1 GB")) }
    }

    @Test
    fun aOneTapTopUpChargesTheStoredPaymentAndRaisesTheBalance() {
        val root = openStatus(PREPAID, PREPAID_PASSWORD).requireView()
        val before = balance(PREPAID).total
        // With a stored payment method, the amount tap opens a confirmation whose main button
        // carries the submit wording; its click books the top-up.
        tapFirstAmount(root)
        app.await { dialogWith(R.id.dialog_btn_main, word(R.string.dashboard_direct_charge_dialog_button_submit)) != null }
        dialogWith(R.id.dialog_btn_main)!!.findViewById<View>(R.id.dialog_btn_main).performClick()
        // The stub books 1000 for the first amount, so both the screen and the server total must
        // read before plus 1000.
        app.await { text(root, R.id.balance_amount).contains(UiHelpers.formatPrice(before + 1000, true)) }
        assertEquals(before + 1000, balance(PREPAID).total)
    }

    @Test
    fun withoutAPaymentMethodTheAmountLeadsToThePaymentSetup() {
        // The payment method is removed before login, so the app sees none and offers the payment
        // setup in place of the charge confirmation.
        app.stub.dropPayment(PREPAID)
        tapFirstAmount(openStatus(PREPAID, PREPAID_PASSWORD).requireView())
        app.await { dialogWith(R.id.dialog_btn_main, word(R.string.dashboard_topup_dialog_no_payment_button_submit)) != null }
        dialogWith(R.id.dialog_btn_main)!!.findViewById<View>(R.id.dialog_btn_main).performClick()
        open(ChoosePaymentFragment::class.java)
    }

    @Test
    fun aVoucherCodeFromTheDeepLinkRaisesTheBalance() {
        openStatus(PREPAID, PREPAID_PASSWORD)
        val before = balance(PREPAID).total
        // The stub credits 1500 for this code; the assertion polls the server total, since the
        // screen may update later.
        val voucher = voucherScreen()
        voucher.requireView().findViewById<TextView>(R.id.topup_code).text = "1234567890123456"
        voucher.requireView().findViewById<CustomProgressButton>(R.id.topup_submit_button).btn!!.performClick()
        app.await { balance(PREPAID).total == before + 1500 }
    }

    private fun voucherScreen(): TopupVoucherFragment {
        // The deep link is parsed and handled on the shell, which asks for the voucher screen as
        // an intent; open follows that intent.
        DeeplinkHandler.handleDeeplink(shell.get(), DeeplinkHandler.parseDeeplink("voucherTopup", null, null))
        return open(TopupVoucherFragment::class.java)
    }

    private fun submitVoucher(code: String): String {
        val voucher = voucherScreen()
        voucher.requireView().findViewById<TextView>(R.id.topup_code).text = code
        voucher.requireView().findViewById<CustomProgressButton>(R.id.topup_submit_button).btn!!.performClick()
        // The form field keeps its error TextView in a private field, which is read through
        // reflection; submission is asynchronous, so the test waits for non-empty text.
        val error = ReflectionHelpers.getField<TextView>(voucher.requireView().findViewById<CustomFormField>(R.id.form_field), "errorView")
        app.await { error.text.isNotEmpty() }
        return error.text.toString()
    }

    // The code's own message for each refusal
    @Test
    fun anUnknownVoucherCodeShowsTheCodesMessage() {
        openStatus(PREPAID, PREPAID_PASSWORD)
        // The expected message comes from the app's own error helper, with the field's key prefix
        // and the reason "invalid", so the test follows the app's wording.
        assertEquals(UiHelpers.getErrorMessage("view_code-topup_code_", "invalid", app.context, false), submitVoucher("0000111122223333"))
    }

    @Test
    fun anEmptyVoucherCodeShowsTheMissingCodeMessage() {
        openStatus(PREPAID, PREPAID_PASSWORD)
        // An empty code is refused with the "value_missing" reason for the same key prefix.
        assertEquals(UiHelpers.getErrorMessage("view_code-topup_code_", "value_missing", app.context, false), submitVoucher(""))
    }

    /** The Status tab's auto top-up button opens ChargeComfortFragment, until its settings show. */
    private fun openTheAutoTopUp(): ChargeComfortFragment {
        val root = openStatus(PREPAID, PREPAID_PASSWORD).requireView()
        // The button gets its listener only after the status data loads; a click made earlier
        // would do nothing.
        app.await { root.findViewById<View>(R.id.add_topup).hasOnClickListeners() }
        root.findViewById<View>(R.id.add_topup).performClick()
        val comfort = open(ChargeComfortFragment::class.java)
        // The settings count as shown once the monthly radio button is visible.
        app.await { comfort.requireView().findViewById<View>(R.id.autotopup_radio_monthly).isShown }
        return comfort
    }

    /** The auto top-up, where the monthly top-up is chosen. */
    private fun chooseAMonthlyAutoTopUp(): ChargeComfortFragment {
        val comfort = openTheAutoTopUp()
        comfort.requireView().findViewById<View>(R.id.autotopup_radio_monthly).performClick()
        return comfort
    }

    /** A threshold at the first step, where the bar starts, is saved as that step. */
    @Test
    fun theAutoTopUpKeepsAThresholdAtTheFirstStep() {
        // The threshold is 300 while the screen loads it and is changed to 1000 at the stub
        // afterwards. Saving must send the screen's 300: the loop starts at 1000, polls until the
        // server value differs from 1000, and then expects exactly 300.
        app.stub.customer(PREPAID) { it.getAsJsonObject("auto_topup").addProperty("threshold", 300) }
        val comfort = openTheAutoTopUp()
        app.stub.customer(PREPAID) { it.getAsJsonObject("auto_topup").addProperty("threshold", 1000) }
        var save: TextView? = null
        app.await { save = comfort.requireActivity().findViewById(R.id.action_save); save?.isShown == true }
        save!!.performClick()
        var saved: Int? = 1000
        app.await { saved = call<TopupStatusData>(api.getTopupStatus(PREPAID, null)).autoTopupThreshold; saved != 1000 }
        assertEquals(300, saved)
    }

    @Test
    fun theAutoTopUpActionSavesAMonthlyTopUp() {
        val comfort = chooseAMonthlyAutoTopUp()
        // The toolbar's save item.
        var save: TextView? = null
        // The save item is part of the activity's toolbar, not of the fragment's view, so it is
        // looked up through requireActivity.
        app.await { save = comfort.requireActivity().findViewById(R.id.action_save); save?.isShown == true }
        assertEquals(word(R.string.wording_global_save), save!!.text.toString())
        save!!.performClick()
        // Success is judged by the server: the stub's auto top-up status must change to
        // "timed_monthly".
        app.await { call<TopupStatusData>(api.getTopupStatus(PREPAID, null)).autoTopupStatus == "timed_monthly" }
    }

    @Test
    fun leavingTheAutoTopUpWithAChangeAsksAndSavesIt() {
        val comfort = chooseAMonthlyAutoTopUp()
        // Going back with an unsaved change asks first; awaitDialog closes any dialog standing
        // before that question.
        comfort.requireActivity().onBackPressedDispatcher.onBackPressed()
        // The discard question's second button saves.
        awaitDialog(R.id.dialog_btn_second, word(R.string.dialog_noContinueWithout)).findViewById<View>(R.id.dialog_btn_second).performClick()
        app.await { call<TopupStatusData>(api.getTopupStatus(PREPAID, null)).autoTopupStatus == "timed_monthly" }
    }

    @Test
    fun aPayPalTopUpFromTheConfirmationRaisesTheBalance() {
        // Without a stored payment the confirmation offers PayPal on its third button, which leads
        // to ChargePaypalFragment.
        app.stub.dropPayment(PREPAID)
        val root = openStatus(PREPAID, PREPAID_PASSWORD).requireView()
        val before = balance(PREPAID).total
        tapFirstAmount(root)
        app.await { dialogWith(R.id.dialog_btn_third) != null }
        dialogWith(R.id.dialog_btn_third)!!.findViewById<View>(R.id.dialog_btn_third).performClick()
        val paypal = open(ChargePaypalFragment::class.java)
        var token: String? = null
        // The fragment holds its token in a private field, set only after its own request returns,
        // so the field is polled.
        app.await { token = ReflectionHelpers.getField(paypal, "flexModeToken"); token != null }
        // The payment widget completes the payment and redirects to the app.
        (URL(app.stub.origin() + "__stub/flexmode/$token/complete").openConnection() as HttpURLConnection).run {
            // The POST with a JSON body plays the payment widget's completion at the stub; reading
            // responseCode sends the request, and 200 confirms that the stub accepted it.
            requestMethod = "POST"; doOutput = true; setRequestProperty("Content-Type", "application/json")
            outputStream.use { it.write("{\"holder\":\"PayPal\"}".toByteArray()) }
            assertEquals(200, responseCode)
        }
        // The redirect the widget would cause is fed to the fragment directly, and the fragment
        // then books the 1000 top-up.
        paypal.onRedirectUrl("elralia://flexmode")
        app.await { balance(PREPAID).total == before + 1000 }
    }

    @Test
    fun aProductBannerOpensItsTariff() {
        val root = openStatus(PREPAID, PREPAID_PASSWORD).requireView()
        val pager = root.findViewById<ViewPager>(R.id.banner_pager)
        // The pager needs pages, and its first attached child needs a listener, before a tap on it
        // can open the tariff details.
        app.await { pager.adapter!!.count > 0 && pager.getChildAt(0)?.hasOnClickListeners() == true }
        pager.getChildAt(0).performClick()
        open(TariffDetailFragment::class.java)
    }

    @Test
    fun aContractCustomerWhoAllowsMarketingGetsTheNbaOffer() {
        // login returns the shell's intent without building the shell, so marketing permissions
        // are set on the server before the Status tab loads its offer.
        val intent = login(CONTRACT, CONTRACT_PASSWORD)
        call<Any?>(api.setMarketingPermissions(CONTRACT, true, true))
        shell = Robolectric.buildActivity(BottomNavActivity::class.java, intent).setup()
        app.await {
            // Both the tile and its view model are private fields, read through reflection on
            // every poll until the offer has loaded.
            val tile = find(shell.get(), StatusFragment::class.java)?.let { ReflectionHelpers.getField<Any?>(it, "nbaTile") }
            tile != null && ReflectionHelpers.getField<app.nba.preview.NbaOfferState>(tile, "viewModel").isLoaded
        }
    }

    // An offer without an article to order is shown as SIM only
    @Test
    fun anNbaOfferWithoutAnArticleIsShownAsSimOnly() {
        val intent = login(CONTRACT, CONTRACT_PASSWORD)
        call<Any?>(api.setMarketingPermissions(CONTRACT, true, true))
        shell = Robolectric.buildActivity(BottomNavActivity::class.java, intent).setup()
        var offer: app.nba.preview.NbaOfferState? = null
        app.await {
            val tile = find(shell.get(), StatusFragment::class.java)?.let { ReflectionHelpers.getField<Any?>(it, "nbaTile") }
            offer = tile?.let { ReflectionHelpers.getField<app.nba.preview.NbaOfferState>(it, "viewModel") }
            offer?.isLoaded == true
        }
        val data = offer!!.nba!!
        // The loaded offer is changed in place to have no article and applied again, so the
        // hardware requirement is worked out anew from that data.
        ReflectionHelpers.setField(data, "orderableArticle", null)
        offer!!.applyNba(data)
        assertEquals(HardwareRequirementsEnum.SIM_ONLY, offer!!.hardwareRequirement)
    }

    @Test
    fun theRenewalBannerOpensTheTariffTab() {
        val root = openStatus(CONTRACT, CONTRACT_PASSWORD).requireView()
        val banner = root.findViewById<TextView>(R.id.status_top_title)
        app.await { banner.visibility == View.VISIBLE }
        // The title reacts to a touch rather than performClick: a single ACTION_UP at (1,1), with
        // equal down and event times, is dispatched to it.
        val now = SystemClock.uptimeMillis()
        banner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1f, 1f, 0))
        // The tap makes the app ask for a "changeTab" intent; follow hands it to the shell, and
        // the tariff tab must then be selected.
        follow { it.action == "changeTab" }
        app.await { shell.get().isTabSelected(R.id.navigationMenuTariff) }
    }

    @Test
    fun theFriendReferralLinkShowsTheBannerToAReferrer() {
        val status = openStatus(FRIEND, FRIEND_PASSWORD)
        // The tab change with its arguments reaches the shell only as a "changeTabArgs" intent,
        // which follow delivers.
        NavigationManager.changeTabWithArgs(shell.get(), 0, Bundle().apply { putInt("SUB_CONTENT", 93) })
        follow { it.action == "changeTabArgs" }
        val tile = ReflectionHelpers.getField<Any>(status, "kwkBannerTile")
        // showBanner is true only when both the visible and the eligible states hold, so this
        // waits for the view model to make the banner visible and for the referral status to
        // report eligibility.
        app.await { ReflectionHelpers.getField<viewmodel.KWKBannerViewModel>(tile, "viewModel").showBanner.value }
    }

    @Test
    fun theFriendReferralLinkTellsOtherCustomersTheirContractCannot() {
        openStatus(PREPAID, PREPAID_PASSWORD)
        NavigationManager.changeTabWithArgs(shell.get(), 0, Bundle().apply { putInt("SUB_CONTENT", 93) })
        follow { it.action == "changeTabArgs" }
        // A prepaid customer gets a dialog instead, recognised by its button's wording.
        app.await { dialogWith(R.id.dialog_btn_main, word(R.string.kwk_invalid_contract_button)) != null }
    }

    @Test
    fun anEsimReadyToPairShowsTheNotice() {
        openStatus(CONTRACT, CONTRACT_PASSWORD)
        // awaitDialog closes the dialogs queued ahead of the notice until the notice shows.
        awaitDialog(R.id.dialog_message_title, word(R.string.nps_info_headline))
    }

    @Test
    fun aLowBalanceShowsTheLowCreditOverlayOnceTheConsentsAreThrough() {
        // Charging 1000 before login leaves the balance low when the app first checks it.
        app.stub.charge(PREPAID, 1000, "Telefonate")
        openStatus(PREPAID, PREPAID_PASSWORD)
        leaveTheConsentQuestion()
        awaitDialog(R.id.dialog_headline, word(R.string.dialog_low_credit_headline))
        // The stub's cooldown (in days, as the app reads it) puts the next check a day ahead.
        val next = SecurePrefs.getLong(app.context, "LOW_BALANCE_CHECK_NEXT", 0L) - System.currentTimeMillis()
        // The next check should be one day ahead, which is 86,400,000 ms; the lower bound of
        // 86,000,000 leaves up to 400 seconds between storing the value and reading it here.
        assertTrue("next check in $next ms", next in 86_000_000L..86_400_000L)
    }

    @Test
    fun afterAnUpdateTheDisplayModePromptSetsTheChosenMode() {
        // Marking the package as updated just now makes the app treat this start as the first one
        // after an update.
        shadowOf(app.context.packageManager).getInternalMutablePackageInfo(app.context.packageName).lastUpdateTime = System.currentTimeMillis()
        openStatus(PREPAID, PREPAID_PASSWORD)
        leaveTheConsentQuestion()
        app.await { dialogWith(R.id.radio_light_button) != null }
        val prompt = dialogWith(R.id.radio_light_button)!!
        prompt.findViewById<View>(R.id.radio_light_button).performClick()
        prompt.findViewById<View>(R.id.btn_main).performClick()
        // Choosing light stores 1 and switches the process-wide night mode to MODE_NIGHT_NO.
        assertEquals(1, SecurePrefs.getInt(app.context, "DISPLAY_MODE", 0))
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
    }

    // The setting, as the profile's display-mode row (sub content 26) opens it
    @Test
    fun theDisplayModeSettingAppliesTheChosenMode() {
        openStatus(PREPAID, PREPAID_PASSWORD)
        val args = Bundle().apply { putString("BACK_TARGET", "ProfileFragment"); putInt("SUB_CONTENT", 26); putInt("actionBarButton", 1) }
        // The fragment is asked for the way the profile row asks for it; open then follows the
        // resulting intent into its modal.
        NavigationManager.openFragment(shell.get(), DisplayModeFragment::class.java, args, -1)
        open(DisplayModeFragment::class.java).requireView().findViewById<View>(R.id.display_mode_light).performClick()
        assertEquals(1, SecurePrefs.getInt(app.context, "DISPLAY_MODE", 0))
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
    }

    /** The night mode is the process's: the next tests start with the system's again. */
    @After
    fun followTheSystemAgain() = AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)

    /**
     * Stub accounts and their passwords; each test that logs in uses one of these pairs.
     */
    companion object {
        private const val PREPAID = "015112345601"
        private const val PREPAID_PASSWORD = "Prepaid#2024"
        private const val CONTRACT = "016098765402"
        private const val CONTRACT_PASSWORD = "Vertrag#2024"
        private const val FRIEND = "017055500003"
        private const val FRIEND_PASSWORD = "Freunde#2024"
    }
}
