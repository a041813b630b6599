package cookie.session

import U.a_2
import android.content.Context
import android.content.Intent
import com.airbnb.android.showkase.ui.ShowkaseBrowserActivity

fun a_2.createBrowserIntent(context: Context) = Intent(
    context,
    ShowkaseBrowserActivity::class.java
).apply {
    // The module is named by a plain string, so a rename is not caught at compile time.
    putExtra("SHOWKASE_ROOT_MODULE", "de.elralia.android.RootModule")
}
