/*
 * Builds the whole app state a test needs. Construction runs the launcher until its start fragment
 * is resumed and the dialogs and both FAQ sets are loaded; only then does it build
 * BottomNavActivity from the intent app.login returns. The init block runs before the controller
 * is built only because it is declared above it. follow drains the app's started intents, and
 * every waiting helper calls it on each poll, so new modals and outside intents keep being
 * collected. find and click walk view trees, and await walks the fragment trees of the shell and
 * every modal. dialog and settle poll global state through app.await.
 */
package de.elralia.android.service

import de.elralia.android.start.texts
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.session.DialogsDataManager
import app.session.ServiceDataManager
import de.elralia.android.model.singleton.ApiManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.testing.AppRule
import de.elralia.android.ui.activities.BottomNavActivity
import de.elralia.android.ui.activities.MainElraliaActivity
import de.elralia.android.ui.activities.ModalActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/**
 * The app from its start: the launcher loads the texts, dialogs and FAQ, then the login opens the
 * shell. The system's part is played here: intents the app starts for its own activities are
 * handed to them (the shell's single-top intents as new intents, modals launched).
 */
class Shell(private val app: AppRule, msisdn: String, password: String) {
    /**
     * Declared above controller so that it runs first: login starts only after the launcher's data
     * is loaded.
     */
    init {
        val launcher = Robolectric.buildActivity(MainElraliaActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        app.await {
            // The wait requires the launcher's start fragment to be resumed, the dialogs to be
            // loaded, and both FAQ sets to hold data. The !! throws if a set was never created.
            launcher.supportFragmentManager.findFragmentByTag("StartFragment")?.isResumed == true && DialogsDataManager.getInstance().isDialogs &&
                ServiceDataManager.getInstance("default")!!.hasData() && ServiceDataManager.getInstance("call-forwarding")!!.hasData()
        }
    }

    val controller: ActivityController<BottomNavActivity> =
        Robolectric.buildActivity(BottomNavActivity::class.java, app.login(msisdn, password)).setup()
    val activity: BottomNavActivity get() = controller.get()
    /**
     * Every ModalActivity built, in launch order, so last() is the newest.
     */
    val modals = mutableListOf<FragmentActivity>()
    /**
     * Intents meant for other apps, such as dial, view or chooser intents.
     */
    val others = mutableListOf<Intent>()

    /** Delivers what the app started, until nothing is pending. */
    fun follow() {
        while (true) {
            // Each call takes one intent off the shadow's queue. Once the queue is empty, null
            // ends the loop.
            val intent = shadowOf(app.context).nextStartedActivity ?: return
            // Implicit intents have no component, so they fall to others.
            when (intent.component?.className) {
                // The shell is single-top, so its own intents arrive as new intents instead of as
                // a second activity.
                BottomNavActivity::class.java.name -> controller.newIntent(intent)
                ModalActivity::class.java.name -> modals += Robolectric.buildActivity(ModalActivity::class.java, intent).setup().get()
                else -> others += intent
            }
        }
    }

    /**
     * Waits for the app's dialog whose headline is this wording key's text, and returns its window.
     * Other notices the app shows meanwhile (porting state, NPS) are closed, as a user would.
     */
    fun dialog(key: String, timeoutMs: Long = 15_000): View {
        // find compares text exactly, so the headline is searched in upper case.
        val headline = WordingManager.getInstance().lookup(key).uppercase()
        var window: View? = null
        try {
            app.await(timeoutMs) {
                // Splits the showing dialogs into those holding the headline and the rest. The
                // rest are dismissed on every poll.
                val (wanted, others) = ShadowDialog.getShownDialogs().filter { it.isShowing }.partition { find(it.window!!.decorView, headline) != null }
                others.forEach { it.dismiss() }
                // The newest matching dialog wins.
                window = wanted.lastOrNull()?.window?.decorView
                window != null
            }
        } catch (e: IllegalStateException) {
            // app.await reports a timeout with IllegalStateException. Here it is replaced by a
            // message listing the texts of every dialog still showing.
            error("no dialog '$headline' in " + ShadowDialog.getShownDialogs().filter { it.isShowing }.map { texts(it.window!!.decorView) })
        }
        return window!!
    }

    /** Puts an app on the phone that handles this filter (a dialer, a PDF viewer). */
    fun install(filter: IntentFilter) {
        // The name is made from the action's length. "android.intent.action.VIEW", 26 characters,
        // gives "other.app.Viewer26", so actions of equal length share one component that gains
        // each filter.
        val component = ComponentName("other.app", "other.app.Viewer" + filter.getAction(0).length)
        shadowOf(app.context.packageManager).addActivityIfNotPresent(component)
        // Implicit startActivity only resolves activities whose filter has CATEGORY_DEFAULT.
        shadowOf(app.context.packageManager).addIntentFilterForActivity(component, filter.apply { addCategory(Intent.CATEGORY_DEFAULT) })
    }

    /** Waits until the app's request queue is empty. */
    fun settle() {
        // Reads the private subscriptions collection of ApiManager through reflection.
        val queue = ApiManager::class.java.getDeclaredField("subscriptions").apply { isAccessible = true }
        // Polls for up to 30 s until that collection is empty.
        app.await(30_000) { (queue.get(ApiManager.getInstance()) as Collection<*>).isEmpty() }
    }

    /**
     * Switches tabs by sending the shell a changeTab intent with the tab index.
     */
    fun tab(index: Int) = controller.newIntent(Intent("changeTab").putExtra("tab", index))

    /** Waits until the shell's or a modal's fragment manager holds a resumed fragment of this class. */
    fun <T : Fragment> await(type: Class<T>, timeoutMs: Long = 15_000, which: (T) -> Boolean = { true }): T {
        var found: T? = null
        app.await(timeoutMs) {
            // Delivers pending intents first, so a fragment in a modal that was just started can
            // be found.
            follow()
            found = (listOf(activity) + modals).flatMap { all(it.supportFragmentManager.fragments) }
                .filterIsInstance(type).lastOrNull { it.isResumed && !it.isHidden && which(it) }
            found != null
        }
        return found!!
    }

    /**
     * Depth-first: each fragment, then all its child fragments.
     */
    private fun all(fragments: List<Fragment>): List<Fragment> =
        fragments.flatMap { listOf(it) + all(it.childFragmentManager.fragments) }

    /** Clicks the row of a list (or the view itself) that shows this text. */
    fun click(root: View, text: String) {
        // Fails with every text under root, so a mismatch shows what was on screen.
        var view: View = find(root, text) ?: error("no '$text' in ${texts(root)}")
        // Climbs to the nearest ancestor that has a click listener. It stops at a RecyclerView's
        // row or at the top of the tree.
        while (view.parent is View && view.parent !is RecyclerView && !view.hasOnClickListeners()) view = view.parent as View
        view.performClick()
        // Delivers whatever the click started.
        follow()
    }

    fun find(root: View, text: String): View? {
        if (root is TextView && root.text.toString() == text) return root
        // Depth-first, returning the first exact match.
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), text)?.let { return it }
        return null
    }
}
