/*
 * Holds a single Showkase colour entry in the Material Design group, returned unchanged by every
 * getColor call.
 */
package theme

import com.airbnb.android.showkase.models.ShowkaseBrowserColor

object GradientSecondaryStartColor {
   // Built once at class load; wraps the gradient two start color.
   private val color = ShowkaseBrowserColor("Material Design", "GradientSecondaryStart Color", "", ThemeColors.gradientTwoStart)

   fun getColor(): ShowkaseBrowserColor = color
}
