/*
 * Drives the Profile tab end to end: each test opens the launcher, logs in, opens the shell and
 * taps through to a form, then types, saves and waits for the overview or the stub backend to show
 * the result. Robolectric records activity starts without performing them, so follow() drains the
 * started intents and turns them into a new intent for the shell or a freshly built ModalActivity,
 * keeping the shared shell and modal controllers current. form(), type(), save() and errorOf() act
 * on the modal when one is open, else on the shell. After a tap or save that may open or close a
 * modal, follow() has to run before those helpers.
 */
package de.elralia.android.profile

import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.webkit.WebView
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import de.elralia.android.R
import de.elralia.android.testing.AppRule
import de.elralia.android.testing.AppTestRunner
import de.elralia.android.testing.Screens
import de.elralia.android.ui.activities.BottomNavActivity
import de.elralia.android.ui.activities.MainElraliaActivity
import de.elralia.android.ui.activities.ModalActivity
import de.elralia.android.ui.fragment.profile.ProfileFragment
import de.elralia.android.ui.fragment.start.StartFragment
import de.elralia.android.ui.view.text.CustomFormField
import de.elralia.android.ui.view.text.CustomProgressButton
import de.elralia.android.ui.view.text.CustomCheckbox
import de.elralia.android.ui.view.text.CustomRadiobutton
import de.elralia.android.ui.view.text.CustomTextButton
import de.elralia.android.ui.fragment.profile.forms.*
import de.elralia.android.ui.fragment.service.forms.belatedmnp.BelatedMnpCheckFragment
import de.elralia.android.ui.fragment.service.forms.belatedmnp.BelatedMnpContentFragment
import de.elralia.android.model.singleton.UserDataManager
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.widget.CompoundButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

/**
 * The Profile tab: from the launcher, log in, tap the Profile tab, then each row
 * as a user does; the forms talk to the stub backend and the overview shows the change afterwards.
 */
@RunWith(AppTestRunner::class)
@Config(qualifiers = "w400dp-h4000dp")
class ProfileTest {
    @get:Rule
    val app = AppRule()

    /**
     * Set by openProfile, so every helper that reads it needs openProfile first; lateinit throws
     * otherwise.
     */
    private lateinit var shell: ActivityController<BottomNavActivity>
    /**
     * Non-null only while a ModalActivity is open: follow() builds it from the started intent and
     * tears it down once it is finishing.
     */
    private var modal: ActivityController<ModalActivity>? = null
    private val screens = Screens(app)

    /**
     * Advances the main looper by 100 ms of virtual time, so posted work and short delays finish;
     * taps, saves, follow() and overview() all end or begin with it.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /** The launcher (textbook), the login, the shell, the Profile tab; waits for the overview's data. */
    private fun openProfile(msisdn: String = PUC, password: String = PUC_PASSWORD): ProfileFragment {
        // A phone with animations off: the overview's loading spinners (Compose) stand still.
        Settings.Global.putFloat(app.context.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
        // The launcher is awaited until its start fragment is resumed, so its start-up has run
        // before the shell is built.
        val launcher = Robolectric.buildActivity(MainElraliaActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        app.await { (launcher.supportFragmentManager.findFragmentByTag("StartFragment") as StartFragment?)?.isResumed == true }
        // login() returns the intent that opens the shell; setup() takes the shell through create,
        // start and resume.
        shell = Robolectric.buildActivity(BottomNavActivity::class.java, app.login(msisdn, password)).setup()
        // The tab label is a composable, so its presence is checked on the semantics nodes and not
        // on views.
        app.await { screens.nodes().any { text(it) == screens.wording(R.string.menu_navigation_account) } }
        tap(screens.wording(R.string.menu_navigation_account))
        // The overview counts as loaded once the fragment is resumed and the customer's name from
        // NAME_OF shows; an msisdn missing from NAME_OF throws here.
        app.await { profile()?.isResumed == true && overview().any { it.contains(NAME_OF[msisdn]!!) } }
        // The prepaid customer is asked for the marketing consents first (a modal): skip them.
        if (msisdn == PUA) {
            // follow() runs inside the wait because the consent modal arrives as a started intent;
            // skip is tapped only once it is enabled.
            app.await { follow(); modal?.get()?.findViewById<View>(R.id.skip)?.isEnabled == true }
            modal!!.get().findViewById<View>(R.id.skip).performClick()
            // Waits until follow() has torn the finished modal down and the overview shows the
            // name again.
            app.await { follow(); modal == null && overview().any { it.contains(NAME_OF[msisdn]!!) } }
        }
        return profile()!!
    }

    /**
     * Searches the shell's whole fragment tree, because the profile fragment may sit in a child
     * manager; null before the tab is opened.
     */
    private fun profile() = fragments(shell.get().supportFragmentManager).filterIsInstance<ProfileFragment>().firstOrNull()

    /**
     * Depth first: each fragment followed by its children, recursively; an empty manager gives an
     * empty list.
     */
    private fun fragments(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }

    /** The form on top: the modal's fragment, or the shell's newest. */
    private inline fun <reified T : Fragment> form(): T {
        // follow() runs first so that a modal started by the last tap exists; the reified T lets
        // the check test the type at run time.
        app.await { follow(); fragments((modal?.get() ?: shell.get()).supportFragmentManager).any { it is T && it.isResumed } }
        return fragments((modal?.get() ?: shell.get()).supportFragmentManager).filterIsInstance<T>().first()
    }

    /** Hands the intents the app started to the shell or a modal, as Android would; returns the others. */
    private fun follow(): List<Intent> {
        // Intents for neither activity, such as share choosers, are collected and handed back to
        // the caller.
        val other = mutableListOf<Intent>()
        // The list is taken once, so a modal built during the shell's pass is not drained in this
        // call; its intents wait for the next one.
        for (from in listOfNotNull(shell.get(), modal?.get())) {
            while (true) {
                // nextStartedActivity removes the intent it returns, so the loop ends once the
                // queue is empty.
                val next = shadowOf(from).nextStartedActivity ?: break
                when (next.component?.className) {
                    // An intent for the shell goes to the running shell through newIntent instead
                    // of building a second shell.
                    BottomNavActivity::class.java.name -> shell.newIntent(next)
                    // The shell is paused before the modal is set up, as Android pauses the
                    // activity below; the modal field then points at the new controller.
                    ModalActivity::class.java.name -> { shell.pause(); modal = Robolectric.buildActivity(ModalActivity::class.java, next).setup() }
                    else -> other += next
                }
            }
        }
        // A finishing modal is taken through pause, stop and destroy, dropped, and the shell
        // resumed; the `modal == null` waits in the tests look for exactly this.
        if (modal?.get()?.isFinishing == true) { modal!!.pause().stop().destroy(); modal = null; shell.resume() }
        // Lets the work triggered by the delivered intents run before the caller checks.
        idle()
        return other
    }

    /** Waits until the modal has closed and the overview shows the text. */
    private fun awaitOverview(text: String) = app.await { follow(); modal == null && overview().any { text in it } }

    /**
     * A node's text is the join of its Text entries; a node without text gives an empty string,
     * which callers filter out or never match.
     */
    private fun text(n: SemanticsNode) = n.config.getOrNull(SemanticsProperties.Text)?.joinToString("") { it.text } ?: ""

    /**
     * Buttons and edit fields count too, as they extend TextView; blank texts are dropped.
     */
    private fun texts(root: View) = screens.views(root).filterIsInstance<TextView>().map { it.text.toString() }.filter { it.isNotBlank() }

    /** The texts on the overview (views and composables). */
    private fun overview(): List<String> {
        // Idles first, so a pending layout or recomposition is reflected in what is read.
        idle()
        // Empty before the profile fragment has a view, so waits on the overview simply go on.
        val view = profile()?.view ?: return emptyList()
        return texts(view) + screens.nodes().map(::text).filter { it.isNotBlank() }
    }

    /** Taps what shows the text on screen: a view (or its clickable parent), else a composable. */
    private fun tap(text: String) {
        // What is tapped may still be loading (the payment tile shows once the payment data is in).
        app.await { screens.roots().any { text in texts(it) } || screens.nodes().any { text(it) == text } }
        idle()
        // Of several views with the same text, the last one in the last root is tapped.
        val view = screens.roots().flatMap { screens.views(it) }.lastOrNull { it is TextView && it.text.toString() == text }
        if (view != null) {
            var v: View? = view
            // Climbs to the nearest ancestor with a click listener, because a row may listen on
            // its container and not on its label; with none, the label itself gets the click.
            while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
            (v ?: view).performClick()
        } else {
            // Fails with all visible texts when neither a view nor a node has the text, so a
            // failed tap shows what was on screen.
            var n: SemanticsNode? = screens.nodes().lastOrNull { text(it) == text } ?: error("no \"$text\" in ${screens.roots().flatMap { texts(it) }}")
            // Climbs the semantics tree to the nearest node with an OnClick action; the !! below
            // fails if no ancestor has one.
            while (n != null && n.config.getOrNull(SemanticsActions.OnClick) == null) n = n.parent
            n!!.config[SemanticsActions.OnClick].action!!.invoke()
        }
        idle()
    }

    /**
     * The id must belong to the top activity's views; otherwise findViewById gives null and the
     * call throws.
     */
    private fun type(id: Int, text: String) = (modal ?: shell).get().findViewById<EditText>(id).setText(text)

    /**
     * Clicks the options menu item of the top activity, as a toolbar save would, then idles.
     */
    private fun save(id: Int) { shadowOf((modal ?: shell).get()).clickMenuItem(id); idle() }

    /** The error line under a form field (its own TextView beside the input). */
    private fun stub(path: String) = java.net.URL(app.stub.origin() + path.removePrefix("/")).readText()

    /**
     * Reads the one non-EditText TextView among the field's direct children; single() fails unless
     * there is exactly one. An empty string means no error is shown yet.
     */
    private fun errorOf(id: Int): String = (modal ?: shell).get().findViewById<CustomFormField>(id).let { field ->
        (0 until field.childCount).map(field::getChildAt).filterIsInstance<TextView>().single { it !is EditText }.text.toString()
    }


    @Test
    fun theOverviewShowsTheCustomersData() {
        openProfile()
        val texts = overview()
        for (shown in listOf("Jonas Becker", "Gold Stufe", "Am Markt 5a", "50667 Köln", "jonas.becker@example.org", "Version 3.8.1 (3080100)")) {
            // Each expected text is also the assertion message, so a failure names the missing
            // one.
            assertTrue(shown, shown in texts)
        }
    }

    @Test
    fun theAddressIsChanged() {
        openProfile()
        tap(screens.wording(R.string.Label_User_Data_billing_address_tile))
        form<ChangeAddressFragment>()
        // Only the street is changed; the awaited overview line combines the new street with the
        // house number already on file.
        type(R.id.change_address_input_street, "Domplatz")
        save(R.id.menu_item_save)
        awaitOverview("Domplatz 5a")
    }

    @Test
    fun aWrongPostcodeShowsTheServersFieldError() {
        openProfile()
        tap(screens.wording(R.string.Label_User_Data_billing_address_tile))
        form<ChangeAddressFragment>()
        type(R.id.change_address_input_postal_code, "123")
        save(R.id.menu_item_save)
        // The error appears only after the stub answers, hence the wait with follow() instead of a
        // direct assertion.
        app.await { follow(); errorOf(R.id.change_address_field_postal_code) != "" }
        assertEquals("Die Eingabe ist ungültig.", errorOf(R.id.change_address_field_postal_code))
    }

    @Test
    fun thePasswordIsChanged() {
        openProfile()
        tap(screens.wording(R.string.profile_contract_details))
        form<ChangePasswordFragment>()
        type(R.id.old, PUC_PASSWORD)
        type(R.id.new_psw, "Neues#Passwort7")
        type(R.id.confirm, "Neues#Passwort7")
        save(R.id.menu_save)
        app.await { follow(); modal == null }
        // The change is proven by a fresh login with the new password against the stub.
        app.login(PUC, "Neues#Passwort7")
    }

    @Test
    fun aWrongOldPasswordShowsTheServersErrorAndAMismatchTheCodes() {
        openProfile()
        tap(screens.wording(R.string.profile_contract_details))
        form<ChangePasswordFragment>()
        type(R.id.old, "Falsch#2024")
        type(R.id.new_psw, "Neues#Passwort7")
        type(R.id.confirm, "Neues#Passwort8")
        save(R.id.menu_save)
        // Asserted without waiting: the mismatch is found on the device before any request is
        // sent.
        assertEquals("Die Passwörter stimmen nicht überein.", errorOf(R.id.confirm_field))
        type(R.id.confirm, "Neues#Passwort7")
        save(R.id.menu_save)
        // With matching new passwords the request goes out, and the wrong old password comes back
        // as the server's field error.
        app.await { follow(); errorOf(R.id.old_field) != "" }
        assertEquals("Die Eingabe ist ungültig.", errorOf(R.id.old_field))
    }

    @Test
    fun emptyPasswordFieldsAreRefusedOnceTheRulesHaveLoaded() {
        openProfile()
        tap(screens.wording(R.string.profile_contract_details))
        val form = form<ChangePasswordFragment>()
        // passwordPattern is read by reflection; the save is tried only once it is set, as the
        // test relies on the loaded rules.
        app.await { ReflectionHelpers.getField<Any?>(form, "passwordPattern") != null }
        save(R.id.menu_save)
        assertEquals("Bitte fülle dieses Feld aus.", errorOf(R.id.old_field))
    }

    @Test
    fun theBillDeliveryIsChanged() {
        openProfile()
        tap(screens.wording(R.string.profile_deletion_header))
        form<ChangeBillingFragment>()
        // Waits for the stored setting to show, so the loaded value is in before the choice is
        // made.
        app.await { (modal ?: shell).get().findViewById<CustomRadiobutton>(R.id.radioButtonMail2).isChecked }
        (modal ?: shell).get().findViewById<CustomRadiobutton>(R.id.radioButtonMail).isChecked = true
        save(R.id.action_save)
        // The overview reloads the customer when the form has closed; the form shows what it holds.
        app.await { follow(); modal == null && UserDataManager.getInstance().customer?.billingDelivery == "mail" }
        tap(screens.wording(R.string.profile_deletion_header))
        // Reopening the form checks that it shows the saved choice.
        app.await { form<ChangeBillingFragment>().requireView().findViewById<CustomRadiobutton>(R.id.radioButtonMail).isChecked }
    }

    @Test
    fun theItemisedBillSettingIsChanged() {
        openProfile()
        tap(screens.wording(R.string.ab_signed))
        form<ReportsFragment>()
        // Same order as the billing test: the stored setting first, then the change.
        app.await { (modal ?: shell).get().findViewById<CustomRadiobutton>(R.id.EVNfullButton).isChecked }
        (modal ?: shell).get().findViewById<CustomRadiobutton>(R.id.EVNshortButton).isChecked = true
        save(R.id.menu_save)
        app.await { follow(); modal == null }
        tap(screens.wording(R.string.ab_signed))
        form<ReportsFragment>()
        app.await { (modal ?: shell).get().findViewById<CustomRadiobutton>(R.id.EVNshortButton).isChecked }
    }

    /** The anonymous-calls form from the Profile tab, once it shows the stored setting (blocked). */
    private fun openTheAnonymousCallsForm() {
        openProfile()
        tap(screens.wording(R.string.profile_credentials))
        form<ACRFragment>()
        // The blocked switch being checked means the form has applied the stored setting.
        app.await { (modal ?: shell).get().findViewById<CompoundButton>(R.id.block).isChecked }
    }

    @Test
    fun anonymousCallsAreLetThroughAgain() {
        openTheAnonymousCallsForm()
        (modal ?: shell).get().findViewById<CompoundButton>(R.id.put_through).isChecked = true
        save(R.id.menu_custom)
        app.await { follow(); modal == null }
        tap(screens.wording(R.string.profile_credentials))
        form<ACRFragment>()
        app.await { (modal ?: shell).get().findViewById<CompoundButton>(R.id.put_through).isChecked }
    }

    @Test
    fun anonymousCallsAreLetThroughAfterTheSessionExpired() {
        openTheAnonymousCallsForm()
        // Expires the stub's tokens after the form has loaded, so the save meets an expired
        // session.
        app.stub.expireTokens()
        (modal ?: shell).get().findViewById<CompoundButton>(R.id.put_through).isChecked = true
        save(R.id.menu_custom)
        app.await { follow(); modal == null }
        // The result is read from the stub's customer JSON, not from the screen; false means
        // anonymous calls are no longer rejected.
        assertFalse(app.stub.customer(PUC) { it.getAsJsonObject("service_options")["anonymous_call_rejection"].asBoolean })
    }

    @Test
    fun anInvalidIbanIsRefusedOnTheIbanField() {
        openProfile()
        tap(screens.wording(R.string.Label_User_Data_payment_summary))
        // The payment tile opens a notice first; its carry-on button leads to the form.
        app.await { screens.roots().any { screens.wording(R.string.wording_btn_carry_on) in texts(it) } }
        tap(screens.wording(R.string.wording_btn_carry_on))
        form<ChangePaymentFragmentSepa>()
        type(R.id.directDebitSepaIban, "DE00 1234")
        (modal ?: shell).get().findViewById<CustomCheckbox>(R.id.directDebitSepaCheckbox).performClick()
        save(R.id.menu_save_form)
        // Ticking the checkbox too leaves the IBAN as the field whose error is checked.
        app.await { follow(); errorOf(R.id.directDebitSepaIbanField) != "" }
        assertEquals("Die Eingabe ist ungültig.", errorOf(R.id.directDebitSepaIbanField))
    }

    @Test
    fun theCustomerLevelLeadsToTheLoyaltyDetails() {
        openProfile()
        // Index 1 of the header's clickables is the customer level.
        clickables()[1].invoke()
        app.await { screens.roots().any { screens.wording(R.string.profile_customer_status_info_dialog_details_button) in texts(it) } }
        tap(screens.wording(R.string.profile_customer_status_info_dialog_details_button))
        form<LoyaltyDetailsFragment>()
    }

    @Test
    fun theEmailConfirmationIsSentAgain() {
        openProfile()
        // single() fails if the overview shows more than one CustomProgressButton; the click goes
        // to its inner btn.
        screens.views(profile()!!.requireView()).filterIsInstance<CustomProgressButton>().single().btn!!.performClick()
        app.await { screens.roots().any { screens.wording(R.string.email_confirmation_message) in texts(it) } }
        // The stub's outbox for this customer, read over HTTP, must name the customer's e-mail
        // address.
        assertTrue("jonas.becker@example.org" in stub("__stub/outbox?msisdn=$PUC"))
    }

    @Test
    fun aPrepaidCustomerChoosesSepaAndSavesANewIban() {
        // openProfile skips this customer's consent modal before the payment is chosen.
        openProfile(PUA, PUA_PASSWORD)
        choosePayment()
        // choosePayment leaves the chooser in the modal, hence modal!!.
        modal!!.get().findViewById<View>(R.id.choosePaymentSepa).performClick()
        form<ChangePaymentFragmentSepa>()
        type(R.id.directDebitSepaIban, "DE02 1203 0000 0000 2020 51")
        (modal ?: shell).get().findViewById<CustomCheckbox>(R.id.directDebitSepaCheckbox).performClick()
        save(R.id.menu_save_form)
        // The IBAN's 22 characters without spaces show masked: the first 4 and the last 4 are
        // kept, the 14 in between become stars.
        awaitOverview("DE02**************2051")
    }

    @Test
    fun aPrepaidCustomerSavesACreditCardThroughThePaymentWidget() {
        openProfile(PUA, PUA_PASSWORD)
        choosePayment()
        modal!!.get().findViewById<View>(R.id.choosePaymentCreditCard).performClick()
        val credit = form<ChangePaymentFragmentCredit>()
        var token: String? = null
        // flexModeToken is read by reflection and stays null until the form has it; the stub's
        // completion path is keyed by it.
        app.await { token = ReflectionHelpers.getField(credit, "flexModeToken"); token != null }
        // The payment widget (the stub's page) takes the card, then sends the web view back to the app.
        (java.net.URL(app.stub.origin() + "__stub/flexmode/$token/complete").openConnection() as java.net.HttpURLConnection).run {
            requestMethod = "POST"; doOutput = true; setRequestProperty("Content-Type", "application/json")
            outputStream.use { it.write("""{"holder":"Lena Vogt","number":"4111 1111 1111 1234","month":"12","year":"2029"}""".toByteArray()) }
            // 200 means the stub accepted the card for this token.
            assertEquals(200, responseCode)
        }
        val web = credit.requireView().findViewById<WebView>(R.id.webView)
        // The shadow WebView loads nothing, so the app's return URL is handed straight to its
        // WebViewClient, which the form takes as the end of the payment.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "elralia://flexmode")
        // Only the last four digits of the card sent are awaited on the overview.
        awaitOverview("1234")
    }

    @Test
    fun anAvatarIsChosen() {
        openProfile()
        clickables()[0].invoke()
        form<AvatarFragment>()
        // A lambda, so each call finds the avatar views afresh while the grid loads.
        val avatars = { screens.views((modal ?: shell).get().window.decorView).filter { it.id == R.id.ivAvatar } }
        // More than one view is needed so that index 1 exists.
        app.await { avatars().size > 1 }
        avatars()[1].performClick()
        save(R.id.action_submit)
        // The chosen avatar's id is checked in the app's customer and then at the stub, so the
        // save reached the server and the customer was reloaded.
        app.await { follow(); modal == null && UserDataManager.getInstance().customer?.avatarId == "a2" }
        assertEquals("a2", app.stub.customer(PUC) { it.getAsJsonObject("customer")["avatar_id"].asString })
    }

    @Test
    fun theCustomersAvatarShowsOnceDownloaded() {
        val profile = openProfile(PUA, PUA_PASSWORD)
        val description = app.context.getString(R.string.avatar_image_desc)
        // Idles inside the wait so the download's callbacks run; the view counts once it carries
        // the avatar description.
        app.await { idle(); screens.views(profile.requireView()).any { it is de.hdodenhof.circleimageview.CircleImageView && it.contentDescription == description } }
    }

    @Test
    fun aMarketingConsentIsGivenForEmail() {
        openProfile()
        tap(screens.wording(R.string.change_password_header))
        form<GDPRConsentFragment>()
        val boxes = { screens.views((modal ?: shell).get().window.decorView).filterIsInstance<CustomCheckbox>() }
        val email = { boxes().single { "E-Mail" in texts(it) } }
        // runCatching turns the box not being there yet into a false result instead of a failure.
        app.await { runCatching { email() }.isSuccess }
        assertFalse(email().isChecked())
        // tap() climbs from the label to the checkbox's click listener.
        tap("E-Mail")
        save(R.id.home_save)
        app.await { follow(); modal == null }
        tap(screens.wording(R.string.change_password_header))
        form<GDPRConsentFragment>()
        app.await { runCatching { email().isChecked() }.getOrDefault(false) }
        // The consents the customer left as they were stay given: the data use (its box) and the privacy notice.
        assertTrue(boxes().single { texts(it).any { "Nutzungsdaten" in it } }.isChecked())
        // PRI must still be active at the stub after saving only the e-mail consent.
        assertTrue(app.stub.customer(PUC) { it.getAsJsonObject("gdpr").getAsJsonObject("PRI")["active"].asBoolean })
    }

    @Test
    fun theDataExportIsSharedAsCsv() {
        openProfile()
        tap(screens.wording(R.string.profile_logout))
        val export = form<ProfileExportFragment>()
        app.await { "Jonas" in texts(export.requireView()) }
        // A phone with an app that takes CSV files.
        shadowOf(app.context.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SEND).setType("text/csv"), ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "mail.app"; name = "mail.app.Share" }
        })
        // The footnote link's text ends in " >", so the tap target is the wording plus that
        // suffix.
        tap(screens.wording(R.string.TITLE_PROFILE_DOWNLOAD_FOOTNOTEITEM_TEXT) + " >")
        // The password dialog is the newest window root.
        val dialog = screens.roots().last()
        dialog.findViewById<EditText>(R.id.dialog_input).setText(PUC_PASSWORD)
        dialog.findViewById<View>(R.id.dialog_btn_second).performClick()
        var shared: Intent? = null
        // The share intent targets neither the shell nor a modal, so follow() hands it back.
        app.await { shared = follow().firstOrNull(); shared != null }
        // The started intent wraps the send intent in EXTRA_INTENT, and the CSV is read back
        // through the send intent's stream Uri.
        val send = shared!!.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val csv = app.context.contentResolver.openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM, android.net.Uri::class.java)!!)!!.reader().readText()
        assertTrue(csv, "Jonas" in csv && "Am Markt" in csv)
    }

    /** The Profile tab offers no e-mail change of its own; the porting form's link does (Service tab). */
    @Test
    fun anEmailChangedInThePortingFormShowsOnTheOverview() {
        openProfile()
        // The e-mail link sits on the porting form's second page, so the check page has to pass
        // first.
        tap(screens.wording(R.string.menu_navigation_service))
        app.await { screens.roots().any { screens.wording(R.string.elralia_service_midnp_subheadline_buy) in texts(it) } }
        tap(screens.wording(R.string.elralia_service_midnp_subheadline_buy))
        val check = form<BelatedMnpCheckFragment>().requireView()
        // Waits until the provider list has more than one entry, so selection 1 exists.
        app.await { (check.findViewById<Spinner>(R.id.provider).adapter?.count ?: 0) > 1 }
        check.findViewById<EditText>(R.id.msisdn_input).setText("01701234567")
        check.findViewById<Spinner>(R.id.provider).setSelection(1)
        check.findViewById<CustomProgressButton>(R.id.button_next).btn!!.performClick()
        val link = form<BelatedMnpContentFragment>().requireView().findViewById<TextView>(R.id.frg_service_mnp_belated_contract_field_email_update)
        (link.text as Spanned).getSpans(0, link.text.length, ClickableSpan::class.java).single().onClick(link)
        // The e-mail dialog opened by the link's span is the newest root.
        val dialog = screens.roots().last()
        dialog.findViewById<EditText>(R.id.dialog_customer_info_email).setText("jonas.neu@example.org")
        dialog.findViewById<View>(R.id.dialog_message_button).performClick()
        // The dialog hides once the change is accepted.
        app.await { !dialog.isShown }
        tap(screens.wording(R.string.menu_navigation_account))
        // An exact match, so a line that only contains the address does not count.
        app.await { overview().any { it == "jonas.neu@example.org" } }
    }

    /** The payment tile's button, the change notice's "carry on": the prepaid customer chooses the method. */
    private fun choosePayment() {
        tap(screens.wording(R.string.Label_User_Data_payment_summary))
        app.await { screens.roots().any { screens.wording(R.string.wording_btn_carry_on) in texts(it) } }
        tap(screens.wording(R.string.wording_btn_carry_on))
        form<ChoosePaymentFragment>()
    }

    /** The header's taps (Compose): the avatar, then the customer level. */
    private fun clickables() = screens.nodes().filter { it.config.getOrNull(SemanticsActions.OnClick) != null && it.boundsInRoot.top < 1000 }
        .map { it.config[SemanticsActions.OnClick].action!! }

    /**
     * Two stub customers: PUC is the default and PUA gets the consent modal; NAME_OF gives the
     * name openProfile waits for.
     */
    companion object {
        const val PUC = "016098765402"
        const val PUC_PASSWORD = "Vertrag#2024"
        const val PUA = "015112345601"
        const val PUA_PASSWORD = "Prepaid#2024"
        val NAME_OF = mapOf(PUC to "Jonas Becker", PUA to "Lena Vogt")
    }
}
