/*
 * Robolectric tests that drive the app's entry points end to end: web links resolved to the
 * launcher activity, push messages through the messaging service, push-token registration through
 * work run at once, the app-indexing receiver, the sticker content provider, the init provider and
 * analytics hits. Where a test needs a logged-in customer, it logs in through AppRule against its
 * stub backend, builds activities or services directly and checks the intents they start.
 * awaitStarted drains each activity's started intents into `started`, so later lookups still find
 * earlier ones. tearDown resets the process-wide state these tests change, so test order does not
 * matter.
 */
package de.elralia.android.shell

import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import androidx.appcompat.app.AppCompatActivity
import app.service.ElraliaApiService
import app.session.AppConfig
import app.session.RequestParams
import com.adobe.marketing.mobile.MobileCore
import com.google.firebase.appindexing.FirebaseAppIndex
import com.google.firebase.messaging.RemoteMessage
import com.google.firebase.messaging.deviceWithToken
import de.elralia.android.R
import de.elralia.android.features.notifications.domain.NotificationHelper
import de.elralia.android.fcm.ElraliaFirebaseMessagingService
import de.elralia.android.model.singleton.AccountManager
import de.elralia.android.model.singleton.ElraliaFragmentManager
import de.elralia.android.model.utils.SecurePrefs
import de.elralia.android.provider.InitProvider
import de.elralia.android.sticker.AppIndexingReceiver
import de.elralia.android.sticker.StickerProvider
import de.elralia.android.testing.AppRule
import de.elralia.android.testing.AppTestRunner
import de.elralia.android.testing.PlayServicesStandIn
import com.google.android.gms.common.ConnectionResult
import androidx.work.impl.WorkManagerImpl
import de.elralia.android.ui.activities.BottomNavActivity
import de.elralia.android.ui.activities.MainElraliaActivity
import de.elralia.android.ui.fragment.inbox.InboxFragment
import de.elralia.android.ui.fragment.start.StartFragment
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Deep links, push, push registration, app indexing, init provider, tracking. */
@RunWith(AppTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class DeepLinkPushTest {
    @get:Rule
    val app = AppRule()

    /**
     * Holds every intent awaitStarted has drained during the test. Draining removes intents from
     * the shadow's queue, so this list is the only place an earlier intent, such as the shell's
     * own launch intent, can still be found.
     */
    private val started = mutableListOf<Intent>()

    /** The process-wide parts these tests set up go back as the other tests expect them. */
    @After
    fun tearDown() {
        PlayServicesStandIn.result = ConnectionResult.SERVICE_MISSING
        // Removes the WorkManager that startWorkManager installed, so the next test does not
        // inherit a synchronous one.
        WorkManagerImpl.setDelegate(null)
        // Drops the FirebaseApp instances this test created, so each test initialises Firebase
        // afresh.
        com.google.firebase.FirebaseApp.clearInstancesForTest()
        ElraliaFragmentManager.getInstance().apiModel = null // a parked link goes with a logout, which no test runs
    }

    /** Runs the looper until the activity has started an intent that matches, keeping all it started. */
    private fun awaitStarted(activity: android.app.Activity, match: (Intent) -> Boolean): Intent {
        var found: Intent? = null
        app.await {
            // Pulls started intents until nextStartedActivity returns null, and the elvis break
            // ends the loop. Each await round repeats this, so intents started by later looper
            // steps are collected too.
            while (true) started += shadowOf(activity).nextStartedActivity ?: break
            // The lambda's last expression is the await condition: it holds once any collected
            // intent, old or new, matches.
            found = started.firstOrNull(match); found != null
        }
        return found!!
    }

    /**
     * Matches the tab switch: an explicit intent to BottomNavActivity with the action changeTab,
     * whose target tab travels in the "tab" extra.
     */
    private fun tab(intent: Intent) = intent.action == "changeTab" && intent.component?.className == BottomNavActivity::class.java.name

    /** Opens a link as Android hands it over: to the launcher, whose intent filter takes the web site's links. */
    private fun launch(url: String): MainElraliaActivity {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // Resolving through the package manager proves the manifest's intent filter routes this
        // URL to the launcher, so the test fails if the filter stops matching, instead of silently
        // building the activity by class.
        assertEquals(MainElraliaActivity::class.java.name, app.context.packageManager.resolveActivity(link, 0)?.activityInfo?.name)
        // setup() runs create, start and resume, so the link is handled as it would be on a real
        // launch.
        return Robolectric.buildActivity(MainElraliaActivity::class.java, link).setup().get()
    }

    @Test
    fun anAppLinkOpensItsTabWhenLoggedIn() {
        // Logging in first makes the link act at once instead of being parked.
        app.login("015112345601", "Prepaid#2024")
        val main = launch("https://www.provider.example/postfach")
        val open = awaitStarted(main, ::tab)
        // Tab indices follow the bar's order Status, Tariff, Mailbox, Service, Account, counted
        // from 0, so 2 is Mailbox.
        assertEquals(2, open.getIntExtra("tab", -1))
        // The shell, started first, takes the tab intent: the Mailbox tab shows.
        val shell = Robolectric.buildActivity(BottomNavActivity::class.java, started.first { it.action == null }).setup()
        // newIntent hands the tab intent to the running shell, as Android does for an activity
        // already on top.
        shell.newIntent(open)
        // Both conditions are needed: the tab's root fragment must be visible, and the inbox
        // screen must be on top of that tab's stack.
        app.await { shell.get().root("InboxFragment").isVisible && shell.get().top("InboxFragment") is InboxFragment }
    }

    @Test
    fun aLinkIsParkedUntilLogin() {
        // Without a login the link cannot be opened: the launcher shows the start screen and
        // stores the target in ElraliaFragmentManager's apiModel, which tearDown clears.
        val main = launch("https://www.provider.example/postfach")
        app.await { (main.supportFragmentManager.findFragmentByTag("StartFragment") as StartFragment?)?.isResumed == true }
        assertEquals(16, ElraliaFragmentManager.getInstance().apiModel!!.code)
        // Logging in (as the login screen does) opens the shell and then the parked target.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // A plain AppCompatActivity serves as host, so the intents the login starts land on its
        // shadow, where awaitStarted drains them.
        AccountManager.getInstance().loginWithCredentials(host, "015112345601", "Prepaid#2024", null, false, true, true)
        assertEquals(2, awaitStarted(host, ::tab).getIntExtra("tab", -1))
    }

    @Test
    fun anUnknownPathFollowsTheWebsitesRedirect() {
        app.login("015112345601", "Prepaid#2024")
        // The app does not know this path itself; the stub's redirect must lead to the mailbox
        // tab, index 2.
        val main = launch("https://www.provider.example/go/post")
        assertEquals(2, awaitStarted(main, ::tab).getIntExtra("tab", -1))
    }

    @Test
    fun anUnknownPathIsLookedUpInTheSitemap() {
        app.login("015112345601", "Prepaid#2024")
        val main = launch("https://www.provider.example/hilfe")
        // Index 3 is the Service tab.
        assertEquals(3, awaitStarted(main, ::tab).getIntExtra("tab", -1))
        // The lookup also turns the spinner flag off. The default of true means a missing key does
        // not count as done.
        app.await { !SecurePrefs.getBoolean(app.context, "SHOW_FULL_SCREEN_SPINNER", true) }
    }

    @Test
    fun aPathNoOneKnowsOpensInTheBrowser() {
        app.login("015112345601", "Prepaid#2024")
        val url = "https://www.provider.example/unbekannt"
        val main = launch(url)
        // The fallback is a plain ACTION_VIEW intent for the same URL.
        val browser = awaitStarted(main) { it.action == Intent.ACTION_VIEW }
        // startsWith lets the browser URL carry anything the app appends.
        assertTrue(browser.dataString!!.startsWith(url))
        // The target must lie outside the app, or the link would loop back to the launcher. When
        // neither a component nor a package is set, null compares unequal, so an implicit intent
        // also passes.
        assertNotEquals(app.context.packageName, browser.component?.packageName ?: browser.`package`)
    }

    @Test
    fun aPushMessageShowsANotificationWhoseTapOpensItsLink() {
        app.login("015112345601", "Prepaid#2024")
        // Creates the notification channel here because the shell, which normally does it, is not
        // running.
        NotificationHelper(app.context).createOrUpdateChannel() // as the shell does when it resumes
        val service = Robolectric.buildService(ElraliaFirebaseMessagingService::class.java).create().get()
        // The gcm.n.* keys carry the notification payload in the FCM data bundle; deeplink and cid
        // are data keys the service reads.
        service.onMessageReceived(RemoteMessage(Bundle().apply {
            putString("gcm.n.e", "1")
            putString("gcm.n.title", "Neues im Postfach")
            putString("gcm.n.body", "Deine Rechnung ist da.")
            putString("deeplink", "https://www.provider.example/postfach")
            putString("cid", "push-4711")
        }))
        // single() fails if the service posted no notification or more than one.
        val notification = shadowOf(app.context.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Neues im Postfach", shadowOf(notification).contentTitle)
        // savedIntent is the intent wrapped in the PendingIntent that a tap would fire.
        val tap = shadowOf(notification.contentIntent).savedIntent
        val target = app.context.packageManager.resolveActivity(tap, 0)!!.activityInfo
        assertEquals(MainElraliaActivity::class.java.name, target.name)
        // setClassName makes the copy explicit, so Robolectric can build the activity from it.
        val main = Robolectric.buildActivity(MainElraliaActivity::class.java, Intent(tap).setClassName(app.context, target.name)).setup().get()
        assertEquals(2, awaitStarted(main, ::tab).getIntExtra("tab", -1))
        assertEquals("push-4711", AppConfig.getAuthToken())
    }

    @Test
    fun aPushMessageWithoutALinkStillShowsItsNotification() {
        app.login("015112345601", "Prepaid#2024")
        NotificationHelper(app.context).createOrUpdateChannel()
        val service = Robolectric.buildService(ElraliaFirebaseMessagingService::class.java).create().get()
        // Sends the same notification without deeplink or cid, so the service must cope with the
        // missing data keys.
        service.onMessageReceived(RemoteMessage(Bundle().apply {
            putString("gcm.n.e", "1")
            putString("gcm.n.title", "Neues im Postfach")
            putString("gcm.n.body", "Deine Rechnung ist da.")
        }))
        val notification = shadowOf(app.context.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Neues im Postfach", shadowOf(notification).contentTitle)
    }

    @Test
    fun theShellRegistersThePushTokenWithTheBackend() {
        deviceWithToken(app.context, "fcm-token-0001")
        startWorkManager(app.context)
        PlayServicesStandIn.result = ConnectionResult.SUCCESS
        // The shell registers once the customer data (with the contract) is in.
        app.openShell("016098765402", "Vertrag#2024")
        // The token stored locally as PUSH_TOKEN marks registration as finished.
        app.await { SecurePrefs.getString(app.context, "PUSH_TOKEN", null) == "fcm-token-0001" }
        // deepCopy takes a snapshot of the stub's seeded record inside its accessor.
        val tokens = app.stub.customer("016098765402") { it.getAsJsonArray("device_tokens").deepCopy() }
        // single() also rules out the token being registered twice.
        assertEquals("fcm-token-0001", tokens.single().asJsonObject.get("token").asString)
    }

    @Test
    fun aRefusedPushTokenIsCleared() {
        deviceWithToken(app.context, "fcm-token-0002")
        startWorkManager(app.context)
        app.login("016098765402", "Vertrag#2024")
        RequestParams.setContractId(null) // the customer data (and with it the contract) is not loaded yet
        // Stores an old token so the test can see it removed.
        SecurePrefs.putString(app.context, "PUSH_TOKEN", "fcm-token-old")
        // A new token arrives while there is no contract id. The stored token must end up null,
        // and the stub's device list must stay empty.
        Robolectric.buildService(ElraliaFirebaseMessagingService::class.java).create().get().onNewToken("fcm-token-0002")
        app.await { SecurePrefs.getString(app.context, "PUSH_TOKEN", null) == null }
        assertEquals(0, app.stub.customer("016098765402") { it.getAsJsonArray("device_tokens").size() })
    }

    @Test
    fun theIndexingBroadcastAtStartIndexesTheStickerPack() {
        startWorkManager(app.context)
        // ElraliaApplication.onCreate sent it; Robolectric hands manifest receivers nothing: deliver it as the system would.
        val update = shadowOf(app.context).broadcastIntents.first { it.action == "com.google.firebase.appindexing.UPDATE_INDEX" }
        // The broadcast must name AppIndexingReceiver explicitly, because Android 8 and later do
        // not deliver implicit broadcasts to manifest receivers.
        assertEquals(AppIndexingReceiver::class.java.name, update.component!!.className)
        AppIndexingReceiver().onReceive(app.context, update)
        // startWorkManager above lets any work the receiver enqueues run at once.
        app.await { FirebaseAppIndex.getInstance().indexed.any { it.url == "elralia://sticker/pack" } }
        val pack = FirebaseAppIndex.getInstance().indexed.first { it.url == "elralia://sticker/pack" }
        // The pack image is the first sticker, served through StickerProvider's content URI.
        assertEquals("content://de.elralia.android.StickerProvider/sticker_01.png", pack.image)
        assertEquals(2, pack.properties["hasSticker"]!!.size)
    }

    @Test
    fun theStickerProviderServesStickersAndNothingOutsideThem() {
        // Registers the provider under its authority, so content URIs to it resolve.
        val provider = Robolectric.setupContentProvider(StickerProvider::class.java, "de.elralia.android.StickerProvider")
        val file = provider.openFile(Uri.parse("content://de.elralia.android.StickerProvider/sticker_02.png"), "r")!!
        val served = ParcelFileDescriptor.AutoCloseInputStream(file).readBytes()
        // The served bytes must equal the bundled asset byte for byte.
        assertArrayEquals(app.context.assets.open("sticker/sticker_02.png").readBytes(), served)
        try {
            // A ".." segment that climbs out of the stickers must be refused with
            // IllegalArgumentException. Any other exception fails the test, and returning normally
            // reaches fail().
            provider.openFile(Uri.parse("content://de.elralia.android.StickerProvider/../shared_prefs/x.xml"), "r")
            fail("a path outside the stickers was served")
        } catch (expected: IllegalArgumentException) {
        }
    }

    @Test
    fun theInitProviderPreparesTheApiServiceBeforeAnyActivity() {
        // Clearing the singleton first makes the assertion prove the provider created it, not an
        // earlier test.
        ElraliaApiService.instance = null
        // setupContentProvider calls onCreate, which Android runs before any activity of the
        // process.
        Robolectric.setupContentProvider(InitProvider::class.java)
        assertNotNull(ElraliaApiService.getInstance())
        app.login("015112345601", "Prepaid#2024") // its requests go through that service to the stub
    }

    @Test
    fun tabsAndScreensReachTheAnalyticsCalls() {
        // Switches tracking on before the shell starts.
        SecurePrefs.putBoolean(app.context, "TRACKING_ENABLED", true)
        val shell = app.openShell("015112345601", "Prepaid#2024")
        // Only hits recorded after this count, so hits from login and shell start are ignored.
        val before = MobileCore.getHits().size
        // The first tap after the shell's launching intent goes untracked (BottomNavActivity.trackTab), the next counts.
        tap(shell.get(), tabLabel(app.context, R.string.menu_navigation_tariff))
        tap(shell.get(), tabLabel(app.context, R.string.menu_navigation_service))
        // The click hit must be among the new hits.
        app.await { "action:menu:click" in MobileCore.getHits().drop(before) }
    }
}
