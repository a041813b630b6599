/*
 * Provides the catalogue with one shared Showkase colour entry in the Material Design group, read
 * through getColor.
 */
package theme

import com.airbnb.android.showkase.models.ShowkaseBrowserColor

object OnGradientPrimaryColor {
   // Built once at class load; wraps the brand primary color.
   private val color = ShowkaseBrowserColor("Material Design", "OnGradientPrimary Color", "", ThemeColors.brandPrimary)

   fun getColor(): ShowkaseBrowserColor = color
}
