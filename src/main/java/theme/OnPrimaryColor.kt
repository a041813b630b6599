/*
 * Holds one Showkase colour entry for the catalogue's Material Design group; getColor always
 * returns the same object.
 */
package theme

import com.airbnb.android.showkase.models.ShowkaseBrowserColor

object OnPrimaryColor {
   // Built once at class load; wraps the brand black color.
   private val color = ShowkaseBrowserColor("Material Design", "OnPrimary Color", "", ThemeColors.brandBlack)

   fun getColor(): ShowkaseBrowserColor = color
}
