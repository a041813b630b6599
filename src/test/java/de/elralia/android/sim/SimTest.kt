package de.elralia.android.sim

import androidx.recyclerview.widget.RecyclerView
import de.elralia.android.R
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.testing.AppRule
import de.elralia.android.testing.AppTestRunner
import de.elralia.android.testing.Screens
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** J65-J69: the SIM card's data, lock, unlock, replacement order and activation. */
@RunWith(AppTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class SimTest {
    @get:Rule
    val app = AppRule()
    private val screens = Screens(app)

    private fun wording(id: Int) = WordingManager.getInstance().lookup(app.context.getString(id))

    @Test
    fun explore() {
        val shell = screens.start("015112345601", "Prepaid#2024")
        screens.click(wording(R.string.menu_navigation_service))
        runCatching { app.await(40_000) { screens.follow(); UserDataManager.getInstance().contractSim != null && UserDataManager.getInstance().replacementSim != null } }
        println("SERVICE " + screens.texts())
        println("SIMDATA " + UserDataManager.getInstance().contractSim?.simcard?.let { "${it.isPassivateable} ${it.isPassivated}" } + " " + UserDataManager.getInstance().scope + " " + UserDataManager.getInstance().replacementSim)
        val root = shell.supportFragmentManager.findFragmentByTag("ServiceFragment")!!
        val sf = root.childFragmentManager.fragments.first()
        val rv = sf.requireView().findViewById<RecyclerView>(R.id.recycler_list)
        println("RV ${sf.arguments} ${rv.adapter?.itemCount} ${rv.childCount} ${rv.width}x${rv.height} ${sf.isHidden} ${root.isHidden}")
        screens.click(wording(R.string.menu_navigation_tariff))
        repeat(30) { screens.follow() }
        println("TARIFF " + screens.texts())
        repeat(3) { runCatching { screens.scrollTo("Willkommensbonus") } }
        println("TARIFF2 " + screens.texts())
    }
}
