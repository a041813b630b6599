/*
 * Helpers shared by the shell tests: they find Compose semantics nodes by their visible text or
 * description and click them, start the app through the launcher and then the shell after login,
 * look up a tab's root and top fragments by tag, and hand intents the app starts back to the
 * shell. startApp must run before login, because tab labels go through WordingManager and the
 * server's texts are loaded during start. startWorkManager installs a WorkManager that runs work
 * on the calling thread, for tests whose flows enqueue work.
 */
package de.elralia.android.shell

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import de.elralia.android.R
import de.elralia.android.testing.AppRule
import de.elralia.android.ui.activities.BottomNavActivity
import de.elralia.android.ui.activities.MainElraliaActivity
import de.elralia.android.ui.fragment.start.StartFragment
import de.elralia.android.ui.fragment.RootFragment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The merged semantics nodes of every Compose view under root (the bottom bar, the toolbar). */
private fun composeNodes(root: View): List<SemanticsNode> {
    val out = mutableListOf<SemanticsNode>()
    // Walks depth first, parent before children, so a container's labels come before those of its
    // items.
    fun walk(node: SemanticsNode) { out += node; node.children.forEach(::walk) }
    fun find(view: View) {
        // Each Compose view root adds its own semantics tree. A Compose root that is also a
        // ViewGroup is both walked and searched.
        if (view is ViewRootForTest) walk(view.semanticsOwner.rootSemanticsNode)
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i))
    }
    find(root)
    return out
}

/**
 * Text holds a list because merged nodes can carry several texts. A missing property adds nothing.
 */
private fun SemanticsNode.labels(): List<String> =
    (config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) +
        (config.getOrNull(SemanticsProperties.ContentDescription) ?: emptyList())

/** The texts and descriptions shown by the activity's Compose views. */
fun composeLabels(activity: Activity): List<String> = composeNodes(activity.window.decorView).flatMap { it.labels() }

/** Taps the Compose item that shows this text or description, as a finger would (its click action). */
fun tap(activity: Activity, label: String) {
    // Only nodes with a click action qualify, so plain text repeating the label is passed over.
    // first() throws if nothing matches.
    val node = composeNodes(activity.window.decorView).first { label in it.labels() && it.config.getOrNull(SemanticsActions.OnClick) != null }
    // Calling the action directly skips touch dispatch, so position and layout do not matter.
    node.config[SemanticsActions.OnClick].action!!.invoke()
}

/** The app's start: the launcher until its start screen shows, with the server's texts loaded. */
fun AppRule.startApp() {
    // ACTION_MAIN is what the launcher sends.
    val main = Robolectric.buildActivity(MainElraliaActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
    // The cast is to a nullable type because findFragmentByTag returns null until the start screen
    // is added.
    await { (main.supportFragmentManager.findFragmentByTag("StartFragment") as StartFragment?)?.isResumed == true }
}

/** The shell after logging in: BottomNavActivity started from the login's intent, its Status tab on screen. */
fun AppRule.openShell(msisdn: String, password: String): ActivityController<BottomNavActivity> {
    startApp()
    // login returns the intent the login flow starts the shell with.
    val controller = Robolectric.buildActivity(BottomNavActivity::class.java, login(msisdn, password)).setup()
    // The Status tab counts as shown once its root fragment holds a child screen.
    await { controller.get().root("StatusFragment").childFragmentManager.fragments.isNotEmpty() }
    return controller
}

/**
 * The cast throws if no fragment carries the tag.
 */
fun BottomNavActivity.root(tag: String) = supportFragmentManager.findFragmentByTag(tag) as RootFragment

/** The screen on top of a tab's stack. */
fun BottomNavActivity.top(tag: String) = root(tag).childFragmentManager.fragments.last()

/**
 * Hands the intents the app started (NavigationManager's changeTab, openFragment, ...) to the shell,
 * which is on top (singleTop), and returns the others.
 */
fun ActivityController<BottomNavActivity>.deliverStarted(): List<Intent> {
    val others = mutableListOf<Intent>()
    while (true) {
        // Drains the queue, and the loop ends when it is empty.
        val intent = shadowOf(get()).nextStartedActivity ?: return others
        if (intent.component?.className == BottomNavActivity::class.java.name) newIntent(intent) else others += intent
    }
}

/**
 * Resolves the resource through WordingManager, so the result matches the text the server's
 * wording makes the bar show.
 */
fun tabLabel(context: Context, id: Int) = de.elralia.android.model.singleton.WordingManager.getInstance().lookup(context.getString(id))

val BottomNavActivity.spinner: View get() = findViewById(R.id.screenLoadingSpinnerContainer)

/**
 * WorkManager as androidx.startup sets it up at process start (Robolectric starts no providers): the
 * work-testing one, which runs enqueued work at once on the calling thread.
 */
fun startWorkManager(context: Context) {
    // Only one such instance exists per process; DeepLinkPushTest's tearDown clears it.
    WorkManagerTestInitHelper.initializeTestWorkManager(context, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
}
