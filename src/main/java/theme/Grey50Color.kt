/*
 * Supplies one Showkase colour, shared by all callers, to the Material Design group of the
 * catalogue.
 */
package theme

import com.airbnb.android.showkase.models.ShowkaseBrowserColor

object Grey50Color {
   // Built once at class load; wraps the dark text color.
   private val color = ShowkaseBrowserColor("Material Design", "Grey_50 Color", "", ThemeColors.darkText)

   fun getColor(): ShowkaseBrowserColor = color
}
