/*
 * Gives the Showkase browser a single shared colour entry, listed in the Material Design group.
 */
package theme

import com.airbnb.android.showkase.models.ShowkaseBrowserColor

object BlackColor {
   // Built once at class load; the black style wraps the dark color.
   private val color = ShowkaseBrowserColor("Material Design", "Black Color", "", ThemeColors.dark)

   fun getColor(): ShowkaseBrowserColor = color
}
