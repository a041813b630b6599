/*
 * Gives the catalogue one colour entry, listed under Material Design, through getColor on every
 * call.
 */
package theme

import com.airbnb.android.showkase.models.ShowkaseBrowserColor

object LightPinkColor {
   // Built once at class load from the tariff card tint.
   private val color = ShowkaseBrowserColor("Material Design", "Light Pink Color", "", ThemeColors.tariffCardTint)

   fun getColor(): ShowkaseBrowserColor = color
}
