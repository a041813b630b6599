/*
 * Lists one Showkase colour whose name, unlike most beside it, has no " Color" suffix; getColor
 * returns that entry.
 */
package theme

import com.airbnb.android.showkase.models.ShowkaseBrowserColor

object GradientPrimaryHoverEndColor {
   // Built once at class load; wraps the light blue color.
   private val color = ShowkaseBrowserColor("Material Design", "gradientPrimaryHoverEnd", "", ThemeColors.lightBlue)

   fun getColor(): ShowkaseBrowserColor = color
}
