/*
 * Wraps ThemeColors.light once as a Showkase color entry that getColor returns.
 */
package theme

import com.airbnb.android.showkase.models.ShowkaseBrowserColor

object WhiteColor {
   private val color = ShowkaseBrowserColor("Material Design", "White Color", "", ThemeColors.light)

   fun getColor(): ShowkaseBrowserColor = color
}
