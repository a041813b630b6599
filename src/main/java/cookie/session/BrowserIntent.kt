/*
 * Builds an Intent that opens ShowkaseBrowserActivity, passing a fixed root-module class name as
 * the SHOWKASE_ROOT_MODULE extra.
 */
package cookie.session

import android.content.Context
import android.content.Intent
import com.airbnb.android.showkase.models.Showkase
import com.airbnb.android.showkase.ui.ShowkaseBrowserActivity

fun Showkase.createBrowserIntent(context: Context) = Intent(
    context,
    ShowkaseBrowserActivity::class.java
).apply {
    putExtra("SHOWKASE_ROOT_MODULE", "de.elralia.android.RootModule")
}
