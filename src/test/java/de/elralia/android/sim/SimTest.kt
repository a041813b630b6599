package de.elralia.android.sim

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.provider.Settings
import android.widget.TextView
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.google.gson.JsonObject
import de.elralia.android.R
import de.elralia.android.testing.AppRule
import de.elralia.android.testing.AppTestRunner
import de.elralia.android.testing.Screens
import de.elralia.android.ui.view.text.CustomProgressButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The SIM card's data on the Profile tab; from the Service tab: lock, unlock, a replacement SIM ordered and activated. */
@RunWith(AppTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class SimTest {
    @get:Rule
    val app = AppRule()
    private val screens = Screens(app)

    private fun openServiceTab() = screens.click(screens.wording(R.string.menu_navigation_service))

    /** Scrolls the Service tab to its entry and taps it. */
    private fun openEntry(id: Int) {
        screens.scrollTo(screens.wording(id))
        screens.click(screens.wording(id))
    }

    /** On a phone with animations off: the SIM row's loading spinner (Compose) stands still. */
    /** From the start to the replacement order's choice of card, its "Weiter >" in view. */
    private fun openTheReplacementOrder() {
        screens.start("015112345601", "Prepaid#2024")
        openServiceTab()
        openEntry(R.string.elralia_service_order_sim_replacement)
        screens.scrollTo("Weiter >")
    }

    private fun openProfileTab() {
        Settings.Global.putFloat(app.context.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
        screens.click(screens.wording(R.string.menu_navigation_account))
    }

    /** A tall screen holds the whole Profile tab: its rows move while the overview's loads come in. */
    @Test
    @Config(qualifiers = "w400dp-h4000dp")
    fun theClassicSimsDataShowOnTheProfileTabThePukOnATap() {
        screens.start("015112345601", "Prepaid#2024")
        openProfileTab()
        screens.awaitText("8949226000012345601")
        assertTrue(screens.shows(screens.wording(R.string.physical_sim)))
        assertFalse(screens.shows("12345678"))
        screens.click(screens.wording(R.string.show_password))
        screens.awaitText("12345678")
    }

    @Test
    @Config(qualifiers = "w400dp-h4000dp")
    fun theEsimsDataAndStateShowOnTheProfileTab() {
        screens.start("016098765402", "Vertrag#2024")
        openProfileTab()
        screens.awaitText(screens.wording(R.string.esimProfileReady))
        assertTrue(screens.shows(screens.wording(R.string.esim)))
        screens.click(" [...]")
        screens.awaitText("89049032000000000000000000012345")
        assertFalse(screens.shows("87654321"))
        screens.click(screens.wording(R.string.contentDescriptionEyeButton))
        screens.awaitText("87654321")
    }

    /** With a replacement SIM on its way, the SIM row notes that it waits for its activation. */
    @Test
    @Config(qualifiers = "w400dp-h4000dp")
    fun theSimRowNotesTheReplacementOnItsWay() {
        app.stub.customer("015112345601") { it.add("replacement_order", JsonObject().apply { addProperty("article_number", "SIM-TRIPLE"); addProperty("order_date", "2026-12-01"); addProperty("activated", false) }) }
        screens.start("015112345601", "Prepaid#2024")
        openProfileTab()
        screens.awaitText(screens.wording(R.string.Account_Sim_Activate_Ancle))
        assertTrue(screens.shows("8949226000012345601"))
    }

    @Test
    fun theSimIsLockedAndTheUnlockEntryDialsTheHotline() {
        screens.start("015112345601", "Prepaid#2024")
        openServiceTab()
        openEntry(R.string.elralia_service_lock_simcard)
        screens.awaitText("SIM-Karte sperren >")
        screens.click("SIM-Karte sperren >")
        // Back on the Service tab, which reloads the contract: the stub's SIM is locked now.
        screens.scrollTo(screens.wording(R.string.elralia_service_unlock_simcard))
        assertTrue(app.stub.customer("015112345601") { it.getAsJsonObject("sim").get("passivated").asBoolean })
        screens.click(screens.wording(R.string.elralia_service_unlock_simcard))
        screens.awaitText("SIM-Karte entsperren >")
        val dial = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + screens.wording(R.string.phone_number)))
        shadowOf(app.context.packageManager).addResolveInfoForIntent(dial, ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.android.dialer"; name = "Dialer" } })
        screens.click("SIM-Karte entsperren >")
        assertEquals(Uri.parse("tel:0800 1234567"), screens.follow().single().data)
    }

    @Test
    fun aReplacementSimIsOrderedWithTheAddressConfirmed() {
        // Classic SIM and eSIM are offered; the classic card is chosen, the balance shown.
        openTheReplacementOrder()
        screens.click("Weiter >")
        screens.awaitText("Lindenstraße 12")
        // The classic card (9,99 €, shipped free) on the confirm screen: its shipping fee and the total.
        val confirm = screens.shell.get()
        assertEquals("0,00 € / 9,99 €", confirm.findViewById<TextView>(R.id.shipping_fee_value).text.toString() + " / " + confirm.findViewById<TextView>(R.id.total_fee_value).text.toString())
        confirm.findViewById<CustomProgressButton>(R.id.btn_rep_sim_card_form_confirm).btn!!.performClick()
        screens.awaitText("Text: Information screen post")
        // Ordered as sent activated (the confirm screen's SIM state): the stub's SIM is the new card already.
        assertNotEquals("8949226000012345601", app.stub.customer("015112345601") { it.getAsJsonObject("sim").get("icc_id").asString })
    }

    /** A balance call that finds the session expired loads again once it is renewed, and the order shows. */
    @Test
    fun theReplacementOrderShowsOnceTheExpiredSessionIsRenewed() {
        screens.start("015112345601", "Prepaid#2024")
        openServiceTab()
        app.stub.expireTokens()
        openEntry(R.string.elralia_service_order_sim_replacement)
        screens.scrollTo("Weiter >")
    }

    /** A tap on the option already chosen (sent activated) leaves it chosen. */
    @Test
    fun tappingTheChosenOptionAgainKeepsIt() {
        openTheReplacementOrder()
        // The last chosen radio button: the classic card's options come after the card type's.
        screens.nodes().last { it.config.getOrNull(SemanticsProperties.Role) == Role.RadioButton && it.config.getOrNull(SemanticsProperties.Selected) == true }
            .config[SemanticsActions.OnClick].action!!.invoke()
        screens.click("Weiter >")
        screens.awaitText("Lindenstraße 12")
        assertEquals(screens.wording(R.string.confirm_sim_details_states_sim_activated), screens.shell.get().findViewById<TextView>(R.id.simStateValue).text.toString())
    }

    @Test
    fun theReplacementSimOnItsWayIsActivated() {
        app.stub.customer("015112345601") { it.add("replacement_order", JsonObject().apply { addProperty("article_number", "SIM-TRIPLE"); addProperty("order_date", "2026-12-01"); addProperty("activated", false) }) }
        screens.start("015112345601", "Prepaid#2024")
        openServiceTab()
        openEntry(R.string.elralia_service_activate_sim_replacement)
        screens.awaitText("SIM-Karte aktivieren >")
        screens.click("SIM-Karte aktivieren >")
        app.await { screens.follow(); !app.stub.customer("015112345601") { it.has("replacement_order") } }
        assertEquals("active", app.stub.customer("015112345601") { it.getAsJsonObject("sim").get("status").asString })
    }
}
