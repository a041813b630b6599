/*
 * Resets the process-wide state that a Robolectric test inherits from earlier tests before each
 * test, and drains the main looper after it. Its helpers drive the app from that state. login
 * starts the credential login on a bare host activity and uses await, which advances the main
 * looper in 10 ms steps, to wait for the intent that host starts. snapshot renders a window to a
 * PNG and walks both its view tree and any Compose semantics tree beneath it for visible texts.
 * The stub field holds a server only once before has run, so the helpers belong inside a test that
 * the rule wraps.
 */
package de.elralia.android.testing

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Build
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import consent.ConsentDialogHelper
import de.elralia.android.model.singleton.AccountManager
import app.navigation.NavigationHelper
import de.elralia.android.model.singleton.ApiManager
import de.elralia.android.model.singleton.NavigationManager
import de.elralia.android.model.singleton.SessionHelper
import de.elralia.android.model.utils.SecurePrefs
import de.elralia.android.provider.InitProvider
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import stub.backend.StubServer
import java.io.File
import java.time.Duration

/**
 * Each test starts on a phone (the Build fields a phone has, not an emulator's) with the app pointed
 * at the stub backend, whose store is back at its seed, and logged out with an empty request queue.
 */
class AppRule : ExternalResource() {
    /**
     * Assigned in before from StubServer.start for every test and put back to its seed there.
     * Reading it before that throws, as with any lateinit.
     */
    lateinit var stub: StubServer

    /**
     * A getter, so each read asks ApplicationProvider again and gets the application of the test
     * now running, not one kept from an earlier test.
     */
    val context: Application get() = ApplicationProvider.getApplicationContext()

    override fun before() {
        // ReflectionHelpers writes each static final field of Build by name. This runs before
        // every test, so each test starts from these values whatever an earlier test set.
        for ((field, value) in mapOf(
            "FINGERPRINT" to "elralia/phone/phone:15/AP3A.241005.015/1:user/release-keys",
            "HARDWARE" to "qcom", "MODEL" to "Phone 8", "MANUFACTURER" to "Maker", "BRAND" to "maker",
            "DEVICE" to "phone", "PRODUCT" to "phone", "BOARD" to "msm", "BOOTLOADER" to "phone-1.0",
            "TAGS" to "release-keys", "TYPE" to "user",
        )) ReflectionHelpers.setStaticField(Build::class.java, field, value)
        stub = StubServer.start()
        // reset runs after every start, so data an earlier test wrote to the store is gone
        // whatever start returns.
        stub.reset()
        // Set before the content provider below is created, so anything that reads this property
        // during that setup sees this test's stub.
        System.setProperty("elralia.api.origin", stub.origin())
        // Robolectric starts no manifest providers: the app's InitProvider sets up ElraliaApiService.
        Robolectric.setupContentProvider(InitProvider::class.java)
        // The app's singletons outlive each test's application: start logged out with an empty queue.
        ApiManager.getInstance().cancelAll()
        ApiManager.getInstance().setRestricted(false)
        SessionHelper.clearSession(context, false, AccountManager.getInstance())
        AccountManager.getInstance().clearLoginCredential() // no password of an earlier test's login for the biometrics
        // As when the launcher goes: no update or relogin notice pending, navigation unlocked.
        NavigationHelper.clearSession()
        NavigationManager.setMaintenanceMode(false)
        // LocalBroadcastManager is one per process: a new one, so that no receiver of an earlier test's
        // screens (a Status tab still waiting for LOAD_DIALOG_DATA) answers this test's broadcasts.
        ReflectionHelpers.setStaticField(LocalBroadcastManager::class.java, "mInstance", null)
        // As after a new install: no earlier test's values in SecurePrefs (its store, which outlives each test's
        // application, nor its cache), the consent gate not yet through.
        SecurePrefs.getPrefs(context)!!.edit().clear().commit()
        // The private static field is read by its name "cache", so renaming it in SecurePrefs
        // breaks every test here with a reflection error.
        ReflectionHelpers.getStaticField<MutableMap<*, *>>(SecurePrefs::class.java, "cache").clear()
        ConsentDialogHelper().isConsentShown = false
        // FileProvider keeps the paths of the first test's files directory (each test has its own): a
        // later test's shared file would lie outside them.
        ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()
    }

    /**
     * Ends the test's requests, so no answer reaches its views once the next test has begun, then
     * runs what is still posted to the main looper before Robolectric drops its queue: Compose's
     * main dispatcher (one per JVM) would otherwise keep a dispatch it never runs, and no later
     * test's state change would recompose.
     */
    override fun after() {
        ApiManager.getInstance().cancelAll()
        // idle runs only the tasks that are due at the looper's current clock; tasks posted with a
        // delay stay queued.
        shadowOf(Looper.getMainLooper()).idle()
        ApiManager.getInstance().cancelAll() // and those that the last tasks started
    }

    /**
     * Runs the main looper, 10 ms of its clock at a time, until the condition holds: the stub's
     * answers reach the app there.
     */
    fun await(timeoutMs: Long = 15_000, condition: () -> Boolean) {
        // A wall-clock deadline, not the looper's. Each round advances the looper 10 ms but sleeps
        // only 5 ms, so the default 15,000 ms allows at most about 3,000 rounds, up to some 30 s
        // of looper clock, and delays in the app elapse faster than in real time.
        val end = System.currentTimeMillis() + timeoutMs
        // The condition is checked before the first idle, so a condition that already holds
        // returns without moving the looper at all.
        while (!condition()) {
            // check throws IllegalStateException, which scrollTo and awaitText in Screens catch to
            // report the text they missed.
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            // idleFor moves only the main looper, so the sleep gives the stub server's and the
            // app's other threads wall time to answer.
            Thread.sleep(5)
        }
    }

    /**
     * Logs in as the login screen does (AccountManager.loginWithCredentials, then the shell opens)
     * and returns the intent of the shell's activity, for the test to launch.
     */
    fun login(msisdn: String, password: String): Intent {
        // A bare AppCompatActivity takes the login screen's place, both as the host passed to the
        // login and as the activity that starts the shell.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        AccountManager.getInstance().loginWithCredentials(host, msisdn, password, null, false, true, true)
        var started: Intent? = null
        // Each poll takes one intent off the host's queue, so the first intent the host starts is
        // the one returned.
        await { started = shadowOf(host).nextStartedActivity; started != null }
        // Checked after the shell's intent appears, since a started intent alone does not show
        // that the session was stored.
        check(SessionHelper.isLoggedIn(context)) { "not logged in" }
        // Not null here, because await returns only after the condition saw an intent.
        return started!!
    }

    /**
     * Draws the activity's window to target/start/NAME.png and lists the texts on screen (views' and
     * Compose's) in NAME.txt.
     */
    fun snapshot(activity: Activity, name: String): List<String> {
        val root = activity.window.decorView
        // Sized from the decor view's current width and height, so the window must already have
        // been laid out, as after setup.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the JVM's working directory. mkdirs also creates target when it
        // is missing and does nothing when it exists.
        val dir = File("target/start").apply { mkdirs() }
        // use closes the stream even when compress throws. PNG is lossless, so the quality of 100
        // changes nothing.
        File(dir, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val texts = mutableListOf<String>()
        fun collect(view: View) {
            // A view that is hidden, under a hidden ancestor or fully clipped off screen is
            // skipped together with its whole subtree.
            if (!view.isShown || !view.getGlobalVisibleRect(Rect())) return
            if (view is TextView && view.text.isNotBlank()) texts += view.text.toString()
            // A Compose host adds its semantics texts here. Being a ViewGroup too, it still has
            // its child views walked below.
            if (view is ViewRootForTest) collectCompose(view.semanticsOwner.unmergedRootSemanticsNode, texts)
            if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i))
        }
        collect(root)
        // One text per line with a trailing newline, so an empty screen writes a file holding just
        // "\n".
        File(dir, "$name.txt").writeText(texts.joinToString("\n", postfix = "\n"))
        return texts
    }

    private fun collectCompose(node: SemanticsNode, texts: MutableList<String>) {
        // Every node of the unmerged tree is visited, with no visibility check as the views get. A
        // node that is composed but scrolled out of sight is listed too, and each annotated string
        // in Text becomes its own entry.
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
        node.children.forEach { collectCompose(it, texts) }
    }
}
