/*
 * Opens the friend-referral tab for one stub customer through the Screens helper and checks its
 * status, its share link and its history. openKwkTab logs in and taps the tab; openHistory then
 * scrolls to and taps the link that opens the history. The share test catches the chooser as the
 * first intent screens.follow() returns.
 */
package de.elralia.android.promo

import android.content.Intent
import com.google.gson.JsonArray
import de.elralia.android.R
import de.elralia.android.testing.AppRule
import de.elralia.android.testing.AppTestRunner
import de.elralia.android.testing.Screens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The friend-referral tab of the myfrd customer, its share link and its history. */
@RunWith(AppTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class KwkTest {
    @get:Rule
    val app = AppRule()
    private val screens = Screens(app)

    private fun openKwkTab() {
        screens.start("017055500003", "Freunde#2024")
        screens.click(screens.wording(R.string.kwk_title))
    }

    @Test
    fun theKwkTabShowsTheBookingsAndSharesTheReferralLink() {
        openKwkTab()
        screens.scrollTo("Empfehlung: Tom")
        assertTrue(screens.texts().toString(), screens.shows("Aktiv"))
        // The share button shows its wording in upper case, so the lookup uppercases it too.
        screens.click(screens.wording(R.string.accountScreen_KWKDescText).uppercase())
        var share: Intent? = null
        app.await { share = screens.follow().firstOrNull(); share != null }
        assertEquals(Intent.ACTION_CHOOSER, share!!.action)
        // The chooser wraps the send intent, whose text carries the link.
        val text = share!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        // Only the path and the campaign query are pinned; the part before them is not checked.
        assertTrue(text, text.endsWith("/web/referral/mira2024?c_id=app-share"))
    }

    private fun openHistory() {
        openKwkTab()
        val link = screens.wording(R.string.wording_kwk_my_benefit_text_new_logic_info_Alert_url_link)
        screens.scrollTo(link)
        // The link's text starts with the wording and may carry more, so the first text starting
        // with it is clicked.
        screens.click(screens.texts().first { it.startsWith(link) })
    }

    @Test
    fun theHistoryListsPastReferrals() {
        openHistory()
        // The history lists the expired referral too, which the status leaves out.
        screens.scrollTo("Empfehlung: Sara")
    }

    @Test
    fun aCustomerWithoutReferralsSeesTheEmptyHistory() {
        // The bookings are emptied at the stub before the app logs in and loads them, so the
        // history shows its empty-state text.
        app.stub.customer("017055500003") { it.getAsJsonObject("referral").add("bookings", JsonArray()) }
        openHistory()
        screens.scrollTo(screens.wording(R.string.referFriendsHistoryText))
    }
}
