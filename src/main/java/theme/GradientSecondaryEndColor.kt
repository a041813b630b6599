/*
 * Supplies one Showkase colour entry for the catalogue; the entry's listed name is the second
 * constructor argument.
 */
package theme

import com.airbnb.android.showkase.models.ShowkaseBrowserColor

object GradientSecondaryEndColor {
   // Built once at class load; wraps the gradient two end color.
   private val color = ShowkaseBrowserColor("Material Design", "GradientSecondaryEnd Color", "", ThemeColors.gradientTwoEnd)

   fun getColor(): ShowkaseBrowserColor = color
}
