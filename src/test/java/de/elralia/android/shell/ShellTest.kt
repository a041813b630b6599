/*
 * Robolectric tests of the logged-in shell, BottomNavActivity: tabs that each keep their own
 * fragment stack, recreation, start-up data loading, scope-dependent tabs, the loading spinner,
 * the mailbox badge, porting notices, the notification-permission prompt and the offline banner.
 * Each test logs in a seeded stub customer through AppRule and drives the UI through the Compose
 * helpers in Shell.kt. It waits with app.await for asynchronous work to settle. queued,
 * ReflectionField and textsOf read dialogs from DialogManager's queue and private Compose state
 * without changing them.
 */
package de.elralia.android.shell

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.session.DialogsDataManager
import app.session.RequestParams
import app.session.ServiceDataManager
import de.elralia.android.R
import de.elralia.android.model.singleton.ApiManager
import de.elralia.android.model.singleton.NavigationManager
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.SecurePrefs
import de.elralia.android.model.utils.SharedPrefManager
import de.elralia.android.testing.AppRule
import de.elralia.android.testing.AppTestRunner
import de.elralia.android.ui.activities.ModalActivity
import de.elralia.android.ui.fragment.dashboard.StatusFragment
import de.elralia.android.ui.fragment.inbox.InboxFragment
import de.elralia.android.ui.fragment.profile.ProfileFragment
import de.elralia.android.ui.fragment.service.OpenSourceLicenseFragment
import de.elralia.android.ui.fragment.service.ServiceFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import de.elralia.android.model.singleton.SessionHelper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import java.util.Calendar

/** The logged-in shell: each test logs in as a seeded customer and opens BottomNavActivity. */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class ShellTest {
    @get:Rule
    val app = AppRule()

    /**
     * Tab and dialog texts are looked up the same way the app shows them.
     */
    private fun label(id: Int) = WordingManager.getInstance().lookup(app.context.getString(id))

    /**
     * mailboxBadge is a Compose State in the shell, and ReflectionField reads its current value.
     */
    private fun badge(shell: Any) = ReflectionField(shell, "mailboxBadge")

    @Test
    fun theShellHasFiveTabsEachKeepingItsOwnStack() {
        val shell = app.openShell("015112345601", "Prepaid#2024")
        val activity = shell.get()
        assertTrue(activity.top("StatusFragment") is StatusFragment)
        val tabs = listOf(R.string.menu_navigation_status, R.string.menu_navigation_tariff, R.string.menu_navigation_mailbox,
            R.string.menu_navigation_service, R.string.menu_navigation_account).map(::label)
        // Bar order fixes the tab indices used elsewhere: Status is 0 and Account is 4.
        assertEquals(listOf("Status", "Tarif", "Postfach", "Service", "Konto"), tabs)
        // Waits because the bar composes only after layout.
        app.await { composeLabels(activity).containsAll(tabs) }
        // This customer's scope has no KWK entry.
        assertFalse(label(R.string.kwk_title) in composeLabels(activity))

        // The Service tab: a screen opened on top of it is still there after a visit to the Tariff tab.
        tap(activity, label(R.string.menu_navigation_service))
        app.await { activity.root("ServiceFragment").isVisible && activity.top("ServiceFragment") is ServiceFragment }
        // The last argument is the Service tab's index. openFragment only starts an intent, so
        // deliverStarted must pass it to the shell.
        NavigationManager.openFragment(activity, OpenSourceLicenseFragment::class.java, Bundle(), 3)
        shell.deliverStarted()
        app.await { activity.top("ServiceFragment") is OpenSourceLicenseFragment }
        tap(activity, label(R.string.menu_navigation_tariff))
        app.await { activity.root("TariffFragment").isVisible && activity.root("ServiceFragment").isHidden }
        tap(activity, label(R.string.menu_navigation_service))
        app.await { activity.root("ServiceFragment").isVisible }
        assertTrue(activity.top("ServiceFragment") is OpenSourceLicenseFragment)
        // Records the screen while the restored stack is on top.
        app.snapshot(activity, "shell-service")
        // Back pops the tab's own stack first, then returns to Status.
        activity.onBackPressedDispatcher.onBackPressed()
        app.await { activity.top("ServiceFragment") is ServiceFragment }
        activity.onBackPressedDispatcher.onBackPressed()
        // The second back goes to Status instead of closing the shell, because Service is at its
        // root.
        app.await { activity.root("StatusFragment").isVisible && activity.root("ServiceFragment").isHidden }
    }

    @Test
    fun aRecreatedShellShowsTheSelectedTabOnce() {
        val shell = app.openShell("015112345601", "Prepaid#2024")
        tap(shell.get(), label(R.string.menu_navigation_tariff))
        app.await { shell.get().root("TariffFragment").isVisible }
        // recreate destroys the activity and rebuilds it from saved state. Restored fragments and
        // fragments added again during creation could then show at the same time.
        shell.recreate()
        val activity = shell.get()
        app.await { activity.root("TariffFragment").isVisible }
        // Exactly one visible fragment in the tab container, the Tariff root, means no duplicate
        // was added.
        val shown = activity.supportFragmentManager.fragments.filter { it.id == R.id.container_fragments && !it.isHidden }
        assertEquals(listOf(activity.root("TariffFragment")), shown)
    }

    @Test
    fun startUpLoadsTheCustomerAndTheContentAfterLogin() {
        val activity = app.openShell("016098765402", "Vertrag#2024").get()
        app.await { RequestParams.contractId != null && RequestParams.contractId != "null" && UserDataManager.getInstance().customer != null }
        // The contract id must be the one in the stub's customer record.
        assertEquals(app.stub.customer("016098765402") { it.getAsJsonObject("customer").get("contract_id").asString }, RequestParams.contractId)
        assertFalse(NavigationManager.terminatedMode.value) // no scope myterminated
        assertTrue(DialogsDataManager.getInstance().isDialogs)
        // The !! fails if no manager is registered under that key.
        assertTrue(ServiceDataManager.getInstance("default")!!.hasData() && ServiceDataManager.getInstance("call-forwarding")!!.hasData())
        assertTrue(activity.findViewById<View>(R.id.container_fragments).visibility == View.VISIBLE)
    }

    @Test
    fun theFriendScopeShowsKwkInPlaceOfProfileWhichOpensAsAModal() {
        // This customer's scope shows KWK in the Account tab's place.
        val shell = app.openShell("017055500003", "Freunde#2024")
        val activity = shell.get()
        app.await { label(R.string.kwk_title) in composeLabels(activity) }
        assertFalse(label(R.string.menu_navigation_account) in composeLabels(activity))
        tap(activity, "Profile")
        // Profile is not a tab here, so its intent goes to ModalActivity with the fragment's
        // canonical name. single() requires exactly one such intent among those not handed to the
        // shell.
        val modal = shell.deliverStarted().single { it.component?.className == ModalActivity::class.java.name && it.getStringExtra("fragment") == ProfileFragment::class.java.canonicalName }
        val profile = org.robolectric.Robolectric.buildActivity(ModalActivity::class.java, modal).setup().get()
        // ModalActivity hosts the profile one level down, in a child fragment manager.
        app.await { profile.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.any { it is ProfileFragment } }
    }

    @Test
    fun theFullScreenSpinnerClosesOnItsBroadcast() {
        app.startApp()
        val intent = app.login("015112345601", "Prepaid#2024")
        // The flag is set before the shell starts, so the shell shows the spinner while it is
        // created.
        SecurePrefs.putBoolean(app.context, "SHOW_FULL_SCREEN_SPINNER", true)
        val activity = org.robolectric.Robolectric.buildActivity(de.elralia.android.ui.activities.BottomNavActivity::class.java, intent).setup().get()
        assertEquals(View.VISIBLE, activity.spinner.visibility)
        // The shell consumes the flag at start by writing false. The default of true means a
        // removed key fails the check.
        assertFalse(SecurePrefs.getBoolean(app.context, "SHOW_FULL_SCREEN_SPINNER", true))
        // The local BROADCAST_LOADING broadcast is what hides the spinner.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(Intent("BROADCAST_LOADING"))
        app.await { activity.spinner.visibility == View.GONE }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.container_fragments).visibility)
    }

    @Test
    fun theMailboxTabShowsABadgeWhileADocumentIsUnread() {
        val shell = app.openShell("016098765402", "Vertrag#2024")
        val activity = shell.get()
        // The badge reaches 1 once the seeded mailbox data with its unread document has loaded.
        app.await { badge(activity).get() == 1 }
        tap(activity, label(R.string.menu_navigation_mailbox))
        app.await { activity.top("InboxFragment") is InboxFragment && activity.root("InboxFragment").isVisible }
        // Opening the mailbox brings the badge back to 0.
        assertEquals(0, badge(activity).get())
    }

    @Test
    fun aRunningPortingIsNoticedForContractCustomers() {
        // Changes the stub's seed before login, so the porting state loaded is "sent".
        app.stub.customer("016098765402") { it.getAsJsonObject("porting").addProperty("state", "sent") }
        val activity = app.openShell("016098765402", "Vertrag#2024").get()
        // The notice joins DialogManager's queue (shown when the dialogs before it are closed).
        val notice = label(R.string.alert_mnp_running_info).lowercase()
        // The text is lowercased because queued compares lowercased texts.
        app.await { queued(notice) != null }
        assertEquals("sent", UserDataManager.getInstance().portingStateData!!.state)
    }

    @Test
    fun aContractCustomerWithoutAPortingIsToldOfNone() {
        app.openShell("016098765402", "Vertrag#2024")
        // Reads ApiManager's private subscriptions set; the set being empty means no request is
        // left running.
        app.await { ReflectionHelpers.getField<Set<*>>(ApiManager.getInstance(), "subscriptions").isEmpty() } // the porting state is in
        assertNull(queued(label(R.string.alert_mnp_running_info).lowercase()))
    }

    @Test
    fun aCompletedPortingClearsTheStoredOneWithoutANotice() {
        app.stub.customer("016098765402") { it.getAsJsonObject("porting").addProperty("state", "completed") }
        app.startApp()
        val intent = app.login("016098765402", "Vertrag#2024")
        // A stored porting in the "sent" state is set after login but before the shell starts, so
        // the completed state from the stub has to clear it.
        UserDataManager.getInstance().portingStateData = de.elralia.android.model.apimodel.PortingStateData("01761234567", "sent", "", "asap")
        org.robolectric.Robolectric.buildActivity(de.elralia.android.ui.activities.BottomNavActivity::class.java, intent).setup()
        app.await { UserDataManager.getInstance().portingStateData == null }
        // `!= true` also passes when no dialog was ever shown.
        assertTrue(ShadowDialog.getLatestDialog()?.isShowing != true)
    }

    @Test
    fun theSecondLaunchAsksForNotificationPermission() {
        app.startApp()
        val intent = app.login("015112345601", "Prepaid#2024")
        // Notifications are turned off, so the prompt is due.
        shadowOf(app.context.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        SecurePrefs.putInt(app.context, "APP_IN_FOREGROUND_COUNT", 1) // this is the second start
        val activity = org.robolectric.Robolectric.buildActivity(de.elralia.android.ui.activities.BottomNavActivity::class.java, intent).setup().get()
        val title = label(R.string.resume_app_push_title).lowercase()
        app.await { queued(title) != null }
        // The dialog's second button leads to the system permission request.
        queued(title)!!.findViewById<View>(R.id.dialog_btn_second).performClick()
        app.await { shadowOf(activity).lastRequestedPermission != null }
        assertTrue(Manifest.permission.POST_NOTIFICATIONS in shadowOf(activity).lastRequestedPermission.requestedPermissions)
        // A value above the default 0 shows that the prompt's time was recorded.
        assertTrue(SecurePrefs.getLong(app.context, "TIME_PASSED_SINCE_PUSH_PERMISSION_DIALOGUE_SHOWN", 0L) > 0)
    }

    @Test
    fun losingTheConnectionShowsTheOfflineBanner() {
        val activity = app.openShell("015112345601", "Prepaid#2024").get()
        val banner = activity.findViewById<TextView>(R.id.banner_status)
        // The banner stays hidden while connected.
        assertEquals(View.GONE, banner.visibility)
        // The last request's time, 5 March 2019, shows day first.
        val fifthOfMarch = Calendar.getInstance().apply { set(2019, Calendar.MARCH, 5, 14, 7, 9) }.timeInMillis
        SharedPrefManager.saveLongToPreferences(activity, "LAST_REQUEST", fifthOfMarch)
        val connectivity = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Removes the active network, then the broadcast delivers the change as the system would.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        activity.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        app.await { banner.visibility == View.VISIBLE }
        assertTrue(banner.text.toString(), banner.text.isNotBlank())
        // The banner must show the date as day, month and year with leading zeros, separated by
        // dots.
        assertTrue(banner.text.toString(), "05.03.2019" in banner.text.toString())
    }
}

/** The dialog in DialogManager's queue that shows this text (case aside), or null. */
fun queued(text: String) = de.elralia.android.model.singleton.DialogManager.getDialogs()?.firstOrNull { d ->
    d.window?.decorView?.let { v -> text in textsOf(v).map { it.lowercase() } } == true }

/** A private field of the shell, read as the Compose bar reads it (its State's value). */
class ReflectionField(private val owner: Any, private val name: String) {
    /**
     * getDeclaredField finds only fields declared on the runtime class itself, not inherited ones.
     * The cast fails if the field is not a Compose State.
     */
    fun get(): Any? {
        val field = owner.javaClass.getDeclaredField(name).apply { isAccessible = true }
        return (field.get(owner) as androidx.compose.runtime.State<*>).value
    }
}

/**
 * Walks depth first and collects the text of every TextView, including its subclasses such as
 * buttons; other views add nothing.
 */
fun textsOf(view: View): List<String> = when (view) {
    is TextView -> listOf(view.text.toString())
    is android.view.ViewGroup -> (0 until view.childCount).flatMap { textsOf(view.getChildAt(it)) }
    else -> emptyList()
}
