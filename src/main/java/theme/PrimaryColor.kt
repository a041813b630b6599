/*
 * Exposes the catalogue's Primary Color entry as one shared Showkase colour object, read through
 * getColor.
 */
package theme

import com.airbnb.android.showkase.models.ShowkaseBrowserColor

object PrimaryColor {
   // Built once at class load; wraps the primary red color.
   private val color = ShowkaseBrowserColor("Material Design", "Primary Color", "", ThemeColors.primaryRed)

   fun getColor(): ShowkaseBrowserColor = color
}
