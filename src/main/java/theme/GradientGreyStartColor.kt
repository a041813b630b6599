/*
 * Exposes one catalogue colour; the second argument is the name it is listed under, in group
 * Material Design.
 */
package theme

import com.airbnb.android.showkase.models.ShowkaseBrowserColor

object GradientGreyStartColor {
   // Built once at class load; wraps the accent light color.
   private val color = ShowkaseBrowserColor("Material Design", "GradientGreyStart Color", "", ThemeColors.accentLight)

   fun getColor(): ShowkaseBrowserColor = color
}
