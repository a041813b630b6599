/*
 * Holds one shared Showkase colour entry; its name is written in lower camel case, without the "
 * Color" suffix.
 */
package theme

import com.airbnb.android.showkase.models.ShowkaseBrowserColor

object GradientPrimaryHoverStartColor {
   // Built once at class load; wraps the pink light color.
   private val color = ShowkaseBrowserColor("Material Design", "gradientPrimaryHoverStart", "", ThemeColors.pinkLight)

   fun getColor(): ShowkaseBrowserColor = color
}
