package de.elralia.android.promo

import android.app.Activity
import android.graphics.Rect
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import de.elralia.android.R
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.testing.AppRule
import de.elralia.android.testing.AppTestRunner
import de.elralia.android.testing.Screens
import de.elralia.android.ui.view.text.CustomCheckbox
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * A promotion's page, opened from the Tariff tab's promotions, and its booking; the ad consent a
 * promotion asks for before its page; the scratch-card lottery from its Status tab banner.
 */
@RunWith(AppTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class PromoTest {
    @get:Rule
    val app = AppRule()
    private val screens = Screens(app)

    @Test
    fun aPromotionIsBookedFromItsPage() {
        screens.start("015112345601", "Prepaid#2024")
        screens.click(screens.wording(R.string.menu_navigation_tariff))
        openDetails("Smart L mit 5 € Startbonus")
        lateinit var page: WebView
        app.await {
            screens.follow()
            val webViews = screens.modals.flatMap { m -> screens.views(m.get().window.decorView) }.filterIsInstance<WebView>()
            webViews.firstOrNull { shadowOf(it).lastLoadedUrl.orEmpty().endsWith("/web/promotions/promo-smart-l-boost") }?.also { page = it } != null
        }
        // The page's button, as the stub serves it: Android.cta(...) through the app's JS bridge.
        val bridge = shadowOf(page).getJavascriptInterface("Android")
        bridge.javaClass.getMethod("cta", String::class.java).invoke(bridge, """{"type": "ctaMyPromoDetails", "data": {"primaryButtonType": "redeem"}}""")
        app.await { screens.follow(); screens.modals.last().get().isFinishing }
        assertTrue(app.stub.customer("015112345601") { rec -> rec.getAsJsonArray("promotions").any { it.asJsonObject.get("id").asString == "promo-smart-l-boost" } })
    }

    @Test
    fun theAdConsentAPromotionAsksForUnlocksItsPage() {
        // The contract customer has declined ads (BEW) and allowed data use (DAT): only the ad box shows.
        screens.start("016098765402", "Vertrag#2024")
        screens.click(screens.wording(R.string.menu_navigation_tariff))
        openDetails("Datenpaket 5 GB: erster Monat gratis")
        val button = "${screens.wording(R.string.LR2G_JX)} >"
        val adConsent = consentBox()
        val bewActive = { app.stub.customer("016098765402") { it.getAsJsonObject("gdpr").getAsJsonObject("BEW").get("active").asBoolean } }
        // Unticked, the button asks again: the required box shows the error and nothing is stored or opened.
        screens.click(button)
        assertTrue(screens.shows(screens.wording(R.string.errors_EU_195)))
        assertFalse(bewActive())
        adConsent.performClick()
        screens.click(button)
        app.await { screens.follow(); bewActive() && screens.modals.any { m -> screens.views(m.get().window.decorView).filterIsInstance<WebView>().any { shadowOf(it).lastLoadedUrl.orEmpty().endsWith("/web/promotions/promo-data-half") } } }
    }

    /** From the start to the scratch game, the lot drawn and the data use allowed. */
    private fun openTheScratchGame(): Activity {
        // The customer allows ads and has declined data use before, so no consent question comes after login.
        app.stub.customer("015112345601") { it.getAsJsonObject("gdpr").getAsJsonObject("DAT").addProperty("decided", true) }
        val shell = screens.start("015112345601", "Prepaid#2024")
        // The lottery's banner is the Status tab's third: a swipe to it, a tap.
        val pager = shell.findViewById<ViewPager>(R.id.banner_pager)
        app.await { screens.follow(); (pager.adapter?.count ?: 0) >= 3 && pager.width > 0 }
        pager.setCurrentItem(2, false)
        val page = { screens.views(pager).firstOrNull { it !== pager && it.left == pager.scrollX && it.hasOnClickListeners() } }
        app.await { screens.follow(); page() != null }
        page()!!.performClick()
        // The draw's answer brings the intro text and lets the button open the consents.
        screens.awaitText(screens.wording(R.string.wording_sub_promo_campaign_intro_text))
        screens.click("Rubbeln >")
        // The data-use box shows, required here.
        val button = "${screens.wording(R.string.LR2G_JX)} >"
        consentBox().performClick()
        screens.click(button)
        lateinit var game: Activity
        app.await { screens.follow(); screens.modals.map { it.get() }.firstOrNull { it.findViewById<View>(R.id.scratch_view3)?.isShown == true }?.also { game = it } != null }
        assertTrue(app.stub.customer("015112345601") { it.getAsJsonObject("gdpr").getAsJsonObject("DAT").get("active").asBoolean })
        return game
    }

    @Test
    fun theScratchCardLotteryIsDrawnScratchedAndItsPrizeRedeemed() {
        val game = openTheScratchGame()
        for (card in listOf(R.id.scratch_view1, R.id.scratch_view2, R.id.scratch_view3)) scratch(game, game.findViewById(card))
        // Three revealed cards submit the lot; the result follows.
        screens.awaitText(screens.wording(R.string.lotto_reveal_button_win))
        screens.click(screens.wording(R.string.lotto_reveal_button_win))
        assertTrue(game.isFinishing)
        assertTrue(app.stub.customer("015112345601") { it.getAsJsonObject("lottery").getAsJsonObject("lot").get("submitted").asBoolean })
    }

    /** A redemption the server refuses (the prize was redeemed already) is reported. */
    @Test
    fun aRefusedRedemptionIsReported() {
        val game = openTheScratchGame()
        app.stub.customer("015112345601") { it.getAsJsonObject("lottery").getAsJsonObject("lot").addProperty("submitted", true) }
        for (card in listOf(R.id.scratch_view1, R.id.scratch_view2, R.id.scratch_view3)) scratch(game, game.findViewById(card))
        screens.awaitText(WordingManager.getInstance().lookup("err_01-02-0001-0000-0001"))
    }

    /** The promotion's own row: the tariff and option rows above it have a "Details >" button too. */
    private fun openDetails(headline: String) {
        screens.scrollTo(headline)
        var row: View = screens.roots().flatMap { screens.views(it) }.first { it is TextView && it.text.toString() == headline }
        while (row.parent !is RecyclerView) row = row.parent as View
        screens.views(row).first { it is TextView && it.text.toString() == "Details >" }.performClick()
    }

    /** The one consent box left once the consents are in: a consent the customer holds hides its box. */
    private fun consentBox(): CustomCheckbox {
        val shown = { screens.roots().flatMap { screens.views(it) }.filterIsInstance<CustomCheckbox>() }
        app.await { screens.follow(); shown().size == 1 }
        return shown().single()
    }

    /** A finger's stroke over the card, row by row; the screen's root hands the touches to the cards. */
    private fun scratch(activity: Activity, card: View) {
        val at = Rect().also { card.getGlobalVisibleRect(it) }
        val points = listOf(0.15f, 0.5f, 0.85f).flatMap { y -> listOf(0.1f, 0.9f).map { x -> at.left + x * at.width() to at.top + y * at.height() } }
        val time = SystemClock.uptimeMillis()
        points.forEachIndexed { i, (x, y) ->
            val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; points.lastIndex -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(time, time + 20L * i, action, x, y, 0))
        }
        screens.idle()
    }
}
