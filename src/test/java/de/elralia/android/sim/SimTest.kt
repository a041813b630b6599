package de.elralia.android.sim

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import de.elralia.android.R
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.testing.AppRule
import de.elralia.android.testing.AppTestRunner
import de.elralia.android.testing.Screens
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** J66-J69: the SIM card from the Service tab. */
@RunWith(AppTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class SimTest {
    @get:Rule
    val app = AppRule()
    private val screens = Screens(app)

    private fun wording(id: Int) = WordingManager.getInstance().lookup(app.context.getString(id))

    private fun openServiceTab() = screens.click(wording(R.string.menu_navigation_service))

    @Test
    fun theSimIsLockedAndTheUnlockEntryDialsTheHotline() {
        screens.start("015112345601", "Prepaid#2024")
        openServiceTab()
        screens.scrollTo(wording(R.string.elralia_service_lock_simcard))
        screens.click(wording(R.string.elralia_service_lock_simcard))
        screens.awaitText("SIM-Karte sperren >")
        screens.click("SIM-Karte sperren >")
        // Back on the Service tab, which reloads the contract: the stub's SIM is locked now.
        screens.scrollTo(wording(R.string.elralia_service_unlock_simcard))
        screens.click(wording(R.string.elralia_service_unlock_simcard))
        screens.awaitText("SIM-Karte entsperren >")
        val dial = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + wording(R.string.phone_number)))
        shadowOf(app.context.packageManager).addResolveInfoForIntent(dial, ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.android.dialer"; name = "Dialer" } })
        screens.click("SIM-Karte entsperren >")
        assertEquals(Uri.parse("tel:0800 1234567"), screens.follow().single().data)
    }
}
