/*
 * Lists one colour in the Showkase browser under the Material Design group; the catalogue reads it
 * through getColor.
 */
package theme

import com.airbnb.android.showkase.models.ShowkaseBrowserColor

object GradientPrimaryEndColor {
   // Built once at class load; wraps the gradient one end color.
   private val color = ShowkaseBrowserColor("Material Design", "GradientPrimaryEnd Color", "", ThemeColors.gradientOneEnd)

   fun getColor(): ShowkaseBrowserColor = color
}
