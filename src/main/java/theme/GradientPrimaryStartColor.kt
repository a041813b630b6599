/*
 * Supplies the Showkase catalogue with one colour entry in the Material Design group through
 * getColor.
 */
package theme

import com.airbnb.android.showkase.models.ShowkaseBrowserColor

object GradientPrimaryStartColor {
   // Built once at class load; wraps the gradient one start color.
   private val color = ShowkaseBrowserColor("Material Design", "GradientPrimaryStart Color", "", ThemeColors.gradientOneStart)

   fun getColor(): ShowkaseBrowserColor = color
}
