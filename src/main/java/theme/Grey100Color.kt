/*
 * Exposes one Showkase colour entry; its catalogue name differs from the name of the theme colour
 * it wraps.
 */
package theme

import com.airbnb.android.showkase.models.ShowkaseBrowserColor

object Grey100Color {
   // Built once at class load; wraps the neutral gray color.
   private val color = ShowkaseBrowserColor("Material Design", "Grey_100 Color", "", ThemeColors.neutralGray)

   fun getColor(): ShowkaseBrowserColor = color
}
