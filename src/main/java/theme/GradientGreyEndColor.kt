/*
 * Provides one Showkase colour entry in the Material Design group, shared by every caller of
 * getColor.
 */
package theme

import com.airbnb.android.showkase.models.ShowkaseBrowserColor

object GradientGreyEndColor {
   // Built once at class load; wraps the surface light color.
   private val color = ShowkaseBrowserColor("Material Design", "GradientGreyEnd Color", "", ThemeColors.surfaceLight)

   fun getColor(): ShowkaseBrowserColor = color
}
