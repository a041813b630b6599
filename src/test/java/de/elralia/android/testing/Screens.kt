/*
 * Drives the app as a user would, on top of an AppRule. start logs in, runs the launcher, keeps
 * the shell intent the launcher starts and then clears the prompts shown after login. Robolectric
 * records started activities but launches none, so follow drains each activity's started intents
 * and builds or re-delivers the activities itself, keeping the modal controllers in order so that
 * top can name the front one. Lookups go over every window WindowManagerGlobal holds, reading
 * TextViews and the unmerged Compose semantics trees. click, scrollTo and awaitText build on
 * these, and the waiting ones turn a timeout into an AssertionError that names what was on screen.
 */
package de.elralia.android.testing

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import consent.ConsentDialogHelper
import de.elralia.android.R
import de.elralia.android.model.singleton.ApiManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.ui.activities.BottomNavActivity
import de.elralia.android.ui.activities.MainElraliaActivity
import de.elralia.android.ui.activities.ModalActivity
import de.elralia.android.ui.fragment.consent.AdConsentFragment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

/**
 * Walks a running app as a user does: the windows on screen (activities, dialogs), their views and
 * Compose semantics (texts, clicks), and the intents the app starts, delivered where Android would.
 */
class Screens(private val app: AppRule) {
    /**
     * Built on first read from shellIntent, which start sets. Reading it earlier throws for the
     * unset lateinit.
     */
    val shell: ActivityController<BottomNavActivity> by lazy { Robolectric.buildActivity(BottomNavActivity::class.java, shellIntent).setup() }
    lateinit var shellIntent: Intent
    /**
     * Every modal that follow built, oldest first. Finished ones stay until removed, and top skips
     * any that is finishing.
     */
    val modals = mutableListOf<ActivityController<ModalActivity>>()

    /** Logs in, then starts the app: the launcher loads the textbook and opens the shell. */
    fun start(msisdn: String, password: String): BottomNavActivity {
        // The returned intent goes unused: the launcher below starts the shell itself.
        app.login(msisdn, password)
        val launcher = Robolectric.buildActivity(MainElraliaActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        // The launcher opens the shell once the textbook is in (or at once when Adobe's start came first).
        app.await { launcher.isFinishing && WordingManager.getInstance().lookup("menu_navigation_status") != "menu_navigation_status" }
        // The await above compares the lookup with its own key, which is what lookup gives while
        // the textbook lacks that entry. Once both conditions hold, the launcher's first started
        // intent is taken as the shell's.
        shellIntent = shadowOf(launcher).nextStartedActivity
        // shell.get() builds the shell here through the lazy delegate. One idle lets its first
        // posted tasks run before the prompts are handled.
        return shell.get().also { idle(); leaveTheStartPrompts() }
    }

    /**
     * Leaves what the shell asks after login, as a user does: a customer with undecided consents is
     * asked for them (AdConsentFragment, left by its skip button); then, once the requests that
     * brings on are answered, the Status tab's prompts (low volume, low balance, ...) are closed.
     */
    private fun leaveTheStartPrompts() {
        // A modal counts as the consent question when the "fragment" extra of its intent names
        // AdConsentFragment.
        val asked = { m: ActivityController<ModalActivity> -> m.get().intent.getStringExtra("fragment") == AdConsentFragment::class.java.name }
        // Follows intents until either the consent modal exists or the helper reports consent as
        // already shown, so a customer whose consents are decided passes without a modal.
        app.await { follow(); modals.any(asked) || ConsentDialogHelper().isConsentShown }
        // One more follow, so that intents started during the last await round are delivered too.
        follow()
        modals.firstOrNull(asked)?.let { question ->
            val skip = question.get().findViewById<View>(R.id.skip)
            // Clicks only once skip is enabled, as a user could tap it only then.
            app.await { skip.isEnabled }
            skip.performClick()
            // Taken down through its lifecycle by hand and dropped from modals, so follow no
            // longer polls it and top skips it.
            question.pause().stop().destroy()
            modals.remove(question)
        }
        // Counts consecutive rounds in which ApiManager holds no subscription. The loop ends at
        // the fourth quiet round in a row, about 440 ms of looper clock at 100 ms of idle plus
        // await's 10 ms each. A request started by a dismissal sets the count back to 0.
        var quiet = 0
        app.await {
            idle()
            // Only dialogs still showing are dismissed, since the shown list also keeps dialogs
            // that were dismissed earlier.
            ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { it.dismiss() }
            // The private field is read by its name "subscriptions", so renaming it in ApiManager
            // breaks this with a reflection error.
            val queue = ReflectionHelpers.getField<Set<*>>(ApiManager.getInstance(), "subscriptions")
            quiet = if (queue.isEmpty()) quiet + 1 else 0
            quiet > 3
        }
    }

    /**
     * Hands the intents the app started to the shell (single top) or a new modal, as Android would;
     * returns the others (share sheet, dialer, ...).
     */
    fun follow(): List<Intent> {
        val other = mutableListOf<Intent>()
        // The list is built once per call, so a modal built during this loop is polled only on the
        // next call; that is why callers follow repeatedly.
        for (from in listOf(shell.get()) + modals.map { it.get() }) {
            while (true) {
                // nextStartedActivity takes each intent off the queue, so an intent is delivered
                // at most once; null ends this activity's turn.
                val next = shadowOf(from).nextStartedActivity ?: break
                // Routed by the target class, so an intent without a component, such as an
                // implicit one, goes to other. An intent for ModalActivity reuses the front modal
                // only when that modal is a ModalActivity and the intent has
                // FLAG_ACTIVITY_SINGLE_TOP. Otherwise a new modal is built and set up, even over
                // the shell.
                when (next.component?.className) {
                    // The one shell gets the intent through newIntent; follow never builds a
                    // second shell.
                    BottomNavActivity::class.java.name -> shell.newIntent(next)
                    // Single top: an openFragment from a modal goes to that modal (onNewIntent).
                    ModalActivity::class.java.name -> top().let { top ->
                        if (top is ModalActivity && next.flags and Intent.FLAG_ACTIVITY_SINGLE_TOP != 0) modals.last { it.get() === top }.newIntent(next)
                        else modals += Robolectric.buildActivity(ModalActivity::class.java, next).setup()
                    }
                    else -> other += next
                }
            }
        }
        // One idle after all deliveries lets the new or re-delivered activities run their posted
        // work.
        idle()
        return other
    }

    /**
     * Advances the main looper clock by 100 ms and runs everything that falls due in that time,
     * not only what is due now.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /**
     * Reading it builds the shell when no modal is left and the shell is not yet built.
     */
    fun top(): Activity = modals.lastOrNull { !it.get().isFinishing }?.get() ?: shell.get()

    /** Every view tree on screen: the activities' windows and the dialogs' windows. */
    fun roots(): List<View> {
        // WindowManagerGlobal is a hidden framework class, so its singleton is reached by
        // reflection. Its mViews holds the root view of every window added, whether an activity's
        // or a dialog's.
        val global = ReflectionHelpers.callStaticMethod<Any>(Class.forName("android.view.WindowManagerGlobal"), "getInstance")
        // isShown drops the roots whose window or view is not visible.
        return ReflectionHelpers.getField<List<View>>(global, "mViews").filter { it.isShown }
    }

    /**
     * Depth first, each parent before its children. A hidden view prunes its whole subtree, and a
     * hidden root gives an empty list.
     */
    fun views(v: View, out: MutableList<View> = mutableListOf()): List<View> {
        if (!v.isShown) return out
        out += v
        if (v is ViewGroup) for (i in 0 until v.childCount) views(v.getChildAt(i), out)
        return out
    }

    /**
     * Maps a node's id to the Compose host view whose tree it came from. Only nodes fills it and
     * only tap reads it, and entries are never removed.
     */
    private val owners = mutableMapOf<Int, View>()

    fun nodes(): List<SemanticsNode> {
        val out = mutableListOf<SemanticsNode>()
        for (owner in roots().flatMap { views(it) }.filterIsInstance<ViewRootForTest>()) {
            fun walk(n: SemanticsNode) { out += n; owners[n.id] = owner.view; n.children.forEach(::walk) }
            walk(owner.semanticsOwner.unmergedRootSemanticsNode)
        }
        return out
    }

    /** A composable's text. */
    fun text(n: SemanticsNode) =
        (n.config.getOrNull(SemanticsProperties.Text)?.joinToString("") { it.text } ?: "") +
            (n.config.getOrNull(SemanticsProperties.EditableText)?.text ?: "")

    /** The texts on screen: views' and composables'. */
    fun texts(): List<String> {
        idle()
        // View texts come first, then Compose texts; blank ones are dropped and duplicates kept.
        // Only isShown is checked here, unlike AppRule.snapshot, so a view clipped off screen
        // still counts.
        return roots().flatMap { views(it) }.filterIsInstance<TextView>().map { it.text.toString() }.filter { it.isNotBlank() } +
            nodes().map(::text).filter { it.isNotBlank() }
    }

    /**
     * A substring test: shows("Status") is also true for a text "Status tab".
     */
    fun shows(text: String) = texts().any { text in it }

    /** What the textbook shows for a string resource (its name is the wording key). */
    fun wording(id: Int) = WordingManager.getInstance().lookup(app.context.getString(id))

    /** Clicks what shows the text (a view, or the composable, an icon by its description, or its clickable ancestor); the first of several views with it when asked. */
    fun click(text: String, first: Boolean = false) {
        idle()
        // Views are tried first, and only an exact match of the whole text counts. The Compose
        // trees are searched only when no TextView matches.
        val matching = roots().flatMap { views(it) }.filter { it is TextView && it.text.toString() == text }
        // With several matches the default is the last in window and tree order, where later
        // windows and later children come later.
        val view = if (first) matching.firstOrNull() else matching.lastOrNull()
        if (view != null) {
            var v: View? = view
            // Climbs to the nearest clickable ancestor, as a label is often not clickable itself.
            // When none is, the text view itself gets the click.
            while (v != null && !v.isClickable) v = v.parent as? View
            (v ?: view).performClick()
        } else {
            // Matches a node whose whole text equals this one, or whose content-description list
            // holds it as an element. As with views the last match wins, and no match throws with
            // every text on screen.
            val node = nodes().lastOrNull { text(it) == text || it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(text) == true } ?: error("no \"$text\" in ${texts()}")
            var n: SemanticsNode? = node
            // Goes up to the nearest node with an OnClick action and invokes it directly; a touch
            // is made up only when no ancestor has one.
            while (n != null && n.config.getOrNull(SemanticsActions.OnClick) == null) n = n.parent
            if (n != null) n.config[SemanticsActions.OnClick].action!!.invoke() else tap(node)
        }
        idle()
    }

    /** A finger's tap in the middle of the composable (for those that take pointer input only). */
    @OptIn(ExperimentalComposeUiApi::class)
    private fun tap(node: SemanticsNode) {
        // getValue throws for a node that nodes has not walked; tap is reached only from click,
        // after nodes ran.
        val view = owners.getValue(node.id)
        (view as ViewRootForTest).measureAndLayoutForTest()
        // Near the start of its first line: a text's tap lands on a character.
        val at = node.boundsInRoot.let { androidx.compose.ui.geometry.Offset(it.left + minOf(20f, it.width / 2), it.top + minOf(10f, it.height / 2)) }
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // ACTION_DOWN is 0 and ACTION_UP is 1, so the event times are time and time + 50 while
            // both share the same down time.
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50L * action, action, at.x, at.y, 0))
        }
    }

    /** Waits until the text shows, scrolling the lists and scroll views down (and back to the top now and then). */
    fun scrollTo(text: String) {
        var step = 0
        try {
            app.await {
                follow()
                // Every tenth round jumps back up by 100,000 px; every other round scrolls down
                // 600 px. Rounds 1 to 9 go down 5,400 px and round 10 returns to the top, so a
                // text above the starting position is found as well.
                val by = if (++step % 10 == 0) -100_000f else 600f
                shows(text).also {
                    // Every Compose ScrollBy action and every scroll container is scrolled in each
                    // round the text is absent, not just the one that holds it.
                    if (!it) nodes().mapNotNull { n -> n.config.getOrNull(SemanticsActions.ScrollBy) }.forEach { a -> a.action!!.invoke(0f, by) }
                    if (!it) roots().flatMap { r -> views(r) }.filter { v -> v is RecyclerView || v is NestedScrollView || v is ScrollView }.forEach { v -> v.scrollBy(0, by.toInt()) }
                }
            }
        } catch (e: IllegalStateException) {
            // A timeout in await surfaces as the IllegalStateException from check. It is rethrown
            // as an AssertionError that lists the screen's texts, with the timeout as its cause.
            throw AssertionError("no \"$text\" in ${texts()}", e)
        }
    }

    /** Waits until the text shows, following the app's intents on the way; returns the other intents. */
    fun awaitText(text: String): List<Intent> {
        val other = mutableListOf<Intent>()
        try {
            // Intents that are not for the shell or a modal pile up over all rounds, so one
            // started early is still returned although follow already took it off the queue.
            app.await { other += follow(); shows(text) }
        } catch (e: IllegalStateException) {
            throw AssertionError("no \"$text\" in ${texts()}", e)
        }
        return other
    }
}
