/*
 * Holds one Showkase colour for the catalogue; its listed name and the wrapped theme colour are
 * named differently.
 */
package theme

import com.airbnb.android.showkase.models.ShowkaseBrowserColor

object Grey15Color {
   // Built once at class load; wraps the overview card light color.
   private val color = ShowkaseBrowserColor("Material Design", "Grey_15 Color", "", ThemeColors.overviewCardLight)

   fun getColor(): ShowkaseBrowserColor = color
}
