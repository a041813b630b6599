/*
 * Starts MainElraliaActivity with a plain main intent, once fresh and once after a stored login.
 * The first test waits until the start fragment is resumed and the dialogs and service managers
 * hold stub data. It then records a snapshot and checks texts that came from the stub. The second
 * test expects the launcher to finish and hand over to the shell.
 */
package de.elralia.android.start

import android.content.Intent
import app.session.DialogsDataManager
import app.session.ServiceDataManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.testing.AppRule
import de.elralia.android.testing.AppTestRunner
import de.elralia.android.ui.activities.BottomNavActivity
import de.elralia.android.ui.activities.MainElraliaActivity
import de.elralia.android.ui.fragment.start.StartFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The launcher. Its first test is the README's start command: MainElraliaActivity against the
 * stub backend, leaving target/start/start.png and start.txt (the texts on screen).
 */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class StartScreenTest {
    @get:Rule
    val app = AppRule()

    private fun launch() = Robolectric.buildActivity(MainElraliaActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()

    @Test
    fun theLauncherShowsTheStartScreenWithTheServersTexts() {
        val activity = launch()
        app.await {
            (activity.supportFragmentManager.findFragmentByTag("StartFragment") as StartFragment?)?.isResumed == true &&
                DialogsDataManager.getInstance().isDialogs && ServiceDataManager.getInstance("default")!!.hasData()
        }
        // The snapshot is recorded under "start" and returns the texts on screen, which the
        // asserts search.
        val texts = app.snapshot(activity, "start")
        assertTrue(texts.toString(), "Los geht's" in texts)
        // The textbook, the dialogs and the FAQ came from the stub.
        assertEquals("So funktioniert Freunde werben", DialogsDataManager.getInstance().getDialog("de-frd-info")!!.get("headline").asString)
        assertTrue(WordingManager.getInstance().lookup("start_image_base_url_url").endsWith("/web/img/start.png"))
    }

    @Test
    fun aStoredSessionOpensTheShell() {
        app.login("015112345601", "Prepaid#2024")
        val activity = launch()
        // The login stored beforehand makes the launcher skip the start screen and finish.
        app.await { activity.isFinishing }
        assertEquals(BottomNavActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
