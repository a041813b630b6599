package de.elralia.android.promo

import android.webkit.WebView
import de.elralia.android.R
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.testing.AppRule
import de.elralia.android.testing.AppTestRunner
import de.elralia.android.testing.Screens
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** J44: a promotion's page, opened from the Tariff tab's promotions, and its booking. */
@RunWith(AppTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class PromoTest {
    @get:Rule
    val app = AppRule()
    private val screens = Screens(app)

    private fun wording(id: Int) = WordingManager.getInstance().lookup(app.context.getString(id))

    @Test
    fun aPromotionIsBookedFromItsPage() {
        screens.start("015112345601", "Prepaid#2024")
        screens.click(wording(R.string.menu_navigation_tariff))
        screens.scrollTo("Smart L mit 5 € Startbonus")
        // The promotion's own row: the tariff and option rows above it have a "Details >" button too.
        var row: android.view.View = screens.roots().flatMap { all(it) }.first { it is android.widget.TextView && it.text.toString() == "Smart L mit 5 € Startbonus" }
        while (row.parent !is androidx.recyclerview.widget.RecyclerView) row = row.parent as android.view.View
        all(row).first { it is android.widget.TextView && it.text.toString() == "Details >" }.performClick()
        lateinit var page: WebView
        app.await {
            screens.follow()
            val webViews = screens.modals.flatMap { m -> all(m.get().window.decorView) }.filterIsInstance<WebView>()
            webViews.firstOrNull { shadowOf(it).lastLoadedUrl.orEmpty().endsWith("/web/promotions/promo-smart-l-boost") }?.also { page = it } != null
        }
        // The page's button, as the stub serves it: Android.cta(...) through the app's JS bridge.
        val bridge = shadowOf(page).getJavascriptInterface("Android")
        bridge.javaClass.getMethod("cta", String::class.java).invoke(bridge, """{"type": "ctaMyPromoDetails", "data": {"primaryButtonType": "redeem"}}""")
        app.await { screens.follow(); screens.modals.last().get().isFinishing }
        assertTrue(app.stub.customer("015112345601") { rec -> rec.getAsJsonArray("promotions").any { it.asJsonObject.get("id").asString == "promo-smart-l-boost" } })
    }

    private fun all(v: android.view.View): List<android.view.View> =
        listOf(v) + ((v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())
}
