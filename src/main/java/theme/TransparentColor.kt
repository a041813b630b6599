/*
 * Wraps ThemeColors.transparent once as a Showkase color entry, returned by every getColor call.
 */
package theme

import com.airbnb.android.showkase.models.ShowkaseBrowserColor

object TransparentColor {
   private val color = ShowkaseBrowserColor("Material Design", "transparent Color", "", ThemeColors.transparent)

   fun getColor(): ShowkaseBrowserColor = color
}
